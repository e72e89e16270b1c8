/*
 * When run, sends the handler one message whose arg1 is this class's hash code and whose what is
 * 512.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class FacebookLogoutRunner implements Runnable
{

	private final String TAG = FacebookLogoutRunner.class.getSimpleName();
	
	private Context m_ctx;
	
	private Handler m_handler;
	
	private Message m_msg;
	
	public FacebookLogoutRunner(Context ctx, Handler handler)
	{
		m_ctx = ctx;
		m_handler = handler;
		m_msg = new Message();
		m_msg.arg1 = FacebookLogoutRunner.class.hashCode();
	}

	public volatile boolean isStop = false;
	
	public boolean isSuccess = true;
	
	@Override
	public void run()
	{
		// The body runs once and breaks, so exactly one message is sent.
		while (true)
		{
				try
				{
					// logout completed message code
					m_msg.what = 512;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			break;
		}
		m_handler.sendMessage(m_msg);
	}

}
