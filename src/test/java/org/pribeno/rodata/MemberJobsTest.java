package org.pribeno.rodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galdador.customize.ImplemetationHolder;
import com.galdador.logger.Utils.Net;
import com.libs.dataBase.BaseDaoManager.RORestResult;
import com.libs.dataBase.ROUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import host.AppHost;

/** The managers' remaining member jobs, through the managers the BW holder hands out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	ImplemetationHolder holder;

	@Before
	public void setUp() throws Exception {
		holder = AppHost.holder();
		AppHost.waitForStartTasks();
	}

	/** A new member registered and logged in on this device. */
	ROUser join(String name) throws Exception {
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserAdd(name, "m" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		return user;
	}

	static List<String> notes(ROPostIt[] postIts) {
		List<String> list = new ArrayList<String>();
		for (ROPostIt p : postIts)
			list.add(p.getNote());
		return list;
	}

	static List<String> names(ROSkip[] people) {
		List<String> list = new ArrayList<String>();
		for (ROSkip p : people)
			list.add(p.getName());
		return list;
	}

	@Test
	public void postItsAreAddedListedAndRemoved() throws Exception {
		ROUser me = join("便利貼讀者");
		ROPostItManager postIts = holder.getROPostItManager();
		String first = postIts.addPostIt(me.getId(), "10202", "再讀一次");
		postIts.addPostIt(me.getId(), "10202", "查 ESG 的定義");
		assertEquals("-1", postIts.addPostIt(me.getId(), "10202", ""));
		assertEquals("-1", postIts.addPostIt(me.getId(), "99999", "沒有這篇"));

		ROPostIt[] listed = postIts.getPostItsByContentID("10202");
		assertEquals(List.of("再讀一次", "查 ESG 的定義"), notes(listed));
		assertEquals(Integer.parseInt(first), listed[0].getID());
		assertEquals(10202, listed[0].getContentID());
		assertEquals("便利貼讀者", listed[0].getName());
		assertTrue(Math.abs(System.currentTimeMillis() - listed[0].getDateTime().getTime()) < 60000);

		assertTrue(postIts.removePostIt(first));
		assertFalse(postIts.removePostIt(first));
		assertEquals(List.of("查 ESG 的定義"), notes(postIts.getPostItsByContentID("10202")));
	}

	@Test
	public void repliesArePostedListedUpdatedAndLiked() throws Exception {
		join("回覆讀者");
		ROReplyManager replies = holder.getROReplyManager();
		ROReply agree = new ROReply();
		agree.setTitle("同意");
		agree.setFulltext("利率不動對房貸族是好消息。");
		RORestResult<ROReply> first = replies.ReplyToArticle("10201", "", agree, "1");
		assertTrue(first.errormessage, first.successful);
		Thread.sleep(20);
		String since = String.valueOf(System.currentTimeMillis());
		Thread.sleep(20);
		ROReply doubt = new ROReply();
		doubt.setTitle("存疑");
		doubt.setFulltext("物價還沒穩定，言之過早。");
		String second = replies.ReplyToArticle("10201", "", doubt, "0").Object.getContentID();
		// an empty reply and an unknown article are refused with the server's message
		RORestResult<ROReply> empty = replies.ReplyToArticle("10201", "", new ROReply(), "1");
		assertFalse(empty.successful);
		assertEquals("回覆沒有內容", empty.message);
		assertFalse(replies.ReplyToArticle("99999", "", agree, "1").successful);

		String firstID = first.Object.getContentID();
		LinkedHashMap<String, ROReply> listed = replies.GetRepliesByArticle("", "0", 10, 0, "DateTime", "10201", null);
		assertEquals(List.of(second, firstID), new ArrayList<String>(listed.keySet()));
		assertEquals("10201", listed.get(firstID).getArticleID());
		// the next page starts after the last reply shown
		assertEquals(List.of(firstID), new ArrayList<String>(replies.GetRepliesByArticle("", "0", 10, 1, "DateTime", "10201", listed.get(second)).keySet()));
		assertEquals(List.of(second), new ArrayList<String>(replies.getUpdateRepliesByArticleID("", "10201", since, null, "DateTime").keySet()));
		assertEquals(null, replies.getUpdateRepliesByArticleID("", "99999", since, null, "DateTime"));

		ROReply reply = listed.get(firstID);
		assertEquals("Like added", replies.PostReplyLike("", reply).message);
		assertEquals("1", reply.getLikes());
		assertEquals("1", replies.GetRepliesByArticle("", "0", 10, 0, "DateTime", "10201", null).get(firstID).getLikedByMe());
		assertEquals("Like removed", replies.PostReplyLike("", reply).message);
		assertEquals("0", reply.getLikes());
		assertEquals("0", replies.GetRepliesByArticle("", "0", 10, 0, "DateTime", "10201", null).get(firstID).getLikes());
		ROReply unknown = new ROReply();
		unknown.setContentID("99999");
		unknown.setLikedByMe("0");
		RORestResult<String> refused = replies.PostReplyLike("", unknown);
		assertFalse(refused.successful);
		assertEquals("查無此回覆", refused.message);
	}

	@Test
	public void skipsAreAddedListedAndRemoved() throws Exception {
		join("略過讀者");
		ROSkipManager skips = new ROSkipManager(holder);
		String first = skips.addSkip("1003");
		skips.addSkip("1004");
		assertEquals(first, skips.addSkip("1003"));
		assertEquals("", skips.addSkip("9999"));
		ROSkip[] listed = skips.getSkipList();
		assertEquals(List.of("王小明", "陳美玲"), names(listed));
		assertEquals("1003", listed[0].getUserID());
		assertEquals("100000000001003", listed[0].getFacebookID());

		assertTrue(skips.removeSkip(first));
		assertFalse(skips.removeSkip(first));
		assertEquals(List.of("陳美玲"), names(skips.getSkipList()));
	}

	@Test
	public void articleAndSectionLikesShowInLikesAndMetadata() throws Exception {
		join("按讚讀者");
		ROContentManager contents = holder.getROContentManager();
		ROContent article = contents.getContentsByContentID("10202");
		assertEquals("Like added", contents.PostArticleLike("", article).message);
		assertEquals("1", article.getLikedByMe());
		assertEquals("1", contents.getContentFromLocal("10202").getLikes());
		ROMetadata metadata = contents.getMetadata("10202");
		assertEquals(1, metadata.getLike());
		assertTrue(metadata.getIslike());
		assertEquals(List.of("財經", "市場"), List.of(metadata.getKeywords()));
		List<String> related = new ArrayList<String>();
		for (RORelatedContent r : metadata.getRelatedcontents())
			related.add(r.getContentID());
		assertEquals(List.of("10201", "10203", "10204"), related);
		assertEquals(List.of("按讚讀者"), names(contents.getLikes("10202", 10, 0)));

		assertEquals("Like removed", contents.PostArticleLike("", article).message);
		assertEquals(0, contents.getMetadata("10202").getLike());
		assertEquals(0, contents.getLikes("10202", 10, 0).length);
		ROContent unknown = new ROContent();
		unknown.setContentID("99999");
		unknown.setLikedByMe("0");
		RORestResult<String> refused = contents.PostArticleLike("", unknown);
		assertFalse(refused.successful);
		assertEquals("查無此文章", refused.message);
		assertEquals(0, contents.getMetadata("99999").getKeywords().length);

		// a section's like, as its page sends it; the section list then carries it
		ROSectionManager sections = holder.getROSectionManager();
		ROSection section = sections.getSectionsFromNetwork().stream().filter(s -> "105".equals(s.getSectionID())).findFirst().get();
		RORestResult<String> liked = sections.PostSectionLike("", section, "");
		assertEquals("Like added", liked.message);
		assertEquals("1", section.getLikes());
		ROSection listed = sections.getSectionsFromNetwork().stream().filter(s -> "105".equals(s.getSectionID())).findFirst().get();
		assertEquals("1", listed.getLikedByMe());
		assertEquals("Like removed", sections.PostSectionLike("", section, "").message);
		ROSection missing = new ROSection();
		missing.setId("999");
		missing.setLikedByMe("0");
		assertFalse(sections.PostSectionLike("", missing, "").successful);
	}

	@Test
	public void postedArticleIsReadBackAndChangedByItsPublisher() throws Exception {
		join("投稿讀者");
		ROContentManager contents = holder.getROContentManager();
		ROContent draft = new ROContent();
		draft.setTitle("社區菜園的一年");
		draft.setFulltext("春天整地，夏天收成。\n秋天分享種子。");
		draft.setAuthor("投稿讀者");
		RORestResult<ROContent> posted = contents.PostArticle("community", "", draft, "1");
		assertTrue(posted.errormessage, posted.successful);
		String id = posted.Object.getContentID();
		assertEquals("社區菜園的一年", contents.getContentFromLocal(id).getTitle());
		ROContent read = contents.getContentsByContentID(id);
		assertEquals("投稿讀者", read.getAuthor());
		ROSection channel = holder.getROSectionManager().getSectionByChannelKeyFromLocal("community");
		assertEquals("community", channel.getSectionName());
		// the channel lists it as any section lists its articles
		assertTrue(contents.getContentsBySectionIDFromNetwork(channel.getSectionID(), 20, 0, "4", "", "", "DateTime", false).containsKey(id));

		draft.setContentID(id);
		draft.setTitle("社區菜園的一年（修訂）");
		RORestResult<ROContent> changed = contents.PostArticle("community", "", draft, "1");
		assertEquals(id, changed.Object.getContentID());
		assertEquals("社區菜園的一年（修訂）", contents.getContentsByContentID(id).getTitle());

		ROContent untitled = new ROContent();
		untitled.setTitle("");
		RORestResult<ROContent> refused = contents.PostArticle("community", "", untitled, "1");
		assertFalse(refused.successful);
		assertEquals("標題不可空白", refused.errormessage);
		// another member cannot change it
		join("路人");
		assertFalse(contents.PostArticle("community", "", draft, "1").successful);
	}

	@Test
	public void facebookBindingIsReadAndUndone() throws Exception {
		ROLogin login = ROLogin.getInstance(holder, ROLogin.class);
		login.UserLogin("Customer", "member@example.com", "member123", true);
		assertTrue(login.isBindFacebook());
		// unbinding logs this device out; with no token kept here it does not log in again
		assertFalse(login.logoutFacebook());
		login.UserLogin("Customer", "member@example.com", "member123", true);
		assertFalse(login.isBindFacebook());

		login.UserLogin("Customer", "friend@example.com", "friend123", true);
		assertTrue(login.isBindFacebook());
		// logged out, nobody's binding is asked for
		assertTrue(login.logoutGoogle());
		assertFalse(login.isBindFacebook());
		join("未綁定會員");
		assertFalse(login.isBindFacebook());

		// binding through the sign-in page: the provider is not to be had here, and the dialog reports the error
		final List<Integer> outcome = new ArrayList<Integer>();
		login.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				outcome.add(msg.what);
			}
		});
		login.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get());
		ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		WebView page = (WebView) layout.getChildAt(layout.getChildCount() - 1);
		String bindUrl = shadowOf(page).getLastLoadedUrl();
		assertTrue(bindUrl, bindUrl.endsWith("User/BindGoogle"));
		String html = Net.getInstance(holder).setUrl(bindUrl).getDataWithAuth();
		String resultUrl = html.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		shadowOf(page).getWebViewClient().onPageStarted(page, resultUrl, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(ROLogin.LoginError), outcome);
		CookieManager.getInstance().removeAllCookies(null);
	}

	@Test
	public void imagesFromTheServerAreReadBackFromTheDb() throws Exception {
		ROImageManager images = holder.getROImageManager();
		LinkedHashMap<String, ROImage> sections = images.GetImages("", "section", "");
		assertTrue(sections.size() >= 7);
		images.updateLocal(holder.getOneDbAdapter(), sections);
		LinkedHashMap<String, ROImage> stored = images.getImagesFromLocal(holder.getOneDbAdapter(), "", "section");
		assertEquals(new ArrayList<String>(sections.keySet()), new ArrayList<String>(stored.keySet()));
		String first = sections.keySet().iterator().next();
		assertEquals(sections.get(first).getURL(), stored.get(first).getURL());
		assertEquals(List.of(first), new ArrayList<String>(images.getImagesFromLocal(holder.getOneDbAdapter(), first, "section").keySet()));
		assertEquals(0, images.getImagesFromLocal(holder.getOneDbAdapter(), "", "article").size());
	}
}
