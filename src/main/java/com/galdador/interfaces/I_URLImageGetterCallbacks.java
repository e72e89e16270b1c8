/*
 * Completion callback that takes no arguments and returns no result.
 */
package com.galdador.interfaces;

public interface I_URLImageGetterCallbacks {
	public void onComplete();
}
