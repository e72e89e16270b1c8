package com.galdador.newoner.android;

import android.os.Bundle;

import com.galdador.baseObjects.RootActivity;
import com.libs.dataBase.ListController;

import org.pribeno.rodata.ROContent;

/**
 * Opens one article for the older screens, which start this page with the article's id in the
 * extra "ContentID": the article is fetched (RootActivity.loadContentByArticleID) and shown on the
 * app's content page, and this page closes once that page is started.
 */
public class Contents extends RootActivity {

	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

	@Override
	protected Class<?> getContentPage() {
		return com.galdador.newone.android.ui.Content1.class;
	}

	@Override
	protected void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		loadContentByArticleID(getIntent().getStringExtra("ContentID"));
	}

	@Override
	public void callContentPage(ListController<ROContent> feedList, ROContent currentContent,
			String currentFeed, String extra, int fromArticleList) {
		super.callContentPage(feedList, currentContent, currentFeed, extra, fromArticleList);
		finish();
	}
}
