/*
 * Member sign-up and login screen. registerAccount posts the form to the server's User/Add
 * endpoint on a background thread. On success it starts a UserAccountThread with the entered email
 * and password and this activity's handler, whose reply dismisses the progress dialog and shows
 * either the success message, which closes the screen, or a failure dialog. Server-side errors go
 * instead to the inherited messageHandler. The static Member.isExternalLogin flag, read from the
 * launching intent, switches onResume to a reduced layout. m_context is set in setupPrivacyLink
 * and also passed to UserAccountThread, so that setup must run before registering.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newone.android.ui.phone.Member;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MemberBT extends Member {

	/**
	 * Assigned only in setupPrivacyLink and null until then.
	 */
	private Context m_context;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper and its callbacks can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			// The progress dialog is dismissed for every reply, before the code is checked.
			dismissProgressDialog();
			final int mag_type = msg.what;
			switch(mag_type){
				// Only code 512 shows successMessage and finishes the screen when its button is
				// pressed; every other code shows the failure dialog, whose button only closes it.
				case 512:
					showSimpleDialog(successMessage, (new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MemberBT.this.finish();
						}
					}));
					break;
				default:
				showSimpleDialog("登入失敗，請檢查輸入是否正確。", (new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}));
			}

		}
	};

	@Override
	protected void setupPrivacyLink() {
		m_context = this;
		TextView tv_link3 = (TextView) this.findViewById(R.id.tv_link3);

		tv_link3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentzzzz = new Intent(m_context ,AboutUsBT.class);
				// Opens AboutUsBT on a page bundled in the app's assets.
				intentzzzz.putExtra("url", "file:///android_asset/private.html");
				startActivity(intentzzzz);
			}
		});
	}

	@Override
	protected void callPreferencePage(Boolean loginPanel) {
		
		Intent intent = new Intent(this.getApplicationContext(), SettingsBT.class );
        // loginPanel is forwarded unchanged as an extra.
        intent.putExtra("loginPanel",loginPanel);
        startActivity(intent);
	}
	
	@Override
	protected void registerAccount( ) {

		MyThread thread = new MyThread(new Runnable() {

			@Override
			public void run() {
		    	// The fields are looked up on the background thread, so their text is read when
		    	// the thread runs, not when registerAccount is called.
		    	EditText edt_email = (EditText) findViewById(R.id.edt_memberemail);
		    	EditText edt_pwd = (EditText) findViewById(R.id.edt_memberpwd);
		    	EditText edt_memname = (EditText) findViewById(R.id.edt_username);

		    	Net net = Net
				.getInstance(getImplemetationHolder());
		// Posts to host plus "User/Add" with cust, Email, Password and Name; getDataWithAuth
		// returns the response text that ROJson parses.
		net.setUrl(getImplemetationHolder().getROConfig().getHost()+"User/Add");
		net.setData("cust", getImplemetationHolder().getVariableStore().getCust());
		net.setData("Email", edt_email.getText().toString());
		net.setData("Password", edt_pwd.getText().toString());
		net.setData("Name", edt_memname.getText().toString());

		String result = net.getDataWithAuth();
		ROJson oj = new org.pribeno.ROJson(result);
		Message msg = messageHandler.obtainMessage();
		// On success the same email and password go to a UserAccountThread that reports through
		// handler rather than messageHandler.
		if( oj.getSuccess()){
			msg.what = 1;
			Map<String, String> account = new HashMap<String, String>();
			account.put("Email", edt_email.getText().toString());
			account.put("Password", edt_pwd.getText().toString());
			MyThread _myThread = new MyThread( new UserAccountThread(m_context, handler, 0,
					account, getImplemetationHolder()));

			_myThread.start();
		} else {
			msg.what = 0;

			// On failure the server error text gets a prefix and goes to messageHandler.
			msg.obj = CommonHelpers.newBuilderFromString("錯誤：").append(oj.getErrmsg()).toString();
			messageHandler.sendMessage(msg);
		}

			}
		});
		thread.start();


		
	}
	@Override
	protected void getExtrasFromIntent() {
		final Intent intent = getIntent();
		// With no extras the static flag keeps its value from an earlier launch; extras without
		// the key set it to false, the getBoolean default.
		if (intent != null && intent.getExtras() != null) {
			final Bundle bundle = intent.getExtras();
			Member.isExternalLogin = bundle.getBoolean("isExternalLogin");
		}
		
		// super runs only after the flag has been set.
		super.getExtrasFromIntent();
	}
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	// Returning false means no options menu is shown.
    	return false;
	}
    

    @Override
    public void onCreatedRoot(Bundle savedInstanceState)
    {
    	super.onCreatedRoot(savedInstanceState);

    	// Set after super so it replaces whatever super assigned; the handler shows it on success.
    	this.successMessage = "已註冊成功，請於登入後開始享受閱讀的樂趣。";

    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		// External-login mode changes the title and hides the three links and the divider on every
		// resume.
		if(Member.isExternalLogin)
		{
			TextView tv_mainTitle = (TextView) this.findViewById(R.id.tv_mainTitle);
			TextView tv_link1 = (TextView) this.findViewById(R.id.tv_link1);
			TextView tv_link2 = (TextView) this.findViewById(R.id.tv_link2);
			TextView tv_link3 = (TextView) this.findViewById(R.id.tv_link3);
			View dividerline1 = (View) this.findViewById(R.id.dividerline1);
			tv_mainTitle.setText("請登入abStore會員");
			tv_link1.setVisibility(View.GONE);
			tv_link2.setVisibility(View.GONE);
			tv_link3.setVisibility(View.GONE);
			dividerline1.setVisibility(View.GONE);

		}
	}

    @Override
    public void reFreshConnectedLight() {
    }

	@Override
	protected void setActionBarInit() {

		// Runs only from Honeycomb on: the home icon is shown, there is no up arrow or title, and
		// the home button is not clickable.
		if( com.galdador.logger.Utils.Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB) ){
            ActionBar actionBar = this.getActionBar();

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);

				actionBar.setTitle("");

				actionBar.setHomeButtonEnabled(false);
			}
		}
	}

	@Override
	protected void setThisContentView()
	{
		super.setThisContentView();
		// Fade pair for entry, matching the exit in onBackPressed.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
