/*
 * Shows a confirmation dialog. Its positive button clears the content manager's database cache
 * through the host's database adapter and purges cached files; its negative button only closes the
 * dialog.
 */
package com.galdador.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galdador.baseObjects.RootActivity;
import com.galdador.customize.Utils;
import com.galdador.baseObjects.AlertDialogBuilder;
import com.libs.framworks.ProgressDialogBuilder;

import java.lang.ref.WeakReference;

public class ShowDialogFragment extends DialogFragment {
	private AlertDialogBuilder adb;

	private ProgressDialogBuilder pdb;
	private WeakReference<Activity> mActivity;

	/**
	 * The Activity constructor sets mActivity; onCreateDialog falls back to the host activity when
	 * it is unset. onCreateDialog and the click handler read it.
	 */
	public ShowDialogFragment() {
	}

	/**
	 * The activity is held weakly, so the dialog never keeps it alive. It is lost when the
	 * framework re-creates the fragment through the no-argument constructor.
	 */
	public ShowDialogFragment(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mActivity == null || mActivity.get() == null) {
			mActivity = new WeakReference<Activity>(getActivity());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
		builder.setTitle("釋放儲存空間");
		builder.setMessage("是否確定要清除暫存資料，釋放儲存空間？");

		builder.setNegativeButton("取消", null);

		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity must be a RootActivity, since the cache clear runs on its database
				// adapter.
				Utils.getImplemetationHolder().getROContentManager()
						.clearDbCache(((RootActivity)mActivity.get()).getOneDbadapter());
				Utils.getImplemetationHolder().purgeCachedFile();
				dialog.dismiss();

			}
		});

		return builder.create();
	}

	public interface DialogClickEvent {
		public void getMessage();

		public void okEvent();

		public void cancelEvent();
	}
}
