// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import static stubs.server.Api.map;
import static stubs.server.Api.num;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * What readers add to articles and sections: comments, replies, likes, posted articles, their own
 * keyword sections, and the lists these are made from (source tree, locations, related words).
 * Likes and sections belong to the member, or to the device while nobody is logged in.
 */
class Articles {
	/** Seed keys of this group. */
	static class Seed {
		List<Source> sources = new ArrayList<Source>();
		List<Map<String, String>> locations = new ArrayList<Map<String, String>>();
		Map<String, List<String>> relatedWords = new LinkedHashMap<String, List<String>>();
	}

	/** A node of the source tree: Type "Type", "Category" or "Source"; Pro 1 for a promoted one. */
	static class Source {
		String ID, Name, ParentID, Type;
		int Pro, ageHours;
	}

	static class Comment {
		String ID, article, user, message;
	}

	static class Reply {
		String ID, article, owner, author, authorIconId, title, subtitle, Abstract, html, fulltext, img, viewtype, status;
		long created, time;
		final Set<String> likes = new LinkedHashSet<String>();
	}

	/** A reader's own section: its keywords and sources. */
	static class Own {
		String ID, Name, keywords, sources, notify, owner;
	}

	final Api api;
	final Social social;
	final Seed seed;
	final List<Comment> comments = new ArrayList<Comment>();
	final Map<String, Reply> replies = new LinkedHashMap<String, Reply>();
	final Map<String, Set<String>> articleLikes = new LinkedHashMap<String, Set<String>>();
	final Map<String, Set<String>> sectionLikes = new LinkedHashMap<String, Set<String>>();
	final Map<String, Api.Sec> channels = new LinkedHashMap<String, Api.Sec>();
	final Map<String, Own> own = new LinkedHashMap<String, Own>();
	final Map<String, String> locationOf = new LinkedHashMap<String, String>();
	final Map<String, String> publisher = new LinkedHashMap<String, String>();
	/** The friends' actions (shares, offered sections) each member has been told of: told once. */
	final Set<String> told = new LinkedHashSet<String>();
	int nextComment, nextReply = 50000, nextSection = 2000, nextChannel = 3000, nextArticle = 80000;

	Articles(Api api, Social social) throws IOException {
		this.api = api;
		this.social = social;
		seed = Api.GSON.fromJson(Api.readSeed(), Seed.class);
	}

	static void register(Api api, Social social) throws IOException {
		Articles a = new Articles(api, social);
		api.route("Contents/GetByWord", a::byWord);
		api.route("Contents/GetRelatedWords", a::relatedWords);
		api.route("Contents/GetComments", a::comments);
		api.route("Contents/Comment", a::comment);
		api.route("Contents/ReplyToArticle", a::reply);
		api.route("Contents/GetRepliesByArticle", a::repliesByArticle);
		api.route("Contents/GetRepliesUpdated", a::repliesUpdated);
		api.route("Contents/PostReplyLike", c -> a.like(a.replyOf(c.p("ArticleID")).likes, c));
		api.route("Contents/PostArticleLike", c -> a.like(a.likesOf(a.articleLikes, a.article(c.p("ArticleID")).ID), c));
		api.route("Contents/GetLikes", a::likes);
		api.route("Contents/GetMetadata", a::metadata);
		api.route("Contents/PostArticle", a::post);
		api.route("Sections/PostSectionLike", a::sectionLike);
		api.route("Sections/Add", a::addSection);
		api.route("Sections/Set", a::setSection);
		api.route("Sections/Remove", a::removeSection);
		api.route("Sources/GetAll", a::sources);
		api.route("Locations/GetAll", c -> map("Locations", a.seed.locations));
		api.route("User/ChangeLocation", a::changeLocation);
		// the reader's own sections and the channels join the section list
		Function<Api.Call, Object> sections = api.routes.get("sections/getallandtitles2");
		api.route("Sections/GetAllAndTitles2", c -> a.withOwnSections(c, sections));
		// the sections a member's friends add are offered to the member; friends' actions come once
		Function<Api.Call, Object> notifications = api.routes.get("user/getnotifications");
		api.route("User/GetNotifications", c -> a.withOffers(c, notifications));
	}

