/*
 * Asks the clipboard manager to remove one clipboard on the server. Only when the call returns
 * true and interrupt was not called does it delete the local row. It then posts 512 with the id
 * under "ID" in a Bundle; any other outcome posts 1280. The adapter is closed before the message
 * is sent.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.libs.utils.BaseAppUtils;

public class ClipBoardRemover extends ImplementationHolderAwareRunnable
{
  private final String TAG = ClipBoardRemover.class.getSimpleName();
  private Context m_ctx;
  private OneDbAdapter m_dbadapter;
  private Handler m_handler;
  private Message m_msg;
  private int m_clipboard_id;
  public volatile boolean isStop = false;
  public boolean isSuccess = false;

  public ClipBoardRemover(Context ctx, Handler hd, int sp_id)
  {
    this.m_ctx = ctx;
    this.m_handler = hd;
    m_msg = new Message();
    m_msg.arg1 = ClipBoardRemover.class.hashCode();
    m_clipboard_id = sp_id;
  }
  
  /**
   * The flag is checked only after removeClipboard returns, so stopping cannot cancel the server
   * call. It only skips the local delete and reports 1280.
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
      // Open is inside the try, so close also runs when open throws.
      m_dbadapter.open();
      BaseAppUtils.debug(TAG,"remove clipboard id: "+m_clipboard_id);
      isSuccess = getImplemetationHolder().getROClipBoardManager().removeClipboard(String.valueOf(m_clipboard_id));
      if (isSuccess && !isStop)
      { // if success, then remove from local database
        BaseAppUtils.debug(TAG,"remove clipboard success.");
        m_dbadapter.deleteClipBoard(m_clipboard_id);        
        m_msg.what = 512;
        Bundle data = new Bundle();
        data.putInt("ID", m_clipboard_id);
        m_msg.setData(data);
      }
      else
      {
        BaseAppUtils.debug(TAG,"remove clipboard fail.");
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
