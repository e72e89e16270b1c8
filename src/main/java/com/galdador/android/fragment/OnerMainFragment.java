/*
 * Builds a home screen of section tiles. showSections lays out the sections picked by
 * collectSections in a TableLayout grid, with a column count taken from the screen width, and then
 * rebuilds a swipe strip that gets its pages from getChildData through getViewCount and getView.
 * Tiles made by showSections and getView are kept in sectionViews: a click locks every tile, and
 * refreshSectionState unlocks them on resume. A click opens the section's external link or pushes
 * a detail fragment. Pull to refresh reloads the data, and a one-time popup on window focus
 * records a push-notification choice.
 */
package com.galdador.android.fragment;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.container.SectionViewBW;
import com.galdador.baseObjects.RootActivity;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.SectionSwipeView;
import com.galdador.fragments.BaseSectionLoaderFragment;
import com.galdador.interfaces.SwipeViewController;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseSectionView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.libs.dataBase.ListController;
import com.libs.userInterfaces.BaseSwipeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

/**
 * Acts as the click handler for each tile it creates and as the page source for the swipe strip it
 * builds.
 */
@SuppressLint("NewApi")
public class OnerMainFragment extends BaseSectionLoaderFragment implements BaseSectionView.onClickHandler, SwipeViewController {
    /**
     * Holds the swipe view; its height is set to 35% of the display height each time showSections
     * runs.
     */
    protected FrameLayout swipeContainer;
    protected BaseSwipeView swipeView;
    /**
     * Holds every tile currently shown, in the grid and in the swipe strip; clicks and resume walk
     * this list.
     */
    protected List<BaseSectionView> sectionViews = new ArrayList<>();

    /**
     * Gets the detail fragment for the section from the implementation holder and adds it to the
     * host RootActivity under the tag "SectionDetailPage". Returns it as a ListController when it
     * is one, otherwise null.
     */
    protected ListController<ROContent> openSectionDetail(ROSection section) {
        getFragmentManager().beginTransaction();
        Fragment fragement = getImplemetationHolder().getSectionDetailFragment(section);
        ((RootActivity) getActivity()).addFragmentByTag(fragement, "SectionDetailPage");
        return fragement instanceof ListController ? (ListController) fragement : null;
    }

