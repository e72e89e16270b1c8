package com.libs.utils;

import android.content.Context;

import com.android.vending.licensing.LicenceServer;
import com.galdador.logger.Utils.Utils;

/**
 * Asks the licence server whether this app is licensed and records a refusal through
 * Utils.setIsLicensedByPlay(false). No answer is ever recorded as licensed here: any other answer
 * leaves the status unknown, which Utils.getIsLicensedByPlay treats as unlicensed after its grace
 * period.
 */
public class Licensing {
	public static void checkLic(String key) {
		Context context = Utils.getAppContext();
		String packageName = context == null ? null : context.getPackageName();
		if (LicenceServer.check(packageName, key) == LicenceServer.NOT_LICENSED)
			Utils.setIsLicensedByPlay(false);
	}
}
