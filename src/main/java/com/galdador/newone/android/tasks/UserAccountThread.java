/*
 * Carries out one account action chosen by its code (login, register or forgotten password) and
 * posts the result to the handler. It reads the Email, Name, Password and PaymentChannel entries
 * from params. Success sets what to 512. Failure sets 1280 and puts the exception message in obj.
 * Login and register also store the returned user and its payment channel in the holder's config.
 */
package com.galdador.newone.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.ROUser;

import java.util.Map;

import org.pribeno.ROLogin;

/**
 * Runnable that logs in, registers an account or requests a forgotten
 * password and reports the result to a handler.
 * 
 */
public class UserAccountThread implements Runnable {

	private final String TAG = UserAccountThread.class.getSimpleName();

	private Context m_ctx;
	private Handler m_handler;
	private Message m_msg;

    private int action;
	private Map<String, String> params;

	ImplemetationHolder implHolder;

    public static final int ACCOUNT_LOGIN = 0x0000;
    public static final int ACCOUNT_REGISTER = 0x0001;
    public static final int ACCOUNT_FORGET_PWD = 0x0002;

	public volatile boolean isStop = false;
	public boolean isSuccess = true;

	/**
	 * 
	 * @param ctx
	 * @param handler
	 * @param action
     *            0x0000- Login Account ; 0x0001- Register Account; 0x0002- Forget Password
	 * @param params
	 * @param implHolder
	 */
	public UserAccountThread(Context ctx, Handler handler, int action,
			Map<String, String> params, ImplemetationHolder implHolder) {
		m_ctx = ctx;
		m_handler = handler;
		m_msg = new Message();
		// arg1 carries the class hash so the receiver can tell which sender posted the message.
		m_msg.arg1 = UserAccountThread.class.hashCode();

		this.action = action;
		this.params = params;

		this.implHolder = implHolder;
	}

	@Override
	public void run() {

		String email = params.get("Email");
		String name = params.get("Name");
		String pwd = params.get("Password");
		String channel = params.get("PaymentChannel");

        // A code other than 0, 1 or 2 matches no case, so the message is still sent with what left
        // at 0.
        switch (action) {
            case 0: // User Login
                try {
                    ROUser user = com.libs.utils.ROLogin.getInstance(this.implHolder, ROLogin.class)
                            .UserLogin(channel, email, pwd, true);

                    this.implHolder.getOneConfig().setUser(user, user.getPaymentChannel());

                    m_msg.what = 512;
                } catch (Exception e) {
                    e.printStackTrace();
                    m_msg.what = 1280;
                    m_msg.obj = e.getMessage();
                }
                break;
            case 1: // User Register
                try {
                    ROUser user = com.libs.utils.ROLogin.getInstance(this.implHolder, ROLogin.class)
                            .UserAdd(name, email, pwd);

                    this.implHolder.getOneConfig().setUser(user, user.getPaymentChannel());

                    m_msg.what = 512;
                } catch (Exception e) {
                    e.printStackTrace();
                    m_msg.what = 1280;
                    m_msg.obj = e.getMessage();
                }
                break;
            case 2: // User Forget PWD
                try {
                    // QueryUsrPwd gives the reply without checking it; a refusal carries the server's text
                    com.galdador.logger.Utils.ROJson reply = com.libs.utils.ROLogin.getInstance(this.implHolder, ROLogin.class).QueryUsrPwd(email);
                    // Turning a refusal into an exception sends it down the same 1280 path as
                    // network errors, with the server's text in obj.
                    if (!reply.getSuccess())
                        throw new Exception(reply.getErrmsg());

                    m_msg.what = 512;
                } catch (Exception e) {
                    e.printStackTrace();
                    m_msg.what = 1280;
                    m_msg.obj = e.getMessage();
                }
                break;
        }

		// Runs on every path, so the handler gets exactly one message per run.
		m_handler.sendMessage(m_msg);
	}
}
