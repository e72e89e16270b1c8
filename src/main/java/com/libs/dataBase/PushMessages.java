package com.libs.dataBase;

import com.libs.framworks.BaseArrayList;

public class PushMessages extends BaseArrayList<PushMessage>{

	private static final long serialVersionUID = 913932282129444676L;

	public PushMessages() {
	}

	/**
	 * Runs the base pre-save step first, then writes this list to preferences.
	 */
	@Override
	protected void onBeforeSave() {
		
		super.onBeforeSave();
		BaseArrayList.saveToPref(this);
	}
	
	
}
