package com.galdador.newone.android;

import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

/**
 * Refuses a clipboard invitation on the server. When the server accepts, its Notifies row is
 * dropped and 512 is reported to the handler, else 1280; arg1 tags the message with this class.
 */
public class InviteDenier extends ImplementationHolderAwareRunnable {
    private final String TAG = InviteDenier.class.getSimpleName();
    private Handler     m_handler;
    private Message     message;
    private String m_invite_id;

    public InviteDenier( Handler handler, String invite_id ){
        m_handler = handler;
        message = new Message();
        message.arg1 = InviteDenier.class.hashCode();
        m_invite_id = invite_id;
    }
    @Override
    public void run() {
        final boolean result = getImplemetationHolder().getROClipBoardManager().RejectInvitation( m_invite_id);
        BaseAppUtils.debug( TAG, "invite deny:" + m_invite_id + ", result:" + result );
        if ( !result) {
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
