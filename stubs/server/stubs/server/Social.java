// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import static stubs.server.Api.map;
import static stubs.server.Api.num;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The members' shared calls: clipboards (members, invitations, contents, highlights), friends and
 * the friends they skip, post-its on an article, and the Facebook/Google binding of the account.
 * All of them need a logged-in member (the session, or MemberToken); what they write is kept here.
 */
class Social {
	/** Seed keys of this group: each member's friends and Facebook id (a bound account). */
	static class Seed {
		Map<String, List<String>> friends = new LinkedHashMap<String, List<String>>();
		Map<String, String> facebookIDs = new LinkedHashMap<String, String>();
	}

	static class Board {
		String ID, Name, owner;
		final LinkedHashSet<String> members = new LinkedHashSet<String>();
	}

	static class Invite {
		String ID, board, from, to;
	}

	static class Clip {
		String ID, board, article, member, highlight = "";
		long time;
	}

	static class Highlight {
		String ID, board, article, user, data;
		long time;
	}

	static class PostIt {
		String ID, article, user, note;
		long time;
	}

	static class Skip {
		String ID, user;
	}

	final Api api;
	final Map<String, List<String>> friends;
	final Map<String, String> facebook;
	final Map<String, Board> boards = new LinkedHashMap<String, Board>();
	final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();
	final Map<String, Clip> clips = new LinkedHashMap<String, Clip>();
	final Map<String, Highlight> highlights = new LinkedHashMap<String, Highlight>();
	final Map<String, PostIt> postIts = new LinkedHashMap<String, PostIt>();
	final Map<String, Map<String, Skip>> skips = new LinkedHashMap<String, Map<String, Skip>>();
	int next;

	Social(Api api) throws IOException {
		this.api = api;
		Seed seed = Api.GSON.fromJson(Api.readSeed(), Seed.class);
		friends = seed.friends;
		facebook = seed.facebookIDs;
	}

	static Social register(Api api) throws IOException {
		Social s = new Social(api);
		api.route("ClipBoards/GetAll", s::boards);
		api.route("ClipBoards/Add", s::addBoard);
		api.route("ClipBoards/Set", s::setBoard);
		api.route("ClipBoards/IsOwner", c -> map("ID", s.owned(c).ID));
		api.route("ClipBoards/Invite", s::invite);
		api.route("ClipBoards/GetInvitations", s::invitations);
		api.route("ClipBoards/AcceptInvitation", s::accept);
		api.route("ClipBoards/RejectInvitation", s::reject);
		api.route("ClipBoards/GetMembers", s::members);
		api.route("ClipBoards/RemoveMember", s::removeMember);
		api.route("ClipBoards/Quit", s::quit);
		api.route("ClipBoards/Remove", s::removeBoard);
		api.route("ClipBoardContents/Add", s::addClip);
		api.route("ClipBoardContents/GetByClipBoardID", s::clips);
		api.route("ClipBoardContents/GetIDs", s::clipIDs);
		api.route("ClipBoardContents/GetByID", c -> map("Content", Api.GSON.toJson(s.clip(s.clipOf(c, c.p("ID")), c))));
		api.route("ClipBoardContents/SetHighlight", s::setClipHighlight);
		api.route("ClipBoardContents/Remove", s::removeClip);
		api.route("Highlights/Set", s::setHighlight);
		api.route("Highlights/GetByID", c -> s.highlights(c, h -> h.ID.equals(c.p("ID"))));
		api.route("Highlights/GetByClipBoardID", c -> {
			String board = s.board(c, c.p("ClipBoardID")).ID;
			return s.highlights(c, h -> h.board.equals(board));
		});
		api.route("Highlights/GetByContentID", c -> s.highlights(c, h -> h.article.equals(c.p("ContentID"))));
		api.route("Highlights/GetByUserID", c -> s.highlights(c, h -> h.user.equals(c.p("UserID"))));
		api.route("Highlights/Remove", s::removeHighlight);
		api.route("Friends/GetAll", s::friends);
		api.route("Friends/AddSkip", s::addSkip);
		api.route("Friends/GetSkips", s::skips);
		api.route("Friends/RemoveSkip", s::removeSkip);
		api.route("PostIts/Add", s::addPostIt);
		api.route("PostIts/GetByContentID", s::postIts);
		api.route("PostIts/Remove", s::removePostIt);
		api.route("User/IsBindFacebook", s::isBound);
		api.route("User/UnbindFacebook", s::unbind);
		api.route("User/BindFacebook", c -> s.bind(c, "Facebook"));
		api.route("User/BindGoogle", c -> s.bind(c, "Google"));
		api.route("User/OAuthResult", s::oauthResult);
		// clipboard invitations reach the invitee among the notifications
		Function<Api.Call, Object> notifications = api.routes.get("user/getnotifications");
		api.route("User/GetNotifications", c -> s.withInvitations(c, notifications));
		return s;
	}

