/*
 * Bridges one activity's lifecycle to the Facebook SDK's UiLifecycleHelper and offers share
 * helpers. The constructor keeps a weak reference to the activity and registers for lifecycle
 * callbacks through Utils. Each callback first passes check, which drops the event when no
 * Facebook application ID is in the manifest metadata or when the event comes from another
 * activity. onActivityCreated builds the helper, later callbacks forward to it, and
 * onActivityDestroyed tears it down and unregisters. onActivityResult is not a lifecycle callback,
 * so the activity must call it itself.
 */
package com.galdador.facebook;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

@SuppressLint("NewApi") public class FacebookManager implements Application.ActivityLifecycleCallbacks{
	
	/**
	 * Null until a created callback passes check; every use below tests it first, so if
	 * registration happens too late these steps are simply skipped.
	 */
	protected UiLifecycleHelper uiLifecycleHelper;
	
	/**
	 * Weak, so the manager does not keep the activity from being collected; once it is collected,
	 * check accepts callbacks from any activity.
	 */
	WeakReference<Activity>  activityRef;
	
	public FacebookManager(Activity activity){
		activityRef=new WeakReference<Activity>(activity);
		
		Utils.registerLifeCycle(this);
		
	}
	
	// Only reacts to the activity this manager was created for (or any, once it is gone)
	private boolean check(Activity activity){
		// A missing application ID disables every callback, before the activity match is even
		// looked at.
		String applicationId = getApplicationId();
		if (applicationId == null)
			return false;
		Activity facebookPluginActivity = this.activityRef.get();
		if(facebookPluginActivity!=null){
			// Identity comparison: only the exact activity instance passed to the constructor
			// matches.
			if(facebookPluginActivity != activity){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if(!check(activity))
			return;
 		// A new helper with no session status callback is made on each created callback that
 		// passes check.
 		this.uiLifecycleHelper=new UiLifecycleHelper(activity,null);
		this.uiLifecycleHelper.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityStarted(Activity activity) {
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResumed(Activity activity) {
		if(!check(activity))
			return;
		if(this.uiLifecycleHelper!=null){
			uiLifecycleHelper.onResume();
		}
		
		// Same lookup as getApplicationId; a failure to activate app events is logged as a warning
		// instead of thrown, so resume handling finishes.
		String applicationId = Utility.getMetadataApplicationId(Utils.getAppContext());
		if (!TextUtils.isEmpty(applicationId)) {
			try{
				AppEventsLogger.activateApp(activity, applicationId);
			}catch(Exception e){
				ROLogger.addLog("Warning", e, new Date(), "faceBook_activateApp");
			}
		} 
	}
	@Override
	public void onActivityPaused(Activity activity) {
		if(!check(activity))
			return;
		if(this.uiLifecycleHelper!=null){
			uiLifecycleHelper.onPause();
		}
	}
	@Override
	public void onActivityStopped(Activity activity) {
	}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if(!check(activity))
			return;
		if(this.uiLifecycleHelper!=null){
			uiLifecycleHelper.onSaveInstanceState(outState);
		}
	}
	@Override
	public void onActivityDestroyed(Activity activity) {
		if(!check(activity))
			return;
		if(this.uiLifecycleHelper!=null){
			this.uiLifecycleHelper.onDestroy();
		}
		// After this, no more lifecycle callbacks reach this manager, and a new instance is needed
		// for another activity.
		Utils.unRegisterLifeCycle(this);
	}
	
	/**
	 * Empty hook for subclasses, called from the dialog callback in onActivityResult when a share
	 * completes.
	 */
	@SuppressLint("NewApi") protected void onShareComplete(){
		
	}
	
	/**
	 * Lets the helper match the result to a dialog call tracked by shareArticleByFacebook, then
	 * routes it to showShareError or onShareComplete.
	 */
	public void onActivityResult( Activity activity,int requestCode, int resultCode, Intent data) {
		if (!this.check(activity))
			return;
		if (this.uiLifecycleHelper != null) {
			uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					String.format("Error: %s", error.toString());
					showShareError(error);
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					onShareComplete();
				}
			});
		}
	}
	
