/*
 * Describes a reply as an ROContent that also carries an ArticleID, stored in the replies table
 * under the ID primary key. ColumnEnum lists every column with identical property and column
 * names, and getColumnEnums hands BaseDao this class's own enum.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.BaseDao;

public class ROReply extends ROContent {
	/**
	 * Changing this value breaks deserialization of previously serialized replies.
	 */
	private static final long serialVersionUID = 7459038773701077724L;

	private String ArticleID;	
	public String getArticleID() {
		return this.ArticleID;
	}
	
	public void setArticleID(String ArticleID) {
		this.ArticleID = ArticleID;
	}

	/**
	 * ArticleID starts as an empty string rather than null.
	 */
	public ROReply() {
		ArticleID = "";
	}
	
	@Override
	public String getPKey() {
		return "ID";
	}

	@Override
	public String getTableName() {
		return "replies";
	}

	@Override
	public BaseDao.EColumnEnum[] getColumnEnums() {
		// ColumnEnum here resolves to the enum declared in this class, so these are the columns
		// used for replies, in declaration order.
		return ColumnEnum.values();
	}
	
	/**
	 * Each constant pairs a property name with a column name, the same string in every case;
	 * ARTICLEID is the one for the field this class declares.
	 */
	public enum ColumnEnum implements EColumnEnum {
		ID("ID", "ID"),
		TITLE("Title", "Title"),
		IMG("Img", "Img"), 
		LINKURL("LinkUrl", "LinkUrl"),
		THUMBNAILIMG("ThumbNailImg", "ThumbNailImg"),
		ABSTRACT("Abstract", "Abstract"),
		FULLTEXT("FullText", "FullText"),
		CONTENTHTML("ContentHtml", "ContentHtml"),
		CONTENTIMG("ContentImg", "ContentImg"),
		AUTHOR("Author", "Author"),
		TYPE("Type", "Type"),
		DATETIME("DateTime", "DateTime"),
		IMGDESC("ImgDesc", "ImgDesc"),
		ISSUENO("IssueNo", "IssueNo"),
		SUBTITLE("Subtitle", "Subtitle"),
		UPDATETIME("UpdateTime", "UpdateTime"),
		STATISTICUPDATETIME("StatisticUpdateTime", "StatisticUpdateTime"),
		OVERALLUPDATETIME("overallUpdateTime", "overallUpdateTime"),
		ARTICLEID("ArticleID", "ArticleID"),
  		ISREAD("IsRead", "IsRead"),
		SECTIONSOURCE("SectionSource", "SectionSource"),
		CONTENTPREVIEW("ContentPreview", "ContentPreview"),
		LIKES("Likes", "Likes"),
   		REPLIES("Replies", "Replies"),
		ISLIKEBYME("IsLikeByMe", "IsLikeByMe"),
		PUBLISHERID("PublisherID", "PublisherID"),
		AUTHORICONID("AuthorIconID", "AuthorIconID"),
		VIEWTYPE("ViewType", "ViewType"),
		Phonenumbers("Phonenumbers", "Phonenumbers"),
		Emails("Emails", "Emails"),
		COULDSAVEIMAGE("CouldSaveImage", "CouldSaveImage"),
		AUDIOURL("AudioUrl", "AudioUrl"),
		
		;
		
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
}
