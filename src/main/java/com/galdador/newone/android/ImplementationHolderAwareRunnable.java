package com.galdador.newone.android;

import com.galdador.util.ImplemetationHolder;

public abstract class ImplementationHolderAwareRunnable implements Runnable {

	/**
	 * Subclasses get their managers and OneDbAdapter through this accessor.
	 */
	public ImplemetationHolder getImplemetationHolder() {
		return null;
	}

	@Override
	public abstract void run();

}
