package com.libs.iab;

import app.text.CommonHelpers;

public class IabResult {
	int response;
	String message;

	/**
	 * A null or blank message becomes the response description alone. Other messages get it
	 * appended, as "msg (response: desc)".
	 */
	public IabResult(int response, String message) {
		this.response = response;
		if (message == null || message.trim().length() == 0)
			this.message = IabHelper.getResponseDesc(response);
		else
			this.message = CommonHelpers.newBuilderPair(message, " (response: ")
					.append(IabHelper.getResponseDesc(response))
					.append(")")
					.toString();
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Only response code 0 counts as success.
	 */
	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return CommonHelpers.newBuilderFromString("IabResult: ").append(getMessage()).toString();
	}
}
