/*
 * Keeps article content records in step between a remote REST service and a local database reached
 * through OneDbAdapter, and handles bookmarks, likes, comments, metadata, posting and gifting of
 * articles. Network methods fill the shared Net instance with an endpoint under the configured
 * host and form fields such as cust, Version and MemberToken, send the request, wrap the reply in
 * ROJson and parse it into ROContent maps or arrays; several then write results back through
 * updateLocal. Local readers run an adapter query and collect rows through an ICursorHandler
 * callback into a map keyed by content ID, where the first row for an ID wins. Most readers
 * synchronize on the manager instance, while clearDbCache uses its own lock object.
 */
package org.pribeno.rodata;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.utils.BaseAppUtils;
import com.libs.utils.DebugLog;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;

import org.pribeno.ROJson;
import org.pribeno.Validator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can change how server payloads are read by overriding convertType and the protected
 * parse methods.
 */
public class ROContentManager extends BaseDaoManager {
	private final String TAG = "ROContentManager";
	public static final int ContentType_PaidOnly = 1;
	public static final int ContentType_MembersOnly = 2;
	public static final int ContentType_Free = 3;
	/**
	 * Result of addBookmark: FAILED when the insert returns -1 or anything throws, EXISTED when
	 * the bookmark row already has status "1", SUCCEED otherwise.
	 */
	public enum BookmarkStatus {SUCCEED, FAILED, EXISTED};
	/**
	 * In this class only clearDbCache locks on this object, so clearing the cache does not wait
	 * for the synchronized readers, which lock the manager instance itself.
	 */
	protected Object lock = new Object();
	/**
	 * Source of the database adapter, the server host, cust, member token, current user, the
	 * stop-access flag, the section list and the wait-for-update handoff used throughout.
	 */
	protected ImplemetationHolder config;
	
	public ROContentManager(ImplemetationHolder config) {
		this.config = config;
	}

