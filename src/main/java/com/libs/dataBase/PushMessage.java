package com.libs.dataBase;

import com.galdador.logger.Utils.BaseObject;

import java.util.Date;

/** A push message from PushMsg/GetNewPushMessage; the notification shows it and opens TargetFrame with Params. */
public class PushMessage extends BaseObject {
	private String Title;
	private String MessageText;
	private String MsgType;
	private Date UpdateTime;
	private String TargetFrame;
	private String Params;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMessageText() {
		return MessageText;
	}

	public void setMessageText(String messageText) {
		MessageText = messageText;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}

	public Date getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(Date updateTime) {
		UpdateTime = updateTime;
	}

	public String getTargetFrame() {
		return TargetFrame;
	}

	public void setTargetFrame(String targetFrame) {
		TargetFrame = targetFrame;
	}

	public String getParams() {
		return Params;
	}

	public void setParams(String params) {
		Params = params;
	}
}
