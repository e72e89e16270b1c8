/*
 * Serializable holder for one action: its type and the content it targets, plus an optional social
 * type and message.
 */
package com.libs.utils;

import org.pribeno.LogAction;

import java.io.Serializable;

public class ROOfflineAct implements Serializable {
	private LogAction actionType;
	private String contentId;
	private ROSocialType socialType;
	private String message;

	public LogAction getActType(){
		return actionType;
	}
	public String getContentID(){
		return contentId;
	}
	public String getMessage(){
		return message;
	}
	public ROSocialType getSocialType(){
		return socialType;
	}


		/**
		 * The two-argument form leaves any social type and message set earlier untouched.
		 */
		public void setOfflineAct(LogAction actType,String toContentID){
			this.actionType= actType;
			this.contentId=toContentID;
		}

		public void setOfflineAct(LogAction actType,String toContentID,ROSocialType socialType,String message){
			this.actionType= actType;
			this.contentId=toContentID;
			this.socialType=socialType;
			this.message=message;
		}



}