	/**
	 * Looks a row up by the value of getId, which differs from the ContentID used by most other
	 * methods. The anonymous callback cannot assign a local variable, so it stores the parsed row
	 * in a ThreadLocal; reading it back after the query only works because fetch runs on the
	 * calling thread before getContentById returns.
	 */
	public synchronized ROContent getContentFromLocal(final String id) {
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		mDbHelper2.getContentById(id,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent contentLite=BaseDao.parseFromDbCursor(cursor, ROContent.class);
				tlValue.set(contentLite);
				return true;
			}

			@Override
			public boolean onError(Exception e) {
				
				return false;
			}
			
		});
		// With no matching row the holder stays empty and null is returned without decoding.
		if(tlValue.get()!=null)
			tlValue.get().decodeFulltext();
		return tlValue.get();
	}
	
	/**
	 * An empty classId skips the query and returns an empty map. Rows are kept with all their text
	 * fields; a repeated ContentID keeps the first row seen.
	 */
	public synchronized LinkedHashMap<String, ROContent> getContentsByClassIdFromLocal(String classId,String version,String sectionType){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		if(!TextUtils.isEmpty(classId))
			mDbHelper2.getContentsByClassId(classId,version,sectionType, iCursorHandler);
		return contents;
	}
	
	/**
	 * Writes each content through the full four-step updateLocal, then clears its HTML, preview
	 * and full text so the caller's map keeps only light objects. A non-empty version overrides
	 * every item's SectionID before the write. When the stop flag is raised, the loop ends and
	 * later items are not written.
	 */
	public void updateLocal(LinkedHashMap<String,ROContent> contentMap,String version){
		for (ROContent mContent:contentMap.values()) {
			if (config.isStopDataAccess()) {
				contentMap = new LinkedHashMap<String,ROContent>();
				break;		
			}
			if(!TextUtils.isEmpty(version))
				mContent.setSectionID(version);
			
			updateLocal(mContent);
			mContent.setContentHtml(null);
			mContent.setContentPreview(null);
			mContent.setFulltext(null);
		}
	
	}
	
	/**
	 * isSimple true behaves exactly like updateLocal(map, version); false writes each item with
	 * isFull true but without touching ArticleSectionMapping. isSimple is a Boolean, so null
	 * throws NullPointerException on unboxing.
	 */
	public void updateLocal(LinkedHashMap<String,ROContent> contentMap,String version,Boolean isSimple){
		if(isSimple){
			updateLocal(contentMap,version);
		}else{
			for (ROContent mContent:contentMap.values()) {
				if (config.isStopDataAccess()) {
					contentMap = new LinkedHashMap<String,ROContent>();
					break;		
				}
				if(!TextUtils.isEmpty(version))
					mContent.setSectionID(version);
				
				updateLocal(mContent,true,false);
				mContent.setContentHtml(null);
				mContent.setContentPreview(null);
				mContent.setFulltext(null);
			}
		}
	}
	
	//更新全文
	public void updateFullLocal(LinkedHashMap<String,ROContent> content,String version){
		// Unlike updateLocal(map, version), this loop neither checks the stop flag nor clears the
		// text fields, so the in-memory objects keep their full text after the write.
		for (ROContent mContent:content.values()) {
			if(!TextUtils.isEmpty(version))
				mContent.setSectionID(version);
			updateLocal(mContent);
		}
	}
	//更新local ROContent主表
	public void updateLocal(ROContent content){
		// Defaults to a full write.
		updateLocal(content,true);
	}
	
	public void updateLocal(ROContent content,Boolean isFull){
		// Defaults to also upserting the ArticleSectionMapping row.
		updateLocal(content,isFull,true);
	}
	
	public void updateLocal(ROContent content,Boolean isFull,Boolean updateMappingSectionID){
		// Defaults to not carrying over a stored FreeQuotaDate.
		updateLocal(content,isFull,updateMappingSectionID,false);
	}
	
	/**
	 * Upserts one content row and then, when asked, its section mapping row. A null content does
	 * nothing. The order matters: the main row is written before the stop flag is checked, so a
	 * stop request still saves the content but skips the mapping.
	 */
	public void updateLocal(ROContent content,Boolean isFull,Boolean updateMappingSectionID,boolean isReadHistory){
	
		if(content==null)
			return;
		
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		ROContent tmpContent;
		// Reading history reuses the stored record's FreeQuotaDate, so the write does not replace
		// it with the value held in memory; with no stored row the in-memory value stays.
		if(isReadHistory) {
			tmpContent = getContentFromLocal(content.getId());
			if(tmpContent!=null)
				content.setFreeQuotaDate(tmpContent.getFreeQuotaDate());
		}
		
		// update returns the number of rows changed; 0 means no row exists yet, so the record is
		// inserted as a new one with IsRead set to "false".
		if(mDbHelper2.DmlUtil.update(content,isFull)==0){
			content.setIsRead("false");
			mDbHelper2.DmlUtil.insert(content);
		}
		
		if(config.isStopDataAccess())
			return;
		
		// Without a SectionID there is no mapping key, so the method stops after the content
		// write.
		if(TextUtils.isEmpty(content.getSectionID())){
			return;
		}
		// Status and OrderWeight are added only when non-null, so a missing value is left out of
		// the values written to the mapping row.
		if(updateMappingSectionID){
			ContentValues initValues = new ContentValues();
			String version=content.getSectionID();
			initValues.put("SectionID", content.getSectionID());
			initValues.put("ContentID", content.getContentID());
			if(content.getStatus()!=null)
				initValues.put("Status", content.getStatus()!=null?content.getStatus():"1");
			if(content.getOrderWeight()!=null){
				initValues.put("OrderWeight", content.getOrderWeight());
			}
			String contentId=content.getContentID();
			// The mapping row is keyed by content ID plus section ID; zero rows changed means this
			// pair is new, and it is inserted instead.
			long rowId=mDbHelper2.new ArticleSectionMapping().update(contentId,version, initValues);
			if(rowId==0){
				mDbHelper2.DmlUtil.insert("ArticleSectionMapping", initValues);
			}
		}
		
		
	}
	
	
	/**
	 * Builds a light list for one section in order-weight order. Rows with neither full text nor
	 * HTML are passed to config.addWaitForUpdateContent before those fields are cleared, since
	 * checking after clearing would flag every row. An empty sectionID returns an empty map
	 * without querying.
	 */
	public synchronized LinkedHashMap<String, ROContent> getContentsByOrderWeightFromLocal(String sectionID,int offset,int limit,String contentID){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml()))
					config.addWaitForUpdateContent(content);
				content.setFulltext(null);
				content.setContentHtml(null);
				content.setContentPreview(null);
				content.decodeFulltext();
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		if(!TextUtils.isEmpty(sectionID))
			mDbHelper2.getContentsBySectionIdOrderWeight(sectionID,offset,limit,contentID, iCursorHandler);
		return contents;
	}
	
	/**
	 * Same flagging as the section readers, but only the full text is cleared, so HTML and preview
	 * stay on each item. Results go into a MyArrayList, checked by content ID before each add so
	 * the first row per ID is kept. The query runs even when sectionID is empty.
	 */
	public synchronized  MyArrayList<ROContent> getContentsBySectionType(String sectionID,String sectionType,int offset,int limit){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final MyArrayList<ROContent> contents=new MyArrayList<ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml()))
					config.addWaitForUpdateContent(content);
				content.setFulltext(null);
				if(!contents.containsKey(content.getContentID())){
					contents.add(content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		mDbHelper2.getContentsBySectionType(sectionID,sectionType,offset,limit, iCursorHandler);
		return contents;
	}
	
	/**
	 * Uses no explicit ordering.
	 */
	public synchronized LinkedHashMap<String, ROContent> getContentsFromLocal(String version,int offset,int limit){
		return getContentsFromLocal(version, offset, limit, null);
	}
	//取得所有ROContent
	public synchronized LinkedHashMap<String, ROContent> getContentsFromLocal(String version,int offset,int limit,String order){
		// Returns light copies: the full text, HTML and preview are cleared after the empty-body
		// check. The query runs even for an empty version, unlike getFullContentsFromLocal.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml()))
					config.addWaitForUpdateContent(content);
				content.setFulltext(null);
				content.setContentHtml(null);
				content.setContentPreview(null);
				content.decodeFulltext();
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		mDbHelper2.getContentsBySectionId(version,offset,limit,order, iCursorHandler);
		return contents;
	}
	
	/**
	 * Keeps every text field and decodes the full text, and hands nothing to the wait-for-update
	 * list. An empty version returns an empty map without querying.
	 */
	public synchronized LinkedHashMap<String, ROContent> getFullContentsFromLocal(String version,int offset,int limit,String order){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				content.decodeFulltext();
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		if(!TextUtils.isEmpty(version))
			mDbHelper2.getFullContentsBySectionId(version,offset,limit,order, iCursorHandler);
		return contents;
	}
	
	/**
	 * Returns null when the section has no matching row, since the holder is never pre-filled
	 * here. The stored full text, abstract and HTML are dropped before returning.
	 */
	public synchronized ROContent getFirstContentWithImage(String version){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		mDbHelper2.getFirstContentWithImage(version,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				tlValue.set(BaseDao.parseFromDbCursor(cursor, ROContent.class));
				tlValue.get().setFulltext(null);
				tlValue.get().setAbstract(null);
				tlValue.get().setContentHtml(null);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		return tlValue.get();
	}
	
	//取得此版面最早的ROContent
	public synchronized ROContent getOldestContentFromLocal(String Version){
		// Unlike getContentFromLocal, this never returns null: with no row the caller gets a blank
		// ROContent.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		// Pre-filling the holder with an empty object makes the decodeFulltext call below always
		// have an object to work on.
		tlValue.set(new ROContent());
		mDbHelper2.getOldestContentsBySectionId(Version,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent contentLite=BaseDao.parseFromDbCursor(cursor, ROContent.class);
				tlValue.set(contentLite);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		tlValue.get().decodeFulltext();
		return tlValue.get();
	}
	
	//取得此版面最晚更新的ROContent
	public synchronized ROContent getLatestUpdatedContentFromLocal(String Version){
		// Same holder pattern as the oldest-content lookup: the last-updated row for the section,
		// or a blank ROContent when none exists.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		tlValue.set(new ROContent());
		mDbHelper2.getLastUpdateContentsBySectionId(Version,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent contentLite=BaseDao.parseFromDbCursor(cursor, ROContent.class);
				tlValue.set(contentLite);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		tlValue.get().decodeFulltext();
		return tlValue.get();
	}
	//取得此版面最外部的ROContent
	public synchronized ROContent getOldestExternalSectionContentFromLocal(String Version){
		// Same holder pattern; a blank ROContent is returned when the query yields no row.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		tlValue.set(new ROContent());
		mDbHelper2.getOldestExternalSectionContentFromLocal(Version,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent contentLite=BaseDao.parseFromDbCursor(cursor, ROContent.class);
				tlValue.set(contentLite);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		tlValue.get().decodeFulltext();
		return tlValue.get();
	}
	//取得此版面最外部更新的ROContent
	public synchronized ROContent getOldestOverallUpdContentsFromLocal(String Version){
		// Same holder pattern; a blank ROContent is returned when the query yields no row.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<ROContent> tlValue=new ThreadLocal<ROContent>();
		tlValue.set(new ROContent());
		mDbHelper2.getOldestOverallUpdContentsBySectionId(Version,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent contentLite=BaseDao.parseFromDbCursor(cursor, ROContent.class);
				tlValue.set(contentLite);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		tlValue.get().decodeFulltext();
		return tlValue.get();
	}
	//取得小於contentId時間且屬於version且時間在created之後的ROContent
	public synchronized LinkedHashMap<String, ROContent> getNewerContentsByContent(String contentId,String version,String created){
		// Rows with no full text and no HTML are handed to the wait-for-update list, and only the
		// full text is cleared, so HTML and preview stay.
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = BaseDao.parseFromDbCursor(cursor, ROContent.class);
				if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml()))
					config.addWaitForUpdateContent(content);
				content.setFulltext(null);
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		mDbHelper2.getNewerContentsByContent(contentId, version, created, iCursorHandler);
		return contents;
	}
	
	/**
	 * Reads the SectionID column of each mapping row and resolves it against config.getSectionList
	 * by equal ID. IDs missing from that list are dropped, and each distinct ID is resolved once,
	 * with a linear scan of the list.
	 */
	public synchronized LinkedHashMap<String, ROSection> getSectionsByContent(String contentId){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROSection> sections=new LinkedHashMap<String, ROSection>();
		mDbHelper2.getSectionIdByContent(contentId,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				String sectionID=cursor.getString(cursor.getColumnIndex("SectionID"));
				if(!sections.containsKey(sectionID)){
					for(ROSection section:config.getSectionList()){
						if(section.getSectionID().equals(sectionID)){
							sections.put(sectionID, section);
							break;
						}
					}
				}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		return sections;
	}
	
	/**
	 * The holder starts false and flips to true as soon as the callback receives any row for the
	 * section.
	 */
	public boolean hasLocalContentsData(String sectionID){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final ThreadLocal<Boolean> tlValue=new ThreadLocal<Boolean>();
		tlValue.set(false);
		mDbHelper2.getContentsBySectionId(sectionID,1,0,null,new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				tlValue.set(true);
				return true;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		return tlValue.get();
	}
	
	/**
	 * limitDateTime holds epoch milliseconds as text. The result is true when the limit is now or
	 * later: a limit 60000 ms ahead gives true, one 1 ms in the past gives false. Empty or null
	 * returns false, and non-numeric text throws NumberFormatException.
	 */
	public boolean inReadLimit(ROContent content){
		Date now=new Date();
		if(TextUtils.isEmpty(content.getLimitDateTime()))
			return false;
		Date limitDate=new Date(Long.parseLong(content.getLimitDateTime()));
		return content.getLimitDateTime()!=null&&!"".equals(content.getLimitDateTime().trim())&&!limitDate.before(now);
	}
	
	/**
	 * Null cust and classKey select the overload that sends Version "4" with no channel key.
	 */
	public LinkedHashMap<String, ROContent> getNewContentsBySectionIDFromNetwork(String version,String updateTime,String oldestcontenttime){
		return getNewContentsBySectionIDFromNetwork(null, version, updateTime, oldestcontenttime, null);
	}
	
	/**
	 * Returns null when offline, where the paged fetch returns an empty map instead. version must
	 * be an integer string or parseInt throws. A null cust uses the default-version path and
	 * classKey is then ignored.
	 */
	public LinkedHashMap<String, ROContent> getNewContentsBySectionIDFromNetwork(String cust,String version,String updateTime,String oldestcontenttime,String classKey){
		LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		if(!Utils.hasNetwork())
			return null;
		int versionId=Integer.parseInt(version);
		return cust==null?this.getNewContentsBySectionID(versionId,updateTime, oldestcontenttime)
				:this.getNewContentsBySectionID(cust,versionId,updateTime, oldestcontenttime,classKey);
	}
	
	/**
	 * Defaults to Version "4", with no anchor article, channel key or sort, and no section info
	 * requested.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySectionIDFromNetwork(String version,int limit,int offset){
		return getContentsBySectionIDFromNetwork(version, limit, offset, "4",null,null);
	}
	
	//去server取得SectionID版面中新的ROContent
	public LinkedHashMap<String, ROContent> getContentsBySectionIDFromNetwork(String version,int limit,int offset,String cust,String contentId,String classKey){
		return getContentsBySectionIDFromNetwork(version, limit, offset, cust, contentId, classKey,null,false);
	}
	/**
	 * Offline returns an empty map. Online, the fetched contents are also passed to
	 * config.addWaitForUpdateContents before being returned. version must parse as an int.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySectionIDFromNetwork(String version,int limit,int offset,String cust,String contentId,String classKey,String dir, boolean requestSectionInfo){
		LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		if(!Utils.hasNetwork())
			return contents;
		int versionId=Integer.parseInt(version);
		contents=getContentsBySectionID(false,versionId,limit,offset,cust,dir,contentId,classKey,requestSectionInfo);
		config.addWaitForUpdateContents(contents);
		return contents;
	}
	
	/**
	 * Fetches by ID and returns the first parsed element. When offline or when the reply holds no
	 * contents, a fresh empty ROContent is returned, never null.
	 */
	public ROContent getContentByID(String lectureId){
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/GetByID");
			mNet.setData("ID", lectureId);
			String responseString=mNet.getDataWithAuth();
			ROContent[] mROContent=parseContents(new ROJson(responseString), "Contents");
			if(mROContent.length>0){
				return mROContent[0];
			}
		}
		return new ROContent();
	}
	
	public ROContent getContentsByContentID(String contentId){
		// Defaults to Version "3".
		return getContentsByContentID(contentId, "3");
	}
	/**
	 * Posts the article ID and returns the entry stored under that same ID in the parsed map. Null
	 * when offline or when the reply has no entry keyed by contentId. Version is sent only for a
	 * non-empty cust.
	 */
	public ROContent getContentsByContentID(String contentId,String cust){
		String l="getContentsByContentID: "+contentId;
		LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		if(!Utils.hasNetwork())
			return null;
		String url=config.getROConfig().getHost()+"Contents/GetByArticleID";
		Net mNet=Net.getInstance(config);
		mNet.setUrl(url);
		mNet.setData("cust", config.getVariableStore().getCust());
		mNet.setData("ArticleID", ""+contentId);
		if(cust!=null&&!"".equals(cust)){
			mNet.setData("Version", cust);
		}
		mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
		String result=mNet.postDataWithAuth();
		ROJson mROJson=new ROJson(result);
		contents=	getROContents(mROJson, "Contents");
		if(contents!=null){
			return contents.get(contentId);
		}
		return null;
	}
	
	
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String keyWords,int limit,int offset){
		// Defaults to Version "2", no channel key and no section filter.
		return getContentsBySearchKeyWord(keyWords, limit, offset,"",null);
	}
	
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String keyWords,int limit,int offset,String classKey,String sectionID){
		// Passes "2" as the value sent in the Version field.
		return getContentsBySearchKeyWord("2", keyWords, limit, offset,classKey,sectionID);
	}
	
	/**
	 * The first argument is forwarded into the cust slot, so its value is sent as the Version
	 * field.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String time,String keyWords,int limit,int offset){
		return getContentsBySearchKeyWord(time, keyWords, limit, offset,"",null);
	}
	
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String time,String keyWords,int limit,int offset,String classKey){
		return getContentsBySearchKeyWord(time, keyWords, limit, offset,classKey,null);
	}
	
	/**
	 * Mode is always "1". SectionID is sent when non-null, while Version and ChannelKey are sent
	 * only when non-empty. Offline returns an empty map; otherwise the result is never null
	 * because getROContents substitutes an empty map.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String cust,String keyWords,int limit,int offset,String classKey,String sectionID){
		String l="getContentsBySearchKeyWord: "+keyWords+", "+limit+", "+offset;
		LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		if(!Utils.hasNetwork())
			return contents;
		String url=config.getROConfig().getHost()+"Contents/GetByKeywords";
		Net mNet=Net.getInstance(config);
		mNet.setUrl(url);
		mNet.setData("cust", config.getVariableStore().getCust());
		mNet.setData("Keywords",""+keyWords);
		mNet.setData("Limit", ""+limit);
		mNet.setData("Offset", ""+offset);
		mNet.setData("Mode","1");
		if(sectionID!=null){
			mNet.setData("SectionID", sectionID);
		}
		if(cust!=null && !cust.equals("")){
			mNet.setData("Version", cust);
		}
		if(classKey!=null && !classKey.equals("")){
			mNet.setData("ChannelKey", classKey);
		}
		mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
		String result=mNet.getDataWithAuth();
		ROJson mROJson=new ROJson(result);
		contents=	getROContents(mROJson, "Contents");
		return contents;
	}
	
	public LinkedHashMap<String, ROContent> getNewContentsBySectionID(int id,String updateTime,String oldestcontenttime){
		// Defaults to Version "4".
		return getNewContentsBySectionID("4", id,updateTime, oldestcontenttime);
	}
	
	public LinkedHashMap<String, ROContent> getNewContentsBySectionID(String cust,int id,String updateTime,String oldestcontenttime){
		return getNewContentsBySectionID(cust, id, updateTime, oldestcontenttime,null);
	}
	
	/**
	 * Requests contents newer than the given times for one section. updateTime, OldestContentDate
	 * and ChannelKey are added only when non-null. Returns null when offline, when the reply is
	 * unsuccessful, or when any exception occurs, after printing its message.
	 */
	public LinkedHashMap<String, ROContent> getNewContentsBySectionID(String cust,int id,String updateTime,String oldestcontenttime,String classKey){
		String l="getNewContentsBySectionID: "+cust+", "+id+", "+updateTime+", "+oldestcontenttime;
		if(!Utils.hasNetwork())
			return null;
		try{
			String url=config.getROConfig().getHost()+"Contents/GetNewBySectionID";
			Net mNet=Net.getInstance(config);
			mNet.setUrl(url);
			mNet.setData("cust", config.getVariableStore().getCust());
			mNet.setData("SectionID", ""+id);
			if(cust!=null && !"".equals(cust)){
				mNet.setData("Version", cust);
			}
			if(updateTime!=null){
				mNet.setData("updateTime", ""+updateTime);
			}
			if(oldestcontenttime!=null){
				mNet.setData("OldestContentDate", ""+oldestcontenttime);
			}
			if(classKey!=null){
				mNet.setData("ChannelKey", classKey);
			}
			mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
			String responseString=mNet.getDataWithAuth();
			
			
			ROJson mROJson=new ROJson(responseString);
			if(mROJson.getSuccess()){
				return getROContents(mROJson, "Contents");
			}
		}catch(Exception e){
			System.out.println("DEBUG: "+e.getMessage());
			return null;

		}
		return null;
	}
	

	/**
	 * Defaults to a non-category request (Mode "1"), no version and no sort.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySectionID(int id,int limit, int offset){
		return getContentsBySectionID(false,id,limit,offset,null);
	}

	public LinkedHashMap<String, ROContent> getContentsBySectionID(boolean isLite,int id,int limit, int offset,String cust){
		return getContentsBySectionID(isLite, id, limit, offset,cust,null);
	}
	/**
	 * mode is sent to the server as the Sort field, not as Mode.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySectionID(boolean isLite,int id,int limit, int offset,String cust,String mode){
		return getContentsBySectionID(isLite, id, limit, offset, cust, mode,null,null,false);
	}
	/**
	 * The main paged section fetch. isCategory false adds Mode "1". When requestSectionInfo is
	 * true, the same reply also carries section data, which is applied through
	 * ROSectionManager.updateSectionByJson. A failure while parsing is logged and the method
	 * returns whatever was assigned before it: null if the contents parse threw, or the parsed map
	 * if only the section update failed. Offline returns null.
	 */
	public LinkedHashMap<String, ROContent> getContentsBySectionID(boolean isCategory,int id,int limit, int offset,String cust,String mode,String contentId,String classKey, boolean requestSectionInfo){
		String l = "getContentsBySectionID: "+id+", "+limit+", "+offset;
		boolean isHasNet = Utils.hasNetwork();
		if (isHasNet == false) {
			return null;
		}
		LinkedHashMap<String, ROContent> contents = null;
			String url = config.getROConfig().getHost()+"Contents/GetBySectionID2";		
			Net mNet=Net.getInstance(config);
			mNet.setUrl(url);
			mNet.setData("cust", config.getVariableStore().getCust());
			if(!TextUtils.isEmpty(classKey)){
				mNet.setData("ChannelKey", classKey);
			}
			mNet.setData("SectionID",""+id);
			mNet.setData("Limit", ""+limit);
			mNet.setData("Offset", ""+offset);
			//如果後續載入根據最前面的article id往後呼叫
			if(contentId!=null&&offset>0){
				mNet.setData("ArticleID",contentId);
			}
			if(!isCategory){
				mNet.setData("Mode","1");
			}
			if(cust!=null && !"".equals(cust)){
				mNet.setData("Version", cust);
			}
			
			if(mode!=null && !"".equals(mode)){
				mNet.setData("Sort", mode);
			}
			// The flag is always sent, as "1" or "0", so the server sees an explicit choice either
			// way.
			mNet.setData("RequestSectionInfo", ( requestSectionInfo == true)?"1":"0");
			
			mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
			String responseString=mNet.postDataWithAuth();
			ROJson mROJson=new ROJson(responseString);
			
			try{
				contents=	getROContents(mROJson, "Contents");
				
				if (requestSectionInfo) {
					//取得Section裡面的資料
					config.getROSectionManager().updateSectionByJson(mROJson, "Section");
				}
								
			}catch(Exception e){
				DebugLog.Log("get Section in GetbySectionID2 Fail", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
		return contents;
	}
	
	/**
	 * Posts the negated ID: id 12 is sent as SectionID "-12". Offline returns an empty array. If
	 * the post throws, a null response is handed to ROJson and parsed from there.
	 */
	public ROContent[] getContentsBySectionID(int id){
		boolean isHasNet = Utils.hasNetwork();
		if (isHasNet == false) {
			return new ROContent[0];
		}
		
		String responseString = null;
		ROContent[] contents = new ROContent[0];

		
			String url = config.getROConfig().getHost()+"Contents/GetBySectionID1";		
			Net mNet=Net.getInstance(config);
			mNet.setUrl(url);
			mNet.setData("cust", config.getVariableStore().getCust());
			mNet.setData("SectionID",""+(0-id));
			
			try{
				responseString=mNet.postDataWithAuth();
			}catch(Exception e){
				e.printStackTrace();
			}
			ROJson mROJson=new ROJson(responseString);
			contents=	parseContents(mROJson, "Contents");	
		return contents;
	}
	
	/**
	 * Wraps the parsed array, with the server's error message and code, in an ROObject so callers
	 * get both the data and any failure detail.
	 */
	public ROObject getContents(String sectionID,ROContentMode mode,Date since,Date until,int offset,int limit){
		String json=this.getContentsString(sectionID, mode, since, until, offset, limit, false);
		ROJson mROJson=new ROJson(json);
		ROContent[] contents= parseContents(mROJson, "Contents");
		ROObject object=new ROObject<ROContent[]>();
		object.setROObject(contents);
		object.setError(mROJson.getErrmsg(), mROJson.getErrorCode());
		return object;
	
	}
	/**
	 * Same request as getContents but against the IDs-only endpoint, returning the ContentIDs
	 * array.
	 */
	public ROObject getContentIDs(String sectionID,ROContentMode mode,Date since,Date until,int offset,int limit){
		String json=this.getContentsString(sectionID, mode, since, until, offset, limit, true);
		ROObject object=new ROObject<String[]>();
		ROJson mROJson=new ROJson(json);
		String[] contents= parseContentIds(mROJson);
		object.setROObject(contents);
		object.setError(mROJson.getErrmsg(), mROJson.getErrorCode());
		
		return object;
	}
	
	/**
	 * Builds and sends a Get or GetIDs request and returns the raw reply text, or "" when offline.
	 * Mode maps Hot to 1, Time 2, Personal 3, Group 4, Keyword 5 and anything else to -1; a null
	 * mode throws NullPointerException from the switch.
	 */
	public String getContentsString(String sectionID,ROContentMode mode,Date since,Date until,int offset,int limit,boolean idsOnly){
		String modeStr;
		switch(mode){
		case Hot:
			modeStr="1";break;
		case Time:
			modeStr="2";break;
		case Personal:
			modeStr="3";break;
		case Group:
			modeStr="4";break;
		case Keyword:
			modeStr="5";break;
		default:
			modeStr="-1";
		}
		boolean isHasNet = Utils.hasNetwork();
		if (isHasNet == false) {
			return "";
		}
		String responseString = "";
			String url = config.getROConfig().getHost()+"Contents/Get";			
			if(idsOnly)
				url = config.getROConfig().getHost()+"Contents/GetIDs";
			Net mNet=Net.getInstance(config);
			mNet.setUrl(url);
			mNet.setData("SectionID", sectionID);
			mNet.setData("Mode", modeStr);
			// Date.toString drops milliseconds, so the round trip through Date.parse yields a
			// Timestamp string truncated to the second.
			if(since!=null)
				mNet.setData("Since", new Timestamp(Date.parse(since.toString())).toString());
			if(until!=null)
				mNet.setData("Until", new Timestamp(Date.parse(until.toString())).toString());
			// A negative or zero offset is sent as "0", and a limit of zero or less becomes "200":
			// offset -5 with limit 0 sends Offset "0" and Limit "200".
			mNet.setData("Offset", offset>0?String.valueOf(offset):"0");
			if(limit>0)
				mNet.setData("Limit", String.valueOf(limit));
			else
				mNet.setData("Limit", "200");
			responseString=mNet.getDataWithAuth();
		return responseString;
	}
	
	/**
	 * A successful envelope is parsed from its Contents array. Otherwise, text that passes
	 * Validator.validate is read as a single content object into slot 0. Text that fails both
	 * yields a one-element array holding null.
	 */
	public ROContent[] parseJsonString(String json){
		ROContent[] contents=new ROContent[1];
		ROJson mROJson=new ROJson(json);
		if(mROJson.getSuccess()){
			contents=parseContents(mROJson, "Contents");
		}else{
			if(Validator.validate(json)){
				JSONObject jobj=new JSONObject();
				try {
					jobj = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contents[0]=BaseDao.parseFromJSON(jobj, ROContent.class);
			}
			
		}
		
		return contents;
	}

	/**
	 * Copies ID, FromID, FromName and Message only when each is present and not JSON null, and
	 * keeps the raw text on the comment. Input that fails Validator.validate returns an empty
	 * ROComment. Text that passes the validator but cannot be parsed throws JSONException to the
	 * caller.
	 */
	public ROComment parseJsonStringToComments(String data) throws JSONException{
		ROComment comments=new ROComment();
		JSONObject jobj=new JSONObject();
		
		if (Validator.validate(data)) {
			jobj = new JSONObject(data);
			comments.setJSONString(data);
			if(jobj.has("ID")&&!jobj.isNull("ID"))
				comments.setID(jobj.getString("ID"));
			if(jobj.has("FromID")&&!jobj.isNull("FromID"))
				comments.setFromID(jobj.getString("FromID"));
			if(jobj.has("FromName")&&!jobj.isNull("FromName"))
				comments.setFromName(jobj.getString("FromName"));
			if(jobj.has("Message")&&!jobj.isNull("Message"))
				comments.setMessage(jobj.getString("Message"));
		}
		
		return comments;
	}
	
	/**
	 * Parses an envelope reply into metadata; an unsuccessful reply or a missing Metadata field
	 * gives a default ROMetadata.
	 */
	public ROMetadata parseJsonStringToMetaData(String data){
		ROMetadata metadata=new ROMetadata();
		ROJson mROJson=new ROJson(data);
		metadata=parseMetadataFromJson(mROJson);
		return metadata;
	}

	/**
	 * Returns the server's success flag, or false when offline.
	 */
	public boolean addComment(String Id,String Message){
		boolean result=false;
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/Comment");
			mNet.setData("ID", Id);
			mNet.setData("Message", Message);
			ROJson mROJson=new ROJson(mNet.getDataWithAuth());
			result=mROJson.getSuccess();
		}
		return result;
	}
	
	/**
	 * Returns an empty array when offline or when the comments cannot be parsed.
	 */
	public ROComment[] getComments(String Id){
		ROComment[] comments=new ROComment[0];
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/GetComments");
			mNet.setData("ID", Id);
			ROJson mROJson=new ROJson(mNet.getDataWithAuth());
			try {
				comments=getROComments(mROJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comments;
	}
	
	/**
	 * Returns parsed contents only for a successful reply; otherwise, or when offline, an empty
	 * array.
	 */
	public ROContent[] getByWord(String Word){
		ROContent[] contents=new ROContent[0];
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/GetByWord");
			mNet.setData("Word", Word);
			ROJson mROJson=new ROJson(mNet.getDataWithAuth());
			if(mROJson.getSuccess()){
				contents=parseContents(mROJson, "Contents");
			}
		}
		return contents;
	}
	
	/**
	 * Nothing is sent for an empty ID array. The IDs are joined with "&" and the trailing
	 * separator removed: {"a","b","c"} becomes "a&b&c".
	 */
	public ROContent[] getMultiContents(String[] ids){
		ROContent[] contents=new ROContent[0];
		if(Utils.hasNetwork()&&ids.length>0){
			String idList="";
			for(String id:ids){
				idList=idList+id+"&";
			}
			String idParam=idList.substring(0, idList.length()-1);
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/MultiGet");
			mNet.setData("IDs", idParam);
			String responseString=mNet.postDataWithAuth();
			contents=parseContents(new ROJson(responseString), "Contents");
		}
		return contents;
	}

	//取得關聯詞語
	public String[] getRelatedWords(String Word){
		// An empty fromNews means no FromWord field is sent.
		return getRelatedWords(Word,"");
	}
	
	/**
	 * The Keywords value is read as text and parsed as an array only when it starts with "["; any
	 * other shape leaves the result empty. Offline or an unsuccessful reply also returns an empty
	 * array.
	 */
	public String[] getRelatedWords(String Word,String fromNews){
		boolean isHasNet = Utils.hasNetwork();
		if (isHasNet == false) {
			return new String[0];
		}
		
		String[] results = new String[0];

			String url = config.getROConfig().getHost()+"Contents/GetRelatedWords";
			Net mNet=Net.getInstance(config);
			mNet.setUrl(url);
			mNet.setData("Word", Word);
			if(fromNews.length()>0){
				mNet.setData("FromWord", fromNews);
			}
			String responseString=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(responseString);
			if(mROJson.getSuccess()){
				JSONArray jsonArray=new JSONArray();
				String result="";	
				if(mROJson.checkData("Keywords")){
					try {
						result=mROJson.getData().getString("Keywords");
					} catch (JSONException e) {
						DebugLog.Log("GetRelatedWords", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
						e.printStackTrace();
					}
					if (result.indexOf("[")==0) {
						try {
							jsonArray = new JSONArray(result);
							results=new String[jsonArray.length()];
						} catch (JSONException e) {
							DebugLog.Log("GetRelatedWords", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
							e.printStackTrace();
						}
					}
					
				}
				
				// The result was sized to the array length, so each slot is filled in place; an
				// element that cannot be read as a string becomes "".
				for(int i=0;i<jsonArray.length();i++){
					try {
						results[i]=jsonArray.getString(i);
					} catch (JSONException e) {
						results[i]="";
						e.printStackTrace();
					}
				}
			}
		
		return results;
	}
	
	/**
	 * Returns a default ROMetadata when offline; otherwise the reply is parsed through
	 * parseJsonStringToMetaData.
	 */
	public ROMetadata getMetadata(String id){
		ROMetadata metadata=new ROMetadata();
		if(Utils.hasNetwork()){
				Net mNet=Net.getInstance(config);
				mNet.setUrl(config.getROConfig().getHost()+"Contents/GetMetadata");
					
				mNet.setData("ID", id);
				String responseString=mNet.getDataWithAuth();
				metadata=parseJsonStringToMetaData(responseString);
		}
		return metadata;
	}
	
	/**
	 * Keeps only the ID, stored as ContentID, and the Title of a related item.
	 */
	protected RORelatedContent parseRelatedContent(JSONObject jobj){
		RORelatedContent mRORelatedContent=new RORelatedContent();
		mRORelatedContent.setContentID(ROJson.getStringData(jobj, "ID"));
		mRORelatedContent.setTitle(ROJson.getStringData(jobj, "Title"));
		return mRORelatedContent;
	}
	
	/**
	 * Returns likers as ROSkip objects built by ROFriendManager.parseFriend. The Likes value must
	 * be array text starting with "["; any other value returns an empty array. Offline or an
	 * unsuccessful reply also returns an empty array.
	 */
	public ROSkip[] getLikes(String Id,int Limit,int Offset){
		boolean isHasNet = Utils.hasNetwork();
		if (isHasNet == false) {
			return new ROSkip[0];
		}
		String url = config.getROConfig().getHost()+"Contents/GetLikes";
		Net mNet=Net.getInstance(config);
		mNet.setUrl(url);
		mNet.setData("ID", Id);
		mNet.setData("Limit", String.valueOf(Limit));
		mNet.setData("Offset", String.valueOf(Offset));
		ROJson mROJson=new ROJson(mNet.getDataWithAuth());
		if(mROJson.getSuccess()&&mROJson.checkData("Likes")){
			ROSkip[] likes = new ROSkip[0];
			JSONArray jsonArray=new JSONArray();
			JSONObject jobj=new JSONObject();
			String result="";
			try {
				result=mROJson.getData().getString("Likes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result.indexOf("[")==0) {
				try {
					jsonArray = new JSONArray(result);
					likes=new ROSkip[jsonArray.length()];
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return likes;
			}
			for(int i=0;i<jsonArray.length();i++){
				ROSkip friend=new ROSkip();
				try {
					jobj=jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				friend=ROFriendManager.parseFriend(jobj);
				likes[i]=friend;
			}
			return likes;	
		}
		return new ROSkip[0];
	}
	
	/**
	 * The Metadata field is fetched as a string and parsed again into an object before its fields
	 * are read; any parse failure is logged and a default ROMetadata is returned.
	 */
	protected ROMetadata parseMetadataFromJson(ROJson mROJson){
		ROMetadata metadata=new ROMetadata();
		JSONObject jobj=new JSONObject();
		if(mROJson.getSuccess()){
			if(mROJson.checkData("Metadata")){
				try {
					jobj=new JSONObject(mROJson.getData().getString("Metadata"));
					metadata=parseMetadata(jobj);
				} catch (JSONException e) {
					DebugLog.Log("getROMetadata", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
					e.printStackTrace();
				}
			}
			
		}
		return metadata;
		
	}
	
	/**
	 * A missing row is inserted with the content's ContentID and SectionID. An existing row
	 * already at status "1" returns EXISTED without changes; any other status, such as "0" left by
	 * deleteBookmark for a signed-in user, is set back to "1". Both paths set newUpdate to "1".
	 * The adapter is closed in the finally block on every path.
	 */
	public synchronized BookmarkStatus addBookmark(ROContent content){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		try {
			ContentValues initValues = new ContentValues();
			initValues.put("BookmarkStatus", "1");
			initValues.put("newUpdate", "1");
			if(!mDbHelper2.isArticleBookmarksExists(content.getContentID())){
			    initValues.put("ContentID", content.getContentID());
			    initValues.put("SectionID", content.getSectionID());
			    if(mDbHelper2.insert("ArticleBookmarks",initValues)==-1)
			    	return BookmarkStatus.FAILED;
			}else{
				if("1".equals(mDbHelper2.BookmarkcontentStatus(content.getContentID())))
					return BookmarkStatus.EXISTED;
				mDbHelper2.update("ArticleBookmarks", initValues, content.getContentID());
			}
		} catch (Exception e) {
			return BookmarkStatus.FAILED;
		} finally{
			if(mDbHelper2!=null)
				mDbHelper2.close();
		}
		return BookmarkStatus.SUCCEED;
	}
	
	/**
	 * Lists bookmarked contents page by page. Rows with no body are handed to the wait-for-update
	 * list, and the full text, abstract and HTML are then cleared for a light list.
	 */
	public synchronized LinkedHashMap<String, ROContent> getBookmarkContentsFromLocal(final int offset,final int limit){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				 ROContent content=BaseDao.parseFromDbCursor(cursor, ROContent.class);
					if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml()))
						config.addWaitForUpdateContent(content);
					content.setFulltext(null);
					content.setAbstract(null);
					content.setContentHtml(null);
					if(!contents.containsKey(content.getContentID())){
						contents.put(content.getContentID(), content);
					}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		mDbHelper2.getContentsByBookmark(offset,limit,iCursorHandler);
		return contents;
	}
	
	/**
	 * Works on the adapter passed in rather than the configured one, and reads only ContentID,
	 * SectionID, BookmarkStatus and newUpdate. If a column is missing, the exception is printed
	 * and the partly filled content is still stored under whatever ContentID it got.
	 */
	public MyArrayList<ROContent> getBookmarkMappingListFromLocal(final OneDbAdapter oneDbAdapter,String username){
		final MyArrayList<ROContent> contents=new MyArrayList<ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = new ROContent();
				try {
					content.setContentID(cursor.getString(cursor.getColumnIndex("ContentID")));
					content.setSectionID(cursor.getString(cursor.getColumnIndex("SectionID")));
					content.setBookmarkStatus(cursor.getString(cursor.getColumnIndex("BookmarkStatus")));
					content.setnewUpdate(cursor.getString(cursor.getColumnIndex("newUpdate")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!contents.containsKey(content.getContentID())){
					contents.put(content.getContentID(), content);
				}
				
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		oneDbAdapter.getBookmarkMappingList(username, iCursorHandler);
		return contents;
	}
	/**
	 * Returns null when offline or when the reply is unsuccessful. Unlike GetBookmarks it sends no
	 * MemberToken, and it returns a MyArrayList. memberID is sent only when a user with a
	 * non-empty ID is signed in.
	 */
	public MyArrayList<ROContent> getBookmarkFromRest(String cust,String updateTime){
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			if(cust!=null&&!"".equals(cust))
				mNet.setData("Version", cust);
			mNet.setUrl(config.getROConfig().getHost()+"Bookmark/GetBookmarks");
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("updateTime", updateTime);			
			if(config.getOneConfig().getOneUser()!=null&&!TextUtils.isEmpty(config.getOneConfig().getOneUser().getId()))
				mNet.setData("memberID", config.getOneConfig().getOneUser().getId());
			
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			if(mROJson.getSuccess()){
				return parseBookmarkContents(mROJson);
			}
		}
		return null;
	}
	
	/**
	 * Same bookmark request as getBookmarkFromRest plus MemberToken, parsed into a map by
	 * parseUpdatedContents; null when offline or unsuccessful.
	 */
	public LinkedHashMap<String, ROContent> GetBookmarks(String cust,String updateTime){
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			if(cust!=null&&!"".equals(cust))
				mNet.setData("Version", cust);
			mNet.setUrl(config.getROConfig().getHost()+"Bookmark/GetBookmarks");
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("updateTime", updateTime);			
			if(config.getOneConfig().getOneUser()!=null&&!TextUtils.isEmpty(config.getOneConfig().getOneUser().getId()))
				mNet.setData("memberID", config.getOneConfig().getOneUser().getId());
			
			mNet.setData("MemberToken",config.getOneConfig().getMemberToken());
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			if(mROJson.getSuccess()){
				return parseUpdatedContents(mROJson);
			}
		}
		return null;
	}
	/**
	 * With a signed-in user the row is kept and marked BookmarkStatus "0" with newUpdate "1";
	 * without one it is deleted outright. Returns the adapter's update or delete result, and
	 * closes the adapter in every case.
	 */
	public synchronized long deleteBookmark(String contentID){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		try{
			if(config.getOneConfig().getOneUser()!=null){
				ContentValues initValues = new ContentValues();
				initValues.put("BookmarkStatus", "0");
				initValues.put("newUpdate", "1");
				return mDbHelper2.update("ArticleBookmarks", initValues, contentID);
			}else{
				return mDbHelper2.deleteBookmark(contentID);
			}
		}finally{
			if(mDbHelper2!=null)
				mDbHelper2.close();
		}
	}
	
	/**
	 * Returns null for an unsuccessful reply. The Contents array is read before UpdateServerTime,
	 * so a missing array skips storing that preference, while a missing time still leaves the
	 * array read. Each item keeps only the fields read by parseContent.
	 */
	protected MyArrayList<ROContent> parseBookmarkContents(ROJson mROJson) {
		MyArrayList<ROContent> contents=null;
		JSONArray jArray=new JSONArray();
		JSONObject jobj=new JSONObject();
		if(mROJson.getSuccess()){
			contents=new MyArrayList<ROContent>();
			try {
				jArray=mROJson.getData().getJSONArray("Contents");
				Utils.setPrefValue("UpdateServerTime", String.valueOf(mROJson.getData().getLong("UpdateServerTime")));
			} catch (JSONException e) {
				DebugLog.Log("getROContent", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				ROContent mROContent=new ROContent();
				try {
					jobj=jArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mROContent=parseContent(jobj);
				if(!contents.containsKey(mROContent.getContentID())){
					contents.put(mROContent.getContentID(), mROContent);
				}
			}
		}
		return contents;
	}
	/**
	 * The result is sized from the array; when the key is missing, the exception is logged and an
	 * empty array is returned. Each element is mapped by BaseDao.parseFromJSON.
	 */
	protected ROContent[] parseContents(ROJson mROJson,String keyString) {
		ROContent[] contents=new ROContent[0];
		JSONArray jArray=new JSONArray();
		JSONObject jobj=new JSONObject();
		if(mROJson.getSuccess()){
			try {
				jArray=mROJson.getData().getJSONArray(keyString);
				contents=new ROContent[jArray.length()];
			} catch (JSONException e) {
				DebugLog.Log("getROContent", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				ROContent content=new ROContent();
				try {
					jobj=jArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				content=BaseDao.parseFromJSON(jobj, ROContent.class);
				contents[i]=content;
			}
		}
		return contents;
	}
	
	/**
	 * Never returns null: a failed parse becomes an empty map. Each content's type is passed
	 * through convertType so subclasses can remap it.
	 */
	private LinkedHashMap<String, ROContent> getROContents(ROJson mROJson,String keyString) {
		LinkedHashMap<String, ROContent> contents=parseDaoMap(mROJson, keyString, ROContent.class);
		if(contents!=null){
			for(ROContent mROContent:contents.values()){
				mROContent.setType(convertType(mROContent.getType()));
			}
		}else{
			contents=new LinkedHashMap<String, ROContent>();
		}
		return contents;
	}
	
	// Hook for subclasses to map the server's content type value
	protected String convertType(String type) {
		return type;
	}
	
	/**
	 * Reads the ContentIDs array into a string array; an unsuccessful reply or a missing array
	 * gives an empty result.
	 */
	protected String[] parseContentIds(ROJson mROJson) {
		String[] contentIDs=new String[0];
		JSONArray jArray=new JSONArray();
		if(mROJson.getSuccess()){
			try {
				jArray=mROJson.getData().getJSONArray("ContentIDs");
				contentIDs=new String[jArray.length()];
			} catch (JSONException e) {
				DebugLog.Log("getROContentID", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				String contentID=new String();
				try {
					contentID=jArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contentIDs[i]=contentID;
			}
		}
		return contentIDs;
	}
	
	
	/**
	 * Keeps the raw JSON plus four fields: ID as ContentID, SectionID, BookmarkStatus, and
	 * BookmarkUpdateTime stored as UpdTime. Each is null when absent.
	 */
	protected ROContent parseContent(JSONObject jobj) {
		ROContent mROContent=new ROContent();
		mROContent.setJsonString(jobj.toString());
		mROContent.setContentID(ROJson.isFieldExist(jobj, "ID")?ROJson.getStringData(jobj, "ID"):null);
		mROContent.setSectionID(ROJson.isFieldExist(jobj, "SectionID")?ROJson.getStringData(jobj, "SectionID"):null);
		mROContent.setBookmarkStatus(ROJson.isFieldExist(jobj, "BookmarkStatus")?ROJson.getStringData(jobj, "BookmarkStatus"):null);
		mROContent.setUpdTime(ROJson.isFieldExist(jobj, "BookmarkUpdateTime")?ROJson.getStringData(jobj, "BookmarkUpdateTime"):null);
		return mROContent;
	}
	
	/**
	 * Counts come from ROJson.getIntData. IsLiked and CanLike are read as text and go through
	 * Boolean.parseBoolean, so only "true", in any case, gives true. Keywords and RelatedContents
	 * are array text parsed again; absent or null fields leave empty arrays.
	 */
	protected ROMetadata parseMetadata(JSONObject jobj) {
		ROMetadata mROMetadata=new ROMetadata();
		mROMetadata.setJsonString(jobj.toString());
		mROMetadata.setLike(ROJson.getIntData(jobj, "Likes"));
		mROMetadata.setDisLike(ROJson.getIntData(jobj, "Dislikes"));
		mROMetadata.setClick(ROJson.getIntData(jobj, "Clicks"));
		mROMetadata.setShare(ROJson.getIntData(jobj, "Shares"));
		mROMetadata.setLikeStatus(ROJson.getIntData(jobj, "LikeStatus"));
		if (jobj.has("IsLiked") && !jobj.isNull("IsLiked")) {
			try {
				mROMetadata.setIslike(Boolean.parseBoolean(jobj.getString("IsLiked")));
			} catch (JSONException e) {
				DebugLog.Log("jobj.has(IsLiked)", "josn:"+jobj.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
		}
		if (jobj.has("CanLike") && !jobj.isNull("CanLike")) {
			try {
				mROMetadata.setCanlike(Boolean.parseBoolean(jobj.getString("CanLike")));
			} catch (JSONException e) {
				DebugLog.Log("jobj.has(CanLike)", "josn:"+jobj.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
		}
		
		JSONArray jArray=new JSONArray();
		JSONObject jobject=new JSONObject();
		String[] keywords=new String[0];
		if (jobj.has("Keywords") && !jobj.isNull("Keywords")) {
			try {
				jArray=new JSONArray(jobj.getString("Keywords"));
				keywords=new String[jArray.length()];
			} catch (JSONException e) {
				DebugLog.Log("jobj.has(Keywords)", "josn:"+jobj.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				try {
					keywords[i]=jArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		}
		mROMetadata.setKeywords(keywords);
		jArray=new JSONArray();
		jobject=new JSONObject();
		RORelatedContent[] rorelatedContents=new RORelatedContent[0];
		if (jobj.has("RelatedContents") && !jobj.isNull("RelatedContents")) {
			try {
				jArray=new JSONArray(jobj.getString("RelatedContents"));
				rorelatedContents=new RORelatedContent[jArray.length()];
			} catch (JSONException e) {
				DebugLog.Log("jobj.has(RelatedContents)", "josn:"+jobj.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				try {
					rorelatedContents[i]=parseRelatedContent(jArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		mROMetadata.setRelatedcontents(rorelatedContents);
		return mROMetadata;
	}

	/**
	 * Works like parseBookmarkContents but returns a map: null for an unsuccessful reply,
	 * otherwise one light content per distinct ID, with UpdateServerTime stored as a preference.
	 */
	protected LinkedHashMap<String, ROContent> parseUpdatedContents(ROJson mROJson) {
		LinkedHashMap<String, ROContent> contents=null;
		JSONArray jArray=new JSONArray();
		JSONObject jobj=new JSONObject();
		if(mROJson.getSuccess()){
			contents=new LinkedHashMap<String, ROContent>();
			try {
				jArray=mROJson.getData().getJSONArray("Contents");
				Utils.setPrefValue("UpdateServerTime", String.valueOf(mROJson.getData().getLong("UpdateServerTime")));
			} catch (JSONException e) {
				DebugLog.Log("getROContent", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				ROContent mROContentLite=new ROContent();
				try {
					jobj=jArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mROContentLite=parseContent(jobj);
				if(!contents.containsKey(mROContentLite.getContentID())){
					contents.put(mROContentLite.getContentID(), mROContentLite);
				}
			}
		}
		return contents;
	}

	/**
	 * On success stores the server's UpdateServerTime, and throws JSONException if that field is
	 * missing. Returns false when offline or when the reply is unsuccessful.
	 */
	public boolean UpdateBookmark(String articleID,String sectionID,String status) throws JSONException{
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Bookmark/UpdBookmark");
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("ArticleID", articleID);
			if(sectionID!=null){
				mNet.setData("SectionID", sectionID);
			}
			mNet.setData("Status", status);
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			if(mROJson.getSuccess()){
				Utils.setPrefValue("UpdateServerTime", String.valueOf(mROJson.getData().getLong("UpdateServerTime")));
				return true;
			}
		}
		return false;
	}

	/**
	 * Same request as UpdateBookmark, but a missing UpdateServerTime is only printed and the
	 * method still returns true.
	 */
	public boolean updateBookmarkToRest(String articleID,String sectionID,String status){
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Bookmark/UpdBookmark");
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("ArticleID", articleID);
			if(sectionID!=null){
				mNet.setData("SectionID", sectionID);
			}
			mNet.setData("Status", status);
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			if(mROJson.getSuccess()){
				//update UpdateServerTime
				try {
					Utils.setPrefValue("UpdateServerTime", String.valueOf(mROJson.getData().getLong("UpdateServerTime")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}
	
	//send Like
	public BaseDaoManager.RORestResult<String> PostArticleLike(String cust,ROContent content) {
		// Set on either failure path and copied into the result at the end; a successful request
		// returns earlier and keeps the server's message.
		String errmsg;
		String l = "PostArticleLike: "+content.getContentID();
		BaseDaoManager.RORestResult<String> roRestResult = new BaseDaoManager.RORestResult<String>();
		if(Utils.hasNetwork()){
			try {
				Net mNet=Net.getInstance(config);
				mNet.setUrl(config.getROConfig().getHost()+"Contents/PostArticleLike");

				mNet.setData("cust", config.getVariableStore().getCust());
				if(cust!=null&&!"".equals(cust)){
					mNet.setData("Version", cust);
				}
				mNet.setData("ArticleID", content.getContentID());
				// Only the lowest bit of LikedByMe decides the request: "0" or "2" sends
				// statusCode 1 (like), while "1" or "3" sends 0 (unlike). Non-numeric text throws
				// and ends in the failure path.
				int likes=Integer.parseInt(content.getLikedByMe()) & 0x01;
				if(likes==0){

					mNet.setData("statusCode","1");//like
				}else{
					mNet.setData("statusCode", "0");//unlike
				}
				mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
				String result = mNet.postDataWithAuth();
				ROJson mROJson=new ROJson(result);
				roRestResult.successful = mROJson.getSuccess();
				roRestResult.errormessage = mROJson.getErrmsg();
				roRestResult.message = mROJson.getData().getString("message");
				// The local count follows the server's message, not the request sent: "Like added"
				// turns Likes "4" into "5" and sets LikedByMe "1"; "Like removed" lowers it unless
				// it is already 0. Either change is saved with updateLocal(content, true), which
				// also refreshes the section mapping.
				if(mROJson.getSuccess()){
					content.setContentID(content.getContentID());
					likes = Integer.parseInt(content.getLikes());
					if(roRestResult.message.equals("Like added")){
						content.setLikes(String.valueOf(likes+1));
						content.setLikedByMe("1");
						updateLocal(content,true);
					}else if(roRestResult.message.equals("Like removed")){
						if(likes!=0)
							content.setLikes(String.valueOf(likes-1));
						content.setLikedByMe("0");
						updateLocal(content,true);
					}
				}
				return roRestResult;
			} catch (Exception e) {
				e.printStackTrace();
				roRestResult.successful  = false;
				errmsg="請稍後再試";
			}
		}else {
			roRestResult.successful  = false;
			errmsg="目前沒有網路連線，請稍後再試";
		}
		roRestResult.errormessage=errmsg;
		return roRestResult;
	}
	
	
	//send a article
	public BaseDaoManager.RORestResult<ROContent> PostArticle(String channelKey, String cust,ROContent content,String statusCode) {
		// Sends the content's ID as UpdateArticleID together with its title, type, author, text
		// fields, image and view type.
		String l = "PostArticle: "+content.getContentID();
		BaseDaoManager.RORestResult<ROContent> roRestResult = new BaseDaoManager.RORestResult<ROContent>();
		if(Utils.hasNetwork()){
			try {
				Net mNet=Net.getInstance(config);
				mNet.setUrl(config.getROConfig().getHost()+"Contents/PostArticle");
				mNet.setData("cust", config.getVariableStore().getCust());
				if(cust!=null&&!"".equals(cust)){
					mNet.setData("Version", cust);
				}
				if(channelKey!=null) {
					mNet.setData("ChannelKey", channelKey);
				}
			    mNet.setData("ChannelImgUrl", "");
				mNet.setData("UpdateArticleID", content.getContentID());
				mNet.setData("Title", content.getTitle());
				mNet.setData("Type", content.getType());
				mNet.setData("statusCode",statusCode);
				mNet.setData("Author",content.getAuthor());
				mNet.setData("AuthorIconID", content.getAuthorIconId());
				mNet.setData("Subtitle", content.getSubtitle());
				mNet.setData("contenthtml", content.getContentHtml());
				mNet.setData("FullText",content.getFulltext());
				mNet.setData("Img",content.getImgURL());
				mNet.setData("ViewType",content.getViewtype());
				mNet.setData("MemberToken", config.getOneConfig().getMemberToken());
				
				String result = mNet.postDataWithAuth();
				ROJson mROJson=new ROJson(result);
				roRestResult.successful = mROJson.getSuccess();
				roRestResult.errormessage = mROJson.getErrmsg();
				// Section data in the reply is applied when present; a failure there is ignored so
				// the article result is still processed.
				try{
					if (!mROJson.getData().isNull("Section")) {
						config.getROSectionManager().updateSectionByJson(mROJson, "Section");
					}
				}catch(Exception e){
					e.getStackTrace();
				}
				roRestResult.message = mROJson.getData().getString("message");
				// On success the returned article becomes the result. Its PublisherID is the
				// member token when that is non-empty, otherwise the issued ID, and it is saved
				// locally as a full record.
				if(mROJson.getSuccess()){
					roRestResult.Object=getOneROContent(mROJson, "article");
					((ROContent) roRestResult.Object).setPublisherID(!config.getOneConfig().getMemberToken().equals("")?config.getOneConfig().getMemberToken():config.getVariableStore().getIssuedID());
					updateLocal((ROContent)roRestResult.Object,true);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			roRestResult.successful  = false;
			roRestResult.errormessage="目前沒有網路連線，請稍後再試";
			
		}
		return roRestResult;
	}
	
	//share a work
	public BaseDaoManager.RORestResult<String> ShareArticle(String cust,String contentId,String giftToken) throws JSONException {

		// Set on each failure branch; a successful share returns before it is used.
		String errmsg;
		BaseDaoManager.RORestResult<String> roRestResult = new BaseDaoManager.RORestResult<String>();
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/ShareArticle");
			mNet.setData("Cust",config.getVariableStore().getCust());
			mNet.setData("ArticleID", contentId);
			if(cust!=null&&!"".equals(cust)){
				mNet.setData("Version", cust);
			}
			if(Utils.getDevelopMode())
				mNet.setData("secret","YOUR_DEV_SECRET");
			mNet.setData("Authed",giftToken);
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			roRestResult.successful = mROJson.getSuccess();
			roRestResult.errormessage = mROJson.getErrmsg();
			try {
				roRestResult.message = mROJson.getData().getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success returns the gift token from the reply as the result object. A LimitExcessed
			// message gets a quota error, worded monthly for one particular cust value; any other
			// failure gets a generic share failure message.
			if(mROJson.getSuccess()){
				roRestResult.setRoObject(mROJson.getData().getString("giftToken"));
				return roRestResult;
			}else if ("ShareArticle_LimitExcessed".equals(roRestResult.message)) {
				errmsg="已超過"+("BWOner".equals(config.getVariableStore().getCust())?"每月":"")+"贈送額度";
			}else {
				roRestResult.successful = false;
				errmsg = "分享失敗";
			}
		}else {
			roRestResult.successful = false;
			errmsg="目前沒有網路連線，請稍後再試";
		}
		roRestResult.errormessage=errmsg;
		return roRestResult;
	}
	
	//get a article
	public BaseDaoManager.RORestResult<ROContent> ReceiveArticle(String giftToken) throws JSONException {
		// Returns null when offline. On success the received content comes from Contents, and
		// Authed is read as a required field, so its absence throws JSONException.
		BaseDaoManager.RORestResult<ROContent> roRestResult = new BaseDaoManager.RORestResult<ROContent>();
		if(Utils.hasNetwork()){
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/ReceiveArticle");
			mNet.setData("Cust",config.getVariableStore().getCust());
			mNet.setData("GiftToken", giftToken);
			String result=mNet.getDataWithAuth();
			ROJson mROJson=new ROJson(result);
			roRestResult.successful = mROJson.getSuccess();
			roRestResult.errormessage = mROJson.getErrmsg();
			try {
				roRestResult.message = mROJson.getData().getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mROJson.getSuccess()){
				roRestResult.setRoObject(getOneROContent(mROJson, "Contents"));
				roRestResult.Authed=mROJson.getData().getString("Authed");
			}
			return roRestResult;
		}
		return null;
	}
	
	// get a work
	public BaseDaoManager.RORestResult<ROContent> ReceiveGiftToken(String giftToken) throws JSONException {
		// Same shape as ReceiveArticle against a different endpoint, but Authed is read only when
		// present. Returns null when offline.
		BaseDaoManager.RORestResult<ROContent> roRestResult = new BaseDaoManager.RORestResult<ROContent>();
		if (Utils.hasNetwork()) {
			Net mNet = Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Others/ReceiveGifttoken");
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("GiftToken", giftToken);
			String result = mNet.getDataWithAuth();
			ROJson mROJson = new ROJson(result);
			roRestResult.successful = mROJson.getSuccess();
			roRestResult.errormessage = mROJson.getErrmsg();
			try {
				roRestResult.message = mROJson.getData().getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mROJson.getSuccess()){
				roRestResult.setRoObject(getOneROContent(mROJson, "Contents"));
				if(mROJson.getData().has("Authed"))
					roRestResult.Authed = mROJson.getData().getString("Authed");
			}
			return roRestResult;
		}
		return null;
	}
	
	private ROContent getOneROContent(ROJson mROJson,String keyword){
		// Maps the object under keyword in the reply to one ROContent through the base class
		// helper.
		return parseDaoObject(mROJson, keyword, ROContent.class);
	}
	
	/**
	 * The Comments value is read as array text and each element parsed by
	 * parseJsonStringToComments. An unsuccessful reply or an empty array returns an empty array,
	 * and malformed JSON throws to the caller.
	 */
	private ROComment[] getROComments(ROJson mROJson) throws JSONException{

		ROComment[] comments=new ROComment[0];
		JSONArray jArray=new JSONArray();
		if(mROJson.getSuccess()){
			if(mROJson.checkData("Comments")){
				jArray=new JSONArray(mROJson.getData().getString("Comments"));
			}
			if(jArray.length()>0){
				comments=new ROComment[jArray.length()];
			}
			for(int i=0;i<jArray.length();i++){
				comments[i]=parseJsonStringToComments(jArray.getString(i));
			}
		}
		return comments;
	}
	
	/**
	 * Each column is read by name; the names differ in case from the setters, such as status,
	 * updateTime and contentimg. If a column is missing, the remaining fields stay unset and the
	 * partly filled content is still stored.
	 */
	public synchronized LinkedHashMap<String, ROContent> getReceivedArticlesFromLocal(final int offset, final int limit){
		OneDbAdapter mDbHelper2 = config.getOneDbAdapter();
		final LinkedHashMap<String, ROContent> contents=new LinkedHashMap<String, ROContent>();
		ICursorHandler iCursorHandler=new ICursorHandler(){
			@Override
			public boolean fetch(Cursor cursor) {
				  
				ROContent content = new ROContent();
				
					try {
						content.setSectionID(cursor.getString(cursor.getColumnIndex("SectionID")));
						content.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
						content.setImgURL(cursor.getString(cursor.getColumnIndex("Img")));
						content.setAbstract(cursor.getString(cursor.getColumnIndex("Abstract")));
						content.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
						content.setAuthorIconId(cursor.getString(cursor.getColumnIndex("AuthorIconID")));
						content.setLikes(cursor.getString(cursor.getColumnIndex("Likes")));
						content.setLikedByMe(cursor.getString(cursor.getColumnIndex("LikedByMe")));
						content.setReplies(cursor.getString(cursor.getColumnIndex("Replies")));
						content.setIssueNo(cursor.getString(cursor.getColumnIndex("IssueNo")));
						content.setType(cursor.getString(cursor.getColumnIndex("Type")));
						content.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
						content.setContentImg(cursor.getString(cursor.getColumnIndex("contentimg")));
						content.setUpdTime(cursor.getString(cursor.getColumnIndex("updateTime")));
						content.setRecieveTime(cursor.getString(cursor.getColumnIndex("RecieveTime")));
						content.setSectionType(cursor.getString(cursor.getColumnIndex("SectionType")));
						content.setStatus(cursor.getString(cursor.getColumnIndex("status")));
						content.setContentID(cursor.getString(cursor.getColumnIndex("ContentID")));
						content.setLimitDateTime(cursor.getString(cursor.getColumnIndex("limitDateTime")));
						content.setSectionSource(cursor.getString(cursor.getColumnIndex("SectionSource")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(!contents.containsKey(content.getContentID())){
						contents.put(content.getContentID(), content);
					}
				return false;
			}
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		};
		mDbHelper2.getReceiveArticleslist(offset,limit,iCursorHandler);
		return contents;
	}
	
	/**
	 * Returns null when offline or when the reply is unsuccessful. The mode, limit and offset are
	 * sent as text, and Version only for a non-empty cust.
	 */
	public LinkedHashMap<String, ROContent> getReceivedContentsFromNetwork(String cust,int mode,int limit,int offset,String updateTime){
		String l = "getReceivedContentsFromNetwork: "+limit+", "+offset;
		boolean isHasNet = Utils.hasNetwork();
		LinkedHashMap<String, ROContent> contents=null;
		if (isHasNet) {
			Net mNet=Net.getInstance(config);
			mNet.setUrl(config.getROConfig().getHost()+"Contents/GetReceivedArticles");
			if(cust!=null&&!"".equals(cust)){
				mNet.setData("Version", cust);
			}
			mNet.setData("Cust", config.getVariableStore().getCust());
			mNet.setData("Mode",""+mode);
			mNet.setData("Limit",""+limit);
			mNet.setData("Offset",""+offset);
			mNet.setData("updateTime",updateTime);
			String responseString=mNet.postDataWithAuth();
			contents=parseReceivedContents(new ROJson(responseString));
		}
		return contents;	
	}
	
	
	/**
	 * The server time is stored under a per-user key when someone is signed in: user "42" writes
	 * "42_ReceivedArticlesUpdateTime", anonymous use writes the bare key. If the Contents array is
	 * missing, the time is not stored and the map stays empty.
	 */
	protected LinkedHashMap<String, ROContent> parseReceivedContents(ROJson mROJson) {
		LinkedHashMap<String, ROContent> contents=null;
		JSONArray jArray=new JSONArray();
		JSONObject jobj=new JSONObject();
		if(mROJson.getSuccess()){
			contents=new LinkedHashMap<String, ROContent>();
			try {
				jArray=mROJson.getData().getJSONArray("Contents");
				String cachekey="ReceivedArticlesUpdateTime";
				if(config.getOneConfig().getOneUser()!=null)
					cachekey=config.getOneConfig().getOneUser().getId() + "_" + cachekey; 
				Utils.setPrefValue(cachekey, String.valueOf(mROJson.getData().getLong("UpdateServerTime")));
			} catch (JSONException e) {
				DebugLog.Log("getROContent", "josn:"+mROJson.toString() + " errmsg:" + e.toString());
				e.printStackTrace();
			}
			for(int i=0;i<jArray.length();i++){
				ROContent mROContentLite=new ROContent();
				try {
					jobj=jArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mROContentLite=BaseDao.parseFromJSON(jobj,ROContent.class);
				if(!contents.containsKey(mROContentLite.getContentID())){
					contents.put(mROContentLite.getContentID(), mROContentLite);
				}
			}
		}
		return contents;
	}
	
	/**
	 * A null adapter does nothing; otherwise the article cache is cleared and the adapter closed
	 * while holding the lock object.
	 */
	public void clearDbCache(OneDbAdapter oneDbAdapter) {
		synchronized (lock) {
			 if(oneDbAdapter!=null){
				 oneDbAdapter.clearArticleCache();
				 oneDbAdapter.close();
			 }
		}
	} 
	
	/**
	 * With isLogin true every column is written, nulls included, so server values fully replace
	 * the stored row. With false only non-null values are written, so existing columns survive a
	 * partial update. One ContentValues object is cleared and refilled for each item.
	 */
	public void updateReceivedArticles(LinkedHashMap<String, ROContent> contents,Boolean isLogin) {
		OneDbAdapter oneDbAdapter = config.getOneDbAdapter();
		try {
			ContentValues initValues = new ContentValues();
			for (ROContent s : contents.values()) {
				initValues.clear();
				String ContentID = s.getContentID();
				if(isLogin||s.getContentID()!=null)
					initValues.put("ContentID", s.getContentID());
				if(isLogin||s.getSectionID()!=null)
					initValues.put("SectionID", s.getSectionID());
				if(isLogin||s.getTitle()!=null)
					initValues.put("Title", s.getTitle());
				if(isLogin||s.getImgURL()!=null)
					initValues.put("Img", s.getImgURL());
				if(isLogin||s.getAbstract()!=null)
					initValues.put("Abstract", s.getAbstract());
				if(isLogin||s.getAuthor()!=null)
					initValues.put("Author", s.getAuthor());
				if(isLogin||s.getAuthorIconId()!=null)
					initValues.put("AuthorIconID",s.getAuthorIconId());
				if(isLogin||s.getLikes()!=null)
					initValues.put("Likes", s.getLikes());
				if(isLogin||s.getReplies()!=null)
					initValues.put("Replies", s.getReplies());
				if(isLogin||s.getLikedByMe()!=null)
					initValues.put("LikedByMe", s.getLikedByMe());
				if(isLogin||s.getIssueNo()!=null)
					initValues.put("IssueNo", s.getIssueNo());
				if(isLogin||s.getType()!=null)
					initValues.put("Type", s.getType());
				if(isLogin||s.getDateTime()!=null)
					initValues.put("DateTime", s.getDateTime());
				if(isLogin||s.getUpdTime()!=null)
					initValues.put("updateTime", s.getUpdTime());
				if(isLogin||s.getRecieveTime()!=null)
					initValues.put("RecieveTime", s.getRecieveTime());
				if(isLogin||s.getSectionType()!=null)
					initValues.put("SectionType", s.getSectionType());
				if(isLogin||s.getStatus()!=null)
					initValues.put("status", s.getStatus());
				if(isLogin||s.getLimitDateTime()!=null)
					initValues.put("limitDateTime", s.getLimitDateTime());
				if(isLogin||s.getContentImg()!=null)
					initValues.put("contentimg", s.getContentImg());
				if(isLogin||s.getSectionSource()!=null)
					initValues.put("SectionSource", s.getSectionSource());
				
				// The adapter is opened for each item but closed only once, in the finally block,
				// after the whole loop.
				oneDbAdapter.open();
				// The existence check picks between an update of the row keyed by ContentID and a
				// fresh insert.
				boolean isExists=oneDbAdapter.ReceiveArticlesExists(ContentID);
				
				if(isExists){
					BaseAppUtils.debug(TAG, "update content to ReceiveArticles"+ContentID+" "+s.getTitle());
					oneDbAdapter.update("ReceiveArticles", initValues, ContentID);
				}else{
					BaseAppUtils.debug(TAG, "insert content to ReceiveArticles"+ContentID+" "+s.getTitle());
					long newid=oneDbAdapter.insert("ReceiveArticles", initValues);
					System.out.println("目前 newid "+newid);
				}
			}
		} finally {
			if (oneDbAdapter != null) {
				oneDbAdapter.close();
			}
		}
	}
	
}
