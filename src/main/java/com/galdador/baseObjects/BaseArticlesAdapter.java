/*
 * Supplies article rows to the activity's list from `m_data`, a `MyArrayList` keyed by content ID
 * whose `values()` order defines row positions. `getView` inflates a row once and caches its
 * subviews in a `ViewHolder` tag. It then registers the row in the activity's `viewsInListView`
 * and hands content binding to the activity's `prepareViewContents`. `setImageLayout` sizes a
 * row's image frame from the window size and device density.
 */
package com.galdador.baseObjects;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.framworks.ManagedImageView;

import java.lang.ref.WeakReference;

import org.pribeno.rodata.ROContent;

public class BaseArticlesAdapter extends BaseAdapter {
    /**
     * Per-row cache of subviews plus the `ROContent` the row shows, stored as the row view's tag.
     */
    public static class ViewHolder extends LoadImageTask.ImageViewHolder {

        public LinearLayout btn_deleteBtn;
        public WebView titleWebView;

        public TextView title, rankTextView, abstractText, type, date;
        public View typeBlock;
        public int imageWidth, imageHeight;
        public Bitmap bitmap;
        public ImageView payIcon;
        public LinearLayout ll_giftdeadline;
        public TextView tv_deadline;
        /**
         * Content shown by this row; `getView` compares its ID to skip rebinding a recycled row.
         */
        public ROContent target;
    }

    /**
     * Minimum image frame size in dp, both 100, converted to pixels with the device density.
     */
    final Integer minImageHeightDp, minImageWidthDp;
    private final String TAG = BaseArticlesAdapter.class.getSimpleName();

    public LayoutInflater mInflater;
    /**
     * The order of `values()` gives the list positions.
     */
    public MyArrayList<ROContent> m_data = new MyArrayList<ROContent>();

    /**
     * Set when the list starts scrolling and cleared by the activity's `clearList`.
     */
    public Boolean hadBeenScrolled = false;

    WeakReference<BaseArticleListViewActivity> activityRef;

    public BaseArticlesAdapter(BaseArticleListViewActivity activity) {

        minImageWidthDp = 100;
        minImageHeightDp = minImageWidthDp;

        activityRef = new WeakReference<BaseArticleListViewActivity>(activity);
        mInflater = LayoutInflater.from(activityRef.get());
    }

    public ROContent getContentByIndex(Integer index) {
        // Out-of-range positions give null. A valid lookup copies all values into an array, so
        // each call takes time linear in the list size.
        if (index < 0 || index + 1 > m_data.size())
            return null;
        Object[] contents = m_data.values().toArray();
        return (ROContent) contents[index];

    }

    @Override
    public int getCount() {
        int rt = 0;
        rt = m_data.size();
        return rt;
    }

    /**
     * Linear search by content ID; returns -1 if absent.
     */
    public Integer getCuurentIndex(ROContent in_ROArticle) {
        int rt = 0;
        for (Object itemO : m_data.values()) {
            ROContent item = (ROContent) itemO;
            if (in_ROArticle.getContentID().equals(item.getContentID())) {
                return rt;
            }
            rt++;
        }
        return -1;
    }

    @Override
    public ROContent getItem(int position) {

        return getContentByIndex(position);
    }

    @Override
    public long getItemId(int position) {

        // Row IDs are positions, not content IDs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ROContent selectedItem = getContentByIndex(position);
        String info = "selected content: " + selectedItem;
        ViewHolder holder;
        if (convertView == null) {

            // For a new row: inflate it, look up each subview once, and tag the row with the
            // holder.
            convertView = mInflater.inflate(
                    R.layout.phone_section_article1, null);
            holder = new ViewHolder();

            holder.btn_deleteBtn = (LinearLayout) convertView.findViewById(R.id.btn_deleteBtn);
            // The delete button shows only when the activity supplies a listener. It carries the
            // row view as its tag so the listener can find its row.
            if (holder.btn_deleteBtn != null) {
                if (activityRef.get().getDeleteClickListener() != null) {
                    holder.btn_deleteBtn.setOnClickListener(activityRef.get().getDeleteClickListener());
                    holder.btn_deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_deleteBtn.setVisibility(View.GONE);
                }
                holder.btn_deleteBtn.setTag(convertView);
            }


            holder.listTitle = (TextView) convertView
                    .findViewById(R.id.tv_list_title);// tv_list_title
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_section_name);
            holder.ll_imageFrame = (FrameLayout) convertView
                    .findViewById(R.id.ll_imageFrame);
            holder.iv_backview = (ImageView) convertView
                    .findViewById(R.id.iv_backview);
            holder.image = (ManagedImageView) convertView
                    .findViewById(R.id.iv_checked);

            holder.type = (TextView) convertView
                    .findViewById(R.id.tv_article_type);

            holder.typeBlock = convertView.findViewById(R.id.vw_article_type);

            holder.date = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
            // Tracked so the activity's `clearList` can detach it later.
            activityRef.get().viewsInListView.add(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
           
            // A recycled row already showing the same content ID is returned without rebinding.
            if (holder.target != null
                    && holder.target.getContentID().equals(selectedItem.getContentID())) {

                return convertView;
            }
        }
        activityRef.get().prepareViewContents(holder, selectedItem,
                convertView);

        return convertView;

    }

    public void setImageLayout(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The frame is 30% of window width by 10% of height, each raised to at least 100 dp, then
        // narrowed to at most 1.5 times its height. Example: a 1080 x 1920 window at density 3
        // gives 324 x 192; the height is raised to 300, and the ratio 1.08 is kept. A 1440 x 1000
        // window at density 1 gives 432 x 100, and the width is cut to 150.
        Integer imgWidth = (int) (Utils.getWindowSize().x * 0.3);

        Integer imgHeight0 = (int) (Utils.getWindowSize().y * 0.10);
        if (imgWidth < minImageWidthDp * Utils.getDeviceDensity())
            imgWidth = (int) (minImageWidthDp * Utils.getDeviceDensity());

        if (imgHeight0 < minImageHeightDp * Utils.getDeviceDensity())
            imgHeight0 = (int) (minImageHeightDp * Utils.getDeviceDensity());

        if (((float) imgWidth / (float) imgHeight0) > 1.5)
            imgWidth = (int) ((double) imgHeight0 * 1.5);

        // Only the layout params are changed here; nothing requests a new layout.
        holder.ll_imageFrame.getLayoutParams().width = (int) imgWidth;
        holder.ll_imageFrame.getLayoutParams().height = (int) imgHeight0;
    }

}
