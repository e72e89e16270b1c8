/*
 * A Throwable that carries a login failure message plus an optional type and numeric code; the
 * one-argument constructor leaves the code at 0 and the type null.
 */
package org.pribeno;

public class LoginError extends Throwable {
	private static final long serialVersionUID = 1L;
	private int mErrorCode = 0;
	private String mErrorType;
	
	public LoginError(String message){
		super(message);
	}
	
	public LoginError(String message, String type, int code){
		super(message);
		mErrorType = type;
		mErrorCode = code;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}
	
	public String getErrorType(){
		return mErrorType;
	}
}
