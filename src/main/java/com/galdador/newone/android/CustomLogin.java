package com.galdador.newone.android;

import android.content.Intent;
import android.os.Bundle;

import com.galdador.baseObjects.RootActivity;

/**
 * The login page of the older screens, which Help and ROService open; started itself, it goes on
 * to OneMan. Subclasses get the login response in onComplete; the base ignores it.
 */
public class CustomLogin extends RootActivity {
	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

	@Override
	protected void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		if (getClass() == CustomLogin.class) {
			startActivity(new Intent(this, OneMan.class));
			finish();
		}
	}

	public void onComplete(String responseString){
		
	}
}
