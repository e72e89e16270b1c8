/*
 * Account settings activity: drawPage inflates the settings layout and wires links to bundled HTML
 * pages, logout confirmation, switching within two ViewSwitchers, and the login and registration
 * forms. Login and registration each show a non-cancelable progress dialog and run a worker on a
 * background thread that replies through a handler bound to the thread that created the activity.
 * Each handler shows a result or error dialog, dismisses the progress dialog and clears
 * inProcessing. A successful login or registration, and a confirmed logout, call drawPage again,
 * which re-inflates the whole layout and rebinds every listener.
 */
package com.galdador.newone.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newone.android.tasks.UserAddThread;
import com.galdador.newoner.android.R;

import java.util.HashMap;
import java.util.Map;

import org.pribeno.ROLocation;

@SuppressLint("NewApi")
public class Settings extends RootActivity{

	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}
	private final String TAG = Settings.class.getSimpleName();
	private final int HASH_CODE = Settings.class.hashCode();
	
	/**
	 * Shared by login and registration; each handler dismisses it and sets it to null, and the
	 * null check there covers replies that arrive with no dialog open.
	 */
	private ProgressDialog m_progress;
	private boolean inProcessing = false;
	/**
	 * Assigned in drawPage; listeners and handlers use it for dialogs, animations and intents, so
	 * drawPage must run before any of them.
	 */
	private Context m_context;
	private int oldSectionSize ;
	private ROLocation[] m_locations ;
	private State m_state; 
	private enum State {
		NORMAL, SETTING, EDITTING;
	}
	
	
	/**
	 * Stores the flag under key video in the private CustPrefs preferences; commit writes
	 * synchronously before returning.
	 */
	private void setPlayVideoSetting(boolean playVideo){
		SharedPreferences securePerfs = getSharedPreferences(
				"CustPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = securePerfs.edit();
		editor.putBoolean("video", playVideo);
		editor.commit();
	}
	
	/*--- MemberLogin page begin ---*/
	
	
	protected Handler userAccountHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what picks the outcome: 512 counts as success only when arg1 matches, 1 does
			// nothing, and any other value shows msg.obj in a dialog with an OK button.
			switch (msg.what) {				
			case 512:
				int hashCode = msg.arg1;			
				// Comparing with UserAccountThread's class hash code ties the reply to the login
				// worker; a 512 with another arg1 goes straight to cleanup.
				if (hashCode==UserAccountThread.class.hashCode())
				{		
					// Returns vs_setting to child 0, the panel switchPanel(false) shows, since
					// switchPanel(true) opens child 1 for login.
					ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting);
					vs.setInAnimation(m_context, R.anim.slide_right_in);
					vs.setOutAnimation(m_context, R.anim.slide_out_left);
					//viewSwitcher中顯示的 View index
					vs.setDisplayedChild(0);
					
					TextView tvLastAccount = (TextView)findViewById(R.id.tv_last_account);
					// Assumes the config now holds a user, since getEmail is called on it
					// directly.
					tvLastAccount.setText(getImplemetationHolder().getOneConfig().getOneUser().getEmail());
					tvLastAccount.setVisibility(View.VISIBLE);
					// Cleared so the drawPage call below does not reopen the login panel.
					loginPanel = false;
					
					// Rebuilds the page so the login title and register links match the logged-in
					// state.
					drawPage();
				}				
				break;
			case 1:
				break;
			default:				
				// Assumes obj is a String; any other type throws ClassCastException here.
				String adMsg = (String)msg.obj;
				new AlertDialog.Builder(m_context)
				.setMessage(adMsg)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
			 	   @Override
			 	   public void onClick(DialogInterface dialog, int which) { 
			 	     dialog.dismiss();
			 	   }
				}).show();
				break;				
			}
			// Runs after every branch, so every reply closes the progress dialog.
			if (m_progress!=null)
			{
				m_progress.dismiss();
				m_progress=null;
			}
			inProcessing = false;
		}
	};

	/*--- MemberLogin page End ---*/
	
	/*--- Register page begin ---*/
	
	protected Handler userAddHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Same dispatch as userAccountHandler, keyed on UserAddThread's class hash code;
			// success shows a notice through alertMessage and redraws the page without touching
			// loginPanel.
			switch (msg.what) {
			
			case 512:
				int hashCode = msg.arg1;
				if (hashCode == UserAddThread.class.hashCode()) {
					alertMessage("申請件已送出，請於收到認證信函後完成註冊手續，\n在成為範例會員後您將可以登入會員閱讀會員限定文章。", 3000);
					drawPage();
					
				}				
				break;
			case 1:
				break;
			default:
				String adMsg = (String) msg.obj;
				new AlertDialog.Builder(m_context)
				.setMessage(adMsg)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
			 	   @Override
			 	   public void onClick(DialogInterface dialog, int which) { 
			 	     dialog.dismiss();
			 	   }
				}).show();
				break;
				
			}
			if (m_progress!=null)
			{
				m_progress.dismiss();
				m_progress=null;
			}
			inProcessing = false;
		};
	};
	/*--- Register page End ---*/
	
	private OnClickListener closeClickListener = new OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			// finish comes first so the transition below applies to closing this activity.
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	};

	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key acts like back and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
				onBackPressed();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Replaces the default exit animation with a fade-in and slide-right pair.
		overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
	}

	
	
	@Override
	protected void init() {
		super.init();
		drawPage();
	}
	
	/**
	 * Empty, since drawPage sets the content view itself on every redraw.
	 */
	@Override
	protected void setThisContentView() {
	}
	
	/**
	 * When true, drawPage opens the login panel; read from the intent extra loginPanel, defaulting
	 * to false, and cleared after a successful login.
	 */
	Boolean loginPanel = false; 
	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		Intent intent=getIntent();
		if(intent != null){
			loginPanel = intent.getBooleanExtra("loginPanel",false);
		}
	}
	
	/**
	 * true shows child 1 of vs_setting with the app's slide-in-from-right animations, false shows
	 * child 0 with the platform slide-in-left and slide-out-right pair; animations are set before
	 * setDisplayedChild so they apply to this switch.
	 */
	void switchPanel(Boolean switchNormalMember){
		ViewSwitcher vs ;
		int dis = 0 ;
		if(switchNormalMember){
			vs = (ViewSwitcher) findViewById(R.id.vs_setting);
			vs.setInAnimation(m_context, R.anim.slide_right_in);
			vs.setOutAnimation(m_context, R.anim.slide_out_left);
			dis = 1 ;
		}else{
			vs = (ViewSwitcher) findViewById(R.id.vs_setting);
			vs.setInAnimation(m_context, android.R.anim.slide_in_left);
			vs.setOutAnimation(m_context, android.R.anim.slide_out_right);
		}
		//viewSwitcher中顯示的 View index
		vs.setDisplayedChild(dis);
	}
	
	protected void drawPage() {
		// Each call re-inflates the layout, dropping the views bound by earlier calls, so every
		// listener below is bound again.
		setTheme(R.style.Transparent);
		setContentView(R.layout.settings);

		m_context = this ;		
		// Starts UserInfoChecker on a background thread on every redraw, with a new Handler bound
		// to this thread.
		new MyThread(new com.galdador.newone.android.UserInfoChecker(new Handler())).start();
		
		final LinearLayout llMask = (LinearLayout)findViewById(R.id.ll_mask);
		llMask.setOnClickListener(closeClickListener);
		
		ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(closeClickListener);
		
		Button btnAbout = (Button)findViewById(R.id.btn_about);
		// About and payment both open AboutUs with the bundled rule page; privacy opens the
		// bundled private page.
		btnAbout.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(m_context,com.galdador.newone.android.AboutUs.class);
				settingIntent.putExtra("url", "file:///android_asset/rule.html");
				startActivity(settingIntent);
			}
		});
		
		Button btnPrivacy = (Button) findViewById(R.id.btn_member_privacy);
		btnPrivacy.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(m_context,com.galdador.newone.android.AboutUs.class);
				settingIntent.putExtra("url", "file:///android_asset/private.html");
				startActivity(settingIntent);
			}
		});
		
		Button btnPayment = (Button)findViewById(R.id.btn_payment);
		btnPayment.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(m_context,com.galdador.newone.android.AboutUs.class);
				settingIntent.putExtra("url", "file:///android_asset/rule.html");
				startActivity(settingIntent);
			}
		});
		
		TextView tvLoginTitle1 = (TextView)findViewById(R.id.tv_login_title1);
		
		tvLoginTitle1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-in user gets a logout confirmation, otherwise the login panel opens;
				// the image button below repeats this logic.
				if(getImplemetationHolder().getOneConfig().getOneUser()!=null){					
					showSimpleDialog("是否確定要登出", new DialogInterface.OnClickListener() { 
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			            	// Clears the user while keeping its current payment channel, then
			            	// redraws so the title and links switch to the logged-out state.
			            	getImplemetationHolder().getOneConfig().setUser( null , getImplemetationHolder().getOneConfig().getOneUser().getPaymentChannel() );
							drawPage();
			            }
			        }, 
			        new DialogInterface.OnClickListener() { 
			            @Override
			            public void onClick(DialogInterface dialog, int id){
			                dismissAlertDialog();
			            }
			        });
				}else{
					//login
					switchPanel(true);
				}
			}
		});
		

		ImageButton btnFacebookOn = (ImageButton)findViewById(R.id.btn_facebook_on);	
		btnFacebookOn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getImplemetationHolder().getOneConfig().getOneUser()!=null){					
					showSimpleDialog("是否確定要登出", new DialogInterface.OnClickListener() { 
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			            	getImplemetationHolder().getOneConfig().setUser( null , getImplemetationHolder().getOneConfig().getOneUser().getPaymentChannel() );
							drawPage();
			            }
			        }, 
			        new DialogInterface.OnClickListener() { 
			            @Override
			            public void onClick(DialogInterface dialog, int id){
			                dismissAlertDialog();
			            }
			        });
				}else{
					//login
					switchPanel(true);
				}
			}
		});
		
		// Both the second title and the off image button return to the non-login panel.
		TextView tvLoginTitle2 = (TextView)findViewById(R.id.tv_login_title2);
		tvLoginTitle2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchPanel(false);
			}
		});
		
		ImageButton btnFacebookOff = (ImageButton)findViewById(R.id.btn_facebook_off);
		btnFacebookOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchPanel(false);
			}
		});
		
		Button btnMeneberLogin = (Button)findViewById(R.id.btn_member_login);
		btnMeneberLogin.setOnClickListener( new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				// Created before the worker starts; the handler dismisses it and resets it to null
				// when the reply arrives.
				m_progress = new ProgressDialog(m_context);
				m_progress.setTitle("認證中。。。");
				m_progress.setCancelable(false);
				m_progress.show();
				
				// Request fields for the login worker, with PaymentChannel fixed to Customer.
				Map<String, String> selectedMap = new HashMap<String, String>();
				EditText edt_account = (EditText)findViewById(R.id.edt_memberemail);
				EditText edt_pwd = (EditText)findViewById(R.id.edt_memberpwd);
				selectedMap.put("Email", edt_account.getText().toString());
				selectedMap.put("Password", edt_pwd.getText().toString());
				selectedMap.put("PaymentChannel", "Customer");
				
				// Replies go to userAccountHandler, whose 512 branch expects arg1 to equal
				// UserAccountThread's class hash code.
				UserAccountThread userAccountThread = new UserAccountThread(m_context, userAccountHandler, 0, selectedMap, getImplemetationHolder() );			
				MyThread task = new MyThread(userAccountThread);		
				task.start();				
			}
		});
		
		// These four listeners drive vs_setting2: the register link and button show child 1, the
		// register title and off button return to child 0.
		TextView tvRegesterLink = (TextView)findViewById(R.id.tv_register_link);
		tvRegesterLink.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting2);
				vs.setInAnimation(m_context, R.anim.slide_right_in);
				vs.setOutAnimation(m_context, R.anim.slide_out_left);
				//viewSwitcher中顯示的 View index
				vs.setDisplayedChild(1);
			}
		});
		
		ImageButton btnRegesterLink = (ImageButton)findViewById(R.id.btn_register_link);
		btnRegesterLink.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting2);
				vs.setInAnimation(m_context, R.anim.slide_right_in);
				vs.setOutAnimation(m_context, R.anim.slide_out_left);
				//viewSwitcher中顯示的 View index
				vs.setDisplayedChild(1);
			}
		});
		
		TextView tvRegester = (TextView)findViewById(R.id.tv_register);
		tvRegester.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting2);
				vs.setInAnimation(m_context, android.R.anim.slide_in_left);
				vs.setOutAnimation(m_context, android.R.anim.slide_out_right);
				//viewSwitcher中顯示的 View index
				vs.setDisplayedChild(0);
			}
		});
		
		ImageButton btnRegisterOff = (ImageButton)findViewById(R.id.btn_register_off);
		btnRegisterOff.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting2);
				vs.setInAnimation(m_context, android.R.anim.slide_in_left);
				vs.setOutAnimation(m_context, android.R.anim.slide_out_right);
				//viewSwitcher中顯示的 View index
				vs.setDisplayedChild(0);
			}
		});
		
		Button btnMeneberRegister = (Button)findViewById(R.id.btn_member_register);
		btnMeneberRegister.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edt_name = (EditText)findViewById(R.id.edt_memberename_register);
				EditText edt_account = (EditText)findViewById(R.id.edt_memberemail_register);
				EditText edt_pwd = (EditText)findViewById(R.id.edt_memberpwd_register);
				EditText edt_pwd2 = (EditText)findViewById(R.id.edt_memberpwd2_register);
				
				// Rejects an empty name, then a password mismatch, each with a notice and no
				// request; e.g. password "a" and confirmation "a " differ, because no trimming is
				// done.
				if(edt_name.getText().length()==0){
                    alertMessage("請填寫您的姓名", 1000);		                    
					return;
				}
				if(edt_pwd.getText().toString().equals(edt_pwd2.getText().toString())==false){
                    alertMessage("密碼不相符，請確認您的密碼是否相符", 1000);		                    
					return;
				}
					
				m_progress = new ProgressDialog(m_context);
				m_progress.setTitle("連線中。。。");
				m_progress.setCancelable(false);
				m_progress.show();
				
				Map<String, String> selectedMap = new HashMap<String, String>();
				 
				selectedMap.put("Name", edt_name.getText().toString());
				selectedMap.put("Email", edt_account.getText().toString());
				selectedMap.put("Password", edt_pwd.getText().toString());
				
				
				// Unlike login, this worker runs on a plain Thread and replies to userAddHandler.
				UserAddThread userAddThread = new UserAddThread(m_context, userAddHandler,"UserAdd", selectedMap, getImplemetationHolder() );			
				Thread task = new Thread(userAddThread);		
				task.start();					
			}
		});

		// Shows the stored email only when a user exists; otherwise the view keeps the layout's
		// visibility.
		TextView tvLastAccount = (TextView)findViewById(R.id.tv_last_account);
		if(getImplemetationHolder().getOneConfig().getOneUser()!=null){
		tvLastAccount.setText(getImplemetationHolder().getOneConfig().getOneUser().getEmail());
			tvLastAccount.setVisibility(View.VISIBLE);
		}
		// Opens the login panel only when the flag is set; false leaves the layout's default child
		// showing.
		if(loginPanel){
			switchPanel(loginPanel);
		}
		

		// Logged-in users see the logout title and no register links; INVISIBLE keeps the links'
		// layout space.
		if(getImplemetationHolder().getOneConfig().getOneUser()!=null){
			tvLoginTitle1.setText("範例會員登出");
			tvRegesterLink.setVisibility( View.INVISIBLE);
			btnRegesterLink.setVisibility( View.INVISIBLE);
		} else {
			tvLoginTitle1.setText("範例會員登入");
			tvRegesterLink.setVisibility( View.VISIBLE);
			btnRegesterLink.setVisibility( View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onPause()
	{	

		super.onPause();
	}
	

	@Override
	protected Boolean onSwipeRight() {
		// Closes the page on a right swipe with the same exit animation as back, and returns true
		// to mark the swipe handled.
		super.onSwipeRight();
		Settings.this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
		return true;
	}
	
	
}
