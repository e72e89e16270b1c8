/*
 * Sends Google Analytics screen views and events through a tracker created lazily on the first
 * send. Instances are cached per tracking ID, but the GoogleAnalytics object, tracker and
 * preference listener are static and shared, so the instance that sends first fixes the tracking
 * ID for all. Initialization also applies the stored opt-out preference and keeps it in sync
 * through a SharedPreferences listener.
 */
package com.galdador.google.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GABuilder {
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;

	private static final int GA_LOG_VERBOSITY = 0;

	/**
	 * Dispatch period in seconds.
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	/**
	 * Prevent hits from being sent to reports, i.e. samplerate=0 On
	 * "dry run" mode.
	 */
	private static final boolean GA_IS_DRY_RUN = false;

	/**
	 * Key for persisting the "tracking preference" that's passed to Google
	 * Analytics.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Kept in a static field because SharedPreferences does not hold a strong reference to
	 * registered listeners, so an unreferenced listener could be garbage-collected.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

	String trackingId;
	
	static HashMap<String, GABuilder> instances = new HashMap<String, GABuilder>();

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	/**
	 * Returns the cached instance for this ID, creating and storing it on the first request; later
	 * calls with the same ID get the same object.
	 */
	public static GABuilder getInstence(final String trackingId ){
		if(!instances.containsKey(trackingId))
			instances.put(trackingId, new GABuilder(trackingId));
		return instances.get(trackingId);
	}
	GABuilder(String trackingId ){
		this.trackingId = trackingId;
	}
	
	
	/*
	 * Initialize Google Analytics for our app
	 */
	private void initializeGa(final Context context) {
		mGa = GoogleAnalytics.getInstance(context);
		mTracker = mGa.newTracker(trackingId);
		mTracker.enableAdvertisingIdCollection(true);

		mGa.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing preference reads as false, so tracking stays on until the preference is set to
		// true.
		mGa.setAppOptOut(prefs.getBoolean(TRACKING_PREF_KEY, false));
		mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

					@Override
					public void onSharedPreferenceChanged(
							SharedPreferences sharedPreferences, String key) {

						if (key.equals(TRACKING_PREF_KEY)) {
							GoogleAnalytics
									.getInstance(context)
									.setAppOptOut(
											sharedPreferences.getBoolean(key,
													false));
						}
					}
				};
		prefs.registerOnSharedPreferenceChangeListener(mPrefListener);

	}
	public void sendAppView(Context context, String ScreenName) {

		// The first send from any instance builds the shared tracker with that instance's ID;
		// later instances find it non-null and reuse it.
		if (mGa == null || mTracker == null) {
			initializeGa(context);
		}
		
		GABuilder.getGaTracker().setScreenName(
				ScreenName);
		GABuilder.getGaTracker().send(new HitBuilders.AppViewBuilder().build());
	}
	public void sendGAEvent(Context context, String screenName,
			String category, String action, String label, long value) {

		// Initialize GA if necessary
		if (mGa == null || mTracker == null) 
			initializeGa(context);



		getGaTracker().enableAdvertisingIdCollection(true);
		// TextUtils.isEmpty also covers null, so an empty or null name leaves the tracker's
		// earlier screen name on this event.
		if (!TextUtils.isEmpty(screenName)) 
			getGaTracker().setScreenName(screenName);
		getGaTracker().send(
				new HitBuilders.EventBuilder().setCategory(category)
						.setAction(action).setLabel(label).setValue(value)
						.build());
	}
}
