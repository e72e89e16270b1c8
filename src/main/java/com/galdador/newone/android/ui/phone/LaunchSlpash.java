package com.galdador.newone.android.ui.phone;

import android.content.Intent;
import android.os.Handler;

import com.galdador.baseObjects.RootActivity;

/**
 * The splash screen an app starts on: it shows its content view, then opens the app's main
 * screen with what the launching intent carried (passIntentToNextActivity) and closes itself.
 */
public abstract class LaunchSlpash extends RootActivity {
	/** How long the splash shows before the main screen opens. */
	protected static final int SPLASH_DELAY_MS = 3000;

	private final Handler handler = new Handler();
	private Runnable openMain;
	private int openMainDelay;

	/** The screen the splash opens; an app that keeps the base init names it here. */
	protected Class<?> getMainActivityClass() {
		return null;
	}

	@Override
	protected void init() {
		super.init();
		final Class<?> mainActivityClass = getMainActivityClass();
		if (mainActivityClass == null)
			return;
		openMainAfter(new Runnable() {
			@Override
			public void run() {
				startActivity(passIntentToNextActivity(new Intent(LaunchSlpash.this, mainActivityClass)));
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, SPLASH_DELAY_MS);
	}

	/** Runs the step that opens the main screen after delayMs; a pause holds it and a resume starts the wait again. */
	protected void openMainAfter(Runnable task, int delayMs) {
		openMain = task;
		openMainDelay = delayMs;
		handler.postDelayed(task, delayMs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (openMain != null) {
			handler.removeCallbacks(openMain);
			handler.postDelayed(openMain, openMainDelay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (openMain != null)
			handler.removeCallbacks(openMain);
	}

	/** A shared article's token (from the link or an extra) goes on to the main screen, which receives the article. */
	@Override
	protected Intent passIntentToNextActivity(Intent intent) {
		Intent next = super.passIntentToNextActivity(intent);
		return token == null ? next : next.putExtra("token", token);
	}

	/** The splash leaves the token to the main screen it opens. */
	@Override
	protected void loadContentByToken() {
	}
}
