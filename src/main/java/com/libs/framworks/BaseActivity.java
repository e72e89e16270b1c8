package com.libs.framworks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdador.baseObjects.AlertDialogBuilder;
import com.galdador.logger.Utils.ManagedImageView;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.utils.BaseBillingProxy;
import com.libs.utils.ImplemetationHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate runs getExtrasFromIntent, onCreateBase, setThisContentView and
 * onCreatedBase in that order; the activity in front is kept in com.libs.utils.Utils. It owns the
 * progress, alert and simple dialogs that fragments show through it, and the billing proxy.
 */
public abstract class BaseActivity extends FragmentActivity {

	public enum CurrTAB {
		Home, BookMark, Search, Purchase, Rank
	}

	public CurrTAB currTAB = CurrTAB.Home;

	static final List<String> autoMessages = new ArrayList<String>();

	ProgressDialogBuilder progressDialog;
	AlertDialogBuilder alertDialog;
	AlertDialog simpleDialog;
	BaseBillingProxy billingProxy;

	/** Keeps a message for the next screen that shows registered messages. */
	public static void registerAutoMessage(String message) {
		synchronized (autoMessages) {
			autoMessages.add(message);
		}
	}

	/** Hands out the registered messages once each. */
	public static Iterable<String> popRegisteredAutoMessage() {
		synchronized (autoMessages) {
			List<String> messages = new ArrayList<String>(autoMessages);
			autoMessages.clear();
			return messages;
		}
	}

	/** Applies or clears the night-mode filter on a whole view tree. */
	public static void setNightMode(View root) {
		ManagedImageView.setNightModeSingleView(root);
	}

	public abstract ImplemetationHolder getImplemetationHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setAppContext(getApplication());
		super.onCreate(savedInstanceState);
		com.libs.utils.Utils.setCurrentActivityWkRef(new WeakReference<BaseActivity>(this));
		getExtrasFromIntent();
		onCreateBase(savedInstanceState);
		setThisContentView();
		onCreatedBase(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.libs.utils.Utils.setCurrentActivityWkRef(new WeakReference<BaseActivity>(this));
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		if (billingProxy != null)
			billingProxy.destroy();
		super.onDestroy();
	}

	protected void getExtrasFromIntent() {
	}

	protected void onCreateBase(Bundle savedInstanceState) {
	}

	protected void setThisContentView() {
	}

	protected void onCreatedBase(Bundle savedInstanceState) {
	}

	protected void init(Bundle savedInstanceState) {
	}

	public String getTAG() {
		return getClass().getName();
	}

	/** Whether the screen traces its steps; a screen that does says so. */
	protected Boolean TraceLog() {
		return false;
	}

	/** Whether the screen writes its trace logs; off in this build. */
	public boolean getLogMode() {
		return false;
	}

	/** The root of the screen's own layout; its context is this activity. */
	public View getRootView() {
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Shows the fragment in the container, on the back stack under its tag. */
	public void addFragmentByTag(int containerViewId, Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, tag)
				.addToBackStack(tag).commitAllowingStateLoss();
	}

	/** The screen opens no options menu of its own; the menu is built again from its fragments. */
	public void setNoMenu() {
		closeOptionsMenu();
		invalidateOptionsMenu();
	}

	/** Shows the app's title on the action bar, where the theme has one. */
	protected void setActionBarInit() {
		if (getActionBar() != null)
			getActionBar().setTitle(getTitle());
	}

	/** A left swipe on the screen; a screen that pages with it says it used it. */
	protected Boolean onSwipeLeft() {
		return false;
	}

	protected Boolean onSwipeRight() {
		return false;
	}

	public BaseBillingProxy getBillingProxy() {
		if (billingProxy == null) {
			billingProxy = new BaseBillingProxy(getImplemetationHolder());
			billingProxy.initInAppBilling();
		}
		return billingProxy;
	}

	public void reQueryInventoryAsync() {
		getBillingProxy().reQueryInventoryAsync();
	}

	public void showProgressDialog(String message) {
		showProgressDialog("", message, false, false, null, null, null);
	}

	public void showProgressDialog(String message, Boolean cancelAble) {
		showProgressDialog("", message, cancelAble, false, null, null, null);
	}

	public void showProgressDialog(String message, Boolean cancelAble, Boolean cancellable) {
		showProgressDialog("", message, cancelAble, cancellable, null, null, null);
	}

	/** One progress dialog at a time: a new one replaces the one showing. Callable from any thread (the page openers are). */
	public void showProgressDialog(final String title, final String message, final Boolean cancelAble, final Boolean cancellable,
			final DialogInterface.OnCancelListener cancelListener, final Drawable drawable, final DialogInterface.OnKeyListener onKeyListener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				dismissProgressDialog();
				progressDialog = new ProgressDialogBuilder(BaseActivity.this).setTitle(title).setMessage(message)
						.setCancelable(Boolean.TRUE.equals(cancelAble) || Boolean.TRUE.equals(cancellable));
				if (cancelListener != null)
					progressDialog.setOnCancelListener(cancelListener);
				if (drawable != null)
					progressDialog.setIndeterminateDrawable(drawable);
				if (onKeyListener != null)
					progressDialog.setOnKeyListener(onKeyListener);
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = null;
	}

	public void alertMessage(String message) {
		alertMessage(null, message, null, true);
	}

	public void alertMessage(String message, int iconID) {
		alertMessage(null, message, iconID, true);
	}

	public void alertMessage(String title, String message, Integer iconID, Boolean isCancelable) {
		if (isFinishing())
			return;
		dismissAlertDialog();
		alertDialog = new AlertDialogBuilder(this).setMessage(message)
				.setCancelable(!Boolean.FALSE.equals(isCancelable))
				.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (title != null)
			alertDialog.setTitle(title);
		if (iconID != null)
			alertDialog.setIcon(iconID);
		alertDialog.show();
	}

	public void dismissAlertDialog() {
		if (alertDialog != null)
			alertDialog.dismiss();
		alertDialog = null;
	}

	public void showSimpleDialog(String content, DialogInterface.OnClickListener positiveButtonListener) {
		showSimpleDialog(content, positiveButtonListener, null);
	}

	public void showSimpleDialog(String content, DialogInterface.OnClickListener positiveButtonListener,
			DialogInterface.OnClickListener negativeButtonListener) {
		showSimpleDialog(content, null, positiveButtonListener, null, negativeButtonListener);
	}

	/** A message with an OK button and, when a listener is given for it, a cancel button. */
	public void showSimpleDialog(String content, String positiveTitle, DialogInterface.OnClickListener positiveButtonListener,
			String negativeTitle, DialogInterface.OnClickListener negativeButtonListener) {
		if (isFinishing())
			return;
		if (simpleDialog != null && simpleDialog.isShowing())
			simpleDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme).setMessage(content)
				.setPositiveButton(positiveTitle != null ? positiveTitle : getString(R.string.btn_ok), positiveButtonListener);
		if (negativeButtonListener != null)
			builder.setNegativeButton(negativeTitle != null ? negativeTitle : getString(R.string.btn_cancel), negativeButtonListener);
		simpleDialog = builder.show();
	}

	/** Closes every dialog this screen shows. */
	public void dismissDialog() {
		dismissProgressDialog();
		dismissAlertDialog();
		if (simpleDialog != null && simpleDialog.isShowing())
			simpleDialog.dismiss();
		simpleDialog = null;
	}
}
