package com.galdador.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdador.interfaces.IViewSetter;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseGridViewFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An article grid with an optional search box above it (R.id.et_search in R.id.ll_search): the
 * keyboard's search key searches the list for the text typed. When the list's stored contents have
 * expired, they are dropped before the list first loads, so it loads anew from the server.
 */
public abstract class BaseArticlesGridViewFragment<T extends BaseDao> extends BaseGridViewFragment<T> {

	boolean searchBoxHidden = true;
	/** Set when the list's stored contents have expired. */
	protected boolean reloadPending;

	public boolean shouldClearMappingTable() {
		return reloadPending;
	}

	/** Drops the list's stored contents. */
	public abstract void clearMappingTable();

	/** Keeps restDate as the time the list's stored contents were last renewed. */
	protected abstract void setLastUpdateTime(String restDate);

	protected void setSearchBoxHide(boolean hide) {
		searchBoxHidden = hide;
	}

	/** Null while the fragment has no view or its layout has no search box. */
	protected EditText getSearchBox() {
		return getView() == null ? null : (EditText) getView().findViewById(R.id.et_search);
	}

	@Override
	protected final void onViewCreatedBaseGridViewFragment(View view, Bundle savedInstanceState) {
		EditText searchBox = getSearchBox();
		if (searchBox != null) {
			view.findViewById(R.id.ll_search).setVisibility(searchBoxHidden ? View.GONE : View.VISIBLE);
			searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView box, int actionId, KeyEvent event) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					searchKeyword(box.getText().toString());
					return true;
				}
			});
		}
		onViewCreatedHook(view, savedInstanceState);
		if (reloadPending) {
			clearMappingTable();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			setLastUpdateTime(format.format(new Date()) + ".000+08:00");
			reloadPending = false;
		}
	}

	protected void onViewCreatedHook(View view, Bundle savedInstanceState) {
	}

	/** Each row shows its article's title (R.id.tv_content_title); subclasses bind the rest. */
	@Override
	public View updateConvertViewBaseGridView(int position, ViewGroup parent, View view, final T item) {
		SetView(position, view, R.id.tv_content_title, new IViewSetter<TextView>() {
			@Override
			public boolean clearView(TextView title) {
				title.setText(null);
				return false;
			}

			@Override
			public void setView(TextView title) {
				title.setText((String) item.getValueByKey("title"));
			}
		});
		return super.updateConvertViewBaseGridView(position, parent, view, item);
	}
}