	/** Seed articles and the ones readers posted. */
	Api.Art article(String id) {
		Api.Art a = api.articles.get(id);
		if (a == null)
			throw new Api.Fail("查無此文章：" + id).with("message", "查無此文章");
		return a;
	}

	Set<String> likesOf(Map<String, Set<String>> likes, String id) {
		return likes.computeIfAbsent(id, k -> new LinkedHashSet<String>());
	}

	/** statusCode "1" likes, "0" takes the like back; the message says what changed. */
	Object like(Set<String> likes, Api.Call c) {
		String who = api.owner(c);
		boolean changed = "1".equals(c.p("statusCode")) ? likes.add(who) : likes.remove(who);
		String message = !changed ? "沒有變更" : likes.contains(who) ? "Like added" : "Like removed";
		return map("message", message, "Likes", likes.size());
	}

	// ---- keyword content ----

	List<Api.Art> matching(String words) {
		List<Api.Art> list = new ArrayList<Api.Art>();
		for (Api.Art a : api.articles.values()) {
			String text = (a.title + " " + a.subtitle + " " + a.Abstract + " " + a.plain + " " + a.section.keywords).toLowerCase();
			boolean any = false;
			for (String w : words.toLowerCase().split("[\\s,，]+"))
				any |= !w.isEmpty() && text.contains(w);
			if (any)
				list.add(a);
		}
		return Api.sort(list, "DateTime");
	}

	Object byWord(Api.Call c) {
		Map<String, Object> reply = api.contents(Api.page(matching(c.p("Word")), num(c.p("Offset"), 0), Api.limit(c)), c);
		// the older screens take an article's source and category as numeric node ids (here its
		// section's) and its owner as a user id (none: the contents are the server's)
		for (Object item : (List<?>) reply.get("Contents")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> content = (Map<String, Object>) item;
			content.put("source", content.get("sectionID"));
			content.put("subcategory", content.get("sectionID"));
			content.put("owner", "");
		}
		return reply;
	}

	Object relatedWords(Api.Call c) {
		List<String> words = new ArrayList<String>(seed.relatedWords.getOrDefault(c.p("Word"), List.of()));
		words.remove(c.p("FromWord"));
		return map("Keywords", words);
	}

	// ---- comments ----

	/** Each comment is sent as a JSON text, as ROContentManager parses it. */
	Object comments(Api.Call c) {
		String id = article(c.p("ID")).ID;
		List<String> list = new ArrayList<String>();
		for (Comment m : comments) {
			if (m.article.equals(id))
				list.add(Api.GSON.toJson(map("ID", m.ID, "FromID", m.user, "FromName", api.users.get(m.user).Name, "Message", m.message)));
		}
		return map("Comments", list);
	}

	Object comment(Api.Call c) {
		Api.User user = social.me(c);
		Comment m = new Comment();
		m.article = article(c.p("ID")).ID;
		if (c.p("Message").isEmpty())
			throw new Api.Fail("留言不可空白");
		m.ID = String.valueOf(++nextComment);
		m.user = user.ID;
		m.message = c.p("Message");
		comments.add(m);
		return map("ID", m.ID);
	}

	// ---- replies ----

	Reply replyOf(String id) {
		Reply r = replies.get(id);
		if (r == null)
			throw new Api.Fail("查無此回覆：" + id).with("message", "查無此回覆");
		return r;
	}

	Map<String, Object> reply(Reply r, Api.Call c) {
		return map("ID", r.ID, "ArticleID", r.article, "sectionID", api.articles.get(r.article).section.ID, "title", r.title, "subtitle", r.subtitle,
				"author", r.author, "authorIconId", r.authorIconId, "Abstract", r.Abstract, "fulltext", r.fulltext, "contentHtml", r.html, "img", r.img,
				"viewtype", r.viewtype, "Status", r.status, "dateTime", Api.zoned(r.created), "updatetime", Api.local(r.time), "publisherID", r.owner.substring(2),
				"likes", String.valueOf(r.likes.size()), "likedbyme", r.likes.contains(api.owner(c)) ? "1" : "0", "replies", "0");
	}

