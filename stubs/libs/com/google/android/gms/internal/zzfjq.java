// Stand-in for an obfuscated Play-services helper that app.text.CommonHelpers calls; not the real library.
package com.google.android.gms.internal;

import java.util.Arrays;

/** The hash of an int array; an empty or missing array hashes to 0. */
public final class zzfjq {
	public static int hashCode(int[] value) {
		return value == null || value.length == 0 ? 0 : Arrays.hashCode(value);
	}
}
