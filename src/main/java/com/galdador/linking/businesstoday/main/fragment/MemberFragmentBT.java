/*
 * Provides the member screen fragment. It inflates the member layout with no options-menu items
 * and shows a titled action bar with an up button. On pause, once the implementation holder's
 * config has a user, it sets the FIRST_DOWNLOAD_STATE preference to false. The about-us action is
 * passed to the hosting activity.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.Activity;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.fragment.MemberFragmentBW;
import com.galdador.businessweek.sample.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;

public class MemberFragmentBT extends MemberFragmentBW {
    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity held in activityRef as context, not the passed inflater;
        // attachToRoot is false so the fragment framework attaches the view.
        View memberView = LayoutInflater.from(activityRef.get()).inflate(R.layout.member, container, false);

        return memberView;
    }

    @Override
    public void onPauseBase() {
        super.onPauseBase();
        // While no user is present the flag is left as it is, so it is cleared on the first pause
        // after a user exists.
        if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
            SharedPreferences.Editor editor = activityRef.get().getSharedPreferences("CustPrefs", Activity.MODE_PRIVATE).edit();
            editor.putBoolean("FIRST_DOWNLOAD_STATE", false);
            // commit() writes synchronously on the calling thread, unlike apply().
            editor.commit();
        }
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        // Narrows the base holder's type; a ClassCastException follows if the base returns another
        // holder class.
        return (ImplemetationHolder) super.getImplemetationHolder();
    }

    @Override
    public void setActionBarInit() {
        if (com.galdador.logger.Utils.Utils.checkApiLevel(14) == true) {
            if (getActivity() != null && getActivity().getActionBar() != null) {
                final ActionBar actionBar = getActivity().getActionBar();
                // setDisplayOptions(int) replaces all display flags with title only; the next line
                // then adds the up flag back.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getResources().getString(R.string.app_name));
            }
        }
    }

    /**
     * The cast throws if the host activity is not an OnerMainBW.
     */
    @Override
    public void callAboutUs() {
        ((OnerMainBW) this.getActivity()).callAboutFragment(1);
    }
}
