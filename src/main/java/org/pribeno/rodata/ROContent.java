/*
 * Models one content item, adding preview, limit time, bookmark, publisher, like, reply and read
 * fields, all strings, to the base content class. Bookmark state lives in the local
 * ArticleBookmarks table reached through the holder's OneDbAdapter: addToBookmark inserts or
 * re-marks a row, deleteFromBookmark clears or removes it, and isBookmark reads it back.
 * downloadImage loads an image into a ManagedImageView, notifies an optional Handler and callback,
 * then records the URL as thumbnail in the background. getDateTimeParsed turns the inherited date
 * string into a Date, falling back to the current time.
 */
package org.pribeno.rodata;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.google.gson.annotations.Expose;
import com.libs.framworks.ManagedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

@SuppressLint("NewApi")
public class ROContent  extends com.libs.dataBase.ROContent {

	private static final long serialVersionUID = 6834275074362886155L;
	
	@Expose
	private String contentPreview;
	@Expose
	private String limitDateTime;
	/**
	 * "1": bookmarked, "0": not a bookmark
	 */
	@Expose
	private String bookmarkStatus;
	
	/**
	 * Publisher id
	 */
	@Expose
	private String publisherID;
	@Expose
	private String recieveTime;
	@Expose
	private String likes;
	@Expose
	private String likedbyme;
	@Expose
	private String isRead;
	@Expose
	private String replies;
	
	/**
	 * Returns the first section linked to this content, in the map's iteration order, whose ID is
	 * not "-99"; returns null when there are none or only that one.
	 */
	public  ROSection getSection(ImplemetationHolder holder){
		
		for(ROSection section : holder.getROContentManager().getSectionsByContent(this.getContentID()).values()){
			if(!section.getSectionID().equals("-99")){
				return section;
			}
		}
		return null;
		
	}

	public String getContentPreview() {
		return contentPreview;
	}

	public void setContentPreview(String contentPreview) {
		this.contentPreview = contentPreview;
	}
	
	/**
	 * Returns the insert's result, or, when the insert reports a negative value, the update's
	 * result; that fallback rewrites only BookmarkStatus and newUpdate, so the stored DateTime and
	 * SectionID keep their earlier values.
	 */
	public long addToBookmark(ImplemetationHolder holder){
		OneDbAdapter db = holder.getOneDbAdapter();
		
		ContentValues val = new ContentValues();
		
		val.put("ContentID", getContentID());
		val.put("BookmarkStatus", "1");
		val.put("newUpdate", "1");
		val.put("SectionID", getSectionID());
		// The pattern uses the 24-hour hour field, so 14:05:00 is written as 14:05:00.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		val.put("DateTime", dt.format(new Date()));
		
		long rc = db.insert("ArticleBookmarks", val);
		
		if(rc < 0){
			// Already stored: just mark it as bookmarked again
			ContentValues values = new ContentValues();
			values.put("BookmarkStatus", "1");
			values.put("newUpdate", "1");
			return db.update("ArticleBookmarks", values, getContentID());
		}
		
		return rc;
	}
	
	/**
	 * After the parent decoding, and only for market installs, removes every occurrence of the
	 * Base64 text of the device's Android ID from the preview; trim() drops the newline that
	 * Base64.DEFAULT appends, and any exception leaves the preview as it was.
	 */
	@Override
	public ROContent decodeFulltext(){
		super.decodeFulltext();
		if(Utils.isInstalledFromMarket()){
			try {
				if(!TextUtils.isEmpty(contentPreview)){
					contentPreview = contentPreview.replace(Base64.encodeToString(Utils.getAndroidId().getBytes("UTF-8"),Base64.DEFAULT).trim(), "");
				}
			} catch (Exception e) {
				
			}
		}
		return this;
	}
	
	/***
	 * Removes this content from the bookmarks
	 * @return the number of affected rows
	 */
	public long deleteFromBookmark(ImplemetationHolder holder){
		
		OneDbAdapter db = holder.getOneDbAdapter();
        
		// With a logged-in user the row is kept with status "0" and newUpdate "1"; with none the
		// row is deleted outright.
		if(holder.getOneConfig().getOneUser()!=null){
			//If login to One server  just set the status
			ContentValues val = new ContentValues();
			val.put("BookmarkStatus", "0");
			val.put("newUpdate", "1");
			return db.update("ArticleBookmarks", val, this.getContentID());
		} else {
			return db.deleteBookmark(this.getContentID());
		}
	}
	
