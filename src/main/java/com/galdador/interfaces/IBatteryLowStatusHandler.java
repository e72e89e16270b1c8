/*
 * Callback receiving the new low-battery state when it changes.
 */
package com.galdador.interfaces;

public interface IBatteryLowStatusHandler {
	public abstract void onBatteryLowStatusChanged(boolean isLow);
}
