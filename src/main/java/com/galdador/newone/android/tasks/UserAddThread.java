/*
 * Registers an account when action is "UserAdd" and then always posts the instance's message to
 * the handler. Success sets what to 512. On failure what stays 0 and obj holds the exception
 * message. Any other action sends the message with no fields changed besides arg1, which holds the
 * class hash.
 */
package com.galdador.newone.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.ImplemetationHolder;

import java.util.Map;

import org.pribeno.ROLogin;

/**
 * Runnable that registers an account and reports the result to a handler.
 * 
 */
public class UserAddThread implements Runnable {

	private final String TAG = UserAddThread.class.getSimpleName();

	private Context m_ctx;
	private Handler m_handler;
	private Message m_msg;

	private String action;

	private Map<String, String> params;

	ImplemetationHolder implHolder;
	
	public volatile boolean isStop = false;
	public boolean isSuccess = true;

	/**
	 * 
	 * @param ctx
	 * @param handler
	 * @param action
	 *            "UserAdd"- Register Account;
	 * @param params
	 * @param implHolder
	 */
	public UserAddThread(Context ctx, Handler handler, String action,
			Map<String, String> params, ImplemetationHolder implHolder) {
		m_ctx = ctx;
		m_handler = handler;
		m_msg = new Message();
		// arg1 holds the class hash so the receiver can tell which sender posted the message.
		m_msg.arg1 = UserAddThread.class.hashCode();

		this.action = action;

		this.params = params;

		this.implHolder = implHolder;
	}

	@Override
	public void run() {

		if ("UserAdd".equals(action)) {

			String name = params.get("Name");
			String email = params.get("Email");
			String pwd = params.get("Password");

			try {
				com.libs.utils.ROLogin.getInstance(this.implHolder, ROLogin.class).UserAdd(
						name, email, pwd);
				m_msg.what = 512;
			} catch (Exception e) {
				e.printStackTrace();
				// Failure does not set what, so the receiver sees 0 and must read obj for the
				// cause.
				m_msg.obj = e.getMessage();
			}
		}

		m_handler.sendMessage(m_msg);
	}

}
