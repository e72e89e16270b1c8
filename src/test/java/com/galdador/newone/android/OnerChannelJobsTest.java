package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdador.newoner.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROClipBoard;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROSection;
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
		return cell(home, name) != null;
	}

	/** The member acting through the holder leaves, as Settings' Google row logs out. */
	static void leave() {
		new GoogleLogoutRunner(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).run();
	}

	/**
	 * A new member's account with these clipboards, made through the holder (the Oner screens make
	 * neither); the member then leaves. Its e-mail (password pass1234).
	 */
	static String newMember(String name, String... boards) throws Exception {
		String email = "o" + System.nanoTime() + "@example.com";
		ROLogin.getInstance(member("reader@example.com", "reader123"), ROLogin.class).UserAdd(name, email, "pass1234");
		com.galdador.util.ImplemetationHolder holder = member(email, "pass1234");
		for (String board : boards)
			assertTrue(holder.getROClipBoardManager().addClipBoard(board));
		leave();
		return email;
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
		OneMan home = OnerScreensTest.home(newMember("格狀讀者", "週末讀物", "研究筆記"), "pass1234");
		waitLong(() -> shows(home, "研究筆記"));
		List<List<String>> pages = grid(home);
		assertEquals(pages.toString(), 2, pages.size());
		assertEquals(6, pages.get(0).size());
		assertEquals(3, pages.get(1).size());
		assertTrue(pages.toString(), pages.get(1).containsAll(List.of("週末讀物", "研究筆記")));
		assertTrue(pages.toString(), pages.get(0).containsAll(List.of("封面故事", "財經趨勢")));

		// a slow drag from a cell on the right across the grid turns to the second page
		CustomFlipper flipper = home.findViewById(R.id.sectionflipper);
		ViewGroup first = (ViewGroup) flipper.getChildAt(0);
		android.view.View right = first.getChildAt(1);
		float x = right.getLeft() + right.getWidth() * 0.9f, y = right.getTop() + right.getHeight() / 2f;
		long start = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			flipper.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 200, MotionEvent.ACTION_MOVE, x - flipper.getWidth() * 0.07f * i, y, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(start, start + 2200, MotionEvent.ACTION_UP, x - flipper.getWidth() * 0.7f, y, 0));
		assertEquals(1, flipper.getCurrentIndex());

		// a clipboard renamed on the server shows its new name when home opens again
		ROClipBoardManager boards = home.getImplemetationHolder().getROClipBoardManager();
		assertTrue(boards.setClipBoard(board(boards, "週末讀物"), "週末精選"));
		OneMan again = Robolectric.buildActivity(OneMan.class, AppHost.intent(OneMan.class)).setup().get();
		waitLong(() -> shows(again, "週末精選"));
		assertTrue(grid(again).toString(), shows(again, "週末精選") && !shows(again, "週末讀物"));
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

	static ROSection section(com.galdador.util.ImplemetationHolder holder, String name) {
		for (ROSection s : holder.getROSectionManager().loadSectionList())
			if (s.getSectionName().equals(name))
				return s;
		return null;
	}

	/** In edit mode, taps the cell's ✕. */
	static void tapDelete(OneMan home, String name) throws Exception {
		AppHost.settle();
		ToggleButton edit = home.findViewById(R.id.tg_section_edit);
		if (!edit.isChecked())
			edit.performClick();
		cell(home, name).findViewById(R.id.btn_delete).performClick();
	}

	@Test
	public void ownChannelAddedFromTheSourceTreeAndOwnClipboardDeleteWithTheirCross() throws Exception {
		String email = newMember("看板讀者", "週末讀物");
		ROSection morning = new ROSection();
		morning.setSectionName("晨間要聞");
		morning.addKeyWord("利率");
		assertTrue(!member(email, "pass1234").getROSectionManager().addNewSection(morning, false).equals("-1"));
		leave();
		OneMan home = OnerScreensTest.home(email, "pass1234");
		com.galdador.util.ImplemetationHolder holder = home.getImplemetationHolder();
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
		assertTrue(grid(home).toString(), shows(home, "早報晶片") && shows(home, "週末讀物"));

		// a server's section keeps an inert ✕; the reader's own channel is deleted (SectionRemover)
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapDelete(home, "封面故事");
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		tapDelete(home, "早報晶片");
		assertEquals(home.getString(R.string.msg_section_delete_confirm), dialog());
		ok();
		assertEquals(home.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(grid(home).toString(), !shows(home, "早報晶片") && shows(home, "封面故事"));
		assertEquals(null, section(holder, "早報晶片"));
		// 重新整理 draws the other own channel and not the deleted one
		ok();
		android.view.View refresh = home.findViewById(R.id.btn_refresh);
		refresh.performClick();
		waitLong(refresh::isEnabled);
		assertTrue(grid(home).toString(), !shows(home, "早報晶片") && shows(home, "晨間要聞"));
		// so is the member's own clipboard (ClipBoardRemover)
		tapDelete(home, "週末讀物");
		ok();
		assertEquals(home.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(grid(home).toString(), !shows(home, "週末讀物"));
		assertEquals(null, board(holder.getROClipBoardManager(), "週末讀物"));
	}

	@Test
	public void sectionByKeywordsWithNotification() throws Exception {
		com.galdador.util.ImplemetationHolder holder = OnerScreensTest.home(newMember("關鍵字讀者"), "pass1234").getImplemetationHolder();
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
		ROSection added = section(holder, "AI 晶片追蹤");
		assertEquals(2, added.getKeyword().length);
		assertTrue(List.of(added.getKeyword()).containsAll(List.of("AI", "晶片")));
		// and the grid shows it (the launcher goes straight on for the signed-in member)
		CustomLogin again = OnerScreensTest.launcher();
		AppHost.waitFor(again::isFinishing);
		assertTrue(shows(OnerScreensTest.next(OneMan.class), "AI 晶片追蹤"));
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
	public void keywordMapRelatedWordsAndTheirArticles() throws Exception {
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
	}

	static String board(ROClipBoardManager boards, String name) {
		for (ROClipBoard b : boards.getClipBoards())
			if (b.getName().equals(name))
				return b.getID();
		return null;
	}

	/** The rows of the home screen's invitation list naming this clipboard. */
	static List<TextView> invitations(OneMan home, String name) {
		ViewGroup rows = home.findViewById(R.id.ll_notify_items);
		List<TextView> named = new ArrayList<TextView>();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getTag() instanceof java.util.Map && ((java.util.Map<?, ?>) rows.getChildAt(i).getTag()).get("Name").equals(name))
				named.add((TextView) rows.getChildAt(i));
		return named;
	}

	@Test
	public void invitationsAndAFriendsOfferFromTheServerAreAnsweredOnHome() throws Exception {
		String tag = " " + System.nanoTime() % 100000;
		// another member (一般讀者) through the holder: two clipboards with an invitation each for 王小明, and a channel
		com.galdador.util.ImplemetationHolder owner = member("reader@example.com", "reader123");
		ROClipBoardManager boards = owner.getROClipBoardManager();
		for (String name : List.of("旅遊", "美食")) {
			assertTrue(boards.addClipBoard(name + tag));
			assertTrue(boards.Invite(new String[] { "1003" }, board(boards, name + tag)));
		}
		ROSection offer = new ROSection();
		offer.setSectionName("晶片與雲端" + tag);
		offer.addKeyWord("晶片");
		assertTrue(!owner.getROSectionManager().addNewSection(offer, false).equals("-1"));
		leave();

		// 王小明 signs in; a minute on, the friend-action check lists the invitations and shows the offer
		OneMan home = OnerScreensTest.home("friend@example.com", "friend123");
		TextView line = (TextView) ((ViewGroup) home.findViewById(R.id.ll_friend_action)).getChildAt(0);
		for (int i = 0; i < 9 && invitations(home, "美食" + tag).isEmpty(); i++)
			AppHost.waitFor(() -> !invitations(home, "美食" + tag).isEmpty());
		assertEquals(String.format(home.getString(R.string.msg_clipboard_invite), "一般讀者"), invitations(home, "旅遊" + tag).get(0).getText().toString());
		invitations(home, "旅遊" + tag).get(0).performClick();
		assertEquals(String.format(home.getString(R.string.msg_clipboard_accept), "一般讀者", "旅遊" + tag), dialog());
		ok();
		waitLong(() -> shows(home, "旅遊" + tag));
		// the answered row leaves the list, and the other one is listed once
		assertEquals(0, invitations(home, "旅遊" + tag).size());
		assertEquals(1, invitations(home, "美食" + tag).size());
		invitations(home, "美食" + tag).get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> invitations(home, "美食" + tag).isEmpty());
		assertTrue(invitations(home, "美食" + tag).isEmpty() && !shows(home, "美食" + tag));

		assertEquals(String.format(home.getString(R.string.msg_friend_add_section), "一般讀者", "晶片與雲端" + tag), line.getText().toString());
		line.performClick();
		ok();
		waitLong(() -> shows(home, "晶片與雲端" + tag));
		assertTrue(grid(home).toString(), shows(home, "晶片與雲端" + tag));

		// the invitee quits the joined clipboard from the grid (not its owner: ClipBoardQuiter)
		tapDelete(home, "旅遊" + tag);
		ok();
		assertEquals(home.getString(R.string.msg_section_remove_success), dialog());
		assertTrue(!shows(home, "旅遊" + tag) && board(boards, "旅遊" + tag) == null);
	}

	@Test
	public void clipboardContentsAndHighlightsThroughTheRunners() throws Exception {
		OneMan home = OnerScreensTest.home(newMember("剪貼讀者"), "pass1234");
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
