package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseConfig;

/**
 * Clears BaseConfig.IS_LOGINNING and always notifies the handler. what becomes 1280 only if that
 * assignment throws.
 */
public class UserInfoChecker implements Runnable{

	private final String TAG = UserInfoChecker.class.getSimpleName();
	private Handler m_handler;
	private Message m_msg;
	
	public volatile boolean isStop = false;
	public boolean isSuccess = true;
	private Context m_ctx = Utils.getAppContext();
	
	public UserInfoChecker(Handler handler){
		m_handler = handler;
		m_msg = new Message();
		m_msg.arg1 = UserInfoChecker.class.hashCode();
	}
	
	public synchronized void interrupt(){
		isStop = true;
	}
	
	@Override
	public void run() {
		try{
			BaseConfig.IS_LOGINNING = false;
		}catch(Exception ex){
			m_msg.what = 1280;
			ex.printStackTrace();
		}
		
		m_handler.sendMessage(m_msg);
		
	}
	
	
}
