package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareApps {
    public static final String PACKAGE_NAME  = "jp.naver.line.android";
    public static final String CLASS_NAME   = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    public String GoogleStoreAdress;
    ImplemetationHolder holder;

    public ShareApps(ImplemetationHolder holder) {
        this.holder = holder;
        GoogleStoreAdress = CommonHelpers.newBuilderFromString("http://").append(holder.getVariableStore().getRestHostUrl()).append("/Interfaces/").append(holder.getVariableStore().getCust()).append("/AppLauncher.aspx?").toString();
    }
    public void ShareIntent(Context contx, String[] packages, String title, String link, String token) {
        List<Intent> intentList = new ArrayList<Intent>();
        if(packages == null || title == null || link == null || token == null){
            return ;
        }
        for(String packName : packages){
            {
                StringBuilder leftPart = CommonHelpers.newBuilderPair(link, " \n ");
                CommonHelpers.appendFourStrings(leftPart,GoogleStoreAdress, "token=", token, "&cust=");
                String linkVal = leftPart.append(holder.getVariableStore().getCust())
                        .append("\n\n【請下載或開啟").append(Utils.getApplicationName()).append("閱讀】")
                        .toString();

                if("line".equals(packName)) linkVal =  CommonHelpers.joinStrings("分享文章：", linkVal);
                Intent intent = getShareIntent(packName, CommonHelpers.joinStrings("分享文章：", link), linkVal,contx);

                if(intent != null){
                    intentList.add(intent);
                }
            }

        }

        Intent specific = intentList.remove(0);
        Intent mainIntent = Intent.createChooser(specific,title);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        contx.startActivity(mainIntent);
    }

    public void shareText(String title, String link){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

        Intent chooser = Intent.createChooser(emailIntent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getAppContext().startActivity(chooser);
    }

    public void ShareToLine(Context contx, String link, String token) {


        Intent intent = new Intent(Intent.ACTION_SEND);                 //分享的方式
        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
        intent.setType("text/plain");
        StringBuilder leftPart = CommonHelpers.newBuilderPair(link, " \n ");
        CommonHelpers.appendFourStrings(leftPart,GoogleStoreAdress, "token=", token, "&cust=");
        intent.putExtra(Intent.EXTRA_TEXT, leftPart.append(holder.getVariableStore().getCust()).toString());                       //要傳送的文字

        contx.startActivity(intent);
    }

    public Intent getShareIntent(String type, String subject, String text,Context contx) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager pm = contx.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

        System.out.println("resinfo: "+resInfo);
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

    public void SharefbIntent(Context contx, Activity act) {
    }

    public String getToken(Intent intent) {
        String authToken = null;
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                String extraToken = extras.getString("token");
                if(!TextUtils.isEmpty(extraToken)) return extraToken;
            }

            Uri data = intent.getData();
            if(data != null){
                List<String> params  = data.getQueryParameters("token");
                if(params.size() > 0 && !TextUtils.isEmpty(params.get(0))){
                    authToken = params.get(0);
                }
            }
        }
        return authToken;
    }
}
