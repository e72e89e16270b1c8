/*
 * Screen that lists the comments of one content item, whose id arrives as the "ContentID" intent
 * extra. A CommentLoader runs on a MyThread, optionally posts the typed comment, reads the item's
 * comments back and posts them as a list of maps. commentHandler receives that list on the thread
 * that created the activity. It copies the list into m_comments, the same list object the
 * CommentAdapter reads, and then refreshes the ListView. A load starts in onCreate when a network
 * is available, and again on every press of the send button.
 */
package com.galdador.newone.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.rodata.ROComment;
import org.pribeno.rodata.ROContentManager;

/*
 *  Comments block 
 */
public class Comments extends Activity
{
  private final String TAG = Comments.class.getSimpleName();
  private CommentAdapter m_comment_adapter;
  private ProgressDialog m_progress;
  private Context m_context;
  private String m_content_id;

  /**
   * The no-argument Handler binds to the looper of the thread that constructs the activity, so
   * handleMessage runs there and may touch views.
   */
  Handler commentHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      if (m_progress != null)
        m_progress.dismiss();

      // Only messages whose arg1 matches CommentLoader's class hash code are handled.
      if (message.arg1 == CommentLoader.class.hashCode())
      {
        if (message.what == 512)
        {
          // The list is changed in place because the adapter keeps a reference to this same
          // object; assigning a new list would leave the adapter showing the old one.
          m_comments.clear();
          // Unchecked cast that relies on CommentLoader putting a List of String maps in obj.
          m_comments.addAll((List<Map<String, String>>) message.obj);
          showComments();
        }
        
        // The spinner is hidden for every CommentLoader message, whatever its what value.
        ProgressBar pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.INVISIBLE);
      }

    }
  };

  private List<Map<String, String>> m_comments = new ArrayList<Map<String, String>>();

  /**
   * Binds one row per map. Each map must hold non-null "FROM_NAME" and "MESSAGE" values, because
   * toString is called on both.
   */
  public class CommentAdapter extends BaseAdapter
  {
    private final String TAG = CommentAdapter.class.getSimpleName();
    private List<? extends Map<String, ?>> m_data;
    private LayoutInflater m_Inflater;
    private Context mCtx;

    public CommentAdapter(Context ctx, List<? extends Map<String, ?>> data)
    {
      this.mCtx = ctx;
      this.m_Inflater = LayoutInflater.from(ctx);
      this.m_data = data;
    }

    @Override
    public int getCount()
    {
      return m_data.size();
    }

    @Override
    public Object getItem(int position)
    {
      return m_data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      // The position doubles as the row id, so ids are not stable when the list changes.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // A new row is inflated and its TextViews are looked up once. The holder is stored as the
      // view's tag, so a recycled row skips findViewById.
      if (convertView == null)
      {
        convertView = m_Inflater.inflate(R.layout.comment_list, null);
        holder = new ViewHolder();
        holder.fromName = (TextView) convertView.findViewById(R.id.tv_from_name);
        holder.message = (TextView) convertView.findViewById(R.id.tv_comment);
        ImageView iv_photo = (ImageView)convertView.findViewById(R.id.iv_photo);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();        
      }

      holder.fromName.setText(m_data.get(position).get("FROM_NAME").toString());
      holder.message.setText(m_data.get(position).get("MESSAGE").toString());
      return convertView;
    }

    private class ViewHolder
    {
      TextView fromName;
      TextView message;
    }
  }

  /**
   * Worker that sends the message as a comment when it has one, then loads the content's comments
   * from the server and reports 512 with them.
   */
  public class CommentLoader extends ImplementationHolderAwareRunnable
  {
    private final String TAG = CommentLoader.class.getSimpleName();
    private Context m_ctx;
    private Handler m_handler;
    private Message m_msg;
    private String m_content_id;
    private String m_message;
    public volatile boolean isStop = false;
    public boolean isSuccess = true;

    public CommentLoader(Context ctx, Handler hd, String cid)
    {
      this.m_ctx = ctx;
      this.m_handler = hd;

      this.m_msg = new Message();
      this.m_msg.arg1 = CommentLoader.class.hashCode();

      this.m_content_id = cid;
    }

    /**
     * Chains to the three-argument constructor, so arg1 and the content id are set the same way;
     * only this form triggers a post.
     */
    public CommentLoader(Context ctx, Handler hd, String cid, String message)
    {
      this(ctx, hd, cid);
      this.m_message = message;
    }
    
    private void downloadImage(String url, File output)
    {
      try
      {
        String msg = "download image-->" + url;
        URL conn_url = new URL(url);
        URLConnection conn = conn_url.openConnection();
        
        InputStream is = conn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        int current = 0;
        while((current = bis.read()) != -1)
        {
          baf.append((byte) current);
        }

        FileOutputStream fos = new FileOutputStream(output);
        fos.write(baf.toByteArray());
        fos.close();
      }
      catch (IOException e)
      {
        String msg ="Error:"+e;
      }
    }

    public void run()
    {
      ROContentManager contents = getImplemetationHolder().getROContentManager();
      // For example, pressing send with an empty box skips addComment and only reloads the list.
      if (m_message != null && m_message.length() > 0)
        isSuccess = contents.addComment(m_content_id, m_message);
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      // Each comment becomes a map keyed exactly as CommentAdapter.getView reads it.
      for (ROComment comment : contents.getComments(m_content_id))
      {
        Map<String, String> row = new HashMap<String, String>();
        row.put("FROM_NAME", comment.getFromName());
        row.put("MESSAGE", comment.getMessage());
        rows.add(row);
      }
      // A fresh list per run; the handler copies it into m_comments rather than keeping it.
      m_msg.obj = rows;
      m_msg.what = 512;
      // There is no try block, so an exception from the content manager ends the thread without
      // sending any message.
      m_handler.sendMessage(m_msg);
    }
  }

  private void showComments()
  {
    m_comment_adapter.notifyDataSetChanged();
    // Runs after the refresh, so an empty result still clears any old rows before the notice
    // appears.
    if (m_comments.size() == 0)
    {
      AppUtils.showMessage(m_context, R.string.msg_no_comments);
    }
  }

  @Override
  public void onBackPressed()
  {
    finish();
    // Called right after finish so the slide-down animation applies to this exit.
    overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set before setContentView so the inflated layout picks up the theme.
    setTheme(R.style.Transparent);
    setContentView(R.layout.comments);
    this.m_context = this;

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // Needs extras on the starting intent; getExtras returns null without them, and the call would
    // then throw.
    m_content_id = bundle.getString("ContentID");

    ListView clcv = (ListView) findViewById(R.id.lv_comment);
    this.m_comment_adapter = new CommentAdapter(this, m_comments);
    clcv.setAdapter(m_comment_adapter);

    Button btn_send = (Button) findViewById(R.id.btn_send);
    btn_send.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String message = ((EditText) findViewById(R.id.et_comment)).getText().toString();
        findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        // Each press starts a new thread without checking the network, unlike the initial load
        // below.
        new MyThread(new CommentLoader(Comments.this, commentHandler, m_content_id, message)).start();
      }
    });
    ProgressBar pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
    // Without a network the spinner is hidden and nothing is loaded, so the empty-list notice is
    // not shown either.
    if(Utils.hasNetwork())
    {
      pb_loading.setVisibility(View.VISIBLE);
      MyThread threadA = new MyThread(new CommentLoader(this, commentHandler, m_content_id));
      threadA.start();
    }
    else
    {
      pb_loading.setVisibility(View.INVISIBLE);
    }
  }
}
