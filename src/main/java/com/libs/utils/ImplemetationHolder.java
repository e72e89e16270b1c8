package com.libs.utils;

import android.app.Activity;

import com.libs.events.MyNotificationManager;

/**
 * The framework's holder: the low-level holder plus the push-message manager and the classes
 * an app names for its service and for the activity that shows a fragment.
 */
public class ImplemetationHolder extends com.galdador.logger.Utils.ImplemetationHolder {
	protected MyNotificationManager notificationManager;

	public MyNotificationManager getMyNotificationManager() {
		if (notificationManager == null)
			notificationManager = new MyNotificationManager(this);
		return notificationManager;
	}

	/** The activity that shows the named fragment; an app that opens fragments from outside says which. */
	protected <T extends Activity> Class<T> getActivityClass(String fragmentName, String fromActivityName) {
		return null;
	}

	protected Class<? extends BaseService> getServiceClass() {
		return BaseService.class;
	}

	@Override
	protected Class<? extends com.galdador.logger.Utils.BaseService> serviceClass() {
		return getServiceClass();
	}
}