	/** A new reply, or with UpdateReplyID one of the reader's own replies changed. */
	Object reply(Api.Call c) {
		String article = article(c.p("ArticleID")).ID, who = api.owner(c);
		if (c.p("FullText").isEmpty() && c.p("contenthtml").isEmpty())
			throw new Api.Fail("回覆沒有內容").with("message", "回覆沒有內容");
		Reply r = replies.get(c.p("UpdateReplyID"));
		if (r == null || !r.owner.equals(who) || !r.article.equals(article)) {
			r = new Reply();
			r.ID = String.valueOf(++nextReply);
			r.article = article;
			r.owner = who;
			r.created = api.tick();
			replies.put(r.ID, r);
		}
		r.author = c.p("Author");
		r.authorIconId = c.p("AuthorIconID");
		r.title = c.p("Title");
		r.subtitle = c.p("Subtitle");
		r.Abstract = c.p("Abstract");
		r.fulltext = c.p("FullText");
		r.html = c.p("contenthtml").isEmpty() ? "<p>" + r.fulltext + "</p>" : c.p("contenthtml");
		r.img = c.p("Img");
		r.viewtype = c.p("ViewType");
		r.status = c.p("statusCode");
		r.time = api.tick();
		return map("message", "回覆成功", "Reply", reply(r, c));
	}

	/** Newest first (Sort "Likes": most liked first); with ReplyID the page starts after that reply. */
	Object repliesByArticle(Api.Call c) {
		String article = article(c.p("ArticleID")).ID;
		List<Reply> list = new ArrayList<Reply>();
		for (Reply r : replies.values()) {
			if (r.article.equals(article))
				list.add(r);
		}
		Comparator<Reply> order = Comparator.comparingLong((Reply r) -> r.created).reversed();
		if ("Likes".equalsIgnoreCase(c.p("Sort")))
			order = Comparator.comparingInt((Reply r) -> r.likes.size()).reversed().thenComparing(order);
		list.sort(order);
		int from = num(c.p("Offset"), 0);
		if (replies.containsKey(c.p("ReplyID")) && list.contains(replies.get(c.p("ReplyID"))))
			from = list.indexOf(replies.get(c.p("ReplyID"))) + 1;
		List<Object> items = new ArrayList<Object>();
		for (Reply r : Api.page(list, from, Api.limit(c)))
			items.add(reply(r, c));
		return map("Contents", items);
	}

	/** Replies of the articles (ArticleID "a,b") changed after updateTime; without it, those not older than OldestContentDate. */
	Object repliesUpdated(Api.Call c) {
		List<String> ids = new ArrayList<String>();
		for (String id : c.p("ArticleID").split("[,\\s]+"))
			ids.add(article(id).ID);
		long since = Api.time(c.p("updateTime")), oldest = Api.time(c.p("OldestContentDate"));
		List<Object> items = new ArrayList<Object>();
		for (Reply r : replies.values()) {
			if (ids.contains(r.article) && (since > 0 ? r.time > since : r.created >= oldest))
				items.add(reply(r, c));
		}
		return map("Contents", items, "UpdateServerTime", api.tick());
	}

	// ---- likes, metadata ----

	Object likes(Api.Call c) {
		List<Object> list = new ArrayList<Object>();
		for (String who : likesOf(articleLikes, article(c.p("ID")).ID)) {
			if (who.startsWith("u:"))
				list.add(social.person(api.users.get(who.substring(2))));
		}
		return map("Likes", Api.page(list, num(c.p("Offset"), 0), Api.limit(c)));
	}

	Object metadata(Api.Call c) {
		Api.Art a = article(c.p("ID"));
		Set<String> likes = likesOf(articleLikes, a.ID);
		boolean liked = likes.contains(api.owner(c));
		int shares = 0;
		for (Api.Share s : api.shares.values())
			shares += s.article.equals(a.ID) ? 1 : 0;
		List<Object> related = new ArrayList<Object>();
		for (Api.Art other : api.list(a.section)) {
			if (other != a && related.size() < 3)
				related.add(map("ID", other.ID, "Title", other.title));
		}
		Map<String, Object> metadata = map("Likes", likes.size(), "Dislikes", 0, "Clicks", a.click, "Shares", shares, "LikeStatus", liked ? 1 : 0,
				"IsLiked", String.valueOf(liked), "CanLike", "true", "Keywords", List.of(a.section.keywords.split(",")), "RelatedContents", related);
		return map("Metadata", Api.GSON.toJson(metadata));
	}

