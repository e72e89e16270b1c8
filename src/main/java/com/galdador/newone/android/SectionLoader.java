/*
 * Mirrors the server's section list and clipboard list into the local database, then notifies a
 * handler. run opens the database adapter and fetches remote sections. Inside one transaction it
 * deletes local sections the server no longer lists and inserts or updates the rest, giving each
 * new row a channels entry; the sync mode picks which of these two phases run. Clipboards follow
 * in a second transaction and always get both phases. getDeltaSectionList and
 * getDeltaClipboardList supply the local-only IDs, and isStop, set from another thread, cuts the
 * per-item loops short and suppresses the final message.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Utils;
import com.libs.utils.BaseAppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROClipBoard;
import org.pribeno.rodata.ROSection;

public class SectionLoader extends ImplementationHolderAwareRunnable {

	private final String TAG = SectionLoader.class.getSimpleName();
	/**
	 * Byte threshold for one ranged connection in downloadImage: 1,048,576 (512*1024*2); the inner
	 * read loop keeps going until this count is reached.
	 */
	private static final int MAX_HTTP_DOWNLOAD_SIZE = 512 * 1024 * 2;
	/**
	 * Largest single read buffer, 524,288 bytes; a smaller buffer is allocated when fewer bytes
	 * than this remain.
	 */
	private static final int MAX_BUFFER_SIZE = 512 * 1024;
	private Handler m_handler;
	private Message m_msg;
	private OneDbAdapter m_dbadapter;
	//default 0 = do full sync, 1 = only insert/update delta, 2 = only delete removed data after sync.
	private int m_sync_mode = 0; 
	
	public static final int SYNC_MODE_ALL = 0;
	public static final int SYNC_MODE_APPEND = 1;
	public static final int SYNC_MODE_DELETE = 2;
	
	/**
	 * Volatile so a stop request from another thread is seen by the loops in run; it is checked
	 * between items, not during a database call.
	 */
	public volatile boolean isStop = false;
	public boolean isSuccess = true;
	private Context m_ctx = Utils.getAppContext();
	
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 1;
	
	public SectionLoader(Handler handler, int sync_mode){
		super();
		
		m_handler = handler;
		m_sync_mode = sync_mode;
		// One Message is built per loader and filled in by run; arg1 carries this class's hash
		// code so the receiving handler can tell which loader sent it.
		m_msg = new Message();
		m_msg.arg1 = SectionLoader.class.hashCode();
	}
	
	
	/**
	 * Downloads www_path through a temporary save_path.part file so that a broken transfer can
	 * resume. Returns the finished file, or null when offline or on any IOException; on that path
	 * the open streams and the connection are closed and the .part file is kept for the next
	 * attempt.
	 */
	private File downloadImage(String www_path, String save_path){
		File f3 = null;
		InputStream ins = null;
		OutputStream ous = null;
		HttpURLConnection urlc = null;
		try {
			BaseAppUtils.debug(TAG, "download section image source url-->"+www_path);
	        File f = new File(save_path + ".part");
	        f3 = new File(save_path);

            if(isOnline()){
				 long downloadFileSize = 0;
				 long fileLength = 0;
	
	             URL url = new URL(www_path);
	             urlc = (HttpURLConnection)url.openConnection();
		         urlc.setRequestMethod("GET");
		         urlc.connect();
		         // This first connection only learns the total size; the body comes from the
		         // ranged requests below.
		         fileLength = urlc.getContentLength();
		         urlc.disconnect();
		         BaseAppUtils.debug(TAG,"fileOuput");
		 	     // An existing .part file is appended to, and its length becomes the resume
		 	     // offset: a 300,000-byte .part of a 700,000-byte image makes the first request
		 	     // ask for bytes=300000-.
		 	     if(f.exists()){
		 	       ous = new FileOutputStream(f, true);
		 	       downloadFileSize = f.length();
		 	     }else{
		 	       ous = new FileOutputStream(f, false);
		         }
		
			 	 // resume the download with ranged requests, at most MAX_HTTP_DOWNLOAD_SIZE bytes per connection
			 	 while(downloadFileSize < fileLength){
			           url = new URL(www_path); 
				       urlc = (HttpURLConnection)url.openConnection();
				       urlc.addRequestProperty("RANGE", String.format("bytes=%d-", downloadFileSize));
				       urlc.setRequestMethod("GET");
				       urlc.connect();
				       ins = urlc.getInputStream();
				       int downloadedCount = 0;
	
				       byte[] bufs;
				       while(downloadedCount < MAX_HTTP_DOWNLOAD_SIZE){
				    	 // The buffer is capped at the bytes still missing: with 400,000
				    	 // remaining, a 400,000-byte buffer is used instead of 524,288, so writes
				    	 // stop at fileLength.
				    	 if(fileLength-downloadFileSize > MAX_BUFFER_SIZE){
					       bufs = new byte[MAX_BUFFER_SIZE]; 
				    	 }else{
					       bufs = new byte[(int) (fileLength-downloadFileSize)]; 
				    	 }
				    	 
				    	 int read_len = ins.read(bufs);
				         // End of stream ends this connection early; the outer loop then opens a
				         // new ranged request from the updated offset.
				         if(read_len != -1){
				        	 ous.write(bufs, 0, read_len);
				        	 downloadFileSize += read_len;
				             downloadedCount+=read_len;
				             
				             int percent = Math.round(downloadFileSize*100/fileLength);
				           }else{
				             break;
				           }
					 }
				       
				       ins.close();
				       urlc.disconnect();
				   }
				   
				   // The .part stream is closed before the file is reread and copied to save_path,
				   // and the .part file is deleted only after the copy.
				   ous.close();
				   ous=null;
				   
			       BaseAppUtils.debug(TAG,"copy file: "+f.getAbsolutePath()+"-->"+f3.getAbsolutePath());
				   InputStream in = new FileInputStream(f);
				   OutputStream out = new FileOutputStream(f3);
	
				   byte[] bufs = new byte[1024];
				   int len;
				   while ((len = in.read(bufs)) > 0) {
				       out.write(bufs, 0, len);
				   }
				   
				   in.close();
				   out.close();
				   f.delete();
				   return f3;
             }  
	   } catch (IOException e) {
		   BaseAppUtils.debug(TAG, "Error:"+e);
		   closeQuietly(ous);
		   closeQuietly(ins);
		   if(urlc != null) urlc.disconnect();
           return null;
	   }
       return null;
	}

	/**
	 * Used on the error path so a failing close cannot throw out of the catch block; the error is
	 * only logged.
	 */
	private void closeQuietly(Closeable c){
		if(c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			BaseAppUtils.debug(TAG, "Error:"+e);
		}
	}

	/**
	 * Returns the IDs of clipboards stored locally but absent from remote_clipboard. All local
	 * ClipboardID values are collected through the cursor callback, then each remote ID is
	 * removed: local [5, 7, 9] and remote [7, 11] leave [5, 9].
	 */
	private List<String> getDeltaClipboardList(final ROClipBoard[] remote_clipboard){
		final List<String> deltalist = new ArrayList<String>();
		
		m_dbadapter.getClipBoards(new ICursorHandler(){

			@Override
			public boolean fetch(Cursor cur) {
				String did = cur.getString(cur.getColumnIndex("ClipboardID"));
				BaseAppUtils.debug(TAG, new StringBuilder().append("on database clipboard_id:").append(did).toString());
				deltalist.add(did);
				
				return false;
			}

			@Override
			public boolean onError(Exception ex) {
				return false;
			}
			
		});

		for(ROClipBoard clipboard : remote_clipboard){
			// indexOf compares strings, so IDs must match textually, and remove(int) drops only
			// the first occurrence.
			int index = deltalist.indexOf(clipboard.getID());
			if(index>-1){
				deltalist.remove(index); 
			}
		}
		
		return deltalist;
	}
	
	/**
	 * Same subtraction as getDeltaClipboardList, over the ID column of stored sections and each
	 * remote getSectionID; what remains are the sections to delete.
	 */
	private List<String> getDeltaSectionList(final ROSection[] remote_sections){
		final List<String> deltalist = new ArrayList<String>();
		
		m_dbadapter.getSections(new ICursorHandler(){

			@Override
			public boolean fetch(Cursor cur) {
				String did = cur.getString(cur.getColumnIndex("ID"));
				BaseAppUtils.debug(TAG, new StringBuilder().append("on database section_id:").append(did).toString());
				deltalist.add(did);
				
				return false;
			}

			@Override
			public boolean onError(Exception ex) {
				return false;
			}
			
		});

		for(ROSection section : remote_sections){
			int index = deltalist.indexOf(section.getSectionID());
			if(index>-1){
				deltalist.remove(index); 
			}
		}
		
		return deltalist;
	}
	
	/**
	 * Any exception, including the null returned by getActiveNetworkInfo when no network is
	 * active, is reported as offline.
	 */
	private boolean isOnline() {
		try{
			ConnectivityManager cm = (ConnectivityManager)m_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }catch(Exception ex){
	    	return false;
	    }
	}

	
	@Override
	public void run() {
		long loadstart = System.currentTimeMillis();
		
		BaseAppUtils.debug(TAG, "start load section from network.");
		// The adapter comes from the implementation holder on each run and is closed in the
		// finally block below.
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		
			m_dbadapter.open();
			
			try{
			ROSection[] remote_section = getImplemetationHolder().getROSectionManager().loadSectionList();
			
			// A null or empty section list, or a stop request, skips the whole section phase, so
			// an empty server response deletes no local section.
			if(remote_section != null && !isStop && remote_section.length > 0){
				BaseAppUtils.debug(TAG, "load section from server >> section count:"+remote_section.length+", time:"+(System.currentTimeMillis()-loadstart)+"ms");
				m_dbadapter.beginTransaction();
				
				//remove no longer exist data.
				if(m_sync_mode == SYNC_MODE_ALL || m_sync_mode == SYNC_MODE_DELETE){
					// Only SYNC_MODE_ALL and SYNC_MODE_DELETE reach this; local IDs are parsed as
					// int here, while the upserts below parse with Long.
					List<String> deltalist = getDeltaSectionList(remote_section);
					for(int i=0; i<deltalist.size(); i++){
						BaseAppUtils.debug(TAG, "delete section --> id: "+deltalist.get(i).toString());
						m_dbadapter.deleteSection(Integer.parseInt(deltalist.get(i).toString()));
						m_dbadapter.yieldIfContendedSafely();
					}
				}
				
	
				// Any mode value other than the three constants skips both phases but still
				// commits the empty transaction below.
				if(m_sync_mode == SYNC_MODE_ALL || m_sync_mode == SYNC_MODE_APPEND){
				  long id = 0;
				  ContentValues cv = new ContentValues();
				  
				  for(ROSection remote : remote_section){
					  // A stop request ends the loop, yet the rows already written are still
					  // committed below.
					  if(isStop) break;
					  
					  BaseAppUtils.debug(TAG, "section id: "+remote.getSectionID());
					  
					  cv.clear();
					  id = Long.parseLong(remote.getSectionID());
		              cv.put("Name", remote.getSectionName());
		              cv.put("KeyWord", remote.getKeyWordString());
		              cv.put("Sources", remote.getSourceIDString());
		              cv.put("Url", remote.getLink());
		              // Negative section IDs are flagged as default: id -2 stores IsDefault "1",
		              // id 14 stores "0".
		              cv.put("IsDefault", (id<0)?"1":"0");
			          cv.put("Image", remote.getImg());
	
		              // New sections also get a channels row of ChannelType 1 that points at the
		              // inserted row through ID_ROW, with Page "0" and ShowOrder "999999".
		              if(m_dbadapter.SectionExists(id)){
		            	BaseAppUtils.debug(TAG, "update section --> id: "+remote.getSectionID());
			            m_dbadapter.update("sections", cv, String.valueOf(id));
		              }else{
		            	BaseAppUtils.debug(TAG, "insert section --> id: "+remote.getSectionID());
				        cv.put("ID", remote.getSectionID());
				        long id_row = m_dbadapter.insert("sections", cv);
	
				        // Cleared because cv still holds the section columns, which the channels
				        // insert must not carry.
				        cv.clear();
			        	cv.put("ID", remote.getSectionID());
			        	cv.put("ID_ROW", id_row);
				        cv.put("ChannelType", 1);
				        cv.put("Page", "0");
				        cv.put("ShowOrder", "999999");
				        m_dbadapter.insert("channels", cv);
		              }
		              m_dbadapter.yieldIfContendedSafely();
				  }
				}
				m_dbadapter.setTransactionSuccessful();
				m_dbadapter.endTransaction();
			}
		
			loadstart = System.currentTimeMillis();
			ROClipBoard[] remote_clipboard = getImplemetationHolder().getROClipBoardManager().getClipBoards();
			
			// Clipboards sync regardless of m_sync_mode. Unlike sections, an empty remote array
			// still enters this block, so every local clipboard is deleted.
			if(remote_clipboard != null && !isStop){
				BaseAppUtils.debug(TAG, "load section from server >> clipboard count:"+remote_clipboard.length+", time:"+(System.currentTimeMillis()-loadstart)+"ms");
				
				List<String> deltalist = getDeltaClipboardList(remote_clipboard);
				m_dbadapter.beginTransaction();
				for(int i=0; i<deltalist.size(); i++){
					BaseAppUtils.debug(TAG, "delete section --> id: "+deltalist.get(i).toString());
					m_dbadapter.deleteClipBoard(Integer.parseInt(deltalist.get(i).toString()));
					m_dbadapter.yieldIfContendedSafely();
				}
				
			  BaseAppUtils.debug(TAG, "clipboard count:" + remote_clipboard.length);
				
			  ContentValues cv = new ContentValues();
			  long id = 0;

			  for(ROClipBoard remote : remote_clipboard){
				  if(isStop) break;

				  BaseAppUtils.debug(TAG, "clipboard id: "+remote.getID());
				  
				  cv.clear();
				  id = Long.parseLong(remote.getID());
		          cv.put("Name", remote.getName());
		          cv.put("Owner", remote.getOwner());
				  
		          // Same upsert pattern as sections, but new clipboards get channels rows of
		          // ChannelType 2, and the update key is the remote ID string.
		          if(m_dbadapter.ClipboardExists(id)){
		        	BaseAppUtils.debug(TAG, "update clipboard --> id: "+remote.getID());
		        	m_dbadapter.update("clipboards", cv, remote.getID());
		          }else{
		        	  BaseAppUtils.debug(TAG, "insert clipboard --> id: "+remote.getID());
		        	  cv.put("ClipboardID", remote.getID());
				      long id_row = m_dbadapter.insert("clipboards", cv);
	
			          cv.clear();
		        	  cv.put("ID", remote.getID());
		        	  cv.put("ID_ROW", id_row);
		              cv.put("ChannelType", 2);
		              cv.put("Page", "0");
		              cv.put("ShowOrder", "999999");
				      m_dbadapter.insert("channels", cv);
		          }
		          m_dbadapter.yieldIfContendedSafely();
				}
				
				m_dbadapter.setTransactionSuccessful();
				m_dbadapter.endTransaction();
			}
			// Set only after both phases finish; an exception leaves run through the finally block
			// and skips this and the send below.
			m_msg.what = 512;
			}finally{
				m_dbadapter.close();
			}
			// A stopped loader sends nothing; otherwise the handler gets what 512 after a 5000 ms
			// delay.
			if(!isStop){
				m_handler.sendMessageDelayed(m_msg,5000);
			}
	}

}
