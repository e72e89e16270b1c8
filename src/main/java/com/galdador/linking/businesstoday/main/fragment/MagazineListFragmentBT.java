/*
 * Lists magazine articles as a grid in which each external section gets a full-width title row
 * ahead of its articles, and the first article of a fresh list becomes a full-width header. Pages
 * are read from the local store in getSortOrder order. Further pages are fetched from the network,
 * stored locally if the section did not change meanwhile, and then read back from local storage.
 * prepareAddPageItems turns each page into grid rows and uses adapterClasses to remember across
 * pages which sections already have a title; the view callbacks give title rows their own layout
 * and make them ignore clicks.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.interfaces.IViewSetter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseGridViewFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

public class MagazineListFragmentBT extends ArticlesListFragmentBT {
    /**
     * Sections that already have a title row; null means none yet, and it is reset on the first
     * page or on a loadRestNew load.
     */
    protected ArrayList<String> adapterClasses = null;

    @Override
    public MyArrayList<ROContent> prepareAddPageItems(MyArrayList<ROContent> records, String loadMode, String collectionSectionID) {
        // Null input is passed back unchanged and nothing is notified.
        if (records == null) {
            return records;
        }
        MyArrayList<ROContent> list = new MyArrayList<>();

        if (records.size() > 0) {

            int savedItemCount = getViewAdapter().getSourceDataSet().size();
            String externalSection = null;

            // A fresh list (empty adapter or loadRestNew) forgets earlier titles and turns the
            // first record into the header. The same object is inserted again at index 0; since
            // its view type is now header, the loop below skips both copies, so that record gets
            // no title row.
            if (savedItemCount == 0 || loadMode.equals("loadRestNew")) {
                adapterClasses = null;
                ROContent header = records.get(0);
                if (header != null) {
                    header.setViewtype(ViewTypes.headerView.name());
                    header.setWeight(BaseGridViewFragment.MaxGridColumns);

                    records.add(0, header);
                    list.add(header);
                }
            }

            for (ROContent row: records) {

                if (row.getViewtype().equals(ViewTypes.headerView.name())) {
                    continue;
                }

                // Rows already in the adapter are dropped unless the whole list is being replaced.
                if (getViewAdapter().getSourceDataSet().containsKey(row.getId()) && !loadMode.equals("loadRestNew")) {
                    continue;
                } else if (getViewAdapter().getSourceDataSet() != null &&
                        ((row.getExternalSection().equals(externalSection)) || getAdapterClasses().contains(row.getExternalSection())) ) {
                    // Same external section as before: no new title row
                    list.add(row);
                    continue;
                }

                // First row of a section not seen yet: remember the section, then emit a title row
                // followed by the row. For records in sections A, A, B the output is title A, a1,
                // a2, title B, b1; a later page starting with more A rows adds them with no new
                // title.
                externalSection = row.getExternalSection();
                getAdapterClasses().add(row.getExternalSection());

                ROContent magazineTitle = new ROContent();
                // The "_class" suffix marks title rows; onItemClick relies on it to ignore them.
                magazineTitle.setId(row.getId() + "_class");
                magazineTitle.setWeight(BaseGridViewFragment.MaxGridColumns);
                magazineTitle.setExternalSectionName(row.getExternalSectionName());
                magazineTitle.setDateTime(row.getDateTime());
                magazineTitle.setViewtype(ViewTypes.Magazine.name());
                list.add(magazineTitle);
                list.add(row);

            }

        }

        if (list.size() > 0) {

            // Weights and arrangement are applied only to the rows built for this page, with the
            // header type passed in as the special case.
            if (isAsymmetricGrid()) {
                list = this.applyAsymmetricWeightsByType(list, isAsymmetricGrid(), ViewTypes.headerView.name());
                this.arrangeAsymmetricItems(list);
            }

            // The adapter's existing rows are cleared when the list is being replaced or the
            // mapping table must be cleared.
            if (loadMode.equals("loadRestNew") || this.shouldClearMappingTable())
                getViewAdapter().clearList();
        }

        if (list.size() > 0) {
            getViewAdapter().notifyDataSetChanged();
        }

        return list;
    }

    private ArrayList<String> getAdapterClasses() {
        if (adapterClasses == null) {
            adapterClasses = new ArrayList<>();
        }
        return adapterClasses;
    }

    @Override
    protected MyArrayList<ROContent> getLocalContents(String sectionID, Integer offset, Integer quantity, boolean isLoadRest) {
        MyArrayList<ROContent> list = new MyArrayList<>();

        if (getSection() != null) {
            LinkedHashMap<String, ROContent> records = getImplemetationHolder().getROContentManager().getContentsByOrderWeightFromLocal(sectionID, offset, quantity, getSortOrder());
            list.addAll(records.values());
        }

        // On the first load of a section that has no recorded last update, the first row's update
        // time becomes the section's last update time.
        if (getSection() != null && TextUtils.isEmpty(getSection().getLastUpdate()) && getViewAdapter().getSourceDataSet().size() == 0) {
            if (list.size() > 0) {
                setLastUpdateTime(list.get(0).getUpdTime());
            }
        }

        return list;
    }

    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer offset, Integer quantity) {
        return getLocalContents(getSection().getSectionID(), offset, quantity, true);
    }

    @Override
    protected void onItemClick(View v, ROContent item, int position) {
        // Title rows ignore clicks; any other item whose ID contains that text would also be
        // ignored.
        if (!item.getId().contains("_class")) { // Class Item Not Clickable
            super.onItemClick(v, item, position);
        }
    }

    @Override
    public View createConvertViewBaseGridView(int position, ViewGroup parent, ROContent row) {
        View targetView = super.createConvertViewBaseGridView(position, parent, row);

        // Rows whose view type ordinal is 3 replace the base view with the magazine_list_item
        // layout.
        ViewTypes viewType = ViewTypes.fromCode(this.getItemViewType(position));

        if (viewType.ordinal() == 3) {
            targetView = getActivity().getLayoutInflater().inflate(R.layout.magazine_list_item, null);
        }

        return targetView;
    }

    @Override
    public View updateConvertViewBaseGridView(int position, ViewGroup parent, View targetView, ROContent row) {
        // The base update always runs first; for ordinal 3 its result is discarded and the local
        // setter fills the view instead.
        View cvInherited = super.updateConvertViewBaseGridView(position, parent, targetView, row);

        ViewTypes viewType = ViewTypes.fromCode(this.getItemViewType(position));

        if (viewType.ordinal() == 3) {
            return this.updateConvertViewBaseGridViewLocal(position, parent, targetView, row);
        }

        //--Follow Base Strategy
        return cvInherited;
    }

    private View updateConvertViewBaseGridViewLocal(int position, ViewGroup parent, View v, final ROContent row) {
        // Each setter hides or clears its target in clearView and fills it in setView, showing the
        // subcategory block and the row's external section name.
        SetView(position, v, R.id.v_subcategory, new IViewSetter<View>() {
            @Override
            public boolean clearView(View target) {
                target.setVisibility(View.GONE);
                return false;
            }
            @Override
            public void setView(View target) {
                target.setVisibility(View.VISIBLE);
            }
        });
        SetView(position, v, R.id.tv_subcategory, new IViewSetter<TextView>() {
            @Override
            public boolean clearView(TextView target) {
                target.setText(null);
                return false;
            }
            @Override
            public void setView(TextView target) {
                target.setText(row.getExternalSectionName());
            }
        });
        return v;
    }

    @Override
    public MyArrayList<ROContent> getContentsFromRestMore(Integer offset, Integer quantity) {
        System.out.println("magazine load from rest more");

        MyArrayList<ROContent> list = new MyArrayList<>();

        // The oldest locally stored row supplies the paging key: its ID when it has a section ID,
        // otherwise an empty string.
        ROContent oldestRow = getImplemetationHolder().getROContentManager().getOldestExternalSectionContentFromLocal(getSection().getSectionID());
        String SortOrder = !android.text.TextUtils.isEmpty(oldestRow.getSectionID()) ? oldestRow.getId() : "";
        // Captures the section ID before the request, so the response can be checked against the
        // section that is current when it returns.
        String restfulRequest = getSection().getSectionID();

        LinkedHashMap<String, ROContent> contentsByOrderWeightFromNetwork = null;
        try {
            // A network failure is printed and leaves the result null, so the method returns null.
            contentsByOrderWeightFromNetwork = getImplemetationHolder().getROContentManager().getContentsBySectionIDFromNetwork(getSection().getSectionID(), offset, quantity, "3", SortOrder, "", "OrderWeight", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (contentsByOrderWeightFromNetwork != null && contentsByOrderWeightFromNetwork.size() > 0
                && !shouldClearMappingTable()) {

            // Store only if the section did not change during the request
            if (getSection() != null && restfulRequest.equals(getSection().getSectionID())) {
                getImplemetationHolder().getROContentManager().updateLocal(contentsByOrderWeightFromNetwork, getSection().getSectionID());
            } else {
                contentsByOrderWeightFromNetwork.clear();
            }
            // The page is read back from local storage in both branches, so the returned list
            // holds what the store has, not the raw response.
            list = getContentsFromLocal(offset, quantity);
        } else {
            // Null means no new rows; this also happens whenever shouldClearMappingTable is true.
            list = null;
        }

        return list;
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        System.out.println("magazine get New");
        return super.getUpdatedContentsFromRest();
    }

    @Override
    protected String getSortOrder() {
        // SQL ordering: weight descending, then external section, then ID. Within one weight, a
        // section's rows stay adjacent, so in prepareAddPageItems they follow a single title row.
        return "asm.OrderWeight DESC, a.ExternalSection ASC, a.ID ASC";
    }

    @Override
    public void onSaveInstanceStateArticleListViewFragment(Bundle outState) {
        super.onSaveInstanceStateArticleListViewFragment(outState);

        // Saves the current section as JSON under "section", next to the base state.
        outState.putString("section", Utils.toJson(this.getSection(), true));
    }
}
