/*
 * Holds one notification: its type, the acting user, a content id and title, an optional share
 * target, keywords, sources and a content type. The fields are set together through the
 * setNotification overloads. Each shorter overload calls the nine-argument version and passes null
 * for the values it lacks.
 */
package org.pribeno;

import com.libs.utils.ROSocialType;

import java.util.Date;

public class Notification{

	private NotificationType type = null;
	private ROSocialType shareTo = null;
	private String userID = "";
	private String userName = "";
	private String id = ""; 
	private String title = "";
	/**
	 * These start as empty arrays, but the shorter overloads set keywords and sources to null, so
	 * check for null after setNotification.
	 */
	private String[] keywords = new String[0];
	private String[] sources = new String[0];
	/**
	 * setNotification never sets this, so getDate returns the time this object was built.
	 */
	private Date time = new Date();	
	private String contenttype = ""; 

	public String getContentType(){ return contenttype; } 
	
	
	public Date getDate(){ return time; }
	
	public String getID(){ return id; }
	
	public String[] getKeywords(){ return keywords; }
	
	public ROSocialType getShareType(){ return shareTo; }
	
	public String[] getSources(){ return sources; }
	
	public String getTitle(){ return title; }
	
	public NotificationType getType() { return type; }
	
	public String getUserID(){ return userID; }
	
	public String getUserName(){ return userName; }
	
	
	public void setNotification(NotificationType type, String userID, String userName, 
			String id, String title, ROSocialType shareTo, String contenttype)	{
		setNotification(type, userID, userName, id, title, shareTo, null ,null, contenttype); 
	}
	
	/**
	 * Stores the arrays given, not copies of them.
	 */
	public void setNotification(NotificationType type, String userID, String userName, 
			String id, String title, ROSocialType shareTo,String[] keys, String[] sources, String contenttype)	{
		this.type = type;
		this.userID = userID;
		this.userName = userName;
		this.id = id;
		this.title = title;
		this.shareTo = shareTo;
		this.keywords = keys;
		this.sources = sources;		
		this.contenttype = contenttype;
	}
	
	public void setNotification(NotificationType type, String userID, String userName, 
			String id, String title, String contenttype)
	{
			setNotification( type, userID,  userName, 
					 id,  title, null, null, null, contenttype); 
	}
	
	public void setNotification(NotificationType type, String userID, String userName, 
			String id, String title,String[] keys, String[] sources, String contenttype)
	{
		setNotification( type, userID,  userName, 
				 id,  title, null, keys, sources, contenttype); 
	}	
}
