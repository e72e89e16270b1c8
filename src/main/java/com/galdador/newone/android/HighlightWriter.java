/*
 * Sends a content ID's highlight string to the clipboard manager on a worker thread and posts one
 * Message to the handler. The local database adapter is opened before the call and closed in
 * finally, so it closes even when the call throws.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

public class HighlightWriter extends ImplementationHolderAwareRunnable {
    private final String TAG = HighlightWriter.class.getSimpleName();
    private Context        m_ctx = Utils.getAppContext();
    private OneDbAdapter   m_dbadapter;
    
    private Handler        m_handler;
    private String         m_clipboard_id = "";
    private String         m_content_id = "";
    private String         m_highlights = "";
    
    private Message        m_msg;
        
    public volatile boolean isStop = false;
    public boolean          isSuccess = true;
    
    public HighlightWriter( Handler handler, String clipboard_id, String content_id, String highlights ) {

        m_handler = handler;
        m_msg = new Message();
        // arg1 carries the class hash code as a sender tag for a shared handler.
        m_msg.arg1 = HighlightWriter.class.hashCode();
        m_clipboard_id = clipboard_id;
        m_content_id = content_id;
        m_highlights = highlights;
    }
    
    @Override
    public void run() {
        
        m_dbadapter = getImplemetationHolder().getOneDbAdapter();
        
        m_dbadapter.open();
        try {
            BaseAppUtils.debug( TAG, "write content_id:" + m_content_id + ", highlight:" + m_highlights );
            final boolean writeResult = getImplemetationHolder().getROClipBoardManager()
                    .setHighlight( m_content_id, m_highlights );
            BaseAppUtils.debug( TAG, "write highlight result:" + writeResult );
            // A false result and an exception both give 1280, so the handler cannot tell a refused
            // write from an error.
            if ( false == writeResult ) {
                m_msg.what = 1280;
            } else {
                m_msg.what = 512;
            }
        } catch (Exception e) {
            m_msg.what = 1280;
        } finally {
            m_dbadapter.close();
        }
        // Sent in every outcome that gets past opening the adapter.
        m_handler.sendMessage(m_msg);
    }    
}