	String id() {
		return String.valueOf(++next);
	}

	Api.User me(Api.Call c) {
		Api.User user = api.user(c);
		if (user == null)
			throw new Api.Fail("NotLogin");
		return user;
	}

	Api.User person(String id) {
		Api.User user = api.users.get(id);
		if (user == null)
			throw new Api.Fail("查無此會員：" + id);
		return user;
	}

	Map<String, Object> person(Api.User u) {
		return map("UserID", u.ID, "Name", u.Name, "FacebookID", facebook.getOrDefault(u.ID, ""));
	}

	// ---- clipboards ----

	/** A clipboard the member belongs to (as owner or member). */
	Board board(Api.Call c, String id) {
		Board b = boards.get(id);
		if (b == null || !b.members.contains(me(c).ID))
			throw new Api.Fail("查無此剪貼簿：" + id);
		return b;
	}

	Board owned(Api.Call c) {
		Board b = board(c, c.p("ID"));
		if (!b.owner.equals(me(c).ID))
			throw new Api.Fail("只有剪貼簿的擁有者可以這麼做");
		return b;
	}

	Object boards(Api.Call c) {
		String user = me(c).ID;
		List<Object> list = new ArrayList<Object>();
		for (Board b : boards.values()) {
			if (b.members.contains(user))
				list.add(map("ID", b.ID, "Name", b.Name, "OwnerID", b.owner));
		}
		return map("ClipBoards", list);
	}

	Object addBoard(Api.Call c) {
		String user = me(c).ID;
		if (c.p("Name").isEmpty())
			throw new Api.Fail("請輸入剪貼簿名稱");
		Board b = new Board();
		b.ID = id();
		b.Name = c.p("Name");
		b.owner = user;
		b.members.add(user);
		boards.put(b.ID, b);
		return map("ID", b.ID);
	}

	Object setBoard(Api.Call c) {
		Board b = owned(c);
		if (c.p("Name").isEmpty())
			throw new Api.Fail("請輸入剪貼簿名稱");
		b.Name = c.p("Name");
		return map("ID", b.ID);
	}

	/** UserIDs "3|7": each known member not yet in the clipboard gets one invitation. */
	Object invite(Api.Call c) {
		Board b = owned(c);
		List<Api.User> people = new ArrayList<Api.User>();
		for (String id : c.p("UserIDs").split("\\|"))
			people.add(person(id.trim()));
		int sent = 0;
		for (Api.User u : people) {
			boolean pending = false;
			for (Invite i : invites.values())
				pending |= i.board.equals(b.ID) && i.to.equals(u.ID);
			if (!pending && !b.members.contains(u.ID)) {
				Invite i = new Invite();
				i.ID = id();
				i.board = b.ID;
				i.from = b.owner;
				i.to = u.ID;
				invites.put(i.ID, i);
				sent++;
			}
		}
		return map("Invited", sent);
	}

	List<Invite> mine(Api.Call c) {
		String user = me(c).ID;
		List<Invite> list = new ArrayList<Invite>();
		for (Invite i : invites.values()) {
			if (i.to.equals(user))
				list.add(i);
		}
		return list;
	}

