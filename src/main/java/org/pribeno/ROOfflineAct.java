/*
 * Serializable record of one user action and its content id. The four-argument setter also sets a
 * social type and a message. The two-argument setter leaves those two fields unchanged.
 */
package org.pribeno;

import com.libs.utils.ROSocialType;

import java.io.Serializable;

public class ROOfflineAct implements Serializable{

	private LogAction actionType;
	private String contentId;
	private ROSocialType socialType;
	private String message;
	
	public String getContentID(){return contentId;};
	
	public LogAction getActType(){return actionType;};
	
	public ROSocialType getSocialType(){return socialType;};
	
	public String getMessage(){return message;};
	
	public void setOfflineAct(LogAction logAction, String contentID)
	{
		this.actionType = logAction;
		this.contentId = contentID;
	}
	
	
	public void setOfflineAct(LogAction logAction, String contentID, ROSocialType socialType, String message)
	{
		this.actionType = logAction;
		this.contentId = contentID;
		this.socialType = socialType;
		this.message = message;
	}
	
	
}
