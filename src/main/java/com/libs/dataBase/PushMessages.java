/*
 * List of PushMessage entries whose save also stores the whole list through
 * MyArrayList.saveToPref.
 */
package com.libs.dataBase;

import com.galdador.logger.Utils.MyArrayList;

public class PushMessages extends MyArrayList<PushMessage>{

	private static final long serialVersionUID = 913932282129444676L;

	public PushMessages() {
	}

	@Override
	protected void save() {
		
		// The parent's save runs before the list is written through saveToPref.
		super.save();
		MyArrayList.saveToPref(this);
	}
	
	
}
