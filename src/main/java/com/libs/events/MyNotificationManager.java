/*
 * Polls a push-message server, keeps the fetched messages in a pending list loaded from
 * preferences, and shows them as Android status-bar notifications. A background worker calls
 * excute, which runs process; a power-connected event also runs process, and process calls
 * pollMessages once enough time has passed since the last poll. That wait depends on whether the
 * screen is off, for how long, and whether the app is in the background. The socket command
 * "pollingPushMsg" calls pollMessages directly. pollMessages records the poll time and then starts
 * a thread that fetches messages newer than a stored timestamp, adds them to the list under the
 * instance lock, moves the timestamp forward and turns messages that are due into notifications.
 * Icons, colour, polling interval and app id are cached in fields and saved to preferences;
 * registerNotificationService sets them and then calls register, which hooks the instance into the
 * receivers, the socket binder and the background worker.
 */
package com.libs.events;

import app.text.CommonHelpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.galdador.interfaces.ICommandHandler;
import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.interfaces.IPowerConnectedStatusHandler;
import com.galdador.interfaces.IScreenOnOffStatusHandler;
import com.galdador.interfaces.I_Excutable;
import com.galdador.logger.Utils.BackgroundWorker;
import com.galdador.logger.Utils.BaseReceiver;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.SocketCommand;
import com.galdador.logger.Utils.SocketResult;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.dataBase.PushMessage;
import com.libs.dataBase.PushMessages;
import com.libs.framworks.BaseActivity;
import com.galdador.logger.Utils.MyArrayList;
import com.libs.framworks.MyThread;
import com.libs.utils.DebugLog;
import com.libs.utils.ImplemetationHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationManager implements I_Excutable, INetworkChangeHandler, IScreenOnOffStatusHandler, IPowerConnectedStatusHandler, ICommandHandler  {
	/**
	 * Base URL to which "PushMsg/GetNewPushMessage" is appended; it is held only in memory, and
	 * while it is null pollMessages contacts no server.
	 */
	String pushMessageServerUrl;
	String appId;
	/**
	 * These settings are boxed so that null means "not loaded yet"; each getter fills them from
	 * preferences or from a default on first use.
	 */
	Integer notificateIconAlert;
	Integer notificateIconInfo;
	Integer notificateLargeIconInfo;
	Integer notificateIconInfoBackgroundColor;
	Integer pollingIntervalUserDefined;
	/**
	 * Cache of the persisted last-poll time; it stays null until a poll has happened or a stored
	 * value is found.
	 */
	Date lastPollingDatetime;
	MessagesRetriever messagesRetriever;
	/**
	 * Queue of fetched messages not yet shown, loaded from preferences once; execPushPolling and
	 * showMissedMessages change it only while holding this instance's lock.
	 */
	PushMessages missedMessages;

	/**
	 * Interval constants are in milliseconds, as process compares them with currentTimeMillis
	 * differences: 30000 is 30 s, 1200000 is 20 min, 300000 is 5 min, and 3600000 is one hour.
	 */
	public final static int intevalFast = 30000;
	public final static int intevalLazy = 1200000;
	public final static int intevalNormal = 300000;
	public final static int intevalHourly = 3600000;
	/**
	 * The largest product here, 3600000*24 = 86,400,000, still fits in an int.
	 */
	public final static int intevalHalfDay = 3600000*12;
	public final static int intevalQuaterDay = 3600000*6;
	public final static int inteval4Hours = 3600000*4;
	public final static int intevalHalfHour = 1800000;
	public final static int intevalDaily = 3600000*24;
	/**
	 * When true, only the newest due message is shown and older due messages are dropped from the
	 * queue without a notification.
	 */
	Boolean showLatestMessageOnly=false;
	protected ImplemetationHolder implemetationHolder;
	Class<?> notificationIntentClass;
	/**
	 * Starts from the network state at construction; onNetworkChanged updates it, and process does
	 * nothing while it is false.
	 */
	boolean networkAvailable = Utils.hasNetwork();
	/**
	 * Time the screen went off, or null while the screen is on; process uses it to stretch the
	 * polling interval.
	 */
	Date screenOffDatetime;
	@Override
	public SocketResult handleCommand(SocketCommand socketCommand) {
	  if (socketCommand.Command.equals("pollingPushMsg")){
		  SocketResult ret = new SocketResult();
		  pollMessages();
		  ret.success = true;
		  ret.message = CommonHelpers.appendClassName(MyNotificationManager.class, new StringBuilder(), ":Processed!");
		  if (Boolean.valueOf(false))MyNotificationManager.addNotificateLog("SocketPollingPushMsg");		  
		  return ret;
	  }
	  return null;
	}
	/**
	 * The holder supplies the network client, the variable store, the socket binder and the
	 * pending intents for notification taps.
	 */
	public MyNotificationManager( ImplemetationHolder obImplemetationHolder) {
		
		this.implemetationHolder = obImplemetationHolder;
	}

	static Boolean isDevelopMode(){
		return Utils.getDevelopMode()&& false;
	}
	/**
	 * The poll time is saved before any network work, so a poll counts even when no URL is set or
	 * the fetch fails, and process then waits a full interval before the next one.
	 */
	void pollMessages() {
		if (isDevelopMode())MyNotificationManager.addNotificateLog(Utils.getAppContext(),"->->->Polling",null);
		setLastPollingDatetime(new Date());
		if (getPushMessageServerUrl() != null) {
			// syncWithServer fetches on a separate thread, so the showMissedMessages call below
			// only sees messages that were already queued. The fetch thread calls it again itself
			// if new messages arrive.
			syncWithServer(Utils.getAppContext());
			showMissedMessages(Utils.getAppContext());
		}
	}
	
	public static void addNotificateLog(Context context,Class<?> notificationIntentClass) {
		MyNotificationManager.addNotificateLog(context,"", notificationIntentClass);
	}
	
	/**
	 * Builds a log notification whose id is the current time in milliseconds cast to int. Its
	 * title is "Log(<app name>):" plus the message, and its text is the message followed by the
	 * current date string.
	 */
	public static void addNotificateLog(Context context,String message, int defaults,Class<?> notificationIntentClass) {
		// The app name falls back to an empty string when no application context is available.
		String s1 = Utils.getAppContext() != null ? Utils.getAppContext().getString(R.string.app_name) : "";
		  MyNotificationManager.sendNotification(
			context,
	        (int) CommonHelpers.currentTimeMillis(),
	       "Log("+s1+"):"+ message,
	       CommonHelpers.newBuilderFromString(message).append(new Date().toString()).toString(),
	       android.R.drawable.ic_dialog_info,
	       android.R.drawable.ic_dialog_info,
	        Color.rgb(0, 0, 0),
	        defaults,
	        notificationIntentClass,
	        null);
	}
	
	/**
	 * Same as the overload above, but with Notification.DEFAULT_LIGHTS as the defaults flag.
	 */
	public static void addNotificateLog(Context context,String message, Class<?> notificationIntentClass) {
		String s1 = Utils.getAppContext() != null ? Utils.getAppContext().getString(R.string.app_name) : "";
		  MyNotificationManager.sendNotification(
			context,
	        (int) CommonHelpers.currentTimeMillis(),
	       "Log("+s1+"):"+ message,
	       CommonHelpers.newBuilderFromString(message).append(new Date().toString()).toString(),
	       android.R.drawable.ic_dialog_info,
	       android.R.drawable.ic_dialog_info,
	        Color.rgb(0, 0, 0),
	        Notification.DEFAULT_LIGHTS,
	        notificationIntentClass,
	        null);
	}
	
	public static void addNotificateLog(String message) {
		MyNotificationManager.addNotificateLog(Utils.getAppContext(),message,null);
	}

	/**
	 * Cancels through the application context; notify_id must match the id passed to
	 * sendNotification.
	 */
	public static void cancelNotification(Context context,int notify_id) {
		NotificationManager mNotificationManager = (NotificationManager) Utils
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notify_id);

	}

	private PushMessages getPushMessageFromAcerServer(Date lastNotifiedTime,
			String deviceId) {
		return getPushMessageFromAcerServer(null, lastNotifiedTime, deviceId);
	}
	
	/**
	 * Returns null when the date cannot be formatted, there is no network, or the server reports
	 * failure. Otherwise it returns the server's messages in server order, with duplicate IDs
	 * removed. The type and device ID are sent only when they are non-null.
	 */
	private PushMessages getPushMessageFromAcerServer(String MsgType,Date lastNotifiedTime,
			String deviceId) {
		String updateTime = Utils.getBaseDatetimeString(lastNotifiedTime);
		PushMessages roMessages = null;
		if (updateTime != null && Utils.hasNetwork()) {
			Net net = Net.getInstance(implemetationHolder);
			net.setUrl(this.getPushMessageServerUrl() + "PushMsg/GetNewPushMessage");
			net.setData("cust", this.getAppId());
			net.setData("updateTime", "" + updateTime);
			if (deviceId != null) {
				net.setData("deviceId", deviceId);
			}
			if (MsgType != null) {
				net.setData("type",MsgType);
			}
			// True while the app is in the foreground and false in the background; it is passed on
			// as getDataWithAuth's flag.
			Boolean doNotTryInsteadOfRetry = Utils.getIsApplicationBackground()==false;
			String sRet = net.getDataWithAuth(doNotTryInsteadOfRetry);

			ROJson roResult = new ROJson(sRet);
			if (roResult.getSuccess()) {
				roMessages = new PushMessages();
				LinkedHashMap<String, PushMessage> pushMessages = getROContents(roResult);

				roMessages.addAll(pushMessages.values());
				if (isDevelopMode()) {
					
					MyNotificationManager.addNotificateLog(Utils.getAppContext(),CommonHelpers.newBuilderFromString("推播成功,取回")
															.append(pushMessages.size())
															.append("則")
															.toString(),
											null);
				}
			}
		}
		return roMessages;
	}

	/**
	 * Reads the "pushMessages" array from the response data into a map keyed by message ID. If the
	 * array is missing, the error is logged and the empty array makes the loop do nothing.
	 * LinkedHashMap keeps server order, which matters because execPushPolling takes the last
	 * queued element as the newest.
	 */
	private LinkedHashMap<String, PushMessage> getROContents(ROJson json) {
		LinkedHashMap<String, PushMessage> sro_pushMsgList = new LinkedHashMap<String, PushMessage>();

		JSONArray ja_pushMsgList = new JSONArray();
		JSONObject sub_ro_pushMsg = new JSONObject();

		if (json.getSuccess()) {
			try {
				
				ja_pushMsgList = json.getData().getJSONArray("pushMessages");

			} catch (JSONException e1) {
				DebugLog.Log("getROContent",
						CommonHelpers.newBuilderFromString("josn:")
								.append(json.toString())
								.append(" errmsg:")
								.append(e1.toString())
								.toString());
				e1.printStackTrace();
			}

			for (int j = 0; j < ja_pushMsgList.length(); j++) {
				PushMessage pm = new PushMessage();
				try {
					sub_ro_pushMsg = ja_pushMsgList.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pm = parseFromJSON(sub_ro_pushMsg);
				// When an ID appears twice, the first message is kept and later ones are ignored.
				if (!sro_pushMsgList.containsKey(pm.getId().toString())) {
					sro_pushMsgList.put(pm.getId().toString(), pm);
				}
			}
		}
		return sro_pushMsgList;
	}

	private PushMessage parseFromJSON(JSONObject sub_ro_pushMsg) {
		PushMessage pm = new PushMessage();

		pm.setTitle(ROJson.getStringData(sub_ro_pushMsg, "Title"));
		pm.setMessageText(ROJson.getStringData(sub_ro_pushMsg, "MessageText"));
		pm.setId(ROJson.getStringData(sub_ro_pushMsg, "ID"));
		pm.setMsgType(ROJson.getStringData(sub_ro_pushMsg, "MsgType"));
		
		// Keeps the first 19 characters of the server time, a "yyyy-MM-ddTHH:mm:ss" prefix, which
		// drops any fraction or zone. The replacements below turn it into "yyyy/MM/dd HH:mm:ss",
		// which Date.parse reads as local time. A string shorter than 19 characters throws here.
		String sTime = ROJson.getStringData(sub_ro_pushMsg, "updateTime").substring(0,19);
		sTime = sTime.replace('T', ' ');
		sTime = sTime.replace('-', '/');
		pm.setUpdateTime(new Date(Date.parse(sTime)));
		pm.setTargetFrame(ROJson.getStringData(sub_ro_pushMsg, "TargetFrame"));
		pm.setParams(ROJson.getStringData(sub_ro_pushMsg, "Params"));
		return pm;
	}

	/**
	 * Same as the full overload, using the application context.
	 */
	public static void sendNotification(int notify_id, String title,
			String message, int notificate_icon, int notificate_icon_color,
			int notificate_large_icon, int defaults_flag,
			Class<?> cls_notify_activity, PendingIntent pf) {
		sendNotification(Utils.getAppContext(), notify_id, title, message,
				notificate_icon, notificate_icon_color, notificate_large_icon,
				defaults_flag, cls_notify_activity, pf);
	}

	/**
	 * Central builder: every other sendNotification overload ends up here. The large icon is
	 * decoded from resources of the application context, not of the context passed in.
	 */
	public static void sendNotification(Context context, int notify_id,
			String title, String message, int notificate_icon,
			int notificate_icon_color, int notificate_large_icon,
			int defaults_flag, Class<?> cls_notify_activity, PendingIntent pf) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setTicker(message)
				.setLargeIcon(
						BitmapFactory.decodeResource(Utils.getAppContext()
								.getResources(), notificate_large_icon))
				.setSmallIcon(notificate_icon)
				.setPriority(Notification.PRIORITY_DEFAULT).setNumber(1)
				.setDefaults(defaults_flag)
				.setColor(notificate_icon_color);
		
		// With no target class, a tap opens the class of the current BaseActivity, if one is still
		// alive behind the weak reference.
		if (cls_notify_activity==null){
			WeakReference<BaseActivity> currActivity = com.libs.utils.Utils.getCurrentActivityWkRef();
			if (currActivity!=null && currActivity.get()!=null){
				cls_notify_activity = currActivity.get().getClass();
			}
		}
		// A PendingIntent given by the caller wins. Otherwise a back stack is built for the target
		// activity with SINGLE_TOP, or an empty Intent is used when no class is known.
		if (pf==null){
			TaskStackBuilder stackBuilder = TaskStackBuilder
					.create( Utils.getAppContext());
			Intent notifyIntent = null;
			if (cls_notify_activity!=null)   {
				stackBuilder.addParentStack(cls_notify_activity);
				notifyIntent = new Intent(Utils.getAppContext(), cls_notify_activity);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}else {
				notifyIntent = new Intent();
			}
			stackBuilder.addNextIntent(notifyIntent);
			pf = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		mBuilder.setContentIntent(pf);
		NotificationManager mNotificationManager = (NotificationManager) Utils
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		Notification no = mBuilder.build();
		// The defaults are set again on the built object. For example, the -1 that
		// showMessageWithIcons passes equals Notification.DEFAULT_ALL, so sound, vibration and
		// lights are all enabled.
		no.defaults = defaults_flag;
		// Auto-cancel removes the notification when the user taps it.
		no.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting with an id that is already showing replaces that notification instead of adding
		// a new one.
		mNotificationManager.notify(notify_id, no);

	}

	/**
	 * Uses DEFAULT_ALL and lets the central builder create the tap intent.
	 */
	public static void sendNotification(Context context, int notify_id,
			String title, String message, int notificate_icon,
			int notificate_icon_color, int notificate_large_icon,
			Class<?> cls_notify_activity) {
		sendNotification(context, notify_id, title, message, notificate_icon,
				notificate_icon_color, notificate_large_icon,
				Notification.DEFAULT_ALL, cls_notify_activity, null);
	}

	/**
	 * Fills in a grey icon colour, rgb(153,153,153).
	 */
	public static void sendNotification(Context context, int notify_id,
			String title, String message, int notificate_icon,
			int notificate_large_icon, int defaults_flag,
			Class<?> cls_notify_activity, PendingIntent pf) {
		sendNotification(context, notify_id, title, message, notificate_icon,
				Color.rgb(153, 153, 153), notificate_large_icon, defaults_flag,
				cls_notify_activity, pf);
	}

	/**
	 * Plays the default notification ringtone; any exception, such as one from a missing ringtone,
	 * is printed and swallowed.
	 */
	public static void soundNotification() {

		try {

			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(Utils.getAppContext()
					.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Subclasses may override this; showMessage uses it for messages that are neither "alert" nor
	 * "info".
	 */
	protected int getDefaultSmallIcon(){
		return android.R.drawable.ic_dialog_info;
	}
	/**
	 * Synchronized so it cannot interleave with the queue update in execPushPolling. Only messages
	 * whose updateTime is before now are due; later ones stay queued for a later call. Due
	 * messages are collected first and removed afterwards, so the list is not changed while it is
	 * being iterated.
	 */
	protected synchronized void showMissedMessages(Context context) {
		if (isDevelopMode()) MyNotificationManager.addNotificateLog(Utils.getAppContext(),"->->->showMissedMessages",null);
		PushMessages missedMessages = getMissedMessages();
		if (missedMessages != null && missedMessages.size() > 0) {
			ArrayList<PushMessage> toBeRemove = new ArrayList<PushMessage>();
			PushMessage latestPushMessage = null;
			long currTime = (new Date()).getTime();
			for (PushMessage pushMessage : missedMessages) {
				// Example: with A ten minutes ago, B one minute ago and C five minutes ahead, A
				// and B are removed and C stays. In latest-only mode only B is shown; otherwise A
				// and B are both shown in queue order.
				if (pushMessage.getUpdateTime().getTime() < currTime) {
					if (latestPushMessage == null
							|| pushMessage.getUpdateTime().compareTo(
									latestPushMessage.getUpdateTime()) > 0) {
						latestPushMessage = pushMessage;
					}
					toBeRemove.add(pushMessage);
				}
			}
			for (PushMessage pushMessage2 : toBeRemove) {
				missedMessages.remove(pushMessage2);
				if (getShowLatestMessageOnly() == false) {
					MyNotificationManager.this.showMessage(context, pushMessage2);
				}
			}
			if (getShowLatestMessageOnly() && latestPushMessage != null) {
				MyNotificationManager.this.showMessage(context, latestPushMessage);
			}
		}
	}

	/**
	 * Passes the default small icon as infoIcon and the default large icon as alertIcon; these
	 * become the large and small images in showMessageWithIcons.
	 */
	void showMessage(Context context,PushMessage pushMessage) {
		showMessageWithIcons(context,pushMessage,getDefaultSmallIcon(),getDefaultLargeIcon(),getDefaultBackgroundColor());
	}
	
	/**
	 * alertIcon becomes the small image and infoIcon the large image, unless the type is "alert"
	 * or "info". Both of those types take their colour from the info background colour setting.
	 */
	void showMessageWithIcons(Context context,PushMessage pushMessage,int infoIcon,int alertIcon,int iconBackgroundColor){
		int notificationImage = alertIcon;
		int notificationColor = iconBackgroundColor;
		int largeImage = infoIcon;
		if (pushMessage.getMsgType().equals("alert")) {
			notificationImage = getNotificateIconAlert();
			notificationColor = getNotificateIconInfoBackgroundColor();
			largeImage = getNotificateIconAlert();
		} else if (pushMessage.getMsgType().equals("info")) {
			notificationImage = getNotificateIconInfo();
			notificationColor = getNotificateIconInfoBackgroundColor();
			largeImage = getNotificateLargeIconInfo();
		}
		// The message ID is parsed as the notification id, so IDs must be decimal ints, and a
		// repeated ID replaces the earlier notification. Tapping runs the holder's action built
		// from targetFrame and params.
		MyNotificationManager.this.sendNotification(
				context,
				Integer.parseInt(pushMessage
						.getId()),
				pushMessage.getTitle(),
				pushMessage.getMessageText(),
				notificationImage,
				notificationColor,
				largeImage, -1, pushMessage.getTargetFrame(),
				pushMessage.getParams(), notificationIntentClass
				);
	}
	protected int getDefaultBackgroundColor() {
		return Color.rgb(0, 0, 0);
	}

	/**
	 * Each step has its own try, so a failed log upload does not stop the push polling.
	 */
	protected void syncWithServer(Context context) {
		if (Utils.hasNetwork()){
			try{ROLogger.sendLogBackToServer(implemetationHolder);} catch (Exception ex){ex.printStackTrace();}
			try{execPushPolling(context);} catch (Exception ex){ex.printStackTrace();}
		}
	}
	
	protected int getDefaultLargeIcon() {
		return android.R.drawable.ic_dialog_info;
	}
	
	
	/**
	 * Returns at once; the fetch runs on a MyThread. Any exception inside the thread is caught
	 * there and at most logged.
	 */
	public void execPushPolling(final Context context) {
		if (isDevelopMode())MyNotificationManager.addNotificateLog(context,CommonHelpers.newBuilderFromString("->->->->開始收取推播(IssuedID=")
		.append(implemetationHolder.getVariableStore().getIssuedID())
		.append(")")
		.toString(), null);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if (Utils.hasNetwork()){
						// The issued ID is passed as the third argument, which the default
						// retriever sends as the deviceId request field.
						ArrayList<PushMessage> newMessages = getMessagesRetriever().getMissedMessages(implemetationHolder.getVariableStore().getPushMessageType(),getLastNotifiedDatetime(),implemetationHolder.getVariableStore().getIssuedID());
						// The lock keeps showMissedMessages from iterating the queue while
						// messages are added and the timestamp is moved forward.
						synchronized (MyNotificationManager.this) {
						if (newMessages!=null)
							getMissedMessages().addAll(newMessages);
						if (getMissedMessages().size()>0){
							// The new timestamp is the updateTime of the last element of the whole
							// queue, not only of this batch, so the queue's order decides what the
							// next request asks for.
							PushMessage lastPushMessage = getMissedMessages().get(getMissedMessages().size()-1);
							MyNotificationManager.this.setLastNotifiedDatetime(lastPushMessage.getUpdateTime());
						}
						}
						// Messages are shown only when this fetch returned at least one new
						// message.
						if (newMessages!=null && newMessages.size()>0)
							showMissedMessages(context);
					}
					if (isDevelopMode())MyNotificationManager.addNotificateLog(context,"->->->->收取完成(共"+getMissedMessages().size()+"則)", null);
				} catch (Exception ex) {
					if (isDevelopMode())MyNotificationManager.addNotificateLog(context,CommonHelpers.newBuilderFromString("->->->->收取失敗(原因 : ")
																					.append(Utils.ExceptionToString(ex))
																					.append(")")
																					.toString(), null);
				}
			}
		};
		Thread comparator = new MyThread(task);
		comparator.start();
	}

	/**
	 * Uses the field if set, otherwise the preference stored by setAppId; it returns null when
	 * neither exists.
	 */
	public String getAppId() {
		if (appId == null) {
			String sAppId = Utils.getPrefValue(MyNotificationManager.class
					.getName() + "appId");
			if (sAppId != null) {
				appId = sAppId;
			}
		}
		return appId;
	}

	/**
	 * In the background this returns the user-defined interval, which defaults to one hour; in the
	 * foreground it returns 30 seconds.
	 */
	public int getCurrPollingInterval() {

		if (Utils.getIsApplicationBackground()==true) {
			return getPollingIntervalUserDefined();
		} else {
			return intevalFast;
		}
	}

	/**
	 * Not cached: each call reads the preference. On the very first call the current time is
	 * stored, so the first request asks only for messages newer than that moment.
	 */
	public Date getLastNotifiedDatetime() {
		String key = CommonHelpers
				.appendClassName(MyNotificationManager.class, new StringBuilder(), "lastNotifiedDatetime");
		if (Utils.getPrefValue(key) == null) {
			Utils.setPrefValue(key, Utils.toJson(new Date()));
		}
		return Utils.fromJson(Utils.getPrefValue(key), Date.class);
	}

	/**
	 * A null result means no poll was ever recorded, and process then polls without checking any
	 * interval.
	 */
	public Date getLastPollingDatetime() {
		if (lastPollingDatetime == null) {
			String key = CommonHelpers
					.appendClassName(MyNotificationManager.class, new StringBuilder(), "lastPollingDatetime");
			if (Utils.getPrefValue(key) != null)
				lastPollingDatetime = Utils.fromJson(Utils.getPrefValue(key),
						Date.class);
		}
		return lastPollingDatetime;
	}

	/**
	 * Unless a retriever was set, this creates one that forwards both forms to the server request
	 * methods of this instance.
	 */
	public MessagesRetriever getMessagesRetriever() {
		if (messagesRetriever == null) {
			messagesRetriever = new MessagesRetriever() {

				@Override
				public PushMessages getMissedMessages(String MsgType,Date lastNotifiedDatetime,
						String cust) {
					return getPushMessageFromAcerServer(MsgType,lastNotifiedDatetime, cust);
				}

				@Override
				public PushMessages getMissedMessages(Date lastNotifiedDatetime,
						String cust) {
					return getPushMessageFromAcerServer(lastNotifiedDatetime, cust);
				}

			};
		}
		return messagesRetriever;
	}

	public PushMessages getMissedMessages() {
		if (missedMessages == null) {
			missedMessages = MyArrayList.getFromPref(PushMessages.class);
			if (missedMessages == null) {
				missedMessages = new PushMessages();
			}
		}
		return missedMessages;
	}

	/**
	 * This and the getters below follow one pattern: an in-memory value, else a stored preference
	 * parsed as an Integer, else a built-in default that the setter both saves and caches.
	 */
	public int getNotificateIconAlert() {
		if (notificateIconAlert == null) {
			String sNotificateIconAlert = Utils.getPrefValue(MyNotificationManager.class
					.getName() + "notificateIconAlert");
			if (sNotificateIconAlert != null) {
				notificateIconAlert = Integer.valueOf(sNotificateIconAlert);
			} else {
				setNotificateIconAlert(android.R.drawable.ic_dialog_alert);
			}
		}
		return notificateIconAlert;
	}

	public int getNotificateIconInfo() {
		if (notificateIconInfo == null) {
			String sNotificateIconInfo = Utils.getPrefValue(MyNotificationManager.class
					.getName() + "notificateIconInfo");
			if (sNotificateIconInfo != null) {
				notificateIconInfo = Integer.valueOf(sNotificateIconInfo);
			} else {
				setNotificateIconInfo(android.R.drawable.ic_dialog_info);
			}
		}
		return notificateIconInfo;
	}

	public int getNotificateIconInfoBackgroundColor() {
		if (notificateIconInfoBackgroundColor == null) {
			String _notificateIconInfoBackgroundColor = Utils
					.getPrefValue(MyNotificationManager.class.getName()
							+ "_notificateIconInfoBackgroundColor");
			if (_notificateIconInfoBackgroundColor != null) {
				notificateIconInfoBackgroundColor = Integer
						.valueOf(_notificateIconInfoBackgroundColor);
			} else {
				setNotificateIconInfoBackgroundColor(Color.rgb(0, 0, 0));
			}
		}
		return notificateIconInfoBackgroundColor;
	}

	public int getNotificateLargeIconInfo() {
		if (notificateLargeIconInfo == null) {
			String _notificateIconInfo = Utils
					.getPrefValue(MyNotificationManager.class.getName()
							+ "_notificateLargeIconInfo");
			if (_notificateIconInfo != null) {
				notificateLargeIconInfo = Integer.valueOf(_notificateIconInfo);
			} else {
				setNotificateLargeIconInfo(android.R.drawable.ic_dialog_info);
			}
		}
		return notificateLargeIconInfo;
	}

	public int getPollingIntervalUserDefined() {

		if (pollingIntervalUserDefined == null) {
			String sPollingIntervalUserDefined = Utils
					.getPrefValue(MyNotificationManager.class.getName()
							+ "pollingIntervalUserDefined");
			if (sPollingIntervalUserDefined != null) {
				pollingIntervalUserDefined = Integer
						.valueOf(sPollingIntervalUserDefined);
			} else {
				// Example: with nothing stored, this saves 3600000 (one hour) and returns it.
				setPollingIntervalUserDefined(intevalHourly);
			}
		}
		return pollingIntervalUserDefined;
	}

	public String getPushMessageServerUrl() {
		return pushMessageServerUrl;
	}

	public Boolean getShowLatestMessageOnly() {
		return showLatestMessageOnly;
	}

	/**
	 * Wires this instance to network, screen and power events, to socket commands and to the
	 * shared background worker; it returns this for chaining.
	 */
	public MyNotificationManager register() {
		BaseReceiver.setOnNetworkChangedHandler(this);
		BaseReceiver.setOnScreenOnOffStatusHandler(this);
		BaseReceiver.setOnPowerConnectedStatusHandler(this);
		implemetationHolder.getSocketBinder().registerCommandHandler(this);
		BackgroundWorker.getSharedInstance().registerJob(this);
		return this;
	}
	public MyNotificationManager registerNotificationService(int notificateIconInfo,
			int notificateLargeIconInfo, int pollingIntervalUserDefined,
			Class<?> notificationIntentClass,ImplemetationHolder implemetationHolder) {
		return registerNotificationService(notificateIconInfo,Color.rgb(153, 153, 153),notificateLargeIconInfo, pollingIntervalUserDefined, notificationIntentClass,implemetationHolder);
	}
	/**
	 * The alert icon is set to the same drawable as the info icon. The app id comes from the
	 * package name and the server URL from the variable store's domain. register runs last, so
	 * every setting is in place before the worker first calls process.
	 */
	public MyNotificationManager registerNotificationService(int notificateIconInfo,int iconInfoBackgroundColor,
			int notificateLargeIconInfo, int pollingIntervalUserDefined,
			Class<?> notificationIntentClass,ImplemetationHolder implemetationHolder) {
		return setPollingIntervalUserDefined(pollingIntervalUserDefined)
				.setNotificateLargeIconInfo(notificateLargeIconInfo)
				.setNotificateIconInfo(notificateIconInfo)
				.setNotificateIconAlert(notificateIconInfo)
				.setNotificateIconInfoBackgroundColor(iconInfoBackgroundColor)
				.setAppId(Utils.getPackageName())
				.setNotificationIntentClass(notificationIntentClass)
				.setPushMessageServerUrl(implemetationHolder.getVariableStore().getDomain())
				.register();
	}


	@Override
	public void onNetworkChanged(Boolean isAvailab) {
		this.networkAvailable = isAvailab;
	}

	@Override
	public void onScreenOnOff(boolean screenOn) {
		this.screenOffDatetime = 
				screenOn? null :(new Date());
	}

	/**
	 * Does nothing while the network is marked unavailable, and polls at once when no earlier poll
	 * is recorded.
	 */
	public void process() {
		Boolean goingCheckService = networkAvailable;
		
		if (goingCheckService) {
			if (getLastPollingDatetime() != null) {
				long intervalFromLastPoll = CommonHelpers.currentTimeMillis() - getLastPollingDatetime().getTime();
				int currPollingInterval;
				// Screen-off tiers, with intevalLazy at 20 minutes: off for 120 minutes or more
				// polls hourly; 60 or more, every 30 minutes; 40 or more, every 20; 20 or more,
				// every 10; less than 20 uses the normal interval.
				if (screenOffDatetime!=null){
					if ((CommonHelpers.currentTimeMillis() - screenOffDatetime.getTime()) >= intevalLazy*6) {
						currPollingInterval=MyNotificationManager.intevalHourly;
					} else if ((CommonHelpers.currentTimeMillis() - screenOffDatetime.getTime()) >= intevalLazy*3) {
						currPollingInterval=MyNotificationManager.intevalHalfHour;
					} else if ((CommonHelpers.currentTimeMillis() - screenOffDatetime.getTime()) >= intevalLazy*2) {
						currPollingInterval=MyNotificationManager.intevalLazy;
					} else if ((CommonHelpers.currentTimeMillis() - screenOffDatetime.getTime()) >= intevalLazy) {
						currPollingInterval=600000;
					} else {
						currPollingInterval=getCurrPollingInterval();
					}
				} else {
					currPollingInterval=getCurrPollingInterval();
				}
				// Example: the screen has been off for 50 minutes and the last poll was 25 minutes
				// ago. That picks the 20-minute tier, and since 25 is more than 20 the code polls;
				// an exact 20 minutes would still skip.
				if (intervalFromLastPoll <= currPollingInterval) {
					if (isDevelopMode())MyNotificationManager.addNotificateLog(Utils.getAppContext(),"->->->未超過輪詢週期("
							+((double)currPollingInterval/(60000))
							+"分鐘)，不進行收取推播", null);
					return;
				}
			}
			pollMessages();
		}
	}

	/**
	 * Turns targetFrame and params into a PendingIntent through the holder, so the central builder
	 * uses it instead of building a back stack.
	 */
	public void sendNotification(Context context, int notify_id, String title,
			String message, int notificate_icon, int notificate_icon_color,
			int notificate_large_icon, int defaults_flag, String targetFrame,
			String params, Class<?> cls_notify_activity) {
		sendNotification(
				context,
				notify_id,
				title,
				message,
				notificate_icon,
				notificate_icon_color,
				notificate_large_icon,
				defaults_flag,
				cls_notify_activity,
				this.implemetationHolder.getNotificationAction(
						targetFrame, params));
	}
	
	/**
	 * Same as above, but the icon colour defaults to grey.
	 */
	public void sendNotification(Context context, int notify_id, String title,
			String message, int notificate_icon, int notificate_large_icon,
			int defaults_flag, String targetFrame, String params,
			Class<?> cls_notify_activity) {
		sendNotification(
				context,
				notify_id,
				title,
				message,
				notificate_icon,
				notificate_large_icon,
				defaults_flag,
				cls_notify_activity,
				this.implemetationHolder.getNotificationAction(
						targetFrame, params));
	}

	/**
	 * Saves the value under the class-name-plus-"appId" key that getAppId reads, and caches it.
	 */
	public MyNotificationManager setAppId(String appId) {
		Utils.setPrefValue(MyNotificationManager.class.getName() + "appId",
				appId);
		this.appId = appId;
		return this;
	}

	/**
	 * Only saved to preferences; getLastNotifiedDatetime reads it back on every call.
	 */
	public void setLastNotifiedDatetime(Date lastNotifiedpPushMsgDatetime) {
		Utils.setPrefValue(
				CommonHelpers
						.appendClassName(MyNotificationManager.class, new StringBuilder(), "lastNotifiedDatetime"),
				Utils.toJson(lastNotifiedpPushMsgDatetime));
	}

	/**
	 * Updates both the cache and the stored copy, so process sees the new time without reading
	 * preferences again.
	 */
	public void setLastPollingDatetime(Date lastPollingDatetime) {
		this.lastPollingDatetime = lastPollingDatetime;
		Utils.setPrefValue(
				CommonHelpers
						.appendClassName(MyNotificationManager.class, new StringBuilder(), "lastPollingDatetime"),
				Utils.toJson(lastPollingDatetime));
	}

	/**
	 * Replaces the source of messages that execPushPolling uses; its three-argument form is the
	 * one called there.
	 */
	public void setMessagesRetriever(MessagesRetriever messagesRetriever) {
		this.messagesRetriever = messagesRetriever;
	}

	/**
	 * This and the setters below save the value as a string preference, then cache it and return
	 * this for chaining.
	 */
	public MyNotificationManager setNotificateIconAlert(int notificateIconAlert) {
		Utils.setPrefValue(CommonHelpers
				.appendClassName(MyNotificationManager.class, new StringBuilder(), "notificateIconAlert"), String
				.valueOf(notificateIconAlert));
		this.notificateIconAlert = notificateIconAlert;
		return this;
	}

	public MyNotificationManager setNotificateIconInfo(int notificateIconInfo) {
		Utils.setPrefValue(CommonHelpers
				.appendClassName(MyNotificationManager.class, new StringBuilder(), "notificateIconInfo"), String
				.valueOf(notificateIconInfo));
		this.notificateIconInfo = notificateIconInfo;
		return this;
	}

	public MyNotificationManager setNotificateIconInfoBackgroundColor(
			int notificateIconInfoBackgroundColor) {
		Utils.setPrefValue(
				CommonHelpers
						.appendClassName(MyNotificationManager.class, new StringBuilder(),
								"_notificateIconInfoBackgroundColor"), String
						.valueOf(notificateIconInfoBackgroundColor));
		this.notificateIconInfoBackgroundColor = notificateIconInfoBackgroundColor;
		return this;
	}

	public MyNotificationManager setNotificateLargeIconInfo(
			int notificateLargeIconInfo) {
		Utils.setPrefValue(CommonHelpers
				.appendClassName(MyNotificationManager.class, new StringBuilder(), "_notificateLargeIconInfo"), String
				.valueOf(notificateLargeIconInfo));
		this.notificateLargeIconInfo = notificateLargeIconInfo;
		return this;
	}

	public Class<?> getNotificationIntentClass() {
		return notificationIntentClass;
	}

	public MyNotificationManager setNotificationIntentClass(
			Class<?> notificationIntentClass) {
		this.notificationIntentClass = notificationIntentClass;
		return this;
	}

	public MyNotificationManager setPollingIntervalUserDefined(
			int pollingIntervalUserDefined) {
		Utils.setPrefValue(CommonHelpers
				.appendClassName(MyNotificationManager.class, new StringBuilder(), "pollingIntervalUserDefined"), String
				.valueOf(pollingIntervalUserDefined));
		this.pollingIntervalUserDefined = pollingIntervalUserDefined;
		return this;
	}

	public MyNotificationManager setPushMessageServerUrl(
			String pushMessageServerUrl) {
		this.pushMessageServerUrl = pushMessageServerUrl;
		return this;
	}

	/**
	 * Held only in memory; it resets to false when a new instance is created.
	 */
	public void setShowLatestMessageOnly(Boolean showLatestMessageOnly) {
		this.showLatestMessageOnly = showLatestMessageOnly;
	}

	/**
	 * Runs the server request on the calling thread with the last polling time and no device ID,
	 * then discards the returned messages.
	 */
	public void tryRegistPushID() {
		getPushMessageFromAcerServer(getLastPollingDatetime(), null);
	}

	/**
	 * An inner non-static class, so an instance needs an enclosing MyNotificationManager; each
	 * form returns the messages newer than the given time, or null.
	 */
	public abstract class MessagesRetriever {

		public abstract PushMessages getMissedMessages(String MsgType,Date lastNotifiedPushMsgDatetime,
				String appId);
		public abstract PushMessages getMissedMessages(Date lastNotifiedPushMsgDatetime,
				String appId);
	}

	@Override
	public boolean excute() {
		this.process();
		return true;
	}

	@Override
	public void onPowerConnectedStatusChanged(boolean plug_status) {
		if(plug_status==true){
			this.process();
		}
		
	}

	@Override
	public boolean shouldExcuteByWorker() {
		return true;
	}

}
