/*
 * Holds one article record: the storage layer gets its table name, field-to-column pairs and
 * primary key from it, and Gson maps the fields marked @Expose. Most members are plain accessors,
 * but several setters drop empty strings or zero counts, so a partial update keeps earlier values.
 * searchText joins lowercase title, abstract, subtitle, phone numbers, emails and content HTML
 * into one text; before that it calls decodeFulltext and Aes.decrypt, which rewrite the stored
 * HTML in place. The nested ChatMsgParser turns "$[key]$" tokens into inline image spans, and
 * trimImgTag turns such spans back into their token text.
 */
package com.libs.dataBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.galdador.interfaces.I_URLImageGetterCallbacks;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.Utils;
import com.google.gson.annotations.Expose;
import com.libs.framworks.URLImageGetter;
import com.galdador.logger.Utils.Aes;
import com.libs.utils.ImplemetationHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ROContent extends BaseDao {
	private static final long serialVersionUID = 3922828864638437492L;

    @Expose
	private String title, audioUrl, baseUrl, linkUrl, thumbNailUrl, img,
			URL, Abstract, fulltext, contentHtml, author, type;

	@Expose
	private String contentImg, jsonstring, dateTime, imgDesc, issueNo,
			receiveTime, subtitle, updatetime, statisticUpdateTime, sectionID,
			source, vedioURL, sectionSource, content_type, authorIconId, owner, overallUpdateTime;

    @Expose
	private String subcategory, classId, className, sectionType, category, noteKeys;

	@Expose
	private int img_width = 0, img_height = 0;
	private String viewtype, viewtypeRunTime, Phonenumbers, Emails;

	/**
	 * couldSaveImage has no initializer but, as an int field, also starts at zero.
	 */
	@Expose
	private int click = 0, like = 0, dislike = 0, weight = 0, couldSaveImage;

	@Expose
	private int lastScrollTop = 0;

	@Expose
	private String newUpdate;

    @Expose
    private String Status;
    
    @Expose
	private String ExternalSectionName;

    @Expose
	private String ExternalSection;

    @Expose
	private String OrderWeight;

    /**
	 * @return the updatetime
	 */
	public String getUpdTime() {
		return updatetime;
	}

	public void setUpdTime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Returns null until setRemoteUpdated is called, because the field is a boxed Boolean with no
	 * initializer.
	 */
	public Boolean getRemoteUpdated() {
		return remoteUpdated;
	}

	/**
	 * @param remoteUpdated
	 *            the remoteUpdated to set
	 */
	public void setRemoteUpdated(Boolean remoteUpdated) {
		this.remoteUpdated = remoteUpdated;
	}

	/**
	 * Boxed, so an unset value reads as null from getFreeQuotaDate, while the setter only accepts
	 * a primitive long.
	 */
	private Long freeQuotaDate;

	public Long getFreeQuotaDate() {
		return freeQuotaDate;
	}

	public void setFreeQuotaDate(long freeQuotaDate) {
		this.freeQuotaDate = freeQuotaDate;
	}

	private Boolean remoteUpdated;

	public String getStatisticUpdateTime() {
		return this.statisticUpdateTime;
	}

	public void setStatisticUpdateTime(String statisticUpdateTime) {
		this.statisticUpdateTime = statisticUpdateTime;
	}

	public String getOverallUpdateTime() {
		return overallUpdateTime;
	}

	public void setOverallUpdateTime(String overallUpdateTime) {
		this.overallUpdateTime = overallUpdateTime;
	}

	/**
	 * Used together with getColumnEnums and getPKey to describe where and how this record is
	 * stored.
	 */
	@Override
	public String getTableName() {
		return "articles";
	}

	@Override
	public EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}

	/**
	 * Each constant pairs a field name with a database column name; in every entry the two strings
	 * are identical, including the lower-case overallUpdateTime, bookmarkStatus, noteKeys and
	 * freeQuotaDate.
	 */
	public static enum ColumnEnum implements EColumnEnum {
		// tb_name("fieldName","DBColName" ......
		ID("ID", "ID"), TITLE("Title", "Title"), IMG("Img", "Img"), LINKURL(
				"LinkUrl", "LinkUrl"), THUMBNAILIMG("ThumbNailUrl",
				"ThumbNailUrl"), ABSTRACT("Abstract", "Abstract"), FULLTEXT(
				"FullText", "FullText"), CONTENTHTML("ContentHtml",
						"ContentHtml"), CONTENTIMG("ContentImg", "ContentImg"), AUTHOR(
								"Author", "Author"), TYPE("Type", "Type"), DATETIME(
										"DateTime", "DateTime"), IMGDESC("ImgDesc", "ImgDesc"), ISSUENO(
												"IssueNo", "IssueNo"), SUBTITLE(
														"Subtitle",
														"Subtitle"), UPDATETIME("UpdateTime",
																"UpdateTime"), STATISTICUPDATETIME(
																		"StatisticUpdateTime",
																		"StatisticUpdateTime"), OVERALLUPDATETIME(
																				"overallUpdateTime",
																				"overallUpdateTime"), SECTIONID(
																						"SectionID",
																						"SectionID"), ISREAD("IsRead",
																								"IsRead"), SECTIONSOURCE(
																										"SectionSource",
																										"SectionSource"), CONTENTPREVIEW(
																												"ContentPreview",
																												"ContentPreview"), LIKES(
																														"Likes",
																														"Likes"), REPLIES(
																																"Replies",
																																"Replies"), LIKEDBYME(
																																		"LikedByMe",
																																		"LikedByMe"), PUBLISHERID(
																																				"PublisherID",
																																				"PublisherID"), AUTHORICONID(
																																						"AuthorIconID",
																																						"AuthorIconID"), VIEWTYPE(
																																								"ViewType",
																																								"ViewType"), Phonenumbers(
																																										"Phonenumbers",
																																										"Phonenumbers"), Emails(
																																												"Emails",
																																												"Emails"), COULDSAVEIMAGE(
																																														"CouldSaveImage",
																																														"CouldSaveImage"), AUDIOURL(
																																																"AudioUrl",
																																																"AudioUrl"), RemoteUpdated(
																																																		"RemoteUpdated",
																																																		"RemoteUpdated"), BaseUrl(
																																																				"BaseUrl",
																																																				"BaseUrl"), CLASSID(
																																																						"ClassId",
																																																						"ClassId"), CLASSNAME(
																																																								"ClassName",
																																																								"ClassName"), WEIGHT(
																																																										"Weight",
																																																										"Weight"), BOOKMARKSTATUS(
																																																												"bookmarkStatus",
																																																												"bookmarkStatus"), ExternalSectionName(
																																																														"ExternalSectionName",
																																																														"ExternalSectionName"), ExternalSection(
																																																																"ExternalSection",
																																																																"ExternalSection"), OrderWeight(
																																																																		"OrderWeight",
																																																																		"OrderWeight"), noteKeys(
																																																																				"noteKeys",
																																																																				"noteKeys"), freeQuotaDate(
																																																																						"freeQuotaDate",
																																																																						"freeQuotaDate");

		private String fieldName;
		private String DBColName;

		ColumnEnum(String Field, String DBCol) {
			fieldName = Field;
			DBColName = DBCol;
		}

		@Override
		public String GetFieldName() {
			return fieldName;
		}

		@Override
		public String getDBColName() {
			return DBColName;
		}
	}

    /**
     * Returns true when text occurs anywhere in the joined lowercase fields. text itself is not
     * lowercased, so only a lowercase query can match letters that were upper case. Fields are
     * joined with no separator, so a match can span two fields, e.g. title "ab" and abstract "cd"
     * match "bc".
     */
    @Override
    public boolean searchText(String text) {
	   StringBuffer stringBuffer = new StringBuffer();
	   if (!TextUtils.isEmpty(getTitle())) {
	    stringBuffer.append(getTitle().toLowerCase());
	   }
	   if (!TextUtils.isEmpty(getAbstract())) {
	    stringBuffer.append(getAbstract().toLowerCase());
	   }
	   if (!TextUtils.isEmpty(getSubtitle())) {
	    stringBuffer.append(getSubtitle().toLowerCase());
	   }
	   if (!TextUtils.isEmpty(getPhonenumbers())) {
	    stringBuffer.append(getPhonenumbers().toLowerCase());
	   }
	   if (!TextUtils.isEmpty(getEmails())) {
	    stringBuffer.append(getEmails().toLowerCase());
	   }
	   // This branch has side effects: decodeFulltext rewrites fulltext and contentHtml, then the
	   // decrypted result replaces contentHtml, so the stored HTML after a search differs from the
	   // HTML before it.
	   if (!TextUtils.isEmpty(getContentHtml())) {
	    this.decodeFulltext();
	    // Decryption runs after the Base64 stripping and gets the trimmed title as its second
	    // argument; a record whose title is null passes null here.
	    this.setContentHtml(Aes.decrypt(getContentHtml(), getTitle()));
	    stringBuffer.append(getContentHtml().toLowerCase());
	   }
	   // indexOf returns -1 when there is no match; an empty text matches at index 0, so the
	   // method returns true even when no field was appended.
	   return (stringBuffer.toString().indexOf(text) > -1);
	  }

	/**
	 * Acts only when Utils.isInstalledFromMarket() is true: it removes every occurrence of the
	 * Base64 form of the UTF-8 Android ID from fulltext and contentHtml. Base64 flag 0 adds a
	 * trailing line break, which trim drops before the replace. Any exception is swallowed, so
	 * fulltext may already be changed while contentHtml is not. Returns this so calls can be
	 * chained.
	 */
	public ROContent decodeFulltext() {
		if (Utils.isInstalledFromMarket()) {
			try {
				if (!TextUtils.isEmpty(this.fulltext))
					this.fulltext = this.fulltext
					.replace(
							android.util.Base64
							.encodeToString(Utils.getAndroidId()
									.getBytes("UTF-8"), 0)
									.trim(), "");
				if (!TextUtils.isEmpty(this.contentHtml))
					this.contentHtml = this.contentHtml
					.replace(
							android.util.Base64
							.encodeToString(Utils.getAndroidId()
									.getBytes("UTF-8"), 0)
									.trim(), "");
			} catch (Exception e) {

			}
		}
		return this;
	}

	public String getOrderWeight() {
		return OrderWeight;
	}

	public void setOrderWeight(String orderWeight) {
		OrderWeight = orderWeight;
	}

	public String getStatus() {
		return Status;
	}

	public String getExternalSectionName() {
		return ExternalSectionName;
	}

	public void setExternalSectionName(String externalSectionName) {
		ExternalSectionName = externalSectionName;
	}

	public String getExternalSection() {
		return ExternalSection;
	}

	public void setExternalSection(String externalSection) {
		ExternalSection = externalSection;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getContentID() {
		return this.getId();
	}

	/**
	 * Null or empty ids are ignored, so the id already held by the base class is kept.
	 */
	public void setContentID(String id) {
		if (TextUtils.isEmpty(id))
			return;
		this.setId(id);
	}

	public int getWidth() {
		return this.img_width;
	}

	public void setImageWidth(int width) {
		this.img_width = width;
	}

	public int getHeight() {
		return this.img_height;
	}

	public void setImageHeight(int height) {
		this.img_height = height;
	}

	public int getLastScrollTop() {
		return this.lastScrollTop;
	}

	public void setLastScrollTop(int lastScrollTop) {
		this.lastScrollTop = lastScrollTop;
	}

	public String getContentImg() {
		return contentImg;
	}

	public void setContentImg(String imgs) {
		contentImg = imgs;
	}

	/**
	 * 文章链接
	 * 
	 * @return
	 */
	public String getURL() {
		return this.URL;
	}

	/**
	 * 文章网址
	 * 
	 * @param url
	 */
	public void setURL(String url) {
		// A null or empty url leaves the previous URL in place; setAbstract, setAuthor, setImgURL
		// and the String setDateTime follow the same rule.
		if (TextUtils.isEmpty(url) == false)
			URL = url;
	}

	/**
	 * 内容部分
	 * 
	 * @return
	 */
	public String getAbstract() {
		return Abstract;
	}

	/**
	 * 内容部分
	 * 
	 * @param abs
	 */
	public void setAbstract(String abs) {
		if (TextUtils.isEmpty(abs))
			return;
		Abstract = abs;
	}

	public String getFulltext() {
		return fulltext;
	}

	public void setFulltext(String content) {
		fulltext = content;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	/**
	 * 演讲者名字
	 * 
	 * @return
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * 演讲者名字
	 * 
	 * @param au
	 */
	public void setAuthor(String au) {
		if (TextUtils.isEmpty(au))
			return;
		author = au;
	}

	/**
	 * 文章类型
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 文章类型
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 文章标题
	 * 
	 * @return
	 */
	public String getTitle() {
		// Trimmed only on read; the raw value is stored and is also what toString prints.
		if (title != null)
			return title.trim();
		return null;
	}

	/**
	 * 文章标题
	 * 
	 * @param ti
	 */
	public void setTitle(String ti) {
		title = ti;
	}

	/**
	 * 图片地址
	 * 
	 * @return
	 */
	public String getImgURL() {
		return this.img;
	}

	/**
	 * 图片地址
	 * 
	 * @param os
	 */
	public void setImgURL(String os) {
		if (TextUtils.isEmpty(os) == false)
			img = os;
	}

	public String getThumbNailURL() {
		return this.thumbNailUrl;
	}

	public void setThumbNailURL(String os) {
		this.thumbNailUrl = os;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		if(!TextUtils.isEmpty(dateTime))
			this.dateTime = dateTime;
	}

	/**
	 * Formats in the default time zone as year-month-day, a literal T, the time with milliseconds
	 * after a dot, and a numeric offset such as +0800. The result is never empty, so the String
	 * overload always stores it.
	 */
	public void setDateTime(Date dateTime){
		setDateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSSZ")
				.format(dateTime));
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public Integer getClick() {
		return click;
	}

	public Integer getLike() {
		return like;
	}

	/**
	 * Zero is ignored, so this setter and setLike, setDisLike and setWeight can never reset a
	 * count back to zero; negative values are stored.
	 */
	public void setClick(int click) {
		if (click != 0)
			this.click = click;
	}

	public void setLike(int like) {
		if (like != 0)
			this.like = like;
	}

	public Integer getDisLike() {
		return dislike;
	}

	public void setDisLike(int dislike) {
		if (dislike != 0)
			this.dislike = dislike;
	}

	public int getWeight() {
		return this.weight;
	}

	public void setWeight(int weight) {
		if (weight != 0)
			this.weight = weight;
	}

	public String getIssueNo() {
		return issueNo;
	}

	public void setIssueNo(String issueNo) {
		this.issueNo = issueNo;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getRecieveTime() {
		return receiveTime;
	}

	public void setRecieveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getSectionType() {
		return sectionType;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subcategory;
	}

	public void setSubCategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getClassID() {
		return this.classId;
	}

	public void setClassID(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getString() {
		return this.jsonstring;
	}

	public void setJsonString(String jsonstring) {
		this.jsonstring = jsonstring;
	}

	public String getVedio() {
		return this.vedioURL;
	}

	public void setVedio(String vURL) {
		this.vedioURL = vURL;
	}

	public void setContentType(String content_type) {
		this.content_type = content_type;
	}

	public void setSectionSource(String sectionSource) {
		this.sectionSource = sectionSource;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSectionSource() {
		return this.sectionSource;
	}

	public String getAuthorIconId() {
		return this.authorIconId;
	}

	public void setAuthorIconId(String authorIconId) {
		this.authorIconId = authorIconId;
	}

	/**
	 * The value from setViewtype wins, then the viewtype field, then the literal "Default" when
	 * both are null or empty.
	 */
	public String getViewtype() {
		if (!TextUtils.isEmpty(viewtypeRunTime)) {
			return viewtypeRunTime;
		} else if (!TextUtils.isEmpty(viewtype)) {
			return viewtype;
		} else {
			return "Default";
		}
	}

	/**
	 * Writes only viewtypeRunTime and leaves the viewtype field untouched.
	 */
	public void setViewtype(String viewtype) {
		this.viewtypeRunTime = viewtype;
	}

	public String getPhonenumbers() {
		return this.Phonenumbers;
	}

	public void setPhonenumbers(String Phonenumbers) {
		this.Phonenumbers = Phonenumbers;
	}

	public String getEmails() {
		return Emails;
	}

	public void setEmails(String emails) {
		Emails = emails;
	}

	public int getCouldSaveImage() {
		return couldSaveImage;
	}

	public void setCouldSaveImage(int couldSaveImage) {
		this.couldSaveImage = couldSaveImage;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * Parses the Emails JSON string with Utils.fromJson and substitutes an empty EmailAddresses
	 * when the result is null, so this method never returns null; getPhoneNumberList works the
	 * same way for Phonenumbers.
	 */
	public EmailAddresses getEmailsList() {
		EmailAddresses list = Utils.fromJson(this
				.getEmails(), EmailAddresses.class);
		if (list == null) {
			list = new EmailAddresses();
		}
		return list;
	}

	public PhoneNumbers getPhoneNumberList() {
		PhoneNumbers list = Utils.fromJson(this
				.getPhonenumbers(), PhoneNumbers.class);
		if (list == null) {
			list = new PhoneNumbers();
		}
		return list;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNoteKeys() {
		return noteKeys;
	}

	public void setNoteKeys(String noteKeys) {
		this.noteKeys = noteKeys;
	}

	public String getnewUpdate() {
		return newUpdate;
	}

	public void setnewUpdate(String newUpdate) {
		this.newUpdate = newUpdate;
	}

	/**
	 * Sets the same numeric fields to zero that the declarations already zero; couldSaveImage
	 * keeps its default of zero.
	 */
	public ROContent() {
		this.img_width = 0;
		this.img_height = 0;
		this.lastScrollTop = 0;
		this.click = 0;
		this.like = 0;
		this.dislike = 0;
		this.weight = 0;
	}

	/**
	 * Field initializers still run here, so the counts start at zero just as with the no-argument
	 * constructor.
	 */
	public ROContent(String title) {
		this.title = title;
	}

	public String ContentType() {
		return this.content_type;
	}

	@Override
	public String toString() {
		return "ROContent [contentTitle=" + title + ", contentID="
				+ this.getContentID() + ", " + "imgURL=" + img + "]";
	}

	/**
	 * Matches the ID constant in ColumnEnum; getContentID reads the same value through getId.
	 */
	@Override
	public String getPKey() {
		return "ID";
	}

	/**
	 * Converts between chat text holding "$[key]$" tokens and Spanned text that carries inline
	 * images.
	 */
	public static class ChatMsgParser {

		// Replaces each "$[...]$" token in the text with an inline image span.
		public static Spanned getSmileText(Context context, EditText editText,
				String origin, I_URLImageGetterCallbacks urlCallback,
				ImplemetationHolder holder) {
			// A fresh EditText holds the result; for a null or empty origin its empty text is
			// returned.
			EditText editTextTemp = new EditText(context);
			if (TextUtils.isEmpty(origin) == false) {
				SpannableStringBuilder value = new SpannableStringBuilder(origin);
				editTextTemp.setText(origin);

				// The pattern is non-greedy, so "$[a]$ $[b]$" yields two matches rather than one
				// that spans both.
				Pattern pattern = Pattern.compile("\\$\\[.*?\\]\\$");
				Matcher matcher = pattern.matcher(value);
				// The matcher scans the unchanged value while each replacement shortens
				// editTextTemp, so decDigits counts how many characters earlier every later match
				// now sits.
				int decDigits = 0;

				while (matcher.find()) {
					System.out.print("Start index: " + matcher.start());
					System.out.print(" End index: " + matcher.end());

					// The key inside the token, without the leading "$[" and trailing "]$", is
					// passed together with the current line height to a new URLImageGetter for
					// each match.
					int lin1 = editTextTemp.getLineHeight();
					URLImageGetter imgGetter = new URLImageGetter(context,
							editTextTemp, matcher.group().substring(2,
									matcher.group().length() - 2), lin1,
									urlCallback, holder);
					// Html.fromHtml asks imgGetter for the drawable and returns a one-character
					// object-replacement span that carries the image, with the full token as its
					// source.
					Spanned span = Html.fromHtml("<img src='$["
							+ matcher.group().substring(2,
									matcher.group().length() - 2) + "]$'/>",
									imgGetter, null);

					// Only characters 0..1 of span are inserted, so the whole token is replaced by
					// one image character.
					editTextTemp.getText().replace(
							matcher.start() - decDigits,
							matcher.end() - decDigits, span, 0, 1);
					// A token of length n shrinks the text by n - 1. For "hi $[a]$ x $[bc]$", the
					// first token at 3..8 adds 4, so the second, found at 11..17 in value, is
					// replaced at 7..13.
					decDigits += matcher.group().length() - 1;
				}
			}

			return editTextTemp.getText();
		}

		/**
		 * Reverses getSmileText: Html.toHtml renders each image span as <img src="...">, and the
		 * loop keeps only the source text, so an image whose source is $[ab]$ becomes the token
		 * $[ab]$ again.
		 */
		public static String trimImgTag(Spanned origin) {
			String temp = Html.toHtml(origin);
			StringBuilder stb = new StringBuilder();
			while (temp.length() > 0) {
				int firstPos = temp.indexOf("<img src=\"");
				if (firstPos == -1) {
					stb.append(temp);
					break;
				} else {
					// Relies on each opening tag being closed later by a quote and a bracket;
					// lastPos marks where the source text ends.
					int lastPos = temp.indexOf("\">", firstPos);
					stb.append(temp.substring(0, firstPos));
					// Ten is the length of the opening <img src=" text, so this copies only the
					// source value; lastPos + 2 then skips the closing quote and bracket.
					stb.append(temp.substring(firstPos + 10, lastPos));
					temp = temp.substring(lastPos + 2);
					stb.toString();
				}
			}
			// Html.fromHtml removes the remaining markup and entities, and trim removes the line
			// breaks Html.toHtml adds around paragraphs.
			return Html.fromHtml(stb.toString()).toString().trim();
		}
	}

}
