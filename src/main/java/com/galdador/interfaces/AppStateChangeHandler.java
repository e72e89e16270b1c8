/*
 * Callback told, through one flag, whether the app is backgrounded.
 */
package com.galdador.interfaces;

public interface AppStateChangeHandler {
	public abstract void run(boolean isBackground);
}
