// Stand-in for the Facebook Android SDK 3.x (com.facebook); not the real library; the error a cancelled dialog reports.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
