/*
 * Gives each background task the shared ImplemetationHolder, fetched from Utils on every call;
 * subclasses supply run.
 */
package com.galdador.newone.android;

import com.galdador.util.ImplemetationHolder;

public abstract class ImplementationHolderAwareRunnable implements Runnable {

	public ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

	@Override
	public abstract void run();

}
