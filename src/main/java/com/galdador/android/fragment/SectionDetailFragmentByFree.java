/*
 * Section list variant that drops items of type "1" from every incoming page and builds its header
 * from random images of content types "0" and "2". When a whole page is filtered away, it asks the
 * adapter for the next page instead of adding an empty one. It reports no first image position
 * (-1) and returns null for updated contents.
 */
package com.galdador.android.fragment;

import com.galdador.logger.Utils.MyArrayList;

import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROContent;

public class SectionDetailFragmentByFree extends SectionDetailFragmentByHeader {

    private MyArrayList<ROContent> headerContentList;

    @Override
    protected Integer findFirstImagePosition(){
        return -1;
    }

    @Override
    protected MyArrayList<ROContent> getHeaderContentList() {
        // Fetched once and kept in headerContentList; later calls return the same list, or fetch
        // again if the manager returned null.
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
    public void addPages(MyArrayList<ROContent> contents, String nextPageKey, String searchKeyword ) {
        if(contents!=null){
            MyArrayList<ROContent> filter = new MyArrayList<ROContent>();
            for(ROContent content:contents ){
                if( !content.getType().equals("1") ){
                    filter.add(content);
                }
            }
            // A page made only of type "1" items triggers loadMoreContents and never reaches the
            // base addPages.
            if( filter.size() == 0 ){
                this.getBaseListViewAdaptor().loadMoreContents();
                return;
            }
            super.addPages( filter, nextPageKey, searchKeyword );
        }
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {

        return null;
    }
}
