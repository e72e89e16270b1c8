// Stand-in for an obfuscated Play-services logger that app.text.CommonHelpers calls; not the real library.
package com.google.android.gms.internal;

import android.util.Log;

/** Logs an error with its cause. */
public final class zzakb {
	public static void zzc(String message, Throwable cause) {
		Log.e("Ads", message, cause);
	}
}
