/*
 * Base screen for an endlessly paged article list. `init` wires an `AbsListView` to a
 * `BaseArticlesAdapter`, a footer spinner and an `EndlessScrollListener`. `addPages` then grows
 * the adapter's `m_data` as result batches arrive. The scroll listener writes scroll speed and
 * scrolling state into this activity's fields. `bindItemView` reads those fields to bind only
 * cheap parts of a row during fast scrolls, and binds everything once the list settles through
 * `refreshVisibleItems`. Paging is gated by `loadingFlag` and `loadingMore`: `addPages` sets
 * `loadingFlag` to stop at end of data or on errors, and `clearList` or reaching the list bottom
 * clears it again.
 */
package com.galdador.baseObjects;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.dataBase.ListController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public abstract class BaseArticleListViewActivity extends
        BaseArticleListActivity implements ListController<ROContent> {
    /**
     * Samples scroll position at most every 100 ms to estimate speed in rows per second, and asks
     * the activity for another page when the last rows come into view. The activity is held
     * through a weak reference.
     */
    public static class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Time of the last load-more started from `onScroll`. It starts at construction, so no
         * load fires in the first 100 ms.
         */
        Date lastLoadTime;
        /**
         * Null until the first `onScroll` call. That call only initialises it and then returns,
         * since no time has passed yet.
         */
        Date lastScrollTime;
        /**
         * Adapter position seen at the previous speed sample.
         */
        int lastFirstVisibleItem = 0;
        WeakReference<BaseArticleListViewActivity> activityRef;

        public EndlessScrollListener(BaseArticleListViewActivity activity) {
            super();
            lastLoadTime = new Date();
            this.activityRef = new WeakReference<BaseArticleListViewActivity>(
                    activity);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (lastScrollTime == null)
                lastScrollTime = new Date();

            // Samples closer than 100 ms apart are dropped, which also keeps the divisor below
            // well above zero.
            if (CommonHelpers.currentTimeMillis() - lastScrollTime.getTime() <= 100)
                return;

            // Rows moved per elapsed millisecond, scaled to rows per second. Example: moving from
            // row 4 to row 7 in 200 ms gives 3 / 200 * 1000 = 15. That is too fast for
            // `bindItemView` to draw section icons (below 15) but slow enough for titles (below
            // 20).
            activityRef.get().scrollSpeed = (Math.abs((float) (firstVisibleItem - lastFirstVisibleItem)
                                    / (float) (CommonHelpers.currentTimeMillis() - lastScrollTime
                                            .getTime()))) * 1000;
            lastFirstVisibleItem = firstVisibleItem;//記錄第一個可見item的Position
            lastScrollTime = new Date();
            if (Utils.getDevelopMode())
                CommonHelpers.newBuilderFromString("scroll speed :")
                        .append(activityRef.get().scrollSpeed).toString();
            // Keeps the largest visible count seen; `updatePosition` uses it to centre a row.
            if (activityRef.get().listViewVisibleItemCount == null
                    || activityRef.get().listViewVisibleItemCount < visibleItemCount)
                activityRef.get().listViewVisibleItemCount = visibleItemCount;

            // Lists with zero or one rows never trigger paging from here.
            if (totalItemCount > 1) {
                // Loads only when no load is pending or stopped, and the visible window reaches
                // within one row of the end, at most once per 100 ms. Example: rows 10 to 14
                // visible out of 16 gives 10 + 5 + 1 = 16 >= 16, so it triggers.
                if (!activityRef.get().loadingFlag
                        && !activityRef.get().loadingMore)
                    if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount && CommonHelpers.currentTimeMillis() - lastLoadTime.getTime() > 100) {
                        lastLoadTime = new Date();
                        // The footer spinner is shown before the request starts.
                        activityRef.get().getFooterView().setVisibility(
                                View.VISIBLE);
                        activityRef.get().loadMoreContents();
                    }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On settling, speed is reset to 0 so `bindItemView`'s thresholds pass. The visible
            // rows then get the full rebind that was skipped while scrolling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                activityRef.get().scrollSpeed = 0;
                activityRef.get().isScrolling = false;
                activityRef.get().refreshVisibleItems();
                if (Utils.getDevelopMode())
                    CommonHelpers
                            .newBuilderFromString("Drawing: ").append(new Date())
                            .toString();
            } else {
                activityRef.get().isScrolling = true;
                // Marks the adapter as scrolled; `clearList` resets this for a fresh list.
                activityRef.get().getArticlesAdapter().hadBeenScrolled = true;
            }

            // Runs on every state change, not only on idle. When the last adapter row is visible
            // it clears `loadingFlag`, re-arming paging even after `addPages` stopped it, and
            // requests more.
            if (activityRef.get().getLvArticleList().getLastVisiblePosition() >= activityRef.get()
                    .getArticlesAdapter().getCount() - 1) {
                //當使用者滑到底時
                activityRef.get().loadingFlag = false;
                activityRef.get().loadMoreContents();
            }
        }
    }

    /**
     * The most recent activity to run `init`, held weakly; `getInstance` returns null once that
     * activity has been collected.
     */
    static WeakReference<BaseArticleListViewActivity> instance;

    public static BaseArticleListViewActivity getInstance() {
        return instance.get();
    }

    /**
     * Largest visible row count reported by the scroll listener; null until the first sampled
     * scroll.
     */
    public Integer listViewVisibleItemCount;
    /**
     * First visible row saved in `onPause`, or the row chosen by `updatePosition`.
     */
    public Integer listViewPosition = 0;
    /**
     * Row views inflated by the adapter, kept so `clearList` can detach them.
     */
    public List<View> viewsInListView = new ArrayList<View>();
    public List<View> viewsPrecached = new ArrayList<View>();
    /**
     * Rows per second from the scroll listener; 0 when idle.
     */
    protected float scrollSpeed = 0;
    /**
     * True from the start of a scroll until the list goes idle; full rebinds are skipped while it
     * is set.
     */
    protected Boolean isScrolling = false;
    /**
     * Created lazily by `getFooterView` and shared by `init` and the scroll listener.
     */
    protected View footerView = null;
    ImageView footerLoadingIcon;

    @Override
    @SuppressLint("NewApi")
    protected
    void loadLocalContents() {
    }

    /**
     * Binds the row's `ViewHolder` target into its views in tiers. With `bFullReBind`, every part
     * is bound. Otherwise the section title and icon are bound only below 15 rows per second, and
     * title, image and type label only below 20. A full rebind requested while still scrolling is
     * dropped, since `refreshVisibleItems` repeats it when the list goes idle. The view must carry
     * a `ViewHolder` tag with a target set.
     */
    protected
