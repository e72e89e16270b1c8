// Stand-in for the Facebook Android SDK 3.x (com.facebook); not the real library; no one is ever signed in, so there is no active session.
package com.facebook;

public final class Session {

	private Session() {
	}

	public static Session getActiveSession() {
		return null;
	}
}
