package com.galdador.linking.businesstoday.main.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.views.TabPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROContent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

/** BT's activity versions, each started by the intent the code builds for it, doing its job. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVersionsBTTest {

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		AppHost.settle();
		return activity;
	}

	static List<String> shown(Activity activity) {
		return AppHost.describe(activity);
	}

	/** Taps the list's row that shows the title. */
	static void tapRow(AbsListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getChildAt(i), texts);
			if (texts.contains(title)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				return;
			}
		}
		throw new AssertionError(title + " not in the list");
	}

	static void texts(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void listsOpenTheirArticlesBookmarksAndSearch() throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(LaunchSlpashBT.class);
		ImplemetationHolder holder = Utils.getImplemetationHolder();

		// the tab pages, as a home tile opens them on a phone: one tab per section, the tile's selected
		TabPageActivity tabs = (TabPageActivity) open(new Intent(main, TabPageActivity.class)
				.putExtra("listTitleName", "財經趨勢").putExtra("SECTIONID", "102"));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vp_article_section1);
		assertEquals(holder.getSectionList().size(), pager.getAdapter().getCount());
		assertEquals("財經趨勢", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertTrue(shown(tabs).toString(), shown(tabs).containsAll(List.of("央行利率按兵不動", "fragments: TabSectionDetailFragment TabSectionDetailFragment TabSectionDetailFragment")));

		// a section's list as a block tile opens it: its articles; a row opens the article, back returns
		SectionDetailBT section = (SectionDetailBT) open(new Intent(main, SectionDetailBT.class)
				.putExtra("listTitleName", "財經趨勢").putExtra("SECTIONID", "102"));
		assertTrue(shown(section).toString(), shown(section).containsAll(List.of("財經趨勢", "央行利率按兵不動", "ESG 基金規模創新高")));
		tapRow((AbsListView) section.findViewById(R.id.gv_article_grid), "ESG 基金規模創新高");
		Intent toArticle = shadowOf(section).getNextStartedActivity();
		assertEquals(ContentBT.class.getName(), toArticle.getComponent().getClassName());
		ContentBT article = (ContentBT) open(toArticle);
		assertTrue(shown(article).toString(), shown(article).contains("ESG 基金規模創新高"));
		article.onBackPressed();
		assertTrue(article.isFinishing());
		assertFalse(section.isFinishing());

		// bookmarks, from the tab pages' menu: the two bookmarked articles
		holder.getROContentManager().getContentsByContentID("10202").addToBookmark(holder);
		holder.getROContentManager().getContentsByContentID("10501").addToBookmark(holder);
		shadowOf(tabs).clickMenuItem(R.id.action_bookmark);
		Activity bookmarks = open(shadowOf(tabs).getNextStartedActivity());
		assertEquals(BookmarkDetailBT.class, bookmarks.getClass());
		assertTrue(shown(bookmarks).toString(), shown(bookmarks).containsAll(List.of("我的書籤", "ESG 基金規模創新高", "週末小旅行：山城散步")));

		// search, from the tab pages' menu: one letter is refused, two find the article
		shadowOf(tabs).clickMenuItem(R.id.action_search);
		Activity search = open(shadowOf(tabs).getNextStartedActivity());
		assertEquals(SearchDetailBT.class, search.getClass());
		EditText keyword = (EditText) search.findViewById(com.galdador.newoner.android.R.id.et_search);
		keyword.setText("港");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搜尋關鍵字最少要輸入兩個字元，請修改字串後後再試一次。", shadowOf(refused).getMessage().toString());
		keyword.setText("港口");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		assertTrue(shown(search).toString(), shown(search).contains("港口城市的第二春"));
	}

	@Test
	public void articleMemberPurchaseSettingsAndAboutPages() throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(LaunchSlpashBT.class);
		ImplemetationHolder holder = Utils.getImplemetationHolder();
		ROContent paidArticle = holder.getROContentManager().getContentsByContentID("10101");

		// a paid article, as getIntentToContent builds it: the paywall sends to the purchase page
		Intent intent = new Intent(main, ContentBT.class).putExtra("CONTENT", paidArticle).putExtra("SECTIONID", "101")
				.putExtra("ISFROMARTICLELIST", 1);
		ContentBT article = (ContentBT) open(intent);
		assertTrue(shown(article).toString(), shown(article).containsAll(List.of("港口城市的第二春", "林曉雯", " 立即前往 ")));
		article.findViewById(R.id.btn_gobuy).performClick();
		Activity purchase = open(shadowOf(article).getNextStartedActivity());
		assertEquals(PurchaseActivityBT.class, purchase.getClass());
		assertTrue(shown(purchase).toString(), shown(purchase).containsAll(List.of("一個月NT$180元", "月付 NT$180")));
		ContentBTNoSwipe still = (ContentBTNoSwipe) open(new Intent(intent).setClass(main, ContentBTNoSwipe.class));
		assertTrue(shown(still).toString(), shown(still).contains("港口城市的第二春"));

		// settings: the about entry opens the page with its document; a second entry tapped at once is dropped
		SettingsBT settings = (SettingsBT) open(new Intent(main, SettingsBT.class).putExtra("loginPanel", false));
		settings.findViewById(R.id.frm_about).performClick();
		settings.findViewById(R.id.frm_member_privacy).performClick();
		Intent toAbout = shadowOf(settings).getNextStartedActivity();
		assertEquals("file:///android_asset/about.html", toAbout.getStringExtra("url"));
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		Activity about = open(toAbout);
		WebView page = (WebView) about.findViewById(com.galdador.newoner.android.R.id.wv_rule);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());

		// member: the login and register form
		Activity member = open(new Intent(main, MemberBT.class).putExtra("isExternalLogin", false));
		assertTrue(shown(member).toString(), shown(member).containsAll(List.of("會員登入", "註冊", "忘記密碼")));
	}
}
