/*
 * Merges the contents of every section whose type equals CLASS (2 by default). Each loader loops
 * over those sections and calls setSection for each so the superclass loads that section's
 * contents. The results are concatenated and sorted newest first, and section is left as the last
 * section looped.
 */
package com.galdador.custmizeUI.fragments;

import com.galdador.logger.Utils.MyArrayList;

import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

/**
 * 合併同類型所有section內容的fragment
 *
 */
public abstract class SectionDetailFragmentByClass extends SectionDetailFragment {

    /**
     * section類型
     */
    private int CLASS = 2;

    /**
     * 按日期排序
     *
     * @param sortList sortList
     * @return MyArrayList<ROContent>
     */
    protected MyArrayList<ROContent> sortByDateDesc(MyArrayList<ROContent> sortList) {
        // In-place bubble sort, O(n²), that moves later dates toward the front. For dates [1,3,2]:
        // 3 swaps ahead of 1 to give [3,1,2], then 2 ahead of 1 to give [3,2,1]. An item with a
        // null DateTime is never swapped, so it stays put and can block ordering across it.
        for (int i = 0; i < sortList.size() - 1; i++) {
            for (int j = sortList.size() - 1; j > i + 0; j--) {
                if (sortList.get(j).getDateTime() != null && sortList.get(j - 1).getDateTime() != null && sortList.get(j).getDateTime().compareTo(sortList.get(j - 1)
                        .getDateTime()) > 0) {
                    ROContent temp = sortList.get(j - 1);
                    sortList.remove(j - 1);
                    // Removing j-1 shifts the element at j down, so re-adding at j swaps the two
                    // neighbours.
                    sortList.add(j, temp);
                }
            }
        }
        return sortList;
    }

    protected List<ROSection> getSectionsByType(int type) {

        List<ROSection> list = new ArrayList<>();

        // The holder's list is filtered by type again, so only exact matches are kept.
        for (ROSection section : getImplemetationHolder().getSectionListByType(type)) {
            if (section.getType() == type) {
                list.add(section);
            }
        }
        return list;
    }

    /**
     * @return section類型
     */
    public int getCLASS() {
        return CLASS;
    }

    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer page, Integer amount) {
        MyArrayList<ROContent> localTotal = new MyArrayList<>();
        for (ROSection tempSection : getSectionsByType(CLASS)) {
            setSection(tempSection);
            localTotal.addAll(super.loadLocalContents(tempSection.getSectionID(), page, amount));
        }
        return sortByDateDesc(localTotal);
    }

    @Override
    public MyArrayList<ROContent> getContentsFromRest(Integer page, Integer amount) {
        MyArrayList<ROContent> total = new MyArrayList<>();
        for (ROSection tempSection : getSectionsByType(CLASS)) {
            setSection(tempSection);
            total.addAll(super.getContentsFromRest(page, amount));
        }
        return sortByDateDesc(total);
    }

    @Override
    public ROSection getSection() {
        return section;
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        MyArrayList<ROContent> total = new MyArrayList<>();
        for (ROSection tempSection : getSectionsByType(CLASS)) {
            setSection(tempSection);
            total.addAll(super.getUpdatedContentsFromRest());
        }

        return sortByDateDesc(total);
    }

    @Override
    protected boolean hasNoLocalContents() {
        boolean result = false;

        for (ROSection tempSection : getSectionsByType(CLASS)) {
            result = !getImplemetationHolder().getROContentManager().hasLocalContentsData(tempSection.getSectionID());
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * @param cLASS section類型
     */
    public void setCLASS(int cLASS) {
        CLASS = cLASS;
    }
}
