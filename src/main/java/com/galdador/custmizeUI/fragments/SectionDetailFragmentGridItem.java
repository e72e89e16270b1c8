/*
 * Lists the contents of one section in a pull-to-refresh grid, feeding a base grid fragment from a
 * local store and a network service and drawing each cell. First pages come from the local store
 * through getContentsFromLocal, further pages from the network through getContentsFromRestMore and
 * getContentFromRest, and pull-down updates through getUpdatedContentsFromRest, which saves new
 * items and then rereads the local store. Every loader result returns to
 * addPagesArticlesListFragment with a load phase and a result phase, and that method filters the
 * items and merges them into the adapter's data set. Cells get a ViewHolder in
 * createConvertViewBaseGridView, which updateConvertViewBaseGridView binds and drawListViewChild
 * fills. A timed clear is also handled: checkClearInterval sets clearPending, onResumeBase starts
 * clearThread, and clearThread refetches the section, wipes its mapping and posts the fresh list.
 */
package com.galdador.custmizeUI.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.baseObjects.RootActivity;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.ui.BaseContent;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.libs.dataBase.DbPreference;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseGridViewFragment;
import com.libs.framworks.ManagedImageView;
import com.libs.framworks.MyThread;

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
 * Subclasses may override inflateItemView, prepareConvertView, isSectionValid,
 * getDeleteClickListener and setFirstPositionWithImage to change the layout, row handling and
 * delete behaviour.
 */
public abstract class SectionDetailFragmentGridItem extends BaseGridViewFragment<ROContent> {

    /**
     * Set and configured lazily by getGridView.
     */
    private GridView lv_article_list;
    /**
     * Must be set through setSection before any loading, because most data methods dereference
     * getSection() directly.
     */
    protected ROSection section;
    /**
     * Set only by the one-argument constructor; compare orders items by date only when it holds
     * "DateTime", otherwise every pair compares as equal.
     */
    private String sortAttribute;
    /**
     * Chooses the local ordering ("ID" versus newest first) and whether cells show a rank badge.
     */
    boolean showRank = false;
    /**
     * Measured sizes keyed by a field label such as "holder.tvTitle", shared by all cells, so the
     * first cell measured for a label sets the size every later cell gets.
     */
    HashMap<String, Point> viewSizes = new HashMap<String, Point>();


    public SectionDetailFragmentGridItem() {
        super();
    }

    public SectionDetailFragmentGridItem(String sortAttribute) {
        super();
        this.sortAttribute = sortAttribute;
    }