    @Override
    protected void showSections(List<ROSection> sections) {
        // A null activity means the fragment is not attached, so no views are built.
        if (getActivity() == null) {
            return;
        }
        // Cleared first so tiles from an earlier load are no longer resumed or locked; swipe pages
        // added later by getView join the fresh list.
        sectionViews.clear();

        TableLayout countryTable = (TableLayout) getMajorView().findViewById(R.id.country_table);
        countryTable.removeAllViews();
        countryTable.setStretchAllColumns(true);
        int columnSize = getColumnCount();
        TableRow row = new TableRow(activityRef.get());
        Integer marginPx = 10;
        // The first row is added only when there are sections, so an empty list leaves the table
        // with no rows.
        List<ROSection> displaySectionList = collectSections();
        if (displaySectionList.size() > 0) {
            countryTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        int columnTotal = 0;
        for (int i = 0; i < displaySectionList.size(); i++) {
            // columnTotal counts column spans, not tiles, so a new row starts once the spans used
            // reach the column count.
            if (columnTotal >= columnSize) {
                row = new TableRow(activityRef.get());
                countryTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                columnTotal = 0;
            }
            // The row's child count acts as the columns used. Example with 3 columns and 5
            // sections: indices 0 to 2 fill row one, index 3 starts row two, and index 4 is last
            // with one child before it, so it spans 2 and fills the row.
            Integer colspan = calculateColumnSpan(i, columnSize, displaySectionList.size(), row.getChildCount());
            // One column's share of the window width; it only feeds the aspect-ratio height.
            int columnSpanWidth = Utils.getWindowSize().x / columnSize;
            columnTotal += colspan;
            BaseSectionView sectionView = createSectionView(displaySectionList.get(i));
            int rowHeight = calculateRowHeight(displaySectionList.size(), columnSize, colspan, columnSpanWidth);

            // The 10 dp margin is turned into pixels with the device density.
            int rightMargin = (int) (marginPx * Utils.getDeviceDensity());
            int bottomMargin = (int) (marginPx * Utils.getDeviceDensity());

            // A tile that completes its row has no right margin, so the row ends flush.
            if (columnTotal == columnSize) {
                rightMargin = 0;
            }

            // Zero width with a span lets the stretched table columns share the width. The height
            // drops the bottom margin, so each row still takes up rowHeight in total.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, rowHeight - bottomMargin);
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
            layoutParams.span = colspan;
            row.addView(sectionView, layoutParams);
            sectionViews.add(sectionView);
        }

        // The old swipe view is emptied and dropped before a new one is built for the fresh data.
        if (swipeView != null) {
            swipeView.removeAllViews();
            swipeView = null;
        }
        this.swipeView = createSwipeView();

        swipeContainer = (FrameLayout) getMajorView().findViewById(R.id.fl_swipe_section);
        if (swipeContainer != null) {
            swipeContainer.getLayoutParams().height = (int) (Utils.getDisplayMetrics().heightPixels * 0.35);
            if (swipeContainer.getChildCount() > 0) {
                swipeContainer.removeAllViews();
            }
            swipeContainer.addView(swipeView);
        }
    }

    /**
     * Only the last section can widen: it spans every remaining column when at least two are free,
     * otherwise 1. Example: with 2 columns, a last section on an empty row gives 0+1<2, so the
     * span is 2; on a row that already has one tile, the span is 1.
     */
    protected int calculateColumnSpan(int sectionIndex, int columnSize, int sectionListSize, int columnTotal) {
        int colspan;
        if (sectionIndex + 1 == sectionListSize && columnTotal + 1 < columnSize) {
            colspan = columnSize - columnTotal;
        } else {
            colspan = 1;
        }
        return colspan;
    }

    /**
     * Picks the larger of two heights: 0.64 of the column width, and 70% of the window height
     * split across the row count. Example: 5 sections in 3 columns make 2 rows; with a 1600 px
     * window that gives 560, and with a 360 px column, 230, so the result is 560. It is only
     * called inside the loop, so there is at least one row.
     */
    protected int calculateRowHeight(int sectionListSize, int columnSize, int columnSpan, int columnSpanWidth) {
        int rowHeight;
        int preRatioHeight = (int) (columnSpanWidth * 0.64f);
        rowHeight = (int) (Math.ceil((double) sectionListSize / columnSize));
        int strechHeight = (int) (Utils.getWindowSize().y * 0.7 / rowHeight);

        if (preRatioHeight > strechHeight) {
            rowHeight = preRatioHeight;
        } else {
            rowHeight = strechHeight;
        }
        return rowHeight;
    }

    /**
     * The section type picks the layout and size arguments. Types 3 and 4 use the tag layout at
     * 100 by 100, types 2 and 100001 use a phone or tablet layout at 0 by 0, and any other type
     * uses the default section layout.
     */
    protected BaseSectionView createSectionView(ROSection section) {
        BaseSectionView sectionView;

        switch (section.getType()) {
            case 3:
                sectionView = new SectionViewBW(this, activityRef.get(), section, 100, 100, R.layout.section_tag, 1.0, getImplemetationHolder());
                break;
            case 4:
                sectionView = new SectionViewBW(this, activityRef.get(), section, 100, 100, R.layout.section_tag, 1.0, getImplemetationHolder());
                break;
            case 2:
                if (Utils.isDevicePhone()) {
                    sectionView = new SectionViewBW(this, activityRef.get(), section, 0, 0, R.layout.section_2, 1.0, getImplemetationHolder());
                } else {
                    sectionView = new SectionViewBW(this, activityRef.get(), section, 0, 0, R.layout.tablet_section_2, 1.0, getImplemetationHolder());
                }
                break;
            case 100001:
                if (Utils.isDevicePhone()) {
                    sectionView = new SectionViewBW(this, activityRef.get(), section, 0, 0, R.layout.section_2, 1.0, getImplemetationHolder());
                } else {
                    sectionView = new SectionViewBW(this, activityRef.get(), section, 0, 0, R.layout.tablet_section_2, 1.0, getImplemetationHolder());
                }
                break;
            default:
                sectionView = new SectionViewBW(this, activityRef.get(), section, 100, 100, R.layout.section, 1.0, getImplemetationHolder());
                break;
        }

        // Only layouts that hold this TextView get a label. Types not listed below keep the first
        // string as their label.
        final TextView bottomText = (TextView) sectionView.findViewById(R.id.tv_newest_tag);
        if (bottomText != null) {
            String text = "雜誌";
            switch (section.getType()) {
                case 3:
                    text = "特企";
                    break;
                case 4:
                    text = "網站";
                    break;
                case 2:
                    text = "排行";
                    break;
                case 100001:
                    text = "最新";
                    break;
            }
            bottomText.setText(text);
        }
        return sectionView;
    }

    @Override
    public void callRefresh() {
        // Runs the base refresh and then reload(true).
        super.callRefresh();
        reload(true);
    }

    /**
     * Returns at most two sections, in order: the first of type 2, then the first of type 100001.
     * This order fixes the swipe page indices. The list is rebuilt on every call.
     */
    public MyArrayList<ROSection> getChildData() {
        MyArrayList<ROSection> childList = new MyArrayList<>();
        if (getImplemetationHolder().getSectionListByType(2).size() > 0) {
            childList.add(getImplemetationHolder().getSectionListByType(2).get(0));
        }
        if (getImplemetationHolder().getSectionListByType(100001).size() > 0) {
            childList.add(getImplemetationHolder().getSectionListByType(100001).get(0));
        }
        return childList;
    }

    public PullToRefreshScrollView getPullToRefreshGridView() {
        View view = getMajorView().findViewById(R.id.ScrollView11);
        // Returns null when the scroll view in the layout is not a pull-to-refresh view.
        if (PullToRefreshScrollView.class.isAssignableFrom(view.getClass())) {
            return (PullToRefreshScrollView) view;
        } else
            return null;

    }

    @Override
    public View getView(int index) {
        // Builds the page for the same index in getChildData and adds it to sectionViews, so the
        // resume refresh and the click lock also cover swipe pages. The cast holds because
        // createSectionView only returns SectionViewBW.
        View view = createSectionView(getChildData().get(index));
        sectionViews.add((SectionViewBW) view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SectionViewBW) v).onClick();
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setOnClickListener(null);
        return view;
    }

