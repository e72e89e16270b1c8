/*
 * Grid tile for a section that customises the base section view. It tags each tile according to
 * its section type and turns off press effects, random animation and forced root touch handling.
 * Its content pick returns the section's first content that has an image, so the chosen item is
 * fixed rather than random.
 */
package com.galdador.android.container;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.businessweek.sample.R;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseSectionView;
import com.galdador.util.ImplemetationHolder;
import com.libs.userInterfaces.AutoFitTextView;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionViewBW extends BaseSectionView {

	public SectionViewBW(onClickHandler clickHandler, Activity activity, ROSection sectionData, int postion, int sectionCount, int gridRow, Double ratio, ImplemetationHolder holder) {
		super(clickHandler, activity, sectionData, postion, sectionCount, gridRow, ratio, holder);

		tv_title_name.setEllipsize(TextUtils.TruncateAt.END);

		ImageView iv_section_left_edge = (ImageView) inflatedView.findViewById(R.id.iv_section_left_edge);
		TextView tv_section_name = (TextView) inflatedView.findViewById(R.id.tv_section_name);
		// The size cap is applied only when the view's class is exactly AutoFitTextView; a
		// subclass does not match.
		if (tv_section_name.getClass() == AutoFitTextView.class)
			((AutoFitTextView) tv_section_name).maxSizeSp = 34;
		// Types 100001 and 2 get a fixed label from resources with a tag background. Types 3 and 4
		// show the section name with a phone or tablet edge image. Types 1 and 4 hide the title.
		// Any other type keeps the base layout.
		switch (sectionData.getType()) {
		case 100001:
			tv_section_name.setText(getResources().getString(R.string.section_flag_type_100001));
			tv_section_name.setBackgroundResource(R.drawable.main_special_collection_tag);
			break;
		case 1:
			if (tv_title_name != null)
				tv_title_name.setVisibility(View.GONE);
			break;
		case 2: // rank section is type 2
			tv_section_name.setText(getResources().getString(R.string.section_flag_type_2));
			tv_section_name.setBackgroundResource(R.drawable.main_rank_tag);
			break;
		case 3: // feature section is type 3
			if (iv_section_left_edge != null) {
				iv_section_left_edge.setImageResource((Utils.isDevicePhone()) ? R.drawable.main_section_feature_tag_phone : R.drawable.main_section_feature_tag_pad);
			}

			tv_section_name.setText(sectionData.getSectionName());
			break;
		case 4: // free section is type 4
			if (tv_title_name != null)
				tv_title_name.setVisibility(View.GONE);

			if (iv_section_left_edge != null) {
				iv_section_left_edge.setImageResource((Utils.isDevicePhone()) ? R.drawable.main_section_free_tag_phone : R.drawable.main_section_free_tag_pad);
			}

			tv_section_name.setText(sectionData.getSectionName());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isPressEffectEnabled() {
		return false;
	}

	@Override
	protected void startRandomAnimation() {
	}

	@Override
	protected ROContent pickRandomContent() {
		// Delegates the pick to the content manager by section ID, so repeated calls return the
		// same content.
		return implementationHolder.getROContentManager().getFirstContentWithImage(sectionData.getSectionID());
	}

	@Override
	public boolean isForceRootViewTouchEvent() {
		return false;
	}

}
