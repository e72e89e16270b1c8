/*
 * Throwable carrying a login failure message, optionally with an error type and code; the
 * one-argument constructor leaves the type null and the code 0.
 */
package com.libs.utils;

public class LoginError extends Throwable {

    private static final long serialVersionUID = 1L;
    private int mErrorCode = 0;
	private String mErrorType;

	public LoginError(String message) {
		super(message);
	}

	public LoginError(String message, String errorType, int errorCode) {
		super(message);
		mErrorType = errorType;
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}

}
