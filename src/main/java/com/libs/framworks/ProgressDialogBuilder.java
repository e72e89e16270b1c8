/*
 * Wraps one ProgressDialog created for an activity and exposes chainable setters that forward to
 * it and return the builder, so calls can be chained before show. The same dialog object is reused
 * across every show and cancel call.
 */
package com.libs.framworks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.galdador.logger.Utils.Utils;
import com.libs.R;

public class ProgressDialogBuilder {

	private ProgressDialog progressDialog;

	public ProgressDialogBuilder(Activity caller) {

		// The themed dialog is used only when Utils.checkApiLevel(11) returns true; otherwise the
		// default look applies.
		if ( Utils.checkApiLevel(11) ) {
			progressDialog = new ProgressDialog(caller , R.style.CustomDialogTheme);
		} else {
			progressDialog = new ProgressDialog(caller);
		}


	}

	public void cancel() {

		// Any exception from cancel is swallowed, so calling this on a dialog whose window is gone
		// does nothing.
		try {
			progressDialog.cancel();
		} catch (Exception e) {
			// progress dialog already destroyed
		}

	}

	public ProgressDialogBuilder setCancelable(Boolean cancelable) {
		progressDialog.setCancelable(cancelable);
		return this;
	}

	public ProgressDialogBuilder setIcon(Drawable icon) {
		progressDialog.setIcon(icon);
		return this;
	}

	public ProgressDialogBuilder setIcon(Integer iconId) {
		progressDialog.setIcon(iconId);
		return this;
	}

	public ProgressDialogBuilder setIndeterminate(Boolean indeterminate) {
		progressDialog.setIndeterminate(indeterminate);
		return this;
	}

	public ProgressDialogBuilder setIndeterminateDrawable(Drawable drawable) {
		progressDialog.setIndeterminateDrawable(drawable);

		return this;
	}

	public ProgressDialogBuilder setMessage(String body) {
		progressDialog.setMessage(body);

		return this;
	}

	public ProgressDialogBuilder setOnKeyListener(
			DialogInterface.OnKeyListener onKeyListener) {

		progressDialog.setOnKeyListener( onKeyListener );

		return this;
	}

	public ProgressDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener OnCancelListener) {
		progressDialog.setOnCancelListener(OnCancelListener);
		return this;
	}

	public ProgressDialogBuilder setTitle(String title) {
		progressDialog.setTitle(title);
		return this;
	}

	public void show() {

		// A dialog that is already showing is cancelled first, which fires any registered cancel
		// listener, then the same instance is shown again.
		if ( progressDialog.isShowing() ) {
			// hide current dialog and rebuild a new one.
			cancel();
		}

		progressDialog.show();

	}

}
