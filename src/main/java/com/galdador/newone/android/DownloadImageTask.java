package com.galdador.newone.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.libs.utils.BaseAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * doInBackground calls fetchFile(), which in this class returns null; progress and completion are
 * only logged. onPostExecute reads the result's path, so it expects a non-null file. isOnline
 * reports connectivity through the context's ConnectivityManager.
 */
public class DownloadImageTask extends AsyncTask<String, Integer, File> {
	private final String        TAG = DownloadImageTask.class.getSimpleName();
	private Context             m_ctx;
	//file download process
	private static final int MAX_BUFFER_SIZE = 1024;
	private static final int MAX_HTTP_DOWNLOAD_SIZE = 10240;
	//file cached
	private File                tmpFile;
	private File                targetFile;
	private ProgressDialog      progressDialog;
	private double              fileSize;
	private double              downloaded;
	private ByteArrayOutputStream     out;
	//url
	private String              m_Url;
	private String  			m_TypeCode;
	// Status codes
	public static final int		DOWNLOADING = 0;
	/**
	 * The status field starts at DOWNLOADING, and the constructor sets it to DOWNLOADING again.
	 */
	public static final int		COMPLETE    = 1;
	//file download status
	private int  			    status = DOWNLOADING;
	
	public DownloadImageTask() {
		Context ctx = m_ctx != null ? m_ctx.getApplicationContext() : null;
		tmpFile = null;
		targetFile = null;
		// The byte counters are doubles and start from zero for each new task.
		fileSize = 0;
		downloaded = 0;
		status = DOWNLOADING;
	}

	@Override
	protected void onPreExecute() {
	}

	protected File fetchFile() {
		return null;
	}
	
	@Override
	protected void onPostExecute(File result) {
		BaseAppUtils.debug(TAG,"download completed. file:"+result.getAbsolutePath());
		BaseAppUtils.debug(TAG,"image download complete ---> "+result.getAbsolutePath());
	}
	
	@Override
	protected void onProgressUpdate(Integer... values){
		BaseAppUtils.debug(TAG,"onProgressUpdate :"+values[0]);
	}

	@Override
	protected File doInBackground(String... params) {
		return fetchFile();
	}

	public boolean isOnline() {
		// No active network gives a null NetworkInfo, and a missing context fails the same way;
		// both end in the catch and return false.
		try {
			ConnectivityManager cm = (ConnectivityManager) m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Returns true for a network that is connecting as well as one that is connected.
			if (ni.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
