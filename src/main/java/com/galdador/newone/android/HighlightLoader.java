/*
 * Fetches a clipboard entry's highlight by content ID on a worker thread and copies it into the
 * Marks column of the local database row with that ID. It then posts the highlight to the handler
 * as msg.obj. The database adapter is opened before the try and closed in finally, so it is closed
 * whether the fetch succeeds or throws.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

import org.pribeno.rodata.ROClipBoardContent;

public class HighlightLoader extends ImplementationHolderAwareRunnable {
    private final String TAG = HighlightLoader.class.getSimpleName();
    private Context        m_ctx = Utils.getAppContext();
    private OneDbAdapter   m_dbadapter;
    
    private Handler        m_handler;
    private String         m_content_id = "";
    
    private Message        m_msg;
        
    public volatile boolean isStop = false;
    public boolean          isSuccess = true;
    
    public HighlightLoader( Handler handler, String content_id ) {

        m_handler = handler;
        m_msg = new Message();
        m_msg.arg1 = HighlightLoader.class.hashCode();
        m_content_id = content_id;
    }
    
    @Override
    public void run() {
        
        m_dbadapter = getImplemetationHolder().getOneDbAdapter();
        
        m_dbadapter.open();
        try {
            BaseAppUtils.debug( TAG, "highlight content_id:" + m_content_id );
            final ROClipBoardContent obj = getImplemetationHolder().getROClipBoardManager()
                    .getClipBoardContentByID( m_content_id );
            if ( null != obj ) {
                BaseAppUtils.debug( TAG, "highlight:" + obj.getHighlight() );
                final ContentValues updateClipBoard = new ContentValues();
                updateClipBoard.put("Marks", obj.getHighlight() );
                // The content ID doubles as the row ID and must parse as a long. Otherwise
                // NumberFormatException skips the update and yields 1280.
                m_dbadapter.updateHighlight(updateClipBoard, Long.parseLong(m_content_id));
                m_msg.obj = obj.getHighlight();
            }
            // Also reached when no entry is found, leaving obj null with what 512.
            m_msg.what = 512;
        } catch (Exception e) {
            m_msg.what = 1280;
        } finally {
            m_dbadapter.close();
        }
        m_handler.sendMessage(m_msg);
    }    
}
