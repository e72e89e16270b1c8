/*
 * Plugs this app into the inherited section detail screen. It supplies the shared implementation
 * holder, casts the held activity to RootActivity, and creates one article block adapter on first
 * request. It returns no item click listener.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.os.Bundle;
import android.widget.AdapterView;

import com.galdador.baseObjects.RootActivity;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.linking.businesstoday.main.framworks.ArticleBlockAdapterBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.framworks.BaseViewAdapter;

import org.pribeno.rodata.ROContent;

public class ArticleSectionDetailFragment extends SectionDetailFragment {	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}
	
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);

	}
	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
	
	@Override
	public RootActivity getRootActivity() {
		// Throws ClassCastException if the held activity is not a RootActivity.
		return (RootActivity) activityRef.get();
	}
	
	
	ArticleBlockAdapterBT blockAdapter;
	@Override
	public BaseViewAdapter<ROContent> getBaseListViewAdaptor() {
		// The adapter is created once and reused, so every caller gets the same instance and the
		// data it holds.
		if (blockAdapter == null)
			blockAdapter = new ArticleBlockAdapterBT(this);
		return blockAdapter;
	}
}
