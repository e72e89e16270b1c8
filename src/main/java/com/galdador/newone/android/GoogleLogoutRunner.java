/*
 * Logs the user out of Google on a worker thread and reports back through the handler with a
 * single Message. Its arg1 is this class's hash code, which lets a shared handler tell replies
 * from different tasks apart.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

/*		
 * thread, for google logout
 */
public class GoogleLogoutRunner extends ImplementationHolderAwareRunnable {
    private final String TAG = GoogleLogoutRunner.class.getSimpleName();
    
    private Context    m_ctx;
    private Handler 	m_handler;
    private Message     m_msg;
    public volatile boolean isStop = false;
    public boolean isSuccess = true;
    
    public GoogleLogoutRunner( Context ctx, Handler handler ) {
        
        m_ctx = ctx;
        m_handler = handler;
        m_msg = new Message();
        m_msg.arg1 = GoogleLogoutRunner.class.hashCode();
    }
    
    public synchronized void interrupt() {
        isStop = true;
    }
    
    @Override
    public void run() {
        // Logs the member out on the server and forgets the signed-in member: what 512, or 1280
        // when that throws.
        try {
        	BaseAppUtils.debug( TAG, "google logout");
        	com.libs.utils.ROLogin.getInstance(getImplemetationHolder(), org.pribeno.ROLogin.class).logoutGoogle();
        	// This runs only after logoutGoogle returns, so a failed logout leaves the stored user
        	// in place.
        	getImplemetationHolder().getOneConfig().setOneUser(null);
        	m_msg.what = 512;
        } catch (Exception e) {
        	m_msg.what = 1280;
        	e.printStackTrace();
        } 
		// Posted whether the logout succeeded or threw.
		m_handler.sendMessage(m_msg);
    }
}