	/**
	 * Builds a toast message from a fixed prefix saying the share failed, followed by the SDK
	 * error message in parentheses.
	 */
	protected void showShareError(Exception error){
		final String fmtv=CommonHelpers.newBuilderFromString("分享失敗，FaceBook returned:(").
				append(error.getMessage()).append(")").toString();
		Utils.toastText(fmtv,true);
	}
	
	String getApplicationId() {
		return Utility.getMetadataApplicationId(Utils.getAppContext());
	}
	
	
	/**
	 * Opens a web feed dialog on the active Session, with the four values stored under the keys
	 * caption, description, link and picture; nothing happens when the activity is gone or
	 * finishing.
	 */
	private void publishFeedDialog(String caption,String link,String description,String picture) {
		Activity activity=activityRef.get();
		if(activity!=null && !activity.isFinishing()){
				Bundle params = new Bundle();
				params.putString("caption", caption);
				params.putString("description",description);
				params.putString("link", link);
				params.putString("picture",picture);
	
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,Session.getActiveSession(),params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
							@Override
							public void onComplete(Bundle values,FacebookException error) {
								if (error == null) {
									values.getString("post_id");
								} else {
									boolean canceled = error instanceof FacebookOperationCanceledException;
								}
							}
	
						}).build();
				feedDialog.show();
			}
		}
	
	
	/**
	 * Uses the native share dialog only when the Facebook app can present it. It returns false
	 * when the activity has been collected or the dialog is unavailable, and true once the dialog
	 * is presented. Null or empty fields are left unset on the builder, because TextUtils.isEmpty
	 * treats null as empty.
	 */
	public boolean shareArticleByFacebook(String applicationName,String name, String caption,
			String pictureURL, String url, String description)  {
				Activity activity=activityRef.get();
				if(activity!=null){
						  if (FacebookDialog.canPresentShareDialog(activity,
									FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
								FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(
										activity);
							
								if(!TextUtils.isEmpty(applicationName))
								{
									builder.setApplicationName(applicationName);
								}
								if(!TextUtils.isEmpty(name))
								{
									builder.setName(name);
								}
								if(!TextUtils.isEmpty(caption))
								{
									builder.setCaption(caption);
								}
								if(!TextUtils.isEmpty(pictureURL))
								{
									builder.setPicture(pictureURL);
								}
								if(!TextUtils.isEmpty(url))
								{
									builder.setLink(url);
								}
								if(!TextUtils.isEmpty(description))
								{
									builder.setDescription(description);
								}
					
								// Tracking the pending call is what lets onActivityResult deliver
								// its outcome; with a null helper the dialog still shows, but no
								// result reaches the callbacks.
								com.facebook.widget.FacebookDialog.PendingCall pendingCall = builder.build().present();
								if(pendingCall!=null&&uiLifecycleHelper!=null)
									uiLifecycleHelper.trackPendingDialogCall(pendingCall);
								return true;
							}else{
								return false;
							}
						
						}else{
						return false;
					}
				}
				
				
				
				/**
				 * Same steps and return values as shareArticleByFacebook, so a change to one has
				 * to be copied to the other to keep them alike.
				 */
				public boolean shareArticleByFacebook2(String applicationName,String name, String caption,
						String pictureURL, String url, String description)  {
							Activity activity=activityRef.get();
							if(activity!=null){
								  if (FacebookDialog.canPresentShareDialog(activity,
											FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
										FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(
												activity);
									
										if(!TextUtils.isEmpty(applicationName))
										{
											builder.setApplicationName(applicationName);
										}
										if(!TextUtils.isEmpty(name))
										{
											builder.setName(name);
										}
										if(!TextUtils.isEmpty(caption))
										{
											builder.setCaption(caption);
										}
										if(!TextUtils.isEmpty(pictureURL))
										{
											builder.setPicture(pictureURL);
										}
										if(!TextUtils.isEmpty(url))
										{
											builder.setLink(url);
										}
										if(!TextUtils.isEmpty(description))
										{
											builder.setDescription(description);
										}
							
										com.facebook.widget.FacebookDialog.PendingCall pendingCall = builder.build().present();
										if(pendingCall!=null&&uiLifecycleHelper!=null)
											uiLifecycleHelper.trackPendingDialogCall(pendingCall);
										return true;
									}else{
										return false;
									}
								
								}else{
								return false;
							}
						}
	
}
