/*
 * Adapts a section's article list so that, when the header is enabled, list position 0 shows a
 * large header row built from the first article whose cached thumbnail is more than 1.5 times
 * wider than it is tall. findFirstImagePosition scans for that article once and caches its data
 * index. getContentByIndex and getCuurentIndex use that index to move the article to position 0,
 * shift the articles before it down by one, and map back again. getView inflates one header view,
 * keeps it in sectionView and reuses it. setImageLayout gives that view its own image height, and
 * all other rows go to the base adapter.
 */
package com.galdador.baseObjects;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.AutoFitTextView;
import com.libs.userInterfaces.BaseTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.pribeno.rodata.ROContent;

public class SectionArticleAdapter extends BaseArticlesAdapter {

    /**
     * Kept as the concrete activity type so getImplemetationHolder() can be called to look up
     * cached files; getView also uses the inherited activityRef.
     */
    BaseArticleListViewActivity activity;

    public SectionArticleAdapter(BaseArticleListViewActivity activity) {
        super(activity);

        this.activity = activity;
    }

    /**
     * Returning true lets getView build the header row at position 0; a subclass returning false
     * renders every row through the base adapter.
     */
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Data index of the header article: null until findFirstImagePosition has run, -1 when no
     * article qualifies, otherwise the index of the article in the order of m_data.values().
     */
    Integer firstPositionWithImage;

