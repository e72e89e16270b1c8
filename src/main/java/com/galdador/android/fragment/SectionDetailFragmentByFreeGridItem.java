/*
 * Grid variant of the free section list: it keeps only items not of type "1" from each incoming
 * page, and caches a header list of random images of types "0" and "2" from the section manager.
 */
package com.galdador.android.fragment;

import com.galdador.logger.Utils.MyArrayList;

import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROContent;

public class SectionDetailFragmentByFreeGridItem extends SectionDetailFragmentByHeaderGridItem {

    private MyArrayList<ROContent> headerContentList;

    @Override
    protected MyArrayList<ROContent> getHeaderContentList() {
        // The header list is fetched only on first use, unless the manager returned null.
        if (headerContentList == null) {
            List<String> contentTypes = new ArrayList<String>();
            contentTypes.add("0");
            contentTypes.add("2");
            headerContentList = getImplemetationHolder().getROSectionManager().getRndImageFromContent(
                    getSection().getSectionID(), 0.9d, 1.5d, 0.5d , 3, contentTypes
            );
        }
        return headerContentList;
    }

    @Override
    public void addPagesArticlesListFragment(MyArrayList<ROContent> contents, String nextPageKey, String searchKeyword ) {
        if(contents!=null){
            MyArrayList<ROContent> filter = new MyArrayList<ROContent>();
            for(ROContent content:contents ){
                if( !content.getType().equals("1") ){
                    filter.add(content);
                }
            }

            // A page made only of type "1" items triggers loadMoreContents on the view adapter
            // instead of being passed to the base.
            if( filter.size() == 0 ){
                this.getViewAdapter().loadMoreContents();
                return;
            }
            super.addPagesArticlesListFragment( filter, nextPageKey, searchKeyword );
        }
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {

        return null;
    }
}
