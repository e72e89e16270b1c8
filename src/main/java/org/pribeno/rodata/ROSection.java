/*
 * Describes one content section as a row of the "sections" table. Column mapping, the primary key
 * (SectionID) and the table name are supplied to BaseDao through ColumnEnum and the overrides.
 * Besides the persisted fields, it holds an in-memory list of contents, a keyword set, sources
 * keyed by source ID, and a cached random content with an image fetched through the section
 * manager. The comma-separated keywords string and the keyword set are kept separately: changing
 * one never updates the other.
 */
package org.pribeno.rodata;

import android.text.TextUtils;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.util.ImplemetationHolder;
import com.google.gson.annotations.Expose;
import com.libs.dataBase.ROSource;
import com.libs.utils.BaseAppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ROSection extends BaseDao implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String RANDOM_CONTENT = "RndContent";
	public static final String NORMAL = "Normal";
	@Expose
	private String Name = "";
	private String sectionID = "";

	@Expose
	private String description;

	protected List<ROContent> contents = new ArrayList<ROContent>();
	@Expose
	private String img = "";
	@Expose
	private String url = "";

	@Expose
	private String lastUpdate;
	private int newContentsCount;
	@Expose
	private String overallUpdateTime;
	@Expose
	private String statisticUpdateTime;
	@Expose
	private String contentExpireInterval;
	@Expose
	private String externalLink;
	/**
	 * Filled by getRndContentWithImage and reused while caching is requested.
	 */
	private ROContent cachedRndContentWithImage;

	@Expose
	private String imageDisplayType;

	@Expose
	private String keywords = "";
	/**
	 * Used as a set, with each key mapped to itself. HashMap order is unspecified, so the keyword
	 * getters return keys in no fixed order.
	 */
	private HashMap<String, String> keywords_hm = new HashMap<String, String>();
	/**
	 * Sources keyed by source ID; adding a source with an existing ID replaces the earlier one.
	 */
	private HashMap<String, ROSource> sourceID = new HashMap<String, ROSource>();

	@Expose
	private int sectiontype = 0;

	@Expose
	private int OID = -1;

	@Expose
	private List<String> products = new ArrayList<String>();

	@Expose
	private int isActive = 1;

	@Expose
	private String Likes = "";

	@Expose
	private String LikedByMe = "";

	@Expose
	private String ChannelKey = "";

	@Override
	protected EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}

	@Override
	public String getPKey() {
		return ColumnEnum.SECTIONID.GetFieldName();
	}

	@Override
	public String getTableName() {
		return "sections";
	}

	public ROSection() {

	}

	public void addContent(ROContent content) {
		this.contents.add(content);
	}

	public void addContents(List<ROContent> newcontentlist) {

		this.contents.addAll(newcontentlist);
	}

	public void setContents(List<ROContent> newcontentlist) {

		// Stores the given list itself, so later changes by the caller show up here.
		this.contents = newcontentlist;
	}

	public int getType() {
		return this.sectiontype;
	}

	public void setType(int type) {
		this.sectiontype = type;
	}

	public String getSectionID() {
		// Falls back to the BaseDao ID when empty and stores it, so later calls return that value
		// even if the ID changes.
		if (TextUtils.isEmpty(sectionID)) {
			sectionID = getId();
		}
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getSectionName() {
		return this.Name;
	}

	public void setSectionName(String name) {
		// Null or empty names are ignored, keeping the previous name (initially "").
		if (name != null && !"".equals(name))
			this.Name = name;
	}

	// Reuses the cached content only when useCache is set and a cached value exists
	public ROContent getRndContentWithImage(boolean useCache, ImplemetationHolder implemetationHolder) {
		// Fetches a new content when caching is off or nothing is cached. The previously cached
		// content's ID, or null when there is none, is passed to the section manager.
		if (!useCache || this.cachedRndContentWithImage == null)
			this.cachedRndContentWithImage = implemetationHolder.getROSectionManager().getRndImageFromContent(this.getSectionID(), 0.2, cachedRndContentWithImage == null ? null : this.cachedRndContentWithImage.getContentID());
		return this.cachedRndContentWithImage;
	}

	public int getContentSize() {
		return contents.size();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void clearContents() {
		this.contents.clear();
	}

	public String getContentTitle(int i) {
		// Returns null when i is at or past the end of the list.
		if (contents.size() > i) {
			return contents.get(i).getTitle();
		}

		return null;
	}

	public List<ROContent> getContents() {
		return this.contents;
	}

	public String getImg() {
		return this.img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCachedImageFileName() {
		// The image URL's MD5 serves as the cache file name; no image gives "".
		if (TextUtils.isEmpty(img)) {
			return "";
		} else {
			return BaseAppUtils.md5(img);
		}
	}

	public String getLink() {
		return this.url;
	}

	public void setLink(String link) {
		this.url = link;
	}

	public String getLastUpdate() {
		return this.lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getNewContentsCount() {
		return this.newContentsCount;
	}

	public void setNewContentsCount(int newContentsCount) {
		this.newContentsCount = newContentsCount;
	}

	public Boolean addKeyWord(String key) {
		Boolean isAdd = false;
		// Returns true only when the key was not already present.
		if (!this.keywords_hm.containsKey(key)) {
			this.keywords_hm.put(key, key);
			isAdd = true;
		}
		return isAdd;
	}

	public Boolean deleteKeyWord(String key) {
		Boolean isDelete = false;
		// Returns true only when the key was present and removed.
		if (this.keywords_hm.containsKey(key)) {
			this.keywords_hm.remove(key);
			isDelete = true;
		}
		return isDelete;
	}

	public String[] getKeyWord() {
		String keys[] = new String[0];
		try {
			Object[] o = this.keywords_hm.keySet().toArray();
			keys = new String[o.length];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = o[i].toString();
			}
		} catch (Exception ex) {
		}
		return keys;
	}

	public String getKeyWordString() {
		String keys = "";
		Object[] o = this.keywords_hm.keySet().toArray();
		try {
			for (int i = 0; i < o.length; i++) {
				// Joins the keys with commas and no trailing comma: keys a and b give "a,b" (in
				// map order). An empty set gives "".
				keys += (i == o.length - 1) ? o[i].toString() : o[i].toString() + ",";
			}
		} catch (Exception ex) {
		}
		return keys;
	}

	public String[] getKeyword() {
		// Splits the exposed keywords string; returns null, not an empty array, when it is empty.
		if (!TextUtils.isEmpty(keywords)) {
			return keywords.split(",");
		}
		return null;
	}

	public void setKeyword(String keyword) {

		this.keywords = keyword;
	}

	public int getOID() {
		return OID;
	}

	public ROSource[] getSource() {
		ROSource[] rs = new ROSource[0];
		try {
			// Copies the source values into an array; no sources give an empty array.
			Object[] o = this.sourceID.values().toArray();
			rs = new ROSource[o.length];
			for (int i = 0; i < rs.length; i++) {
				rs[i] = (ROSource) o[i];
			}
		} catch (Exception ex) {
		}
		return rs;
	}

	public String getSourceIDString() {
		String keys = "";
		Object[] o = this.sourceID.keySet().toArray();
		try {

			for (int i = 0; i < o.length; i++) {
				// Joins the source IDs with commas like getKeyWordString; order follows the
				// HashMap.
				keys += (i == o.length - 1) ? o[i].toString() : o[i].toString() + ",";
			}
		} catch (Exception ex) {
		}
		return keys;
	}

	public void addSource(ROSource source) {
		this.sourceID.put(source.getSourceID(), source);
	}

	public String getStatisticUpdateTime() {
		return statisticUpdateTime;
	}

	public void setStatisticUpdateTime(String statisticUpdateTime) {
		this.statisticUpdateTime = statisticUpdateTime;
	}

	public String getContentExpireInterval() {
		return contentExpireInterval;
	}

	public void setContentExpireInterval(String contentExpireInterval) {
		this.contentExpireInterval = contentExpireInterval;
	}

	public String getOverallUpdateTime() {
		return overallUpdateTime;
	}

	public void setOverallUpdateTime(String overallUpdateTime) {
		this.overallUpdateTime = overallUpdateTime;
	}

	public String getExternalLink() {
		return externalLink;
	}

	public void setExternalLink(String externalLink) {
		this.externalLink = externalLink;
	}

	public String getImageDisplayType() {
		return imageDisplayType;
	}

	public void setImageDisplayType(String imageDisplayType) {
		this.imageDisplayType = imageDisplayType;
	}

	public int isActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public List<String> getProductList() {
		return products;
	}

	public void setProductList(List<String> product) {
		this.products = product;
	}

	public String getLikes() {
		return Likes;
	}

	public void setLikes(String likes) {
		Likes = likes;
	}

	public String getLikedByMe() {
		return LikedByMe;
	}

	public void setLikedByMe(String likedByMe) {
		LikedByMe = likedByMe;
	}

	public String getChannelKey() {
		return ChannelKey;
	}

	public void setChannelKey(String channelKey) {
		ChannelKey = channelKey;
	}

	public String toString() {
		// Shows getId(), not the lazily filled sectionID field.
		return "ROSection [sectionName=" + Name + ", sectionID=" + getId() + "]";
	}

	/**
	 * Each constant pairs the object's field name with its database column name, for example OID
	 * with row_id and KeyWords with KeyWord.
	 */
	public static enum ColumnEnum implements BaseDao.EColumnEnum {
		ROW_ID("OID", "row_id"), SECTION_TYPE("SectionType", "Type"), ID("ID", "ID"), SECTIONID("SectionID", "SectionID"), NAME("Name", "Name"), SOURCES("Sources", "Sources"), KEYWORD(
				"KeyWords", "KeyWord"), IMAGE("Img", "Image"), URL("Url", "Url"), LAST_UPDATE("LastUpdate", "LastUpdate"), IS_DEFAULT("IsDefault", "IsDefault"), IMAGE_DISPLAY_TYPE(
				"ImageDisplayType", "ImageDisplayType"), LIKES("Likes", "Likes"), LIKEDBYME("LikedByMe", "LikedByMe"), CHANNELKEY("ChannelKey", "ChannelKey"), STATISTICUPDATETIME(
				"StatisticUpdateTime", "StatisticUpdateTime"), OVERALLUPDATETIME("overallUpdateTime", "overallUpdateTime"), IS_ACTIVE("isActive", "IsActive"), Description("Description", "Description"), ContentExpireInterval(
				"ContentExpireInterval", "ContentExpireInterval"), ExternalLink("ExternalLink", "ExternalLink");

		private String fieldName;
		private String DBColName;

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
