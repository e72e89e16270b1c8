/*
 * Section article list whose first row is a large cached header and whose other rows are compact
 * article rows. Tapping the header opens TabPageActivity for the whole section; tapping any other
 * row opens ContentBT for that row's article. The isClick flag blocks further taps until
 * onResumeBase clears it. The section is looked up lazily by fragment ID, the adapter is created
 * once, and rows are reshaped in createItemView, prepareConvertView, createConvertView,
 * updateConvertView and drawListViewChild, with image frame sizes derived from the major view's
 * size.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.custmizeUI.fragments.SectionDetailFragmentForViewPager;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.framworks.ListViewAdapterBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.ui.phone.ContentBT;
import com.galdador.linking.businesstoday.main.views.TabPageActivity;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.newone.android.ui.BaseContent;
import com.libs.userInterfaces.AutoFitTextView;

import java.lang.ref.WeakReference;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionDetailFragmentBT extends SectionDetailFragmentForViewPager{

    /**
     * Created on the first getBaseListViewAdaptor call and reused after that.
     */
    private ListViewAdapterBT btListViewAdaptor;
    /**
     * Set by the first tap and cleared in onResumeBase, so further taps are ignored until this
     * screen resumes.
     */
    private boolean isClick = false;

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View itemClickView, int position, long id) {
                if(isClick){
                    return;
                }
                isClick = true;
                // The holder is read for every row but used only for article rows.
                final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) itemClickView.getTag();

                // Position 0 is the header, which opens the section's tab page using its name and
                // ID rather than a single article.
                if(position == 0){
                    Intent contentIntent = new Intent(itemClickView.getContext(), TabPageActivity.class);
                    contentIntent.putExtra("listTitleName",getSection().getSectionName());
                    contentIntent.putExtra("SECTIONID",getSection().getSectionID());
                    itemClickView.getContext().startActivity(contentIntent);
                }
                else{
                    ROContent content = holder.target;
                    Intent contentIntent = new Intent(itemClickView.getContext(), ContentBT.class);
                    // A weak reference in the static field does not keep this fragment alive after
                    // it is destroyed.
                    BaseContent.listController = new WeakReference<>(SectionDetailFragmentBT.this);
                    contentIntent.putExtra("CONTENT", content);
                    contentIntent.putExtra("SECTIONID",getSection().getSectionID());
                    itemClickView.getContext().startActivity(contentIntent);
                }
            }
        };
    }

    /**
     * The header is inflated once and cached in headerView; every other position gets a freshly
     * inflated compact row.
     */
    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        if(position == 0){
            if (headerView == null) {
                headerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article2, null);
            }
            return headerView;

        }
        else return LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article1, null);
    }

    /**
     * Position 0 always gets the cached header. If a recycled view is the header, a new row is
     * built so the header never shows at another position. convertView must be non-null, since
     * equals is called on it.
     */
    @Override
    protected View prepareConvertView(int position, ViewGroup viewGroup, View convertView) {
        if(headerView != null && position == 0){
            return headerView;
        }
        else {
            if (convertView.equals(headerView)) {
                return createConvertView(position, viewGroup, null);
            } else {
                return convertView;
            }
        }
    }

    /**
     * Compact row image frame is 30% of the major view's width and 24% of its height, or of height
     * minus action bar height when the bar is hidden. Example: a 1080×1600 view, bar hidden, bar
     * height 160 gives 324 wide and 1440 × 0.24 = 345 high.
     */
    @Override
    public void setRegularLayout(SectionDetailAdapter.ViewHolder holder) {
        // The activity reference and its action bar must both be non-null, or this throws.
        ActionBar actionBar = (ActionBar) activityRef.get().getActionBar();
        Integer width = (int)((double)getMajorView().getWidth() * 0.3);
        Integer height = (int)((double)getMajorView().getHeight() * 0.24);
    
        if (!actionBar.isShowing()) {
            int displayHeight = getMajorView().getHeight() - actionBar.getHeight();
            height = (int)((double)displayHeight * 0.24);
        }
        holder.ll_imageFrame.getLayoutParams().width = width;
        holder.ll_imageFrame.getLayoutParams().height = height;
    }

    /**
     * Only the height changes: half the major view's height, so 1600 gives 800.
     */
    @Override
    public void setHeaderLayout(SectionDetailAdapter.ViewHolder holder) {
        Integer height = (int)((double)getMajorView().getHeight() * 0.5);
        holder.ll_imageFrame.getLayoutParams().height = height;
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }

    /**
     * Resolved on the first call from the type-1 section list at index getFragmentID() and cached;
     * later calls return the cached value.
     */
    @Override
    public ROSection getSection() {
        if(section == null){
            section = (ROSection) getImplemetationHolder().getSectionListByType(1).get(getFragmentID());
        }
        return section;
    }

    /**
     * Removes any scroll listener from the list after the base setup, so scrolling fires no
     * listener callbacks.
     */
    @Override
    public void onActivityCreatedBase(Bundle savedInstanceState) {
        super.onActivityCreatedBase(savedInstanceState);
        getListView().setOnScrollListener(null);
    }

    /**
     * Each resume sets the adapter's list count to 3 and allows row taps again.
     */
    @Override
    public void onResumeBase() {
        super.onResumeBase();
        getBaseListViewAdaptor().setShowNumberOfLists(3);
        isClick = false;
    }

    /**
     * Hides the type, date, type block and star view and keeps the title to one ellipsized line
     * before the base update fills in the row; a view without a holder is passed straight to the
     * base.
     */
    @Override
    public View updateConvertView(int position, ViewGroup viewGroup, View convertView, ROContent content, boolean favorite) {
        final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder)convertView.getTag();
        if(holder != null) {
            if (holder.tvTitle != null) {
                holder.tvTitle.setSingleLine();
                holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (holder.tvType != null) {
                holder.tvType.setVisibility(View.GONE);
            }
            if (holder.tvDate != null) {
                holder.tvDate.setVisibility(View.GONE);
            }
            if (holder.vTypeBlock != null) {
                holder.vTypeBlock.setVisibility(View.GONE);
            }
            View favoritesStar = convertView.findViewById(R.id.list_view_pic);
            if(favoritesStar != null){
                favoritesStar.setVisibility(View.GONE);
            }

        }

        return super.updateConvertView(position, viewGroup, convertView, content, favorite);
    }

    @Override
    public void addPages(MyArrayList<ROContent> newMergeItems, String listTitleName, String sectionID) {
        super.addPages(newMergeItems, listTitleName, sectionID);
    }

    /**
     * Only the cached header is changed: equal max and min sizes fix the section name at 25 sp and
     * the title at 23 sp, and the title is kept to one ellipsized line.
     */
    @Override
    public View createConvertView(int position, ViewGroup viewGroup, ROContent content) {
        View cv = super.createConvertView(position, viewGroup, content);
        SectionDetailAdapter.ViewHolder mViewHolder = (SectionDetailAdapter.ViewHolder)cv.getTag();
        if(mViewHolder != null){
            if( (cv.equals(headerView)) ){
                if(mViewHolder.tvSectionName != null){
                    ((AutoFitTextView) mViewHolder.tvSectionName).maxSizeSp = 25;
                    ((AutoFitTextView) mViewHolder.tvSectionName).minSizeSp = 25;
                }
                if(mViewHolder.tvTitle != null){
                    ((AutoFitTextView) mViewHolder.tvTitle).maxSizeSp = 23;
                    ((AutoFitTextView) mViewHolder.tvTitle).minSizeSp = 23;
                    ((AutoFitTextView) mViewHolder.tvTitle).setSingleLine();
                    ((AutoFitTextView) mViewHolder.tvTitle).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
        return cv;
    }

    /**
     * Lazy creation gives every caller the same ListViewAdapterBT instance.
     */
    @Override
    public ListViewAdapterBT getBaseListViewAdaptor() {
        if(btListViewAdaptor == null){
            btListViewAdaptor = new ListViewAdapterBT(this);
        }
        return btListViewAdaptor;
    }

    /**
     * holder and holder.target are dereferenced for the section lookup before any null check, so
     * every drawn view must carry a holder with a target.
     */
    @Override
    public void drawListViewChild(final View view) {
        super.drawListViewChild(view);
        final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder)view.getTag();

        ROSection section = getImplemetationHolder().getSectionByID(holder.target.getSectionID());

        // The section name is written only while the fragment is attached.
        if(isAdded()){
            if(holder.tvSectionName != null && section != null ) {
                holder.tvSectionName.setText(section.getSectionName());
            }
        }


        if(holder.tvAbstract != null && holder.target != null) {
            // The abstract is reset only when the text differs from the abstract plus two
            // ideographic spaces, so redrawing the same row keeps its line limit. Max lines are
            // lifted first so the full height can be measured.
            if (TextUtils.isEmpty(holder.tvAbstract.getText()) || !holder.tvAbstract.getText().toString().equals(holder.target.getAbstract() + "　　")) {
                if(holder.target.getAbstract() != null) {
                    holder.tvAbstract.setMaxLines(Integer.MAX_VALUE);
                    holder.tvAbstract.setText(holder.target.getAbstract() + "　　");
                    // once laid out, limit the abstract to the lines that fit its height
                    holder.tvAbstract.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Example: height 300 px with line height 48 gives 6 lines; a height
                            // of 0 gives 0, and the limit stays unlimited.
                            int lineCount = holder.tvAbstract.getHeight() / holder.tvAbstract.getLineHeight();
                            if(lineCount > 0)
                                holder.tvAbstract.setMaxLines(lineCount);
                        }},500);
                }
            }
        }
    }
}
