/*
 * Splash activity that supplies the app's implementation holder, shows the opening_video layout
 * and names OnerMainBT as the activity to open next.
 */
package com.galdador.linking.businesstoday.main.activity;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.newone.android.ui.phone.LaunchSlpash;

public class LaunchSlpashBT extends LaunchSlpash {
    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }

    @Override
    protected Class<?> getMainActivityClass() {
        return OnerMainBT.class;
    }

    @Override
    public void setThisContentView() {
        setContentView(R.layout.opening_video);
    }

    @Override
    protected void init() {
        // The welcome message update is requested first, and the base class init runs only after
        // it.
        getImplemetationHolder().updateWelcomMsg();
        super.init();
    }

    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();
    }

}
