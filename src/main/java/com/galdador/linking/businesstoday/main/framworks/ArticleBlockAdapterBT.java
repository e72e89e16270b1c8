/*
 * Adapter over ROContent items that can show fewer rows than it holds. getCount returns
 * getShowNumberOfLists: the data size while the cap is negative or larger than the data, otherwise
 * the cap. With 8 items, a cap of 5 shows 5 rows, a cap of 10 shows 8, and the default -1 shows 8.
 */
package com.galdador.linking.businesstoday.main.framworks;

import com.libs.framworks.BaseViewAdapter;
import com.libs.userInterfaces.BaseListViewFragment;

import org.pribeno.rodata.ROContent;

public class ArticleBlockAdapterBT extends BaseViewAdapter<ROContent> {
    /**
     * A negative cap means no limit. A cap of 0 reports zero rows.
     */
    int showNumberOfLists = -1;

    public ArticleBlockAdapterBT(BaseListViewFragment<ROContent> baseListViewFragment) {
        super(baseListViewFragment);
    }

    @Override
    public int getCount() {
        return getShowNumberOfLists();
    }

    public int getShowNumberOfLists() {
        if (getSourceDataSet().size() < this.showNumberOfLists) {
            return getSourceDataSet().size();
        }
        return (this.showNumberOfLists < 0) ? getSourceDataSet().size() : this.showNumberOfLists;
    }

    public void setShowNumberOfLists(int i) {
        this.showNumberOfLists = i;
    }
}
