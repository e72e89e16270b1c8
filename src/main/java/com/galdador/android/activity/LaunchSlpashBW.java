/*
 * Splash screen that shows the splash layout and then starts OnerMainBW, carrying data over from
 * the incoming intent, before finishing itself. It takes this step after a 5000 ms delay, or at
 * once when a new intent arrives. Both paths build the next intent through
 * passIntentToNextActivity, which first resets the section-list flag on BaseSectionLoaderFragment.
 */
package com.galdador.android.activity;

import android.content.Intent;

import com.galdador.businessweek.sample.R;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.customize.Utils;
import com.galdador.fragments.BaseSectionLoaderFragment;
import com.galdador.newone.android.ui.phone.LaunchSlpash;

public class LaunchSlpashBW extends LaunchSlpash {

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

	@Override
	protected void init() {
		openMainAfter(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(LaunchSlpashBW.this, OnerMainBW.class);

				i = passIntentToNextActivity(i);

				startActivity(i);
				LaunchSlpashBW.this.finish();
				LaunchSlpashBW.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 5000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the activity's stored intent before forwarding, so later getIntent calls see
		// the new intent rather than the launching one.
		setIntent(intent);
		super.onNewIntent(intent);
		Intent i = new Intent(this, OnerMainBW.class);
		i = passIntentToNextActivity(i);
		startActivity(i);
		finish();
	}

	@Override
	protected Intent passIntentToNextActivity(Intent i) {
		// Reset to false on every hand-off to the main screen, whichever path triggered it.
		BaseSectionLoaderFragment.isSectionListGet = false;
		return super.passIntentToNextActivity(i);
	}

	@Override
	public void setThisContentView() {
		setContentView(R.layout.splash_screen);
	}
}
