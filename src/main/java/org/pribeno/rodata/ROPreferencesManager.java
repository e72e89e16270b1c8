/*
 * Reads and writes DbPreference rows through the holder's OneDbAdapter: one lookup by key and one
 * update-or-insert.
 */
package org.pribeno.rodata;

import android.database.Cursor;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDBAdaptor;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.DbPreference;

public class ROPreferencesManager extends BaseDaoManager {

	private final String TAG = "ROPreferencesManager";
	protected ImplemetationHolder holder;
	
	public ROPreferencesManager(ImplemetationHolder holder) {
		this.holder = holder;
	}
	
	public synchronized DbPreference getPreferenceValue(String key) {
		OneDbAdapter dbAdapter = this.holder.getOneDbAdapter();
		// The ThreadLocal serves only as a box the handler can set. result.get() runs on the
		// calling thread, so the value is seen only if fetch runs on that thread, and null comes
		// back when no row is fetched.
		final ThreadLocal<DbPreference> result = new ThreadLocal<DbPreference>();
		dbAdapter.getPreferenceValue(key, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception ex) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor cursor) {
				result.set(BaseDao.parseFromDbCursor(cursor, DbPreference.class));
				return true;
			}
		});
		
		return result.get();
	}
	
	/**
	 * A null preference is ignored, and beforeDownload is passed straight to the update.
	 */
	public void updateDbPreference(DbPreference preference, Boolean beforeDownload) {
		if(preference == null) return;
		
		DbPreference cnt = preference;
		BaseDBAdaptor rDb = this.holder.getOneDbAdapter();
		// insert when no existing row was updated
		if(rDb.DmlUtil.update(cnt, beforeDownload) == 0) 
			rDb.DmlUtil.insert(cnt);
	}
}
