/*
 * Drives one account screen that switches between login, registration and password-reset forms,
 * kept in mode (0, 1, 2). drawPage rebuilds the title, links, visible rows and main button from
 * mode. Each link click changes mode, fades the scroll view out, redraws and fades it back in. The
 * main button checks the network, shows a progress dialog and starts background work. Login goes
 * through UserAccountThread to handler, which ends the activity with RESULT_OK on success.
 * Registration and reset post to messageHandler, which shows the result and, on success, switches
 * mode with the same fade.
 */
package com.galdador.newone.android.ui.phone;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.AboutUs;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newoner.android.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class Member extends RootActivity {	
	protected Button loginButton;
	public static final int ActivityRequestCode_Login = 201;
	/**
	 * Static, so every instance shares it; execLogin sends PaymentChannel "Linking" when it is
	 * true and "Customer" otherwise.
	 */
	public static boolean isExternalLogin= false;

	/**
	 * Receives the login outcome from the UserAccountThread started in execLogin; the no-argument
	 * Handler binds to the thread that builds the activity, so the dialogs below run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	dismissProgressDialog();
	     	// Codes 512 and 1 both count as success. Once the dialog is confirmed, the activity
	     	// returns RESULT_OK with an empty extras bundle to whoever started it for a result,
	     	// then finishes.
	     	if (msg.what == 512) {
	     		showSimpleDialog("已登入成功", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(final DialogInterface dialoginterface, final int i) {
	    				/* Hide soft keyboard */
	    				if (getRootView() != null) {
	    					// The keyboard is closed through the root view's window token, which
	    					// is why getRootView() is null-checked first.
	    					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    					inputMgr.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
	    				}
	    				Bundle bundle = new Bundle();
	    				Intent mIntent = new Intent();
	    				mIntent.putExtras(bundle);
	    				setResult(RESULT_OK, mIntent);
	    				finish();
	    			}
	    		});
	     	} else if (msg.what == 1) {
	     		showSimpleDialog("已登入成功", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(final DialogInterface dialoginterface, final int i) {
	    				/* Hide soft keyboard */
	    				if (getRootView() != null) {
	    					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    					inputMgr.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
	    				}
	    				Bundle bundle = new Bundle();
	    				Intent mIntent = new Intent();
	    				mIntent.putExtras(bundle);
	    				setResult(RESULT_OK, mIntent);
	    				finish();
	    			}
	    		});
	     	} else {
	     		// Any other code is a failure, and msg.obj must be non-null because its text
	     		// becomes the dialog message.
	     		showSimpleDialog(msg.obj.toString(), new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(final DialogInterface dialoginterface, final int i) {}
	    		});
	     	}
         }
   };
   /**
    * Receives results from registerAccount and requestPasswordReset, where what is 1 on success
    * and 0 on failure, and obj always holds the text to show.
    */
   protected Handler messageHandler = new Handler() {
        public void handleMessage(final Message msg) {
        	dismissProgressDialog();
        	// The 100 ms delay runs the alert and any redraw after the progress dialog has been
        	// dismissed.
        	postDelayed(new Runnable(){
            	@SuppressLint("NewApi")
				@Override
        		public void run() {
                    alertMessage(msg.obj.toString());
                    
    	 	    	if(msg.what ==1) {
    	 	    		// Success moves the form on: registration (1) goes to login (0), while
    	 	    		// modes 0 and 2 go to registration (1).
    	 	    		switch(mode) {
    	 	    		case 0:
    	 	    			mode=1; break;
    	 	    		case 1:
    	    	    		mode=0; break;
    	    	    	case 2:
    	    	    		mode=1; break;
    	    	    	}        	    	
    	 	    		final ScrollView sv=(ScrollView)findViewById(R.id.sv_mainContent);    	            
    	 	            // Fades out over 500 ms and redraws in onAnimationEnd while the view is
    	 	            // invisible, then fades back in. The fade-in sets the listener to null
    	 	            // because the view's animator keeps its listener, and the old one would
    	 	            // call drawPage again.
    	 	            sv.animate().alpha(0)
    	 	            .setDuration(500)
    	 	            .setListener(new Animator.AnimatorListener(){
    	 					@Override
    	 					public void onAnimationCancel(Animator arg0){}
    	 					@Override
    	 					public void onAnimationEnd(Animator arg0) {
    	 						 drawPage();
    	 						 sv.animate().alpha(1).setDuration(500).setListener(null).start();
    	 					}
    	 					@Override
    	 					public void onAnimationRepeat(Animator arg0){}
    	 					@Override
    	 					public void onAnimationStart(Animator arg0){} 
    	 				 })
    	 	            .start();         	    		
    	 	    	}
                }
        	}, 100);      		
         }
    };
	
	/**
	 * Text that messageHandler shows after a successful registration; it is protected so
	 * subclasses can replace it.
	 */
	protected String successMessage = Utils.revealString("55Sz6KuL5Lu25bey6YCB5Ye677yM6KuL5pa85pS25Yiw6KqN6K2J5L+h5Ye95b6M5L6d54Wn5o+Q56S65a6M5oiQ6Ki75YaK5omL57qM44CC");
	protected int mode=0; //0.login 1.register 2.forgetPassword
	/**
	 * Set from the "state" intent extra in getExtrasFromIntent and defaults to "0"; while it is
	 * "1", every drawPage forces registration mode.
	 */
	String state="0";
	
	//頁面單元元件設定(用來覆寫或省略)
	protected void setupRegisterToggle() {
		// Only modes 0 and 1 set the text, so in mode 2 the label keeps whatever it showed before.
		final TextView regtw = (TextView) findViewById(R.id.tv_link1);
    	switch(mode) {
    	case 0:
    		regtw.setText(R.string.btn_register);
    		break;
    	case 1:
    		regtw.setText(R.string.btn_login);
    		break;
    	}
    	
		// A new listener replaces the old one on every redraw. Clicking swaps login and
		// registration, and from reset it goes to registration.
		regtw.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
    		public void onClick(View v){
    			switch(mode) {
    	    	case 0:
    	    		mode=1; break;
    	    	case 1:
    	    		mode=0; break;
    	    	case 2:
    	    		mode=1; break;
    	    	}
        		final ScrollView sv=(ScrollView) findViewById(R.id.sv_mainContent);    	            
	            sv.animate().alpha(0)
	            .setDuration(500)
	            .setListener(new Animator.AnimatorListener(){
					@Override
					public void onAnimationCancel(Animator arg0){}

					@Override
					public void onAnimationEnd(Animator arg0) {
						 drawPage();
						 sv.animate().alpha(1).setDuration(500).setListener(null).start();
					}

					@Override
					public void onAnimationRepeat(Animator arg0){}

					@Override
					public void onAnimationStart(Animator arg0){} 
				 }).start();
        	}
    	});
	}
	protected void setupForgetPasswordLink(){
		final TextView editProfileTextView = (TextView) findViewById(R.id.tv_link2);
		switch(mode) {
    	case 0: case 1:
    		editProfileTextView.setText(R.string.btn_forgetpwd);
    		break;
    	case 2:
    		editProfileTextView.setText(R.string.btn_login);
    		break;
    	}
		editProfileTextView.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v){
				// Login and registration both go to reset (2), and reset goes back to login (0).
				switch(mode) {
				case 0:
					mode=2; break;
				case 1:
					mode=2; break;
				case 2:
					mode=0; break;
				}
				final ScrollView sv=(ScrollView) findViewById(R.id.sv_mainContent);
	            sv.animate().alpha(0)
	            .setDuration(500)
	            .setListener(new Animator.AnimatorListener(){
					@Override
					public void onAnimationCancel(Animator arg0){}

					@Override
					public void onAnimationEnd(Animator arg0) {
						 drawPage();
						 sv.animate().alpha(1).setDuration(500).setListener(null).start();
					}

					@Override
					public void onAnimationRepeat(Animator arg0){}

					@Override
					public void onAnimationStart(Animator arg0){} 
				 }).start();
			}
		});
	}
	protected void setupPrivacyLink(){
		final TextView viewPrivacyTextView = (TextView) findViewById(R.id.tv_link3);
        viewPrivacyTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                Intent aboutus_intent = new Intent(getApplicationContext(), AboutUs.class);
                // Opens AboutUs on a page bundled in the app's assets instead of a remote URL.
                aboutus_intent.putExtra("url", "file:///android_asset/private.html");
                startActivity(aboutus_intent);
            }
        });
	}
	protected void updateFormFields(){
		TableRow tr_username = (TableRow) findViewById(R.id.tr_username);
    	// The username row appears only for registration. The password row is hidden only for
    	// reset, where the email field alone is sent.
    	if(mode == 1){tr_username.setVisibility(View.VISIBLE);}
    	else {tr_username.setVisibility(View.GONE);}
    	
    	TableRow tr_password = (TableRow) findViewById(R.id.tr_password);
    	if(mode == 2) {tr_password.setVisibility(View.GONE);}
    	else {tr_password.setVisibility(View.VISIBLE);}
	}
	protected void drawPage(){
        // Runs before the title is chosen, so an intent with state "1" always opens, and stays on,
        // the registration layout.
        if("1".equals(state))
            mode = 1;

		//set main page title with interactive mode
		TextView title = (TextView) findViewById(R.id.tv_mainTitle);
		if(mode == 0){//initial mode
    		title.setText(R.string.title_account_login);
		} else if(mode == 1){//register mode
    		title.setText(R.string.title_account_new);
		} else if(mode == 2){//forget password mode
    		// The reset title joins two revealed fragments around the app-name string resource.
    		title.setText(
    			Utils.revealString("6KOc5a+E") + 
    			getResources().getString(R.string.name_about) + 
    			Utils.revealString("5pyD5ZOh5a+G56K8"));
    	}
		// Every setup call below reads mode, so they must run after any change that drawPage makes
		// to mode above.
		setupRegisterToggle();
		setupForgetPasswordLink();
		setupPrivacyLink();
		updateFormFields();
		setupLoginButton();
	}
	protected void setupLoginButton(){
		loginButton = (Button) findViewById(R.id.btn_member_login);
		if(mode == 0){
			// The button label follows mode; any mode outside 0 to 2 leaves the previous label.
			loginButton.setText(Utils.revealString("55m744CA5YWl"));
		} else if(mode == 1){
			loginButton.setText(Utils.revealString("6Ki744CA5YaK"));
		} else if(mode == 2){
			loginButton.setText(Utils.revealString("6KOc5a+E5a+G56K8"));
		}
		loginButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// The network check comes before showProgressDialog, so no progress dialog is left
    			// open when there is no connection.
    			if(!Utils.hasNetwork()){
    				alertMessage("無可用的網際網路連線");
    				return;
    			}
    			showProgressDialog("查詢中",true);
    			// Login reads the email and password fields into a fresh map. The other two modes
    			// read their own fields inside their background runnables.
    			if(mode == 0){//login
    				/* Parameters */
    				final Map<String, String> params = new HashMap<String, String>();
    				final EditText et1 = (EditText) findViewById(R.id.edt_memberemail);
    				final EditText et2 = (EditText) findViewById(R.id.edt_memberpwd);
    				params.put("Email", et1.getText().toString());					// email
    				params.put("Password", et2.getText().toString());		        // password
    				execLogin(params);   
    				
    			} else if(mode == 1){
    				registerAccount();
    			} else if(mode == 2){
    				requestPasswordReset();
    			}
    		}
    	});
	}
	/**
	 * Adds PaymentChannel to the caller's map in place, then runs UserAccountThread with the
	 * argument 0 on a MyThread; its result arrives at handler, not messageHandler.
	 */
	public void execLogin(Map<String, String> params) {
        params.put("PaymentChannel", isExternalLogin ? "Linking" : "Customer");
        UserAccountThread thread = new UserAccountThread(Member.this, handler, 0, params, getImplemetationHolder());
		MyThread runner = new MyThread(thread);
        runner.start();
	}
	protected void requestPasswordReset(){
    	//process reset password by network call & update result to messageHandler
    	MyThread thread = new MyThread(
			new Runnable(){
				public void run(){
					final EditText et1 = (EditText) findViewById(R.id.edt_memberemail);
					Net net = Net.getInstance(getImplemetationHolder());
					// The endpoint is the configured host plus "User/QryPwd", with the customer ID
					// from the variable store sent alongside the email.
					net.setUrl(getImplemetationHolder().getROConfig().getHost() + "User/QryPwd");
					net.setData("cust", getImplemetationHolder().getVariableStore().getCust());
					net.setData("Email", et1.getText().toString());
					// Runs inside the MyThread runnable, and the parsed result reaches the screen
					// only through messageHandler.
					String jsonString = net.getDataWithAuth();
					ROJson roJson = new ROJson(jsonString);
					Message msg = messageHandler.obtainMessage();
					// what is 1 on success, which makes messageHandler switch the form; on
					// failure, only the "錯誤：" message with the server's errmsg is shown.
					msg.what = roJson.getSuccess()?1:0;
					msg.obj = roJson.getSuccess()?
							"已寄發密碼函，請於收到密碼函後依提示完成密碼重設手續。":
							"錯誤：" + roJson.getErrmsg();
					messageHandler.sendMessage(msg);
				}
			}
    	);
    	thread.start();
    }
	protected void registerAccount(){
    	//process network call & update result to messageHandler
    	MyThread thread = new MyThread(
			new Runnable(){
				public void run(){
					// Sign up
					final EditText et1 = (EditText) findViewById(R.id.edt_memberemail);
					final EditText et2 = (EditText) findViewById(R.id.edt_memberpwd);
					final EditText et3 = (EditText) findViewById(R.id.edt_username);
					Net net = Net.getInstance(getImplemetationHolder());
					net.setUrl(getImplemetationHolder().getROConfig().getHost() + "User/Add");
					// Registration posts cust, Email, Password and Name to "User/Add". On success
					// it shows successMessage, so subclasses that override it change the
					// confirmation text.
					net.setData("cust", getImplemetationHolder().getVariableStore().getCust());
					net.setData("Email", et1.getText().toString());
					net.setData("Password", et2.getText().toString());
					net.setData("Name", et3.getText().toString());
					String jsonString = net.getDataWithAuth();
					ROJson roJson = new ROJson(jsonString);
					Message msg = messageHandler.obtainMessage();
					msg.what = roJson.getSuccess()?1:0;
					msg.obj = roJson.getSuccess()?
							successMessage:
							"錯誤：" + roJson.getErrmsg();
					messageHandler.sendMessage(msg);
				}
			}
    	);
    	thread.start();
    }
	
	@Override
	protected void setThisContentView() {
		setContentView(R.layout.member);
	}
	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		// A missing "state" extra gives "0", so drawPage keeps the mode that was last set.
		if(getIntent()!=null){
			state = getIntent().getStringExtra("state")==null?"0" : getIntent().getStringExtra("state");
		}
	}
	@Override
	protected void init() {
		super.init();
		// After the base setup runs, the first drawPage builds the page in mode 0, or mode 1 when
		// state is "1".
		drawPage();		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key behaves like back and is marked handled; all other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
