/*
 * Creates a PublisherAdView bound to the given activity and builds a PublisherAdRequest marking
 * the given device ID as a test device; returns the view.
 */
package com.galdador.google.services;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ADBuilder {
	public static PublisherAdView getADView(Activity activity, String AdUnitID, String DeviceId){
		PublisherAdView publisherAdView = new PublisherAdView(activity);
		PublisherAdRequest request = new PublisherAdRequest.Builder()
													.addTestDevice(DeviceId)
													.build();
		return publisherAdView;
	}

}
