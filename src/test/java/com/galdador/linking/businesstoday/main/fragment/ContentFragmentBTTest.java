package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galdador.android.container.ContentViewBW;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** BT's article page opened from a list: its paywall prompt by the article's type, next and previous article, links in its text. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentBTTest {

	/** Taps the list's row of the article titled so (not the header above the rows). */
	static ContentFragmentBT open(OnerMainBT main, ArticlesListFragmentBT list, String title) throws Exception {
		int position = ArticlesListBTTest.titles(list).lastIndexOf(title);
		GridView grid = list.getGridView();
		grid.setSelection(position);
		AppHost.waitFor(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
		grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
		AppHost.settle();
		return (ContentFragmentBT) ArticlesListBTTest.top(main);
	}

	static String prompt(ContentFragmentBT page) {
		Button buy = page.getView().findViewById(R.id.btn_gobuy);
		TextView desc = page.getView().findViewById(R.id.tv_ad_desc);
		return buy.getVisibility() == View.VISIBLE ? desc.getText() + "|" + buy.getText() : "";
	}

	@Test
	public void subscribersArticleAsksToBuyAndTheNextOneIsFree() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		ArticlesListBTTest.tapSection(main, "財經趨勢");
		AppHost.settle();
		ArticlesListFragmentBT list = (ArticlesListFragmentBT) ArticlesListBTTest.top(main);
		ContentFragmentBT page = open(main, list, "央行利率按兵不動");
		// the server's paid article is BT's subscriber type
		assertEquals("1", page.getContent().getType());
		assertEquals("本文限付費會員觀看，歡迎立即購買月租方案，所有文章皆可閱讀。| 前往購買 ", prompt(page));

		page.onSwipeLeft();
		AppHost.settle();
		assertEquals("ESG 基金規模創新高", page.getContent().getTitle());
		assertEquals("", prompt(page));
		// links tapped in the text: another site and one on the cust domain (in any case) open in the browser, mail in a mail app
		WebView web = ((ContentViewBW) page.getCurrentBaseContentView()).getMyWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/report"));
		assertEquals("https://example.com/report", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://LocalHost:8443/about.html"));
		Intent custLink = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, custLink.getAction());
		assertEquals("https://LocalHost:8443/about.html", custLink.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:editor@example.com"));
		assertEquals("editor@example.com", shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		page.onSwipeRight();
		AppHost.settle();
		assertEquals("央行利率按兵不動", page.getContent().getTitle());
		// before the first article there is none: the page stays
		page.onSwipeRight();
		AppHost.settle();
		assertEquals("央行利率按兵不動", page.getContent().getTitle());

		page.getView().findViewById(R.id.btn_gobuy).performClick();
		AppHost.settle();
		assertEquals(PurchaseFragmentBT.class, ArticlesListBTTest.top(main).getClass());
		// home from there draws its sections again
		main.findViewById(R.id.tv_home).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(main).toString(), ArticlesListBTTest.find(main.getWindow().getDecorView(), "產業速報") != null);
	}

	@Test
	public void membersArticleAsksToLogIn() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		main.findViewById(R.id.tv_rank).performClick();
		AppHost.settle();
		RankSwitcherFragmentBT switcher = (RankSwitcherFragmentBT) ArticlesListBTTest.top(main);
		switcher.getView().findViewById(R.id.btn_w_rank).performClick();
		AppHost.settle();
		ContentFragmentBT page = open(main, ArticlesListBTTest.ranking(main), "會員專訪：小農的電商路");
		// the server's members-only article is BT's member type
		assertEquals("2", page.getContent().getType());
		assertEquals("本文限會員觀看| 會員登入 ", prompt(page));
		page.getView().findViewById(R.id.btn_gobuy).performClick();
		AppHost.settle();
		assertEquals(MemberFragmentBT.class, ArticlesListBTTest.top(main).getClass());
		// home from here: the ranking's list goes with its page
		main.findViewById(R.id.tv_home).performClick();
		AppHost.settle();
		assertEquals("fragments: SettingsFragmentBT OnerMainFragmentBT", AppHost.top(main));
	}
}
