/*
 * Lays out a section's article list inside a view pager. When the section has a first image
 * position, row 0 uses a larger header layout kept in one reused view, and every other row uses
 * the standard article layout. The base adapter binds each row, and this class then adds the
 * section name, background and paid-type label. Tapping a row opens the article content screen
 * with the article and section id. A flag blocks further taps until the fragment resumes.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.custmizeUI.fragments.SectionDetailFragmentForViewPager;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.ui.phone.ContentBT;
import com.galdador.newone.android.ui.BaseContent;
import com.libs.userInterfaces.AutoFitTextView;

import java.lang.ref.WeakReference;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class TabSectionDetailFragment extends
        SectionDetailFragmentForViewPager {

    /**
     * Set on the first tap and cleared in onResumeBase; while it is set, further taps are ignored,
     * so a burst of taps starts one content screen.
     */
    private boolean isClick = false;
	/** The header row of position 0, inflated once. */
	View firstItemView;

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // findFirstImagePosition returns a boxed value: null and -1 both mean no header, and any
        // other value makes row 0 the header. The header view is inflated once and returned for
        // every later row-0 request.
        if (position == 0 && findFirstImagePosition() != null && findFirstImagePosition() != -1) {
            if(firstItemView == null) {
                firstItemView = LayoutInflater.from(activityRef.get()).inflate(
                        R.layout.phone_section_article2, null);
            }
            return firstItemView;
        }
        // Non-header rows are inflated fresh here; reuse of existing rows is handled in
        // prepareConvertView.
        return LayoutInflater.from(activityRef.get()).inflate(
                R.layout.phone_section_article1, null);
    }

    @Override
    protected View prepareConvertView(int position, ViewGroup parent, View convertView) {
        // Row 0 gets the shared header back whenever it exists. If the list offers the header as a
        // recycled view for another position, a new standard row is built so the header is not
        // reused there.
        if (firstItemView != null && position == 0 && findFirstImagePosition() != null && findFirstImagePosition() != -1) return firstItemView;
        else if (convertView.equals(firstItemView)) {
            return createConvertView(position, parent, null);
        }
        return convertView;
    }

    @Override
    public View createConvertView(int position, ViewGroup parent, ROContent article) {
        View convertView;

        // The base builds the row and stores a ViewHolder in its tag.
        convertView = super.createConvertView(position, parent, article);

        SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder)convertView.getTag();
        // Only the header row is restyled: the section name is hidden and the title is fixed at
        // 23sp on one line, cut with a trailing ellipsis.
        if (viewHolder != null && convertView.equals(firstItemView)) {
            if (viewHolder.tvSectionName!= null) {
                viewHolder.tvSectionName.setVisibility(View.GONE);
            }
            if (viewHolder.tvTitle != null) {
                ((AutoFitTextView)viewHolder.tvTitle).maxSizeSp = 23;
                ((AutoFitTextView)viewHolder.tvTitle).minSizeSp = 23;
                ((AutoFitTextView)viewHolder.tvTitle).setSingleLine();
                ((AutoFitTextView)viewHolder.tvTitle).setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        return convertView;
    }

    @Override
    public void drawListViewChild(View convertView) {
        super.drawListViewChild(convertView);

        // Assumes the row came from createConvertView, so its tag is a ViewHolder with a target
        // article.
        SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder) convertView.getTag();

        ROSection rosect = getImplemetationHolder().getSectionByID(viewHolder.target.getSectionID());
        // Each block checks isAdded because getResources and resource lookups need the fragment
        // attached to its activity.
        if ( isAdded()) {
            if (viewHolder.tvSectionName != null  && rosect != null){
                viewHolder.tvSectionName.setText(rosect.getSectionName());
            }
        }

        if ( isAdded() ) {
            if (viewHolder.iv_backview != null) {
                viewHolder.iv_backview.setBackgroundResource(R.color.bg_gray_light);
            }
        }

        if ( isAdded() ) {
            // The type label is filled in only when the scroll speed is below 20.
            if(!(scrollSpeed < 20f)) {
                return;
            }

            // Types "1", "2" and "3" map to the subscriber, member and guest labels. Any other
            // type keeps the recycled text, but the red colour and pay badge are still applied.
            if (viewHolder.tvType != null) {
                String pType = viewHolder.target.getType();
                if ("1".equals(pType)) {
                    viewHolder.tvType.setText(getResources().getString(R.string.article_type_subscriber));
                } else if ("2".equals(pType)) {
                    viewHolder.tvType.setText(getResources().getString(R.string.article_type_member));
                } else if ("3".equals(pType)) {
                    viewHolder.tvType.setText(getResources().getString(R.string.article_type_guest));
                }
                viewHolder.tvType.setTextColor(getResources().getColor(R.color.text_red_dark));
                viewHolder.vTypeBlock.setBackgroundResource(R.drawable.pay_icon);
            }
        }
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        // Uses the app-wide holder from Utils in place of the inherited one.
        return Utils.getImplemetationHolder();
    }

    @Override
    public ROSection getSection() {
        return super.getSection();
    }



    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (isClick) return;
                isClick = true;
                SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder) arg1.getTag();
                ROContent article = viewHolder.target;

                Intent intent = new Intent(arg1.getContext(), ContentBT.class);
                // A static weak reference lets the content screen reach this list without keeping
                // the fragment alive.
                BaseContent.listController = new WeakReference<>(TabSectionDetailFragment.this);
                intent.putExtra("CONTENT", article);
                // Needs getSection() to be non-null when the tap occurs.
                intent.putExtra("SECTIONID", getSection().getSectionID());

                arg1.getContext().startActivity(intent);


            }
        };
    }

    @Override
    public void loadMoreContents(Boolean next) {
        // The next argument is ignored, and the adapter decides what to load.
        getBaseListViewAdaptor().loadMoreContents();
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();
        // Re-enables taps when the user comes back, for example from the content screen.
        isClick = false;
    }

    @Override
    public View updateConvertView(int position, ViewGroup parent, View oView,
                                     ROContent article, boolean isOldView) {
        return super.updateConvertView(position, parent, oView, article, isOldView);
    }
}