    Integer findFirstImagePosition() {
        BitmapFactory.Options options;

        Integer _Position = 0;

        if (firstPositionWithImage == null) {
            //取得header內第一張圖片寬高比大於1.5的index
            setFirstPositionWithImage(-1);
            for (ROContent _content : m_data.values()) {
                if (!TextUtils.isEmpty(_content.getThumbNailURL())) {
                    File _fileThumbNail = activity.getImplemetationHolder().getFileFromCache(_content
                            .getThumbNailURL());
                    options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeStream fills in only the width, height
                    // and MIME type; no pixel data is decoded or allocated.
                    options.inJustDecodeBounds = true;

                    FileInputStream _stream = null;
                    try {
                        _stream = new FileInputStream(_fileThumbNail);
                        BitmapFactory.decodeStream(_stream, null, options);
                    } catch (FileNotFoundException e) {
                    } finally {
                        if (_stream != null) {
                            try {
                                _stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    final int imageHeight = options.outHeight;
                    final int imageWidth = options.outWidth;
                    final String imageType = options.outMimeType;
                    // Example: a 600x300 thumbnail gives 2.0 and is picked; a 400x300 one gives
                    // about 1.33 and the scan moves on.
                    float xPerY = (float) imageWidth / imageHeight;
                    if (xPerY > 1.5) {
                        setFirstPositionWithImage(_Position);
                        break;
                    }
                }
                // Runs for entries without a thumbnail URL too, so the index counts every entry,
                // not only those with images.
                _Position = _Position + 1;
            }
        }

        return firstPositionWithImage;

    }

    View sectionView;

    @Override
    public ROContent getContentByIndex(Integer i) {
        Integer _Position = -1;
        // Reordering applies only when the header article is past index 0; with -1 or 0 every
        // index passes through unchanged. Example with header index 3: list 0 reads data 3, list 1
        // reads 0, list 2 reads 1, list 3 reads 2, and list 4 onward is unchanged.
        if (findFirstImagePosition() != null && findFirstImagePosition() > 0) {
            if (i == 0) {
                i = findFirstImagePosition();
            } else if (i <= findFirstImagePosition()) {
                i = i - 1;
            }
        }
        ROContent _content = super.getContentByIndex(i);
        return _content;
    }

    @Override
    public Integer getCuurentIndex(ROContent currentContent) {

        Integer currentIndex;
        currentIndex = super.getCuurentIndex(currentContent);

        // Inverse of getContentByIndex. Example with header index 3: data 0 becomes list 1, data 2
        // becomes list 3, data 3 becomes list 0, and data 4 onward is unchanged.
        if (findFirstImagePosition() != null && findFirstImagePosition() > 0) {
            if (currentIndex < findFirstImagePosition()) {
                currentIndex = currentIndex + 1;
            } else if (currentIndex.equals(findFirstImagePosition())) {
                currentIndex = 0;
            }
        }

        return currentIndex;
    }

    @Override
    public void setImageLayout(View parent_view){
        final ViewHolder holder = (ViewHolder) parent_view.getTag();
        // Only the shared header view gets the custom height; every other row view goes through
        // the base layout.
        if (sectionView != parent_view) {
            super.setImageLayout(parent_view);
        } else {
            int setHeight;
            // The height starts at 40% of the window width, with a floor of 250 density-scaled
            // units. Example: width 1080 at density 2 gives 432, which is below 500, so the height
            // is 500. At density 1.5 the floor is 375 and 432 clears it; the ratio 1080/432 is
            // 2.5, which is above 2, so the height becomes 540.
            setHeight = (int)(Utils.getWindowSize().x * 0.4);
            if (setHeight < 250 * Utils.getDeviceDensity()) {
                setHeight = (int)(250 * Utils.getDeviceDensity());
            } else {
                float xPerY = (float) Utils.getWindowSize().x / setHeight;
                if (xPerY > 2.0F) {
                    setHeight = (int) (Utils.getWindowSize().x / 2.0F);
                }
            }
            holder.ll_imageFrame.getLayoutParams().height = setHeight;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header path only needs a scan result other than -1, so it also runs when the header
        // article is already at index 0.
        if ((position == 0) && (findFirstImagePosition() != null) && (findFirstImagePosition() != -1) && (isHeaderEnabled())) {

            ROContent content = getContentByIndex(position);
            String selectedMessage = "selected content: " + content;
            ViewHolder holder;

            // The header view is inflated and registered in the activity's viewsInListView only on
            // the first call. Later calls reuse its stored holder, so the delete listener is wired
            // up only once.
            if (sectionView == null) {
                sectionView = mInflater.inflate(R.layout.phone_section_article2, null);
                holder = new ViewHolder();
                holder.btn_deleteBtn = (LinearLayout) sectionView.findViewById(R.id.btn_deleteBtn);
                if (holder.btn_deleteBtn != null) {
                    // The delete button is shown only when the activity supplies a listener; the
                    // button's tag is set below to the content currently shown.
                    if (activityRef.get().getDeleteClickListener() != null) {
                        holder.btn_deleteBtn.setOnClickListener(activityRef.get().getDeleteClickListener());
                        holder.btn_deleteBtn.setVisibility(View.VISIBLE);
                    } else {
                        holder.btn_deleteBtn.setVisibility(View.GONE);
                    }
                }
                holder.title = (BaseTextView) sectionView.findViewById(R.id.tv_section_name);
                ((AutoFitTextView) holder.title).maxSizeSp = 40;
                holder.ll_imageFrame = (FrameLayout) sectionView.findViewById(R.id.ll_imageFrame);
                holder.image = (ManagedImageView) sectionView.findViewById(R.id.iv_checked);
                holder.type = (TextView) sectionView.findViewById(R.id.tv_article_type);
                holder.date = (TextView) sectionView.findViewById(R.id.tv_date);
                sectionView.setTag(holder);
                activityRef.get().viewsInListView.add(sectionView);
            } else {
                holder = (ViewHolder) sectionView.getTag();
            }

            if (null != holder.btn_deleteBtn) {
                holder.btn_deleteBtn.setTag(content);
            }
            holder.target = content;
            holder.key = content.getContentID();

            // The title is set only when it differs, so binding the same article again does not
            // set the auto-fit title a second time.
            if (!holder.title.getText().equals(content.getTitle())) {
                holder.title.setText(content.getTitle());
            }
            sectionView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            // When a cached file exists for the article's main image URL, its path is passed to
            // Utils.removeImgCache before bindItemView runs.
            File layoutFile1 = activity.getImplemetationHolder().getFileFromCache(content.getImgURL());
            if (layoutFile1 != null) {
                Utils.removeImgCache(layoutFile1.getAbsolutePath());
            }

            activityRef.get().bindItemView(sectionView, false);

            // The image width is the full window width because the header spans the list.
            holder.imageWidth = (int)(Utils.getWindowSize().x);

            // Clears the thumbnail URL on the shared content object when it has no main image URL;
            // a later rescan by findFirstImagePosition would then skip this article.
            if (TextUtils.isEmpty(holder.target.getImgURL()) && !TextUtils.isEmpty(holder.target.getThumbNailURL())) {
                holder.target.setThumbNailURL("");
            }

            return sectionView;
        } else {
            // The single shared header view must not be handed to the base adapter for recycling,
            // since position 0 keeps using that same instance.
            if (sectionView == convertView) {
                convertView = null;
            }
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Sets the cached header index directly; passing null makes the next findFirstImagePosition
     * call scan again.
     */
    public void setFirstPositionWithImage(Integer p) {
        firstPositionWithImage = p;
    }

}
