/*
 * Drives an endless-scrolling article list on top of FragmentListProvider. setup wires the
 * adapter, item clicks and an EndlessScrollListener into the ListView, and the listener calls
 * loadMoreContents when the first visible row comes within 15 rows of the end. Results come back
 * through onContentLoaded, which appends them to the adapter's source list, reloads from the start
 * after a non-empty fresh fetch, or reports a connection failure. The flags loadingNew and
 * loadingMore, shared with the listener, gate further loads, and the footer shows a spinning
 * loading icon while a page is pending. After data changes, on resume and when scrolling stops,
 * the rows in viewsInListView are animated with a short stagger.
 */
package com.libs.userInterfaces;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class FragmentListView<T extends BaseDao> extends FragmentListProvider<T> {

    /**
     * Row position restored with setSelection each time the fragment resumes.
     */
    public Integer listViewPosition = 0;

    public List<View> viewsInListView = new ArrayList<>();

    public List<View> viewsPrecached = new ArrayList<>();

    /**
     * Largest visible-row count the scroll listener has reported; null until the first scroll
     * sample.
     */
    public Integer listViewVisibleItemCount;

    public abstract ListView getLvArticleList();

    public abstract BaseViewAdapter<T> getArticlesAdapter();

    /**
     * Animates one row; animateVisibleViews always calls it with alpha 1.0, bright true, fadeIn
     * false and forse true.
     */
    protected abstract void animateView(View v, Double alpha,
                                        Boolean bright, Boolean fadeIn,
                                        Boolean forse);


    @Override
    protected void setup() {
        getLvArticleList().setAdapter(getArticlesAdapter());
        getLvArticleList().setOnItemClickListener(getOnItemClickListener());
        // The listener keeps only a weak reference to this fragment.
        getLvArticleList().setOnScrollListener(
                new EndlessScrollListener<T>(this));
        getLvArticleList().setVerticalFadingEdgeEnabled(true);
        // The velocity scale is only applied when Utils.checkApiLevel passes for HONEYCOMB.
        if (Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            getLvArticleList().setVelocityScale(1);
        }
    }

    @Override
    public LinkedHashMap<String, T> getContentFromLocal(Integer loadCount, Integer limit) {

        return null;
    }

    @Override
    public LinkedHashMap<String, T> getContentFromRest(Integer loadCount, Integer limit) {

        return null;
    }

    @Override
    public LinkedHashMap<String, T> getNewContentFromRest(Integer maxCount) {
        return null;
    }

    /**
     * Handles a finished load. With category Success the tag picks the branch and the method
     * returns early. With NoInternetAccess or Error it shows a toast, also finishes the activity
     * two seconds later if the list is still empty, then sets loadingNew and hides the footer so
     * the scroll listener stops requesting pages. Any other category is ignored.
     */
    @Override
    protected void onContentLoaded(LinkedHashMap<String, T> contentMap, String tag, String category) {
        ((BaseActivity) getActivity()).dismissProgressDialog();
        if ("Success".equals(category)) {
            if ("loadRestNew".equals(tag)) {
                if (contentMap != null && contentMap.size() > 0) {

                    // A non-empty result of a fresh fetch discards the current rows and
                    // loadedCount, then loads from the start again; this runs even without window
                    // focus, which only suppresses the toast.
                    clearArticles();
                    loadMoreContents();
                    // Toasts are shown only while the activity window has focus.
                    if (!getActivity().hasWindowFocus()) {
                        return;
                    }
                    Toast.makeText(Utils.getAppContext(),
                            "更新完成,自動刷新清單", Toast.LENGTH_LONG)
                            .show();

                } else {
                    if (!getActivity().hasWindowFocus()) {
                        return;
                    }
                    Toast.makeText(Utils.getAppContext(),
                            "毋須更新", Toast.LENGTH_LONG).show();
                }

            } else if ("loadLocalData".equals(tag)) {
                if (contentMap != null && contentMap.size() > 0) {
                    // Values are appended in the LinkedHashMap's insertion order; the list is
                    // hidden while the adapter is notified, shown again, and its rows are animated
                    // one second later.
                    getArticlesAdapter().getSourceDataSet().addAll(contentMap.values());
                    getLvArticleList().setVisibility(View.GONE);
                    getArticlesAdapter().notifyDataSetChanged();
                    getLvArticleList().setVisibility(View.VISIBLE);
                    getLvArticleList().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateVisibleViews();
                        }
                    }, 1000);
                }
            } else if ("loadRestMore".equals(tag)) {
                // An empty page means the end was reached: the footer is hidden and loadingNew
                // stays true, so onScroll does not call loadMoreContents again until
                // onScrollStateChanged clears it at the bottom of the list.
                if (contentMap.size() <= 0) {
                    if (contentMap.size() == 0) {
                        getFooterView().setVisibility(View.GONE);
                        loadingNew = true;
                    }
                    return;
                }
                getArticlesAdapter().getSourceDataSet().addAll(contentMap.values());
                getLvArticleList().setVisibility(View.GONE);
                getArticlesAdapter().notifyDataSetChanged();
                getLvArticleList().setVisibility(View.VISIBLE);
                getLvArticleList().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateVisibleViews();
                    }
                }, 1000);
            }
            // Success never reaches the shared failure handling below.
            return;
        } else if ("NoInternetAccess".equals(category)) {
            if (getActivity().hasWindowFocus()) {
                // With rows already showing only a short toast appears; with no rows the activity
                // is finished after 2000 ms unless it is already finishing.
                if (getArticlesAdapter().getSourceDataSet().size() != 0) {
                    Toast.makeText(Utils.getAppContext(),
                            "無網路連線", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(Utils.getAppContext(),
                            "無網路連線，即將自動關閉，請確認連線後再試一次", Toast.LENGTH_SHORT).show();
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isFinishing())
                                getActivity().finish();
                        }
                    }, 2000);
                }
            }
        } else if ("Error".equals(category)) {
            if (getActivity().hasWindowFocus()) {

                if (getArticlesAdapter().getSourceDataSet().size() != 0) {
                    Toast.makeText(Utils.getAppContext(),
                            "連線逾時", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(Utils.getAppContext(),
                            "連線逾時，即將自動關閉，請確認連線後再試一次", Toast.LENGTH_SHORT).show();
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isFinishing())
                                getActivity().finish();
                        }
                    }, 2000);

                }
            }
        } else {
            return;
        }

        // Reached only for NoInternetAccess and Error.
        loadingNew = true;
        getFooterView().setVisibility(View.GONE);
    }

    /**
     * Resets paging state and empties the adapter so the next loadMoreContents starts from zero.
     * Looping over an array copy lets each row be removed from viewsInListView without a
     * ConcurrentModificationException. hadBeenScrolled is reset so the adapter treats the list as
     * never scrolled.
     */
    protected void clearArticles() {
        loadedCount = 0;
        loadingNew = false;
        getLvArticleList().setVisibility(View.INVISIBLE);

        for (View v : viewsInListView.toArray(new View[0])) {
            getLvArticleList().removeViewInLayout(v);
            viewsInListView.remove(v);
        }
        getArticlesAdapter().hadBeenScrolled = false;
        getArticlesAdapter().getSourceDataSet().clear();
        getArticlesAdapter().notifyDataSetChanged();
        getLvArticleList().setVisibility(View.VISIBLE);

    }

    /**
     * Schedules animateView for each row in viewsInListView, 70 ms apart: the first at 0 ms, the
     * second at 70 ms, the third at 140 ms, and so on.
     */
    protected void animateVisibleViews() {
        int count = 0;
        for (final View child : viewsInListView) {
            getLvArticleList().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateView(child, 1.0, true, false, true);
                }
            }, count * 70);
            count++;
        }
    }


    /**
     * Samples the scroll position at most every 100 ms to estimate speed and to trigger paging,
     * reaching the fragment through a WeakReference so the ListView's listener does not keep it
     * reachable.
     */
    public static class EndlessScrollListener<T extends BaseDao> implements AbsListView.OnScrollListener {

        WeakReference<FragmentListView<T>> fragmentRef;
        /**
         * First visible position at the previous speed sample.
         */
        int lastFirstItem = 0;

        public EndlessScrollListener(FragmentListView<T> fragment) {
            fragmentRef = new WeakReference<FragmentListView<T>>(fragment);
        }

        Date lastScrollTime;
        Date lastLoadTime = new Date();

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            if (lastScrollTime == null) {
                lastScrollTime = new Date();
            }
            // Speed is rows per second: the first visible position moving from 10 to 16 over 200
            // ms gives 6 / 200 * 1000 = 30. Calls closer than 100 ms to the last sample are
            // skipped and leave lastScrollTime and lastFirstItem unchanged.
            if (System.currentTimeMillis() - lastScrollTime.getTime() > 100) {
                fragmentRef.get().scrollSpeed = Math.abs((float) (i - lastFirstItem)) / (System.currentTimeMillis() - lastScrollTime.getTime()) * 1000;
                lastFirstItem = i;
                lastScrollTime = new Date();
                if (Utils.getDevelopMode()) {
                    new StringBuilder("scroll speed :").append(fragmentRef.get().scrollSpeed).toString();
                }
                if (fragmentRef.get().listViewVisibleItemCount == null || fragmentRef.get().listViewVisibleItemCount < i2) {
                    fragmentRef.get().listViewVisibleItemCount = i2;
                }
                // Loads when first visible + 15 exceeds the total count and neither flag blocks
                // it; with 40 items, first visible 26 gives 41 > 40 and loads, while 25 gives 40
                // and does not. The footer is shown before the request starts.
                if (i3 > 1) {
                    // Load more when close to the end of the list
                    if (!fragmentRef.get().loadingNew && !fragmentRef.get().loadingMore
                            && ((i + 15) > i3)
                            && System.currentTimeMillis() - lastLoadTime.getTime() > 100
                    ) {
                        lastLoadTime = new Date();
                        fragmentRef.get().getFooterView().setVisibility(View.VISIBLE);
                        fragmentRef.get().loadMoreContents();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On idle the speed is reset and visible rows are animated on the next post unless
            // scrolling has resumed; any other state marks the list as scrolling and tells the
            // adapter it has been scrolled.
            if (scrollState == 0) {//SCROLL_STATE_IDLE也就是停止滚动了
                fragmentRef.get().scrollSpeed = 0;
                fragmentRef.get().isScrolling = false;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!fragmentRef.get().isScrolling) {
                            fragmentRef.get().animateVisibleViews();
                        }
                    }
                }, 1);
                if (Utils.getDevelopMode()) {
                    new StringBuilder("Drawing: ").append(new Date()).toString();
                }
            } else {
                fragmentRef.get().isScrolling = true;
                fragmentRef.get().getArticlesAdapter().hadBeenScrolled = true;
            }
            // Reaching the last adapter row clears loadingNew, re-enabling paging after an empty
            // page or a failed load.
            if (fragmentRef.get().getLvArticleList().getLastVisiblePosition() >= fragmentRef.get().getArticlesAdapter().getCount() - 1) {
                fragmentRef.get().loadingNew = false;
            }
        }
    }

    protected Boolean isScrolling = false;

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    protected float scrollSpeed = 0;

    protected View loadingFooterView;
    protected View footerView;

    /**
     * Refreshes the adapter, restores listViewPosition and animates visible rows one second later;
     * all of it is skipped while there is no adapter.
     */
    @Override
    public void onResumeBase() {
        super.onResumeBase();
        if (getArticlesAdapter() != null) {
            getArticlesAdapter().notifyDataSetChanged();
            getLvArticleList().setSelection(listViewPosition);
            getLvArticleList().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateVisibleViews();
                }
            }, 1000);
        }
    }

    @Override
    public void onConfigurationChangedBase(Configuration newConfig) {

        // Visible rows are re-animated before the configuration change is passed on.
        animateVisibleViews();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both footer views are inflated only once and kept across view recreation, but only
     * footerView, returned by getFooterView, is added to the list. It gets a rotating loading icon
     * and is added with isSelectable false.
     */
    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loadingFooterView == null)
            loadingFooterView = inflater.inflate(R.layout.list_view_footer, null);
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.list_view_footer, null);
        }

        ImageView iv = (ImageView) getFooterView().findViewById(R.id.iv_loading);
        iv.setImageResource(R.drawable.loading);
        iv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
        getLvArticleList().addFooterView(
                getFooterView(),
                null,
                false
        );
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Shown and hidden by onScroll and onContentLoaded; null until onCreateViewBase runs.
     */
    protected View getFooterView() {
        return footerView;
    }
}
