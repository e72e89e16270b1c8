/*
 * Shows the contents found for one keyword, loaded on a background KeywordLoader thread that
 * caches each item as a file, adds missing rows to the database and fills m_data before posting a
 * 512 message whose arg1 is its class hash code. taskResultHandler receives that message and the
 * results of the other worker threads on the handler's thread, updates the screen and always
 * dismisses the shared progress dialog. Two timers run tasks that check the database for pending
 * invites and post 256 to notificationHandler, which refreshes the robot animation. The invite
 * panel is rebuilt through the _handler cursor callback, and a separate rotation shows one friend
 * action at a time through BaseConfig.friend_action_index. onCreatedRoot creates the timers, the
 * adapter and m_context, and onResume, onPause and free need them to exist.
 */
package com.galdador.newone.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.libs.framworks.MyThread;
import com.galdador.interfaces.E_RobotState;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.Contents;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.Notification;
import org.pribeno.NotificationType;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顯示內容
 */
@SuppressLint("NewApi")
public class KeyContent extends CustomLogin {
	
	/**
	 * Written to BaseConfig.LAST_ACTIVITY in onPause to mark this screen as the last one paused.
	 */
	private final String TAG = KeyContent.class.getSimpleName();
	private final int HASH_CODE = KeyContent.class.hashCode();
	
	/**
	 * initSetting sets m_state to SETTING while it reads preferences and back to NORMAL when it
	 * finishes.
	 */
	private enum State {NORMAL, SETTING, EDITTING};
	private Context m_context;
	private OneDbAdapter m_dbadapter;
	private ProgressDialog m_progress;
	private State m_state;
	/**
	 * Both timers are created in onCreatedRoot and cancelled for good in free; onPause only
	 * cancels the tasks held in the fields below.
	 */
	private Timer m_notification_timer;
	private Timer m_friend_timer;
	/**
	 * Kept so that cancelling the progress dialog can stop the running loader; it is set to null
	 * on cancel.
	 */
	private KeywordLoader m_keyword_loader;
	private TimerTask m_notification_task;
	private TimerTask m_friend_task;
	
	/**
	 * Runs on the timer's thread, so it does not touch views; it opens and closes its own adapter
	 * and only posts a 256 message, and the UI work runs in notificationHandler. A stored user id
	 * of -1, meaning none saved, or no network skips the database check.
	 */
	private class NotificationTask extends TimerTask {
        @Override
        public void run() {
            SharedPreferences sp = getSharedPreferences("CustPrefs",0);
            int user_id = sp.getInt("user_id", -1);

            if (Utils.hasNetwork() && user_id > 0) {
                BaseAppUtils.debug(TAG, "NotificationTask --> open database");
                OneDbAdapter oa = getImplemetationHolder().getOneDbAdapter();
                try {
                    oa.open();
                    if (oa.haveNotification()) {
                        Message msg = new Message();
                        msg.what = 256;
                        BaseAppUtils.debug(TAG, "notification sending...");
                        notificationHandler.sendMessage(msg);
                    }
                } finally {
                    oa.close();
                }
            }
        }
    }
	
	/**
	 * Runs on the friend timer's thread and logs the stored user id, which is -1 when none is
	 * saved.
	 */
	private class FActionTask extends TimerTask {
		@Override
		public void run() {
			int user_id = getSharedPreferences("CustPrefs",0).getInt("user_id", -1);
			BaseAppUtils.debug(TAG, "friend action check user id:"+user_id);
			if(Utils.hasNetwork()){
				
			}
		}
	}
	 
