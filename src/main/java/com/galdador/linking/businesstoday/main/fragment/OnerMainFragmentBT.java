/*
 * Drives the home screen, which holds a header pager and a grid of sections. The pager shows
 * sections of type 3, else type 2, and wraps around using a mirror page at each end. On the wrap
 * pages, onPageSelected jumps back without animation to the matching real page. Arrow buttons,
 * whose touch areas are enlarged after layout, page left and right. Arrow clicks, drags and a
 * one-section list clear isSwipePage; it is set back 3 seconds after a click and on pause. The
 * grid has 1 column on phones and 3 elsewhere, with sections 1 and 5 spanning two. Row height
 * comes from the height and weight of ScrollView11's parent, with a share of the window width as
 * the minimum. Grid sections are type 1, or type 0 when there are none.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdador.android.fragment.OnerMainFragment;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.views.SectionViewBT;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseSectionView;

import java.util.HashMap;
import java.util.List;

import org.pribeno.rodata.ROSection;

public class OnerMainFragmentBT extends OnerMainFragment implements View.OnClickListener, BaseSectionView.onClickHandler {

    /**
     * Header views keyed by section ID (plus position for wrap pages); entries stay for the
     * fragment's lifetime and are reused by instantiateItem.
     */
    private HashMap<String, BaseSectionView> sectionPagerMap = new HashMap<>();
    /**
     * Cleared by a one-section header, arrow clicks and drags; set true again 3 seconds after a
     * click and in onPauseBase.
     */
    private boolean isSwipePage = true;

    /**
     * Null when the layout has no vp_section; header setup is then skipped.
     */
    private ViewPager vpHeader;

    private ImageView ivRightClick;
    private ImageView ivLeftClick;
    /**
     * Found last in onViewCreatedBase; until then calculateRowHeight leaves contentHeight and
     * weight at 0.
     */
    private View scrollView11;

    @Override
    public void onCreateOptionsMenuBase(final Menu menu, final MenuInflater menuInflater) {
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.fragment_home, container, false);
        return homeView;
    }

    @Override
    protected int getColumnCount() {
        return com.galdador.logger.Utils.Utils.isDevicePhone() ? 1 : 3;
    }

    @Override
    protected int calculateRowHeight(int itemCount, int columnCount, int itemPaddingMargin, int windowWidth) {
        // With no ScrollView11 both stay 0, so the width-based height always wins.
        int contentHeight = 0;
        double weight = 0.0d;

        // the row height is the larger of a share of the window width and
        // the weighted content height divided over the rows
        if (scrollView11 != null) {
            View parentView = (View) scrollView11.getParent();

            if (parentView != null) {
                // A parent not yet laid out has height 0, so the window height is used as an
                // estimate.
                if (parentView.getHeight() == 0) contentHeight = com.galdador.logger.Utils.Utils.getWindowSize().y;
                else {
                    contentHeight = parentView.getHeight();
                    contentHeight -= parentView.getPaddingTop() + parentView.getPaddingBottom();
                    contentHeight -= scrollView11.getPaddingTop() + scrollView11.getPaddingBottom();
                    if (this.getActivity() != null && this.getActivity().getActionBar() != null)
                    {
                        // When the action bar is hidden, the theme's actionBarSize is also taken
                        // off the content height.
                        boolean isFullScreen = !this.getActivity().getActionBar().isShowing();

                        if (isFullScreen)
                        {
                            TypedValue tv = new TypedValue();

                            if (this.getActivity() != null && this.getActivity().getTheme() != null &&
                                    this.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                            {
                                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());

                                contentHeight -= actionBarHeight;
                            }
                        }
                    }
                }
            }

            ViewGroup.LayoutParams layoutParams = scrollView11.getLayoutParams();

            if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                // The weight comes from LinearLayout params; any other params, or none, fall back
                // to 0.6.
                weight = (double) ((LinearLayout.LayoutParams) layoutParams).weight;
            } else {
                weight = 0.6d;
            }
        }

        float widthFactor = 0.85f;

        if (com.galdador.logger.Utils.Utils.isDevicePhone()) {
            widthFactor = 0.5f;
        }

        // Example on a tablet: width 1000 × 0.85 = 850. With 7 items in 3 columns, rows = 3.
        // Content 1500 × 0.6 / 3 = 300. Since 850 > 300, the result is 850.
        int xLayerRowHeight = (int)(windowWidth * widthFactor);
        int itemRows = (int) Math.ceil(itemCount / (double) columnCount);
        // With itemCount 0 the double division gives Infinity, which casts to Integer.MAX_VALUE,
        // or NaN when the product is 0, which casts to 0.
        int rowHeight = (int)((contentHeight * weight) / itemRows);

        if (xLayerRowHeight > rowHeight) {
            rowHeight = xLayerRowHeight;
        }

        return rowHeight;
    }

    @Override
    protected int calculateColumnSpan(int sectionID, int columnCount, int itemPaddingMargin, int windowWidth) {
        if (com.galdador.logger.Utils.Utils.isDevicePhone()) {
            return super.calculateColumnSpan(sectionID, columnCount, itemPaddingMargin, windowWidth);
        } else {
            // On non-phones, sections 1 and 5 take two of the three columns and all others take
            // one.
            if (sectionID == 1 || sectionID == 5) {
                return 2;
            }

            return 1;
        }
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
    }

    @Override
    public void onPauseBase() {
        super.onPauseBase();

        // Drops pending messages with what 0 and releases the handler.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }

        isSwipePage = true;
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();
    }

    @Override
    protected void showSections(List<ROSection> sections) {
        if (vpHeader != null) {

            MyArrayList<ROSection> list;

            // Type 3 sections come first, then type 2; with neither, the header frame is hidden
            // below.
            if (getImplemetationHolder().getSectionListByType(3).size() <= 0) {
                if (getImplemetationHolder().getSectionListByType(2).size() <= 0) {
                    list = null;
                } else {
                    list = getImplemetationHolder().getSectionListByType(2);
                }
            } else {
                list = getImplemetationHolder().getSectionListByType(3);
            }

            if (list != null && list.size() > 0) {
                // A single section has no wrap pages, so swiping is marked off.
                if (list.size() == 1) {
                    isSwipePage = false;
                }

                final MyArrayList<ROSection> finalList = list;
                // with more than one section, an extra page on each end lets the pager wrap around
                vpHeader.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // For n sections, n + 2 pages. Example n = 3 gives 5 pages: 0 mirrors the
                        // last section, 1 to 3 are real, 4 mirrors the first.
                        return finalList.size() == 1 ? finalList.size() : finalList.size() + 2;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        int roPosition = 0;

                        // Example n = 3: position 0 maps to index 2, position 4 to index 0, and
                        // position 2 to index 1. With n = 1, position 0 maps to index 0.
                        if (position == 0) {
                            roPosition = finalList.size() - 1;
                        } else if (position == getCount() - 1) {
                            roPosition = 0;
                        } else {
                            roPosition = position - 1;
                        }

                        final ROSection section = finalList.get(roPosition);
                        // Views are cached by section ID for real pages and by section ID and
                        // position for wrap pages, so a wrap page has its own view. The view is
                        // detached from its old parent before being added again, and destroyItem
                        // leaves views in place until they are reused.
                        String viewKey = (finalList.size() == 1 || position == roPosition + 1)
                                ? section.getSectionID() : section.getSectionID() + "#" + position;
                        BaseSectionView sectionView = sectionPagerMap.get(viewKey);

                        if (sectionView == null) {
                            sectionView = createSectionView(section);
                            sectionPagerMap.put(viewKey, sectionView);
                            // New views are also added to the inherited sectionViews list.
                            sectionViews.add(sectionPagerMap.get(viewKey));
                        } else {
                            // A reused view refreshes its image before it is attached again.
                            sectionView.updateImage();
                            if (sectionView.getParent() != null) {
                                ((ViewGroup)sectionView.getParent()).removeView(sectionView);
                            }
                        }

                        container.addView(sectionView);

                        return sectionView;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // Pages are the views themselves, so identity comparison suffices.
                        return view == object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                    }
                });

                // Page 1 is the first real section; with one section the pager limits the index to
                // its only page.
                vpHeader.setCurrentItem(1);
            } else if (this.getView() != null) {
                // Without type 3 or 2 sections, the whole header frame is hidden.
                FrameLayout flSection = (FrameLayout) this.getView().findViewById(R.id.fl_section_header);
                if (flSection != null) flSection.setVisibility(View.GONE);
            }
        }

        // The base section display runs in every case, after the header is set up.
        super.showSections(sections);
    }

    @Override
    protected BaseSectionView createSectionView(ROSection section) {
        int type = section.getType();

        if (Utils.getDevelopMode()) {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("type: ");
            stringBuilder.append(type);
            stringBuilder.append(" url: ");
            stringBuilder.append(section.getImg());
            String text = stringBuilder.toString();
        }

        // Types 2 and 3 use the header layout; every other type uses the article block layout.
        return type == 2
                || type == 3 ?
                new SectionViewBT(this, activityRef.get(), section, 0, 0, R.layout.header_section_new, 1.0, this.getImplemetationHolder())
                : new SectionViewBT(this, activityRef.get(), section, 0, 0, R.layout.article_block_section, 1.0, this.getImplemetationHolder());
    }

    @Override
    public void onClick(View v) {
        Rect hitRect = new Rect();
        v.getHitRect(hitRect);
        int rightCenter = hitRect.centerX();
        int id = v.getId();

        // Each arrow moves one page and marks swiping off; the wrap logic in onPageSelected
        // handles the end pages.
        if (id == R.id.iv_right_click) {
            vpHeader.setCurrentItem(vpHeader.getCurrentItem() + 1);
            isSwipePage = false;
        } else if (id == R.id.iv_left_click || id == R.id.iv_left_click) {
            vpHeader.setCurrentItem(vpHeader.getCurrentItem() - 1);
            isSwipePage = false;
        }

        // Every click posts its own reset, so the flag turns true 3 seconds after the earliest
        // pending click, even if clicks continue.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSwipePage = true;
            }
        }, 3000);
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);

        vpHeader = (ViewPager)view.findViewById(R.id.vp_section);

        if (vpHeader != null) {
            vpHeader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                    System.out.println();
                }

                @Override
                public void onPageSelected(final int position) {
                    // Example n = 3, count 5: selecting page 4 jumps to 4 % 3 = 1, the first real
                    // page, and selecting page 0 jumps to page 3, the last real page. Both jumps
                    // run 100 ms later without animation.
                    if (position > vpHeader.getAdapter().getCount() - 2) {
                        vpHeader.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vpHeader.setCurrentItem(position % (vpHeader.getAdapter().getCount() - 2), false);}
                        }, 100);
                    } else if (position == 0) {
                        vpHeader.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vpHeader.setCurrentItem(vpHeader.getAdapter().getCount() - 2, false);}
                        }, 100);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A user drag marks swiping off; only a later click's delayed reset or a pause
                    // sets it back.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        isSwipePage = false;
                    }
                }
            });
        }
        ivRightClick = (ImageView)view.findViewById(R.id.iv_right_click);

        if (ivRightClick != null) {
            ivRightClick.setOnClickListener(this);
            final View rightParent = (View)ivRightClick.getParent();
            // Posted so the hit rects are read after layout. The right arrow's touch area spans
            // the parent's height, reaches 10 px further left and extends to the parent's right
            // edge.
            rightParent.post(new Runnable() {
                @Override
                public void run() {
                    Rect parentRect = new Rect();
                    Rect childRect = new Rect();
                    rightParent.getHitRect(parentRect);
                    ivRightClick.getHitRect(childRect);

                    childRect.top = parentRect.top;
                    childRect.left = childRect.left - 10;
                    childRect.bottom = parentRect.bottom;
                    childRect.right = parentRect.right;

                    rightParent.setTouchDelegate(new TouchDelegate(childRect, ivRightClick));
                }
            });
        }

        ivLeftClick = (ImageView)view.findViewById(R.id.iv_left_click);
        if (ivLeftClick != null) {
            ivLeftClick.setOnClickListener(this);
            final View leftParent = (View)ivLeftClick.getParent();
            // Mirrors the right arrow: full parent height, from the parent's left edge to 10 px
            // past the arrow's right edge.
            leftParent.post(new Runnable() {
                @Override
                public void run() {
                    Rect parentRect = new Rect();
                    Rect childRect = new Rect();
                    leftParent.getHitRect(parentRect);
                    ivLeftClick.getHitRect(childRect);

                    childRect.top = parentRect.top;
                    childRect.left = parentRect.left;
                    childRect.bottom = parentRect.bottom;
                    childRect.right = childRect.right + 10;

                    leftParent.setTouchDelegate(new TouchDelegate(childRect, ivLeftClick));
                }
            });
        }

        // Needed by calculateRowHeight; it stays null if the layout lacks the view.
        scrollView11 = view.findViewById(R.id.ScrollView11);

    }

    /**
     * Cleared and set to null in onPauseBase.
     */
    private Handler mHandler = null;

    @Override
    public void setActionBarInit() {
        if (Utils.checkApiLevel(14) == true) {
            if (getActivity() != null && getActivity().getActionBar() != null) {
                final ActionBar actionBar = getActivity().getActionBar();
                // Replaces all display flags with the custom view only, removes the up button,
                // then loads the logo layout. The section state is refreshed afterwards.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setCustomView(R.layout.actionbar_custom_image);
            }
        }

        refreshSectionState();
    }

    public void centerActionBarImage() {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            ImageView ivLogo = (ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.iv_ab_logo);

            int windowWidth = Utils.getWindowSize().x;
            ivLogo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int logoWidth = ivLogo.getMeasuredWidth();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Example: a 1080 px window and a 300 px logo give 540 − 150 = 390. A negative margin
            // is clamped to 0. The new params carry only this margin and replace any earlier ones.
            int leftMargin = windowWidth / 2 - logoWidth / 2;

            layoutParams.leftMargin = leftMargin > 0 ? leftMargin : 0;
            ivLogo.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected MyArrayList<ROSection> collectSections() {
        MyArrayList<ROSection> sections = new MyArrayList<>();

        MyArrayList<ROSection> sectionList = new MyArrayList<>();

        // Takes type 1 sections when there are any, otherwise type 0, copied into new lists.
        sectionList.addAll(getImplemetationHolder().getSectionListByType(getImplemetationHolder().getSectionListByType(1).size() > 0 ? 1 : 0));

        sections.addAll(sectionList);

        return sections;
    }
}
