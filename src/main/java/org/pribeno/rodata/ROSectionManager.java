/*
 * Manages sections against a remote service and a local database. Network calls go through the
 * holder's Net instance. Responses are wrapped in ROJson and turned into ROSection objects by the
 * inherited parse helpers. Fetched or changed sections are written into the section table,
 * "channels" and "SectionProducts" by updateLocal, which the local readers query back through
 * ICursorHandler callbacks. Add, remove and set fall back to a queue of events kept in a
 * serialized map file when offline, and syncROSection replays that queue later. The static
 * articleLimit and the free-quota preference are shared across all instances.
 */
package org.pribeno.rodata;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.BaseObject;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROProduct;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.utils.BaseAppUtils;
import com.libs.utils.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.pribeno.ROJson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROSectionManager extends BaseDaoManager {
	
	/**
	 * Result of a free-quota request. Until the server reports them, exceeded stays 1, quota stays
	 * 0 and expiredTime stays null, so a failed or empty reply reads as "exceeded, no quota".
	 */
	public class ROArticleQuota extends  BaseObject{
		public Integer exceeded = 1;
		public Integer quota = 0;
		public Long expiredTime;
		
		public  String messageDetail;
		private static final long serialVersionUID = 1L;
	}


	private static final String TAG = "ROSectionManager";
	/**
	 * Static, so one value serves every instance; it is 0 until setArticleLimit is called, and the
	 * no-argument loadSectionListString sends it as "limit".
	 */
	public static int articleLimit;
	public static int getArticleLimit() {
		return articleLimit;
	}

	public static void setArticleLimit(int articleLimit) {
		ROSectionManager.articleLimit = articleLimit;
	}

	ImplemetationHolder implementationHolder;
	 
	public ROSectionManager(ImplemetationHolder implementationHolder){
		this.implementationHolder = implementationHolder;
	}
	
	private LinkedHashMap<String, ROSection> getROSections(ROJson json, String tag){
		return parseDaoMap(json, tag, ROSection.class);
	}
	
	/**
	 * Returns null only when there is no network; otherwise it always returns a quota object,
	 * filled from the reply as far as the reply allows.
	 */
	public ROArticleQuota AcquireFreeQuota(String apiVersion, boolean queryOnly){
		if (!Utils.hasNetwork())
    		return null;
    	
    	Net net = Net.getInstance(this.implementationHolder);
    	StringBuilder sb = new StringBuilder();
    	CommonHelpers.setHostUrl(this.implementationHolder, sb, "Contents/AcquireFreeQuota", net);
    	net.setData("ApiVersion", apiVersion);
    	net.setData("cust", this.implementationHolder.getVariableStore().getCust());
    	// The boolean goes out as "1" or "0".
    	net.setData("queryonly", queryOnly ? "1" : "0");
    	net.setData("MemberToken", this.implementationHolder.getOneConfig().getMemberToken());
    	
    	String str = net.postDataWithAuth();
    	ROJson json = new ROJson(str);
    	ROArticleQuota quota = new ROArticleQuota();
    	// A failed reply keeps the error text, but a "messageDetail" in the data replaces it
    	// below.
    	if (!json.getSuccess())
    		quota.messageDetail = json.getErrmsg(); 
    	
    	try{
	    	// All three fields are read only when "exceeded" is present. A missing quota or
	    	// expiredTime throws into the catch, and any field read before it keeps its new value.
	    	if (json.getData().isNull("exceeded") == false){
	    		quota.exceeded = json.getData().getInt("exceeded");
	    		quota.quota =json.getData().getInt("quota");
	    		quota.expiredTime = json.getData().getLong("expiredTime");
	    		// Persisted so that getFreeArticleQuota can return the last known quota without a
	    		// network call.
	    		Utils.setPrefValue(PREF_KEY_FREE_ARTICLE_QUOTA, quota.quota.toString());
	    	}
    	
    		if (json.getData().isNull("messageDetail") == false)
    			quota.messageDetail = json.getData().getString("messageDetail");
    	}catch(JSONException e){
    		quota.messageDetail = json.getErrmsg();
    	}
    		
    	return quota;
	}
	
	/**
	 * Toggles the current user's like on a section. On success it adjusts the local like count and
	 * stores the section through updateLocal.
	 */
	public RORestResult<String> PostSectionLike(String apiVersion, ROSection section, String channelKey ){
		RORestResult<String> result = new RORestResult<String>();
		
		CommonHelpers.newBuilderFromString("PostSectionLike: ").append(section.getId()).toString();
		
		if (Utils.hasNetwork()){
			Net net = Net.getInstance(this.implementationHolder);
			StringBuilder sb = new StringBuilder();
			CommonHelpers.setHostUrl(this.implementationHolder, sb, "Sections/PostSectionLike", net);
			net.setData("cust",this.implementationHolder.getVariableStore().getCust());
			if (apiVersion != null && !("".equals(apiVersion))){
				net.setData("ApiVersion", apiVersion);
			}
			net.setData("SectionID", section.getId());
			net.setData("ChannelKey", channelKey);
			// getLikedByMe must be a decimal integer string, or parseInt throws before any request
			// is sent. Only the low bit counts: "0" sends statusCode "1" to add a like, "1" sends
			// "0" to remove it, and "2" also sends "1".
			net.setData("statusCode", ((Integer.parseInt(section.getLikedByMe()) & 0x01) == 0) ? "1" : "0");
			
			net.setData("MemberToken", this.implementationHolder.getOneConfig().getMemberToken());
			String str = net.postDataWithAuth();
			
			ROJson json = new ROJson(str);
			result.successful = json.getSuccess();
			result.errormessage = json.getErrmsg();
			
			try {
				// A missing "message" throws a JSONException into the catch below, which skips
				// every local update that follows.
				result.message = json.getData().getString("message"); 
				// If the reply carries a "Section" object, that server copy is stored locally
				// first.
				if (json.getData().optJSONObject("Section") != null)
					updateSectionByJson(json, "Section");
                if (json.getSuccess()){
                	section.setId(section.getId());
                    int likes = Integer.parseInt(section.getLikes());
                    // The count changes only for these two exact message texts. Any other message
                    // still stores the section unchanged. For example, likes "5" with "Like added"
                    // becomes "6" and likedByMe "1".
                    if (result.message.equals("Like added")){
                    	likes = likes + 1;
                    	section.setLikes(String.valueOf(likes));
                    	section.setLikedByMe("1");
                    }
                    else if (result.message.equals("Like removed")){
                    	// Keeps the count from dropping below zero: "0" stays "0" when a like is
                    	// removed.
                    	if (likes != 0){
                    		likes = likes - 1;
                    		section.setLikes(String.valueOf(likes));
                    	}      
                    	section.setLikedByMe("0");
                    }
                    
                    MyArrayList<ROSection> sectionList = new MyArrayList<ROSection>();
                    sectionList.add(section);
                    this.updateLocal(sectionList);
                    
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Without a network no request is made; the caller gets a fixed user-facing message
			// about the missing connection.
			result.successful = false;
			result.errormessage ="目前沒有網路連線，請稍後再試";
		}
		

		
		return result;
		
	}
	
	
	ImplemetationHolder getImplementationHolder() {
		return implementationHolder;
	}
	
	private static final String PREF_KEY_FREE_ARTICLE_QUOTA = "FreeArticleQuota";
	/**
	 * Returns the quota last stored by AcquireFreeQuota, or null if none was ever stored. A stored
	 * value that is not an integer makes Integer.valueOf throw.
	 */
	public Integer getFreeArticleQuota(){
		if (Utils.getPrefValue(PREF_KEY_FREE_ARTICLE_QUOTA) != null)
			return Integer.valueOf(Utils.getPrefValue(PREF_KEY_FREE_ARTICLE_QUOTA));
		else
			return null;
	}
	
	protected ROSection parseSingleSection(ROJson json, String tag){
		return  parseDaoObject(json, tag, ROSection.class);
	}
	
	/**
	 * Returns "-1" when the input is rejected: a null section, an empty name, or both the keyword
	 * and source strings empty. When the server accepts the section, the new ID is returned, or ""
	 * if the reply has no "ID".
	 */
	public String addNewSection(ROSection section, boolean isDefaultSection){
		String newID = "-1";
		if (section != null){
			if (section.getSectionName().length() <= 0){
				return newID;
				
			}else if (section.getKeyWordString().length() <=0 && section.getSourceIDString().length() <=0){
				return newID;
			}

			if (Utils.hasNetwork()){
				Net net = Net.getInstance(this.implementationHolder);
				net.setUrl(this.implementationHolder.getROConfig().getHost() + "Sections/Add");
				if (section.getSectionName().length() > 0)
					net.setData("Name", section.getSectionName());
				net.setData("Sources", section.getSourceIDString());
				net.setData("Keywords", section.getKeyWordString());
				// Sent as the text "true" or "false".
				net.setData("NeedNotification", String.valueOf(isDefaultSection));
				
				ROJson json = new ROJson(net.getDataWithAuth());
				if (json.getSuccess()){
					try {
						newID = json.getData().getString("ID");
					} catch (JSONException e) {
						e.printStackTrace();
						newID = "";
					}
					return newID;
				}
								
			}
			// queued offline when there is no network or the server call failed
			writeOfflineData(ROOfflineEvent.Add, section);
		}
		
		return newID;
	}
	
	private static final String SECTIONCACHE_OFFLINEOBJ = "SectionOffline.obj";
	/**
	 * Clears only the "sectionlist.obj" cache in the section directory; the offline event queue
	 * lives in a different directory and file.
	 */
	public void clearCache(){
		Cache cache = new org.pribeno.Cache();
		cache.setCacheFile("sectionlist.obj");
		cache.setDirectory(implementationHolder.getROConfig().getSectionDirectory());
		cache.ClearCache();
	}
	
	/**
	 * A chance of 1.0 always selects: Math.random() is below 1.0, so the first qualifying row with
	 * an image is returned.
	 */
	public ROContent getFirstImageFromContent(OneDbAdapter db, String sectionID){
		return getRndImageFromContent(sectionID, 1.0);
	}
	
	/**
	 * Returns an empty list when offline, when the request fails, or when "products" is missing.
	 * An element that cannot be read as a JSON object is skipped, and the rest are still parsed.
	 */
	public List<ROProduct> getProductsByCust(){
		List<ROProduct> productList = new ArrayList<ROProduct>();
    	if (Utils.hasNetwork()){
    		Net net = Net.getInstance(this.implementationHolder);

	    	StringBuilder sb = new StringBuilder();
	    	CommonHelpers.setHostUrl(this.implementationHolder, sb, "Product/GetAll", net);
	    	net.setData("cust", this.implementationHolder.getVariableStore().getCust());
	    	net.setData("Version", "2");
	    	
	    	ROJson json = new ROJson(net.getDataWithAuth());
	    	JSONArray productArr = new JSONArray();
	    	if (json.getSuccess()){
	    		try {
	    			productArr = json.getData().getJSONArray("products");
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    		
	    	for (int i = 0; i < productArr.length(); i++){
	    		ROProduct product = new ROProduct();
	    		JSONObject productObj = new JSONObject();
	    		
	    		try {
	    			productList.add(parseProductFromJSON(productArr.getJSONObject(i)));
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    	}
    	}

    	return productList;
	}
	
	/**
	 * sectionID must parse as a long, or a NumberFormatException propagates. The shared DB adapter
	 * is closed in the finally block whether or not the query succeeds.
	 */
	public List<String> getProductsBySectionId(String sectionID){
		List<String> productList = new ArrayList<String>();
		try{
			long sectionIDLong = Long.parseLong(sectionID);
			productList = getImplementationHolder().getOneDbAdapter().getExtProductListBySectionID(sectionIDLong);
		}finally{
			if (getImplementationHolder().getOneDbAdapter() != null)
    			getImplementationHolder().getOneDbAdapter().close();
		}
		return productList;
	}
	
	/**
	 * Key case differs between fields ("createTime" and "updateTime" against "ID" and
	 * "ProductName"). RefPrice and RefDurationValue are read as ints, the rest as strings.
	 */
	private static ROProduct parseProductFromJSON(JSONObject json){
		ROProduct product = new ROProduct();
		product.setCreateTime(com.galdador.logger.Utils.ROJson.getStringData(json, "createTime"));
		product.setExtProductID(com.galdador.logger.Utils.ROJson.getStringData(json, "ExtProductId"));
		product.setId(com.galdador.logger.Utils.ROJson.getStringData(json, "ID"));
		product.setOnShelfTime(com.galdador.logger.Utils.ROJson.getStringData(json, "OnShelfTime"));
		product.setProductName(com.galdador.logger.Utils.ROJson.getStringData(json, "ProductName"));
		product.setStatus(com.galdador.logger.Utils.ROJson.getStringData(json, "Status"));
		product.setUpdateTime(com.galdador.logger.Utils.ROJson.getStringData(json, "updateTime"));
		product.setRefPrice(com.galdador.logger.Utils.ROJson.getIntData(json, "RefPrice"));
		product.setRefDurationType(com.galdador.logger.Utils.ROJson.getStringData(json, "RefDurationType"));
		product.setRefDurationValue(com.galdador.logger.Utils.ROJson.getIntData(json, "RefDurationValue"));
		
		return product;
	}
	
	/**
	 * Each pass adds the earlier picks to the exclusion list, so the picks are distinct. The loop
	 * stops early when no further row qualifies, so fewer than imgNum items may come back; an
	 * imgNum of 0 or less returns an empty list.
	 */
	public MyArrayList<ROContent> getRndImageFromContent(String sectionID, Double contentChance, double imgRatioNo, double limitDiff, int imgNum, final List<String> contentType){
		MyArrayList<ROContent> contentList = new MyArrayList<ROContent>();
		while(contentList.size() < imgNum){
			ROContent content = getRndImageFromContent(sectionID, contentChance, contentList, imgRatioNo, limitDiff, contentType);
			if (content != null)
				contentList.add(content);
			else
				break;
		}
		return contentList;
	}
	
	public ROContent getRndImageFromContent(String sectionID, Double contentChance){
		return getRndImageFromContent(sectionID, contentChance, null);
	}
	
	/**
	 * Walks the section's content rows that have images. A row qualifies if it passes the type
	 * filter and the exclusion list, its thumbnail is in the file cache, and its aspect ratio
	 * falls within imgRatioNo ± limitDiff. Each qualifying row is chosen with probability
	 * contentChance. If none is chosen, the last qualifying row seen is returned, or null if no
	 * row qualified.
	 */
	public ROContent getRndImageFromContent(String sectionID, Double contentChance, final MyArrayList<ROContent> excludeList, final double imgRatioNo, final double limitDiff, final List<String> contentType){
		OneDbAdapter db = getImplementationHolder().getOneDbAdapter();

		// These hold values that the anonymous handler can set, since captured locals must be
		// final. They are read after the query returns.
		final ThreadLocal<ROContent> selectedContent = new ThreadLocal<ROContent>();
		final ThreadLocal<ROContent> content_match_ratio = new ThreadLocal<ROContent>();
		db.getFirstContentWithImage(sectionID, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor c) {
				// A null contentType list means every type is accepted.
				if (contentType != null && !contentType.contains(c.getString(c.getColumnIndex("Type"))))
					return false;
				
				// Rows already picked or explicitly excluded are passed over when
				// excludeList.containsKey reports their ID.
				if (excludeList.containsKey(c.getString(c.getColumnIndex("ID"))))
					return false;
				
				String imgPath = c.getString(c.getColumnIndex(com.libs.dataBase.ROContent.ColumnEnum.THUMBNAILIMG.getDBColName()));
				if (imgPath != null && imgPath.length() > 0){ 
					File file = getImplementationHolder().getFileFromCache(imgPath);
					if (!file.exists())
						return false;					
						
					BitmapFactory.Options option = new BitmapFactory.Options();
	        		// Reads only the image's dimensions from the file header, without decoding the
	        		// pixels.
	        		option.inJustDecodeBounds = true;
	        		try{
	        			FileInputStream in = new FileInputStream(file);
	        			try{
	        				BitmapFactory.decodeStream(in, null, option);
	        			}finally{
	        				in.close();
	        			}
	        		}catch(IOException e){ }
	        		int height = option.outHeight;
	        		int width = option.outWidth;
	        		String imageType = option.outMimeType;
	        		// With imgRatioNo 1.8 and limitDiff 0.3, widths over heights from 1.5 to 2.1
	        		// pass: 640x360 gives about 1.78 and is kept, while 400x300 gives 1.33 and is
	        		// skipped. A zero height gives an infinite or NaN ratio, which fails the range
	        		// check.
	        		double ratioNum = (float)width / (float)height;
					
	        		if (!(ratioNum >= imgRatioNo - limitDiff && ratioNum <= imgRatioNo + limitDiff))
	        			return false;
	        			
	        						
	        		ROContent tmpContent = new ROContent();
					tmpContent.setContentID(c.getString(c.getColumnIndex("ID")));
					tmpContent.setTitle(c.getString(c.getColumnIndex("Title")));
					tmpContent.setAbstract(c.getString(c.getColumnIndex("Abstract")));
					tmpContent.setAuthor(c.getString(c.getColumnIndex("Author")));
					tmpContent.setDateTime(c.getString(c.getColumnIndex("DateTime")));
					tmpContent.setImgURL(c.getString(c.getColumnIndex("Img")));
					tmpContent.setType(c.getString(c.getColumnIndex("Type")));
					tmpContent.setIssueNo(c.getString(c.getColumnIndex("IssueNo")));
					tmpContent.setImgDesc(c.getString(c.getColumnIndex("ImgDesc")));
					tmpContent.setSubtitle(c.getString(c.getColumnIndex("Subtitle")));
					tmpContent.setFulltext(c.getString(c.getColumnIndex("FullText")));
					tmpContent.setContentHtml(c.getString(c.getColumnIndex("ContentHtml")));
					tmpContent.setContentImg(c.getString(c.getColumnIndex("ContentImg")));
					tmpContent.setSectionSource(c.getString(c.getColumnIndex("SectionSource")));
					tmpContent.setSectionID(c.getString(c.getColumnIndex("SectionID")));
										
					// Overwritten by every qualifying row, so the fallback is the most recent
					// qualifying row rather than the first.
					content_match_ratio.set(tmpContent);
					
					
					
					// Returning true marks this row as the chosen one. Returning false leaves the
					// fallback in place and lets further rows be offered.
					if (Math.random() <= contentChance){				
						selectedContent.set(tmpContent);
						return true;
					}
					return false;
				}
				
                return false;
			}
		});
		
		return selectedContent.get() != null ? selectedContent.get() : content_match_ratio.get();
	}
	
	public ROContent getRndImageFromContent(String sectionID, Double contentChance, String excludeContentID){
		// With the defaults 1.8 and 0.3, only thumbnails with aspect ratios from 1.5 to 2.1
		// qualify.
		return getRndImageFromContent(sectionID, contentChance, excludeContentID, 1.8, 0.3);
	}
	
	public ROContent getRndImageFromContent(String sectionID, Double contentChance, final String excludeContentID, final double imgRatioNo, final double limitDiff){
		// exclusion list holding only the given content ID, if any
		return getRndImageFromContent(sectionID, contentChance, new MyArrayList<ROContent>(){{
			if (!TextUtils.isEmpty(excludeContentID))			
				add(new ROContent(){{
					setContentID(excludeContentID);
				}});
		}} ,imgRatioNo, limitDiff, null);
	}
	
	public ROSection getSectionByChannelKey(String channelkey){
		// Requests version "3" with an article limit of 0 and filters by channel key only. The
		// first section under "Sections" is parsed from the reply.
		String jsonStr = loadSectionListString("3", 0, null, channelkey);
		ROJson json = new ROJson(jsonStr);
		
		return parseSingleSection(json, "Sections");
		
	}
	
	/**
	 * Returns a fresh empty ROSection, not null, when no row matches the key. A matching row
	 * replaces it, and the handler returns true after that first row.
	 */
	public synchronized ROSection getSectionByChannelKeyFromLocal(String channelKey){
		OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
		
		final ThreadLocal<ROSection> section = new ThreadLocal<ROSection>();
		section.set(new ROSection());
		section.get().exeDDL(getImplementationHolder());
		db.getSectionByChannelKey(channelKey, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor c) {
				section.set((ROSection)BaseDao.parseFromDbCursor(c, ROSection.class));
				return true;
			}
		});
		
		return section.get();
	}
	
	public MyArrayList<ROSection> getSectionsFromLocal(){
		return getSectionsFromLocal(null);
	}
	/**
	 * A null limit reads every section. Rows come back in the order getAllSectionsDesc yields
	 * them, and the handler returns false so that every row is collected.
	 */
	public MyArrayList<ROSection> getSectionsFromLocal(Integer limit){
		
		new ROSection().exeDDL(getImplementationHolder());
		OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
		
		final MyArrayList<ROSection> sections = new MyArrayList<ROSection>();
		ICursorHandler handler = new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor c) {
				ROSection section = (ROSection)BaseDao.parseFromDbCursor(c, ROSection.class);
				sections.add(section);
				return false;
			}
		};
		
		if (limit == null)
			db.getAllSectionsDesc(handler);
		else
			db.getAllSectionsDesc(limit, handler);
		
		return sections;
	}
	
	/**
	 * Returns an empty list when offline. Fetched sections are also written to the local database.
	 * On any exception the error is logged and whatever was gathered so far is returned.
	 */
	public MyArrayList<ROSection> getSectionsFromNetwork(){
		MyArrayList<ROSection> datas = new MyArrayList<ROSection>();
		if (!Utils.hasNetwork())
			return datas;
		
		try {
			String jsonString = loadSectionListString();
			ROJson json = new ROJson(jsonString);
			LinkedHashMap<String, ROSection> pairList = parseSectionFromJSON(json, "Sections");
			if (pairList != null){
				datas.addAll(pairList.values());
				updateLocal(datas);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return datas;
	}
	
	/**
	 * Becomes true on the first row the query yields; the handler returns true at that point.
	 */
	public boolean hasLocalSectionsData(){
		OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
		final ThreadLocal<Boolean> hasData = new ThreadLocal<Boolean>();
		hasData.set(false);
		db.getSections(new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor c) {
				hasData.set(true);
				return true;
			}
		});
		
		return hasData.get();
	}
	
	/**
	 * Returns null when offline or on any exception, including a null map from parsing. Unlike
	 * getSectionsFromNetwork, it does not write the sections locally.
	 */
	public ROSection[] loadSectionList() {
		try {
			if (Utils.hasNetwork()) {
				String jsonStr = loadSectionListString();
				ROJson json = new ROJson(jsonStr);
	
				LinkedHashMap<String, ROSection> pairList = parseSectionFromJSON(json, "Sections");
				MyArrayList<ROSection> sectionList = new MyArrayList<ROSection>();
				sectionList.addAll(pairList.values());
				return sectionList.toArray(new ROSection[0]);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public String loadSectionListString(){
		 return loadSectionListString("3", getArticleLimit(), null, null);
	}
	
	/**
	 * Returns "" without a network. The optional values are sent only when non-null, and
	 * apiVersion is also skipped when empty. Note that it goes out under "Version" here but under
	 * "ApiVersion" in the quota and like calls.
	 */
	public String loadSectionListString(String apiVersion, int articleLimit, String sectionId, String channelKey){
		String result = "";
		
		if (Utils.hasNetwork()){
			Net net = Net.getInstance(this.implementationHolder);
			StringBuilder sb = new StringBuilder();
			CommonHelpers.setHostUrl(this.implementationHolder, sb, "Sections/GetAllAndTitles2", net);
			net.setData("cust", this.implementationHolder.getVariableStore().getCust());
			net.setData("limit", Integer.toString(articleLimit));
			if (apiVersion != null && !("".equals(apiVersion)))
				net.setData("Version", apiVersion);
			
			net.setData("MemberToken", this.implementationHolder.getOneConfig().getMemberToken());
			if (sectionId != null)
				net.setData("SectionID", sectionId);
			
			if (channelKey != null)
				net.setData("ChannelKey", channelKey);
			
			result = net.getDataWithAuth();
		}
		
		return result;
		
	}
	
	/**
	 * Offline, it queues a Remove event holding only the section ID and reports true at once.
	 * Online, it returns the server's success flag. The local database is not changed either way.
	 */
	public boolean removeSectionByID(String sectionID)
	{
		boolean success = false;
		
		//remove from server
		if (Utils.hasNetwork()){
			Net net = Net.getInstance(this.implementationHolder);
			StringBuilder sb = new StringBuilder();
			CommonHelpers.setHostUrl(this.implementationHolder, sb, "Sections/Remove", net);
			net.setData("ID", sectionID);
	
			String str = net.getDataWithAuth();
			ROJson json = new ROJson(str);
			success = json.getSuccess();
		}else{
			ROSection section = new ROSection();
			section.setSectionID(sectionID);
			writeOfflineData(ROOfflineEvent.Remove, section);
			return true;
		}
		return success;
	}
	
	/**
	 * An empty sectionID or both lists empty returns false. Offline, the comma-separated strings
	 * are split into a section that is queued as a Set event, and the method returns true. An
	 * empty string splits into one empty element, so empty sourceIDs still adds one source with an
	 * empty ID.
	 */
	public boolean setSection(String sectionID, String sectionName, String sourceIDs, String keywords)
	{
		boolean success = false;
		if (sectionID.length() > 0){
			if (sourceIDs.length() <= 0 && keywords.length() <=0){ 
				return success;
			}
			
			//Offline
			if (!Utils.hasNetwork()){
				ROSection section = new ROSection();
				section.setSectionID(sectionID);
				section.setSectionName(sectionName);
				String[] sourceIDArray = sourceIDs.split(",");
				for (String sourceID : sourceIDArray){
					ROSource source = new ROSource();
					source.setSourceID(sourceID);
					section.addSource(source);
					
				}
				String[] keywordsArray = keywords.split(",");
				for (String keyword : keywordsArray)
					section.addKeyWord(keyword);
				
				writeOfflineData(ROOfflineEvent.Set, section);
				return true;
			}
			
			
			//set to server
			Net net = Net.getInstance(this.implementationHolder);
			StringBuilder sb = new StringBuilder();
			CommonHelpers.setHostUrl(this.implementationHolder, sb, "Sections/Set", net);
			net.setData("ID", sectionID);
			if (sectionName.length() > 0)
				net.setData("Name", sectionName);
			net.setData("Sources", sourceIDs);
			net.setData("Keywords", keywords);
	
			String str = net.getDataWithAuth();
			ROJson json = new ROJson(str);
			success = json.getSuccess();
		}
		
		return success;
	}
	
	private LinkedHashMap<String, ROSection> parseSectionFromJSON(ROJson json, String tagName){
		return parseDaoMap(json, tagName, ROSection.class);
	}
	
	/**
	 * Joins the arrays with commas and no trailing separator, so sources with IDs "12" and "34"
	 * give "12,34". Empty arrays give "", which the string overload then rejects when the other
	 * list is empty too.
	 */
	public boolean setSection(String sectionID, String sectionName, ROSource[] sources, String[] keywords)
	{
		String sourceIDs = "";
		String keywordStrs ="";
		for (int i = 0; i < sources.length; i++)
		{
			sourceIDs = CommonHelpers.newBuilderFromString(sourceIDs).append( sources[i].getSourceID()).toString();
			if (i < sources.length - 1)
				sourceIDs = CommonHelpers.joinStrings(sourceIDs, ",");
		}

		for (int i = 0; i < keywords.length; i++)
		{
			keywordStrs = CommonHelpers.newBuilderFromString(keywordStrs).append( keywords[i]).toString();
			if (i < keywords.length - 1)
				keywordStrs = CommonHelpers.joinStrings(keywordStrs, ",");
		}

		return setSection(sectionID, sectionName, sourceIDs, keywordStrs);
	}

	public boolean setSection(ROSection section)
	{
		return setSection(section.getSectionID(), section.getSectionName(), section.getSourceIDString(), section.getKeyWordString());
	}
	
	/**
	 * Callers treat a null result as an empty queue.
	 */
	private HashMap<Integer, ROSectionOfflineEvent> readOfflineData(){
		Cache cache = new org.pribeno.Cache();
		cache.setCacheFile(SECTIONCACHE_OFFLINEOBJ);
		cache.setDirectory(this.implementationHolder.getROConfig().getSectionOfflineDirectory());
		return (HashMap<Integer, ROSectionOfflineEvent>)cache.ResdObjectFromCache();
	}
	
	/**
	 * Clears the file before writing, so the given map replaces the whole queue rather than adding
	 * to it.
	 */
	private void writeOfflineData(HashMap<Integer, ROSectionOfflineEvent> offlinDatas){
		Cache cache = new org.pribeno.Cache();
		cache.setCacheFile(SECTIONCACHE_OFFLINEOBJ);
		cache.setDirectory(this.implementationHolder.getROConfig().getSectionOfflineDirectory());
		cache.ClearCache();
		cache.WriteToCache(offlinDatas);
	}
	
	private void writeOfflineData(ROOfflineEvent mode, ROSection section){
		HashMap<Integer, ROSectionOfflineEvent> offlinDatas = new HashMap<Integer, ROSectionOfflineEvent>();
		if (readOfflineData() != null)
			offlinDatas = readOfflineData();
		ROSectionOfflineEvent event = new ROSectionOfflineEvent();
		event.setOfflineEvent(mode, section);
		// Keys run from 1 upward: with events at keys 1 and 2 stored, the new event gets key 3.
		offlinDatas.put(offlinDatas.size() + 1, event);

		writeOfflineData(offlinDatas);
	}
	
	/**
	 * Replays queued events through the public methods. The queue file is cleared before the
	 * loop, so events that fail again are queued afresh by the calls. An event whose replay
	 * throws is skipped.
	 */
	public void syncROSection(){
		HashMap<Integer, ROSectionOfflineEvent> offlinDatas = new HashMap<Integer, ROSectionOfflineEvent>();
		try{
			// Nothing queued: the method returns without touching the cache file.
			if (readOfflineData() == null)
				return;
			
			offlinDatas = readOfflineData();
			Cache cache = new org.pribeno.Cache();
			cache.setCacheFile(SECTIONCACHE_OFFLINEOBJ);
			cache.setDirectory(this.implementationHolder.getROConfig().getSectionOfflineDirectory());
			cache.ClearCache();
			// Events are replayed in the HashMap's iteration order.
			for (ROSectionOfflineEvent offline : offlinDatas.values()){
				try{
				switch(offline.getOfflineMode()){
					case Add:
						// Replayed adds always send NeedNotification "false", whatever the
						// original call passed.
						addNewSection(offline.getOfflineROSection(), false);
						break;
					case Remove:
						removeSectionByID(offline.getOfflineROSection().getSectionID());
						break;
					case Set:
						setSection(offline.getOfflineROSection());
						break;
				}
				}catch(Exception e){ e.printStackTrace(); }
			}
			
		}catch(Exception e){}
	}

	/**
	 * Stores each section with updateFlag set to true.
	 */
	public void updateLocal(List<ROSection> sectionList){
		for ( ROSection section : sectionList)
			updateLocal(section, true);
	}

	public void updateLocal(ROSection section, boolean updateFlag)
	{

		final OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
		// the table gets the section's columns first, as the local reads do
		section.exeDDL(getImplementationHolder());

		CommonHelpers.newBuilderFromString("write section data to local db. SectionID:").append(section.getSectionID()).toString();

		ContentValues values = new ContentValues();
		// When the update touches no rows, the section is inserted, along with a "channels" row
		// that points at the new row ID. That channel row gets ChannelType 1, Page "0" and
		// ShowOrder "999999".
		if (db.DmlUtil.update(section, updateFlag) == 0)
		{
			//insert to local db
			BaseAppUtils.debug(TAG, CommonHelpers.newBuilderFromString("insert section --> id: ")
						.append(section.getSectionID()).toString());
			long newRowId = db.DmlUtil.insert((ROSection)section);
			if (section.getSectionID() != null)
				values.put("ID", section.getSectionID());
			values.put("ID_ROW", newRowId);
			values.put("ChannelType", 1);
			values.put("Page", "0");
			values.put("ShowOrder", "999999");
			db.insert("channels", values);
		}

		// Each product link is inserted only if the section-product pair is missing, so repeated
		// calls add no duplicates. The section ID must parse as a long whenever the product list
		// is not empty.
		for (String productId : section.getProductList()) {
			// The same ContentValues object is reused, so it is cleared before each product row.
			values.clear();

			if (!db.SectionProductExists(Long.parseLong(section.getSectionID()), productId)) {
				values.put("epID", String.valueOf(productId));
				values.put("ID", String.valueOf(Long.parseLong(section.getSectionID())));
				values.put("payStatus", 0);
				db.DmlUtil.insert("SectionProducts", values);
			}
		}

	}

	
	/**
	 * Does nothing when no section can be parsed under keyTag; otherwise the section is updated or
	 * inserted locally.
	 */
	public void updateSectionByJson(ROJson json, String keyTag){
		ROSection section = parseSingleSection(json, keyTag);
		if (section != null){
			updateLocal(section, true);
		}
	}
	
	
}
