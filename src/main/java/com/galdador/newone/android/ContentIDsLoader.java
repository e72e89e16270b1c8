/*
 * Fetches the content ids of one section in the given mode and stores them as SectionID and
 * ContentID pairs in the SectionContents table. The section's old rows are replaced only when the
 * fetch returns at least one id. The result is posted to the handler as 512 when ids were stored
 * and 1280 otherwise, unless isStop was set.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

import org.pribeno.rodata.ROContentMode;

public class ContentIDsLoader extends ImplementationHolderAwareRunnable
{
  private final String TAG = ContentIDsLoader.class.getSimpleName();
  private Context m_ctx;
  private String m_section_id;
  private OneDbAdapter m_dbadapter;
  private Handler m_handler;
  private Message m_msg;
  private ROContentMode m_mode;

  public volatile boolean isStop = false;
  public boolean isSuccess = true;

  public ContentIDsLoader(Context ctx, Handler hd, String sec_id, ROContentMode mode)
  {
    this.m_ctx = ctx;
    this.m_handler = hd;
    m_msg = new Message();
    this.m_section_id = sec_id;
    this.m_mode = mode;
    m_msg.arg1 = ContentIDsLoader.class.hashCode();
  }
  
  @Override
  public void run()
  {
    m_dbadapter = getImplemetationHolder().getOneDbAdapter();
    m_dbadapter.open();
    try
    {
      BaseAppUtils.debug(TAG, "getContentIDs");
      // The result's getROObject must be a String array, or this cast throws. It is called with
      // null, null, 0 and 400 as passed here.
      String cid_infolist[] = (String[]) getImplemetationHolder().getROContentManager().getContentIDs(m_section_id, m_mode, null, null, 0, 400).getROObject();
      ContentValues contents = new ContentValues();
      if(cid_infolist != null && cid_infolist.length > 0)
      {
        //clear existing records
        m_dbadapter.deleteContentBySection(Integer.parseInt(m_section_id));
        for (int i = 0; i < cid_infolist.length; i++)
        {
          String id = cid_infolist[i];
          contents.clear();
          contents.put("SectionID", m_section_id);
          contents.put("ContentID", id);
          m_dbadapter.insert("SectionContents", contents);
          // Gives other database users a chance to run between the individual inserts.
          m_dbadapter.yieldIfContendedSafely();
        }
        m_msg.what = 512;
      }
      else
      {
        m_msg.what = 1280;
      }
    }
    finally
    {
      m_dbadapter.close();
    }
    
    // isStop only suppresses the message. The rows have already been written and the adapter
    // closed by this point.
    if(!isStop) m_handler.sendMessage(m_msg);
  }
}
