/*
 * Adapter over ROContent items that can show fewer rows than it holds, and that stops reusing row
 * views when the device is not a phone. getCount uses getShowNumberOfLists, which clamps an
 * optional cap to the data size. With 3 items, a cap of 5 reports 3 rows, and a negative cap
 * reports all 3.
 */
package com.galdador.linking.businesstoday.main.framworks;

import android.view.View;
import android.view.ViewGroup;

import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseViewAdapter;
import com.libs.userInterfaces.BaseListViewFragment;

import org.pribeno.rodata.ROContent;

public class ListViewAdapterBT extends BaseViewAdapter<ROContent> {
    /**
     * Stays -1, meaning no limit, until setShowNumberOfLists is called.
     */
    int showNumberOfLists = -1;

    public ListViewAdapterBT(BaseListViewFragment<ROContent> baseListViewFragment) {
        super(baseListViewFragment);
    }

    @Override
    public int getCount() {
        return getShowNumberOfLists();
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    public int getShowNumberOfLists() {
        if (getSourceDataSet().size() < this.showNumberOfLists) {
            return getSourceDataSet().size();
        }
        return (this.showNumberOfLists < 0) ? getSourceDataSet().size() : this.showNumberOfLists;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // When Utils.isDevicePhone() is false, null is passed as the convert view, so the base
        // adapter receives no recycled row for any position.
        return Utils.isDevicePhone() ? super.getView(i, view, viewGroup) : super.getView(i, null, viewGroup);
    }

    public void setShowNumberOfLists(int i) {
        this.showNumberOfLists = i;
    }
}
