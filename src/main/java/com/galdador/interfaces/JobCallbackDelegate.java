/*
 * Job callback: any number of results on completion, or the exception.
 */
package com.galdador.interfaces;

public interface JobCallbackDelegate {
	public void onComplete(Object... results);

	public void onError(Exception ex);
}
