/*
 * Sets up the inherited about screen for this app. On API level 14 and up, when an action bar
 * exists, it shows only the title, uses the app name as that title and turns on the up arrow. It
 * overrides both options-menu hooks with empty bodies, so this class adds no menu items.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.galdador.android.fragment.AboutUsFragment;
import com.galdador.businessweek.sample.R;
import com.galdador.logger.Utils.Utils;

public class AboutFragmentBT extends AboutUsFragment {
	@Override
	public void setActionBarInit() {
		if(Utils.checkApiLevel(14) && getActivity() != null && getActivity().getActionBar() != null) {
			ActionBar actionBar = getActivity().getActionBar();		    
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			String s =getResources().getString(R.string.app_name);
			actionBar.setTitle(s);
		}
	}	
	
	@Override
    public void onPrepareOptionsMenuBase(final Menu menu) {
	
    }
	@Override
    public void onCreateOptionsMenuBase(final Menu menu, final MenuInflater inflater) {
		
    }
}
