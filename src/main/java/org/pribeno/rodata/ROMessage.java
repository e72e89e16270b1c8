/*
 * Holds one message's fields as a serializable bean for BaseDao. ColumnEnum pairs each property
 * with a database column of the same name, and getColumnEnums exposes those pairs in declaration
 * order. getPKey and getTableName return null, and getId answers with messageID.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.BaseDao;

import java.io.Serializable;

public class ROMessage extends BaseDao implements Serializable{

	/**
	 * Changing this value makes previously serialized ROMessage instances fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 647411839370065740L;

	/**
	 * Returns messageID, so getId and getMessageID always agree; there is no separate id field.
	 */
	public String getId() {
		return getMessageID();
	}

	/**
	 * The int fields start at 0 and the String fields at null until a setter is called.
	 */
	private int hidenType;	
	public int getHidenType() {
		return this.hidenType;
	}
	
	public void setHidenType(int hidenType) {
		this.hidenType = hidenType;
	}

	private int edited;	
	public int getEdited() {
		return this.edited;
	}
	
	public void setEdited(int edited) {
		this.edited = edited;
	}

	private int updateReplyID;	
	public int getUpdateReplyID() {
		return this.updateReplyID;
	}
	
	public void setUpdateReplyID(int updateReplyID) {
		this.updateReplyID = updateReplyID;
	}

	private String targetID;	
	public String getTargetID() {
		return this.targetID;
	}
	
	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	private String messageID;	
	public String getMessageID() {
		return this.messageID;
	}
	
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	private String authorID;	
	public String getAuthorID() {
		return this.authorID;
	}
	
	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	private String authLevel;	
	public String getAuthLevel() {
		return this.authLevel;
	}
	
	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}

	private String messageTitle;	
	public String getMessageTitle() {
		return this.messageTitle;
	}
	
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	private String messageSubTitle;	
	public String getMessageSubTitle() {
		return this.messageSubTitle;
	}
	
	public void setMessageSubTitle(String messageSubTitle) {
		this.messageSubTitle = messageSubTitle;
	}

	private String messageText;	
	public String getMessageText() {
		return this.messageText;
	}
	
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	private String messageHtml;	
	public String getMessageHtml() {
		return this.messageHtml;
	}
	
	public void setMessageHtml(String messageHtml) {
		this.messageHtml = messageHtml;
	}

	private String messageAbstract;	
	public String getMessageAbstract() {
		return this.messageAbstract;
	}
	
	public void setMessageAbstract(String messageAbstract) {
		this.messageAbstract = messageAbstract;
	}

	private String messageImage;	
	public String getMessageImage() {
		return this.messageImage;
	}
	
	public void setMessageImage(String messageImage) {
		this.messageImage = messageImage;
	}

	private String updTime;	
	public String getUpdTime() {
		return this.updTime;
	}
	
	public void setUpdTime(String updTime) {
		this.updTime = updTime;
	}

	
	/**
	 * Each constant gives the property name and then the column name, identical in every case. The
	 * ID constant has no field declared in this class, unlike the other fourteen.
	 */
	public enum ColumnEnum implements EColumnEnum {
		ID("ID", "ID"),
		hidenType("hidenType", "hidenType"),
		edited("edited", "edited"),
		updateReplyID("updateReplyID", "updateReplyID"),
		targetID("targetID", "targetID"),
		messageID("messageID", "messageID"),
		authorID("authorID", "authorID"),
		authLevel("authLevel", "authLevel"),
		messageTitle("messageTitle", "messageTitle"),
		messageSubTitle("messageSubTitle", "messageSubTitle"),
		messageText("messageText", "messageText"),
		messageHtml("messageHtml", "messageHtml"),
		messageAbstract("messageAbstract", "messageAbstract"),
		messageImage("messageImage", "messageImage"),
		updTime("updTime", "updTime"),
		;

		/**
		 * These empty-string initialisers are overwritten by the constructor for every constant.
		 */
		private String fieldName = "";
		private String DBColName = "";

		private ColumnEnum(String fieldName, String DBColName) {
			this.fieldName = fieldName;
			this.DBColName = DBColName;
		}

		public String GetFieldName() {
			return fieldName;
		}

		public String getDBColName() {
			return DBColName;
		}
	}

	/**
	 * Returns null, so this class names no primary key column.
	 */
	@Override
	public String getPKey() {
		return null;
	}

	/**
	 * Returns null, so no table name is given for ROMessage.
	 */
	@Override
	public String getTableName() {
		return null;
	}

	/**
	 * Returns a new array of all fifteen ColumnEnum constants in declaration order, starting with
	 * ID.
	 */
	@Override
	public BaseDao.EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}
	
}
