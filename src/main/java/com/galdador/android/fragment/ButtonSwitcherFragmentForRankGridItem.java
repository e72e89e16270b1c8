/*
 * Builds a centered row of tappable text tabs, one per section, and swaps a section detail
 * fragment into the replace container when a tab is tapped. The sections come from setSectionlist
 * or, if none were set before the tabs are built, from the implementation holder by typeInt. Each
 * tab holds its list index as its tag. A tap recolors the tabs, sets the action bar title and
 * calls fragmentTransactionForSection. After building, the current section, or else the first, is
 * highlighted and shown the same way.
 */
package com.galdador.android.fragment;

import android.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.SectionDetailFragmentGridItem;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;

import java.util.List;

import org.pribeno.rodata.ROSection;

public class ButtonSwitcherFragmentForRankGridItem extends
        ButtonSwitcherFragmentGridItem {

    TextView titleView;

    /**
     * Must be set through setSectionlist before buildTabs to replace the holder lookup, since
     * buildTabs only loads a list while this is null.
     */
    private List<ROSection> sectionlist;
    private boolean isShowRank = false;
    /**
     * Passed to getSectionListByType when the list is loaded, so setTypeInt only matters if it is
     * called before buildTabs.
     */
    private int typeInt = 2;

    @Override
    protected void buildTabs(View v) {

        // The title view is found only when the activity has an action bar; every later use checks
        // it for null.
        ActionBar actionBar = activityRef.get().getActionBar();
        if (actionBar != null) {
            titleView = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.tv_ab_custom_title);
        }

        if (sectionlist == null)
            sectionlist = ((ImplemetationHolder) getImplemetationHolder())
                    .getSectionListByType(typeInt);

        TableLayout tl_tab_container = (TableLayout) v
                .findViewById(R.id.tl_tablerow);

        final TableRow tableRow = new TableRow(activityRef.get());
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.MATCH_PARENT);
        // Twenty dp in pixels, used as left and right padding; at density 2 this is 40px.
        int tag_paddingRight = (int) (20 * Utils.getDeviceDensity());
        lp.span = 1;


        for (int i = 0; i < sectionlist.size(); i++) {
            final TextView b = new TextView(activityRef.get());

            // The index tag lets the shared click logic find the section without keeping a
            // reference to each tab.
            b.setTag(i);

            b.setText(sectionlist.get(i).getSectionName());
            float fontScale = getResources().getConfiguration().fontScale;
            // getDimension yields pixels; dividing by the density turns them back into dp, and
            // dividing by fontScale cancels any font scaling in that value, so 42px at density 3
            // and fontScale 1.0 gives 14dip.
            b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.font_smaller) / Utils.getDeviceDensity() / fontScale);
            b.setGravity(Gravity.CENTER);
            b.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
            b.setClickable(true);
            b.setPadding(tag_paddingRight, 0, tag_paddingRight, 0);
            tableRow.addView(b);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final int currentIndex = (Integer) v.getTag();

                    if (titleView != null)
                        titleView.setText(sectionlist.get(currentIndex).getSectionName());

                    // Relies on the row's children being added in the same order and number as
                    // sectionlist, so child j is the tab for section j.
                    for (int j = 0; j < sectionlist.size(); j++) {

                        ((TextView) tableRow.getChildAt(j)).setTextColor((currentIndex == j ? getResources().getColor(R.color.tv_section_selector_on) : getResources().getColor(R.color.tv_section_selector_off)));

                    }

                    fragmentTransactionForSection(sectionlist.get(currentIndex));
                }
            });
        }
        tableRow.setGravity(Gravity.CENTER);
        tl_tab_container.addView(tableRow);
        // Select the current section, falling back to the first one.
        setSection(getSection() != null ? getSection() : sectionlist.get(0));
        // indexOf matches by equals; if the section is not in the list it returns -1 and no tab is
        // highlighted, though the section is still shown below.
        int indexOfRank = sectionlist.indexOf(getSection());
        if (indexOfRank >= 0) {
            if (tableRow.getChildAt(indexOfRank) != null) {
                ((TextView) tableRow.getChildAt(indexOfRank))
                        .setTextColor(getResources().getColor(R.color.tv_section_selector_on));
            }
        }

        // Shows the initial section without a tap, using the same path a click takes.
        fragmentTransactionForSection(getSection());
    }

    /**
     * Sets the title, then replaces the container's fragment with a rank detail fragment for the
     * section; phones get a different fragment class and tag than other devices, and both are told
     * to show rank.
     */
    public void fragmentTransactionForSection(ROSection sectionToShow) {
        if (titleView != null)
            titleView.setText(sectionToShow.getSectionName());

        try {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            SectionDetailFragmentGridItem sectionDetailFragment;

            if (Utils.isDevicePhone()) {
                sectionDetailFragment = new SectionDetailFragmentForBWGridItem();
                sectionDetailFragment.setSection(sectionToShow);
                sectionDetailFragment.setisShowRank(true);
                transaction
                        .replace(
                                R.id.ll_forreplace,
                                sectionDetailFragment,
                                "SectionDetailFragmentForBW");
            } else {
                sectionDetailFragment = new SectionDetailFragmentByRankGridItem();
                sectionDetailFragment.setSection(sectionToShow);
                sectionDetailFragment.setisShowRank(true);
                transaction
                        .replace(
                                R.id.ll_forreplace,
                                sectionDetailFragment,
                                "SectionDetailFragmentByRank");
            }
            transaction.commit();
        } catch (Exception e) {

            // Any exception while building or committing the transaction is printed and swallowed,
            // so the caller carries on and the container keeps its previous fragment.
            e.printStackTrace();
        }
    }

    public List<ROSection> getSectionlist() {
        return sectionlist;
    }

    public void setSectionlist(List<ROSection> sectionlist) {
        this.sectionlist = sectionlist;
    }

    public boolean isShowRank() {
        return isShowRank;
    }

    public void setShowRank(boolean isShowRank) {
        this.isShowRank = isShowRank;
    }

    public int getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(int typeInt) {
        this.typeInt = typeInt;
    }

}
