package com.libs.utils;

import android.content.Context;
import android.content.Intent;

/** The apps' broadcast receiver: the boot broadcast it is declared for reaches handleIntent. */
public class BaseReceiver extends com.galdador.logger.Utils.BaseReceiver {

	@Override
	protected void onBootCompleted(Context context, Intent intent) {
		handleIntent(context, intent);
	}

	protected void handleIntent(Context context, Intent intent) {
	}
}
