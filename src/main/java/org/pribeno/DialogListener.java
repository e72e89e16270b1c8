/*
 * Callbacks for the result of a login dialog: completion with parsed values, an error, or
 * cancellation.
 */
package org.pribeno;

import android.os.Bundle;

public interface DialogListener {
	public void onComplete(Bundle values);
	public void onError(LoginError e);
	public void onCancel();
}
