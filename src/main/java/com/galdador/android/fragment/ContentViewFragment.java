/*
 * A fragment that shows the section layout with its name bar and empty spacer hidden and a
 * background image chosen by section. The image is set only when a section ID was given through
 * setSectionID before the view is created. IDs -1 to -14 each map to their own drawable by
 * comparing the ID's text; any other ID gets the special-content default.
 */
package com.galdador.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdador.businessweek.sample.R;
import com.galdador.customize.Utils;
import com.libs.framworks.BaseFragment;
import com.libs.utils.ImplemetationHolder;

public class ContentViewFragment extends BaseFragment {

    /**
     * Stays null unless setSectionID is called, and while null no background image is set.
     */
    private Integer sectionID;

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        super.onCreateViewBase(inflater, container, savedInstanceState);

        // The layout is inflated without a parent container.
        return LayoutInflater.from(activityRef.get()).inflate(
                R.layout.section_2, null);
    }


    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);

        // Each lookup is null-checked, so a layout without one of these views still works.
        if (getMajorView() != null) {
            LinearLayout ll_section_name = (LinearLayout) getMajorView()
                    .findViewById(R.id.ll_section_name);
            if (ll_section_name != null) {
                ll_section_name.setVisibility(View.GONE);
            }

            LinearLayout ll_empty_space = (LinearLayout) getMajorView()
                    .findViewById(R.id.ll_empty_space);
            if (ll_empty_space != null) {
                ll_empty_space.setVisibility(View.GONE);
            }

            ImageView ibv_background = (ImageView) getMajorView()
                    .findViewById(R.id.iv_background);
            if (ibv_background != null && this.getSectionID() != null) {
                // Background image chosen by section ID.
                String sectionIDText = String.valueOf(this.getSectionID());
                // The ID is compared as text, so -11 becomes "-11" and selects
                // content_default_rank_week; any ID outside -1 to -14, positive ones included,
                // falls through to content_default_special, the same drawable as -13.
                ibv_background
                        .setBackgroundResource(
                                "-1".equals(sectionIDText) ?
                                        R.drawable.bw_icon_tw_cn :
                                        ("-2".equals(sectionIDText) ?
                                                R.drawable.bw_icon_cover :
                                                ("-3".equals(sectionIDText) ?
                                                        R.drawable.bw_icon_industry :
                                                        ("-4".equals(sectionIDText) ?
                                                                R.drawable.bw_icon_people :
                                                                ("-5".equals(sectionIDText) ?
                                                                        R.drawable.bw_icon_workplace :
                                                                        ("-6".equals(sectionIDText) ?
                                                                                R.drawable.bw_icon_finance :
                                                                                ("-7".equals(sectionIDText) ?
                                                                                        R.drawable.bw_icon_alive :
                                                                                        ("-8".equals(sectionIDText) ?
                                                                                                R.drawable.bw_icon_study :
                                                                                                ("-9".equals(sectionIDText) ?
                                                                                                        R.drawable.bw_icon_focus :
                                                                                                        ("-10".equals(sectionIDText) ?
                                                                                                                R.drawable.content_default_rank_day :
                                                                                                                ("-11".equals(sectionIDText) ?
                                                                                                                        R.drawable.content_default_rank_week :
                                                                                                                        ("-12".equals(sectionIDText) ?
                                                                                                                                R.drawable.content_default_rank_month :
                                                                                                                                ("-13".equals(sectionIDText) ?
                                                                                                                                        R.drawable.content_default_special :
                                                                                                                                        ("-14".equals(sectionIDText) ?
                                                                                                                                                R.drawable.content_default_free :
                                                                                                                                                R.drawable.content_default_special
                                                                                                                                        ))))))))
                                                                                ))))));
            }
        }
    }

    public Integer getSectionID() {
        return sectionID;
    }

    public void setSectionID(Integer sectionID) {
        this.sectionID = sectionID;
    }

    /**
     * Delegates to the shared holder from the customize Utils.
     */
    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }
}
