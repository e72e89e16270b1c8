package com.galdador.logger.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.galdador.interfaces.ISensorEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Location and sensor logging: each new fix a registered listener gets is kept, at most the last
 * 11; sensor samples reach the registered handlers, at most one per type every 50 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndSensorLoggingTest {

	static Location fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(121.5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void newFixesAreKeptAndRepeatsDropped() {
		Utils.appContext = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) Utils.appContext.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		BaseLocationListener logger = new BaseLocationListener();
		logger.registLocationListener(new ILocationListener() {
			@Override
			public boolean isForgroundActive() {
				return true;
			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		});

		logger.onLocationChanged(fix(25.0));
		logger.onLocationChanged(fix(25.0));
		assertEquals(1, logger.cachedList.size());
		for (int i = 1; i <= 12; i++)
			logger.onLocationChanged(fix(25.0 + i / 100.0));
		assertEquals(11, logger.cachedList.size());
		assertEquals(25.12, logger.cachedList.toArray(new DaoLocationRecord[0])[10].getFd_latitude(), 0.0001);
	}

	@Test
	public void sensorSamplesReachHandlersThrottledPerType() throws Exception {
		Utils.appContext = RuntimeEnvironment.getApplication();
		final int[] samples = new int[1];
		ISensorEventHandler handler = new ISensorEventHandler() {
			public void onMagneticFieldChanged(SensorEvent event, SensorInfo info) {
			}

			public void onAccelerometerChanged(SensorEvent event, SensorInfo info) {
				samples[0]++;
			}

			public void onGyroscopeChanged(SensorEvent event, SensorInfo info) {
			}

			public void onDeviceMovingStatusChanged(boolean moving) {
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy, SensorInfo info) {
			}

			public boolean isForgroundActive() {
				return true;
			}

			public void onSensorChanged(SensorEvent event, SensorInfo info) {
			}
		};
		BaseSensorEventManager.registerSensorEventListener(handler);
		SensorEvent sample = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0f, 0f, 9.8f }).build();
		BaseSensorEventManager manager = BaseSensorEventManager.getBaseSensorEventManager();
		manager.onSensorChanged(sample);
		for (int i = 0; i < 2; i++) {
			Thread.sleep(80);
			manager.onSensorChanged(sample);
			manager.onSensorChanged(sample);
		}
		assertEquals(2, samples[0]);
		BaseSensorEventManager.unRegisterSensorEventListener(handler);
	}
}
