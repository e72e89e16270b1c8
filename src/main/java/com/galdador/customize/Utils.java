/*
 * Holds the one ImplemetationHolder, creating and initializing it on the first
 * getImplemetationHolder call.
 */
package com.galdador.customize;

public class Utils extends com.galdador.util.Utils {

	static ImplemetationHolder instance;

	public static ImplemetationHolder getImplemetationHolder() {
		if (instance == null) {
			instance = new ImplemetationHolder();
			instance.init();
		}
		return instance;
	}

}