	/**
	 * Posts 2304 to notificationHandler, which has no case for it, so the message only reaches
	 * super.handleMessage.
	 */
	private class LayoutStarter extends TimerTask{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2304;
			notificationHandler.sendMessage(msg);
		}
	}
	 
	/**
	 * The robot's current frame animation; a null value makes showRobot load the drawable again
	 * even when the state has not changed.
	 */
	private AnimationDrawable m_frameAnimation;
    
	/**
	 * 256 refreshes the robot and 257 advances the friend action; other codes do nothing here.
	 */
	Handler notificationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 256:
				BaseAppUtils.debug(TAG, "show notification...");
				showRobot();
				break;
				
			case 257:
				BaseAppUtils.debug(TAG, "show friend action...");
				showFriendAction();
				break;
				
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Workers report with what = 512 and arg1 set to their own class hash code, which picks the
	 * branch below; what = 1 asks for a user info check. After any message the progress dialog is
	 * dismissed and cleared, so a later load can create a new one.
	 */
	Handler taskResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 512:
				// When the login check finishes, the login flag is cleared and the settings are
				// read again.
				if(msg.arg1 == UserInfoChecker.class.hashCode()){
					BaseConfig.IS_LOGINNING = false;
					initSetting();
				}
				if(msg.arg1 == GoogleLogoutRunner.class.hashCode()){
					checkUserInfo();
				}
				if(msg.arg1 == FacebookLogoutRunner.class.hashCode()){
					checkUserInfo();
				}
				// An accepted invite first broadcasts a section reload and then rebuilds the
				// invite panel from the database.
				if(msg.arg1 == InviteAccepter.class.hashCode()){
					Intent in = new Intent("com.galdador.newone.android.SECTION_RELOAD");
					sendBroadcast(in);
					showNotification();
				}
				if(msg.arg1 == InviteDenier.class.hashCode()){
					showNotification();
				}
				// The bundle from SectionAdder is passed on unchanged as a SECTION_ADD broadcast.
				if(msg.arg1 == SectionAdder.class.hashCode()){
					addNewSection(msg.getData());
				}
				// The loader has already filled m_data on its own thread; the blocks are bound
				// here on the handler's thread.
				if(msg.arg1 == KeywordLoader.class.hashCode()){
					bindContents();
				}
				break;
			case 1:
				checkUserInfo();
				break;
			}
			if(m_progress!=null){
				m_progress.dismiss();
				m_progress = null;
			}
		}
	};
	
	/**
	 * Copies every extra from the worker's bundle into the broadcast; m_context must be set, which
	 * onCreatedRoot does.
	 */
	private void addNewSection(Bundle extras) {
		Intent in = new Intent("com.galdador.newone.android.SECTION_ADD");
		in.putExtras(extras);
		m_context.sendBroadcast(in);
	}
	
	/**
	 * Each map holds the keys ID, TITLE, DATE and SOURCE; KeywordLoader and restore write it and
	 * bindContents reads it.
	 */
	private List<Map<String, String>> m_data = new ArrayList<Map<String, String>>();
	
	private boolean m_is_rotation = false;
	/**
	 * The last state shown by showRobot, compared there to avoid reloading the same animation.
	 */
	private E_RobotState m_rob_state = E_RobotState.IDLE;
	/**
	 * Ten fixed blocks, so at most ten entries of m_data are shown.
	 */
	private int[] m_block_ids = {
			R.id.ll_block_1, 
			R.id.ll_block_2, 
			R.id.ll_block_3, 
			R.id.ll_block_4, 
			R.id.ll_block_5, 
			R.id.ll_block_6, 
			R.id.ll_block_7, 
			R.id.ll_block_8, 
			R.id.ll_block_9, 
			R.id.ll_block_10};
	
	/**
	 * Fills block i from entry i of m_data and stores the ID as the block's tag for
	 * onContentClick. Example: with three entries, blocks 1 to 3 become visible and 4 to 10 become
	 * INVISIBLE, so they keep their space in the layout. Each text view is optional, and a missing
	 * one is skipped.
	 */
	private void bindContents() {
		for(int i = 0; i<m_block_ids.length; i++){
			LinearLayout ll = (LinearLayout) findViewById(m_block_ids[i]);
			if(i<m_data.size()){
				TextView tv = (TextView) ll.findViewById(R.id.tv_title);
				if(tv!=null){
					tv.setText(m_data.get(i).get("TITLE"));
				}
				tv = (TextView) ll.findViewById(R.id.tv_date);
				if(tv!=null){
					tv.setText(BaseAppUtils.formateDateTime(m_data.get(i).get("DATE")));
				}
				tv = (TextView) ll.findViewById(R.id.tv_source);
				if(tv!=null){
					tv.setText(m_data.get(i).get("SOURCE"));
				}
				ll.setTag(m_data.get(i).get("ID"));
				ll.setVisibility(View.VISIBLE);
				ll.setOnClickListener(onContentClick);
			}else{
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Without network nothing starts; otherwise the result comes back to taskResultHandler as a
	 * 512 message.
	 */
	private void checkUserInfo(){
		if(Utils.hasNetwork()){
			UserInfoChecker uinfo_checker = new UserInfoChecker(taskResultHandler);
			MyThread mthread = new MyThread(uinfo_checker);
			mthread.start();
		}
	}
	
	/**
	 * Cancels both timers so none of their tasks run again, and nulls the adapter so showRobot and
	 * showNotification return early. The timers must still be non-null, so this can run only once
	 * after onCreatedRoot.
	 */
	private void free(){
		m_dbadapter = null;
		m_notification_timer.cancel();
		m_notification_timer = null;
		m_friend_timer.cancel();
		m_friend_timer = null;
		if(getImplemetationHolder().mTts != null){
			getImplemetationHolder().mTts.stop();
		}
	}
	
	/**
	 * A stored "section" of 0, the default, allows 6 sections and any other value allows 15; for
	 * example, section = 2 gives SECTION_MAX_COUNT = 15. Friend actions default to on.
	 */
	private void initSetting(){
		m_state = State.SETTING;
		SharedPreferences p = getSharedPreferences("CustPrefs",0);
		BaseConfig.SECTION_SIZE = p.getInt("section", 0);
		BaseConfig.SECTION_MAX_COUNT = BaseConfig.SECTION_SIZE==0?6:15;
		BaseConfig.IS_FRIEND_ACTION = p.getBoolean("friend", true);
		m_state = State.NORMAL;
	}
	
	/**
	 * Only the last setPitch call takes effect: with no stored "tts" value the tone is 1 and the
	 * pitch ends at 3.
	 */
	private void initTTS(){
		getImplemetationHolder().mTts.setPitch(1);
		getImplemetationHolder().mTts.setSpeechRate(1.0f);
		getImplemetationHolder().mTts.setPitch(3.0f);
		// MODE_PRIVATE is 0, so this reads the same preferences file as the other calls.
		int tone = getSharedPreferences("CustPrefs", Context.MODE_PRIVATE).getInt("tts",1);
		BaseAppUtils.debug(TAG, "init voice tone:"+tone);
		getImplemetationHolder().mTts.setPitch(2+tone);
	}
	
    /**
     * Called by getNotifications for each invite row: it records the row in the config list and
     * adds a clickable text view at index 0, so the newest row appears on top. The return value
     * goes back to getNotifications: true once the panel holds more than nine child views, false
     * otherwise.
     */
    private ICursorHandler _handler = new ICursorHandler(){
		@Override
		public boolean fetch(Cursor cursor) {
			HashMap<String, String> term = new HashMap<String, String>();
			term.put("ID", String.valueOf(cursor.getInt(cursor.getColumnIndex("ID"))));
			term.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
			term.put("User", cursor.getString(cursor.getColumnIndex("User")));
			
			getImplemetationHolder().getOneConfig().m_notifications.add(term);
			
			TextView tv = new TextView(KeyContent.this);
			tv.setTextColor(getResources().getColor(R.color.text_white));
			tv.setTextSize(
					getResources().getDimension(R.dimen.font_tiny_small_sp));
			tv.setText(String.format(getResources().getString(R.string.msg_clipboard_invite),term.get("User")));
			tv.setTag(term);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag carries the row map, so each view's listener reads its own ID, User
					// and Name.
					final HashMap<String, String> tag = (HashMap<String, String>)v.getTag();
					final String user = tag.get("User");
					final String name = tag.get("Name");
					
					String msg = String.format(getResources().getString(R.string.msg_clipboard_accept), user, name);
					BaseAppUtils.debug(TAG, "click invite id:"+tag.get("ID"));
					new AlertDialog.Builder(m_context)
						.setMessage(msg)
						.setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								// The ID came from cursor.getInt, so parsing it back gives the id
								// of the system notification to cancel.
								nm.cancel(Integer.parseInt(tag.get("ID")));

								// The worker reports to taskResultHandler, which broadcasts a
								// section reload and rebuilds the panel.
								MyThread accept_invite_thread = new MyThread(new InviteAccepter(taskResultHandler, tag.get("ID")));
								accept_invite_thread.start();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								nm.cancel(Integer.parseInt(tag.get("ID")));
								
								MyThread deny_invite_thread = new MyThread(new InviteDenier(taskResultHandler, tag.get("ID")));
								deny_invite_thread.start();
								dialog.dismiss();
							}
							
						})
						.setNeutralButton(R.string.btn_later, new DialogInterface.OnClickListener() {
							// Later only closes the dialog, so the invite stays in the database
							// and in the panel.
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						}).show();
				}
			});
			// Margins are given in pixels, not density-independent units.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 10, 5);
			((LinearLayout) findViewById(R.id.ll_notify_items)).addView(tv,0,lp);
			
			if(((LinearLayout) findViewById(R.id.ll_notify_items)).getChildCount()>9){
				return true;
			}
			
			BaseAppUtils.debug(TAG, "add notify item view");
			return false;
		}
		
		@Override
		public boolean onError(Exception error) {
			return false;
		}
    };
    
    
    
    /**
     * Puts the keyword in the header and starts the same load as onCreatedRoot; without network
     * only the header changes and the shown blocks stay as they were.
     */
    private void showKeyword(String keyword) {
		((TextView)findViewById(R.id.tv_master)).setText(keyword);
		
		if(Utils.hasNetwork()){
			m_progress = new ProgressDialog(KeyContent.this);
			m_progress.setTitle(R.string.msg_data_loading);
			m_progress.setCancelable(true);
			// Interrupting makes the loader return before its message is sent, so m_data may be
			// left cleared or only partly filled and the blocks are not rebound.
			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(m_keyword_loader!=null){
						m_keyword_loader.interrupt();
						m_keyword_loader = null;
					}
				}
			});
			m_progress.show();
			
			m_keyword_loader = new KeywordLoader(this, taskResultHandler, keyword);
			MyThread checker = new MyThread(m_keyword_loader);
			checker.start();
		}
    }
	
	/**
	 * Expects a JSON array of objects, each with string fields ID, TITLE, DATE and SOURCE. If an
	 * item lacks one of them, the exception is caught after the earlier items have been added, and
	 * bindContents is not called.
	 */
	private void restore(String data){
		BaseAppUtils.debug(TAG, "restore");
		m_data.clear();
		try {
			JSONArray items = new JSONArray(data);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				HashMap<String, String> c = new HashMap<String, String>();
				c.put("ID", item.getString("ID"));
				c.put("TITLE", item.getString("TITLE"));
				c.put("DATE", item.getString("DATE"));
				c.put("SOURCE", item.getString("SOURCE"));
				
				m_data.add(c);
			}
			
			bindContents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances through the config notification list with wrap-around: with three entries the index
	 * goes 0, 1, 2, 0. The index is stored as the text view's id, which the click listeners use to
	 * find the entry. Like uses the same click listener as Share, and an empty list hides the
	 * holder.
	 */
	private void showFriendAction(){
		final LinearLayout friend_action_holder = (LinearLayout) findViewById(R.id.ll_friend_action);
		TextView fshow = (TextView) friend_action_holder.getChildAt(0);
		if(getImplemetationHolder().getOneConfig().notifications.size()>0){
			if(BaseConfig.friend_action_index<getImplemetationHolder().getOneConfig().notifications.size()-1){
				BaseConfig.friend_action_index++;
			}else{
				BaseConfig.friend_action_index=0;
			}
			Notification no = getImplemetationHolder().getOneConfig().notifications.get(BaseConfig.friend_action_index);
			fshow.setId(BaseConfig.friend_action_index);
			friend_action_holder.setVisibility(View.VISIBLE);
			
			if(no.getType()==NotificationType.AddSection){
				fshow.setText(String.format(getResources().getString(R.string.msg_friend_add_section), no.getUserName(),no.getTitle()));
				fshow.setOnClickListener(onAddSectionClick);
			}
			if(no.getType()==NotificationType.Share){
				fshow.setText(String.format(getResources().getString(R.string.msg_friend_share_content), no.getUserName(),no.getTitle()));
				fshow.setOnClickListener(onShareContentClick);
			}
			if(no.getType()==NotificationType.Like){
				fshow.setText(String.format(getResources().getString(R.string.msg_friend_like_content), no.getUserName(),no.getTitle()));
				fshow.setOnClickListener(onShareContentClick);
			}
		}else{
			friend_action_holder.setVisibility(View.INVISIBLE);
		}
    	showRobot();
	}
	
	/**
	 * Returns at once after free has nulled the adapter. The panel is rebuilt only from the
	 * database, and the config invite list is cleared first so it matches the views.
	 */
	private void showNotification() {
		final LinearLayout notification = (LinearLayout) findViewById(R.id.ll_notification);
		final LinearLayout notify_items = (LinearLayout) findViewById(R.id.ll_notify_items);
		if(m_dbadapter == null){
			return;
		}
		m_dbadapter.open();
		if(m_dbadapter.haveNotification() == true){
			// Removes the child at index 0 count−1 times and keeps the last child; since new items
			// are inserted at 0, that kept view is the one at the end of the layout. Example: four
			// children, three removals, one left.
			for(int i=notify_items.getChildCount()-1; i>0; i--){
				notify_items.removeViewAt(0);
			}
			notification.setVisibility(View.VISIBLE);
			
			getImplemetationHolder().getOneConfig().m_notifications.clear();
			m_dbadapter.getNotifications(_handler);
		}else{
			getImplemetationHolder().getOneConfig().m_notifications.clear();
			for(int i=notify_items.getChildCount()-1; i>0; i--){
				notify_items.removeViewAt(0);
			}
			notification.setVisibility(View.INVISIBLE);
		}
		m_dbadapter.close();
    	showRobot();
	}
	
    /**
     * Invites win over friend actions, and friend actions win over idle. The drawable is swapped
     * only when the state changes or no animation is held, but start is called on every refresh.
     * The adapter is closed in finally even if a view lookup throws.
     */
    private void showRobot(){
    	E_RobotState new_state;
    	int new_res;
    	if(m_dbadapter == null){
    		return;
    	}
    	
    	BaseAppUtils.debug(TAG, "show robot --> open database");
    	try{
			m_dbadapter.open();
	    	if(m_dbadapter.haveNotification()==true){
	    		new_state = E_RobotState.INVITE;
	    		new_res = R.anim.robot_invite;
	    	}else{
	    		if(getImplemetationHolder().getOneConfig().notifications.size()>0){
	    			new_state = E_RobotState.FRIEND_ACTION;
	    			new_res = R.anim.robot_friend_action;
	    		}else{
	    			new_state = E_RobotState.IDLE;
	    			new_res = R.anim.robot_idle_01;
	    		}
	    	}
	    	
	    	if(new_state != m_rob_state || m_frameAnimation==null){
	    		ImageView robot_view = (ImageView) findViewById(R.id.robotview);
	    		robot_view.clearAnimation();
    			robot_view.setBackgroundResource(new_res);
    			BaseAppUtils.debug(TAG, "robot");
    			m_frameAnimation = (AnimationDrawable) robot_view.getBackground();
    			m_rob_state = new_state;
    		}
    		
    		m_frameAnimation.start();
		}finally{
        	m_dbadapter.close();
        }
    }
    
    /**
     * The tag is the content ID that bindContents set; an empty ID opens nothing.
     */
    View.OnClickListener onContentClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			String contentID = (String) view.getTag();

			if (!contentID.equals("")) {

				Intent in = new Intent(m_context, Contents.class);
				in.putExtra("RowID", 0);
				in.putExtra("ContentID", contentID);
				in.putExtra("SECTION_TYPE", 1);
				startActivity(in);
			}
		}
    };
    
    /**
     * The dialog does not block, so the entry is removed and the rotation advanced right away; the
     * OK listener later uses the notification captured here. OK builds a section from the
     * notification's keywords, title and source ids and adds it on a worker thread, but only with
     * network.
     */
    private View.OnClickListener onAddSectionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Notification notification = getImplemetationHolder().getOneConfig().notifications.get(v.getId());
			String txtformat = getResources().getString(R.string.msg_friend_add_section);
			new AlertDialog.Builder(m_context)
				.setMessage(String.format(txtformat, notification.getUserName(), notification.getTitle()))
				.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(Utils.hasNetwork()){
							ROSection sec = new ROSection();
							String[] keywords = notification.getKeywords();
							for(String kw:keywords){
								sec.addKeyWord(kw);
							}
							sec.setSectionName(notification.getTitle());
							for(String src_id:notification.getSources()){
								org.pribeno.rodata.ROSource rs = new org.pribeno.rodata.ROSource();
								rs.setSourceID(src_id);
								sec.addSource(rs);
							}
							MyThread mthread = new MyThread(new SectionAdder(m_context, taskResultHandler, sec, false));
							mthread.start();
						}else{
							AppUtils.showMessage(m_context, R.string.msg_network_need);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			getImplemetationHolder().getOneConfig().notifications.remove(v.getId());
			// Example: removing entry 0 sets the index to -1, and showFriendAction advances it to
			// 0, which now holds the former entry 1; if the list is now empty, the holder is
			// hidden.
			BaseConfig.friend_action_index = v.getId() - 1;
			showFriendAction();
		}
	};
    
    /**
     * Opens the shared or liked content by the notification's ID, then drops the entry from the
     * rotation.
     */
    private View.OnClickListener onShareContentClick = new View.OnClickListener() {
		public void onClick(View v) {
			Notification notification = getImplemetationHolder().getOneConfig().notifications.get(v.getId());
			Intent in = new Intent(m_context, Contents.class);
	    	in.putExtra("SECTION_TYPE", 1);
	    	in.putExtra("ContentID", notification.getID());
	    	startActivity(in);
	    	// The index is stepped back before showFriendAction advances it, so the
	    	// next entry is shown.
	    	getImplemetationHolder().getOneConfig().notifications.remove(v.getId());
	    	BaseConfig.friend_action_index = v.getId() - 1;
			showFriendAction();
		}
	};
	
	/**
	 * free stops the timers and speech before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		free();
		if(getImplemetationHolder().mTts != null){
			getImplemetationHolder().mTts.stop();
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Cancels only the tasks created in onResume; purge drops them from the timers' queues while
	 * the timers stay alive for the next onResume.
	 */
	@Override
	protected void onPause() {
		BaseConfig.LAST_ACTIVITY = HASH_CODE;
		if(m_notification_task != null){
			m_notification_task.cancel();
		}
		if(m_friend_task != null){
			m_friend_task.cancel();
		}
		m_notification_timer.purge();
		m_friend_timer.purge();
		if(getImplemetationHolder().mTts != null){
			getImplemetationHolder().mTts.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The first run comes after 60 s and the next ones every 180000 ms. The tasks scheduled
		// here are cancelled in onPause, so resuming does not add more schedules.
		m_notification_task = new NotificationTask();
		m_notification_timer.scheduleAtFixedRate(m_notification_task, 60000, 3*60000);
		// When friend actions are off, m_friend_task keeps its earlier value, which onPause has
		// already cancelled.
		if(BaseConfig.IS_FRIEND_ACTION){
			m_friend_task = new FActionTask();
			m_friend_timer.scheduleAtFixedRate(m_friend_task, 60000, 3*60000);
		}
		
		initTTS();
		
		// Setting the toggle from BaseConfig.TTS_SERVICE fires its change listener only when the
		// checked state differs.
		m_state = State.SETTING;
		((ToggleButton) findViewById(R.id.btn_tts)).setChecked(BaseConfig.TTS_SERVICE);

		m_state = State.SETTING;
		initSetting();
		
		super.onResume();
	}
	
	/**
	 * Refreshes the robot both when the window gains focus and when it loses it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		showRobot();
	}

	/**
	 * The intent must carry extras with KEYWORD, because getExtras is dereferenced directly. On a
	 * fresh start the keyword is loaded from the network; after a configuration change the saved
	 * bundle's DATA string is restored as JSON instead.
	 */
	@Override
	public void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		setContentView(R.layout.keycontent);
		
		m_context = this;
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		
        Bundle data = (Bundle) getLastNonConfigurationInstance();
        if (data==null) {
        	String keyword = (String) this.getIntent().getExtras().getString("KEYWORD");
        	if(Utils.hasNetwork()){
    			m_progress = new ProgressDialog(KeyContent.this);
    			m_progress.setTitle(R.string.msg_data_loading);
    			m_progress.setCancelable(true);
    			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					if(m_keyword_loader!=null){
    						m_keyword_loader.interrupt();
    						m_keyword_loader = null;
    					}
    				}
    			});
    			m_progress.show();
    			
    			m_keyword_loader = new KeywordLoader(this, taskResultHandler, keyword);
    			MyThread checker = new MyThread(m_keyword_loader);
    			checker.start();
    		}
        }else{
    			String keyword = (String)data.getString("KEYWORD");
    			String items = (String)(data.getString("DATA"));
    			restore(items);
        }
        
        // Starts with the drawable from the layout; showRobot replaces it when the state changes.
        ImageView robot_view = (ImageView) findViewById(R.id.robotview);
        BaseAppUtils.debug(TAG, "robot");
        m_frameAnimation = (AnimationDrawable) robot_view.getBackground();
        
        ImageView btn_robot = (ImageView) findViewById(R.id.robotview);
        // A hidden panel is rebuilt from the database when invites exist and otherwise just shown;
        // a visible panel is hidden.
        btn_robot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout notification = (LinearLayout) findViewById(R.id.ll_notification);
				if(notification.getVisibility()==View.INVISIBLE){
					BaseAppUtils.debug(TAG, "robot click --> open database");
					try{
						m_dbadapter.open();
						if(m_dbadapter.haveNotification()==true){
							showNotification();
						}else{
							notification.setVisibility(View.VISIBLE);
							
						}
					}finally{
						m_dbadapter.close();
					}
				}else{
					notification.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        final ToggleButton btn_tts = (ToggleButton) findViewById(R.id.btn_tts);
        // Turning speech on compares the default engine with this app's package name. If they
        // differ, a dialog is shown: OK leaves the toggle on without setting TTS_SERVICE, and
        // Cancel turns it off. If they match, the start message is spoken only the first time.
        // Turning it off clears the flag and stops speech.
        btn_tts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				
				if(isChecked){
					BaseAppUtils.debug(TAG, "Text to speech engine name:"+getImplemetationHolder().mTts.getDefaultEngine());
					if(!getImplemetationHolder().mTts.getDefaultEngine().equals(m_context.getPackageName())){
						new AlertDialog.Builder(m_context)
							.setMessage(R.string.msg_tts_install)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									btn_tts.setChecked(false);
								}
							}).show();
					}else{
						if(!BaseConfig.TTS_SERVICE){
							SpeakText(getResources().getString(R.string.msg_tts_start));
							BaseConfig.TTS_SERVICE = true;
						}
					}
				}else{
					BaseConfig.TTS_SERVICE = false;
					getImplemetationHolder().mTts.stop();
					
				}
				
			}
		});
        
        // These two schedules start after 10 s and repeat every 5 minutes; they are not kept in
        // fields, so onPause does not cancel them and they run until free cancels the timers.
        m_notification_timer = new Timer();
    	m_notification_timer.scheduleAtFixedRate(new NotificationTask(), 10000, 5*60000);
    	m_friend_timer = new Timer();
    	// Checking the toggle here goes through its listener, as a user tap would.
    	if(BaseConfig.IS_FRIEND_ACTION)
    		m_friend_timer.scheduleAtFixedRate(new FActionTask(), 10000, 5*60000);
    	if(BaseConfig.TTS_SERVICE)
    		btn_tts.setChecked(true);
	}
	
	/**
	 * QUEUE_FLUSH drops any speech still queued, and the utterance is tagged with a fixed id.
	 */
	private void SpeakText(String Message){		
		HashMap<String, String> myHashAlarm = new HashMap();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS_Finished_Message_ID");
		getImplemetationHolder().mTts.speak(Message, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}
	
		
	@SuppressLint("NewApi")
	public class KeywordLoader implements Runnable{
		private final String TAG = KeywordLoader.class.getSimpleName();
		
		private String m_keyword;
		private Context m_ctx;
		private Handler m_handler;
		private Message m_msg;
		private OneDbAdapter _dbadapter;
		
		/**
		 * volatile so that the flag set by interrupt on the dialog's thread is seen by the loop.
		 */
		public volatile boolean isStop = false;
		public boolean isSuccess = true;
		
		public KeywordLoader(Context ctx, Handler handler, String keyword){
			m_ctx = ctx;
			m_handler = handler;
			m_msg = new Message();
			m_msg.arg1 = KeywordLoader.class.hashCode();
			m_keyword = keyword;
		}
		
		@SuppressLint({ "NewApi", "NewApi", "NewApi" })
		@Override
		public void run() {
			
			try{
				_dbadapter = getImplemetationHolder().getOneDbAdapter();
				_dbadapter.open();

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        Calendar calendar = Calendar.getInstance(java.util.Locale.getDefault());
		        
		        // A null result leaves m_data as it was, and 512 is still sent, so the old entries
		        // are bound again.
		        ROContent contents[] = getImplemetationHolder().getROContentManager().getByWord(m_keyword);
		        
		        if(contents!=null){
		        	m_data.clear();
		        	
		        	BaseAppUtils.debug(TAG, "keyword contents keyword:"+m_keyword+", data count:"+contents.length);
	        		
	        		ContentValues cv = new ContentValues();
	        		for(int i=0; i<contents.length;i++){
	        			// Returning here runs finally and closes the adapter but skips
	        			// sendMessage.
	        			if(isStop){
							return;
						}else{
							
							com.libs.dataBase.ROContent rocontent = contents[i];
		        			// Each item is cached under the MD5 of its content ID; an existing
		        			// file is kept and not written again.
		        			File content_file = new File(getImplemetationHolder().getVariableStore().getCacheDir(), BaseAppUtils.md5(rocontent.getContentID()));
		        			if(!content_file.exists()){
		        				
		        				FileWriter writer = null;
		        				try {
		        					writer = new FileWriter(content_file);
		        					writer.append(rocontent.getString());
		        	        		writer.flush();
		        	        		writer.close();
								} catch (Exception e) {
									e.printStackTrace();
									content_file.delete();
									continue;
								} finally {
									if (writer != null) {
										// Closing a writer that is already closed has no effect,
										// so this is harmless after the close above.
										try { writer.close(); } catch (IOException ignored) { }
									}
								}
		        				
		        				BaseAppUtils.debug(TAG, "write content to:"+content_file.getAbsolutePath());
		        			}
		        			// Only new content gets a row; HasImage is "1" for a non-empty image
		        			// URL and "0" for a null or empty one.
		        			if(!_dbadapter.ContentExists(rocontent.getContentID())){
			        			cv.clear();
			        			cv.put("ContentID", rocontent.getContentID());
			        			cv.put("uuid", "");
			        			cv.put("HasImage", rocontent.getImgURL()!=null && !rocontent.getImgURL().equals("")?"1":"0");
			        			
			        			if(!rocontent.getSource().equals("")){
			        				// A non-numeric, non-empty source throws NumberFormatException
			        				// out of run; finally closes the adapter, and no message is
			        				// sent.
			        				int src_id = Integer.parseInt(rocontent.getSource());
			        				
			        				if(!rocontent.getOwner().equals("")){
			        				}
			        			}
			        			// The calendar was read once before the loop, so every row added
			        			// in one run gets the same ModifiedDate.
			        			cv.put("ModifiedDate", formatter.format(calendar.getTime()));
			        			_dbadapter.insert("contents", cv);
		        			}else{
		        				BaseAppUtils.debug(TAG, "content exists");
		        			}
		        			
		        			HashMap<String, String> c = new HashMap<String, String>();
		        			c.put("ID", rocontent.getContentID());
			        		c.put("DATE", BaseAppUtils.formateDateTime(rocontent.getDateTime()));
			        		
			        		c.put("TITLE", rocontent.getTitle());
			        		
			        		// fall back to the sub category when the source has no name
			        		String src = _dbadapter.getSourceName(rocontent.getSource());
			        		if(src.equals("")){
			        			src = _dbadapter.getSourceName(rocontent.getSubCategory());
			        		}
			        		c.put("SOURCE", src);
			        		m_data.add(c);

						}
	        		}
		        }
		        // Set only after the whole loop completes, so runs that stop early never report.
		        m_msg.what = 512;
			}finally{
				_dbadapter.close();
			}
			
	        m_handler.sendMessage(m_msg);
		}
		
		/**
		 * Only raises the flag, and the loop sees it before the next item.
		 */
		public synchronized void interrupt(){
			isStop = true;
		}
		
		/**
		 * Reads the whole response into memory one byte at a time through the buffered stream,
		 * then writes it to image_file in one call; any IOException ends the method without a
		 * report.
		 */
		private void downloadImage(String url, File image_file) {
			try{
				String tmp = "download image-->"+url;
				
				URL imageUrl = new URL(url);
				URLConnection ucon = imageUrl.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				
				FileOutputStream fos = new FileOutputStream(image_file);
				fos.write(baf.toByteArray());
				fos.close();
			} catch(IOException e) {
				String tmp = "Error:" + e;
		    }
		}
	}
	
}
