package com.libs.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.galdador.logger.Utils.Utils;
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

	/**
	 * A push message's tap: the screen the messages were registered with, given the message's
	 * targetFrame and its params ("SECTIONID=102&...") as the extras its deep-link handling reads.
	 */
	@Override
	public PendingIntent getNotificationAction(String targetFrame, String params) {
		Intent intent = new Intent(Utils.getAppContext(), getMyNotificationManager().getNotificationIntentClass())
				.putExtra("targetFrame", targetFrame).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Uri query = Uri.parse("?" + params);
		for (String name : query.getQueryParameterNames())
			intent.putExtra(name, query.getQueryParameter(name));
		return PendingIntent.getActivity(Utils.getAppContext(), (targetFrame + params).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	protected Class<? extends com.galdador.logger.Utils.BaseService> serviceClass() {
		return getServiceClass();
	}
}
