/*
 * Frames a page's content in the shared dialog_default layout. Subclasses supply content and
 * lifecycle work through the DialogPageFragment hooks, since the PageFragment entry points are
 * final here. A click on the content container pops the navigator's back stack, closing the page
 * through the usual pop path.
 */
package navigation.ui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import navigation.ui.PageFragment;

public abstract class DialogPageFragment extends PageFragment{	
	
	/**
	 * Override to supply the content; the returned view is added into ll_contentView.
	 */
	public View onCreateViewDialogPageFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return null;
	}
	
	@Override
	public final View onCreateViewPageFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(com.libs.R.layout.dialog_default, container, false);
		RelativeLayout contentLayout = (RelativeLayout) view.findViewById(com.libs.R.id.ll_contentView);
		contentLayout.addView(onCreateViewDialogPageFragment(inflater, container, savedInstanceState));
		return view;
	}
	
	@Override
	public final void onSaveInstanceStateBasePageFragment(Bundle outState) {
		super.onSaveInstanceStateBasePageFragment(outState);
		// Base state is saved first, then the subclass hook runs.
		onSaveInstanceStateDialogPageFragment(outState);
	}
	public void onSaveInstanceStateDialogPageFragment(Bundle outState){
	}
	
	public void onViewCreatedDialogPageFragment(View view, Bundle savedInstanceState){
	}
	
	@Override
	public final void onViewCreatedPage(View view, Bundle savedInstanceState) {
		super.onViewCreatedPage(view, savedInstanceState);
		// The click listener goes on ll_contentView, the same container that holds the subclass
		// content.
		RelativeLayout back = (RelativeLayout) this.getRootView().findViewById(com.libs.R.id.ll_contentView);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNavigatorFragment().getFragmentManager().popBackStack();
			}
		});
		onViewCreatedDialogPageFragment(view, savedInstanceState);
	}
}
