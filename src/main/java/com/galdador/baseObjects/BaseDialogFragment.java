/*
 * Builds an alert dialog fragment. Static `newInstance` overloads default to an empty title and a
 * shown OK button, and put the title and message in the arguments bundle. `onCreateDialog` reads
 * those arguments and adds the OK button only when `showOkButton` is set; that button just
 * dismisses the dialog.
 */
package com.galdador.baseObjects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galdador.newoner.android.R;

public class BaseDialogFragment extends DialogFragment {
	public static BaseDialogFragment newInstance(String message) {
		return newInstance("", message, true);
	}

	public static BaseDialogFragment newInstance(String message,
                                                 Boolean showOkButton) {

		return newInstance("", message, showOkButton);
	}

	public static BaseDialogFragment newInstance(String title, String message) {
		return newInstance(title, message, true);
	}

	public static BaseDialogFragment newInstance(String title, String message,
                                                 Boolean showOkButton) {
		BaseDialogFragment frag = new BaseDialogFragment();
		// The button choice is set on the instance directly; only the title and message go into
		// the arguments.
		frag.showOkButton = showOkButton;
		// Store the title and message away
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);

		return frag;

	}

	/**
	 * Defaults to false for instances not built through `newInstance`.
	 */
	Boolean showOkButton = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("title");
		String message = getArguments().getString("message");

		
		   AlertDialog.Builder dialogInstance =
                   new AlertDialog.Builder(getActivity())
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setTitle(title)
                   .setMessage(message);

		   // Without the OK button the dialog has no buttons and closes only by being cancelled.
		   if(showOkButton)
        	   dialogInstance.setPositiveButton(
            R.string.btn_ok,
            new DialogInterface.OnClickListener() {                    
                public void onClick(DialogInterface dialog, int which) {
                	 dialog.dismiss();
                }
            }            
        );

        return dialogInstance.create();
	}
}
