/*
 * Declares the view holder for section detail rows: it extends LoadImageTask.ImageViewHolder with
 * the article being shown and references to the row's text, web, image and layout views.
 */
package com.galdador.baseObjects;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.interfaces.AdapterController;
import com.libs.framworks.BaseViewAdapter;
import com.libs.framworks.ManagedImageView;

import org.pribeno.rodata.ROContent;

public class SectionDetailAdapter  extends BaseViewAdapter<ROContent> {

    /**
     * Passes the AdapterController to BaseViewAdapter; the class adds no adapter behaviour beyond
     * the holder type.
     */
    public SectionDetailAdapter(AdapterController<ROContent> c) {
        super(c);
    }

    /**
     * Alongside the view references it holds the bound ROContent in target, an int workerID and a
     * Bitmap; all fields are public and none is assigned in this class.
     */
    public static class ViewHolder extends LoadImageTask.ImageViewHolder {
        public ROContent target;
        public int workerID;
        public TextView tvSectionName;
        public EditText tvContent;
        public TextView tvDateTime;
        public TextView tvAuthor;

        public TextView tvAbstract;
        public WebView wvAbstract;
        public ManagedImageView ivAuthorIcon;
        public TextView tvIssueNo;

        public TextView tvContentReply;
        public TextView tvContentLike;
        public TextView tvRank;
        public LinearLayout ll_blank;

        public ImageButton ibContentLike;
        public ImageView ivContentReply;
        public RelativeLayout rlReply;
        public RelativeLayout rlLike;

        public View vTypeBlock;
        public LinearLayout ll_IssueNo;
        public Bitmap bitmap;

        public ImageView tvPayIcon;
        public TextView tvDeadline;
        public LinearLayout llGiftdeadline;
        public TextView tvArticleSource;
        public RelativeLayout rlItem;
        public LinearLayout btnDeleteBtn;
        public WebView wvArticle;
    }
}
