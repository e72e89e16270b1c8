/*
 * Collects device locations from the GPS, passive and network providers and passes provider events
 * on to registered listeners. Sensor, network and power callbacks decide when to request a new
 * fix, using duration checkers picked by tracing mode, screen and background state and how long
 * the device has been moving. Each request ends after one accepted location or an 8-second
 * timeout. Accepted fixes update the best location, feed the tracing decision and join a small
 * queue of records.
 */
package com.galdador.logger.Utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.interfaces.IPowerConnectedStatusHandler;
import com.galdador.interfaces.ISensorEventHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BaseLocationListener implements LocationListener,
		INetworkChangeHandler, IPowerConnectedStatusHandler,
		ISensorEventHandler {

	public Location currentBestLocation;
	/**
	 * Keeps recent records. Once the queue holds 11 entries, each update drops the oldest before
	 * adding, so it stays at 11.
	 */
	public Queue<DaoLocationRecord> cachedList = new LinkedList<>();
	/**
	 * Polling intervals: 10 minutes with the screen off, 3 minutes in the background and 1 minute
	 * in the foreground; registLocationListener replaces the foreground one.
	 */
	DurationChecker screenOffChecker = new DurationChecker().setDuration(600000);
	DurationChecker backgroundChecker = new DurationChecker().setDuration(180000);
	DurationChecker foregroundChecker = new DurationChecker().setDuration(60000);

	/**
	 * Counts timed-out fix requests in a row; onLocationChanged resets it to 0. Above 3, tracing
	 * mode is turned off.
	 */
	int failedFixingCount = 0;

	boolean tracingMode = false;
	Date lastMovingTime = new Date();
	boolean updatesRunning = false;
	/**
	 * Numbers each fix request so that a timeout from an older request does nothing.
	 */
	int fixRequestId = 0;

	Date lastTracingTime;
	List<ILocationListener> listeners = new ArrayList<>();

	Location lastLocation;

	public LocationManager lms;

	/**
	 * Returns the newer of the network and GPS last-known fixes, or whichever one exists.
	 */
	private Location getLastLocation() {
		Location net_loc = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gps_loc = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps_loc == null ? net_loc : net_loc == null ? gps_loc:net_loc.getTime()>gps_loc.getTime() ? net_loc :gps_loc;
	}

	protected void onLocationUpdated() {
		
	}
	
	/**
	 * When isRoutine is false, a request already running is not restarted. Nothing happens until
	 * initGPS has set lms.
	 */
	synchronized void startLocationUpdates(Boolean isRoutine) {
		if (!isRoutine && updatesRunning)
			return;
		if (lms == null) {
			return;
		}
		isForgroundActive();

		// Removing first keeps the three provider registrations below from piling up when the
		// method runs again.
		lms.removeUpdates(this);
		
		
		lms.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 100, 10, this);
		lms.requestLocationUpdates(
				LocationManager.PASSIVE_PROVIDER, 100, 10, this);
		lms.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 100, 10, this);
		updatesRunning = true;

		// give up the fix attempt if no location arrived in time
		final int requestId = ++fixRequestId;
		// The timeout Handler binds to the calling thread's Looper, so the method must run on a
		// thread that has one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only the newest request, if still running after 8000 ms, is stopped and counted
				// as a failed fix.
				if (updatesRunning && requestId == fixRequestId) {
					stopLocationUpdates();
					failedFixingCount++;
				}
			}
		}, 8000);

	}

	/**
	 * Turning tracing off is ignored for 180000 ms after it was last turned on. For example, a
	 * request to turn it off 2 minutes after it went on changes nothing, while one at 4 minutes
	 * clears it.
	 */
	void applyTracingMode(boolean _tracingMode) {
		if (_tracingMode) {
			lastTracingTime = new Date();
		} else {
			if (lastTracingTime != null) {
				if (System.currentTimeMillis()
						- lastTracingTime.getTime() > 180000) {
					lastTracingTime = null;
				} else
					return;
			}
		}

		this.tracingMode = _tracingMode;
	}

	protected void onGpsDisabled() {

	}

	protected void onGpsEnabled() {

	}

	void stopLocationUpdates() {
		lms.removeUpdates(this);
		updatesRunning = false;
	}

	/**
	 * If GPS and network providers are both off, it shows a toast, opens the location settings and
	 * leaves lms null, so a later call tries again.
	 */
	public void initGPS() {
		if (lms != null)
			return;
		LocationManager mLocMgr = (LocationManager) Utils.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);

		if (!mLocMgr
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			Toast.makeText(
					Utils.getAppContext(),
					"服務需要您開啟定位服務，請開啟定位服務",
					Toast.LENGTH_LONG).show();

			Intent myIntent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Utils.getAppContext().startActivity(myIntent);

		} else {
			lms = (LocationManager) Utils.getAppContext()
					.getSystemService(Context.LOCATION_SERVICE);

			if (Utils.getDevelopMode()) {
				Toast.makeText(
						Utils.getAppContext(),
						"initGPS服務啟動",
						Toast.LENGTH_LONG).show();
			}

			// The last known fix is added to the queue at once, so it is not empty before the
			// first update arrives.
			Location l = getLastLocation();
			if (l != null) {
				DaoLocationRecord dl = new DaoLocationRecord(l);
				cachedList.add(dl);
			}
		}

	}

	@Override
	public boolean isForgroundActive() {
		for (ILocationListener item : listeners) {
			if (item.isForgroundActive())
				return true;
		}
		return false;
	}

	public boolean isTracingMode() {
		return tracingMode;
	}

	@Override
	public void onAccelerometerChanged(SensorEvent event, SensorInfo info) {
		// Too many failed fixes ask to leave tracing mode, subject to the 3-minute hold in
		// applyTracingMode.
		if(this.failedFixingCount > 3){
			String errorMessge = "failedFixingCount:" + this.failedFixingCount;
			applyTracingMode(false);
		}
		boolean running = false;
		if (this.isTracingMode()) {
			running = foregroundChecker.checkDue();
			if(running  && !updatesRunning ) {
				startLocationUpdates(false);
			}
		} else {
			// Outside tracing mode, polling only happens while the device is marked moving and that
			// mark is more than 20 s old. lastMovingTime is null while stationary.
			if (lastMovingTime == null || System.currentTimeMillis()
					- lastMovingTime.getTime() <= 20000)
				return;

			if (Utils.getIsDeviceScreenOff()) {
				running = screenOffChecker.checkDue();
				if(running  && !updatesRunning ) {
					startLocationUpdates(false);
				}
			} else if (Utils.getIsApplicationBackground()) {
				running = backgroundChecker.checkDue();
				if(running  && !updatesRunning ) {
					startLocationUpdates(false);
				}
			} else {
				running = foregroundChecker.checkDue();
				if(running  && !updatesRunning ) {
					startLocationUpdates(false);
				}
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy, SensorInfo info) {

	}

	@Override
	public void onDeviceMovingStatusChanged(boolean moving) {
		// A null time marks the device as stationary, which stops polling outside tracing mode.
		lastMovingTime = moving ? new Date() : null;
	}

	@Override
	public void onGyroscopeChanged(SensorEvent event, SensorInfo info) {

	}

	@Override
	public final void onLocationChanged(Location location) {

		// Stopping first means each request accepts a single fix.
		stopLocationUpdates();
		// A fix at exactly the previous coordinates is dropped before the failure count is reset
		// or anything is cached.
		if (lastLocation != null) {
			if (lastLocation.getLatitude() == location.getLatitude()
					&& lastLocation.getLongitude() == location.getLongitude()) {
				return;
			}
		}

		if (lastLocation != null) {
			double d = GpsUtils.gps2meters(location, lastLocation);
			// Tracing turns on when the move exceeds 50 m plus the accuracy radius. With accuracy
			// 20, a 75 m move turns it on and a 60 m move asks to turn it off.
			boolean shouldTracing = (failedFixingCount > 3) ? false
					: d >= 50 + location.getAccuracy();
			{
				String errorMessge = "failedFixingCount:("
						+ failedFixingCount + ") distance(" + d + ") Accuracy:(" + location.getAccuracy() + ")";
			}
			this.applyTracingMode(shouldTracing);
		}
		lastLocation = location;
		failedFixingCount = 0;
		if (GpsUtils.isBetterLocation(location, currentBestLocation))
			currentBestLocation = location;
		DaoLocationRecord dl = new DaoLocationRecord(location);
		if (Utils.getIsApplicationBackground()) {
			dl.status = 1;
		}
		// Background fixes get status 1.
		if (cachedList.size() > 10) {
			cachedList.poll();
		}
		cachedList.offer(dl);
		onLocationUpdated();
	}

	@Override
	public void onMagneticFieldChanged(SensorEvent event, SensorInfo info) {

	}

	@Override
	public void onNetworkChanged(Boolean connected) {
		if (connected) {
			startLocationUpdates(false);
		}

	}

	@Override
	public void onPowerConnectedStatusChanged(boolean connected) {
		if (connected) {
			startLocationUpdates(false);
		}

	}

	@Override
	public final void onProviderDisabled(String provider) {
		if (Utils.getDevelopMode()) {
			Toast.makeText(
					Utils.getAppContext(),
					"GPS_onProviderDisabled:ToProvider:" + provider,
					Toast.LENGTH_LONG).show();
		}

		onGpsDisabled();
		for (LocationListener item : listeners) {
			item.onProviderDisabled(provider);
		}

	}

	@Override
	public final void onProviderEnabled(String provider) {
		if (Utils.getDevelopMode()) {
			Toast.makeText(
					Utils.getAppContext(),
					"GPS_onProviderEnabled:ToProvider:" + provider,
					Toast.LENGTH_LONG).show();
		}
		onGpsEnabled();
		for (LocationListener item : listeners) {
			item.onProviderEnabled(provider);
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event, SensorInfo info) {

	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		if (Utils.getDevelopMode()) {
			Toast.makeText(
					Utils.getAppContext(),
					new StringBuilder()
							.append("GPS_onStatusChanged:Provider:")
							.append(provider)
							.append("\nstatus:")
							.append(status)
							.append("\nBundle:")
							.append(extras.toString()).toString(),
					Toast.LENGTH_LONG).show();
		}
		onStatusChangedBase(provider, status, extras);
		for (LocationListener item : listeners) {
			item.onStatusChanged(provider, status, extras);
		}
	}

	public void onStatusChangedBase(String provider, int status, Bundle extras) {

	}

	public void registLocationListener(ILocationListener locationListener) {
		registLocationListener(locationListener, 30000);
	}

	/**
	 * Setting ms replaces the foreground interval, so the last caller's value applies to all
	 * listeners.
	 */
	public void registLocationListener(ILocationListener locationListener, long ms) {
		this.foregroundChecker = new DurationChecker().setDuration(ms);
		this.initGPS();
		startLocationUpdates(false);
		if (lms != null) {
			// Removing before adding keeps a listener from being added twice; it then gets the
			// last known fix right away.
			listeners.remove(locationListener);
			listeners.add(locationListener);
			// send cached location
			Location l = getLastLocation();
			if (l != null)
				locationListener.onLocationChanged(l);
		}
		BaseSensorEventManager.registerSensorEventListener(this);
		BaseReceiver.setOnNetworkChangedHandler(this);
	}

	public void setTracingMode(boolean tracingMode) {
		applyTracingMode(tracingMode);
	}

	public void unRegistLocationListener(ILocationListener locationListener) {
		if (lms != null) {
			listeners.remove(locationListener);
			// Sensor and network callbacks and location updates stop only when the last listener
			// leaves.
			if (listeners.size() == 0) {
				BaseSensorEventManager
						.unRegisterSensorEventListener(this);
				BaseReceiver.removeNetworkChangedHandler(this);
				stopLocationUpdates();
			}
		}

	}

}
