package com.galdador.newone.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the time of one city as "HH:mm": the time in UTC moved by the city's offset in hours
 * (com.libs.framworks.BaseConfig.TIME_ZONE_OFFSET). While its receiver is bound it follows the
 * system's minute ticks.
 */
public class MyClock extends TextView {
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
	private boolean bound = false;

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showTime();
		}
	};

	public MyClock(Context context) {
		super(context);
		setTimeOffset(0);
	}

	public void setTimeOffset(int hours) {
		format.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", hours)));
		showTime();
	}

	public void bindReceiver() {
		if (bound) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		getContext().registerReceiver(timeReceiver, filter);
		bound = true;
		showTime();
	}

	public void unbindReceiver() {
		if (!bound) {
			return;
		}
		getContext().unregisterReceiver(timeReceiver);
		bound = false;
	}

	private void showTime() {
		setText(format.format(new Date()));
	}
}
