/*
 * When run, posts a single message to the handler it was given; arg1 carries this class's hash
 * code so the receiving handler can tell which runner sent it. The message is created once in the
 * constructor and reused by run().
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ContentsLoader implements Runnable
{
	public class ContentImage
	{
		public String Url;
		public String Target;
	}
	private final String TAG = ContentsLoader.class.getSimpleName();
	private Context m_ctx;
	private Handler m_handler;
	private Message m_msg;
	private String m_section_id;
	/*database*/
	private OneDbAdapter m_dbadapter;
	public ContentsLoader(Context ctx, Handler handler, String section_id)
	{
		m_ctx = ctx;
		m_handler = handler;
		m_msg = new Message();
		m_section_id = section_id;
		m_msg.arg1 = ContentsLoader.class.hashCode();
	}

	/**
	 * Reads the whole response into memory one byte at a time, in a buffer that starts at 1024
	 * bytes and grows. Only after that does it write the output file. An IOException stops the
	 * download silently, and the caller gets no result.
	 */
	private void download_image(String url, File aOutputFile)
	{
		String LOG = "download image-->";
		try
		{
			LOG += url;
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			InputStream is = uc.getInputStream();
			BufferedInputStream bufferinstream = new BufferedInputStream(is);
			ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(1024);

			int current = 0;
			while ((current = bufferinstream.read()) != -1)
			{
				arrayBuffer.append((byte) current);
			}

			FileOutputStream filewrt = new FileOutputStream(aOutputFile);
			filewrt.write(arrayBuffer.toByteArray());
			filewrt.close();
		} catch (IOException e)
		{
			LOG = "Error:" + e;
		}
	}

	public volatile boolean isStop = false;
	public boolean isSuccess = true;
	@Override
	public void run()
	{
		m_handler.sendMessage(m_msg);
	}
}
