/*
 * Feeds a ViewPager a fixed three pages, each a fresh ContentViewFragment carrying the same
 * section ID, and gives every indicator tab the same icon. The section ID is read only when a page
 * is created, so it must be set before the pager asks for items.
 */
package com.galdador.customize;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galdador.android.fragment.ContentViewFragment;
import com.galdador.businessweek.sample.R;
import com.viewpagerindicator.IconPagerAdapter;

public class ViewPagerAdapterHeader extends FragmentStatePagerAdapter implements IconPagerAdapter {
   private Integer sectionID;

   public ViewPagerAdapterHeader(FragmentManager fm) {
      super(fm);
   }

   public ViewPagerAdapterHeader(FragmentManager fm, Integer iSectionID) {
      super(fm);
      this.setSectionID(iSectionID);
   }

   @Override
   public int getCount() {

      // Fixed count; the position passed to getItem does not change the fragment it builds.
      return 3;
   }

   @Override
   public int getIconResId(int index) {
     
         return R.drawable.icon_indicator;
   }

   @Override
   public ContentViewFragment getItem(int ix) {
      // The adapter may call getItem again to rebuild a page, and a rebuilt page picks up the
      // section ID current at that moment.
      ContentViewFragment cp = new ContentViewFragment();
      cp.setSectionID(getSectionID());
      return cp;
   }

   public Integer getSectionID() {
      return sectionID;
   }

   public void setSectionID(Integer sectionID) {
      this.sectionID = sectionID;
   }

}
