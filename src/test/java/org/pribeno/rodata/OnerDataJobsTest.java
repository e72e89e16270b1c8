package org.pribeno.rodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdador.customize.ImplemetationHolder;
import com.libs.dataBase.ROUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.Notification;
import org.pribeno.NotificationManager;
import org.pribeno.NotificationType;
import org.pribeno.ROLocation;
import org.pribeno.ROLogin;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.AppHost;

/**
 * The data the older "Oner" screens ask the managers for (clipboards, highlights, friends, the
 * source tree, locations, own sections, keyword content), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnerDataJobsTest {
	ImplemetationHolder holder;
	ROLogin login;

	@Before
	public void setUp() throws Exception {
		holder = AppHost.holder();
		AppHost.waitForStartTasks();
		login = ROLogin.getInstance(holder, ROLogin.class);
	}

	ROUser join(String name) throws Exception {
		ROUser user = login.UserAdd(name, "o" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		return user;
	}

	/** The clipboard of this name among the logged-in member's, or null. */
	ROClipBoard board(String name) {
		for (ROClipBoard b : holder.getROClipBoardManager().getClipBoards()) {
			if (b.getName().equals(name))
				return b;
		}
		return null;
	}

	static List<String> titles(ROContent[] contents) {
		List<String> list = new ArrayList<String>();
		for (ROContent c : contents)
			list.add(c.getContentID());
		return list;
	}

	static List<String> data(ROHighlight[] highlights) {
		List<String> list = new ArrayList<String>();
		for (ROHighlight h : highlights)
			list.add(h.getData());
		return list;
	}

	@Test
	public void clipboardIsSharedWithFriendsWhoAcceptOrReject() throws Exception {
		ROClipBoardManager boards = holder.getROClipBoardManager();
		String name = "週末讀物 " + System.nanoTime();
		login.UserLogin("Customer", "reader@example.com", "reader123", true);
		List<String> friends = new ArrayList<String>();
		for (ROSkip friend : holder.getROFriendManager().getFriends())
			friends.add(friend.getUserID() + " " + friend.getName());
		assertEquals(List.of("1002 付費會員", "1003 王小明", "1004 陳美玲"), friends);

		assertTrue(boards.addClipBoard("暫名"));
		assertFalse(boards.addClipBoard(""));
		String id = board("暫名").getID();
		assertTrue(boards.setClipBoard(id, name));
		assertEquals("1001", board(name).getOwner());
		assertTrue(boards.isOwner(id));
		assertTrue(boards.Invite(new String[] { "1003", "1004" }, id));
		assertFalse(boards.Invite(new String[] { "9999" }, id));

		// the invitee sees it among the notifications and in the invitations, and accepts once
		login.UserLogin("Customer", "friend@example.com", "friend123", true);
		ROClipBoardInvite invite = null;
		for (ROClipBoardInvite each : boards.GetInvitations()) {
			if (each.getClipBoardID().equals(id))
				invite = each;
		}
		assertEquals(name, invite.getClipBoardName());
		assertEquals("一般讀者", invite.getUserName());
		boolean notified = false;
		for (Notification n : new NotificationManager(holder).GetNotifications().getROObject())
			notified |= n.getType() == NotificationType.Invite && n.getID().equals(invite.getID());
		assertTrue(notified);
		assertFalse(boards.isOwner(id));
		assertEquals(invite.getID(), boards.AcceptInvitation(invite.getID()));
		assertEquals("-1", boards.AcceptInvitation(invite.getID()));
		assertEquals(name, board(name).getName());

		login.UserLogin("Customer", "editor@example.com", "editor123", true);
		for (ROClipBoardInvite each : boards.GetInvitations()) {
			if (each.getClipBoardID().equals(id))
				assertTrue(boards.RejectInvitation(each.getID()));
		}
		assertEquals(null, board(name));
		assertEquals(0, boards.getClipBoardMembers(id).length);

		// the owner lists and removes members; a member quits; the owner removes the clipboard
		login.UserLogin("Customer", "reader@example.com", "reader123", true);
		List<String> members = new ArrayList<String>();
		for (ROClipBoardMember m : boards.getClipBoardMembers(id))
			members.add(m.getUserID() + " " + m.getName());
		assertEquals(List.of("1001 一般讀者", "1003 王小明"), members);
		assertTrue(boards.removeMember(id, "1003"));
		assertFalse(boards.removeMember(id, "1003"));
		assertEquals(1, boards.getClipBoardMembers(id).length);
		assertTrue(boards.Invite(new String[] { "1004" }, id));
		login.UserLogin("Customer", "editor@example.com", "editor123", true);
		for (ROClipBoardInvite each : boards.GetInvitations()) {
			if (each.getClipBoardID().equals(id))
				boards.AcceptInvitation(each.getID());
		}
		assertTrue(boards.quitClipboard(id));
		assertEquals(null, board(name));
		login.UserLogin("Customer", "reader@example.com", "reader123", true);
		assertFalse(boards.quitClipboard(id));
		assertTrue(boards.removeClipboard(id));
		assertEquals(null, board(name));
		assertFalse(boards.removeClipboard(id));
	}

	@Test
	public void clipboardContentsAndHighlights() throws Exception {
		ROUser me = join("剪貼讀者");
		ROClipBoardManager boards = holder.getROClipBoardManager();
		boards.addClipBoard("研究");
		String id = board("研究").getID();
		int rate = boards.addContent(id, "10201");
		int ai = boards.addContent(id, "10701");
		assertEquals(-1, boards.addContent(id, "99999"));
		List<String> listed = new ArrayList<String>();
		for (ROClipBoardContent c : boards.getClipBoardContents(id))
			listed.add(c.getID() + " " + c.getTitle());
		assertEquals(List.of(rate + " 央行利率按兵不動", ai + " AI 客服上線一年後"), listed);
		assertEquals(List.of(String.valueOf(rate), String.valueOf(ai)), List.of(boards.getClipBoardContentIDs(id)));
		assertTrue(boards.setHighlight(String.valueOf(rate), "按兵不動"));
		ROClipBoardContent one = boards.getClipBoardContentByID(String.valueOf(rate));
		assertEquals("按兵不動", one.getHighlight());
		assertEquals(Integer.parseInt(me.getId()), one.getMemberID());
		assertTrue(boards.removeContent(String.valueOf(ai)));
		assertFalse(boards.removeContent(String.valueOf(ai)));
		assertEquals(List.of(String.valueOf(rate)), List.of(boards.getClipBoardContentIDs(id)));

		ROHighlightManager highlights = new ROHighlightManager(holder);
		String first = highlights.addHighlight(id, "10201", "按兵不動");
		highlights.addHighlight(id, "10201", "鴿派");
		assertEquals("-1", highlights.addHighlight(id, "10201", ""));
		assertEquals("-1", highlights.addHighlight("9999", "10201", "沒有這個剪貼簿"));
		List<String> both = List.of("按兵不動", "鴿派");
		assertEquals(both, data(highlights.getHightlightsByClipBoardID(id)));
		assertEquals(both, data(highlights.getHightlightsByContentID("10201")));
		assertEquals(both, data(highlights.getHightlightsByUserID(me.getId())));
		ROHighlight byID = highlights.getHightlightsByID(first)[0];
		assertEquals(10201, byID.getContentID());
		assertEquals(Integer.parseInt(id), byID.getClipBoardID());
		assertTrue(Math.abs(System.currentTimeMillis() - byID.getDateTime().getTime()) < 60000);
		assertTrue(highlights.removeHighlight(first));
		assertFalse(highlights.removeHighlight(first));
		assertEquals(List.of("鴿派"), data(highlights.getHightlightsByClipBoardID(id)));
	}

	@Test
	public void sourceTreeAndLocationsComeFromTheServer() throws Exception {
		ROSourceTreeManager tree = holder.getROSourceTreeManager();
		List<String> all = new ArrayList<String>();
		for (ROSource s : tree.loadROSource(null))
			all.add(s.getSourceID() + " " + s.getType() + " " + s.getParentID());
		assertEquals(18, all.size());
		assertTrue(all.containsAll(List.of("1 Type 0", "11 Category 1", "111 Source 11")));
		// only what changed since the last load (five hours ago)
		List<String> changed = new ArrayList<String>();
		for (ROSource s : tree.loadROSource(new Date(System.currentTimeMillis() - 5 * 3600000L)))
			changed.add(s.getSourceName());
		assertEquals(List.of("雲端日報", "理財小筆記"), changed);

		List<String> codes = new ArrayList<String>();
		for (ROLocation l : holder.getROLocationManager().getLocations())
			codes.add(l.getCode() + " " + l.getName());
		assertEquals(List.of("TPE 台北", "TXG 台中", "KHH 高雄"), codes);
		assertTrue(holder.getROLocationManager().changeLocation("KHH"));
		assertFalse(holder.getROLocationManager().changeLocation("XYZ"));
	}

	static List<String> names(ROSection[] sections) {
		List<String> list = new ArrayList<String>();
		for (ROSection s : sections)
			list.add(s.getSectionName());
		return list;
	}

	@Test
	public void ownSectionIsAddedChangedAndRemoved() throws Exception {
		join("看板讀者");
		ROSectionManager sections = holder.getROSectionManager();
		ROSection section = new ROSection();
		section.setSectionName("AI 追蹤");
		section.addKeyWord("AI");
		ROSource source = new ROSource();
		source.setSourceID("121");
		section.addSource(source);
		String id = sections.addNewSection(section, true);
		ROSection empty = new ROSection();
		empty.setSectionName("沒有條件");
		assertEquals("-1", sections.addNewSection(empty, false));
		List<String> listed = names(sections.loadSectionList());
		assertEquals(8, listed.size());
		assertEquals("AI 追蹤", listed.get(7));

		assertTrue(sections.setSection(id, "AI 與晶片", "121,122", "AI,晶片"));
		assertEquals("AI 與晶片", names(sections.loadSectionList()).get(7));
		assertFalse(sections.setSection("9999", "不存在", "", "AI"));
		assertTrue(sections.removeSectionByID(id));
		assertFalse(sections.removeSectionByID(id));
		assertEquals(7, sections.loadSectionList().length);
	}

	@Test
	public void keywordContentAndRelatedWords() {
		ROContentManager contents = holder.getROContentManager();
		assertEquals(List.of("10401", "10402", "10403"), titles(contents.getByWord("淨零")));
		assertEquals(0, contents.getByWord("沒有這個詞").length);
		assertEquals(List.of("市場", "利率", "基金"), List.of(contents.getRelatedWords("財經")));
		assertEquals(List.of("利率", "基金"), List.of(contents.getRelatedWords("財經", "市場")));
		assertEquals(0, contents.getRelatedWords("沒有這個詞").length);
	}
}
