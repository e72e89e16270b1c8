/*
 * Callback invoked with context, intent and a time when an alarm fires.
 */
package com.galdador.interfaces;

import android.content.Context;
import android.content.Intent;

public interface IAlarmCalledHandler {
	public abstract void onAlarmCalled(Context context, Intent intent, double time);
}
