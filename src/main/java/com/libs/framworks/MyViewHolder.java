/*
 * Caches child views by id and objects by string key, so repeated lookups skip findViewById.
 */
package com.libs.framworks;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyViewHolder {
	HashMap<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
	public HashMap<String, Object> objPointers = new LinkedHashMap<String, Object>();

	public MyViewHolder() {
	}

	public <TObj> TObj getCachedObj(String key) {
		return (TObj) objPointers.get(key);
	}

	public <Tview extends View> Tview getCachedView(View targetView,
			int viewId) {
		View resultView;

		// A null lookup is cached too, and later calls with this id return the cached view
		// whatever targetView is passed.
		if (viewCache.containsKey(viewId) == false) {
			resultView = targetView.findViewById(viewId);
			viewCache.put(viewId, resultView);
		} else {
			resultView = viewCache.get(viewId);
		}

		return (Tview) resultView;
	}

}
