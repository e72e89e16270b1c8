/*
 * Replaces the parent's two tabs with one tab per ROSection in a list, loaded from
 * getSectionListByType(typeInt) unless setSectionlist supplied one earlier. A tab click recolours
 * every tab, updates the action bar's custom title and swaps in a rank-mode detail fragment for
 * that section. Phones and tablets use different fragment classes. The first section shown is the
 * one preset through setSection, or else the first in the list.
 */
package com.galdador.android.fragment;

import android.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;

import java.util.List;

import org.pribeno.rodata.ROSection;

public class ButtonSwitcherFragmentForRank extends ButtonSwitcherFragment {
	private boolean isShowRank = false; 
	private List<ROSection> sectionlist;
	/**
	 * The type number passed to getSectionListByType. It only takes effect if setTypeInt is called
	 * before the view is built and no list was supplied.
	 */
	private int typeInt = 2;
	TextView titleView;
		
	public ButtonSwitcherFragmentForRank (){
		super();
	}
	
	
	@Override
	protected void buildTabs(View layoutView){
		
		ActionBar actionBar =  ((android.app.Activity)activityRef.get()).getActionBar();
		if(actionBar!=null){
			// Assumes the action bar has a custom view containing tv_ab_custom_title. Without an
			// action bar, titleView stays null and title updates are skipped.
			titleView =  (TextView)actionBar.getCustomView().findViewById(R.id.tv_ab_custom_title);
		}
		// The list is loaded lazily, only when none was injected, so setSectionlist must be called
		// before view creation to have any effect.
		if(sectionlist == null){
			sectionlist = ((ImplemetationHolder)getImplemetationHolder()).getSectionListByType(typeInt);
		}
		 
			TableLayout table = (TableLayout)layoutView.findViewById(R.id.tl_tablerow);
			final TableRow trh = new TableRow(activityRef.get());
			TableRow.LayoutParams params = new TableRow.LayoutParams(0,TableRow.LayoutParams.MATCH_PARENT);
			final int rigth_padding = (int) (20 * Utils.getDeviceDensity());
			params.span = 1;
			
			for (int i = 0; i < sectionlist.size(); i++) {
				TextView tv = new TextView(activityRef.get());
				// The list position stored as the tag is what the click handler uses to look up
				// its section again.
				tv.setTag(i);
				tv.setText(sectionlist.get(i).getSectionName());
				float fontScale = getResources().getConfiguration().fontScale;			
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.font_smaller) / Utils.getDeviceDensity() / fontScale);
	            tv.setGravity(Gravity.CENTER);
	            tv.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
	            tv.setClickable(true);
	            tv.setPadding(rigth_padding,0,rigth_padding,0);

	            trh.addView(tv);
				//set event
				tv.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View arg0) {
	                    int currSectionIndex = (Integer) arg0.getTag();
	                    if(titleView != null)
	                    	titleView.setText(sectionlist.get(currSectionIndex).getSectionName());

	                    // Child i of the row is assumed to be tab i, because the row holds only
	                    // these TextViews, added in list order.
	                    for (int i = 0; i < sectionlist.size(); i++) {
	                		((TextView)trh.getChildAt(i)).setTextColor(getResources().getColor(currSectionIndex==i?R.color.tv_section_selector_on:R.color.tv_section_selector_off));
	                    }
						fragmentTransactionForSection(sectionlist.get(currSectionIndex));
	                }
	            });
			}
			trh.setGravity(Gravity.CENTER);
			table.addView(trh);
			// Falls back to the first listed section when none was preset. With an empty list and
			// no preset section, get(0) throws.
			setSection((getSection() != null) ? getSection() : sectionlist.get(0));
			// indexOf compares with equals. A preset section not in the list gives -1, so no tab
			// is highlighted, but that section is still loaded.
			int getIndex = sectionlist.indexOf(getSection());
			if(getIndex >= 0 && trh.getChildAt(getIndex) != null){
				((TextView)trh.getChildAt(getIndex)).setTextColor(getResources().getColor(R.color.tv_section_selector_on));
			}
			fragmentTransactionForSection(getSection());
		
	}
	
	/**
	 * Sets the title, then replaces the container with a new detail fragment in rank mode.
	 * Exceptions are printed and swallowed, so the previous child stays if the transaction fails.
	 */
	public void fragmentTransactionForSection(ROSection section){
		if(titleView != null)
			titleView.setText(section.getSectionName());
		SectionDetailFragment sectionDetail = null;
		try {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(Utils.isDevicePhone()){
				sectionDetail = new SectionDetailFragmentForBW();
				sectionDetail.setSection(section);
				sectionDetail.setisShowRank(true);
				ft.replace(R.id.ll_forreplace,sectionDetail, "SectionDetailFragmentForBW");
				ft.commit();
			}else{
				sectionDetail = new SectionDetailFragmentByRank();
				sectionDetail.setSection(section);
				sectionDetail.setisShowRank(true);
				ft.replace(R.id.ll_forreplace,sectionDetail, "SectionDetailFragmentByRank");
				ft.commit();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<ROSection> getSectionlist() {
		return sectionlist;
	}

	public void setSectionlist(List<ROSection> sectionlist) {
		this.sectionlist = sectionlist;
	}

	public boolean isShowRank() {
		return isShowRank;
	}

	public void setShowRank(boolean isShowRank) {
		this.isShowRank = isShowRank;
	}

	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}
	
}
