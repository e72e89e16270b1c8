package com.galdador.newoner.android;

public class Utils extends com.galdador.util.Utils {

	static ImplemetationHolder instance;

	/**
	 * The holder of the older screens: created and initialised on the first call, then reused.
	 */
	public static ImplemetationHolder getImplemetationHolder() {
		if (instance == null) {
			instance = new ImplemetationHolder();
			instance.init();
		}
		return instance;
	}

}
