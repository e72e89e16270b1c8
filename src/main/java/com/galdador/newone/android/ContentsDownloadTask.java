/*
 * Keeps a channel's content cached locally, one round at a time, on the AsyncTask background
 * thread. In each round the channel type selects the section loader (1) or the clipboard loader
 * (2). Each loader asks the local database for up to 24 item ids not yet loaded, fetches the
 * content, writes each item to a cache file named by the md5 of its id, and inserts a "contents"
 * row that points at that file. After a round the UI thread broadcasts GET_CONTENTS with the owner
 * id. The loop then waits until next() clears isWait, or until the task is cancelled.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galdador.util.ImplemetationHolder;
import com.libs.utils.BaseAppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.pribeno.rodata.ROClipBoardContent;
import org.pribeno.rodata.ROContent;

public class ContentsDownloadTask extends AsyncTask<String, Integer, String> {
	
	private static final String TAG = ContentsDownloadTask.class.getSimpleName();
	private ChannelObject m_channel;
	private Context       m_context;
	/**
	 * Written by next() on the caller's thread and read by the background loop, so it is volatile;
	 * false means start a round, true means wait.
	 */
	private volatile boolean isWait = false;
	public ContentsDownloadTask(Context ctx , ChannelObject channel) {
		m_context = ctx;
		m_channel = channel;
	}

	private void loadClipboardContent() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		//open database
		OneDbAdapter dbadapter = getImplementationHolder().getOneDbAdapter();
		dbadapter.open();
		
		try{
			// Only the number of ids matters here; an empty result returns early and the finally
			// block still closes the database.
			String[] gcids = dbadapter.getClipBoardUnloadContenIds(String.valueOf(m_channel.ownerId), 24);
			if(gcids.length == 0){
				//all contents are cached in local db
				return;
			}
			long startTime = System.currentTimeMillis();
			BaseAppUtils.debug(TAG, "ROClipBoardManager.getClipBoardContents: "+BaseAppUtils.Join(gcids,",",""));
			// This request uses the owner id alone, so gcids only gate it and appear in the log;
			// an exception thrown here leaves the method through the finally block.
			ROClipBoardContent[] contents = getImplementationHolder().
					getROClipBoardManager().getClipBoardContents(String.valueOf(m_channel.ownerId));
			long estimatedTime = System.currentTimeMillis() - startTime;
			BaseAppUtils.debug(TAG, "load content from server >> data count:"+contents.length+", time:"+estimatedTime+"ms");
			//save contents into local database
			BaseAppUtils.debug(TAG, "section id:"+m_channel.ownerId+", data count:"+contents.length);
			ContentValues cv = new ContentValues();
			for(int s2=0; s2<contents.length; s2++){
				ROClipBoardContent content = contents[s2];
				// Items already stored are skipped entirely, so no file is written and no row is
				// inserted for them.
				if(!dbadapter.ContentExists(String.valueOf(content.getID()))){
					//dump data into file
					File dumpFile = new File(getImplementationHolder().getVariableStore().getCacheDir(),
							BaseAppUtils.md5(String.valueOf(content.getID())));
					// The file name comes from the md5 of the id, so an id always maps to the same
					// file, and an existing file is reused without being rewritten.
					if(!dumpFile.exists()){
						FileWriter writer = null;
						try {
							writer = new FileWriter(dumpFile);
							writer.append(content.getString());
							writer.flush();
							writer.close();
						} catch (Exception e) {
							e.printStackTrace();
							// A failed write removes the partial file and skips the row, so no
							// inserted row points at a missing file.
							dumpFile.delete();
							continue;
						} finally {
							if (writer != null) {
								try { writer.close(); } catch (IOException ignored) { }
							}
						}
						BaseAppUtils.debug(TAG, "write content to:"+dumpFile.getAbsolutePath());
					}
					//insert data
					cv.clear();
					cv.put("ContentID", content.getID());
					cv.put("uuid", "");
					String imgURL = content.getImgURL();
					// For example, a null or empty image URL stores "0", and any other value
					// stores "1".
					cv.put("HasImage", (imgURL!=null&&!imgURL.equals(""))?"1":"0");
					cv.put("Content", dumpFile.getAbsolutePath());
					// cal is read once per call, so every row inserted in one round gets the same
					// ModifiedDate.
					cv.put("ModifiedDate", sdf.format(cal.getTime()));
					dbadapter.insert("contents", cv);
					dbadapter.yieldIfContendedSafely();
				}
			}
		}finally{
			//close database
			dbadapter.close();
		}
	}
	
	private void loadSectionContent() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		//open database
		OneDbAdapter dbadapter = getImplementationHolder().getOneDbAdapter();
		dbadapter.open();
		//fetch contents from Network
		try{
			String[] gcids = dbadapter.getSectionUnloadContenIds(String.valueOf(m_channel.ownerId), 24);
			if(gcids.length == 0){
				//all contents are cached in local db
				return;
			}
			long startTime = System.currentTimeMillis();
			BaseAppUtils.debug(TAG, "Utils.getImplemetationHolder().getROContentManager().getMultiContents:"+BaseAppUtils.Join(gcids,",",""));
			ROContent[] contents = null;
			try {
				contents = getImplementationHolder().
				getROContentManager().getMultiContents(gcids);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(contents == null){
				//nothing could be loaded from server
				return;
			}
			long estimatedTime = System.currentTimeMillis() - startTime;
			BaseAppUtils.debug(TAG, "load content from server >> data count:"+contents.length+", time:"+estimatedTime+"ms");
			
			//save contents into local database
			BaseAppUtils.debug(TAG, "section id:"+m_channel.ownerId+", data count:"+contents.length);
			ContentValues cv = new ContentValues();
			for(int s2=0; s2<contents.length; s2++){
				com.libs.dataBase.ROContent content = contents[s2];
				//dump data into file
				File dumpFile = new File(getImplementationHolder().getVariableStore().getCacheDir(),
						BaseAppUtils.md5(content.getContentID()));
				// Unlike the clipboard path, the file is written before the database check, so a
				// file can be created for an id that is already stored.
				if(!dumpFile.exists()){
					FileWriter writer = null;
					try {
						writer = new FileWriter(dumpFile);
						writer.append(content.getString());
						writer.flush();
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
						dumpFile.delete();
						continue;
					} finally {
						if (writer != null) {
							try { writer.close(); } catch (IOException ignored) { }
						}
					}
					BaseAppUtils.debug(TAG, "write content to:"+dumpFile.getAbsolutePath());
				}
				if(!dbadapter.ContentExists(content.getContentID())){
					//insert data
					cv.clear();
					cv.put("ContentID", content.getContentID());
					cv.put("uuid", "");
					String imgURL = content.getImgURL();
					cv.put("HasImage", (imgURL!=null&&!imgURL.equals(""))?"1":"0");
					cv.put("Content", dumpFile.getAbsolutePath());
					cv.put("ModifiedDate", sdf.format(cal.getTime()));
					dbadapter.insert("contents", cv);
				}
			}
		}finally{
			//close database
			dbadapter.close();
		}
	}
	
	protected String loadChannelContent() {
		// While waiting, the loop keeps polling isCancelled() and isWait with no sleep. A cancel
		// ends the task with a null result.
		while(!isCancelled()){
			if(!isWait){
				// Any other channel type loads nothing, but the round still publishes progress and
				// then waits.
				switch (m_channel.channelType) {
				case 1: {
					//section channel: load content from network and save into local database
					loadSectionContent();
				}break;
				case 2: {
					//clipboard channel: load content from network and save into local database
					//page size is 24
					loadClipboardContent();
				}break;
				default:
					break;
				}
				publishProgress(0);
				// If next() is called while a round is still running, this assignment overwrites
				// it, and that call does not trigger another round.
				isWait = true;
			}
		}
		return null;
	}
	
	public void next(){
		// Starts exactly one more round if the loop is idle.
		isWait = false;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return loadChannelContent();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Intent intent = new Intent("com.galdador.newone.android.GET_CONTENTS");
		intent.putExtra("ID", m_channel.ownerId);
		m_context.sendBroadcast(intent);
	}
	
	ImplemetationHolder getImplementationHolder(){
		return null;
	}
}