    @Override
    public int getViewCount() {
        // 0, 1 or 2, matching getChildData.
        return getChildData().size();
    }

    protected BaseSwipeView createSwipeView() {
        Activity activity = getActivity();
        SectionSwipeView sectionSwipeView = new SectionSwipeView(activity, this);
        // Phones use 0.87 and 0.13 in the stop states, and other devices use 0.91 and 0.09.
        float swipeRatio = 0.91f;
        float wrapRatio = 0.09f;
        if (Utils.isDevicePhone()) {
            swipeRatio = 0.87f;
            wrapRatio = 0.13f;
        }
        sectionSwipeView.setStopState(-1f, 0f, wrapRatio, swipeRatio, 1.0f);
        if (getActivity() != null) {
            Display display = ((WindowManager)(getActivity().getSystemService(Service.WINDOW_SERVICE))).getDefaultDisplay();
            int width =display.getHeight();
            // Height is 35% of the display height, the same fraction used for the swipe container.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width * 0.35));
            sectionSwipeView.setLayoutParams(layoutParams);
        }
        return sectionSwipeView;
    }

    /**
     * Builds the grid order. First comes one random type-3 section, or, if there are none, the
     * first main section, which is moved to the front. Next comes the first type-4 section, then
     * the rest of the main list. The main list is type 1 when it has entries, otherwise type 0.
     * Example: no type 3, main [A,B,C], tag T gives [A,T,B,C]. With type 3 [X,Y], the result is [X
     * or Y,T,A,B,C].
     */
    protected MyArrayList<ROSection> collectSections() {
        MyArrayList<ROSection> sections = new MyArrayList<>();

        MyArrayList<ROSection> collectSections = new MyArrayList<>();
        collectSections.addAll(getImplemetationHolder().getSectionListByType(getImplemetationHolder().getSectionListByType(1).size() > 0 ? 1 : 0));

        MyArrayList<ROSection> randomSections = new MyArrayList<>();
        randomSections.addAll(getImplemetationHolder().getSectionListByType(3));

        ROSection tagSection = null;
        if (getImplemetationHolder().getSectionListByType(4).size() > 0) {
            tagSection = getImplemetationHolder().getSectionListByType(4).get(0);
        }

        if (randomSections.size() > 0) {
            // A new random pick on every call, so a reload can change the first tile.
            sections.add(randomSections.get(new Random().nextInt(randomSections.size())));
        } else if (collectSections.size() > 0) {
            sections.add(collectSections.get(0));
            collectSections.remove(0);
        }

        if (tagSection != null) {
            sections.add(tagSection);
        }

        sections.addAll(collectSections);

        return sections;
    }

    protected int getColumnCount() {
        // Divides the window width by 200 dp plus 0.5, with the int cast dropping the fraction.
        // Example: 1080 px at density 3 gives 1080/600.5 = 1.79, so 1. A 1600 px width at density
        // 1 gives 7.98, so 7.
        Integer columnSize = Integer.valueOf((int) (Utils.getWindowSize().x * 1 / (200f * Utils.getDeviceDensity() + 0.5f)));
        int size;
        // Never fewer than two columns.
        if (columnSize >= 2) {
            size = columnSize;
        } else {
            size = 2;
        }
        return size;
    }

