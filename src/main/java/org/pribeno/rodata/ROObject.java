package org.pribeno.rodata;

public class ROObject<T> {
	private int errorcode;
	private String errormsg;
	private int statuscode;
	private T[] roobject;
		
	public ROObject() {
	}
	
	public int getErrorCode() {
		return errorcode;
	}

	public String getErrorMsg() {
		return errormsg;
	}

	public T[] getROObject() {
		return roobject;
	}

	public int getStatusCode() {
		return statuscode;
	}

	// The first two characters of the error text carry the status code
	public void setError(String strerror, int errorcode) {
		this.errorcode = errorcode;
		try {
			// For example, "04Not found" gives status 4 and the message "Not found".
			statuscode = Integer.parseInt(strerror.substring(0,2));
			// Only the leading two-character prefix is dropped from the message.
			errormsg = strerror.substring(2);
		} catch(Exception e) {
			errormsg = strerror;
		}
	}

	public void setROObject(T[] t) {
		roobject = t;
	}
}