/**
 * Bind article data to view
 */
    void bindItemView(View view, Boolean bFullReBind) {
        if (bFullReBind && isScrolling) {

            return;
        }

        BaseArticlesAdapter.ViewHolder holder = (BaseArticlesAdapter.ViewHolder) view
                .getTag();

        // The image frame is sized on every call, before any content is bound.
        getArticlesAdapter().setImageLayout(view);
        // Slow scrolling
        if (bFullReBind || scrollSpeed < 15) {
            if (holder.listTitle != null && holder.iv_backview != null) {
                ROSection section = getImplemetationHolder().getSectionByID(
                        holder.target.getSectionID());
                int backViewRes = R.drawable.bw_icon_alive;

                // Sections with ids -1 to -9 each map to a named background drawable; -7 and any
                // other id use `bw_icon_alive`.
                if (section != null) {
                    holder.listTitle.setText(section.getSectionName());
                    // pick the background icon by section id
                    if (section.getSectionID().equals("-1"))
                        backViewRes = R.drawable.bw_icon_tw_cn;
                    else if (section.getSectionID().equals("-2"))
                        backViewRes = R.drawable.bw_icon_cover;
                    else if (section.getSectionID().equals("-3"))
                        backViewRes = R.drawable.bw_icon_industry;
                    else if (section.getSectionID().equals("-4"))
                        backViewRes = R.drawable.bw_icon_people;
                    else if (section.getSectionID().equals("-5"))
                        backViewRes = R.drawable.bw_icon_workplace;
                    else if (section.getSectionID().equals("-6"))
                        backViewRes = R.drawable.bw_icon_finance;
                    else if (section.getSectionID().equals("-7"))
                        backViewRes = R.drawable.bw_icon_alive;
                    else if (section.getSectionID().equals("-8"))
                        backViewRes = R.drawable.bw_icon_study;
                    else if (section.getSectionID().equals("-9"))
                        backViewRes = R.drawable.bw_icon_focus;
                    else {
                        backViewRes = R.drawable.bw_icon_alive;
                    }

                    // The icon is only replaced when no drawable is set or its bitmap differs from
                    // the expected one, so a rebind does not reload the same image. The casts
                    // require both drawables to be `BitmapDrawable`.
                    BitmapDrawable currentDrawable = (BitmapDrawable) holder.iv_backview
                            .getDrawable();
                    BitmapDrawable expectedDrawable = (BitmapDrawable) getResources()
                            .getDrawable(backViewRes);

                    if (currentDrawable == null
                            || !expectedDrawable.getBitmap().equals(
                            currentDrawable.getBitmap()))
                        holder.iv_backview.setImageResource(backViewRes);
                } else {//section=null
                    // A missing section still resets the icon to the default `bw_icon_alive`.
                    holder.iv_backview.setImageResource(backViewRes);
                }
            }
        }

        // Fast scrolling
        if (bFullReBind || scrollSpeed < 20) {
            // The shown title doubles as a change marker. The image download only starts when the
            // displayed title differs from the target's, so a row already showing this article
            // does not fetch again.
            if (!holder.title.getText().equals(holder.target.getTitle())) {
                holder.title.setText(holder.target.getTitle());
                if (!TextUtils.isEmpty(holder.target.getImgURL()))// 短文會沒有圖片網址
                    holder.target.downloadImage(holder.image,
                            holder.target.getImgURL(),
                            getImplemetationHolder());

            }

            // The type label is only filled while empty. Types other than 1, 2 and 3 leave the
            // label and its colour block unchanged.
            if (holder.type != null && holder.type.getText().length() == 0) {
                String type = holder.target.getType();
                if (!type.equals(holder.type.getText())) {
                    if ("1".equals(type)) {
                        holder.type
                                .setText(this.getResources().getString(
                                        R.string.article_type_subscriber));
                        holder.typeBlock.setBackgroundColor(Color.RED);
                    } else if ("2".equals(type)) {
                        holder.type.setText(this.getResources()
                                .getString(R.string.article_type_member));
                        holder.typeBlock.setBackgroundColor(Color.BLUE);
                    } else if ("3".equals(type)) {
                        holder.type
                                .setText(this.getResources().getString(
                                        R.string.article_type_guest));
                        holder.typeBlock.setBackgroundColor(Color.rgb(195, 162,
                                47));
                    }
                }
            }
        }
    }

    /*
     * add new item to viewAdapter
     */
    @Override
    protected void addPages(MyArrayList<ROContent> data,
                            String queryTag, String queryStatus) {
        // Filters and normalises the batch, then acts on `queryTag` and `queryStatus`.
        // `loadRestNew` restarts the list, `loadLocalData` and `loadRestMore` append, and the
        // `NoInternetAccess` and `Error` statuses stop paging. A batch that adds fewer than 6 rows
        // asks for another page, so a short screen keeps filling.
        Boolean isInstalledFromMarket = Utils.isInstalledFromMarket();
        MyArrayList<ROContent> contentList;
        if (data != null && data.size() > 0) {
            contentList = new MyArrayList<ROContent>();
            for (Object obj : data.values()) {
                ROContent dbItem = (ROContent) obj;
                // Items with status 0 are dropped. Titles are trimmed, except for type 1 items
                // when the app was not installed from the market.
                if("0".equals(dbItem.getStatus()))
                    continue;
                if(!"1".equals(dbItem.getType()) || isInstalledFromMarket)
                    dbItem.setTitle(dbItem.getTitle().trim());
                // The surviving items are kept keyed by content ID.
                contentList.put(dbItem.getContentID(), dbItem);
            }
        } else {
            // Null marks an empty or null batch. The branches below treat it differently from a
            // batch whose items were all filtered out.
            contentList = null;
        }
        if ("Success".equals(queryStatus)) {
            // A non-empty refresh does not append this batch: the list is cleared and paging
            // restarts through `loadMoreContents`.
            if ("loadRestNew".equals(queryTag)) {
                if (contentList != null && contentList.size() > 0) {
                    clearList();
                    loadMoreContents();

                }
            } else if ("loadLocalData".equals(queryTag)) {
                if (contentList != null && contentList.size() > 0) {

                    getArticlesAdapter().m_data.addAll(contentList);
                    getArticlesAdapter().notifyDataSetChanged();

                    // Example: 4 surviving items gives 4 < 6, so another page is requested at
                    // once.
                    if (contentList.size() < 6)
                        loadMoreContents();
                } else if (data.size() > 0) {

                    // Every item was filtered out, so the next page is requested instead of
                    // stopping.
                    loadMoreContents();
                }
            } else if ("loadRestMore".equals(queryTag)) {

                // For loadRestMore, a null result (nothing received) ends paging and hides the footer.
                if (contentList != null) {
                      // An empty filtered batch is handled in the branch below.
                      if (contentList.size() > 0) {

                        getArticlesAdapter().m_data.addAll(contentList);
  
                        getArticlesAdapter().notifyDataSetChanged();
  
                          if (contentList.size() < 6) // 內容不足,繼續 load more
                              loadMoreContents();
                      } else if (contentList.size() == 0) { // 沒有更多啦
                          // If the incoming data was non-empty but all filtered out, paging
                          // continues. Otherwise paging stops, as for a null batch.
                          if (data.size() <= 0) {
                              getFooterView().setVisibility(View.GONE);
                              loadingFlag = true;
                          } else {
                              loadMoreContents();
                          }
                      }
                } else {
                    // With nothing received, the spinner is hidden and `loadingFlag` blocks
                    // scroll-triggered loads until `clearList` or reaching the bottom clears it.
                    getFooterView().setVisibility(View.GONE);
                    loadingFlag = true;
                }
            }



        } else if ("NoInternetAccess".equals(queryStatus)) {
            // The subclass hook runs first. Statuses other than the three handled here leave
            // paging state untouched.
            this.onNoInternet();
            loadingFlag = true;// 避免一直load 無效資料
            getFooterView().setVisibility(View.GONE);

        } else if ("Error".equals(queryStatus)) {
            this.onLoadError();
            loadingFlag = true;// 避免一直load 無效資料
            getFooterView().setVisibility(View.GONE);
        }

        // The progress dialog is dismissed only once the adapter holds at least one row, so an
        // empty first result leaves it showing.
        if (getArticlesAdapter().m_data.size() > 0)
            this.dismissProgressDialog();

    }

    /**
     * Empty hook for subclasses, called from `addPages` before paging is stopped on an error
     * status.
     */
    protected void onLoadError() {

    }

    /**
     * Empty hook for subclasses, called from `addPages` when the status reports no internet
     * access.
     */
    protected void onNoInternet() {

    }

    protected void clearList() {
        // Resets the paging state so the next `loadMoreContents` starts a fresh list.
        loadedCount = 0;
        loadingFlag = false;
        // The list is hidden while rows are removed and shown again after the adapter is emptied.
        getLvArticleList().setVisibility(View.INVISIBLE);
        // Iterates over an array copy, because removing from `viewsInListView` while iterating it
        // directly would throw `ConcurrentModificationException`.
        for (Object item : viewsInListView.toArray()) {
            View view = (View) item;
            getLvArticleList().removeViewInLayout(view);

            viewsInListView.remove(view);
        }
        getArticlesAdapter().hadBeenScrolled = false;
        getArticlesAdapter().m_data.clear();
        getArticlesAdapter().notifyDataSetChanged();
        getLvArticleList().setVisibility(View.VISIBLE);

    }

    // Re-draw views in list
    protected void refreshVisibleItems() {
        // Requests a full rebind of every on-screen child, skipping children without a
        // `ViewHolder` tag. While `isScrolling` is set, each call to `bindItemView` returns at
        // once.
        for (int i = 0; i < getLvArticleList().getChildCount(); i++) {
            BaseArticlesAdapter.ViewHolder vh = (BaseArticlesAdapter.ViewHolder) getLvArticleList().getChildAt(i).getTag();
            if (vh == null)
                continue;
            View item = getLvArticleList().getChildAt(i);
            bindItemView(item, true);
        }
    }

    protected View getFooterView() {
        // Inflated once, with the loading icon's rotation started at creation.
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(
                    R.layout.phone_section_article_footer, null);
            footerLoadingIcon = (ImageView) footerView
                    .findViewById(R.id.iv_loading);
            footerLoadingIcon.setImageResource(R.drawable.loading);
            Animation rotation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);
            footerLoadingIcon.startAnimation(rotation);
        }
        return footerView;

    }

    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    public abstract BaseArticlesAdapter getArticlesAdapter();

    @Override
    public MyArrayList<ROContent> getContentList() {
        // Returns the adapter's live `m_data`, not a copy.
        return getArticlesAdapter().m_data;
    }

    @Override
    public Integer getCurrIndex(ROContent current) {
        // Position of the content, matched by ID in the adapter, or -1 when absent.
        return getArticlesAdapter().getCuurentIndex((ROContent) current);
    }

    public Integer getListViewPosition() {
        return listViewPosition;
    }

    public abstract AbsListView getLvArticleList();

    @Override
    public ROContent getNextContent(ROContent current) {

        // Returns null at the last row; otherwise returns the item one position after `current`.
        if (getCurrIndex(current) >= getArticlesAdapter().getCount() - 1)
            return null;
        else
            return getArticlesAdapter().getItem(
                    getCurrIndex(current).intValue() + 1);
    }

    @Override
    public ROContent getPrevContent(ROContent current) {

        // Returns null at the first row, and also when `current` is not in the list, since -1 <=
        // 0.
        if (getCurrIndex(current) <= 0)
            return null;
        else
            return getArticlesAdapter().getItem(
                    getCurrIndex(current).intValue() - 1);
    }
    protected abstract View.OnClickListener getDeleteClickListener();
    @Override
    public void init() {
        super.init();
        // `addFooterView` exists only on `ListView`, so other `AbsListView` types get no footer.
        // It is added before `setAdapter` and marked unselectable.
        if (getLvArticleList() instanceof ListView) {
            ((ListView) getLvArticleList()).addFooterView(getFooterView(), null,
                    false);
        }
        getLvArticleList().setAdapter(getArticlesAdapter());
        getLvArticleList().setOnItemClickListener(getItemClickListener());
        // The listener reads and writes this activity's scroll and paging fields.
        getLvArticleList().setOnScrollListener(new EndlessScrollListener(this));
        getLvArticleList().setVerticalFadingEdgeEnabled(true);
        // `setVelocityScale` is absent below API level 11, hence the check.
        if (Utils.checkApiLevel(11))
            getLvArticleList().setVelocityScale(1.0f);

        // Set last, so `getInstance` only returns an activity whose list has been wired.
        instance = new WeakReference<BaseArticleListViewActivity>(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Visible rows are rebound before the superclass handles the change.
        refreshVisibleItems();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the first visible row for `getListViewPosition`.
        listViewPosition = getLvArticleList().getFirstVisiblePosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public abstract void prepareViewContents(
            BaseArticlesAdapter.ViewHolder holder,
            ROContent selectedItem, View view);

    public void setListViewPosition(Integer listViewPosition) {
        this.listViewPosition = listViewPosition;
    }

    @Override
    public void updatePosition(Integer position) {
        try {
            // Scrolls only when `position` lies outside the visible window, placing it near the
            // window's middle. With 6 visible rows, position 20 gives 20 - 3 + 1 = 18 as the first
            // row; position 1 gives -1, clamped to 0. Before any scroll has been sampled, the
            // window counts as 0 rows. Visible rows are rebound either way, and any exception is
            // logged rather than thrown.
            Integer visibleCount = this.listViewVisibleItemCount;
            visibleCount = visibleCount == null ? 0 : visibleCount;
            if (getLvArticleList() != null)
                if (position < getLvArticleList().getFirstVisiblePosition()
                        || position > getLvArticleList().getFirstVisiblePosition()
                        + visibleCount) {
                    setListViewPosition(position - visibleCount / 2 + 1 >= 0 ? position
                            - visibleCount / 2 + 1
                            : 0);
                    getLvArticleList().setSelection(getListViewPosition());
                }
            refreshVisibleItems();
        } catch (Exception e) {
            ROLogger.addLog("Content.updatePosition", e, new Date());
        }
    }


}
