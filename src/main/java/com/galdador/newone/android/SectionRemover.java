/*
 * Deletes one section on the server, and from the local database only when the server reports
 * success and no stop was requested. run always ends by sending its Message from the finally
 * block: what 512 with the section ID in a Bundle under "ID", or 1280 on failure or stop.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

public class SectionRemover extends ImplementationHolderAwareRunnable{
	
	private final String TAG = SectionRemover.class.getSimpleName();
	private Context m_ctx;
	private Handler m_handler;
	private Message m_msg;
	private OneDbAdapter m_dbadapter;
	private int m_section_id = 0;
	
	public volatile boolean isStop = false;
	public boolean isSuccess = false;
	
	public SectionRemover(Context ctx, Handler handler, int section_id){
		super();
		m_ctx = ctx;
		m_handler = handler;
		m_msg = new Message();
		m_msg.arg1 = SectionRemover.class.hashCode();
		m_section_id = section_id;
	}
	
	public synchronized void interrupt(){
		isStop = true;
	}
	
	@Override
	public void run() {
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		
		try{
			m_dbadapter.open();
			BaseAppUtils.debug(TAG, "remove section id: "+m_section_id);
			
			// The server call comes first so the local row is kept when remote removal fails. If
			// the call throws, the finally block still sends the message, with what left at its
			// default 0.
			isSuccess = getImplemetationHolder().getROSectionManager().removeSectionByID(String.valueOf(m_section_id));
			if(isSuccess && !isStop){
				BaseAppUtils.debug(TAG, "remove section id "+m_section_id+" success.");
				
				m_dbadapter.deleteSection(m_section_id);
				m_msg.what = 512;
				Bundle bundle = new Bundle();
				bundle.putInt("ID", m_section_id);
				m_msg.setData(bundle);
				
			}else{
				BaseAppUtils.debug(TAG, "remove section id "+m_section_id+" fail.");
				m_msg.what = 1280;
			}
		}finally{
			m_dbadapter.close();
			BaseAppUtils.debug(TAG, "send message to handler");
			m_handler.sendMessage(m_msg);
		}
		
	}
}
