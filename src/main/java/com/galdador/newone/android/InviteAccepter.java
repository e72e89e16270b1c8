/*
 * Accepts an invitation by ID through the clipboard manager on a worker thread and posts one
 * Message to the handler. The message is 1280 when the manager returns "-1", and otherwise 512
 * after the invite's row is deleted from the local Notifies table.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

public class InviteAccepter extends ImplementationHolderAwareRunnable {
    private final String TAG = InviteAccepter.class.getSimpleName();
    private Context     m_Ctx = Utils.getAppContext();
    private Handler     m_handler;
    private Message     message;
    private String m_invite_id;
    
    public InviteAccepter( Handler handler, String invite_id ){
        m_handler = handler;
        message = new Message();
        message.arg1 = InviteAccepter.class.hashCode();
        m_invite_id = invite_id;
    }
    @Override
    public void run() {
        final String result = getImplemetationHolder().getROClipBoardManager().AcceptInvitation( m_invite_id);
        BaseAppUtils.debug( TAG, "invite accept:" + m_invite_id + ", result:" + result );
        // The result must not be null. Nothing here catches exceptions, so any exception leaves
        // run without sending a message.
        if ( result.equals("-1")) {
            message.what = 1280;
        } else {
            final OneDbAdapter adapter = getImplemetationHolder().getOneDbAdapter();
            adapter.open();
            adapter.delete( "Notifies", Long.parseLong(m_invite_id));
            adapter.close();
            message.what = 512;
        }
        m_handler.sendMessage(message);
    }
}
