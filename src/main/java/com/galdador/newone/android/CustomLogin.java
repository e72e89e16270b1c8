package com.galdador.newone.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galdador.baseObjects.RootActivity;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseConfig;
import com.libs.framworks.MyThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The login page of the older screens, which Help and ROService open: started itself, it signs the
 * member in by e-mail and password and goes on to OneMan (a member already signed in goes straight
 * on). Subclasses get the login response in onComplete; the base ignores it.
 */
public class CustomLogin extends RootActivity {
	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == UserInfoChecker.class.hashCode() && BaseConfig.IS_LOGIN) {
				startActivity(new Intent(CustomLogin.this, OneMan.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}

			if (msg.arg1 == UserAccountThread.class.hashCode()) {
				if (msg.what == 512)
					new MyThread(new UserInfoChecker(loginHandler)).start();
				else
					new AlertDialog.Builder(CustomLogin.this).setMessage((String) msg.obj)
							.setPositiveButton(R.string.btn_ok, null).show();
			}
		}
	};

	@Override
	protected void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		if (getClass() == CustomLogin.class) {
			setContentView(R.layout.custom_login);
			findViewById(R.id.btn_member_login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Email", ((EditText) findViewById(R.id.edt_memberemail)).getText().toString());
					params.put("Password", ((EditText) findViewById(R.id.edt_memberpwd)).getText().toString());
					params.put("PaymentChannel", "Customer");
					new MyThread(new UserAccountThread(CustomLogin.this, loginHandler, UserAccountThread.ACCOUNT_LOGIN, params, getImplemetationHolder())).start();
				}
			});
			new MyThread(new UserInfoChecker(loginHandler)).start();
		}
	}

	public void onComplete(String responseString){
		
	}
}
