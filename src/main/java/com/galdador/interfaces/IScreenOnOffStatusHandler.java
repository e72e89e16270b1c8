/*
 * Callback receiving whether the screen is on when it switches.
 */
package com.galdador.interfaces;

public interface IScreenOnOffStatusHandler {
	public abstract void onScreenOnOff(boolean isScreenOn);
}