	// ---- posted articles and their channels ----

	/**
	 * Posts an article to the channel named by ChannelKey (made on its first post). An UpdateArticleID
	 * naming one of the reader's posted articles changes it; any other (a new content's own id) posts anew.
	 */
	Object post(Api.Call c) {
		if (c.p("ChannelKey").isEmpty())
			throw new Api.Fail("請指定頻道").with("message", "請指定頻道");
		if (c.p("Title").isEmpty())
			throw new Api.Fail("標題不可空白").with("message", "標題不可空白");
		Api.Sec channel = channels.get(c.p("ChannelKey"));
		if (channel == null) {
			channel = new Api.Sec();
			channel.ID = String.valueOf(++nextChannel);
			channel.Name = c.p("ChannelKey");
			channel.description = "";
			channel.keywords = "";
			channel.imageDisplayType = "Normal";
			channel.ChannelKey = c.p("ChannelKey");
			channels.put(channel.ChannelKey, channel);
			api.images.put("s" + channel.ID, new int[] { 600, 400 });
		}
		String who = api.owner(c), update = c.p("UpdateArticleID");
		Api.Art a = api.articles.get(update);
		boolean changing = a != null;
		if (changing) {
			if (!who.equals(publisher.get(a.ID)))
				throw new Api.Fail("只能修改自己發表的文章").with("message", "只能修改自己發表的文章");
		} else {
			a = new Api.Art();
			a.ID = String.valueOf(++nextArticle);
			a.section = channel;
			a.date = api.tick();
			a.subtitle = "";
			a.imgDesc = "";
			a.issueNo = "";
			a.source = "";
			channel.articles.add(a);
			publisher.put(a.ID, who);
			api.articles.put(a.ID, a);
			api.images.put("a" + a.ID, new int[] { 800, 450 });
		}
		a.title = c.p("Title");
		a.subtitle = c.p("Subtitle");
		a.author = c.p("Author");
		a.type = c.p("Type").isEmpty() ? "0" : c.p("Type");
		a.text = List.of(c.p("FullText").split("\n"));
		a.plain = c.p("FullText");
		a.Abstract = a.text.get(0);
		a.fulltext = Media.encrypt(a.plain, a.title);
		a.html = Media.encrypt(c.p("contenthtml").isEmpty() ? "<p>" + String.join("</p><p>", a.text) + "</p>" : c.p("contenthtml"), a.title);
		a.preview = "<p>" + a.Abstract + "</p>";
		return map("message", changing ? "修改成功" : "發表成功", "article", api.content(a, c), "Section", api.section(channel, c));
	}

	@SuppressWarnings("unchecked")
	Object sectionLike(Api.Call c) {
		Api.Sec s = channels.containsKey(c.p("ChannelKey")) ? channels.get(c.p("ChannelKey")) : api.section(c.p("SectionID"));
		Map<String, Object> data = (Map<String, Object>) like(likesOf(sectionLikes, s.ID), c);
		data.put("Section", liked(api.section(s, c), c));
		return data;
	}

	Map<String, Object> liked(Map<String, Object> section, Api.Call c) {
		Set<String> likes = likesOf(sectionLikes, String.valueOf(section.get("ID")));
		section.put("Likes", String.valueOf(likes.size()));
		section.put("LikedByMe", likes.contains(api.owner(c)) ? "1" : "0");
		return section;
	}

	// ---- the reader's own sections ----

	Own own(Api.Call c) {
		Own s = own.get(c.p("ID"));
		if (s == null || !s.owner.equals(api.owner(c)))
			throw new Api.Fail("查無此看板：" + c.p("ID"));
		return s;
	}

	Object addSection(Api.Call c) {
		Own s = new Own();
		s.owner = api.owner(c);
		s.ID = String.valueOf(++nextSection);
		s.notify = "true".equalsIgnoreCase(c.p("NeedNotification")) ? "true" : "false";
		write(s, c);
		own.put(s.ID, s);
		return map("ID", s.ID);
	}

