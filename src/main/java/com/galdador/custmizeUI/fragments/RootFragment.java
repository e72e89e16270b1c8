/*
 * Abstract base fragment that gives subclasses the ImplemetationHolder of its host activity, or
 * null when detached or hosted by an activity that is not a RootActivity.
 */
package com.galdador.custmizeUI.fragments;

import com.galdador.baseObjects.RootActivity;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseFragment;

/**
 * 公版fragment
 */
public abstract class RootFragment extends BaseFragment {

	/**
	 * 從RootActivity取得ImplemetationHolder
	 */
	public ImplemetationHolder getImplemetationHolder() {
		ImplemetationHolder holder = null;
		if (getActivity() != null && RootActivity.class.isAssignableFrom(getActivity().getClass())) {
			RootActivity activity = (RootActivity) getActivity();
			holder = activity.getImplemetationHolder();
		}

		return holder;

	}


}
