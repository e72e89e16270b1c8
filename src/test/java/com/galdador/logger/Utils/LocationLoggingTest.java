package com.galdador.logger.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location logging: each new fix a registered listener gets is kept, at most the last 11. */
@RunWith(RobolectricTestRunner.class)
public class LocationLoggingTest {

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
}
