/*
 * Runnable that calls BaseRun, swallows any Exception it throws, then sets finished.
 */
package com.galdador.interfaces;

public abstract class BaseRunnable implements Runnable {
	@Override
	public final void run() {
		try {
			BaseRun();
		} catch (Exception e) {
		}
		finished = true;
		return;

	}

	public abstract void BaseRun();

	public boolean finished = false;

}
