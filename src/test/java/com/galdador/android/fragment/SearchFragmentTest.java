package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.customize.ImplemetationHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** Search by keyword on BW's search page, opened from the menu of the running app. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@Test
	public void shortKeywordIsRefusedAndAKeywordFindsItsArticles() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()) != null);
		SearchFragment page = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
		EditText field = page.getMajorView().findViewById(R.id.et_search);

		field.setText("港");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜尋關鍵字太少，請重新輸入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		field.setText("港口");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		List<String> found = new ArrayList<String>();
		AppHost.waitFor(() -> page.getBaseListViewAdaptor().getCount() > 0);
		for (ROContent content : page.getBaseListViewAdaptor().getSourceDataSet())
			found.add(content.getContentID());
		assertEquals(List.of("10101", "10103"), found);
		assertNotNull(holder.getROContentManager().getContentFromLocal("10103"));
	}
}