    @Override
    public void onBaseSectionViewClick(BaseSectionView baseSectionView) {
        // Every tile is locked so repeated taps cannot open more pages; refreshSectionState clears
        // the lock on resume.
        for (BaseSectionView baseSectionView1 : sectionViews) {
            baseSectionView1.disableClick = true;
        }

        ROSection sectionData = baseSectionView.getSectionData();

        String externalLink = sectionData.getExternalLink();
        // A non-empty external link is handed to the system with ACTION_VIEW; otherwise the detail
        // fragment is pushed.
        if (!TextUtils.isEmpty(externalLink)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink)));
        } else {
            openSectionDetail(sectionData);
        }
    }

    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment instance survives activity recreation, so sectionViews and swipeView keep
        // their values.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenuBase(menu, menuInflater);
        // Cleared so only the items from the main menu resource are shown.
        menu.clear();
        menuInflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentAbout = inflater.inflate(R.layout.phone_one_main, container, false);
        return contentAbout;
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
        super.onPrepareOptionsMenuBase(menu);
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();
        // Coming back, for example from a detail page, refreshes the tiles and unlocks clicks.
        refreshSectionState();
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);

        PullToRefreshBase<ScrollView> pullToRefreshFlag = getPullToRefreshGridView();
        if (pullToRefreshFlag != null) {
            pullToRefreshFlag.getLoadingLayoutProxy().setPullLabel("拉動進行更新");
            pullToRefreshFlag.getLoadingLayoutProxy().setRefreshingLabel("文章更新中");
            pullToRefreshFlag.getLoadingLayoutProxy().setReleaseLabel("放開更新");
            // The last-updated label is fixed at the time the view is created.
            pullToRefreshFlag.getLoadingLayoutProxy().setLastUpdatedLabel(CommonHelpers.newBuilderFromString("最後更新: ").append(Utils.TimeUtils.getCurrentTimeFormat()).toString());
            pullToRefreshFlag.setScrollingWhileRefreshingEnabled(true);
            pullToRefreshFlag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    callRefresh();
                    // The indicator is closed on a fixed 200 ms delay, not when the reload ends.
                    // The view is looked up again because it may be gone by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getPullToRefreshGridView() != null) {
                                getPullToRefreshGridView().onRefreshComplete();
                            }
                        }
                    }, 200);
                }
            });
        }
    }

    @Override
    public void onViewSwitched(int newIndex) {

    }

    @Override
    public void onViewSwitching(int touchingIndex) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The prompt only runs while the preference is unset. The flag is written on the first
        // focus change, whether or not focus was gained, so the prompt can appear at most once.
        if ((Utils.getPrefValue("PREFS_POPUP_SETTING_SHOWN")) == null) {
            if (hasFocus) {
                PopupWindow window = popupDisplay();
                int location[] = new int[2];
                getMajorView().getLocationOnScreen(location);
                View middleView = getMajorView().findViewById(R.id.v_interval_top);
                if (middleView != null) {
                    window.showAsDropDown(middleView, 0, 0);
                }
            }
            Utils.setPrefValue("PREFS_POPUP_SETTING_SHOWN", "Shown");
        }
    }

    /**
     * Builds a focusable, full-screen popup. Both buttons pass the choice to the host activity,
     * which must be an OnerMainBW, and then close the popup.
     */
    public PopupWindow popupDisplay() {
        final PopupWindow popup = new PopupWindow(getContext());
        View layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_push_setting_once, (ViewGroup) getMajorView(), false);
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnerMainBW) getActivity()).setPushPromote(true);
                popup.dismiss();
            }
        });
        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnerMainBW) getActivity()).setPushPromote(false);
                popup.dismiss();
            }
        });
        popup.setFocusable(true);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // set our popup window's content
        popup.setContentView(layout);
        return popup;
    }

    /**
     * Reloads each tile's image, clears the click lock set by onBaseSectionViewClick, and resumes
     * the tile.
     */
    public void refreshSectionState() {
        for (BaseSectionView baseSectionView : sectionViews) {
            baseSectionView.updateImage();
            baseSectionView.disableClick = false;
            baseSectionView.onResume();
        }
    }

    @Override
    public void setActionBarInit() {
        super.setActionBarInit();
        //設定Actionbar
        if (activityRef != null && activityRef.get() != null) {
            String title = getActivity().getResources().getString(R.string.name_about);
            ((OnerMainBW) activityRef.get()).setPageUI(false, title);
            TextView ref = (TextView) (activityRef.get().getActionBar().getCustomView().findViewById(R.id.tv_ab_custom_title));
            if (ref != null) {
                ref.setText(title);
                ref.setTextColor(getResources().getColor(R.color.tv_home_title));
            }
        }
    }
}
