package com.galdador.interfaces;

import android.database.Cursor;

public interface ICursorHandler {
	/**
	 * Each row goes to fetch with the cursor until fetch returns true; exceptions go to onError.
	 */
	public abstract boolean fetch(Cursor cursor);

	public abstract boolean onError(Exception e);
}
