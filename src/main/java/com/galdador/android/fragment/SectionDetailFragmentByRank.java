/*
 * Shows a section's articles as a ranked list. The first two rows use the pad_rank_item layout
 * unless the customer value is "BWOner", in which case every row uses phone_section_article1. Rows
 * with an abstract get an image frame sized from the window size and minimum sizes, with its width
 * capped relative to its height; all other rows use the superclass sizing.
 */
package com.galdador.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.customize.Utils;

public class SectionDetailFragmentByRank extends SectionDetailFragmentForBW {


	@Override
	protected View createItemView(int position, ViewGroup parent) {
		View convertView = null;
		// A phone cell is used for every row when the customer value is "BWOner", and for every
		// row after the first two otherwise.
		if("BWOner".equals(Utils.getImplemetationHolder().getVariableStore().getCust()) || (position != 0 && position != 1)){
			convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article1,null);
		} else {
			convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.pad_rank_item,null);
		}
		return convertView;
	}
	
	@Override
	protected View prepareConvertView(int position, ViewGroup parent, View recycledView) {
		return super.prepareConvertView(position, parent, recycledView);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are type 0 and all later rows are type 1, matching the two types that
		// getViewTypeCount reports.
		return (position < 2)?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	protected Integer findFirstImagePosition() {
		// Returns null, so no first image position is reported.
		return null;
	}
	
	@Override
	public void setImageLayout(View view) {
		// Rows whose holder has no abstract view keep the superclass layout.
		SectionDetailAdapter.ViewHolder groupHolder = ((SectionDetailAdapter.ViewHolder)view.getTag());
		if(groupHolder.tvAbstract == null){
			super.setImageLayout(view);
		} else {
			// For example, on a 1080×1920 window at density 2.0 the frame starts at 324×192, is
			// raised to the minimums of 400×300, and since 400/300 ≈ 1.33 the ratio cap leaves it
			// at 400×300.
			Integer containerHeight = (int)(com.galdador.logger.Utils.Utils.getWindowSize().y  * 0.1);
			Integer containerWidth = (int)(com.galdador.logger.Utils.Utils.getWindowSize().x * 0.3);
			if(containerWidth < minImageWidth * com.galdador.logger.Utils.Utils.getDeviceDensity()) containerWidth = (int)(minImageWidth * com.galdador.logger.Utils.Utils.getDeviceDensity());
			if(containerHeight < minImageHeight * com.galdador.logger.Utils.Utils.getDeviceDensity()) containerHeight = (int)(minImageHeight * com.galdador.logger.Utils.Utils.getDeviceDensity());
			// The width is capped at 1.5 times the height.
			if((float)containerWidth / (float)containerHeight > 1.5f)containerWidth = (int) (containerHeight * 1.5);
			groupHolder.ll_imageFrame.getLayoutParams().width = (int) containerWidth;
			groupHolder.ll_imageFrame.getLayoutParams().height = (int) containerHeight;
		}
	}
	
	/**
	 * The minimums are multiplied by the device density before they are compared with pixel sizes.
	 */
	final Integer minImageWidth = 200;
	
	final Integer minImageHeight = 150;
}
