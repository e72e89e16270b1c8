/*
 * Shared purchase screen with no options menu items and an action bar that shows only a title and
 * an up button.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.galdador.android.fragment.PurchaseFragment;
import com.galdador.logger.Utils.Utils;

public class PurchaseFragmentBT extends PurchaseFragment {

    /**
     * Left empty and without a super call, so this screen adds nothing to the options menu.
     */
    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
    }

    @Override
    public void setActionBarInit() {
        // Nothing happens below API 14, on a detached fragment or without an action bar;
        // setDisplayOptions replaces every display flag with title-only, and the next call adds
        // the up button back.
        if (com.galdador.logger.Utils.Utils.checkApiLevel(14)) {
            if(getActivity() != null){
                if(getActivity().getActionBar()!=null){
                    ActionBar actionBar = getActivity().getActionBar();
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle("訂閱");
                }
            }
        }
    }

}
