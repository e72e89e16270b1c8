/*
 * Replaces the locally stored source tree in the Nodes table with the server's copy and then
 * notifies a handler. run reads the last sync time from the CustPrefs key lastdate and passes it
 * to loadROSource. Inside a single transaction it deletes all sources and inserts the returned
 * ones, recording a new lastdate only when something arrived.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.pribeno.rodata.ROSource;

public class SourceLoader extends ImplementationHolderAwareRunnable {

	private final String TAG = SourceLoader.class.getSimpleName();
	private Handler m_handler;
	private Message m_msg;
	private OneDbAdapter m_dbadapter;
	
	public volatile boolean isStop = false;
	public boolean isSuccess = true;
	private Context m_ctx = Utils.getAppContext();
	
	public SourceLoader(Handler handler){
		super();
		
		m_handler = handler;
		m_msg = new Message();
		m_msg.arg1 = SourceLoader.class.hashCode();
	}
	
	@Override
	public void run() {
		long loadstart = System.currentTimeMillis();
		BaseAppUtils.debug(TAG, "load source tree start.");
		
		SharedPreferences cust_sp = m_ctx.getSharedPreferences("CustPrefs", 0);
		String lastdate = cust_sp.getString("lastdate", "");
		BaseAppUtils.debug(TAG, "load source tree lastdate:"+lastdate);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Captured before the server call; its time is stored as the new lastdate, so the next run
		// asks from the start of this one.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
    	Date point = null;
    	
    	try{
    	 // If lastdate does not parse with the pattern, point stays null and null is passed to
    	 // loadROSource.
    	 point = df.parse(lastdate);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
		
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		m_dbadapter.open();
		// Opened before the try so that endTransaction in the finally block always pairs with it.
		m_dbadapter.beginTransaction();
		try{
			ROSource[] sources = getImplemetationHolder().getROSourceTreeManager().loadROSource(point);
			
			if(sources != null){
				BaseAppUtils.debug(TAG, "load source from server >>> source length:"+sources.length+", time:"+(System.currentTimeMillis()-loadstart)+"ms");
				// A null or empty result leaves the table untouched: deleteAllSources, the new
				// lastdate and setTransactionSuccessful all run only on this branch.
				if(sources.length > 0){
			
					m_dbadapter.deleteAllSources();
					m_dbadapter.yieldIfContendedSafely();
					
					ContentValues cv = new ContentValues();
					for(ROSource remote_source : sources){
						cv.clear();
						
						cv.put("Name", remote_source.getSourceName());
						cv.put("ParentID", remote_source.getParentID());
						cv.put("Type", remote_source.getType());
						cv.put("Image", remote_source.getImg());
						cv.put("Promo", Integer.valueOf(remote_source.getPro()));
						cv.put("ID", remote_source.getSourceID());
						m_dbadapter.insert("Nodes", cv);
						m_dbadapter.yieldIfContendedSafely();
						BaseAppUtils.debug(TAG, "insert source : "+remote_source.getSourceName());
					}

			    	SharedPreferences.Editor spe = cust_sp.edit();
			    	spe.putString("lastdate", df.format(calendar.getTime()));
				    spe.commit();
					m_dbadapter.setTransactionSuccessful();
					BaseAppUtils.debug(TAG, "commit");
				}
			}
			m_msg.what = 512;
		}finally{
		  m_dbadapter.endTransaction();
		  m_dbadapter.close();
		}
		// Sent with what 512 whenever run finishes without an exception.
		m_handler.sendMessage(m_msg);
	}

}
