/*
 * Shows a section's contents as a list where a fixed number of rows fills the container height. On
 * non-phone devices a configuration change sets that number to 3 in landscape or 2 in portrait and
 * pushes it to the one lazily created adapter. setImageLayout uses the container and row paddings
 * to size each row and its image from it. Each row hides date and type, shows its section name and
 * clips its abstract to the lines that fit. A click opens ContentBTNoSwipe with the content and
 * its section ID; the isClick latch, reset in onResumeBase, lets only one click through per
 * resume.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.baseObjects.SectionDetailAdapter.ViewHolder;
import com.galdador.custmizeUI.fragments.SectionDetailFragmentByClass;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.framworks.ListViewAdapterBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.ui.phone.ContentBTNoSwipe;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.newone.android.ui.BaseContent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class NormalListSectionDetailFragment extends SectionDetailFragmentByClass {
    /**
     * Created on first use by getBaseListViewAdaptor, so every caller shares one adapter instance.
     */
    ListViewAdapterBT listViewAdapter;

    /**
     * Rows per screen height; stays 0 until setNumberOfList is called, which here happens only on
     * a non-phone configuration change.
     */
    private int numberOfList = 0;
    /**
     * Row layout of the most recently created convert view; setImageLayout reads its paddings,
     * assuming all rows share one layout.
     */
    private LinearLayout llMajorSection;

    /**
     * Stored by onCreateViewBase; setImageLayout divides its height among the rows.
     */
    ViewGroup container;

    @Override
    public ListViewAdapterBT getBaseListViewAdaptor() {
        if (this.listViewAdapter == null) {
            this.listViewAdapter = new ListViewAdapterBT(this);
        }

        return this.listViewAdapter;
    }

    @Override
    protected Integer findFirstImagePosition() {
        return null;
    }

    @Override
    protected View.OnClickListener getDeleteClickListener() {
        return null;
    }

    @Override
    protected List<ROSection> getSectionsByType(int sectionHeader) {
        return super.getSectionsByType(sectionHeader);
    }

    @Override
    protected View getFooterView() {
        // A blank, empty View serves as the footer.
        View view = new View(activityRef.get());
        return view;
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        // Comes from the package Utils rather than from the superclass.
        return Utils.getImplemetationHolder();
    }

    /**
     * Returns the listener that opens the clicked content.
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                // First click sets the latch and goes on; later clicks return at once until
                // onResumeBase clears it, so rapid taps open only one content screen.
                if (!isClick) {
                    isClick = true;
                } else {
                    return;
                }

                // The tag must be the ViewHolder attached to the row; its target is the content to
                // open.
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                com.libs.dataBase.ROContent content = viewHolder.target;
                Intent intent = new Intent(view.getContext(), ContentBTNoSwipe.class);
                // Published as a weak reference in a static field, so the opened screen can reach
                // this list without keeping the fragment alive.
                BaseContent.listController = new WeakReference<>(NormalListSectionDetailFragment.this);

                // This putExtra call needs content to be Serializable or Parcelable.
                intent.putExtra("CONTENT", content);
                intent.putExtra("SECTIONID", content.getSectionID());
                view.getContext().startActivity(intent);
            }
        };
    }

    private boolean isClick;

    @Override
    public void loadMoreContents(Boolean newIsListTop) {
        this.getBaseListViewAdaptor().loadMoreContents();
    }

    @Override
    public void onActivityCreatedBase(Bundle savedInstanceState) {
        super.onActivityCreatedBase(savedInstanceState);

        // Clears any scroll listener and turns off the scrollbar, edge fading, dividers and
        // overscroll effects.
        getListView().setOnScrollListener(null);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setFadingEdgeLength(0);
        getListView().setDivider(null);
        getListView().setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
    }

    @Override
    public void onConfigurationChangedBase(Configuration newConfig) {
        super.onConfigurationChangedBase(newConfig);

        // Phones keep their current row count. Example: a tablet turned to landscape gets 3 rows,
        // so each row takes about a third of the container height.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (!com.galdador.logger.Utils.Utils.isDevicePhone()) {
                    setNumberOfList(3);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (!com.galdador.logger.Utils.Utils.isDevicePhone()) {
                    setNumberOfList(2);
                }
                break;
        }

        // The adapter receives the new count and is notified so the rows lay out again.
        getBaseListViewAdaptor().setShowNumberOfLists(getNumberOfList());
        getBaseListViewAdaptor().notifyDataSetChanged();
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        // Measures the container before the base view is built.
        this.container.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

        return super.onCreateViewBase(inflater, container, savedInstanceState);
    }

    @Override
    public void onResumeBase() {
        setSection((ROSection)null);
        super.onResumeBase();
        // Re-sends the count on each resume, then reopens the click latch so a new click can open
        // content.
        getBaseListViewAdaptor().setShowNumberOfLists(getNumberOfList());
        isClick = false;
    }

    @Override
    public ListView getListView() {
        return (ListView)super.getListView();
    }

    public int getNumberOfList() {
        return numberOfList;
    }

    public void setNumberOfList(int numberOfList) {
        this.numberOfList = numberOfList;
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        return super.getUpdatedContentsFromRest();
    }

    @Override
    public ROContent getContentByIndex(Integer index) {
        return super.getContentByIndex(index);
    }

    @Override
    public View updateConvertView(int currentPage, ViewGroup parent, View convertView, final ROContent content, boolean isOwner) {
        // After the base fills the row, date, type and type block are hidden; each view is checked
        // since the layout may lack it.
        convertView = super.updateConvertView(currentPage, parent, convertView, content, isOwner);
        
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        if (viewHolder != null) {
            if (viewHolder.tvDate != null) {
                viewHolder.tvDate.setVisibility(View.GONE);
            }

            if (viewHolder.tvType != null)
                viewHolder.tvType.setVisibility(View.GONE);

            if (viewHolder.vTypeBlock != null)
                viewHolder.vTypeBlock.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View createConvertView (int position, ViewGroup parentGroup, final ROContent content){
        View view = super.createConvertView(position, parentGroup, content);

        // keep the title on a single line
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Assumes the row layout always has a title view.
        viewHolder.tvTitle.setSingleLine();

        // Overwritten for each created row, so it points at the newest row's layout.
        llMajorSection = (LinearLayout) view.findViewById(R.id.ll_major_section);

        return view;
    }

    @Override
    public void drawListViewChild(View view) {
        super.drawListViewChild(view);

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The section is looked up by the content's section ID and may be null, so the name is set
        // only when found.
        ROSection section = getImplemetationHolder().getSectionByID(viewHolder.target.getSectionID());

        TextView tvSectionName = viewHolder.tvSectionName;
        if (tvSectionName != null && section != null) {
            tvSectionName.setText(section.getSectionName());
        }

        // Resources are used only while the fragment is attached.
        if (isAdded()) {
            ImageView ivBackview = viewHolder.iv_backview;
            if (ivBackview != null) {
                ivBackview.setBackgroundResource(R.color.bg_gray_light);
            }
        }

        TextView tvAbstract = viewHolder.tvAbstract;
        // The text is reset only when empty or different from the abstract plus its suffix, so
        // rebinding the same content skips re-measuring.
        if (tvAbstract != null && viewHolder.target != null
                && (TextUtils.isEmpty(tvAbstract.getText())
                || !viewHolder.tvAbstract.getText().toString().equals(viewHolder.target.getAbstract() + "\u3000\u3000"))) {
            // Lifts the line limit so the view can lay out the full text before it is measured.
            viewHolder.tvAbstract.setMaxLines(Integer.MAX_VALUE);
            viewHolder.tvAbstract.setText(viewHolder.target.getAbstract() + "\u3000\u3000");
            // once laid out, limit the abstract to the lines that fit its height
            viewHolder.tvAbstract.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Integer division: a 300 px view with 40 px lines gives 7 lines.
                    int maxLines = viewHolder.tvAbstract.getHeight() / viewHolder.tvAbstract.getLineHeight();
                    viewHolder.tvAbstract.setMaxLines(maxLines);
                }
            }, 500);
        }
    }

    @Override
    public void setImageLayout(final View convertView) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        // Sums the container, row and row-layout top and bottom paddings, then scales them by
        // device density.
        int paddingHeight = container.getPaddingTop();
        paddingHeight += container.getPaddingBottom();
        paddingHeight += convertView.getPaddingTop();
        paddingHeight += convertView.getPaddingBottom();
        paddingHeight += llMajorSection.getPaddingTop();
        paddingHeight += llMajorSection.getPaddingBottom();
        int scaledPaddingHeight = (int) (com.galdador.logger.Utils.Utils.getDeviceDensity() * paddingHeight);

        // getNumberOfList() must be above 0 here, as integer division by zero throws. Example:
        // container 1200 px, paddings 20 at density 2 gives 40, and 3 rows give (1200 − 40) / 3 =
        // 386.
        final Integer rowHeight = (container.getHeight() - scaledPaddingHeight) / getNumberOfList();
        if (llMajorSection != null) llMajorSection.getLayoutParams().height = rowHeight;

        // image keeps a 3:2 ratio inside the row
        final Integer imageHeight = rowHeight - (int)(3 * com.galdador.logger.Utils.Utils.getDeviceDensity());
        final Integer width = (int)(imageHeight * 1.5);
        viewHolder.image.getLayoutParams().width = width;
        viewHolder.image.getLayoutParams().height = imageHeight;
    }
}
