/*
 * Loads one content item by id through getMultiContents and caches its text in a file named by the
 * MD5 of the content id. It then adds a row to the "contents" table that points at that file and
 * carries a timestamp. The adapter is opened at the start of run and closed in finally. The 512
 * message is sent inside the try, before close, and only if interrupt was not called.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentMode;

public class ContentLoader extends ImplementationHolderAwareRunnable
{

  private final String TAG = ContentLoader.class.getSimpleName();
  private Context m_ctx;
  private OneDbAdapter m_dbadapter;
  private Handler m_handler;
  private Message m_msg;
  private String m_content_id;
  private ROContentMode m_mode;
  private static final int MAX_HTTP_DOWNLOAD_SIZE = 1 * 1024 * 1024;
  private static final int MAX_BUFFER_SIZE = MAX_HTTP_DOWNLOAD_SIZE / 2;
  public static final int DOWNLOADING = 0;
  public static final int COMPLETE = 1;
  public volatile boolean isStop = false;
  public boolean isSuccess = true;

  public ContentLoader(Handler hd, String cid)
  {
    // Uses the application context rather than a caller's, so the loader does not hold on to an
    // activity.
    this.m_ctx = Utils.getAppContext();
    this.m_handler = hd;
    this.m_msg = new Message();
    this.m_msg.arg1 = ContentLoader.class.hashCode();
    this.m_content_id = cid;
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
      while ((current = bis.read()) != -1)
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
      String msg = "Error:" + e;
    }
  }

  private File downloadImage(String path)
  {
    return null;
  }

  private boolean isOnline()
  {
    try
    {
      ConnectivityManager cm =
          (ConnectivityManager) m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    catch (Exception e)
    {
      return false;
    }
  }
    
  /**
   * Only sets the flag. It is read once, just before sending, so the download and inserts still
   * complete.
   */
  public synchronized void interrupt()
  {
    isStop = true;
  }

  @Override
  public void run()
  {
    // The calendar is read once here, so every row inserted in one run gets the same ModifiedDate:
    // the time run started, in "yyyy-MM-dd HH:mm:ss" local time.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar calendar = Calendar.getInstance(Locale.getDefault());
    m_dbadapter = getImplemetationHolder().getOneDbAdapter();
    // Opened before the try, so close in finally pairs with a successful open.
    m_dbadapter.open();
    try
    {
      long start_time = System.currentTimeMillis();
      ROContent rcs_list[] = null;
      
      BaseAppUtils.debug(TAG,"Utils.getImplemetationHolder().getROContentManager().getMultiContents:"+m_content_id);
      
      try{
        rcs_list = getImplemetationHolder().getROContentManager().getMultiContents(new String[]{ m_content_id });
      }catch(Exception ex){
        ex.printStackTrace();
        // Any fetch failure becomes an empty array, so the run still reports 512 with nothing
        // inserted.
        rcs_list = new ROContent[0];
      }

      BaseAppUtils.debug(TAG, "load content from server >> data count:" + rcs_list.length + ", time:"+ (System.currentTimeMillis() - start_time) + "ms");
      ContentValues contents = new ContentValues();
      for (int i = 0; i < rcs_list.length; i++)
      {
        com.libs.dataBase.ROContent rc = rcs_list[i];
        // The name depends only on the content id, so an existing file is reused and not rewritten
        // when the server text changes.
        File wf = new File(getImplemetationHolder().getVariableStore().getCacheDir(), BaseAppUtils.md5(rc.getContentID()));
        if (!wf.exists())
        {
          FileWriter fos = null;
          try
          {
            fos = new FileWriter(wf);
            fos.append(rc.getString());
            fos.flush();
            fos.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            if (fos != null)
            {
              try
              {
                fos.close();
              }
              catch (IOException ce)
              {
                ce.printStackTrace();
              }
            }
            // The partial file is deleted and the item skipped, so no row is ever inserted for a
            // file that failed to write.
            wf.delete();
            continue;
          }
          
          BaseAppUtils.debug(TAG, "write content to:" + wf.getAbsolutePath());
        }
        
        // Existing rows are left as they are, keeping their old path and date.
        if (!m_dbadapter.ContentExists(rc.getContentID()))
        {
          contents.clear();
          contents.put("ContentID", rc.getContentID());
          contents.put("uuid", "");
          String imgurl = rc.getImgURL();
          contents.put("HasImage", (imgurl != null && !imgurl.equals("")) ? "1": "0");
          // This column holds the absolute path of the cache file, not the text itself.
          contents.put("Content", wf.getAbsolutePath());
          contents.put("ModifiedDate", df.format(calendar.getTime()));
          m_dbadapter.insert("contents", contents);        
          m_dbadapter.yieldIfContendedSafely();
        }
      }
      m_msg.what = 512;
      // The message is sent before the finally block closes the adapter, and is skipped entirely
      // once interrupt was called.
      if (!isStop)
      {
        m_handler.sendMessage(m_msg);
      }
    }
    finally
    {
      m_dbadapter.close();
    }
    
  }

}
