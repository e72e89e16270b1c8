/*
 * Hosts one SectionViewBT header for a type-2 section, chosen by the index passed to newInstance.
 * The section and the view are each created lazily and cached. A click blocks further clicks and
 * opens the section's list, in TabPageActivity on phones or SectionDetailBT otherwise, passing the
 * section name and ID. onResumeBase lifts the block and loads the image if none is shown.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.galdador.baseObjects.RootActivity;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.ui.phone.SectionDetailBT;
import com.galdador.linking.businesstoday.main.views.SectionViewBT;
import com.galdador.linking.businesstoday.main.views.TabPageActivity;
import com.galdador.newone.android.ui.BaseSectionView;
import com.libs.framworks.BaseFragment;

import org.pribeno.rodata.ROSection;

public class BaseSectionViewFragment extends BaseFragment implements BaseSectionView.onClickHandler {
	private static String KEY_OF_FRAGMENT_INDEX = "fragmentIndex";
	SectionViewBT majorView2;
	
	public static BaseSectionViewFragment  newInstance(int fragmentID) {
		BaseSectionViewFragment fragment = new BaseSectionViewFragment();
	    Bundle bundle = new Bundle();
	    bundle.putInt(KEY_OF_FRAGMENT_INDEX, fragmentID);
	    fragment.setArguments(bundle);
	    return fragment;
	}
	
	public int  getFragmentID() {
		// Defaults to 0 when the key is missing. Without newInstance, getArguments() is null and
		// this call throws.
		return getArguments().getInt(KEY_OF_FRAGMENT_INDEX, 0);
	}
	
	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return  Utils.getImplemetationHolder();
	}
	
	public RootActivity  getRootActivity() {
		return (RootActivity)activityRef.get();
	}
	
	@Override
	public SectionViewBT getMajorView() {
		if(majorView2 == null) {
			// Built on first call, which needs getSection, and through it the fragment arguments,
			// to resolve.
			majorView2 = new SectionViewBT( this, getRootActivity(), getSection(), 100, 100, R.layout.header_section,0.1, getImplemetationHolder() );
		}
		return this.majorView2;
	}
	
	private ROSection section;
	protected ROSection getSection() {
		if (section == null)
			section = getImplemetationHolder().getSectionListByType(2).get(getFragmentID());
		return section;
	}
	
	@Override
	public void onBaseSectionViewClick(BaseSectionView view) {
		// Uses majorView2 directly, so getMajorView must have run first. Clicks stay blocked until
		// onResumeBase clears the flag.
		majorView2.disableClick = true;
		ROSection sectionData = view.getSectionData();
		Intent intent;
		if(com.galdador.logger.Utils.Utils.isDevicePhone()){
			intent = new Intent(view.getContext(), TabPageActivity.class);
		}else{
			intent = new Intent(view.getContext(), SectionDetailBT.class);
		}
		intent.putExtra("listTitleName",sectionData.getSectionName());
		intent.putExtra("SECTIONID", sectionData.getSectionID());
		view.getContext().startActivity(intent);
	}
	
	@Override
	public void onResumeBase() {
		super.onResumeBase();
		// The image is reloaded only when the view has no first image content yet.
		if(getMajorView().getFirstImageContent() == null) {
			getMajorView().updateImage();
		}
		getMajorView().disableClick = false;
	}
}
