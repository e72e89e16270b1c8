/*
 * Picks which section detail fragment fills the replace container, based on whether the section is
 * a header and whether the device is a phone. Each of the four combinations creates its own
 * fragment class, gives it the inherited section and commits a replace under its own tag.
 */
package com.galdador.android.fragment;

import androidx.fragment.app.FragmentTransaction;

import com.galdador.businessweek.sample.R;
import com.galdador.logger.Utils.Utils;

public class ButtonSwitcherFragmentGridItem extends ButtonSwitcherFragment {

    @Override
    protected void showSectionDetail(boolean isHeader) {
        // The transaction is begun outside the try block, so only failures while building or
        // committing it are caught and printed.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        try{
            // A true flag selects the "Free" fragments and false selects the "Header" (phone) or
            // "Normal" (other devices) ones.
            if (isHeader) {
                if (Utils.isDevicePhone()) {
                    SectionDetailFragmentByFreeGridItem sectionDetailFragmentFree = new SectionDetailFragmentByFreeGridItem();
                    sectionDetailFragmentFree.setSection(section);

                    transaction.replace(R.id.ll_forreplace,
                            sectionDetailFragmentFree,
                            "SectionDetailFragmentByFree");
                } else {
                    SectionDetailFragmentForGridByFree sectionDetailFragmentFree = new SectionDetailFragmentForGridByFree();
                    sectionDetailFragmentFree.setSection(section);

                    transaction.replace(R.id.ll_forreplace,
                            sectionDetailFragmentFree,
                            "SectionDetailFragmentForGridByFree");
                }
                transaction.commit();
            } else {
                if (Utils.isDevicePhone()) {
                    SectionDetailFragmentByHeaderGridItem sectionDetailFragment = new SectionDetailFragmentByHeaderGridItem();
                    sectionDetailFragment.setSection(section);

                    transaction.replace(R.id.ll_forreplace,
                            sectionDetailFragment,
                            "SectionDetailFragmentByHeader");
                } else {
                    SectionDetailFragmentForGridByNormal sectionDetailFragment = new SectionDetailFragmentForGridByNormal();
                    sectionDetailFragment.setSection(section);

                    transaction.replace(R.id.ll_forreplace,
                            sectionDetailFragment,
                            "SectionDetailFragmentForGridByNormal");
                }

                transaction.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