	/**
	 * Returns the Limit date and time in string format
	 * @return the limitDateTime
	 */
	public String getLimitDateTime() {
		return limitDateTime;
	}

	/**
	 * @param limitDateTime the limitDateTime to set
	 */
	public void setLimitDateTime(String limitDateTime) {
		this.limitDateTime = limitDateTime;
	}

	/**
	 * True only when a row for this content exists and its stored status is exactly "1"; the
	 * existence check comes first, so the status lookup runs only for stored IDs.
	 */
	public boolean isBookmark(ImplemetationHolder holder){
	
		OneDbAdapter db = holder.getOneDbAdapter();
		if(db.isIdExists("ArticleBookmarks", "CONTENTID", getContentID())){
			if(db.BookmarkcontentStatus(getContentID()).equals("1")){
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * @return the bookmarkStatus
	 */
	public String getBookmarkStatus() {
		return bookmarkStatus;
	}

	/**
	 * @param bookmarkStatus the bookmarkStatus to set
	 */
	public void setBookmarkStatus(String bookmarkStatus) {
		this.bookmarkStatus = bookmarkStatus;
	}
	
	/**
	 * Returns a publisher's id
	 * @return the publisherID
	 */
	public String getPublisherID() {
		return publisherID;
	}

	/**
	 * Sets a publisher's id
	 * @param publisherID the publisherID to set
	 */
	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	/**
	 * Keeps the receive time in this class's own field; neither accessor calls the parent.
	 */
	@Override
	public void setRecieveTime(String recieveTime) {
		this.recieveTime = recieveTime;
	}

	@Override
	public String getRecieveTime() {
		return recieveTime;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}
	
	public void setLikedByMe(String liked) {
		this.likedbyme = liked;
	}

	public String getLikedByMe() {
		return likedbyme;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getReplies() {
		return replies;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsRead() {
		return isRead;
	}
	
	/**
	 * A null or empty date string and one matching neither pattern both yield the current time, so
	 * callers cannot tell them from a real timestamp; the plain-seconds pattern is tried before
	 * the milliseconds one.
	 */
	public Date getDateTimeParsed(){
		
		if(TextUtils.isEmpty(getDateTime())){
			return new Date();
		}
		try {
			return DateUtils.parseDate(getDateTime(), new String[]{"yyyy-MM-dd'T'HH:mm:ssZZ","yyyy-MM-dd'T'HH:mm:ss'.'SSSZZ"});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Date();
	}
	
	public void downloadImage(final ManagedImageView view, final String url, final Handler handler, final com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks callbacks, final ImplemetationHolder holder){
		view.setSkipRequestLayout(true);
		view.setSrcUrl(url,new com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks() {
			
			@Override
			public void onComplete(BaseBitmapDrawable result) {
				// On completion the Handler gets a Message whose obj is the drawable before the
				// caller's callback runs; either may be null.
				if(handler != null){
				Message msgSend = new Message();
				msgSend.obj = result;
				handler.sendMessage(msgSend);
				}
				
				if(callbacks != null){
					callbacks.onComplete(result);
				}
				
				AsyncTask<String, Object, String> async = new AsyncTask<String, Object, String>() {

					// Stores the downloaded url as thumbnail when it changed
					protected String updateThumbnailUrl() {
						if(!TextUtils.isEmpty(url)){
							if(!url.equals(getThumbNailURL())){
								setThumbNailURL(url);
								holder.getROContentManager().updateLocal(ROContent.this, true,false);
							}
						}
						return null;
					}

					@Override
					protected String doInBackground(String... params) {
						return updateThumbnailUrl();
					}
				};
				// The thumbnail check and updateLocal run on a background thread, so the thumbnail
				// field is written off the thread that delivered onComplete; the update happens
				// only for a non-empty URL that differs from the stored one.
				async.execute("");
			}
		},holder);
	}
	/**
	 * The shorter overloads pass null for the Handler, the callback or both.
	 */
	public void downloadImage(final ManagedImageView view, final String url, final Handler handler,ImplemetationHolder holder){
		downloadImage(view,url,handler,null,holder);
	}
	
	public void downloadImage(final ManagedImageView view, final String url, final com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks callbacks,ImplemetationHolder holder){
		downloadImage(view,url,null,callbacks,holder);
	}
	
	public void downloadImage(final ManagedImageView view, final String url, ImplemetationHolder holder){
		downloadImage(view,url,null,null,holder);
	}
	
}
