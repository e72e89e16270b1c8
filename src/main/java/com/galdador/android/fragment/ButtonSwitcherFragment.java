/*
 * Shows a section as two text tabs above a container, ll_forreplace, whose child fragment is
 * swapped between a free-articles view and a full/header view of the same section. Phones and
 * tablets get different SectionDetailFragment subclasses. buildTabs runs from onCreateViewBase and
 * loads the non-free view first. Because each new child copies the section reference, the section
 * must be set through the constructor or setSection before the view is created. callRefresh is
 * forwarded to whichever child currently fills the container, and subclasses can replace buildTabs
 * to build different tabs.
 */
package com.galdador.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseFragment;

import org.pribeno.rodata.ROSection;

public class ButtonSwitcherFragment extends BaseFragment {
	protected ROSection section;
	Boolean isShowAll;
	
	public ButtonSwitcherFragment(ROSection section){
		super();
		Boolean.valueOf(true);
		this.section = section;
	}
	
	public ButtonSwitcherFragment(){
		super();	
		Boolean.valueOf(true);
	}
	
	@Override
	public void callRefresh() {
		super.callRefresh();
		// Finds whatever fragment currently occupies ll_forreplace, which is the child last put
		// there by a replace call, and refreshes it too.
		BaseFragment fragment = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.ll_forreplace);
		if(fragment != null){
			fragment.callRefresh();
		}		
	}
	
	@Override
	public void onCreateBase(Bundle savedInstanceState){
		// The menu flag is set before the base setup runs. onCreateOptionsMenuBase then clears the
		// menu and inflates R.menu.main, so only that menu's items show.
		setHasOptionsMenu(true);
		super.onCreateBase(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenuBase(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}
	
	
	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.layoutempty, container, false);
      	View vIntervalAboveHeader = layoutView.findViewById(R.id.v_interval_above_header);
		View vIntervalBelowtab = layoutView.findViewById(R.id.v_interval_below_tab);
		View vIntervalBottom = layoutView.findViewById(R.id.v_interval_bottom);

      	// Tablets get a white background and visible spacer views. Phones hide the spacers. Each
      	// spacer is null-checked because the layout may not contain it.
      	if(!Utils.isDevicePhone()){
			layoutView.setBackgroundColor(Color.WHITE);

			if(vIntervalAboveHeader != null){
				vIntervalAboveHeader.setVisibility(View.VISIBLE);
			}
			if(vIntervalBelowtab != null){
				vIntervalBelowtab.setVisibility(View.VISIBLE);
			}
			if(vIntervalBottom != null){
				vIntervalBottom.setVisibility(View.VISIBLE);
			}
			
      	}else{
      		
			if(vIntervalAboveHeader != null){
				vIntervalAboveHeader.setVisibility(View.GONE);
			}
			if(vIntervalBelowtab != null){
				vIntervalBelowtab.setVisibility(View.GONE);
			}
			if(vIntervalBottom != null){
				vIntervalBottom.setVisibility(View.GONE);
			}
      	}
      	
		buildTabs(layoutView);
		return layoutView;
	}
	
	protected void buildTabs(View layoutView){
			TableLayout table = (TableLayout)layoutView.findViewById(R.id.tl_tablerow);
			// Stretching all columns, together with a column width of 0, splits the row evenly
			// between the two tabs.
			table.setStretchAllColumns(true);
			TableRow trh = new TableRow(activityRef.get());
			TableRow.LayoutParams params = new TableRow.LayoutParams(0,TableRow.LayoutParams.MATCH_PARENT);
			// 20dp turned into pixels, used as left and right padding on each tab.
			final int rigth_padding = (int) (20 * Utils.getDeviceDensity());
			params.span = 1;
			final TextView openTab = new TextView(activityRef.get());
			final TextView allTab = new TextView(activityRef.get());
			float fontScale = getResources().getConfiguration().fontScale;	

			openTab.setText("開放文章");
            // Turns the pixel dimension back into dp by dividing by density, then divides by
            // fontScale. For example, 28px at density 2.0 and fontScale 1.0 gives 14dp.
            openTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.font_smaller) /  Utils.getDeviceDensity() / fontScale);
            openTab.setGravity(Gravity.RIGHT);
            openTab.setClickable(true);
            openTab.setPadding(rigth_padding,0,rigth_padding,0);
            openTab.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
            openTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Each tab colours itself on and the other off before swapping the child. The
                    // first tab loads the free view (true), and the second loads the full view
                    // (false).
                    isShowAll = false;
                    TextView tv = (TextView) arg0;
                    
                    tv.setTextColor(getResources()
							.getColor(R.color.tv_section_selector_on));
                    allTab.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
					showSectionDetail(true);
                }
            });
            
			
			allTab.setText("全部文章");
			allTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.font_smaller) /  Utils.getDeviceDensity() / fontScale);
			allTab.setGravity(Gravity.LEFT);
			allTab.setClickable(true);
			allTab.setPadding(rigth_padding,0,rigth_padding,0);
			// The second tab starts in the on colour to match the initial showSectionDetail(false)
			// call at the end of buildTabs.
			allTab.setTextColor(getResources().getColor(R.color.tv_section_selector_on));
			//set event
			allTab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					isShowAll = true;
					TextView tv = (TextView) arg0;
					
					tv.setTextColor(getResources().getColor(R.color.tv_section_selector_on));
					openTab.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
					showSectionDetail(false);
				}
			});
			trh.addView(openTab,params);
			trh.addView(allTab,params);
			table.addView(trh);
			// Loads the default child as soon as the tabs exist, so the container is filled before
			// the view is returned.
			showSectionDetail(false);
			
	}
	
	/**
	 * Each call builds a new child instance, hands it this fragment's section and replaces the
	 * container's content under a tag named after its class. Any exception is printed and
	 * swallowed, which leaves the previous child in place.
	 */
	protected void showSectionDetail(boolean showFree){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SectionDetailFragment sectionDetail = null;
		 
		try {
			if(showFree){
				//SectionDetailFragmentByFree
		  		if (Utils.isDevicePhone()) {
					 sectionDetail = new SectionDetailFragmentByFree();
					 sectionDetail.setSection(section);
					 ft.replace(R.id.ll_forreplace, sectionDetail,"SectionDetailFragmentByFree");
					 ft.commit();
				}else{
					sectionDetail = new SectionDetailFragmentForGridByFree();
					sectionDetail.setSection(section);
					ft.replace(R.id.ll_forreplace,sectionDetail, "SectionDetailFragmentForGridByFree");
					ft.commit();
				}
	
			}else{
				//SectionDetailFragmentByHeader
		  		if (Utils.isDevicePhone()) {
					 sectionDetail = new SectionDetailFragmentByHeader();
					 sectionDetail.setSection(section);
					 ft.replace(R.id.ll_forreplace, sectionDetail,"SectionDetailFragmentByHeader");
					 ft.commit();
				}else{
					sectionDetail = new SectionDetailFragmentForGridByNormal();
					sectionDetail.setSection(section);
					ft.replace(R.id.ll_forreplace,sectionDetail, "SectionDetailFragmentForGridByNormal");
					ft.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActionBarInit() {
		super.setActionBarInit();
		if (activityRef != null && activityRef.get() != null ){
			// The action bar title is the section name. If no section is set, setPageUI is not
			// called.
			if(getSection()!=null) ((OnerMainBW)activityRef.get()).setPageUI(false,getSection().getSectionName());
		}
	}

	public ROSection getSection() {
		return section;
	}

	public void setSection(ROSection section) {
		this.section = section;
	}

}
