package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.newoner.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.Notification;
import org.pribeno.NotificationType;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROClipBoard;
import org.pribeno.rodata.ROClipBoardInvite;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROSkip;
import org.pribeno.rodata.ROSection;
import com.libs.framworks.BaseConfig;
import com.libs.dataBase.ROUser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

/** The older "Oner" screens' channel jobs (own sections, keywords, clipboards) from their start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnerChannelJobsTest {

	/** The Oner holder in a new process, with this member logged in. */
	static com.galdador.util.ImplemetationHolder member(String email, String password) throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		com.galdador.util.ImplemetationHolder holder = com.galdador.newoner.android.Utils.getImplemetationHolder();
		AppHost.waitForStartTasks();
		ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", email, password, true);
		return holder;
	}

	/** Waits, as long as the grid's two loads with their delays take, until the condition holds. */
	static void waitLong(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 3 && !condition.getAsBoolean(); i++)
			AppHost.waitFor(condition);
	}

	/** The names on the grid, page by page. */
	static List<List<String>> grid(OneMan home) {
		ViewGroup flipper = home.findViewById(R.id.sectionflipper);
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int p = 0; p < flipper.getChildCount(); p++) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < ((ViewGroup) flipper.getChildAt(p)).getChildCount(); i++)
				names.add(((SectionView) ((ViewGroup) flipper.getChildAt(p)).getChildAt(i)).getChannelData().channelName);
			pages.add(names);
		}
		return pages;
	}

	static boolean shows(OneMan home, String name) {
		for (List<String> page : grid(home))
			if (page.contains(name))
				return true;
		return false;
	}

	/** The Oner holder in a new process, with a new member of this name logged in. */
	static com.galdador.util.ImplemetationHolder newMember(String name) throws Exception {
		com.galdador.util.ImplemetationHolder holder = member("reader@example.com", "reader123");
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserAdd(name, "o" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		return holder;
	}

	static SectionView cell(OneMan home, String name) {
		ViewGroup flipper = home.findViewById(R.id.sectionflipper);
		for (int p = 0; p < flipper.getChildCount(); p++)
			for (int i = 0; i < ((ViewGroup) flipper.getChildAt(p)).getChildCount(); i++) {
				SectionView cell = (SectionView) ((ViewGroup) flipper.getChildAt(p)).getChildAt(i);
				if (cell.getChannelData().channelName.equals(name))
					return cell;
			}
		return null;
	}

	@Test
	public void gridShowsTheServersSectionsThenTheMembersClipboardsInPages() throws Exception {
		ROClipBoardManager boards = newMember("格狀讀者").getROClipBoardManager();
		boards.addClipBoard("週末讀物");
		boards.addClipBoard("研究筆記");
		OneMan home = OnerScreensTest.home();
		waitLong(() -> shows(home, "研究筆記"));
		List<List<String>> pages = grid(home);
		assertEquals(pages.toString(), 2, pages.size());
		assertEquals(6, pages.get(0).size());
		assertEquals(3, pages.get(1).size());
		assertTrue(pages.toString(), pages.get(1).containsAll(List.of("週末讀物", "研究筆記")));
		assertTrue(pages.toString(), pages.get(0).containsAll(List.of("封面故事", "財經趨勢")));
	}

	/** The latest dialog's message, after the background work has come back. */
	static String dialog() throws Exception {
		waitLong(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String sectionID(com.galdador.util.ImplemetationHolder holder, String name) {
		for (ROSection s : holder.getROSectionManager().loadSectionList())
			if (s.getSectionName().equals(name))
				return s.getSectionID();
		return null;
	}

	@Test
	public void ownSectionIsAddedFromTheSourceTreeEditedAndRemovedOnTheGrid() throws Exception {
		com.galdador.util.ImplemetationHolder holder = newMember("看板讀者");
		OneMan home = OnerScreensTest.home();
		BaseConfig.IS_LOGIN = true;
		home.findViewById(R.id.btn_section_add).performClick();
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		SectionAdd2 add = Robolectric.buildActivity(SectionAdd2.class, request).setup().get();
		AppHost.settle();
		// nothing chosen yet: the code says so and sends nothing
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.msg_section_config_blank), dialog());
		ok();
		// the source tree was loaded into Nodes: the first type's promoted sources come two to a page
		ListView types = add.findViewById(R.id.lv_type);
		shadowOf(types).populateItems();
		assertEquals(2, types.getAdapter().getCount());
		shadowOf(types).performItemClick(0);
		ViewGroup pager = add.findViewById(R.id.pagger);
		assertEquals(2, pager.getChildCount());
		ViewGroup dots = add.findViewById(R.id.rg_pages);
		assertEquals(android.view.View.VISIBLE, dots.getChildAt(1).getVisibility());
		assertEquals(android.view.View.GONE, dots.getChildAt(2).getVisibility());
		assertEquals("財經早報", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_name1)).getText().toString());
		pager.getChildAt(0).findViewById(R.id.iv_photo1).performClick();
		// a search finds another source, which is chosen too
		((EditText) add.findViewById(R.id.edt_search)).setText("晶片");
		add.findViewById(R.id.btn_search).performClick();
		ListView sources = add.findViewById(R.id.lv_source);
		shadowOf(sources).populateItems();
		assertEquals(1, sources.getAdapter().getCount());
		shadowOf(sources).performItemClick(0);
		assertEquals("財經早報", OnerScreensTest.text(add, R.id.btn_item1));
		assertEquals("晶片前線", OnerScreensTest.text(add, R.id.btn_item2));
		add.findViewById(R.id.btn_add).performClick();
		// the name prompt offers the first source's name; the reader names it
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(prompt).getView();
		assertEquals("財經早報", name.getText().toString());
		name.setText("早報晶片");
		ok();
		assertEquals(add.getString(R.string.msg_section_add_success), dialog());
		ok();
		assertTrue(add.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitLong(() -> shows(home, "早報晶片"));
		assertTrue(grid(home).toString(), shows(home, "早報晶片"));
		String id = sectionID(holder, "早報晶片");

		// edited through the manager (no screen edits a section); the grid reloads on the code's broadcast
		assertTrue(holder.getROSectionManager().setSection(id, "早報晶片雲端", "511,121,122", "雲端"));
		home.sendBroadcast(new Intent("com.galdador.newone.android.SECTION_RELOAD"));
		waitLong(() -> shows(home, "早報晶片雲端"));
		assertTrue(grid(home).toString(), shows(home, "早報晶片雲端") && !shows(home, "早報晶片"));

		// removed as the cell's delete asks OneMan: SectionRemover, then the cell leaves the grid
		home.sendBroadcast(new Intent("com.galdador.newone.android.SECTION_REMOVE").putExtra("ID", Integer.parseInt(id))
				.putExtra("TYPE", 1).putExtra("OWNER", 0));
		assertEquals(home.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(grid(home).toString(), !shows(home, "早報晶片雲端"));
		assertEquals(null, sectionID(holder, "早報晶片雲端"));
		BaseConfig.IS_LOGIN = false;
	}

	@Test
	public void sectionByKeywordsWithNotification() throws Exception {
		com.galdador.util.ImplemetationHolder holder = newMember("關鍵字讀者");
		SectionAdd add = Robolectric.buildActivity(SectionAdd.class).setup().get();
		AppHost.settle();
		((EditText) add.findViewById(R.id.edt_keyword)).setText("AI 晶片");
		// no name: the code asks for one
		add.findViewById(R.id.btn_next).performClick();
		assertEquals(add.getString(R.string.msg_section_name_blank), dialog());
		ok();
		((EditText) add.findViewById(R.id.edt_section_name)).setText("AI 晶片追蹤");
		add.findViewById(R.id.btn_next).performClick();
		assertEquals(add.getString(R.string.msg_section_add_success), dialog());
		ok();
		assertEquals(512, shadowOf(add).getResultCode());
		ROSection added = null;
		for (ROSection s : holder.getROSectionManager().loadSectionList())
			if (s.getSectionName().equals("AI 晶片追蹤"))
				added = s;
		assertEquals(2, added.getKeyword().length);
		assertTrue(List.of(added.getKeyword()).containsAll(List.of("AI", "晶片")));
		// and the grid shows it
		assertTrue(shows(OnerScreensTest.home(), "AI 晶片追蹤"));
	}

	static List<String> related(KeyMap map) {
		List<String> words = new ArrayList<String>();
		for (int id : new int[] { R.id.tv_keyword1, R.id.tv_keyword2, R.id.tv_keyword3, R.id.tv_keyword4 }) {
			TextView word = map.findViewById(id);
			if (word.getVisibility() == android.view.View.VISIBLE)
				words.add(word.getText().toString());
		}
		return words;
	}

	@Test
	public void keywordMapRelatedWordsTheirArticlesAndAFriendsKeywordsAsASection() throws Exception {
		newMember("詞圖讀者");
		OneMan home = OnerScreensTest.home();
		KeyMap map = Robolectric.buildActivity(KeyMap.class,
				new Intent(home, KeyMap.class).putExtra("KEYWORD", "財經")).setup().get();
		AppHost.waitFor(() -> !related(map).isEmpty());
		assertEquals(List.of("市場", "利率", "基金"), related(map));
		// a related word becomes the centre with its own related words
		map.findViewById(R.id.tv_keyword1).performClick();
		AppHost.waitFor(() -> related(map).contains("投資"));
		assertEquals("市場", OnerScreensTest.text(map, R.id.tv_master));
		assertEquals(List.of("財經", "投資", "匯率"), related(map));
		// the centre word opens its article list
		map.findViewById(R.id.tv_master).performClick();
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(KeyContent.class.getName(), list.getComponent().getClassName());
		assertEquals("市場", list.getStringExtra("KEYWORD"));
		KeyContent articles = Robolectric.buildActivity(KeyContent.class, list).setup().get();
		AppHost.settle();
		assertTrue(AppHost.describe(articles).contains("央行利率按兵不動"));
		// a word with no related words leaves the word views empty
		Intent none = new Intent(home, KeyMap.class).putExtra("KEYWORD", "沒有這個詞");
		KeyMap empty = Robolectric.buildActivity(KeyMap.class, none).setup().get();
		AppHost.settle();
		assertEquals(List.of(), related(empty));

		// a friend's keywords offered on the friend-action line are added as a section; the grid shows it
		Notification offer = new Notification();
		offer.setNotification(NotificationType.AddSection, "1003", "王小明", "0", "晶片與雲端",
				new String[] { "晶片", "雲端" }, new String[] { "121" }, "");
		map.getImplemetationHolder().getOneConfig().notifications.add(offer);
		map.actionHandler.sendEmptyMessage(257);
		ShadowLooper.idleMainLooper();
		TextView line = (TextView) ((ViewGroup) map.findViewById(R.id.ll_friend_action)).getChildAt(0);
		assertEquals(String.format(map.getString(R.string.msg_friend_add_section), "王小明", "晶片與雲端"), line.getText().toString());
		line.performClick();
		ok();
		waitLong(() -> shows(home, "晶片與雲端"));
		assertTrue(grid(home).toString(), shows(home, "晶片與雲端"));
		assertTrue(map.getImplemetationHolder().getOneConfig().notifications.isEmpty());
	}

	static String board(ROClipBoardManager boards, String name) {
		for (ROClipBoard b : boards.getClipBoards())
			if (b.getName().equals(name))
				return b.getID();
		return null;
	}

	/** The row of the home screen's invitation list naming this clipboard. */
	static TextView invitation(OneMan home, String name) {
		ViewGroup rows = home.findViewById(R.id.ll_notify_items);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((java.util.Map<?, ?>) rows.getChildAt(i).getTag()).get("Name").equals(name))
				return (TextView) rows.getChildAt(i);
		return null;
	}

	static void removeFromGrid(OneMan home, String id, int owner) {
		home.sendBroadcast(new Intent("com.galdador.newone.android.SECTION_REMOVE").putExtra("ID", Integer.parseInt(id))
				.putExtra("TYPE", 2).putExtra("OWNER", owner));
	}

	@Test
	public void clipboardInvitationsAnsweredOnHomeThenQuitAndRemovedFromTheGrid() throws Exception {
		String tag = " " + System.nanoTime() % 100000;
		com.galdador.util.ImplemetationHolder owner = member("reader@example.com", "reader123");
		ROClipBoardManager boards = owner.getROClipBoardManager();
		List<String> friends = new ArrayList<String>();
		for (ROSkip friend : owner.getROFriendManager().getFriends())
			friends.add(friend.getUserID());
		assertTrue(friends.toString(), friends.contains("1003"));
		for (String name : List.of("暫名", "美食", "書單"))
			assertTrue(boards.addClipBoard(name + tag));
		String trip = board(boards, "暫名" + tag), food = board(boards, "美食" + tag), books = board(boards, "書單" + tag);
		assertTrue(boards.setClipBoard(trip, "旅遊" + tag));
		for (String id : List.of(trip, food, books))
			assertTrue(boards.Invite(new String[] { "1003" }, id));

		// the invitee's invitations are the Notifies rows the home screen lists
		com.galdador.util.ImplemetationHolder invitee = member("friend@example.com", "friend123");
		OneDbAdapter db = invitee.getOneDbAdapter();
		db.open();
		String booksInvite = null;
		for (ROClipBoardInvite invite : invitee.getROClipBoardManager().GetInvitations()) {
			if (!invite.getClipBoardName().endsWith(tag))
				continue;
			ContentValues row = new ContentValues();
			row.put("ID", invite.getID());
			row.put("User", invite.getUserName());
			row.put("Name", invite.getClipBoardName());
			db.insert("Notifies", row);
			if (invite.getClipBoardID().equals(books))
				booksInvite = invite.getID();
		}
		db.close();
		// answered elsewhere already: accepting it again is refused and its row stays
		assertTrue(invitee.getROClipBoardManager().RejectInvitation(booksInvite));

		OneMan home = OnerScreensTest.home();
		home.eventHandler.sendEmptyMessage(0x100); // the notification timer's message
		ShadowLooper.idleMainLooper();
		assertEquals(String.format(home.getString(R.string.msg_clipboard_invite), "一般讀者"), invitation(home, "旅遊" + tag).getText().toString());
		invitation(home, "旅遊" + tag).performClick();
		assertEquals(String.format(home.getString(R.string.msg_clipboard_accept), "一般讀者", "旅遊" + tag), dialog());
		ok();
		waitLong(() -> shows(home, "旅遊" + tag));
		assertTrue(grid(home).toString(), shows(home, "旅遊" + tag));
		assertEquals(null, invitation(home, "旅遊" + tag));
		invitation(home, "美食" + tag).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> invitation(home, "美食" + tag) == null);
		assertEquals(null, invitation(home, "美食" + tag));
		invitation(home, "書單" + tag).performClick();
		ok();
		AppHost.settle();
		assertTrue(invitation(home, "書單" + tag) != null);
		assertTrue(!shows(home, "美食" + tag) && !shows(home, "書單" + tag));

		// the invitee quits from the grid (not the owner: ClipBoardQuiter)
		removeFromGrid(home, trip, 1001);
		assertEquals(home.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(!shows(home, "旅遊" + tag));

		// the owner lists the members, and removes a clipboard from the grid (ClipBoardRemover);
		// the invitee's screen has gone (as its onDestroy does, it no longer hears the grid's broadcasts)
		home.unregisterReceiver(home.sectionReceiver);
		member("reader@example.com", "reader123");
		assertEquals(1, owner.getROClipBoardManager().getClipBoardMembers(trip).length);
		OneMan ownerHome = OnerScreensTest.home();
		waitLong(() -> shows(ownerHome, "書單" + tag));
		assertTrue(shows(ownerHome, "旅遊" + tag) && shows(ownerHome, "美食" + tag));
		BaseConfig.USER_ID = 1001;
		removeFromGrid(ownerHome, food, 1001);
		assertEquals(ownerHome.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(grid(ownerHome).toString(), !shows(ownerHome, "美食" + tag));
		assertEquals(null, board(ownerHome.getImplemetationHolder().getROClipBoardManager(), "美食" + tag));
		BaseConfig.USER_ID = 0;
	}

	@Test
	public void clipboardContentsAndHighlightsThroughTheRunners() throws Exception {
		newMember("剪貼讀者");
		OneMan home = OnerScreensTest.home();
		com.galdador.util.ImplemetationHolder holder = home.getImplemetationHolder();
		ROClipBoardManager boards = holder.getROClipBoardManager();
		boards.addClipBoard("研究");
		String id = board(boards, "研究");
		int rate = boards.addContent(id, "10201");
		int ai = boards.addContent(id, "10701");
		assertEquals(-1, boards.addContent(id, "99999"));
		List<Integer> replies = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
		new ClipBoardContentIDsLoader(home, handler, id).run();
		new ClipBoardContentLoader(home, handler, id).run();
		new HighlightWriter(handler, id, String.valueOf(rate), "按兵不動").run();
		new HighlightLoader(handler, String.valueOf(rate)).run();
		assertTrue(boards.removeContent(String.valueOf(ai)));
		new HighlightWriter(handler, id, String.valueOf(ai), "已移除").run();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(512, 512, 512, 512, 1280), replies);
		OneDbAdapter db = holder.getOneDbAdapter();
		db.open();
		assertTrue(db.ContentExists(String.valueOf(rate)) && db.ContentExists(String.valueOf(ai)));
		assertEquals("按兵不動", db.getHighlight(String.valueOf(rate)));
		db.close();
		assertEquals(List.of(String.valueOf(rate)), List.of(boards.getClipBoardContentIDs(id)));
	}
}
