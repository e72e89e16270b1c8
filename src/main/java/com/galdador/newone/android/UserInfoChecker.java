package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.ROUser;
import com.libs.framworks.BaseConfig;

/**
 * Clears BaseConfig.IS_LOGINNING, copies the signed-in member (none after a logout) into BaseConfig
 * and CustPrefs' user_id, asks the server whether the member is bound to Facebook, and always
 * notifies the handler: what 512, or 1280 when that fails.
 */
public class UserInfoChecker extends ImplementationHolderAwareRunnable{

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
			ROUser user = getImplemetationHolder().getOneConfig().getOneUser();
			BaseConfig.IS_LOGIN = user != null;
			BaseConfig.USER_ID = user == null ? 0 : Integer.parseInt(user.getId());
			BaseConfig.USER_NAME = user == null ? "" : user.getName();
			BaseConfig.USER_GMAIL = user == null ? "" : user.getEmail();
			m_ctx.getSharedPreferences("CustPrefs", Context.MODE_PRIVATE).edit().putInt("user_id", user == null ? -1 : BaseConfig.USER_ID).commit();
			BaseConfig.IS_BIND_FACEBOOK = user != null && com.libs.utils.ROLogin.getInstance(getImplemetationHolder(), org.pribeno.ROLogin.class).isBindFacebook();
			m_msg.what = 512;
		}catch(Exception ex){
			m_msg.what = 1280;
			ex.printStackTrace();
		}
		
		m_handler.sendMessage(m_msg);
		
	}
	
	
}
