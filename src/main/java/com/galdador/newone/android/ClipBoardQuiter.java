/*
 * Asks the clipboard manager to quit one clipboard. If that succeeds and the worker was not
 * stopped, it deletes the clipboard locally and posts 512 with the id under "ID". Otherwise it
 * posts 1280.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ClipBoardQuiter extends ImplementationHolderAwareRunnable
{
  private final String TAG = ClipBoardQuiter.class.getSimpleName();
  private Context m_ctx;
  private OneDbAdapter m_dbadapter;
  private Handler m_handler;
  private Message m_msg;
  private int m_clipboard_id;
  public volatile boolean isStop = false;
  public boolean isSuccess = false;

  public ClipBoardQuiter(Context ctx, Handler hd, int sp_id)
  {
    this.m_ctx = ctx;
    this.m_handler = hd;

    m_msg = new Message();
    m_msg.arg1 = ClipBoardQuiter.class.hashCode();

    m_clipboard_id = sp_id;

  }
  
  /**
   * Only sets the flag. The flag is read after the server call returns, so the server-side quit
   * may already have happened while the local row is kept.
   */
  public synchronized void interrupt()
  {
    isStop = true;
  }
  
  @Override
  public void run()
  {
    m_dbadapter = getImplemetationHolder().getOneDbAdapter();
    try
    {
      // Opening inside the try means the finally block calls close even if open throws.
      m_dbadapter.open();
      isSuccess = getImplemetationHolder().getROClipBoardManager().quitClipboard(String.valueOf(m_clipboard_id));
      if (isSuccess && !isStop)
      { // if success, then remove from local database
        m_dbadapter.deleteClipBoard(m_clipboard_id);
        m_msg.what = 512;

        Bundle data = new Bundle();
        // The handler reads the id from the Bundle to know which clipboard to drop from its view.
        data.putInt("ID", m_clipboard_id);
        m_msg.setData(data);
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

    m_handler.sendMessage(m_msg);
  }
}
