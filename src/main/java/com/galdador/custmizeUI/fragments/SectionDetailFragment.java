/*
 * Shows one ROSection's contents as a paged, lazily drawn list and keeps the local store in step
 * with the network. Pages come from the local database or from the ROContentManager of the
 * activity's ImplemetationHolder. addPages then filters each page and appends or prepends it,
 * depending on its load phase. Rows are bound through a SectionDetailAdapter.ViewHolder:
 * updateConvertView dims the row and schedules drawListViewChild, which fills it in. When
 * checkContentExpiry finds the section's expire interval has passed, it sets refreshPending, and
 * onResumeBase then runs clearMappingThread. That thread pauses adapter loading, clears the
 * section mapping, pushes fresh contents as a "loadRestNew" page and records the clear time. The
 * shared firstPositionWithImage cache makes getContentByIndex move the first wide-image item to
 * the top.
 */
package com.galdador.custmizeUI.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.baseObjects.RootActivity;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.ui.BaseContent;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.DbPreference;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseViewAdapter;
import com.libs.framworks.ManagedImageView;
import com.libs.framworks.MyThread;
import com.libs.userInterfaces.BaseListViewFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

/**
 * Subclasses supply the row layout, header and regular layout hooks, and an optional delete
 * listener. compare is the ordering that sortAdapter passes to Collections.sort.
 */
public abstract class SectionDetailFragment extends BaseListViewFragment<ROContent> {

	/**
	 * Nearly every loading method dereferences this, so setSection must be called before any load
	 * starts.
	 */
	protected ROSection section;
	protected final Integer defaultLoadCount = 100;
	protected final Integer loadCount = defaultLoadCount;
	/**
	 * When true, local contents load ordered by "ID" and each row shows a rank badge.
	 */
	boolean showRank = false;
	/**
	 * null means not yet computed and -1 means no wide image was found; callRefresh and
	 * fetchNewContents reset it to null.
	 */
	Integer firstPositionWithImage;
	/**
	 * Keyed by view role such as "holder.tvTitle" and shared by every row, so all rows get the
	 * first measured size for that role.
	 */
	HashMap<String,Point> viewSizes = new HashMap<String, Point>();
	/**
	 * Set by checkContentExpiry once the expire interval has passed, and cleared after a completed
	 * mapping clear.
	 */
	protected boolean refreshPending = false;
	/**
	 * While true, getContentFromRest still returns fetched pages but does not store them locally.
	 */
	boolean clearMappingPending = false;
	/**
	 * Found lazily in majorView and dropped in onStopBase, so the next getListView looks it up
	 * again.
	 */
	private AbsListView lv_article_list;
	private BaseViewAdapter<ROContent> baseListViewAdaptor;
	
	/**
	 * Only "DateTime" gives compare a non-zero result.
	 */
	private String sortAttribute;

