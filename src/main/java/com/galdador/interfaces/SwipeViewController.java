package com.galdador.interfaces;

import android.view.View;

/**
 * Supplies views by position and their count, and is told before and after switching.
 */
public interface SwipeViewController {
	public View getView(int position);

	public int getViewCount();

	public void onViewSwitching(int position);

	public void onViewSwitched(int position);
}
