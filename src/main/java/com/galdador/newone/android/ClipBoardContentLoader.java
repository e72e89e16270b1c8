/*
 * Fetches the contents of one clipboard from the implementation holder's clipboard manager and
 * adds each item that is not already stored to the local "contents" table. The database adapter is
 * opened at the start of run and closed in a finally block. Once the adapter is closed, one
 * Message goes to the handler, with arg1 set to this class's hash code so that a shared handler
 * can tell which worker sent it.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.rodata.ROClipBoardContent;

public class ClipBoardContentLoader extends ImplementationHolderAwareRunnable
{
  private final String TAG = ClipBoardContentLoader.class.getSimpleName();
  private Context m_ctx;
  private OneDbAdapter m_dbadapter;
  private Handler m_handler;
  private Message m_msg;
  private String m_clipboard_id;
  public volatile boolean isStop = false;
  public boolean isSuccess = true;

  public ClipBoardContentLoader(Context ctx, Handler hd, String spbid)
  {
    this.m_ctx = ctx;
    this.m_handler = hd;
    
    // The Message is built once per instance and sent at the end of run; what is filled in there.
    m_msg = new Message();
    m_msg.arg1 = ClipBoardContentLoader.class.hashCode();

    m_clipboard_id = spbid;
  }
  
  private void downloadImage(String url, File output)
  {
    try
    {
      URL conn_url = new URL(url);
      URLConnection conn = conn_url.openConnection();
      
      InputStream is = conn.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayBuffer baf = new ByteArrayBuffer(50);
      int current = 0;
      while((current = bis.read()) != -1)
      {
        baf.append((byte) current);
      }
      
      String msg = "download image-->" + output.getAbsolutePath();
      FileOutputStream fos = new FileOutputStream(output);
      fos.write(baf.toByteArray());
      fos.close();
    }
    catch (IOException e)
    {
      String msg ="Error:"+e;
    }
  }
  
  @Override
  public void run()
  {
  	// The adapter is looked up when run starts, not in the constructor, so the holder must be
  	// available by the time the thread runs.
  	m_dbadapter = getImplemetationHolder().getOneDbAdapter();

    // Opened before the try, so the finally block only closes an adapter whose open call returned.
    m_dbadapter.open();
    try
    {
      //get all data
      {
        BaseAppUtils.debug(TAG,"ROClipBoardManager.getClipBoardContents:"+m_clipboard_id);
        ROClipBoardContent []rcontents = getImplemetationHolder().getROClipBoardManager().getClipBoardContents(m_clipboard_id);
        // A null array reports 1280; an empty array still reports 512 with nothing inserted.
        if (rcontents != null)
        {
          ContentValues contents = new ContentValues();
          for (int i = 0; i < rcontents.length; i++)
          {
            ROClipBoardContent rcc = rcontents[i];
            BaseAppUtils.debug(TAG,"clipboard id:"+m_clipboard_id+", content id: "+rcc.getID());
            int cid = rcc.getID();
            
            // The same ContentValues is reused for every item, so it is cleared first to drop the
            // previous item's values.
            contents.clear();
            // Items already present by content id are skipped and never updated.
            if (!m_dbadapter.ContentExists(String.valueOf(cid)))
            {
              contents.put("ContentID", rcc.getID());
              contents.put("uuid", "");
              String imgurl = rcc.getImgURL();
              // For example, a null or "" image URL stores "0", and any other URL stores "1".
              contents.put("HasImage", (imgurl != null && !imgurl.equals("")) ? "1" : "0");
              // Stores the item's string itself, whereas ContentLoader stores a cache file path in
              // this column.
              contents.put("Content", rcc.getString());
              contents.put("ModifiedDate", rcc.getDateTime());
              BaseAppUtils.debug(TAG,"insert content --> id: " + rcc.getID());
              m_dbadapter.insert("contents", contents);
              
              try{
                // Pauses 100 ms after each new row, so 20 new items add about two seconds. An
                // interrupt is only printed, and the loop continues.
                Thread.sleep(100);
              }catch(InterruptedException ex){
                ex.printStackTrace();
              }
            }     
          }
          m_msg.what = 512;
        }
        else
        {
          m_msg.what = 1280;
        }
      }
    }
    finally
    {
      m_dbadapter.close();
    }
    // Reached only if nothing escaped the try, so an exception means no message is sent.
    m_handler.sendMessage(m_msg);
  }
}