	// Fetches fresh contents, then after a delay clears the section mapping and reloads them
	protected MyThread clearMappingThread = new MyThread(new Runnable(){
		// A run that starts while this is true does nothing; the timer resets it only in its
		// no-holder path.
		boolean started = false;

		@Override
		public void run() {
			
			if(!started){
			started = true;
			final MyArrayList<ROContent> removed  = new MyArrayList<ROContent>();
			// refresh=true and start 0 take the newest 30 items with no paging anchor.
			LinkedHashMap<String, ROContent> result = fetchContentsFromNetwork(30, 0, true);
			if(result != null && result.size() > 0)
			{
				System.out.println("start clear Mapping in Section");
				final ImplemetationHolder implemetationHolder = getImplemetationHolder();
				// Data access is stopped, the clear is marked pending and adapter loading is
				// paused before the delayed clear. Both timer paths undo all three.
				implemetationHolder.setStopDataAccess(true);
				setClearMappingPending(true);
				getBaseListViewAdaptor().pauseLoadingThread();
				// The fetched items become the message object, so addPages receives them as the
				// "loadRestNew" page.
				removed.addAll(result.values());
				final LinkedHashMap<String, ROContent> finalResult = result;
				final Timer clearTimer = new Timer();
				clearTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// The holder is null once the fragment is no longer attached to a
						// RootActivity. The flags are then restored on the captured holder and no
						// clear is done.
						if (getImplemetationHolder() == null) {
							implemetationHolder.setStopDataAccess(false);
							setClearMappingPending(false);
							getBaseListViewAdaptor().resumeLoadingThread();
							started = false;
							clearTimer.cancel();
							return;
						}
						
						// The mapping is cleared first and the fetched contents are stored only
						// afterwards, so they are written into an empty mapping.
						clearMappingTable();
						System.out.println("clear Mapping in Section");
						// The bundle carries the phase and finish-code values that addPages
						// compares against ("loadRestNew", "Success").
						Message msg = getBaseListViewAdaptor().getContentLoadedHandler().obtainMessage();
						Bundle b = new Bundle();
						b.putString("loadPhase", "loadRestNew");
						b.putString("result", "Success");
						msg.obj = removed;
						msg.setData(b);
						getBaseListViewAdaptor().getContentLoadedHandler().sendMessage(msg);
						getImplemetationHolder().setStopDataAccess(false);
						storeContentsLocal(finalResult);
						// Time is formatted in the +08:00 zone, matching the fixed "+08:00" offset
						// appended to it.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						// The saved value uses the same format checkContentExpiry writes and later
						// parses to decide expiry.
						saveLastClearTime(format.format(new Date()) + ".000+08:00");
						setClearMappingPending(false);
						getBaseListViewAdaptor().resumeLoadingThread();
						// Clearing the flag stops onResumeBase from starting another clear until
						// the section expires again.
						refreshPending = false;
						clearTimer.cancel();
					}
				}, 7 * 1000);
			}
			}
			
		}
	});
	


	
	
	public SectionDetailFragment(){
		
	}
	public SectionDetailFragment(String sortAttribute){
		this.sortAttribute = sortAttribute;
	}
	
	protected View createItemView(final int position, ViewGroup parent) {
		// Default row layout, inflated with no parent; subclasses override it for other layouts.
		return LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article1, null);
	}

	/**
	 * Hook for subclasses to adjust a recycled row before binding; here the row is returned
	 * unchanged.
	 */
	protected View prepareConvertView(final int position, ViewGroup parent, View convertView) {
		return convertView;
	}
	
	/**
	 * Loads in "ID" order when ranks are shown, otherwise newest first by DateTime and then ID.
	 * Returns an empty list when no section is set.
	 */
	protected MyArrayList<ROContent> loadLocalContents(String sectionID, Integer startIndex,
			Integer fetchCount) {
		MyArrayList<ROContent> result = new MyArrayList<ROContent>();
		if(getSection() != null)
			result.addAll(getImplemetationHolder().getROContentManager()
					.getContentsFromLocal(sectionID, startIndex, fetchCount, isShowRank() ?  "ID" : "DateTime DESC, ID DESC" ).values());
		return result;
	}

	/**
	 * When a subclass returns false, fetchNewContents sends no oldest-local-date bound.
	 */
	protected Boolean isLocalFetchAllowed(ROSection section) {
		return true;
	}

	
	/**
	 * Asks the network for contents newer than the section's lastUpdate, bounded by the oldest
	 * local content's date. When store is set, it writes them locally. It then raises lastUpdate
	 * to the greatest UpdTime found, both in the "sections" table and on the section object.
	 */
	protected LinkedHashMap<String, ROContent> fetchNewContents(Boolean store){
		LinkedHashMap<String, ROContent> result;
		ROContent oldestContent = null;
		if(isLocalFetchAllowed(getSection()))
		{
			oldestContent = getImplemetationHolder().getROContentManager()
					.getOldestContentFromLocal(getSection().getSectionID());
		}
		// Captured before the network call so that a section switch during the call can be
		// detected.
		String sectionID = getSection().getSectionID();
		result = getImplemetationHolder().getROContentManager().getNewContentsBySectionIDFromNetwork(
				getSection().getSectionID(),
				getSection().getLastUpdate(), oldestContent == null ? null : oldestContent.getDateTime());
		if(store){
			if(result != null && result.size() > 0){
				if(getSection() != null && sectionID.equals(getSection().getSectionID())){
					getImplemetationHolder().getROContentManager().updateLocal(result, getSection().getSectionID());
				}else{
					// The section changed while the request ran, so the fetched items are dropped.
					result.clear();
				}
			}
		}
		if(result != null && result.size() > 0){
			Iterator<ROContent> iter = result.values().iterator();
			String lastUpd = "";
			ROContent current;
			while(iter.hasNext()){
				current = iter.next();
				// Picks the greatest UpdTime by String.compareTo, so the time strings are ordered
				// as text.
				if(current.getUpdTime().compareTo(lastUpd) > 0){
					lastUpd = current.getUpdTime();
				}
			}
			if(lastUpd != null){
				OneDbAdapter oAdapter = getImplemetationHolder().getOneDbAdapter();
	        	// Database errors are swallowed, the adapter is always closed, and the in-memory
	        	// lastUpdate is set either way.
	        	try{
	        		oAdapter.open();
	        		ContentValues args = new ContentValues();
	    			args.put("LastUpdate", lastUpd);
	    			oAdapter.update("sections", args, String.valueOf(getSection().getSectionID()));
	        	}catch (Exception e) {
					
				}finally{
					oAdapter.close();
				}
	    		getSection().setLastUpdate(lastUpd);
			}
			// New items shift positions, so the wide-image position is recomputed on its next use.
			setFirstPositionWithImage(null);
		}
		
		return result;
	}
	
	/**
	 * Only a paging load (refresh false and start non-zero) anchors the request at the oldest
	 * local content's ID. A refresh or first page sends an empty anchor. Exceptions are printed
	 * and yield null.
	 */
	protected LinkedHashMap<String, ROContent> fetchContentsFromNetwork(Integer loadCount,
			Integer start, boolean refresh) {
		String ancor = "";
		if(!refresh && start != 0){
			ROContent oldest = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(getSection().getSectionID());
			// The anchor is used only when the oldest local content has a section ID.
			if(!TextUtils.isEmpty(oldest.getSectionID())){
				ancor = oldest.getId();
			}
		}
		LinkedHashMap<String, ROContent> result  = null;
		
		try {
			result = getImplemetationHolder().getROContentManager().getContentsBySectionIDFromNetwork(
					getSection().getSectionID(),
					loadCount, start, "4", ancor, "", "DateTime", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The first call for a key posts a runnable that runs after layout. It records the view's
	 * positive width and height under that key and pins the layout params to them. Later calls
	 * copy the cached size directly. Example: a first title measuring 300x40 makes every later
	 * title 300 wide and 40 high.
	 */
	protected void applyCachedSize(final String key, final View view)
    {
        if(viewSizes.containsKey(key)){
            if(view.getLayoutParams().height!=viewSizes.get(key).y){
                view.getLayoutParams().height=viewSizes.get(key).y;
            }
            if(view.getLayoutParams().width!=viewSizes.get(key).x){
                view.getLayoutParams().width=viewSizes.get(key).x;
            }
        }else{
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because several posts for the same key can be queued before the
                    // first one runs.
                    if(!viewSizes.containsKey(key))
                        viewSizes.put(key, new Point());
                    if(view.getHeight()>0)
                        viewSizes.get(key).y = view.getHeight();
                    if(view.getWidth()>0)
                        viewSizes.get(key).x = view.getWidth();
                    if(view.getLayoutParams().height!=viewSizes.get(key).y){
                        view.getLayoutParams().height=viewSizes.get(key).y;
                    }
                    if(view.getLayoutParams().width!=viewSizes.get(key).x){
                        view.getLayoutParams().width=viewSizes.get(key).x;
                    }
                }
            });
        }
        
    }
	
	protected void storeContentsLocal(LinkedHashMap<String, ROContent> fetched) {
		
		
			// Stores under the current section's ID; used by getContentFromRest and by the clear
			// timer.
			getImplemetationHolder().getROContentManager().updateLocal(fetched, getSection().getSectionID());
				

	}


	protected void setClearMappingPending(boolean val){
		clearMappingPending = val;
	}
	
	/**
	 * Filters a finished page and merges it by phase. "loadLocalData" and "loadRestMore" append;
	 * "loadRestNew" prepends. "NoInternetAccess" and "Error" show a toast, hide the footer and
	 * mark the adapter as fetched to the end.
	 */
	@Override
	public void addPages(MyArrayList<ROContent> result, String phase,
			String finishCode) {
		MyArrayList<ROContent> filtered = null;
		Boolean isInstalledFromMarket = Utils.isInstalledFromMarket();
		if(result != null && !result.isEmpty()){
			filtered = new MyArrayList<ROContent>();
			for(Object item : result){
				ROContent content = (ROContent) item;
				// Items with status "0" are removed from the displayed set under their content ID
				// and left out of the page.
				if("0".equals(content.getStatus())){
					getBaseListViewAdaptor().getSourceDataSet().remove(content.getContentID());
					continue;
				}
				// The title is trimmed unless the item has type "1" and the app was not installed
				// from the market. Example: type "1" from the market is trimmed; type "1" not from
				// the market is left as is.
				if(!("1".equals(content.getType()) && !isInstalledFromMarket)){
					content.setTitle(content.getTitle().trim());
				}
				filtered.add(content);
			}
		}
		BaseActivity currActivity = (com.libs.framworks.BaseActivity) activityRef.get();
		// The activity's alert dialog is dismissed only when at least one item survived filtering.
		if(currActivity != null && !currActivity.isFinishing()
				&& filtered != null && !filtered.isEmpty()){
			currActivity.dismissAlertDialog();
		}
		
		if("Success".equals(finishCode)){
			if("loadLocalData".equals(phase)){
				if(result == null){
					System.out.println();
					return;
				}
				if(result.size() <= 0){
					
					// An empty local page starts a network load, unless the adapter's currCursor
					// is already above zero.
					if (getBaseListViewAdaptor().currCursor > 0){
						return;
					}
					loadMoreContents(true);
					return ;
				}

				// A page made only of removed items still triggers another load instead of ending
				// the list.
				if(filtered.size() <= 0){
					loadMoreContents(true);
					return;
				}
				getBaseListViewAdaptor().getSourceDataSet().addAll(filtered);
			}else if("loadRestMore".equals(phase)){
				
				if(result == null){
					System.out.println();
					return;
				}
				if(result.size() <= 0){
					// An empty "more" page hides the footer and sets fetchedToEnd, which marks the
					// end of the channel.
					Toast.makeText(activityRef.get(), "您已經取得此頻道最後一筆。", Toast.LENGTH_LONG).show();
					getFooterView().setVisibility(View.GONE);
					getBaseListViewAdaptor().fetchedToEnd = true;
					return ;
				}

				if(filtered.size() <= 0){
					loadMoreContents(true);
					return;
				}
				getBaseListViewAdaptor().getSourceDataSet().addAll(filtered);
			}else if("loadRestNew".equals(phase)){
				
				// Unlike the other phases, result is not checked for null here.
				if(result.size() <= 0){
					return;
				}
				
				Toast.makeText(Utils.getAppContext(), "文章更新完成", Toast.LENGTH_LONG).show();
				
				// Before the new items go in at the front, the first visible item's index is
				// passed to updatePosition.
				if(getBaseListViewAdaptor().getSourceDataSet().size() > 0){
					ROContent currContent = getContentByIndex(getListView().getFirstVisiblePosition());
					if(currContent != null){
						updatePosition(getCurrIndex(currContent));
					}
				}
				getBaseListViewAdaptor().getSourceDataSet().addAll(0,filtered);
				
				// currCursor takes the size of the unfiltered result, so it also counts items
				// dropped by the status filter.
				getBaseListViewAdaptor().currCursor = result.size();
			}else{
				return;
			}
			// Reached only by the three handled success phases; any other phase returned earlier
			// without a redraw.
			refreshListOnUiThread();
		}else if("NoInternetAccess".equals(finishCode)){
			Toast.makeText(Utils.getAppContext(), "目前沒有網路連線，請稍後再試", Toast.LENGTH_SHORT).show();
			getFooterView().setVisibility(View.GONE);
			getBaseListViewAdaptor().fetchedToEnd = true;
			if(currActivity != null){
				currActivity.dismissDialog();
			}
		}else if("Error".equals(finishCode)){
			Toast.makeText(Utils.getAppContext(), "網路連線不穩定，請稍後再試", Toast.LENGTH_SHORT).show();
			getFooterView().setVisibility(View.GONE);
			getBaseListViewAdaptor().fetchedToEnd = true;
			if(currActivity != null){
				currActivity.dismissDialog();
			}
		}
	}
	
	@Override
	public void callRefresh() {
		// Reset before the base refresh so the reloaded list recomputes the wide-image position.
		setFirstPositionWithImage(null);
		super.callRefresh();
	}
	
	public void clearMappingTable() {
		getImplemetationHolder().getOneDbAdapter().clearSectionMapping(getSection().getSectionID());
	}
	
	
	/**
	 * With "DateTime" it compares content2 to content1, so newer items sort first. Example:
	 * content1 older than content2 gives a positive result, placing content1 after content2. Parse
	 * failures and other attributes return 0.
	 */
	public int compare(ROContent content1, ROContent content2) {
		int result = 0;
		try{
			if("DateTime".equals(sortAttribute)){
				result = Utils.TimeUtils.restTimeToDate(content2.getDateTime()).compareTo(Utils.TimeUtils.restTimeToDate(content1.getDateTime()));
			}
		}catch(ParseException e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Inflates a row and builds its ViewHolder once. The delete button is shown only when
	 * getDeleteClickListener returns a listener, and it is tagged with the row view.
	 */
	public View createConvertView(int position, ViewGroup parent, ROContent object) {
		View convertView = createItemView(position, parent);

		final SectionDetailAdapter.ViewHolder holder = new SectionDetailAdapter.ViewHolder();
		
		holder.btnDeleteBtn = (LinearLayout)convertView.findViewById(R.id.btn_deleteBtn);
		// The delete button may be missing from a row layout; it is then skipped.
		if(holder.btnDeleteBtn != null){
			if(getDeleteClickListener() != null){
				holder.btnDeleteBtn.setOnClickListener(getDeleteClickListener());
				holder.btnDeleteBtn.setVisibility(View.VISIBLE);
			}else{
				holder.btnDeleteBtn.setVisibility(View.GONE);
			}
			holder.btnDeleteBtn.setTag(convertView);
		}
		
		holder.tvSectionName = (TextView)convertView.findViewById(R.id.tv_content_section);
		
		holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_content_title);

		holder.tvAbstract = (android.widget.TextView)convertView.findViewById(R.id.tv_content_abstract);
		
        if(holder.tvAbstract!=null){
        	// Measured with UNSPECIFIED specs before the row has been laid out.
        	holder.tvAbstract.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Fit the abstract's line count to its laid-out height
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a height of 120 and a line height of 40 give 3 lines. A height
                    // still 0 after the 300 ms delay gives 0, and the line limit is left
                    // unchanged.
                    int maxLines=holder.tvAbstract.getHeight()/holder.tvAbstract.getLineHeight();
                    if(maxLines>0)
                        holder.tvAbstract.setMaxLines(maxLines);
                }
            },300);
            	
        }
		holder.vTypeBlock = (View)convertView.findViewById(R.id.vw_article_type);
		holder.tvType = (TextView)convertView.findViewById(R.id.tv_article_type);
		
		holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
		
		holder.ll_imageFrame = (FrameLayout)convertView.findViewById(R.id.ll_imageFrame);
		holder.iv_backview = (ImageView)convertView.findViewById(R.id.iv_backview);
		holder.tvIssueNo = (TextView)convertView.findViewById(R.id.tvIssueNo);
		holder.ll_IssueNo = (LinearLayout)convertView.findViewById(R.id.ll_IssueNo);
		holder.image = (ManagedImageView)convertView.findViewById(R.id.iv_checked);
		// The iv_checked view must exist in every row layout, since it is used here without a null
		// check.
		holder.image.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_bitmap));
		holder.tvRank = (TextView)convertView.findViewById(R.id.tv_article_rank);
		
		holder.llGiftdeadline = (LinearLayout)convertView.findViewById(R.id.ll_bottom);
		holder.tvDeadline = (TextView)convertView.findViewById(R.id.tv_deadline_date);
		
		holder.tvArticleSource = (TextView)convertView.findViewById(R.id.tvArticleSource);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	
	@Override
	public void drawListViewChild(View convertView, Integer workerID) {
		super.drawListViewChild(convertView, workerID);
		setImageLayout(convertView);
		final SectionDetailAdapter.ViewHolder  holder = (SectionDetailAdapter.ViewHolder)convertView.getTag();
		// A null workerID means a forced draw. Otherwise only the most recently scheduled draw for
		// this holder goes on.
		if(workerID != null && workerID.intValue() != holder.workerID){
			return;
		}
		
		// Returning here leaves the row at the 0.4 alpha that updateConvertView set.
		if(!isFocused()){
			return;
		}
		if(holder.tvTitle != null && (TextUtils.isEmpty(holder.tvTitle.getText()) || !holder.tvTitle.getText().equals(holder.target.getTitle()))){
			holder.tvTitle.setText(holder.target.getTitle());
			applyCachedSize("holder.tvTitle", holder.tvTitle);
		}
		if(holder.tvIssueNo != null && (TextUtils.isEmpty(holder.tvIssueNo.getText()) || !holder.tvIssueNo.getText().equals(holder.target.getIssueNo()))){
			holder.tvIssueNo.setText(holder.target.getIssueNo());
			applyCachedSize("holder.tvIssueNo", holder.tvIssueNo);
		}
		if(holder.tvDate != null && holder.target != null && holder.target.getDateTime() != null && holder.target.getDateTime().length() >= 10){		
			// Keep only the date part (first 10 characters)
			holder.tvDate.setText(holder.target.getDateTime().substring(0, 10));
			applyCachedSize("holder.tvDate", holder.tvDate);
		}
		if(holder.image != null && holder.target != null && !TextUtils.isEmpty(holder.target.getImgURL())){
			holder.target.downloadImage(holder.image, holder.target.getImgURL(), getImplemetationHolder());
			applyCachedSize("holder.image", holder.image);
		}else {
			holder.image.clearImage();
		}
		
		if(holder.target != null && !TextUtils.isEmpty(holder.target.getLimitDateTime())){
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        
	        // LimitDateTime is parsed as epoch milliseconds and formatted in the device's default
	        // time zone.
	        Long limitTime = Long.parseLong(holder.target.getLimitDateTime());
	        long limitMillis = limitTime / 1;
			Date dateObj = new Date(limitMillis);
	        
			String formatedTime = curFormater.format(dateObj);

			if(holder.tvDeadline != null){
				holder.tvDeadline.setText(formatedTime);
				applyCachedSize("holder.tvDeadline", holder.tvDeadline);
			}
		}
		
		// An item with a thumbnail URL but no image URL has its thumbnail URL cleared and saved.
		// findFirstImagePosition then no longer inspects it.
		if(TextUtils.isEmpty(holder.target.getImgURL()) && !TextUtils.isEmpty(holder.target.getThumbNailURL())){
			holder.target.setThumbNailURL("");
			getImplemetationHolder().getROContentManager().updateLocal(holder.target, true, false);
		}
		
		// Full opacity ends the dimming that updateConvertView applied before drawing.
		convertView.setAlpha(1f);
	}
	
	/**
	 * Writes under a per-section preference key; an existing entry with a value is reused,
	 * otherwise a new one is created. Empty input is ignored.
	 */
	protected void saveLastClearTime(String timeStr){
		if(!TextUtils.isEmpty(timeStr)){
			DbPreference pref = this.getImplemetationHolder().getROPreferencesManager().getPreferenceValue(
			"LastClearSecction_" +  getSection().getSectionID() + "Time");
			if(pref == null || TextUtils.isEmpty(pref.getValue())){
				pref = new DbPreference();
				pref.setKey(   	"LastClearSecction_" +  getSection().getSectionID() + "Time");
			}
			pref.setValue(timeStr);
			this.getImplemetationHolder().getROPreferencesManager().updateDbPreference(pref,true);
		}
	}
	
	@Override
	public BaseViewAdapter<ROContent> getBaseListViewAdaptor() {
		if(baseListViewAdaptor == null){
			// Created once, with this fragment as its owner, and reused afterwards.
			baseListViewAdaptor = new BaseViewAdapter<ROContent>(this);
		}
		return baseListViewAdaptor;
	}
	
	@Override
	public ROContent getContentByIndex(Integer index) {
		Integer targetIndex = index;
		if(findFirstImagePosition() != null && findFirstImagePosition() > 0){
			if(index.intValue() == 0){
				targetIndex = findFirstImagePosition();
			}else{
				if(index.intValue()  <= findFirstImagePosition()){
					targetIndex = index - 1;
				}
			}
		}
		return (ROContent) super.getContentByIndex(targetIndex);
	}

	/**
	 * A paging fetch that is stored only when store is set, no mapping clear is pending and the
	 * section is unchanged since the call began.
	 */
	public LinkedHashMap<String, ROContent> getContentFromRest(Integer loadCount,
			Integer start, Boolean store) {
		LinkedHashMap<String, ROContent> result = null;
		String sectionID = getSection().getSectionID();
		try {
			result = fetchContentsFromNetwork(loadCount, start, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(store && result != null && result.size() > 0
				&& !this.shouldClearMappingTable()){
			if(getSection() != null && sectionID.equals(getSection().getSectionID())){
				
				this.storeContentsLocal(result);
				
			}else{
				result.clear();
			}
		}
		
		return result;
	}


	@Override
	public MyArrayList<ROContent> getContentList() {
		return getBaseListViewAdaptor().getSourceDataSet();

	}
	
	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer startIndex,
			Integer fetchCount) {
		return loadLocalContents(getSection().getSectionID(), startIndex,
					fetchCount);
	}
	
	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer loadCount,
			Integer start) {
		LinkedHashMap<String, ROContent> result = getContentFromRest(loadCount, start, true);
		
		// null is passed through so callers can tell a failed fetch from an empty one.
		if(result == null){
			return null;
		}else{
			MyArrayList<ROContent> resultList  = new MyArrayList<ROContent>();
			resultList.addAll(result.values());
			return resultList;
		}
	}
	
	
	public Integer getCurrIndex(ROContent object) {
		// A null item maps to index 0.
		return object == null ? 0 : getContentList().indexOf(object);
	}
	

	
	/**
	 * Returns null when the fragment is detached or its activity is not a RootActivity. Callers
	 * that dereference the result need the fragment attached.
	 */
	public ImplemetationHolder getImplemetationHolder() {
		if(getActivity() == null || !RootActivity.class.isAssignableFrom(getActivity().getClass()))
			return null;
		return ((RootActivity)getActivity()).getImplemetationHolder();
	}
	
	

	

	@Override
	public AbsListView getListView() {
		if(lv_article_list == null)
		{
			// The view is found once and cast to ListView.
			lv_article_list= (ListView) getMajorView().findViewById(R.id.lv_article_list);
		}
		
		return lv_article_list;
	}

	@Override
	public View getMajorView() {
		
		if(majorView == null)
		{

				// Inflated once with no parent and reused until the fragment is discarded.
				majorView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_article_list, null);
			

		}

		return majorView;
	}
	
	





	public ROContent getNextContent(ROContent tragetObject) {
		// Returns null when the item is last; getPrevContent does the same for the first item.
		return getCurrIndex(tragetObject)  >= getContentList().size() -1? null: getContentList().get(getCurrIndex(tragetObject) + 1);
	}


	public ROContent getPrevContent(ROContent tragetObject) {
		return getCurrIndex(tragetObject) <= 0? null: getContentList().get(getCurrIndex(tragetObject) - 1);
	}
	
	
	public RootActivity getRootActivity()
	{
		return (RootActivity)activityRef.get();
	}
	
	public ROSection getSection() {
		return section;
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		MyArrayList<ROContent> newContents = null;
		try{
			LinkedHashMap<String, ROContent> updated = fetchNewContents(true);

			if(updated != null && updated.size() > 0){
				newContents = getContentsFromLocal(getContentList().size(), 0);
			}else{
				newContents = new MyArrayList<ROContent>();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return newContents;
	}
	
	@Override
	protected void redrawVisibleChildren() {
		
	}
	
	public boolean isShowRank() {
		return showRank;
	}
	
	

	@Override
	public void loadMoreContents(Boolean startPending) {
		// The fragment must be added. When startPending is true, the activity window must also
		// have focus.
		if(isAdded() && (!startPending || activityRef.get().hasWindowFocus())){
			getBaseListViewAdaptor().loadMoreContents();
		}
	}
	
	@Override
	protected Button getBackToTopView() {
		return null;
	}
	

	@Override
	protected boolean isListEmpty() {
		return super.isListEmpty() || hasNoLocalContents() ;
	}

	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		// A static weak reference registers this fragment as the list controller without keeping
		// it alive.
		BaseContent.listController = new WeakReference<BaseListViewFragment>(this);

	}

	@Override
	public void onResumeBase(){
		super.onResumeBase();
		// Each resume while a clear is pending starts a new thread. The runnable's started flag
		// keeps overlapping runs from repeating the work.
		if(refreshPending){
			new Thread(clearMappingThread).start();
		}
	}

	@Override
	public void onStopBase() {
		super.onStopBase();
		// Dropping the cached list view makes getListView look it up again from majorView.
		setListView(null);
	}
	
	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		checkContentExpiry();
	}
	/**
	 * An interval of "0" turns expiry off. Without a stored clear time, the current time is saved
	 * as the baseline. Otherwise the section has expired when the last clear time in seconds plus
	 * the interval is below now. Example: a last clear at 1000 s, an interval of 3600 and now at
	 * 5000 s give 4600 < 5000, so refreshPending is set.
	 */
	protected void checkContentExpiry() {
		try {
				DbPreference pref = this.getImplemetationHolder().getROPreferencesManager().getPreferenceValue(
				"LastClearSecction_" +  getSection().getSectionID() + "Time");
				
				if(!getSection().getContentExpireInterval().equals("0")){
					if(pref == null || TextUtils.isEmpty(pref.getValue())){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
						String timeStr = format.format(new Date());
						saveLastClearTime(timeStr + ".000+08:00");
					}else{
						Date preLoadTime = Utils.TimeUtils.restTimeToDate(pref.getValue());
						Long val1 = preLoadTime.getTime() / 1000 + Long.parseLong(getSection().getContentExpireInterval());
						Long val2 = System.currentTimeMillis() / 1000;
						if(val1 < val2){
							refreshPending = true;
						}
					}
				}
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	
	// Position of the first content whose cached thumbnail is wider than 1.5:1, or -1 if none
	protected Integer findFirstImagePosition(){
		// Counts every item in source order, including items without a thumbnail.
		Integer currPos = 0;
		if(firstPositionWithImage == null){
			// Setting -1 before the scan means a scan with no match is not repeated until the
			// value is reset to null.
			setFirstPositionWithImage(-1);
			for(ROContent content : getBaseListViewAdaptor().getSourceDataSet().values()){
				if(!TextUtils.isEmpty(content.getThumbNailURL())){
					File imgFile = getImplemetationHolder().getFileFromCache(content.getThumbNailURL());
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// A bounds-only decode reads the image size without loading its pixels.
					opt.inJustDecodeBounds = true;
					FileInputStream imgStream = null;
					try {
						imgStream = new FileInputStream(imgFile);
						BitmapFactory.decodeStream(imgStream, null, opt);
					} catch (FileNotFoundException e) {
						
					} finally {
						if (imgStream != null) {
							try {
								imgStream.close();
							} catch (IOException e) {
								
							}
						}
					}
					// Example: 600x300 gives 2.0 and matches; 400x300 gives about 1.33 and does
					// not.
					if (opt.outWidth / (float)opt.outHeight > 1.5){
						this.setFirstPositionWithImage(currPos);
						break;
					}
				}
				currPos ++;
			}
		}
		return this.firstPositionWithImage;
	}
	

	@SuppressLint("NewApi")
	public View updateConvertView(final int position, ViewGroup parent,
			View convertView, ROContent object, boolean forceDraw) {


		final View finalConvertView = prepareConvertView(position, parent, convertView);

		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder)finalConvertView.getTag();
		// The item comes through getContentByIndex, so the wide-image reordering applies to the
		// rows.
		holder.target = getContentByIndex(position);
		holder.key = holder.target.getContentID();

		
		if (TextUtils.isEmpty(holder.target.getIssueNo())) {
			// INVISIBLE keeps the issue number's space in the layout.
			holder.ll_IssueNo.setVisibility(View.INVISIBLE);
		} else {
			holder.ll_IssueNo.setVisibility(View.VISIBLE);
		}
		
		if(holder.tvRank != null){
			if(isShowRank()){
				holder.tvRank.setVisibility(View.VISIBLE);
				// The rank is position+1; the first three rows get the red background and the rest
				// the yellow.
				holder.tvRank.setText("" + (position + 1));
				if(position < 3){
					holder.tvRank.setBackgroundResource(R.drawable.rank_red);
				}else{
					holder.tvRank.setBackgroundResource(R.drawable.rank_yellow);
				}
			}else{
				holder.tvRank.setVisibility(View.INVISIBLE);
			}
		}
		
		// The row stays dimmed until a draw sets it back to full opacity.
		finalConvertView.setAlpha(0.4f);

		if(forceDraw){
			drawListViewChild(finalConvertView);
		}else{
			// Draw later; a newer worker ID makes stale draws skip
			holder.workerID ++;
			// Example: two quick rebinds raise workerID to 5 and then 6. The draw scheduled with 5
			// returns at the worker ID check.
			final Integer thisWorkerId = holder.workerID;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					drawListViewChild(finalConvertView, thisWorkerId);
				}
			}, 100);
		}
		
		return finalConvertView;
	}
	protected View.OnClickListener getDeleteClickListener(){
		// Returning null hides the delete button in every row.
		return null;
	}
	
	protected boolean hasNoLocalContents() {
		// Returns false when no section is set, so that case does not make isListEmpty true.
		return getSection() == null ? false : !getImplemetationHolder().getROContentManager().hasLocalContentsData(getSection().getSectionID());
	}
	
	public void setFirstPositionWithImage(Integer firstPositionWithImage) {
		this.firstPositionWithImage = firstPositionWithImage;
	}

	public void setHeaderLayout(SectionDetailAdapter.ViewHolder holder){
		
	}
	public void setImageLayout(View convertView) {
		final SectionDetailAdapter.ViewHolder  holder = (SectionDetailAdapter.ViewHolder)convertView.getTag();
		// The header row gets the header layout hook and all other rows the regular one.
		if(convertView.equals(headerView)){
			setHeaderLayout(holder);
		}else{
			setRegularLayout(holder);
		}
	}
	public void setListView(AbsListView lv_article_list) {
		this.lv_article_list = lv_article_list;
	}
	
	public void setRegularLayout(SectionDetailAdapter.ViewHolder holder){
		
	}
	
	public void setSection(ROSection section) {
		this.section = section;
	}
	public void setisShowRank(boolean rank){
		showRank = rank;
	}

	public boolean shouldClearMappingTable() {
		return clearMappingPending;
	}
	@Override
	public void sortAdapter(MyArrayList dataSource, String messages) {
		// Sorts the given list in place using compare.
		Collections.sort(dataSource, this);
	}

}
