/*
 * Metadata record for an image, stored in the "MaterialImages" table. ColumnEnum maps each string
 * field to its column, and several names differ from their columns. downloadImage passes a URL to
 * a ManagedImageView, which loads it. clone gives a shallow copy through Object.clone, which works
 * only because the class implements Cloneable.
 */
package com.libs.dataBase;

import android.os.Handler;

import com.galdador.logger.Utils.BaseDao;
import com.libs.framworks.ManagedImageView;
import com.libs.utils.ImplemetationHolder;

public class ImageObject extends BaseDao implements Cloneable {
	private static final long serialVersionUID = -1408664391671499270L;
	/**
	 * Field and column names differ for some entries: id maps to "ThumbNailImg", group to
	 * "ImageGroup", and the rest to capitalised forms such as "Url" or "UpdateTime".
	 */
	public static enum ColumnEnum implements EColumnEnum {
		
		author("author", "Author"),
		dateTime("dateTime", "DateTime"),
		expirationDate("expirationDate", "ExpirationDate"),
		group("group", "ImageGroup"),
		id("id", "ThumbNailImg"),
		status("status", "Status"),
		type("type", "Type"),
		url("url", "Url"),
		updateTime("updateTime", "UpdateTime")
		;
		
		private String fieldName;
		private String DBColName;
		private ColumnEnum (String fieldName, String DBColName){
			this.fieldName=fieldName;
			this.DBColName = DBColName;
		}
		public String GetFieldName(){
			return fieldName;
		}
		public String getDBColName() {
			return DBColName;
		}
	}

	protected String url;
	
	protected String dateTime;
	
	protected String updateTime;
	
	protected String group;
	
	protected String id;
	
	protected String status;
	
	protected String expirationDate;
	
	protected String type;
	
	protected String author;
	
	private int baseWidth = 50;
	
	private int baseHeight = 50;

	public ImageObject() {
	}
	
	public ImageObject clone() throws CloneNotSupportedException {
	        return (ImageObject)super.clone();
	}

	/**
	 * Disables layout requests on the view before setting its source, and uses the url parameter
	 * rather than this object's url field.
	 */
	public void downloadImage(ManagedImageView myAvatarView,String url, Handler backHandler , ImplemetationHolder holderImplement)
	{
		myAvatarView.setSkipRequestLayout(true);
		myAvatarView.setSrcUrl(url, holderImplement);
	}
	
	
	/**
	 * Delegates with a null handler.
	 */
	public void downloadImage(ManagedImageView myAvatarView,String url,  ImplemetationHolder holderImplement)
	{
		this.downloadImage(myAvatarView, url, null, holderImplement);
	}
	
	public String getAuthor() {
		return author;
	}

	@Override
	public EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getGroup() {
		return group;
	}

	@Override
	public String getId(){
		return this.id;
	}


	/**
	 * Returns null here, whereas DbPreference names its key column.
	 */
	@Override
	public String getPKey() {
	return null;	
	}
	
	public String getStatus() {
		return status;
	}

	@Override
	public String getTableName() {
		return "MaterialImages";
	}

	
	public String getType() {
		return type;
	}

	public String getURL() {
		return url;
	}

	
	public String getUpateTime() {
		return updateTime;
	}

	public void setAuthor(String author) {
		this.author = author;
	}


	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The parameter name differs, but the value goes into url, which ColumnEnum maps to the "Url"
	 * column.
	 */
	public void setURL(String thumbnailImg) {
		this.url = thumbnailImg;
	}

	public void setUpateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
