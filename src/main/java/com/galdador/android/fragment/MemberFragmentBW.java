/*
 * A member fragment that routes refresh, app name and about page requests to the host activity,
 * which it casts to OnerMainBW.
 */
package com.galdador.android.fragment;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.fragments.MemberFragment;
import com.libs.utils.Utils;

public class MemberFragmentBW extends MemberFragment {
    @Override
    public ImplemetationHolder getAppImplementationHolder() {
        // Narrows the inherited holder to the customize type; it fails with a ClassCastException
        // if the holder is of another type.
        return (ImplemetationHolder) super.getAppImplementationHolder();
    }

    @Override
    public com.libs.utils.ImplemetationHolder getImplemetationHolder() {
        return this.getAppImplementationHolder();
    }

    @Override
    public void refreshPage() {
        ((OnerMainBW) activityRef.get()).callRefresh();
    }

    @Override
    public void setUpAppName(String appName) {
        ((OnerMainBW) activityRef.get()).setPageUI(false, appName);
    }


    @Override
    public void callAboutUs() {
        ((OnerMainBW) getActivity()).callAboutFragment(1);
        // Hides any open soft keyboard once the about page has been requested.
        Utils.hideSoftKeyboard();
    }
}
