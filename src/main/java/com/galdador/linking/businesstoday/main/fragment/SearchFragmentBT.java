/*
 * Keyword article search built on the article list fragment: update and local loads return empty
 * lists, and only the load-more path fetches results from the content manager, and only while a
 * keyword is set. searchKeyword accepts keywords of two or more characters, shows a progress
 * dialog and hides the keyboard before handing over to the base class.
 * addPagesArticlesListFragment then closes the dialog and picks a toast. The searchFailed flag
 * carries the outcome of the last lookup from searchContentsFromRest to that callback; being
 * volatile, a write on the loading thread is visible to the reader.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

public class SearchFragmentBT extends ArticlesListFragmentBT {

    /**
     * True only when the last content manager call threw; cleared at the start of every lookup.
     */
    private volatile boolean searchFailed;


    @Override
    public void addPagesArticlesListFragment(MyArrayList<ROContent> newConteMydSet, String listTitleName, String sectionID) {
        // Runs after each page load. A toast appears only when a keyword is set: the no-results
        // text when the adapter is still empty, the network is up and the lookup succeeded, the
        // network text whenever the network is down or the lookup failed.
        dismissProgressDialog();
        // Stops the pull-to-refresh spinner whether or not the page brought any items.
        refreshView.onRefreshComplete();
        if (!TextUtils.isEmpty(searchKeyword)) {
            if (getViewAdapter().getSourceDataSet().size() == 0 && Utils.hasNetwork() && !searchFailed) {
                Utils.toastText("搜尋不到關鍵字資料", true);
            } else if (!Utils.hasNetwork() || searchFailed) {
                Utils.toastText("網路不穩，請稍後再試", true);
            }
        }
    }

    /**
     * Copies the map's values in insertion order, as LinkedHashMap keeps it. A thrown exception
     * and a null map both give an empty list, but only the exception sets searchFailed, so a null
     * map is reported as no results.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MyArrayList<ROContent> searchContentsFromRest(Integer startIndex, Integer size) {
        MyArrayList<ROContent> searchResult = new MyArrayList<ROContent>();
        LinkedHashMap<String, ROContent> contentArray = null;
        // Cleared first so a failure on an earlier page does not change the toast for this one.
        searchFailed = false;
        try {
            contentArray = getImplemetationHolder().getROContentManager().getContentsBySearchKeyWord(searchKeyword, startIndex, size);
        } catch (Exception e) {
            searchFailed = true;
            e.printStackTrace();
        }
        if (contentArray != null) {
            for (ROContent content : contentArray.values()) {
                searchResult.add(content);
            }
        }
        return searchResult;
    }

    @Override
    protected void onViewCreatedHook(View view, Bundle savedInstanceState) {
        refreshView.getLoadingLayoutProxy().setPullLabel("拉動進行更新"); //initial
        refreshView.getLoadingLayoutProxy().setRefreshingLabel("文章更新中"); //start refresh
        refreshView.getLoadingLayoutProxy().setReleaseLabel("放開更新");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最後更新: " + Utils.TimeUtils.getCurrentTimeFormat());
        refreshView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling at the end of the list is enabled; pulling at the top does nothing.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        Animation pushin = AnimationUtils.loadAnimation(Utils.getAppContext(), R.anim.push_left_in);
        // The search bar's slide-in from the left starts 500 ms late.
        pushin.setStartOffset(500);
        LinearLayout ll_top_nav = (LinearLayout) getView().findViewById(R.id.ll_search);
        ll_top_nav.setAnimation(pushin);

        // Each touch clears focus and asks for the soft keyboard; returning false lets the box
        // still handle the touch itself.
        getSearchBox().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getSearchBox().clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getSearchBox(), 0);
                return false;
            }
        });
    }

    /**
     * Every item passes for any query, so lookup results are not filtered again here.
     */
    @Override
    public boolean filterSearchItem(ROContent content, String query) {
        return true;
    }

    /**
     * Sets up the list before it is built: search box visible, header and footer hidden, no
     * asymmetric grid.
     */
    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        setSearchBoxHide(false);
        setHeaderHidden(true);
        setFooterHidden(true);
        setAsymmetricGrid(false);
    }

    /**
     * The keyboard is hidden when leaving; the null check covers a pause before the search box
     * exists.
     */
    @Override
    public void onPauseBase() {
        if (getSearchBox() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getSearchBox().getWindowToken(), 0);
        }
        super.onPauseBase();
    }

    @Override
    public void setActionBarInit() {
        if (com.galdador.logger.Utils.Utils.checkApiLevel(14)) {
            if(getActivity() != null){
                if(getActivity().getActionBar()!=null){
                    ActionBar actionBar = getActivity().getActionBar();
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle("文章搜尋");
                }
            }
        }
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        return new MyArrayList<ROContent>();
    }

    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer startIndex, Integer size) {
        return new MyArrayList<ROContent>();
    }

    @Override
    public MyArrayList<ROContent> getContentsFromRestMore(Integer initCount, Integer sizeLimit) {

        // An empty keyword gives an empty page without contacting the content manager, and
        // searchFailed keeps its last value.
        if (TextUtils.isEmpty(searchKeyword)) {
            return new MyArrayList<ROContent>();
        } else {
            return searchContentsFromRest(initCount, sizeLimit);
        }
    }


    protected boolean isUpdateViaRest() {
        return false;
    }

    /**
     * New items are passed through unchanged.
     */
    @Override
    public MyArrayList<ROContent> prepareAddPageItems(MyArrayList<ROContent> newMergeItems, String listTitleName, String sectionID) {
        return newMergeItems;
    }

    @Override
    public void searchKeyword(String keyword) {
        // null, "" or "a" only get the minimum-length toast; "ab" passes. The dialog opens before
        // the base search so the page callback can dismiss it.
        if (!TextUtils.isEmpty(keyword) && keyword.length() >= 2) {
            showProgressDialog("搜尋中。。。");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getSearchBox().getWindowToken(), 0);
            super.searchKeyword(keyword);
        } else {
            Utils.toastText("搜尋關鍵字必須至少兩個字以上。", true);
        }
    }
}
