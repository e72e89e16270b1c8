package com.libs.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A tutorial shown over a screen for duration ms, pointing at (x, y); its host is an
 * ITutorialListener. The values are kept in the arguments, so they outlive a recreation.
 */
public class TutorialFragment extends Fragment {

	public TutorialFragment() {
	}

	public TutorialFragment(long duration, int x, int y) {
		Bundle args = new Bundle();
		args.putLong("duration", duration);
		args.putInt("x", x);
		args.putInt("y", y);
		setArguments(args);
	}
}
