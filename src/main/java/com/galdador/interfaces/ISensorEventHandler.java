/*
 * Receives sensor callbacks split by type, namely magnetic field, accelerometer and gyroscope,
 * plus generic sensor and accuracy events, each paired with a SensorInfo, and a device-moving
 * status change; isForgroundActive lets the implementer report foreground state.
 */
package com.galdador.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.galdador.logger.Utils.SensorInfo;

public interface ISensorEventHandler {

	public abstract void onMagneticFieldChanged(SensorEvent event, SensorInfo sensorInfo);

	public abstract void onAccelerometerChanged(SensorEvent event, SensorInfo sensorInfo);

	public abstract void onGyroscopeChanged(SensorEvent event, SensorInfo sensorInfo);

	public abstract void onDeviceMovingStatusChanged(
			boolean isDeviceMoving);

	public abstract void onAccuracyChanged(Sensor sensor, int accuracy, SensorInfo sensorInfo);

	public abstract boolean isForgroundActive();

	public abstract void onSensorChanged(SensorEvent event, SensorInfo sensorInfo);

}
