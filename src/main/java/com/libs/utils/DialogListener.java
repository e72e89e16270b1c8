package com.libs.utils;

import android.os.Bundle;

public interface DialogListener{
	
	public void onComplete(Bundle values);
	
	public void onError(LoginError e);
	
	public void onCancel();
	
}
