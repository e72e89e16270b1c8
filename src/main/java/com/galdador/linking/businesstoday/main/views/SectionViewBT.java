/*
 * Section tile built on BaseSectionView that sizes its image frame from the window width. For type
 * 3 sections it renders an HTML description in a WebView next to a plain-text title. For types 2
 * and 3 it replaces the base image update with a delayed background load. That load uses the
 * section's own image or the first content with an image, not a random one.
 */
package com.galdador.linking.businesstoday.main.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.newone.android.ui.BaseSectionView;
import com.galdador.util.ImplemetationHolder;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionViewBT extends BaseSectionView{


    public SectionViewBT(onClickHandler clickHandler, Activity activity, ROSection data, int maxContentsCount, int sectionsCount, int sectionIndex, Double imagesCapacity, ImplemetationHolder implementationHolder) {
        super(clickHandler, activity, data, maxContentsCount, sectionsCount, sectionIndex, imagesCapacity, implementationHolder);

        FrameLayout flSectionView = (FrameLayout)inflatedView.findViewById(R.id.fl_sectionimg);
        // The frame keeps a 3:4 width-to-height ratio: a 1080 px wide window on a phone gives
        // width 1080*42/100 = 453 and height (int)(453/0.75) = 604, while on a tablet 28% is used,
        // so 1600 px gives 448 by 597.
        if(flSectionView != null){
            if(com.galdador.logger.Utils.Utils.isDevicePhone())
            {
                flSectionView.getLayoutParams().width = com.galdador.logger.Utils.Utils.getWindowSize().x*42/100;
                flSectionView.getLayoutParams().height = (int) ((com.galdador.logger.Utils.Utils.getWindowSize().x*42/100)/0.75);

            } else {
                flSectionView.getLayoutParams().width = com.galdador.logger.Utils.Utils.getWindowSize().x*28/100;
                flSectionView.getLayoutParams().height = (int) ((com.galdador.logger.Utils.Utils.getWindowSize().x*28/100)/0.75);
            }

        }

        // Only type 3 gets the description WebView, the section name and the hidden mask; other
        // types keep the layout as the base class inflated it.
        if(data.getType()==3){
            WebView sectionView = (WebView) inflatedView.findViewById(R.id.tv_issue_title);
            if (sectionView != null) {
                // The listener consumes every long press by returning true, and together with
                // setLongClickable(false) this keeps long presses from reaching the WebView's
                // default handling.
                sectionView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                sectionView.setLongClickable(false);
                // The description width is half the window on phones and 60% on tablets, for
                // example 540 px for a 1080 px window and 960 px for a 1600 px window.
                if (com.galdador.logger.Utils.Utils.isDevicePhone()) {
                    sectionView.getLayoutParams().width = com.galdador.logger.Utils.Utils.getWindowSize().x/2;
                } else {
                    sectionView.getLayoutParams().width = com.galdador.logger.Utils.Utils.getWindowSize().x*6/10;
                }
                String description = data.getDescription();
                // A null or empty description makes the WebView INVISIBLE, so it still takes its
                // space in the layout; otherwise the HTML is shown as UTF-8 text/html on a
                // transparent background.
                if(!TextUtils.isEmpty(description)){
                    sectionView.setBackgroundColor(Color.TRANSPARENT);
                    sectionView.loadDataWithBaseURL("",data.getDescription(),"text/html","UTF-8",null);
                }
                else{
                    sectionView.setVisibility(View.INVISIBLE);
                }
            }
            TextView tvTitle = (TextView) inflatedView.findViewById(R.id.tv_section_name);
            if (tvTitle != null) {
                tvTitle.setText(data.getSectionName());
            }
            ImageView imvTitle = (ImageView) inflatedView.findViewById(R.id.iv_mask);
            if (imvTitle != null) {
                imvTitle.setVisibility(View.GONE);
            }

        }


    }

    @Override
    protected ROContent pickRandomContent() {
        // Returns the first content with an image in this section, so repeated updates resolve to
        // the same content as long as the section data does not change.
        return implementationHolder.getROContentManager().getFirstContentWithImage(sectionData.getSectionID());
    }
    @Override
    protected void startRandomAnimation() {

    }

    @Override
    public void updateImage() {
        if ((getSectionData().getType()==2)||(getSectionData().getType()==3)){
            // Types 2 and 3 wait 300 ms on the view's handler, then run the lookup and image
            // loading off the UI thread in a MyThread; every other type uses the base
            // implementation.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyThread t = new MyThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sectionData != null) {
                                // The section's own image is loaded only while no content image
                                // has been chosen, so once a content image is set it is never
                                // replaced by the section image.
                                if (!TextUtils.isEmpty(sectionData.getImg()) && (getFirstImageContent() == null)) {
                                    loadImage(sectionData.getImg());
                                }
                                ROContent content = pickRandomContent();
                                // A content image replaces the current one only when the display
                                // type is RndContent and the picked content's ID differs from the
                                // stored one, so the same content is not loaded twice.
                                if (sectionData.getImageDisplayType().equals("RndContent") && (content != null) && ((getFirstImageContent() == null) || (!getFirstImageContent().getContentID().equals(content.getContentID())))) {
                                    setFirstImageContent(content);
                                    loadImageWithCallbacks(getFirstImageContent().getImgURL(), createImageCallbacks());
                                }
                            }
                        }
                    });

                    t.start();
                }
            }, 300);
        }
        else
        {
            super.updateImage();
        }
    }

}
