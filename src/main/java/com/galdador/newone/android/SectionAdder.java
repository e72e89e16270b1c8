/*
 * Adds one section through the section manager and, when it gets back an ID other than "-1",
 * stores that section in the local "sections" and "channels" tables. It then sends exactly one
 * message to the caller's handler: what is 512 on success or 1280 on a "-1" ID or any exception.
 * On success the message carries a Bundle describing the new channel row. The database adapter is
 * opened before the manager call and closed in the finally block.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.pribeno.rodata.ROSection;

public class SectionAdder extends ImplementationHolderAwareRunnable{
    private final String TAG = SectionAdder.class.getSimpleName();
    private Handler m_handler;
    private Message m_msg;
    private ROSection m_section;
    public volatile boolean isStop = false;
    public boolean isSuccess = false;
    private boolean m_needNotify;
    private Context m_ctx;
    private OneDbAdapter m_dbadapter;
    public SectionAdder(Context ctx, Handler hdr, ROSection section, boolean needNotify){
        m_ctx = ctx;
        m_handler = hdr;
        m_msg = new Message();
        m_msg.arg1 = SectionAdder.class.hashCode();
        m_section = section;
        m_needNotify = needNotify;
    }
    
    public synchronized void interrupt(){
        isStop = true;
    }
    
    public void run() {
        Bundle data = null;
        // The stop flag is only checked here, so calling interrupt after this point does not stop
        // the work.
        if (isStop) {
            return;
        }
        m_dbadapter = getImplemetationHolder().getOneDbAdapter();
        try {
            m_dbadapter.open();
            String sectionID = getImplemetationHolder().getROSectionManager().addNewSection(m_section, m_needNotify);
            // A null ID would throw here and be reported through the catch block as 1280.
            if (sectionID.equals("-1")) {
                m_msg.what = 1280;
            }
            else{
                m_msg.what = 512;
                // save data to SQLite (Section_table)
                ContentValues cv = new ContentValues();
                cv.put("ID", sectionID);
                cv.put("Name", m_section.getSectionName());
                cv.put("Sources", m_section.getSourceIDString());
                cv.put("KeyWord", m_section.getKeyWordString());
                cv.put("Url", "");
                cv.put("Image", "");
                // The returned row ID of the section becomes ID_ROW of the matching channels row,
                // linking the two tables.
                long rowId = m_dbadapter.insert("sections", cv);  // rowId is the index for channels table.
                // save data to SQLite (Channel_table)
                cv.clear();
                cv.put("ID_ROW", rowId);
                cv.put("ID", sectionID);
                cv.put("Page", "0");
                cv.put("ChannelType", 1);  //channeltype, section:1
                cv.put("ShowOrder", "999999"); 
                long rowId_channel = m_dbadapter.insert("channels", cv);
                
                data = new Bundle();
                data.putString("ID", sectionID);
                data.putString("Name", m_section.getSectionName());
                data.putInt("ChannelType", 1);
                data.putInt("IsDefault", 0);
                // The channel row ID, not the section row ID, is what the handler receives.
                data.putLong("row_id", rowId_channel);
                m_msg.setData(data);
            }
            
        }catch (Exception e) {
            e.printStackTrace();
            m_msg.what = 1280;
            // The early return keeps the send below from running a second time, while finally
            // still closes the adapter.
            m_handler.sendMessage(m_msg);
            return;
        }
        finally{
            m_dbadapter.close();
        }
        
        m_handler.sendMessage(m_msg);
    }
}
