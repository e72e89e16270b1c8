/*
 * A base fragment for a paged grid of items that keeps a source list in a lazily built
 * BaseViewAdapter and binds recycled cells through a per-view holder cache kept in each view's
 * tag. onViewCreatedBase sets the column count, adapter and scroll listener, then posts the first
 * load. The scroll listener asks for more items near the end or when scrolling stops at the
 * bottom, and asks for updates when it stops at the top. addPages filters each loaded page by the
 * search keyword, appends it, sorts and refreshes. getViewController caches the item on the cell,
 * rebinds it, and runs the fill jobs queued by SetView either at once or, while scrolling fast,
 * 300 ms later.
 */
package com.libs.framworks;

import app.text.CommonHelpers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.galdador.interfaces.AdapterController;
import com.galdador.interfaces.IViewSetter;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.BaseObject;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.dataBase.ListController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public abstract class BaseGridViewFragment<T extends BaseDao> extends BaseFragment implements AdapterController<T>, Comparator<T>, ListController<T> {

    public static int MaxGridColumns = 3;

    /**
     * Set to the visible cell count on each scroll callback; it stays null until the first one,
     * and updatePosition treats null as 0.
     */
    protected Integer visibleCount;

    /**
     * Looks up the child with id priority in the cell's holder cache, clears it at once and queues
     * a job that fills it later; it returns null and queues nothing when the child is not found.
     * The queued job does nothing unless the fragment is focused when it runs, and
     * getViewController decides whether queued jobs run at once or after a delay.
     */
    public <Tview extends View> Tview SetView(final int position, final View convertView, int priority, final IViewSetter<Tview> setter) {
        final Tview cachedView = getCachedView(convertView, priority);
        if (cachedView == null) {
            return null;
        }
        // Cleared right away so a recycled cell does not show the previous item while its fill job
        // waits.
        setter.clearView(cachedView);
        Runnable tempJob = new Runnable() {
            @Override
            public void run() {
                if (!BaseGridViewFragment.this.isFocused()) {
                    return;
                }
                setter.setView(cachedView);
            }
        };
        // The job list belongs to the cell, and getViewController replaces it before each bind, so
        // jobs queued for an earlier item are dropped.
        ArrayList<Runnable> cachedJobs = getCachedJobs(convertView);
        cachedJobs.add(tempJob);
        return cachedView;
    }

    protected void onItemClick(View view, T target, int position) {
    }

    boolean asymmetricGrid = false;

    protected void setAsymmetricGrid(boolean enable) {
        asymmetricGrid = enable;
    }

    /**
     * Receives a loaded page and runs it through prepareAddPageItems. It keeps only the items that
     * match searchKeyword when one is set, appends them, then sorts and refreshes. For example,
     * with 10 items and a keyword that matches 4, addCount is 4, while a local load still adds 10
     * to loadedItemCount.
     */
    @Override
    public final void addPages(MyArrayList<T> contents, String openkind, String openmode) {

        // An empty or null page closes the dialog but still goes on, so the loading indicators are
        // cleared below.
        if (contents == null || contents.size() == 0) {
            dismissDialog();
        }

        int beginCount = getViewAdapter().getSourceDataSet().size();
        int addCount = 0;
        MyArrayList<T> items = prepareAddPageItems(contents, openkind, openmode);
        if (items != null) {

            for (T content : items) {
                if (!TextUtils.isEmpty(searchKeyword)) {
                    if (!filterSearchItem(content, searchKeyword)) {
                        continue;
                    }
                }
                getViewAdapter().getSourceDataSet().add(content);
                addCount++;
            }

            // sortAdapter runs only when at least one item was appended.
            if (addCount > 0) {
                sortAdapter(getViewAdapter().getSourceDataSet());
            }

            if (openkind == "loadLocalData") {
                // For local loads the count takes in every prepared item, filtered or not. If
                // fewer items are kept than the local batch size, another load is requested.
                loadedItemCount += items.size();
                //如果沒有拿到足夠的Grid數量，就從loadMore再載入一些。
                if (addCount < BaseViewAdapter.NUM_OF_ARTICLES_TO_LOAD_FROM_LOCAL) {
                    getViewAdapter().loadMoreContents(true);
                }
            }

        }

        // Refreshes when no cells are visible yet, or when the page held items, even if the filter
        // dropped all of them.
        if (_ArticleOnScrollListener.visibleItemCount == 0 || items != null && items.size() > 0) {
            getViewAdapter().notifyDataSetChanged();
        }

        // Both loading flags are cleared after any page, so the next scroll or pull can start a
        // new load.
        showhideLoadingHeader(false);
        showhideLoadingFooter(false);
        // The hook gets the prepared items, including the ones the search filter dropped.
        this.addPagesArticlesListFragment(items, openkind, openmode);
    }

    public void addPagesArticlesListFragment(MyArrayList<T> getItems, String openkind, String openmode) {
    }

    protected void setFooterHidden(boolean enable) {
        footerHidden = enable;
    }

    protected void setHeaderHidden(boolean enable) {
        headerHidden = enable;
    }

    /**
     * Records the largest positive measured height and width of a child under keys that combine
     * the portrait flag and phase. They are stored in the cell's holder, so each cell keeps one
     * size per orientation and phase. When the child's layout params have no fixed size, it
     * applies the stored size so the child keeps that size across rebinds. A child measured at 120
     * and later at 90 keeps 120.
     */
    public void cachingViewDimension(View cachedView, View convertView, int phase) {
        if (cachedView == convertView) {
            getClass().getName();
            StringBuilder sb = new StringBuilder();
            sb.append("ConvertView ID:(").append(cachedView.hashCode()).append(")");
            sb.append("getHeight:").append(cachedView.getHeight()).append(")");
            sb.append("getWidth:").append(cachedView.getWidth()).append(")");
            sb.append("getMeasuredHeight:").append(cachedView.getMeasuredHeight()).append(")");
            sb.append("getMeasuredWidth:").append(cachedView.getMeasuredWidth()).append(")").toString();
        } else if (TextView.class.isAssignableFrom(cachedView.getClass())) {
            getClass().getName();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("TextView ID:(").append(cachedView.hashCode()).append(")");
            sb2.append("getHeight:").append(cachedView.getHeight()).append(")");
            sb2.append("getWidth:").append(cachedView.getWidth()).append(")");
            sb2.append("getMeasuredHeight:").append(cachedView.getMeasuredHeight()).append(")");
            sb2.append("getMeasuredWidth:").append(cachedView.getMeasuredWidth()).append(")").toString();
        }
        String heightKey = CommonHelpers.newBuilderFromString("viewHeight").append(Utils.isOrientationPortrait()).append(phase).toString();
        String widthKey = CommonHelpers.newBuilderFromString("viewWidth").append(Utils.isOrientationPortrait()).append(phase).toString();
        Integer cachedHeight = (Integer) getCachedObj(convertView, heightKey);
        Integer cachedWidth = (Integer) getCachedObj(convertView, widthKey);
        // Stored values only grow, so a smaller later measurement never replaces them.
        if (cachedView.getMeasuredHeight() > 0) {
            if (cachedHeight == null || cachedView.getMeasuredHeight() > cachedHeight.intValue()) {
                cachedHeight = cachedView.getMeasuredHeight();
                putCachedObj(convertView, heightKey, cachedView.getMeasuredHeight());
            }
        }
        if (cachedView.getMeasuredWidth() > 0) {
            if (cachedWidth == null || cachedView.getMeasuredWidth() > cachedWidth.intValue()) {
                cachedWidth = cachedView.getMeasuredWidth();
                putCachedObj(convertView, widthKey, cachedView.getMeasuredWidth());
            }
        }
        // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 all count as no fixed size. Sizes are applied
        // only when both a height and a width are stored.
        if (cachedView.getLayoutParams().width <= 0 && cachedView.getLayoutParams().height <= 0) {
            if (cachedHeight != null) {
                if (cachedWidth != null) {
                    cachedView.getLayoutParams().width = cachedWidth;
                    cachedView.getLayoutParams().height = cachedHeight;
                }
            }
        }
    }

    /**
     * Treats every pair as equal; any real ordering has to come from a subclass override.
     */
    @Override
    public int compare(T first, T second) {
        return 0;
    }

    /**
     * Delegates to a subclass hook whose default returns null, so subclasses must override it to
     * supply cells.
     */
    @Override
    public View createConvertView(int position, ViewGroup viewGroup, T content) {
        return createConvertViewBaseGridView(position, viewGroup, content);
    }

    public View createConvertViewBaseGridView(int position, ViewGroup viewGroup, T content) {
        return null;
    }

    /**
     * The default match uses the item's own searchText. The keyword passed in is already
     * lowercased by searchKeyword.
     */
    public boolean filterSearchItem(T item, String fileter) {
        return item.searchText(fileter);
    }

    /**
     * Creates and stores an empty list on first access, so callers get a list that stays tied to
     * that view.
     */
    public ArrayList<Runnable> getCachedJobs(View cachedView) {
        ArrayList<Runnable> result = (ArrayList<Runnable>) getCachedObj(cachedView, "CachedJobs");
        if (result == null) {
            result = new ArrayList<Runnable>();
            putCachedObj(cachedView, "CachedJobs", result);
        }
        return result;
    }

    public <TObj extends BaseObject> T getCachedModel(View cachedView) {
        return (T) getCachedObj(cachedView, "savedDao");
    }

    /**
     * A view's tag gets a new MyViewHolder when it is empty; otherwise the tag must already hold a
     * MyViewHolder for the cast to succeed.
     */
    public <TObj> TObj getCachedObj(View cachedView, String key) {
        MyViewHolder holder;
        if (cachedView.getTag() == null) {
            holder = new MyViewHolder();
            cachedView.setTag(holder);
        } else {
            holder = (MyViewHolder) cachedView.getTag();
        }
        return (TObj) holder.getCachedObj(key);
    }

    /**
     * Uses the same tag holder as getCachedObj and leaves the child lookup by id to the holder.
     */
    public <Tview extends View> Tview getCachedView(View parent, int id) {
        MyViewHolder holder;
        if (parent.getTag() == null) {
            holder = new MyViewHolder();
            parent.setTag(holder);
        } else {
            holder = (MyViewHolder) parent.getTag();
        }
        return holder.getCachedView(parent, id);
    }

    @Override
    public T getContentByIndex(Integer position) {
        return (T) getViewAdapter().getSourceDataSet().get(position);
    }

    @Override
    public MyArrayList<T> getContentList() {
        return getViewAdapter().getSourceDataSet();
    }

    @Override
    public MyArrayList<T> getContentsFromLocal(Integer itemCountToLoad, Integer totalItemCount) {
        return null;
    }

    /**
     * Sends the request to the search loader while a keyword is set and to the paging loader
     * otherwise; both loaders return null unless overridden.
     */
    @Override
    public final MyArrayList<T> getContentsFromRest(Integer itemCountToLoad, Integer totalItemCount) {
        if (TextUtils.isEmpty(searchKeyword)) {
            return getContentsFromRestMore(itemCountToLoad, totalItemCount);
        }
        return searchContentsFromRest(itemCountToLoad, totalItemCount);
    }

    public MyArrayList<T> getContentsFromRestMore(Integer itemCountToLoad, Integer totalItemCount) {
        return null;
    }

    @Override
    public Integer getCurrIndex(T item) {
        int result = getContentList().indexOf(item);
        // indexOf gives -1 for an item that is not in the list, and that becomes 0, so a missing
        // item counts as the first.
        return result <= 0 ? 0 : result;
    }

    protected GridView getGridView() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A one-item list returns the item itself, and the last index or an empty list gives null.
     * With 5 items, the item at index 2 yields index 3, and the item at index 4 yields null. An
     * item that is not in the list counts as index 0 and yields the second item.
     */
    @Override
    public T getNextContent(T content) {
        int curIndex = getCurrIndex(content);
        if (getContentList().size() != 1) {
            if (curIndex >= getContentList().size() - 1) {
                //last page
                return null;
            }
            return getContentList().get(curIndex + 1);
        }
        return content;
    }

    /**
     * A one-item list returns the item itself, and index 0 gives null; an item that is not in the
     * list also counts as index 0 and gives null.
     */
    @Override
    public T getPrevContent(T article) {
        int curIndex = getCurrIndex(article).intValue();
        if (getContentList().size() != 1) {
            if (curIndex == 0) {
                return null;
            }
            return getContentList().get(curIndex - 1);
        }
        return article;
    }

    @Override
    public MyArrayList<T> getUpdatedContentsFromRest() {
        return null;
    }

    /**
     * Tracks the grid's visible window and scroll direction and starts loads near the end or at
     * either edge when scrolling stops. It then passes each event on to the fragment's hooks.
     */
    class ArticleOnScrollListener implements AbsListView.OnScrollListener {

        public int firstVisibleItem;
        public int laseVisibleItem;
        private int mlaseVisibleItem;
        public int totalItemCount;
        public int visibleItemCount;
        /**
         * The total count at which the near-end load last fired, so that load fires at most once
         * for each list size.
         */
        int lastTriggerCount = -1;
        boolean scrollingDown = false;
        /**
         * Set on the first scroll-state change; getViewController defers fill jobs only after
         * that.
         */
        boolean scrolled = false;

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            BaseGridViewFragment.this.visibleCount = visibleItemCount;
            if (firstVisibleItem != this.firstVisibleItem) {
                // Direction changes only when the first visible item moves, so a callback with the
                // same first item keeps the previous direction.
                scrollingDown = firstVisibleItem > this.firstVisibleItem;
            }
            if (scrollingDown && lastTriggerCount != totalItemCount) {
                // This compares against the previous callback's first visible item, because the
                // field is updated below. The load fires only when the window ends exactly five
                // short of the total: with 40 items and 10 visible, a first item of 25 fires it.
                if (this.firstVisibleItem + visibleItemCount == totalItemCount - 5) {
                    loadMoreContents();
                    lastTriggerCount = totalItemCount;
                }
            }
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            // Inclusive index of the last visible cell.
            laseVisibleItem = firstVisibleItem + visibleItemCount - 1;
            this.totalItemCount = totalItemCount;

            BaseGridViewFragment.this.onScroll(listView, firstVisibleItem, visibleItemCount,
                    totalItemCount);

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean scrollingtoTop = false;
            scrolled = true;
            // Direction here compares the grid's first visible position with the one seen at the
            // previous state change. getGridView must return a grid by now, because the default
            // returns null.
            if (view.getId() == getGridView().getId()) {
                final int currentFirstVisibleItem = getGridView().getFirstVisiblePosition();
                if (currentFirstVisibleItem < mlaseVisibleItem) {
                    scrollingtoTop = true;
                }
                if (currentFirstVisibleItem > mlaseVisibleItem) {
                    scrollingtoTop = false;
                }
                mlaseVisibleItem = currentFirstVisibleItem;
            } else {
                scrollingtoTop = false;
            }

            // The bottom view is hidden while scrolling and shown again only when scrolling goes
            // idle.
            getBottomView().setVisibility(View.GONE);

            // State 0 is SCROLL_STATE_IDLE.
            if (scrollState == 0) {
                getBottomView().setVisibility(View.VISIBLE);

                // When idle at the bottom with no footer load running, this loads more. Otherwise,
                // when idle at the top and not moving upward, it loads updates. A scroll up from
                // 10 to 0 counts as moving upward, so it does not load updates.
                if (!footerLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMoreContents();
                } else if (!scrollingtoTop) {
                    if (firstVisibleItem == 0) {
                        loadUpdatedContents();
                    }
                }

                getRootView().requestLayout();

                int realFirstVisibleItem = firstVisibleItem;
                int realLastVisibleItem = firstVisibleItem + visibleItemCount;
                int realTotalItemCount = totalItemCount;
            }
            BaseGridViewFragment.this.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * One shared instance; addPages and onSaveInstanceStateBase read its fields.
     */
    public ArticleOnScrollListener _ArticleOnScrollListener = new ArticleOnScrollListener();

    /**
     * Bundle key for the browsed amount, which is saved as the total item count and restored into
     * currentPosition.
     */
    protected String browedAmountKey = "browedAmount";
    protected int currentPosition = 0;
    BaseViewAdapter<T> viewAdapter;

    int headerHeight = -1;
    int footerHeight = -1;
    protected boolean headerHidden = false;
    protected boolean footerHidden = false;
    boolean headerLoading = false;
    boolean footerLoading = false;
    public String searchKeyword = "";
    /**
     * Starts at -1; searchKeyword resets it to 0 and local loads add to it.
     */
    protected int loadedItemCount = -1;
    protected View bottomView;

    public void onSaveInstanceStateArticleListViewFragment(Bundle state) {

    }

    @Override
    public final void onSaveInstanceStateBase(Bundle bundle) {
        super.onSaveInstanceStateBase(bundle);
        // The subclass hook runs first, so the base writes below overwrite any of the same keys
        // the subclass sets.
        onSaveInstanceStateArticleListViewFragment(bundle);
        bundle.putInt(browedAmountKey, _ArticleOnScrollListener.totalItemCount);
        bundle.putInt("OriginLoadingHeaderHeight", headerHeight);
        bundle.putInt("OriginLoadingFooterHeight", footerHeight);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public View onCreateViewBaseGridView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return null;
    }

    /**
     * On restore, the adapter cursor is put one before the saved count, so a saved count of 30
     * gives a cursor of 29. The layout itself comes from the subclass hook.
     */
    @Override
    public final View onCreateViewBase(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(browedAmountKey);
            headerHeight = savedInstanceState
                    .getInt("OriginLoadingHeaderHeight");
            footerHeight = savedInstanceState
                    .getInt("OriginLoadingFooterHeight");

            getViewAdapter().currCursor = currentPosition - 1;

        }


        return onCreateViewBaseGridView(inflater, viewGroup, savedInstanceState);
    }

    @Override
    public void onDestroyBase() {
        super.onDestroyBase();
        dismissProgressDialog();
    }

    /**
     * Uses one column in portrait and two otherwise, and needs getGridView to return a grid. A
     * fresh start shows the progress dialog and loads the first page 1000 ms later. A restore only
     * refreshes the existing adapter.
     */
    @Override
    public final void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);
        int orientation = this.getActivity().getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getGridView().setNumColumns(1);
        } else {
            getGridView().setNumColumns(2);
        }

        getGridView().setAdapter(getViewAdapter());

        getGridView().setOnScrollListener(_ArticleOnScrollListener);

        if (getScrollTopButton() != null) {
            getScrollTopButton().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getGridView().smoothScrollToPosition(0);
                        }
                    });
        }

        if (savedInstanceState == null) {
            showProgressDialog("資料載入中。。。", true, true);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getViewAdapter().loadMoreContents();
                }
            }, 1000);
        } else {
            getViewAdapter().notifyDataSetChanged();
        }

        onViewCreatedBaseGridViewFragment(view, savedInstanceState);
    }

    protected void onViewCreatedBaseGridViewFragment(View view, Bundle savedInstanceState) {

    }

    /**
     * Returns the page unchanged by default; a null result makes addPages skip appending.
     */
    public MyArrayList<T> prepareAddPageItems(MyArrayList<T> contents, String openkind, String openmode) {
        return contents;
    }

    public <TObj extends BaseObject> void putCachedModel(View cachedView, T savedObj) {
        putCachedObj(cachedView, "savedDao", savedObj);
    }

    public void putCachedObj(View cachedView, String key, Object obj) {
        MyViewHolder holder;
        if (cachedView.getTag() == null) {
            holder = new MyViewHolder();
            cachedView.setTag(holder);
        } else {
            holder = (MyViewHolder) cachedView.getTag();
        }
        holder.objPointers.put(key, obj);
    }

    /**
     * Swaps in a new list and returns it, so a delayed runner that holds the old list can tell by
     * identity that the cell was rebound.
     */
    public ArrayList<Runnable> resetCachedJobs(View cachedView) {
        putCachedObj(cachedView, "CachedJobs", new ArrayList<Runnable>());
        return (ArrayList<Runnable>) getCachedObj(cachedView, "CachedJobs");
    }

    public MyArrayList<T> searchContentsFromRest(Integer itemCountToLoad, Integer totalItemCount) {
        return null;
    }

    /**
     * The keyword must not be null. The list is cleared and the count reset before the load. The
     * literal true selects the boolean overload, so the load starts even while a footer load runs.
     */
    public void searchKeyword(String keyword) {

        searchKeyword = keyword.toLowerCase();
        getViewAdapter().clearList();
        this.loadedItemCount = 0;
        loadMoreContents(true);
    }

    /**
     * Target position that updatePosition selects after its delay.
     */
    protected Integer viewPosition = 0;

    public Integer getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(Integer position) {
        viewPosition = position;
    }

    /**
     * Only records the flag, and only when a footer view exists. Without a footer view,
     * footerLoading stays false and never blocks loads.
     */
    public void showhideLoadingFooter(boolean enable) {

        if (getFooterView() == null) {
            return;
        }

        if (enable != footerLoading) {
            BaseGridViewFragment.this.footerLoading = enable;
        }

    }

    /**
     * As with the footer, the flag changes only when a header view exists.
     */
    public void showhideLoadingHeader(boolean enable) {
        if (getHeaderView3() == null) {
            return;
        }
        if (enable != headerLoading) {
            BaseGridViewFragment.this.headerLoading = enable;
        }

    }

    /**
     * Called only when addPages appended at least one item.
     */
    public void sortAdapter(MyArrayList<T> dataSet) {

    }

    /**
     * Pressing dims the cell to 0.3 alpha, and release or cancel fades it back over 500 ms.
     * Returning false lets the press go on to the click handling.
     */
    @Override
    public final View updateConvertView(final int position, ViewGroup viewGroup, final View convertView, T dao, boolean isNewView) {
        // Set before the row binds, so a touch listener of the row's own (a swipe) takes its place.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.3f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.animate().alpha(1).setDuration(500).start();
                }
                return false;
            }
        });
        final View view = updateConvertViewBaseGridView(position, viewGroup, convertView, dao);
        // Set after the subclass bind, so it replaces any click listener the subclass put on the
        // returned view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // The item is read from the cache at click time, so it matches the cell's most
                // recent bind.
                BaseDao convertDao = (BaseDao) getCachedModel(view);
                BaseGridViewFragment.this.onItemClick(clickView, (T) convertDao, position);
            }
        });
        return view;
    }

    public View updateConvertViewBaseGridView(int position, ViewGroup viewGroup, View view, T dao) {
        return view;
    }

    /**
     * Does nothing when the position already lies between the first visible cell and first plus
     * the visible count. Otherwise it aims to bring the target near the middle: with 10 visible
     * and a target of 50, newPosition is 50 - 5 + 1 = 46. The result is clamped at 0. The grid is
     * hidden, then selected and shown again 300 ms later, and any exception is logged.
     */
    @Override
    public void updatePosition(Integer position) {
        try {
            int count = visibleCount == null ? 0 : visibleCount;
            if (getGridView() != null) {
                Integer brushRemainder = count / 2;
                Integer currentPosition = getGridView().getFirstVisiblePosition();
                if (position >= currentPosition && position <= currentPosition
                        + count) {
                    return;
                }
                Integer newPosition = position - brushRemainder + 1;
                setViewPosition(newPosition >= 0 ? newPosition : 0);
                getGridView().setVisibility(View.INVISIBLE);
                getGridView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGridView().setSelection(getViewPosition());
                        getGridView().setVisibility(View.VISIBLE);
                    }
                }, 300);

            }
        } catch (Exception e) {
            ROLogger.addLog("Content.updatePosition", e,
                    new Date());
        }
    }

    /**
     * Built lazily with this fragment as its controller.
     */
    protected BaseViewAdapter<T> getViewAdapter() {
        if (viewAdapter == null) {
            viewAdapter = new BaseViewAdapter<T>(this);
        }
        return viewAdapter;
    }

    /**
     * Inflated once from the activity without a parent.
     */
    protected View getBottomView() {
        if (bottomView == null) {
            bottomView = LayoutInflater
                    .from(activityRef.get())
                    .inflate(R.layout.list_view_bottom,
                            null);
        }
        return bottomView;
    }

    public boolean isAsymmetricGrid() {
        return asymmetricGrid;
    }

    protected <T extends View> T getScrollTopButton() {
        return null;
    }

    protected View createFooterView() {
        return null;
    }

    View footerView;

    /**
     * Creates the footer once via createFooterView and retries on each call while that returns
     * null. On later calls it records the first positive laid-out height, which is saved in the
     * bundle.
     */
    View getFooterView() {
        if (footerView == null) {
            footerView = createFooterView();
        } else {
            if (footerHeight <= 0 && footerView.getHeight() > 0) {
                footerHeight = footerView.getHeight();
            }
        }
        return footerView;
    }

    protected View createHeaderView() {
        return null;
    }

    /**
     * The literal false selects the boolean overload, so this call respects a running footer load.
     */
    public void loadMoreContents() {
        loadMoreContents(false);
    }

    /**
     * Runs only while the fragment is attached. When callback is true, the activity window must
     * also have focus.
     */
    @Override
    public void loadMoreContents(Boolean callback) {
        if (isAdded()) {
            if (!callback || activityRef.get().hasWindowFocus()) {
                getViewAdapter().loadMoreContents();
            }
        }
    }

    /**
     * A manual load skips the footerLoading check. A hidden footer sets the flag to false, so it
     * also lifts the check for later loads.
     */
    public void loadMoreContents(boolean manual) {
        if (manual || !footerLoading) {
            showhideLoadingFooter(!footerHidden);
            getViewAdapter().loadMoreContents(manual);
        }
    }

    /**
     * Skipped while a header load is running.
     */
    public void loadUpdatedContents() {
        if (!headerLoading) {
            showhideLoadingHeader(!headerHidden);
            getViewAdapter().loadUpdatedContents();
        }
    }

    View headerView;

    /**
     * Works like getFooterView for the header: it is created once and its first positive height is
     * recorded.
     */
    View getHeaderView3() {
        if (headerView == null) {
            headerView = createHeaderView();
        } else {
            if (headerHeight <= 0 && headerView.getHeight() > 0) {
                headerHeight = headerView.getHeight();
            }
        }
        return headerView;
    }

    /**
     * Creates or rebinds the cell at a position. While the fragment's root view has transient
     * state and the cell already caches this same item object, the cell is returned untouched.
     * Otherwise it caches the item, resets the job list, lets the controller bind the cell, and
     * runs the queued fill jobs.
     */
    @Override
    public View getViewController(final int position, View convertView, ViewGroup viewGroup) {

        dismissDialog();

        // Views requested within 10 ms of each other while scrolling defer their jobs
        final boolean isfastspeed = _ArticleOnScrollListener.scrolled && lastTime > -1
                && CommonHelpers.currentTimeMillis()
                - lastTime <= 10;

        // Updated on each call, so the gap is measured between consecutive cell requests.
        lastTime = CommonHelpers.currentTimeMillis();

        if (Utils.getDevelopMode()) {
            if (Math.abs(lastPosition - position) > 1) {
                getClass().getName();
                String message = "position jump: lastPosition(" + lastPosition + ") position(" + position + ")";
            }
            lastPosition = position;
        }

        T content = getContentByIndex(position);
        boolean isNewConvertView;
        if (convertView == null) {
            // Created through the adapter's controller reference and counted in
            // newConvertViewCount.
            convertView = getViewAdapter().wrListAdapterController.get().createConvertView(position, viewGroup, content);
            this.newConvertViewCount++;
            if (Utils.getDevelopMode()) {
                getClass().getName();
                String message = "Created ConvertView ID :(" + convertView.hashCode() + ") position:(" + position
                        + ") newConvertView : (" + newConvertViewCount + ")";
            }
            isNewConvertView = true;
        } else {
            if (Utils.getDevelopMode()) {
                getClass().getName();
                String message = "Updated ConvertView ID :(" + convertView.hashCode() + ") position:" + position + ")";
            }
            isNewConvertView = false;
        }
        if (getView().hasTransientState()) {
            T cachedDao = (T) getCachedModel(convertView);
            if (!(cachedDao == null || content != cachedDao)) {
                return convertView;
            }
        }
        // The item is cached before binding so that fill jobs and the click listener read the new
        // item. Resetting the job list drops jobs from the previous bind.
        putCachedModel(convertView, content);
        final ArrayList<Runnable> jobs = resetCachedJobs(convertView);
        final View view = getViewAdapter().wrListAdapterController
                .get().updateConvertView(position,
                        viewGroup, convertView, content, isNewConvertView);
        // At normal speed the jobs run now; during fast scrolling the cell is dimmed and they run
        // 300 ms later.
        if (!isfastspeed) {
            for (Runnable job : getCachedJobs(view)) {
                job.run();
            }
        } else {
            view.setAlpha(0.3f);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only run the jobs if the view has not been rebound in the meantime
                    if (jobs == getCachedJobs(view)) {
                        for (Runnable job : jobs) {
                            job.run();
                        }
                    }
                    // Alpha is restored even when the jobs are skipped.
                    view.setAlpha(1f);

                }
            }, 300);
        }
        return view;
    }

    int lastPosition = 0;
    int newConvertViewCount = 0;
    /**
     * -1 means no earlier request, so the first cell never defers its jobs.
     */
    long lastTime = -1;


    /**
     * Counts the items in the source list.
     */
    @Override
    public int getViewControllerCount() {
        int totalItemCount = getViewAdapter().getSourceDataSet().size();
        return totalItemCount;
    }

    /**
     * A single view type, matching getItemViewType returning 0.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
