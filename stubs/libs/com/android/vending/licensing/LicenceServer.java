// Stand-in for the Google Play licence server; not the real service; it always refuses ("not licensed").
package com.android.vending.licensing;

/** Answers every licence question with a refusal. */
public final class LicenceServer {
	/** The server's answer for an app that the user is not licensed to use. */
	public static final int NOT_LICENSED = 0x0231;

	private LicenceServer() {
	}

	/** Whatever is asked, the answer is NOT_LICENSED. */
	public static int check(String packageName, String publicKey) {
		return NOT_LICENSED;
	}
}
