/*
 * Builds a banner carousel from the ROContent list in contents, showing at most theCount (3)
 * items. For each index, getView inflates a layout, fills a SectionDetailAdapter.ViewHolder with
 * the item, image view and styled title, and stores the holder as the view's tag.
 * asynchronousUpdateImage then reads that tag back and posts the image download. Page changes and
 * taps are passed to the two listener interfaces. contents must be filled before the base class
 * asks for views.
 */
package com.galdador.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.customize.Utils;
import com.galdador.logger.Utils.MyArrayList;
import com.libs.framworks.BaseBannerCollection;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.AutoFitTextView;

import org.pribeno.rodata.ROContent;

public class ArticleBannerCollection extends BaseBannerCollection{
	public interface OnChangeListenerForBanner { void onChangeForBanner(int index); }
	public interface OnClickListenerForBanner { void onClickForBanner(ROContent entity); }
	public OnClickListenerForBanner mOnClickListener = null;
	public OnChangeListenerForBanner mOnChangeListener = null;
	/**
	 * Package-private so code in the same package can fill it directly. A null list makes the
	 * banner report zero views.
	 */
	MyArrayList<ROContent> contents;
    private int theCount = 3; 
    
	/**
	 * Needs the ViewHolder already stored as the view's tag, which is why getView calls this only
	 * after setTag. The download is posted to the image view's queue instead of running inline,
	 * and an item with an empty image URL is skipped.
	 */
	private void asynchronousUpdateImage(final View view,Double ratio, Boolean isIgnoreCache,Boolean isConvert2Gray,Boolean isConvertTitle) {
		final SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder) view.getTag();
		ROContent rogItem = viewHolder.target;
		if (rogItem != null) {
			if(!TextUtils.isEmpty(rogItem.getImgURL())){
				viewHolder.image.post(new Runnable() { 	
					public void run() {
						viewHolder.target.downloadImage(viewHolder.image,viewHolder.target.getImgURL(), getImplemetationHolder()); } });
			} 																			
		} 
	}   
	
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		setStopState(0.0f,0.0f,0.0f,1.0f,1.0f);
		super.onCreateBase(savedInstanceState);
	}
	
	@Override
	protected View getView(int index) {
		View layout_view = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article2,null);
		SectionDetailAdapter.ViewHolder viewHolder = new SectionDetailAdapter.ViewHolder();
		// A null list or an out-of-range index returns the bare layout with no tag, so no image
		// load is attempted for it.
		if (contents == null || index < 0 || index >= contents.size()) 
			return layout_view;
		viewHolder.target = contents.get(index);
		viewHolder.key = viewHolder.target.getContentID();
		viewHolder.image = (ManagedImageView) layout_view.findViewById(R.id.iv_checked);
		viewHolder.iv_backview = (ImageView)layout_view.findViewById(R.id.iv_backview); viewHolder.iv_backview.setBackgroundResource(R.color.bg_gray_dark_lighter);
		viewHolder.tvTitle = ((TextView)layout_view.findViewById(R.id.tv_content_title)); viewHolder.tvTitle.setText(contents.get(index).getTitle());
		((AutoFitTextView)viewHolder.tvTitle).maxSizeSp = 23;
        ((AutoFitTextView)viewHolder.tvTitle).minSizeSp = 23;
        viewHolder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.tvTitle.setGravity(Gravity.BOTTOM| Gravity.RIGHT);
        // Padding of 5dp left, 10dp right and 5dp bottom is turned into pixels. At density 2.0,
        // that gives 10, 0, 20 and 10 px.
        viewHolder.tvTitle.setPadding((int)((5)*com.galdador.logger.Utils.Utils.getDeviceDensity()),0,(int)((10)*com.galdador.logger.Utils.Utils.getDeviceDensity()),(int)((5)*com.galdador.logger.Utils.Utils.getDeviceDensity()));
		((ImageView)layout_view.findViewById(R.id.iv_shadow)).setVisibility(View.GONE);
		layout_view.setTag(viewHolder);
		asynchronousUpdateImage(layout_view,1.0d,true,false,true);
		return layout_view;
	}

	@Override
	protected int getViewCount() {
		if(contents != null && contents.size() > 0){
			// Caps the count at theCount. For example, 5 items give 3, 2 items give 2, and a null
			// or empty list gives 0.
			if(contents.size() <= theCount){
				return contents.size();
			}else
				return theCount;
		}
		return 0;
	} 
	
	@Override
	public void animateViews(boolean isScrollForward) {
		// The change listener gets currentIndex before the base animation runs. A listener must be
		// set before any scroll, because this call does not check for null.
		getOnChangeListenerForBanner().onChangeForBanner(this.currentIndex); 
		super.animateViews(isScrollForward);
	}
	
	@Override
	public void onClickEvent(Integer index) {
		// The index is used directly as a position in contents. The click listener receives the
		// ROContent itself and must be set before any tap.
		getOnClickListenerForBanner().onClickForBanner(contents.get(index));
	}
	
	public OnClickListenerForBanner getOnClickListenerForBanner() {
		return mOnClickListener;
	}
	public void setOnClickListenerForBanner(
			OnClickListenerForBanner onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public OnChangeListenerForBanner getOnChangeListenerForBanner() {
		return mOnChangeListener;
	}

	public void setOnChangeListenerForBanner(
			OnChangeListenerForBanner onChangeListener) {
		this.mOnChangeListener = onChangeListener;
	}
	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
	
}
