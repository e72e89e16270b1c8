/*
 * Builds Android share intents whose text carries a link back into the app, made from the REST
 * host, the customer code and a content token. ShareIntent filters installed ACTION_SEND handlers
 * through getShareIntent and presents the matches in one chooser. getToken reads that token back
 * from an incoming intent.
 */
package com.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareApps  {

	ImplemetationHolder implementationHolder;

	/**
	 * Fixed package and activity that ShareToLine addresses directly.
	 */
	public  static final String PACKAGE_NAME = "jp.naver.line.android";
	public  static final String CLASS_NAME = PACKAGE_NAME
	    + ".activity.selectchat.SelectChatActivity";

	public String GoogleStoreAdress;

	public ShareApps(ImplemetationHolder implementationHolder) {
		this.implementationHolder=implementationHolder;
		GoogleStoreAdress = "http://" + implementationHolder.getVariableStore().getRestHostUrl() + "/Interfaces/" + implementationHolder.getVariableStore().getCust() + "/AppLauncher.aspx?";
	}

	/**
	 * Does nothing if any argument is null. For apps {"line","facebook"} with both handlers
	 * installed, the line intent becomes the chooser's base and the other is passed as an extra
	 * initial intent.
	 */
	public void ShareIntent(final Context context,final String[] apps ,final String title,String strContent, String strID){

		 List<Intent> targetIntents= new ArrayList<Intent>();

		if(apps==null || title==null||strContent==null||strID==null){
			return;
		}

		for(String app:apps)
		{
			String strAppList=strContent;

			strAppList = strAppList + " \n ";
			strAppList = strAppList + GoogleStoreAdress + "token=" + strID + "&cust=";
			strAppList = strAppList + implementationHolder.getVariableStore().getCust();
			strAppList = strAppList + "\n\n" +  "【請下載或開啟" + Utils.getApplicationName() + "閱讀】";
            // Only the "line" entry gets the prefix in its body; every entry gets it in the
            // subject.
            if("line".equals(app))
            strAppList = "分享文章：" + strAppList;

					Intent obj = 	getShareIntent(app ,  "分享文章：" + strContent, strAppList , context);
            if(obj!=null)
            targetIntents.add(obj);
		}

		// no installed app matched any of the requested types
		if(targetIntents.isEmpty()){
			return;
		}

		// createChooser needs one base intent, so the first match is removed from the list and the
		// rest are added as initial intents.
		Intent firstIntent = targetIntents.remove(0);

        Intent chooserIntent = Intent.createChooser(firstIntent,
                title);

        // Required because the context may not be an Activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Add the remaining targetIntents to chooser intent
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetIntents.toArray(new Parcelable[targetIntents.size()]));

        context.startActivity(chooserIntent);


	}

	/**
	 * Targets an explicit component, so startActivity throws ActivityNotFoundException when that
	 * app is not installed.
	 */
	public void ShareToLine(final Context context, String strContent, String strID){

		Intent shareToLine = new Intent(Intent.ACTION_SEND);
        shareToLine.setClassName(PACKAGE_NAME, CLASS_NAME);

			shareToLine.setType("text/plain");

			strContent = strContent + " \n ";
			strContent = strContent + GoogleStoreAdress + "token=" + strID + "&cust=";
			strContent = strContent + implementationHolder.getVariableStore().getCust();

			shareToLine.putExtra(Intent.EXTRA_TEXT, strContent);
			context.startActivity(shareToLine);
	}

	public void SharefbIntent(final Context context,final Activity activity)
	{
	}

	/**
	 * Returns an intent pinned to the first plain-text handler whose lowercased package or
	 * activity name contains type, or null when none matches. Type is not lowercased, so it must
	 * be passed in lowercase.
	 */
	public Intent getShareIntent(String type,String subject,String text, Context context) {
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);

		share.setType("text/plain");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		System.out.println("resinfo: " + resInfo);
		if (!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type) ||
					info.activityInfo.name.toLowerCase().contains(type) ) {
					share.putExtra(Intent.EXTRA_SUBJECT,  subject);
					share.putExtra(Intent.EXTRA_TEXT,     text);
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found)
				return null;

			return share;
		}
		return null;
	}

	/**
	 * Prefers a non-empty "token" extra, then the first non-empty "token" query parameter of the
	 * data URI. For example, ".../x?token=abc" gives "abc". Returns null when neither is present.
	 */
	public String getToken(Intent data)
	{

		String strID = null;
		if(data==null)return strID;

		Bundle extra = data.getExtras();

		if(extra!=null)
	 	{

	 		String extraToken=extra.getString("token");


		 	if(!TextUtils.isEmpty(extraToken))
		 	{
		 		return extraToken;
		 	}
	 	}

		Uri uri_data =data.getData();

		if(uri_data!=null)
		{
			List<String> tokens = uri_data.getQueryParameters("token");

			if(tokens.size()>0 && !TextUtils.isEmpty(tokens.get(0)))
			{
				strID=tokens.get(0);
				return strID;
			}
		}


		return strID;
	}

	/**
	 * Starts from the application context, so the chooser needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void shareText(String title,String body){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		 sendIntent.setType("text/plain");
		 sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		 sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		 Context context= Utils.getAppContext();
		 context.startActivity(Intent.createChooser(sendIntent,
		    title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}


}
