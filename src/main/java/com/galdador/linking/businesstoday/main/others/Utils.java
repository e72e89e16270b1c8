/*
 * Holds the package-wide ImplemetationHolder, creating it and calling init on the first request
 * and returning that instance afterwards.
 */
package com.galdador.linking.businesstoday.main.others;

public class Utils extends com.galdador.util.Utils {

	static ImplemetationHolder instance;
	public static ImplemetationHolder getImplemetationHolder(){
		if (instance == null) {
			instance = new ImplemetationHolder();
			instance.init();
		}
		return instance;
	}
}