	void write(Own s, Api.Call c) {
		if (c.p("Keywords").isEmpty() && c.p("Sources").isEmpty())
			throw new Api.Fail("請至少選擇一個關鍵字或來源");
		if (!c.p("Name").isEmpty())
			s.Name = c.p("Name");
		if (s.Name == null)
			throw new Api.Fail("請輸入看板名稱");
		s.keywords = c.p("Keywords");
		s.sources = c.p("Sources");
	}

	Object setSection(Api.Call c) {
		Own s = own(c);
		write(s, c);
		return map("ID", s.ID);
	}

	Object removeSection(Api.Call c) {
		own.remove(own(c).ID);
		return map("ID", c.p("ID"));
	}

	@SuppressWarnings("unchecked")
	Object withOffers(Api.Call c, Function<Api.Call, Object> notifications) {
		Map<String, Object> data = (Map<String, Object>) notifications.apply(c);
		List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Notifications");
		Api.User me = api.user(c);
		for (Own s : own.values()) {
			Api.User from = s.owner.startsWith("u:") ? api.users.get(s.owner.substring(2)) : null;
			if (from != null && social.friends.getOrDefault(me.ID, List.of()).contains(from.ID))
				list.add(map("Type", "AddSection", "ContentType", "Section", "Title", s.Name, "UserID", from.ID, "UserName", from.Name,
						"SectionID", s.ID, "SectionTitle", s.Name, "Keywords", s.keywords, "Sources", s.sources));
		}
		list.removeIf(n -> !"Invite".equals(n.get("Type")) && !told.add(me.ID + " " + n.get("Type") + " " + n.get("UserID") + " " + n.get("SectionID") + n.get("ContentID")));
		return data;
	}

	@SuppressWarnings("unchecked")
	Object withOwnSections(Api.Call c, Function<Api.Call, Object> sections) {
		Map<String, Object> data = (Map<String, Object>) sections.apply(c);
		List<Object> list = (List<Object>) data.get("Sections");
		for (Object item : list)
			liked((Map<String, Object>) item, c);
		for (Api.Sec channel : channels.values()) {
			if (channel.ChannelKey.equals(c.p("ChannelKey")) || c.p("SectionID").equals(channel.ID))
				list.add(liked(api.section(channel, c), c));
		}
		for (Own s : own.values()) {
			if (!s.owner.equals(api.owner(c)) || !c.p("ChannelKey").isEmpty() || !(c.p("SectionID").isEmpty() || c.p("SectionID").equals(s.ID)))
				continue;
			List<String> titles = new ArrayList<String>();
			for (Api.Art a : Api.page(matching(s.keywords), 0, num(c.p("limit"), 5)))
				titles.add(a.title);
			list.add(liked(map("ID", s.ID, "SectionID", s.ID, "Name", s.Name, "description", "", "img", Api.base(c) + "/images/logo.png",
					"keywords", s.keywords, "Sources", s.sources, "NeedNotification", s.notify, "imageDisplayType", "Normal", "sectiontype", 0,
					"OID", Integer.parseInt(s.ID), "isActive", 1, "ChannelKey", "", "lastUpdate", Api.local(api.started), "products", List.of(), "Titles", titles), c));
		}
		return data;
	}

	// ---- source tree, locations ----

	/** The nodes changed after UpdatedTime ("yyyy-MM-dd hh:mm:ss"), or all of them without it. */
	Object sources(Api.Call c) {
		long since = Api.time(c.p("UpdatedTime"));
		List<Object> list = new ArrayList<Object>();
		for (Source s : seed.sources) {
			if (api.started - s.ageHours * 3600000L > since)
				list.add(map("ID", s.ID, "Name", s.Name, "ParentID", s.ParentID, "Type", s.Type, "Pro", s.Pro, "IMG", Api.base(c) + "/images/logo.png"));
		}
		return map("Sources", list);
	}

	Object changeLocation(Api.Call c) {
		for (Map<String, String> location : seed.locations) {
			if (location.get("Code").equals(c.p("Code"))) {
				locationOf.put(api.owner(c), c.p("Code"));
				return map("Code", c.p("Code"), "Name", location.get("Name"));
			}
		}
		throw new Api.Fail("查無此地區：" + c.p("Code"));
	}
}
