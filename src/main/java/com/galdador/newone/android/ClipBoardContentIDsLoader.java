/*
 * Runnable that fetches the content ids of one clipboard, replaces that clipboard's rows in the
 * ClipBoardContents table, and reports to a Handler. The message has what 512 when ids were stored
 * and 1280 when none came back. The database adapter is opened for the run and closed in a finally
 * block before the message is sent.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ClipBoardContentIDsLoader extends ImplementationHolderAwareRunnable  {

    private final String TAG = ClipBoardContentIDsLoader.class.getSimpleName();

    private Context m_ctx;
    private String m_clipboard_id;
    private OneDbAdapter m_dbadapter;
    private Handler m_handler;
    public volatile boolean isStop = false;
    private Message m_msg;
    public boolean isSuccess = true;

    public ClipBoardContentIDsLoader(Context ctx, Handler h, String clipboard_id) {
        m_ctx = ctx;
        m_handler = h;
        m_msg = new Message();
        m_clipboard_id = clipboard_id;        
        // arg1 carries this class's hash code, so the receiving handler can tell which loader sent
        // the message.
        m_msg.arg1 = ClipBoardContentIDsLoader.class.hashCode();
    }

    @Override
    public void run() {

        // The adapter is taken from the implementation holder when the task runs, not when it is
        // constructed.
        m_dbadapter = getImplemetationHolder().getOneDbAdapter();

        m_dbadapter.open();

        try {

            String[] content_ids = getImplemetationHolder().getROClipBoardManager()
                    .getClipBoardContentIDs(m_clipboard_id);    
            
           
            
            if(content_ids != null && content_ids.length > 0) {
                ContentValues cv = new ContentValues();
                
                // Old rows are deleted only when new ids exist, so an empty result leaves the
                // table unchanged. The clipboard id must parse as an int; otherwise the exception
                // skips the message after the finally block closes the adapter.
                m_dbadapter.deleteContentBySection(Integer.parseInt(m_clipboard_id));
                
                for(int n=0; n < content_ids.length; n++) {
                      
                    // insert into db table
                    cv.clear();
                    cv.put("ClipBoardID", m_clipboard_id);
                    cv.put("ContentID", content_ids[n]);
                    
                    m_dbadapter.insert("ClipBoardContents", cv);                    
                }
                
                m_msg.what = 512;
            } else {
                m_msg.what = 1280;
            }
            
        } finally {

            m_dbadapter.close();
        }

        // The single Message built in the constructor is sent here, so each loader reports at most
        // once.
        m_handler.sendMessage(m_msg);    
    }
}
