/*
 * Callback receiving whether external power is connected after a change.
 */
package com.galdador.interfaces;

public interface IPowerConnectedStatusHandler {
	public abstract void onPowerConnectedStatusChanged(boolean isConnected);
}