    /**
     * The returned view must contain iv_checked, because createConvertViewBaseGridView uses it
     * without a null check; the other ids are optional.
     */
    protected View inflateItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article1, null);
    }

    /**
     * Default keeps the recycled view; it must still carry the "ViewHolder" cached by
     * createConvertViewBaseGridView.
     */
    protected View prepareConvertView(int position, ViewGroup parent, View convertView) {
        return convertView;
    }

    /**
     * Returns an empty list when no section is set; otherwise orders by "ID" in rank mode, else
     * newest first with ID breaking ties.
     */
    protected MyArrayList<ROContent> getLocalContents(String section_id, Integer currCursor, Integer nextPageSize) {


        MyArrayList<ROContent> contentsList = new MyArrayList<ROContent>();
        if (getSection() != null)
            contentsList.addAll(getImplemetationHolder().getROContentManager().getContentsFromLocal(section_id, currCursor, nextPageSize, isShowRank() ? "ID" : "DateTime DESC, ID DESC").values());

        return contentsList;

    }

    /**
     * Default accepts every section; returning false skips the oldest-local lookup, so the network
     * request goes out with no oldest date.
     */
    protected Boolean isSectionValid(ROSection section) {
        return true;
    }

    /**
     * Asks the network for items newer than the section's LastUpdate and bounded by the oldest
     * local date. With save set, the items are stored only if the section did not change during
     * the request; otherwise the map is emptied so callers see nothing. The newest UpdTime found
     * then becomes the section's LastUpdate in the database and in memory.
     */
    protected LinkedHashMap<String, ROContent> fetchNewContents(Boolean save) {

        ROContent oldestContent = null;
        if (isSectionValid(getSection())) {
            oldestContent = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(getSection().getSectionID());
        }

        // Captured before the network call so the guard below can detect a setSection made while
        // the request was running.
        String sectionID = getSection().getSectionID();
        LinkedHashMap<String, ROContent> newContents = getImplemetationHolder().getROContentManager().getNewContentsBySectionIDFromNetwork(getSection().getSectionID(), getSection().getLastUpdate(), oldestContent == null ? null : oldestContent.getDateTime());
        if (save && newContents != null && newContents.size() > 0) {
            if (getSection() != null && sectionID.equals(getSection().getSectionID()))
                getImplemetationHolder().getROContentManager().updateLocal(newContents, getSection().getSectionID());
            else
                newContents.clear();
        }
        if (newContents != null && newContents.size() > 0) {

            // Starting from the empty string means any non-empty UpdTime wins the first
            // comparison; later ones win by lexical order, which follows time order for same-width
            // timestamps.
            String lastUpdate = "";
            for (Iterator<ROContent> iterator = newContents.values().iterator(); iterator.hasNext(); ) {
                ROContent roContent = iterator.next();
                if (roContent.getUpdTime().compareTo(lastUpdate) > 0)
                    lastUpdate = roContent.getUpdTime();
            }
            if (lastUpdate != null) {
                OneDbAdapter oneDb = getImplemetationHolder().getOneDbAdapter();
                // Database errors are swallowed; close still runs, and the in-memory LastUpdate is
                // set either way.
                try {
                    oneDb.open();
                    ContentValues values = new ContentValues();
                    values.put("LastUpdate", lastUpdate);
                    oneDb.update("sections", values, String.valueOf(getSection().getSectionID()));
                } catch (Exception e) {
                } finally {
                    oneDb.close();
                }
                getSection().setLastUpdate(lastUpdate);
            }


            this.setFirstPositionWithImage(null);
        }
        return newContents;
    }

    /**
     * Returns null when the network call throws. A forced request or the first page (cursor 0)
     * sends an empty anchor id; otherwise the id of the oldest locally stored item is sent as the
     * anchor for the next page.
     */
    protected LinkedHashMap<String, ROContent> fetchContentsFromRest(Integer size, Integer currCursor, boolean forceNew) {
        ROContent lastContent = null;
        String aid = "";
        if (forceNew || currCursor == 0 || TextUtils.isEmpty((lastContent = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(getSection().getSectionID())).getSectionID()))
            aid = "";
        else
            aid = lastContent.getId();

        LinkedHashMap<String, ROContent> contents = null;
        try {
            contents = getImplemetationHolder().getROContentManager().getContentsBySectionIDFromNetwork(getSection().getSectionID(), size, currCursor, "4", aid, "", "DateTime", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    ;

    /**
     * On first use of a key, a post runs after the view is laid out, stores its nonzero width and
     * height in the shared Point and forces them into the layout params. Later calls copy the
     * cached size straight into the params without measuring.
     */
    protected void applyCachedSize(final String key, final View view) {
        if (viewSizes.containsKey(key)) {
            if (view.getLayoutParams().height != viewSizes.get(key).y)
                view.getLayoutParams().height = viewSizes.get(key).y;
            if (view.getLayoutParams().width != viewSizes.get(key).x)
                view.getLayoutParams().width = viewSizes.get(key).x;
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Several posts can be queued before the key exists; this check keeps the
                    // first Point so the later posts update it instead of replacing it.
                    if (!viewSizes.containsKey(key))
                        viewSizes.put(key, new Point());
                    if (view.getHeight() > 0)
                        viewSizes.get(key).y = view.getHeight();
                    if (view.getWidth() > 0)
                        viewSizes.get(key).x = view.getWidth();
                    if (view.getLayoutParams().height != viewSizes.get(key).y)
                        view.getLayoutParams().height = viewSizes.get(key).y;
                    if (view.getLayoutParams().width != viewSizes.get(key).x)
                        view.getLayoutParams().width = viewSizes.get(key).x;

                }
            });
        }
    }

    ;

    protected void saveContentsLocal(LinkedHashMap<String, ROContent> contents) {
        getImplemetationHolder().getROContentManager().updateLocal(contents, getSection().getSectionID());
    }

    ;

    @SuppressWarnings("unchecked")
    @Override
    public void addPagesArticlesListFragment(MyArrayList<ROContent> mList, String loadPhase, String resultPhase) {
        getPullToRefreshGridView().onRefreshComplete();
        Boolean isInstalledFromMarket = Utils.isInstalledFromMarket();

        MyArrayList<ROContent> newMList = null;
        if (mList != null && !mList.isEmpty()) {
            newMList = new MyArrayList<ROContent>();
            for (Iterator iterator = mList.iterator(); iterator.hasNext(); ) {
                ROContent article = (ROContent) iterator.next();
                if (!"0".equals(article.getStatus())) {
                    if (!"1".equals(article.getType()) || isInstalledFromMarket)
                        article.setTitle(article.getTitle().trim());
                    newMList.add(article);
                } else {
                    this.getViewAdapter().getSourceDataSet().remove(article.getContentID());
                }
            }
            ;
        }
        BaseActivity activity = (BaseActivity) activityRef.get();
        // The alert dialog is closed only when at least one displayable item arrived.
        if (activity != null && !activity.isFinishing() && newMList != null && !newMList.isEmpty()) {
            activity.dismissAlertDialog();
        }
        if ("Success".equals(resultPhase)) {
            // loadRestNew, loadLocalData, loadRestMore
            if ("loadRestNew".equals(loadPhase)) {
                // An empty update returns before the toast, so nothing is announced or changed.
                if (mList.size() <= 0)
                    return;
                Toast.makeText(Utils.getAppContext(), "文章更新完成", Toast.LENGTH_LONG).show();
                // Passes the index of the first visible item to updatePosition before the new
                // items are prepended.
                if (this.getViewAdapter().getSourceDataSet().size() > 0) {
                    ROContent previousFirspost = getContentByIndex(this.getGridView().getFirstVisiblePosition());
                    if (previousFirspost != null) {
                        updatePosition(getCurrIndex(previousFirspost));
                    }
                }
                this.getViewAdapter().getSourceDataSet().addAll(0, newMList);
                // The cursor counts every received item, filtered ones included: with 10 received
                // and 2 of status "0", 8 are prepended and currCursor becomes 10.
                this.getViewAdapter().currCursor = mList.size();
            } else if ("loadLocalData".equals(loadPhase)) {
                if (mList == null) {
                    System.out.println();
                    return;
                }
                // An empty local page falls back to the network only when nothing has been paged
                // yet (cursor 0); later empty pages just stop.
                if (mList.size() <= 0) {
                    if (this.getViewAdapter().currCursor > 0)
                        return;
                    loadMoreContents(true);
                    return;
                } else {

                    // Every local item was filtered out, so another page is requested instead of
                    // showing nothing.
                    if (newMList.size() <= 0) {
                        loadMoreContents(true);
                        return;
                    }

                    this.getViewAdapter().getSourceDataSet().addAll(newMList);
                }
            } else if ("loadRestMore".equals(loadPhase)) {
                if (mList == null) {
                    System.out.println();
                    return;
                } else if (mList.size() <= 0) {
                    Toast.makeText(activityRef.get(), "您已經取得此頻道最後一筆。", Toast.LENGTH_LONG).show();
                    this.getViewAdapter().fetchedToEnd = true;
                    return;
                } else {
                    if (newMList.size() <= 0) {
                        loadMoreContents(true);
                        return;
                    }

                    this.getViewAdapter().getSourceDataSet().addAll(newMList);
                }
            } else {
                // Unknown phases return without notifying the adapter.
                return;
            }
            this.getViewAdapter().notifyDataSetChanged();
        } else if ("NoInternetAccess".equals(resultPhase)) {
            Toast.makeText(Utils.getAppContext(), "目前沒有網路連線，請稍後再試", Toast.LENGTH_SHORT).show();
            this.getViewAdapter().fetchedToEnd = true;
            if (activity != null)
                activity.dismissDialog();
        } else if ("Error".equals(resultPhase)) {
            Toast.makeText(Utils.getAppContext(), "網路連線不穩定，請稍後再試", Toast.LENGTH_SHORT).show();
            this.getViewAdapter().fetchedToEnd = true;
            if (activity != null)
                activity.dismissDialog();
        }
    }

    /**
     * 給予某時刻的Loader call refresh.
     */
    @Override
    public void callRefresh() {
        // Resets the first-image position before the base refresh runs.
        this.setFirstPositionWithImage(null);
        super.callRefresh();
    }

    ;

    /**
     * 清空分類文章
     */
    public void clearMappingTable() {


        // Called from the clear timer in clearThread after data access has been stopped.
        OneDbAdapter oneDb = getImplemetationHolder().getOneDbAdapter();
        oneDb.clearSectionMapping(getSection().getSectionID());
    }


    @Override
    public int compare(ROContent object1, ROContent object2) {
        int result = 0;
        try {
            if (sortAttribute == "DateTime") {
                result = Utils.TimeUtils.restTimeToDate(object2.getDateTime()).compareTo(Utils.TimeUtils.restTimeToDate(object1.getDateTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    ;

    @Override
    public View createConvertViewBaseGridView(int position, ViewGroup parent, ROContent person) {
        final View convertView = inflateItemView(position, parent);
        final SectionDetailAdapter.ViewHolder holder = new SectionDetailAdapter.ViewHolder();

        holder.btnDeleteBtn = (LinearLayout) convertView.findViewById(R.id.btn_deleteBtn);
        if (holder.btnDeleteBtn != null) {
            if (getDeleteClickListener() != null) {
                holder.btnDeleteBtn.setOnClickListener(getDeleteClickListener());
                holder.btnDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                holder.btnDeleteBtn.setVisibility(View.GONE);
            }
            // The tag lets a delete listener find the whole cell from the button it receives.
            holder.btnDeleteBtn.setTag(convertView);
        }
        holder.tvSectionName = (TextView) convertView.findViewById(R.id.tv_content_section);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_content_title);
        holder.tvAbstract = (TextView) convertView.findViewById(R.id.tv_content_abstract);
        if (holder.tvAbstract != null) {
            // After 300 ms on the main thread, the abstract's line count is limited to whole lines
            // that fit its height, for example 120 px / 40 px = 3 lines; a zero result leaves the
            // limit unchanged.
            holder.tvAbstract.measure(0, 0);
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int n = holder.tvAbstract.getHeight() / holder.tvAbstract.getLineHeight();
                    if (n > 0)
                        holder.tvAbstract.setMaxLines(n);
                }
            }, 300);

        }
        holder.tvArticleSource = (TextView) convertView.findViewById(R.id.tvArticleSource);

        holder.vTypeBlock = convertView.findViewById(R.id.vw_article_type);
        holder.tvType = (TextView) convertView.findViewById(R.id.tv_article_type);
        holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        holder.ll_imageFrame = (FrameLayout) convertView.findViewById(R.id.ll_imageFrame);
        holder.iv_backview = (ImageView) convertView.findViewById(R.id.iv_backview);
        holder.tvIssueNo = (TextView) convertView.findViewById(R.id.tvIssueNo);
        holder.ll_IssueNo = (LinearLayout) convertView.findViewById(R.id.ll_IssueNo);
        holder.image = (ManagedImageView) convertView.findViewById(R.id.iv_checked);
        holder.image.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_bitmap));

        holder.tvRank = (TextView) convertView.findViewById(R.id.tv_article_rank);
        holder.llGiftdeadline = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
        holder.tvDeadline = (TextView) convertView.findViewById(R.id.tv_deadline_date);
        this.putCachedObj(convertView, "ViewHolder", holder);

        return convertView;
    }

    ;


    /**
     * True while clearThread is clearing; getContentFromRest skips saving fetched pages while it
     * is set.
     */
    boolean clearingMapping = false;

    protected void setClearingMapping(boolean clearingMapping) {
        this.clearingMapping = clearingMapping;
    }

    public void drawListViewChild(View convertView) {
        drawListViewChild(convertView, null);
    }

    /**
     * Fills a cell from holder.target. A non-null updateWorkerID redraws only if it still matches
     * the holder's workerID, so a late worker leaves a cell alone once it has been bound again.
     * Nothing is drawn unless the fragment is focused, and the cell then stays at the reduced
     * alpha set by updateConvertViewBaseGridView.
     */
    public void drawListViewChild(View convertView, Integer updateWorkerID) {


        final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) getCachedObj(convertView, "ViewHolder");
        if (updateWorkerID != null && updateWorkerID != holder.workerID)
            return;
        if (this.isFocused()) {

            // Text is set only when it differs, which avoids redundant relayout while scrolling.
            if (holder.tvTitle != null && (TextUtils.isEmpty(holder.tvTitle.getText()) || !holder.tvTitle.getText().equals(holder.target.getTitle()))) {
                holder.tvTitle.setText(holder.target.getTitle());
                applyCachedSize("holder.tvTitle", holder.tvTitle);

            }
            if (holder.tvIssueNo != null && (TextUtils.isEmpty(holder.tvIssueNo.getText()) || !holder.tvIssueNo.getText().equals(holder.target.getIssueNo()))) {
                holder.tvIssueNo.setText(holder.target.getIssueNo());
                applyCachedSize("holder.tvIssueNo", holder.tvIssueNo);
            }
            // Shows only the first ten characters of the date-time string, and only when it is at
            // least that long.
            if (holder.tvDate != null && holder.target != null && holder.target.getDateTime() != null && holder.target.getDateTime().length() >= 10) {
                holder.tvDate.setText(holder.target.getDateTime().substring(0, 10));
                applyCachedSize("holder.tvDate", holder.tvDate);

            }

            if (holder.image != null && holder.target != null && !TextUtils.isEmpty(holder.target.getImgURL())) {
                holder.target.downloadImage(holder.image, holder.target.getImgURL(), getImplemetationHolder());
                applyCachedSize("holder.image", holder.image);
            } else {
                holder.image.clearImage();
            }
            if (holder.target != null && !TextUtils.isEmpty(holder.target.getLimitDateTime())){
                // LimitDateTime is read as epoch milliseconds; a non-numeric value throws
                // NumberFormatException out of this method.
                Date exeDate = new Date(Long.parseLong(holder.target.getLimitDateTime()));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                if (holder.tvDeadline != null){
                    holder.tvDeadline.setText(sdf.format(exeDate));
                    applyCachedSize("holder.tvDeadline", holder.tvDeadline);
                }
            }

            // An item with no image URL but a thumbnail URL has its thumbnail cleared and is saved
            // back to the local store.
            if (TextUtils.isEmpty(holder.target.getImgURL()) && !TextUtils.isEmpty(holder.target.getThumbNailURL())) {
                holder.target.setThumbNailURL("");
                getImplemetationHolder().getROContentManager().updateLocal(holder.target, true, false);
            }

            convertView.setAlpha(1.0f);
        }
    }


    public boolean shouldClearMappingTable() {
        return this.clearingMapping;
    }

    ;

    /**
     * Empty input is ignored. The key "LastClearSecction_<id>Time" must match the one read by
     * checkClearInterval exactly, spelling included. A missing preference, or one with an empty
     * value, is replaced by a new object carrying the key.
     */
    protected void saveLastClearTime(String lastClearTime) {
        if (!TextUtils.isEmpty(lastClearTime)) {
            DbPreference oldValue = getImplemetationHolder().getROPreferencesManager().getPreferenceValue(new StringBuilder().append("LastClearSecction_").append(getSection().getSectionID()).append("Time").toString());
            if (oldValue == null || TextUtils.isEmpty(oldValue.getValue())) {
                oldValue = new DbPreference();
                oldValue.setKey(new StringBuilder().append("LastClearSecction_").append(getSection().getSectionID()).append("Time").toString());
            }
            oldValue.setValue(lastClearTime);
            getImplemetationHolder().getROPreferencesManager().updateDbPreference(oldValue, true);
        }
    }

    ;

    /**
     * Always a normal, non-forced fetch. Returns null on failure; the result is saved only when
     * not clearing and the section is unchanged, and a changed section empties the returned map.
     */
    public LinkedHashMap<String, ROContent> getContentFromRest(Integer size, Integer currCursor, Boolean save) {
        LinkedHashMap<String, ROContent> contents = null;

        String sectionID = getSection().getSectionID();
        try {
            contents = fetchContentsFromRest(size, currCursor, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (save && contents != null && contents.size() > 0 && !shouldClearMappingTable()) {
            if (getSection() != null && sectionID.equals(getSection().getSectionID()))
                saveContentsLocal(contents);
            else
                contents.clear();
        }
        return contents;
    }

    ;

    @Override
    public MyArrayList<ROContent> getContentList() {
        return (MyArrayList<ROContent>) this.getViewAdapter().getSourceDataSet();
    }

    ;

    /**
     * Delegates to getLocalContents for the current section.
     */
    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer size, Integer currCursor) {
        return getLocalContents(getSection().getSectionID(), size, currCursor);
    }

    ;

    @Override
    public MyArrayList<ROContent> getContentsFromRestMore(Integer size, Integer currCursor) {
        MyArrayList<ROContent> ma = null;
        LinkedHashMap<String, ROContent> contents = null;
        contents = getContentFromRest(size, currCursor, true);
        if (contents == null) {
            return null;
        } else {
            ma = new MyArrayList<ROContent>();
            ma.addAll(contents.values());
            return ma;
        }
    }


    @Override
    public Integer getCurrIndex(ROContent lastVisible) {
        return lastVisible == null ? 0 : getContentList().indexOf(lastVisible);
    }

    ;


    /**
     * 取得本Fragment使用的GridView Object.
     */
    @Override
    public GridView getGridView() {
        if (lv_article_list == null) {
            final PullToRefreshGridView pullToRefresh = getPullToRefreshGridView();
            lv_article_list = pullToRefresh.getRefreshableView();
            lv_article_list.setFastScrollEnabled(true);

            pullToRefresh.getLoadingLayoutProxy().setPullLabel("下拉更新文章");
            pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel("資料更新中");
            pullToRefresh.getLoadingLayoutProxy().setReleaseLabel("放開立即更新");
            pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(new StringBuilder().append("最後更新日: ").append(Utils.TimeUtils.getCurrentTimeFormat()).toString());

            pullToRefresh.setScrollingWhileRefreshingEnabled(true);
            MaxGridColumns = 6;
            // Set a listener to be invoked when the list should be refreshed.
            pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
                    // Start Loader to get Updated Contents in Background
                    SectionDetailFragmentGridItem.this.getViewAdapter().loadUpdatedContents();
                    // Ends the refresh spinner after 10 seconds, whether or not the loader has
                    // called back by then.
                    pullToRefresh.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefresh.onRefreshComplete();
                        }
                    }, 10000);


                }


                @Override
                public void onPullUpToRefresh(final PullToRefreshBase<GridView> refreshView) {
                    // Start Loader to get More Contents in Background
                    SectionDetailFragmentGridItem.this.getViewAdapter().loadMoreContents();
                    pullToRefresh.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefresh.onRefreshComplete();
                        }
                    }, 10000);
                }
            });
        }
        return lv_article_list;
    }

    ;

    /**
     * Null when detached or when the activity is not a RootActivity; clearThread's timer relies on
     * this null to detect detachment.
     */
    public ImplemetationHolder getImplemetationHolder() {

        ImplemetationHolder implemetationHolder = null;
        if (this.getActivity() == null)
            implemetationHolder = null;
        else if (RootActivity.class.isAssignableFrom(this.getActivity().getClass()))
            implemetationHolder = ((RootActivity) this.getActivity()).getImplemetationHolder();
        else
            implemetationHolder = null;

        return implemetationHolder;
    }

    ;


    /**
     * 取得Fragment所指定的上層Layout堆疊的View
     */
    @Override
    public View getMajorView() {
        // Inflated once with attachToRoot false, then forced to fill its parent.
        if (majorView == null) {
            majorView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_article_list, (ViewGroup) getView(), false);
            majorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return majorView;
    }

    ;


    /**
     * Null hides the delete button in every cell.
     */
    protected View.OnClickListener getDeleteClickListener() {
        return null;
    }


    @Override
    public ROContent getNextContent(ROContent target) {
        ROContent nextContent = null;
        int targetIndex = this.getCurrIndex(target);
        nextContent = targetIndex >= getContentList().size() - 1 ? null : getContentList().get(targetIndex + 1);
        return nextContent;
    }

    @Override
    public ROContent getPrevContent(ROContent target) {
        ROContent prevContent = null;
        int targetIndex = this.getCurrIndex(target);
        // Index 0 and a target not in the list (-1) both return null.
        prevContent = targetIndex <= 0 ? null : getContentList().get(targetIndex - 1);
        return prevContent;
    }

    /**
     * Looked up from the major view on every call, so it is not cached.
     */
    public PullToRefreshGridView getPullToRefreshGridView() {
        return (PullToRefreshGridView) getMajorView().findViewById(R.id.lv_article_list);
    }

    public RootActivity getRootActivity() {
        return (RootActivity) this.activityRef.get();
    }

    public ROSection getSection() {
        return section;
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        MyArrayList<ROContent> newContents = null;
        try {
            LinkedHashMap<String, ROContent> tmpContents = fetchNewContents(true);
            if (tmpContents != null && tmpContents.size() > 0) {
                newContents = getContentsFromLocal(getContentList().size(), 0);
            } else {
                newContents = new MyArrayList<ROContent>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newContents;
    }

    public boolean isShowRank() {
        return showRank;
    }

    @Override
    public void loadMoreContents(Boolean showDialog) {

        if (this.isAdded() == false)
            return;
        if (showDialog && this.activityRef.get().hasWindowFocus() == false)
            return;
        this.getViewAdapter().loadMoreContents();
    }

    ;


    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // A weak reference, so BaseContent can reach this list without keeping the fragment alive.
        BaseContent.listController = new WeakReference<>(this);
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();

        // clearThread's started flag means only the first of these threads does the work.
        if (clearPending) {
            new Thread(clearThread).start();
        }

    }

    /*
     * 作用:
     *     checkClearInterval判斷已到清除時間時設為true，
     *     清除完成後才會再設回false
     */
    protected boolean clearPending = false;
    /**
     * Runs the section clear at most once per fragment instance, unless a clear is abandoned
     * because the fragment lost its activity, in which case it may run again. The started flag lives in this
     * shared Runnable, so later threads started from onResumeBase return at once even while
     * clearPending is still true.
     */
    protected MyThread clearThread = new MyThread(new Runnable() {
        boolean started = false;

        @Override
        public void run() {
            if (!started) {
                started = true;
            } else {
                return;
            }
            // The fresh first page of 30 items is fetched with forceNew, so no anchor id is sent.
            final MyArrayList<ROContent> resultList = new MyArrayList<ROContent>(); //fetch News
            final LinkedHashMap<String, ROContent> result = fetchContentsFromRest(30, 0, true); //fetch News


            // When nothing comes back the clear is skipped; started stays set, so later resumes of
            // this instance return at once while clearPending stays true.
            if (result != null && result.size() > 0) {
                System.out.println("start clear Mapping in Section");
                final ImplemetationHolder implemetationHolder = getImplemetationHolder();
                // Data access and the adapter's loader are stopped before the delay so nothing
                // writes the section while it is wiped.
                implemetationHolder.setStopDataAccess(true);
                setClearingMapping(true);
                getViewAdapter().pauseLoadingThread();
                resultList.addAll(result.values());
                final Timer clearTimer = new Timer();
                clearTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Fragment lost its activity: the captured holder is used to restore data
                        // access and the flags, and started is reset so a later resume can try
                        // again.
                        if (getImplemetationHolder() == null) {
                            implemetationHolder.setStopDataAccess(false);
                            setClearingMapping(false);
                            getViewAdapter().resumeLoadingThread();
                            started = false;
                            clearTimer.cancel();
                            return;
                        }
                        clearMappingTable();

                        System.out.println("clear Mapping in Section");

                        // Posts the fresh list as a successful "loadRestNew", so
                        // addPagesArticlesListFragment prepends it on the handler's thread.
                        Message m = getViewAdapter().getContentLoadedHandler().obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("loadPhase", "loadRestNew");
                        b.putString("result", "Success");
                        m.obj = resultList;
                        m.setData(b);
                        getViewAdapter().getContentLoadedHandler().sendMessage(m);

                        // Data access is turned back on before saveContentsLocal stores the
                        // fetched items.
                        getImplemetationHolder().setStopDataAccess(false);
                        saveContentsLocal(result);

                        // Same "+08:00" format that checkClearInterval writes for the first clear
                        // time.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                        String nowTime = format.format(new Date()) + ".000+08:00";
                        saveLastClearTime(nowTime);
                        setClearingMapping(false);
                        getViewAdapter().resumeLoadingThread();
                        // Reset only after a clear has finished.
                        clearPending = false;
                        clearTimer.cancel();
                    }
                }, 7000);

            }
        }
    });

    @Override
    public void onStopBase() {
        super.onStopBase();
    }

    @Override
    public void onViewCreatedBaseGridViewFragment(View convertView, Bundle savedInstanceState) {
        // Sets clearPending when due, and onResumeBase acts on it.
        checkClearInterval();
    }

    /**
     * An expire interval of "0" turns clearing off. With no stored time, now is recorded as the
     * first clear. Otherwise the clear falls due when the last clear plus the interval, in
     * seconds, is earlier than now: a last clear at 1000 s plus 3600 gives 4600, and a now of 5000
     * sets clearPending. Parse errors and nulls are printed and leave clearPending unchanged.
     */
    protected void checkClearInterval() {
        // Check Whether Clear or not
        try {
            DbPreference lastClearTimePref = this.getImplemetationHolder().getROPreferencesManager().getPreferenceValue("LastClearSecction_" + getSection().getSectionID() + "Time");
            if (!getSection().getContentExpireInterval().equals("0")) {
                if (lastClearTimePref == null || TextUtils.isEmpty(lastClearTimePref.getValue())) {
                    //If never been cleared before, should save now as last clear time
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String nowTime = format.format(new Date()) + ".000+08:00";
                    saveLastClearTime(nowTime);
                } else {
                    long interval = Utils.TimeUtils.restTimeToDate(lastClearTimePref.getValue()).getTime() / 1000L + Long.parseLong(getSection().getContentExpireInterval());
                    long now = (new Date()).getTime() / 1000L;
                    if (interval < now) {
                        // clear mapping table and then start loader
                        clearPending = true;
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op hook for subclasses.
     */
    public void setFirstPositionWithImage(Integer firstPositionWithImage) {
    }

    public void setSection(ROSection section) {
        this.section = section;
    }

    public void setisShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    /**
     * The attribute argument is ignored; ordering comes from compare.
     */
    public void sortAdapter(MyArrayList<ROContent> contentList, String attribute) {
        Collections.sort(contentList, this);
    }

    @SuppressLint("NewApi")
    @Override
    public View updateConvertViewBaseGridView(final int position, ViewGroup parent, View convertView, ROContent person) {
        final View v = prepareConvertView(position, parent, convertView);
        final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) getCachedObj(v, "ViewHolder");
        ROContent targetPerson = null;
        holder.target = targetPerson = getContentByIndex(position);
        holder.key = targetPerson.getContentID();

        if (holder.tvArticleSource != null) {
            holder.tvArticleSource.setText(targetPerson.getSectionSource());
        }
        if (holder.ll_IssueNo != null) {
            if (TextUtils.isEmpty(holder.target.getIssueNo()))
                holder.ll_IssueNo.setVisibility(View.INVISIBLE);
            else
                holder.ll_IssueNo.setVisibility(View.VISIBLE);
        }
        if (holder.tvRank != null) {
            if (isShowRank()) {
                holder.tvRank.setVisibility(View.VISIBLE);
                holder.tvRank.setText(position + 1 + "");
                holder.tvRank.setBackgroundResource(position < 3 ? R.drawable.rank_red : R.drawable.rank_yellow);
            } else {
                holder.tvRank.setVisibility(View.INVISIBLE);
            }
        }


        // Dimmed first; drawListViewChild restores full opacity only while the fragment is
        // focused.
        v.setAlpha(0.4f);
        this.drawListViewChild(v);

        return v;
    }

    ;
}
