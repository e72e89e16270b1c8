/*
 * Grid version of the ranked section: it chooses between the rank and phone cell layouts by the
 * same rule as the list version and splits rows into two view types at position 2.
 * prepareConvertView runs the superclass preparation but returns the recycled view it was given,
 * not the superclass's result.
 */
package com.galdador.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdador.businessweek.sample.R;
import com.galdador.customize.Utils;

public class SectionDetailFragmentByRankGridItem extends SectionDetailFragmentForBWGridItem {

	@Override
	protected View inflateItemView(int position, ViewGroup parent) {
		View convertView = null;
		// The pad rank layout is used only for positions 0 and 1, and only when the customer value
		// is not "BWOner".
		if("BWOner".equals(Utils.getImplemetationHolder().getVariableStore().getCust()) || (position != 0 && position != 1)){
			convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article1,null);
		} else {
			convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.pad_rank_item,null);
		}
		return convertView;	
	}

	@Override
	protected View prepareConvertView(int position, ViewGroup parent,
			View recycledView) {
		// The superclass's return value is discarded, and the recycled view is returned.
		super.prepareConvertView(position, parent, recycledView);
		return recycledView;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are type 0 and all later rows are type 1.
		return (position < 2)?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	final Integer minImageWidth = 200;
	
	final Integer minImageHeight = 150;
}
