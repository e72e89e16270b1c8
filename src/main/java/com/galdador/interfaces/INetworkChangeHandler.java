/*
 * Callback receiving connectivity as a boxed Boolean, which may be null.
 */
package com.galdador.interfaces;

public interface INetworkChangeHandler {
	public abstract void onNetworkChanged(Boolean isConnected);
}
