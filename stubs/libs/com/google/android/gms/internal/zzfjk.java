// Stand-in for an obfuscated Play-services helper that app.text.CommonHelpers calls; not the real library.
package com.google.android.gms.internal;

/** Hash helpers: the hash of an int, and a seed combined with a boxed value's hash. */
public final class zzfjk {
	public static int zzlg(int value) {
		return value;
	}

	public static int zzad(int seed, Integer value) {
		return seed * 31 + (value == null ? 0 : value.hashCode());
	}

	public static int zzc(int seed, Long value) {
		return seed * 31 + (value == null ? 0 : value.hashCode());
	}
}
