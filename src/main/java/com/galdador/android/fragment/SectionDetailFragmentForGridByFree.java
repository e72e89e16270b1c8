/*
 * Filters each page of contents before adding it, dropping items whose type is 1. A null page is
 * ignored, and a page left empty after filtering triggers another load-more from the adapter
 * instead of being added.
 */
package com.galdador.android.fragment;

import com.galdador.logger.Utils.MyArrayList;

import org.pribeno.rodata.ROContent;

public class SectionDetailFragmentForGridByFree extends SectionDetailFragmentForGridByNormal {
        @Override
        public void addPages(MyArrayList<ROContent> pages, String key, String section)
        {
            MyArrayList<ROContent> tmp = new MyArrayList<>();

            if(pages!=null) {
                for (ROContent content : pages) {
                    if (!content.getType().equals("1")) {
                        tmp.add(content);
                    }
                }

                if(tmp.size() == 0)
                {
                    this.getBaseListViewAdaptor().loadMoreContents();
                }
                else {
                    super.addPages(tmp, key, section);
                }
            }
        }
}
