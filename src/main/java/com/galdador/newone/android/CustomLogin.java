package com.galdador.newone.android;

import com.galdador.baseObjects.RootActivity;

/**
 * Subclasses get the login response in onComplete; the base ignores it.
 */
public abstract class CustomLogin extends RootActivity {
	public void onComplete(String responseString){
		
	}
}