	Object invitations(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Invite i : mine(c)) {
			list.add(map("ID", i.ID, "ClipBoardID", i.board, "ClipboardName", boards.get(i.board).Name, "UserID", i.from,
					"Username", api.users.get(i.from).Name));
		}
		return map("Invitations", list);
	}

	@SuppressWarnings("unchecked")
	Object withInvitations(Api.Call c, Function<Api.Call, Object> notifications) {
		Map<String, Object> data = (Map<String, Object>) notifications.apply(c);
		for (Invite i : mine(c)) {
			Api.User from = api.users.get(i.from);
			((List<Object>) data.get("Notifications")).add(map("Type", "Invite", "ContentType", "ClipBoard", "Title", boards.get(i.board).Name,
					"UserID", from.ID, "UserName", from.Name, "InvitationID", i.ID));
		}
		return data;
	}

	/** Joins the clipboard; an invitation that is not the member's (or nobody's logged in) is refused with InvitationID "-1". */
	Object accept(Api.Call c) {
		Invite i = invites.get(c.p("InvitationID"));
		if (i == null || api.user(c) == null || !i.to.equals(api.user(c).ID))
			return Api.Reply.envelope(200, true, "查無此邀請：" + c.p("InvitationID"), map("InvitationID", "-1"));
		invites.remove(i.ID);
		boards.get(i.board).members.add(i.to);
		return map("InvitationID", i.ID);
	}

	Object reject(Api.Call c) {
		Invite i = invites.get(c.p("InvitationID"));
		if (i == null || !mine(c).contains(i))
			throw new Api.Fail("查無此邀請：" + c.p("InvitationID"));
		invites.remove(i.ID);
		return map("InvitationID", i.ID);
	}

	Object members(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (String id : board(c, c.p("ID")).members)
			list.add(person(api.users.get(id)));
		return map("Members", list);
	}

	Object removeMember(Api.Call c) {
		Board b = owned(c);
		if (b.owner.equals(c.p("UserID")) || !b.members.remove(c.p("UserID")))
			throw new Api.Fail("此會員不在剪貼簿中：" + c.p("UserID"));
		return map("ID", b.ID);
	}

	Object quit(Api.Call c) {
		Board b = board(c, c.p("ID"));
		if (b.owner.equals(me(c).ID))
			throw new Api.Fail("擁有者不能退出剪貼簿，請改為刪除");
		b.members.remove(me(c).ID);
		return map("ID", b.ID);
	}

	Object removeBoard(Api.Call c) {
		Board b = owned(c);
		boards.remove(b.ID);
		invites.values().removeIf(i -> i.board.equals(b.ID));
		clips.values().removeIf(x -> x.board.equals(b.ID));
		highlights.values().removeIf(h -> h.board.equals(b.ID));
		return map("ID", b.ID);
	}

	// ---- clipboard contents ----

	Clip clipOf(Api.Call c, String id) {
		Clip x = clips.get(id);
		if (x == null)
			throw new Api.Fail("查無此剪貼內容：" + id);
		board(c, x.board);
		return x;
	}

	/** A clipped article with the keys ROClipBoardManager reads. */
	Map<String, Object> clip(Clip x, Api.Call c) {
		Api.Art a = api.articles.get(x.article);
		return map("ID", num(x.ID, 0), "ClipBoardID", num(x.board, 0), "OwnerID", num(boards.get(x.board).owner, 0), "MemberID", num(x.member, 0),
				"Title", a.title, "Auther", a.author, "Abstract", a.Abstract, "Fulltext", a.fulltext, "Image", Api.base(c) + "/images/a" + a.ID + ".png",
				"ImageWidth", 800, "ImageHeight", 450, "Link", Api.base(c) + "/Contents/GetByArticleID?ArticleID=" + a.ID, "DateTime", Api.local(x.time),
				"Highlight", x.highlight);
	}

	Object addClip(Api.Call c) {
		Board b = board(c, c.p("ClipBoardID"));
		Clip x = new Clip();
		x.article = api.article(c.p("ContentID")).ID;
		x.ID = id();
		x.board = b.ID;
		x.member = me(c).ID;
		x.time = api.tick();
		clips.put(x.ID, x);
		return map("ID", num(x.ID, 0));
	}

	List<Clip> clipsOf(Api.Call c) {
		Board b = board(c, c.p("ClipBoardID"));
		List<Clip> list = new ArrayList<Clip>();
		for (Clip x : clips.values()) {
			if (x.board.equals(b.ID))
				list.add(x);
		}
		return list;
	}

	Object clips(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Clip x : clipsOf(c))
			list.add(clip(x, c));
		return map("Contents", list);
	}

	Object clipIDs(Api.Call c) {
		List<String> list = new ArrayList<String>();
		for (Clip x : clipsOf(c))
			list.add(x.ID);
		return map("ContentIDs", list);
	}

	Object setClipHighlight(Api.Call c) {
		Clip x = clipOf(c, c.p("ID"));
		x.highlight = c.p("Highlight");
		return map("ID", x.ID);
	}

	Object removeClip(Api.Call c) {
		Clip x = clipOf(c, c.p("ID"));
		clips.remove(x.ID);
		return map("ID", x.ID);
	}

	// ---- highlights ----

	Object setHighlight(Api.Call c) {
		Board b = board(c, c.p("ClipBoardID"));
		if (c.p("Data").isEmpty())
			throw new Api.Fail("沒有要標記的文字");
		Highlight h = new Highlight();
		h.article = api.article(c.p("ContentID")).ID;
		h.ID = id();
		h.board = b.ID;
		h.user = me(c).ID;
		h.data = c.p("Data");
		h.time = api.tick();
		highlights.put(h.ID, h);
		return map("ID", h.ID);
	}

	/** The highlights of the member's clipboards that pass the filter. */
	Object highlights(Api.Call c, Predicate<Highlight> filter) {
		List<Object> list = new ArrayList<Object>();
		for (Highlight h : highlights.values()) {
			if (boards.get(h.board).members.contains(me(c).ID) && filter.test(h))
				list.add(map("ID", h.ID, "ClipBoardID", h.board, "ContentID", h.article, "UserID", h.user, "Data", h.data, "Time", Api.local(h.time)));
		}
		return map("Highlights", list);
	}

	Object removeHighlight(Api.Call c) {
		Highlight h = highlights.get(c.p("ID"));
		if (h == null || !h.user.equals(me(c).ID))
			throw new Api.Fail("查無此標記：" + c.p("ID"));
		highlights.remove(h.ID);
		return map("ID", h.ID);
	}

	// ---- friends and skips ----

	Object friends(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (String id : friends.getOrDefault(me(c).ID, List.of()))
			list.add(person(person(id)));
		return map("Friends", list);
	}

	Map<String, Skip> skipsOf(Api.Call c) {
		return skips.computeIfAbsent(me(c).ID, k -> new LinkedHashMap<String, Skip>());
	}

	Object addSkip(Api.Call c) {
		Api.User u = person(c.p("UserID"));
		for (Skip s : skipsOf(c).values()) {
			if (s.user.equals(u.ID))
				return map("SkipID", s.ID);
		}
		Skip s = new Skip();
		s.ID = id();
		s.user = u.ID;
		skipsOf(c).put(s.ID, s);
		return map("SkipID", s.ID);
	}

	Object skips(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Skip s : skipsOf(c).values()) {
			Map<String, Object> item = person(api.users.get(s.user));
			item.put("SkipID", s.ID);
			list.add(item);
		}
		return map("Skips", list);
	}

	Object removeSkip(Api.Call c) {
		if (skipsOf(c).remove(c.p("ID")) == null)
			throw new Api.Fail("查無此略過：" + c.p("ID"));
		return map("ID", c.p("ID"));
	}

	// ---- post-its ----

	Object addPostIt(Api.Call c) {
		Api.User user = me(c);
		PostIt p = new PostIt();
		p.article = api.article(c.p("ContentID")).ID;
		if (c.p("Note").isEmpty())
			throw new Api.Fail("便利貼沒有內容");
		p.ID = id();
		p.user = user.ID;
		p.note = c.p("Note");
		p.time = api.tick();
		postIts.put(p.ID, p);
		return map("ID", p.ID);
	}

	Object postIts(Api.Call c) {
		me(c);
		String article = api.article(c.p("ContentID")).ID;
		List<Object> list = new ArrayList<Object>();
		for (PostIt p : postIts.values()) {
			if (p.article.equals(article))
				list.add(map("ID", p.ID, "ContentID", p.article, "Note", p.note, "DateTime", Api.local(p.time), "UserID", p.user,
						"Name", api.users.get(p.user).Name));
		}
		return map("PostIts", list);
	}

	Object removePostIt(Api.Call c) {
		PostIt p = postIts.get(c.p("ID"));
		if (p == null || !p.user.equals(me(c).ID))
			throw new Api.Fail("查無此便利貼：" + c.p("ID"));
		postIts.remove(p.ID);
		return map("ID", p.ID);
	}

	// ---- account binding ----

	Object isBound(Api.Call c) {
		if (!facebook.containsKey(me(c).ID))
			throw new Api.Fail("NotBind");
		return map("FacebookID", facebook.get(me(c).ID));
	}

	Object unbind(Api.Call c) {
		if (facebook.remove(me(c).ID) == null)
			throw new Api.Fail("NotBind");
		return map("message", "已解除 Facebook 綁定");
	}

	/** The provider's sign-in is not to be had here: the page goes on to the result URL with the error. */
	Object bind(Api.Call c, String provider) {
		String result = Api.base(c) + "/User/OAuthResult?result=error&msg=" + URLEncoder.encode(provider + " 登入目前無法使用", StandardCharsets.UTF_8);
		String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + result + "\"></head><body><a href=\"" + result + "\">"
				+ provider + "</a></body></html>";
		return new Api.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	Object oauthResult(Api.Call c) {
		if (!"ok".equals(c.p("result")))
			throw new Api.Fail(c.p("msg").isEmpty() ? c.p("result") : c.p("msg"));
		return map("result", "ok");
	}
}
