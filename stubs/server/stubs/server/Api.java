// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * The REST calls the apps make, answered from the seed data and from what clients sent, all kept
 * in memory. Item keys are the field names of the app classes the replies are mapped to.
 */
class Api {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final DateTimeFormatter WITH_ZONE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
	static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final long DAY = 86400000L;

	/** One request: path without slashes at the ends, parameters (any case), cookies, client id. */
	static class Call {
		String path, host, client;
		boolean newClient;
		final TreeMap<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, String> cookies = new HashMap<String, String>();

		String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply envelope(int status, boolean success, String message, Object data) {
			Map<String, Object> json = map("success", success ? "true" : "false", "errorMessage", message, "data", data);
			return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		static Reply failure(int status, String message) {
			return envelope(status, false, message, map());
		}
	}

	/** A refusal the app shows: its text goes to errorMessage, with data (e.g. "message") beside it. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final Map<String, Object> data = map();

		Fail(String message) {
			super(message);
		}

		Fail with(String key, Object value) {
			data.put(key, value);
			return this;
		}
	}

	// ---- seed data (seed.json) and state ----

	static class Seed {
		int freeQuotaPerMonth, giftsPerMonth, giftReadDays;
		List<Sec> sections;
		List<Product> products;
		List<User> users;
		List<Ad> ads;
		List<Push> pushMessages;
		Map<String, String> messages, others;
		/** Per app (its cust): our article types (1 paid, 2 members, 0 free) as that app's server sends them. */
		Map<String, Map<String, String>> contentTypes;
		Map<String, Double> audioClips;
	}

	/**
	 * A section; rule "rank" (most clicked, of the last days if set) or "newest" makes its list from
	 * the other sections. With custs, only those apps (their cust) get it in their section list.
	 */
	static class Sec {
		String ID, Name, description, keywords, imageDisplayType, ChannelKey, rule;
		int sectiontype, OID, days;
		boolean paid;
		List<String> custs;
		List<Art> articles = new ArrayList<Art>();
	}

	/** An article; type "1" paid, "2" members, "0" free. Its text is a list of paragraphs; a draft waits for publish. */
	static class Art {
		String ID, title, subtitle, author, type, Abstract, imgDesc, issueNo, source, ExternalSection, ExternalSectionName;
		List<String> text;
		int ageHours, click, OrderWeight;
		boolean draft;
		transient Sec section;
		transient long date;
		transient String plain, fulltext, html, preview;
	}

	static class Product {
		String ID, ExtProductId, ProductName, Status, createTime, OnShelfTime, updateTime, RefDurationType;
		int RefPrice, RefDurationValue;
	}

	static class User {
		String ID, Email, Name, Password, MemberLevel, ExternalID, oauthToken, oauthSecret;
		boolean paying;
		transient String activeClient;
	}

	static class Ad {
		String ADType, LinkUrl;
		int width, height;
	}

	static class Push {
		String ID, Title, MessageText, MsgType, TargetFrame, Params, type;
		int ageMinutes;
	}

	static class Client {
		String user;
		String cust = "";
		boolean purchased;
	}

	static class Mark {
		String section, status;
		long time;
	}

	static class Share {
		String article, sharer, authed, receiver;
		long time, received;
	}

	final Seed seed;
	final long started = System.currentTimeMillis() / 1000 * 1000;
	long clock;
	final Map<String, Art> articles = new LinkedHashMap<String, Art>();
	final Map<String, Art> drafts = new LinkedHashMap<String, Art>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, int[]> images = new LinkedHashMap<String, int[]>();
	final Map<String, Client> clients = new HashMap<String, Client>();
	final Map<String, Map<String, Mark>> bookmarks = new HashMap<String, Map<String, Mark>>();
	final Map<String, Share> shares = new LinkedHashMap<String, Share>();
	final Map<String, Integer> quotaUsed = new HashMap<String, Integer>();
	final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();
	final Map<String, Function<Call, Object>> routes = new HashMap<String, Function<Call, Object>>();

	Api() throws IOException {
		seed = GSON.fromJson(readSeed(), Seed.class);
		for (Sec s : seed.sections) {
			images.put("s" + s.ID, new int[] { 600, 400 });
			for (Art a : s.articles) {
				a.section = s;
				a.subtitle = a.subtitle == null ? "" : a.subtitle;
				a.imgDesc = a.imgDesc == null ? "" : a.imgDesc;
				a.date = started - a.ageHours * 3600000L;
				a.plain = String.join("\n", a.text);
				a.fulltext = Media.encrypt(a.plain, a.title);
				a.html = Media.encrypt("<p>" + String.join("</p><p>", a.text) + "</p>", a.title);
				a.preview = "<p>" + a.text.get(0) + "</p>";
				(a.draft ? drafts : articles).put(a.ID, a);
				images.put("a" + a.ID, new int[] { 800, 450 });
			}
			s.articles.removeIf(a -> a.draft);
		}
		for (User u : seed.users)
			users.put(u.ID, u);
		for (Ad ad : seed.ads)
			images.put("ad-" + ad.ADType, new int[] { ad.width, ad.height });
		images.put("logo", new int[] { 256, 256 });

		route("User/UserLogin", this::userLogin);
		route("User/Login", this::oauthLogin);
		route("User/Logout", this::logout);
		route("User/IsLogin", this::isLogin);
		route("User/Add", this::userAdd);
		route("User/QryPwd", this::queryPassword);
		route("User/GetNotifications", this::notifications);
		route("Product/GetAll", c -> map("products", seed.products));
		route("Purchases/AddAndr", this::purchase);
		route("Sections/GetAllAndTitles2", this::sections);
		route("Contents/GetBySectionID1", this::bySection1);
		route("Contents/GetBySectionID2", this::bySection2);
		route("Contents/GetNewBySectionID", this::newBySection);
		route("Contents/GetByArticleID", c -> contents(List.of(article(c.p("ArticleID"))), c));
		route("Contents/GetByID", c -> contents(found(c.p("ID")), c));
		route("Contents/MultiGet", c -> contents(found(c.p("IDs")), c));
		route("Contents/Get", c -> contents(query(c), c));
		route("Contents/GetIDs", this::ids);
		route("Contents/GetByKeywords", this::byKeywords);
		route("Contents/AcquireFreeQuota", this::freeQuota);
		route("Contents/ShareArticleQuery", this::shareQuery);
		route("Contents/ShareArticle", this::share);
		route("Contents/ReceiveArticle", this::receive);
		route("Others/ReceiveGifttoken", this::receive);
		route("Contents/GetReceivedArticles", this::received);
		route("Contents/GetTTSAudioByContentID", this::tts);
		route("Bookmark/GetBookmarks", this::bookmarks);
		route("Bookmark/UpdBookmark", this::updateBookmark);
		route("Others/GetGenericMessage", this::genericMessage);
		route("Others/Get", this::other);
		route("Others/GetImages", this::imageList);
		route("Others/ImageCache", this::imageCache);
		route("Others/Logger", c -> add(logs, c));
		route("Reports/Add", this::report);
		route("ADs/GetADs", this::ad);
		route("PushMsg/GetNewPushMessage", this::push);
		Articles.register(this, Social.register(this));
		new OnerHome(this);
		ArticleAudio.register(this);
	}

	static String readSeed() throws IOException {
		InputStream in = ContentServer.class.getResourceAsStream("seed.json");
		if (in == null)
			in = new FileInputStream("stubs/server/stubs/server/seed.json");
		try (InputStream seedIn = in) {
			return new String(seedIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	void route(String path, Function<Call, Object> handler) {
		routes.put(path.toLowerCase(Locale.ROOT), handler);
	}

	synchronized Reply dispatch(Call c) {
		Client client = clients.computeIfAbsent(c.client, k -> new Client());
		if (!c.p("cust").isEmpty())
			client.cust = c.p("cust");
		String path = c.path.toLowerCase(Locale.ROOT);
		Function<Call, Object> handler = routes.get(path);
		if (path.isEmpty())
			return Reply.envelope(200, true, "", new JsonObject());
		if (path.startsWith("images/"))
			return image(c.path.substring(7), 0, 0);
		if (handler == null)
			return Reply.failure(404, "沒有這項服務：" + c.path);
		try {
			Object result = handler.apply(c);
			return result instanceof Reply ? (Reply) result : Reply.envelope(200, true, "", result);
		} catch (Fail f) {
			return Reply.envelope(200, false, f.getMessage(), f.data);
		}
	}

	/** True while the client has bought a product or is logged in as a paying user. */
	synchronized boolean entitled(String clientId) {
		Client client = clients.get(clientId);
		if (client == null)
			return false;
		User user = client.user == null ? null : users.get(client.user);
		return client.purchased || (user != null && user.paying);
	}

	synchronized List<Map<String, String>> copy(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : list)
			out.add(new LinkedHashMap<String, String>(item));
		return out;
	}

	synchronized List<Map<String, String>> userList() {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (User u : users.values()) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("ID", u.ID);
			item.put("Email", u.Email);
			item.put("Name", u.Name);
			item.put("MemberLevel", u.MemberLevel);
			out.add(item);
		}
		return out;
	}

	// ---- users ----

	Object userLogin(Call c) {
		boolean linking = "Linking".equalsIgnoreCase(c.p("PaymentChannel"));
		String name = c.p(linking ? "Account" : "Email");
		User user = null;
		for (User u : users.values()) {
			if (!name.isEmpty() && name.equalsIgnoreCase(linking ? u.ExternalID : u.Email))
				user = u;
		}
		if (user == null || !user.Password.equals(c.p("Password")))
			throw new Fail("帳號或密碼錯誤，請重新輸入");
		if ("0".equals(c.p("ActiveLogin")) && user.activeClient != null && !user.activeClient.equals(c.client)) {
			// an automatic login after another device logged in actively: "logged in elsewhere"
			Client client = clients.get(c.client);
			if (user.ID.equals(client.user))
				client.user = null;
			return userInfo(user, "0");
		}
		signIn(c, user);
		return userInfo(user, "1");
	}

	Object oauthLogin(Call c) {
		for (User u : users.values()) {
			if (u.oauthToken != null && u.oauthToken.equals(c.p("access_token"))
					&& Media.md5hex(c.p("nonce") + "&" + u.oauthToken + "&" + u.oauthSecret).equals(c.p("sig"))) {
				signIn(c, u);
				return userInfo(u, "1");
			}
		}
		throw new Fail("登入驗證失敗");
	}

	/** Logs the client in; the user's other clients are logged out (one active device per user). */
	void signIn(Call c, User user) {
		for (Map.Entry<String, Client> entry : clients.entrySet()) {
			if (user.ID.equals(entry.getValue().user) && !entry.getKey().equals(c.client))
				entry.getValue().user = null;
		}
		clients.get(c.client).user = user.ID;
		user.activeClient = c.client;
	}

	Object logout(Call c) {
		Client client = clients.get(c.client);
		User user = sessionUser(c);
		if (user != null && c.client.equals(user.activeClient))
			user.activeClient = null;
		client.user = null;
		return map("message", "已登出");
	}

	Object isLogin(Call c) {
		User user = sessionUser(c);
		if (user == null)
			throw new Fail("NotLogin");
		return userInfo(user, "1");
	}

	Object userAdd(Call c) {
		String email = c.p("Email"), password = c.p("Password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail("Email 格式不正確");
		if (password.length() < 4)
			throw new Fail("密碼至少需要 4 個字元");
		int next = 1;
		for (User u : users.values()) {
			if (email.equalsIgnoreCase(u.Email))
				throw new Fail("此 Email 已經註冊過");
			next = Math.max(next, num(u.ID, 0) + 1);
		}
		User user = new User();
		user.ID = String.valueOf(next);
		user.Email = email;
		user.Password = password;
		user.Name = c.p("Name").isEmpty() ? email.substring(0, email.indexOf('@')) : c.p("Name");
		user.MemberLevel = "0";
		user.ExternalID = "";
		users.put(user.ID, user);
		signIn(c, user);
		return userInfo(user, "1");
	}

	Object queryPassword(Call c) {
		for (User u : users.values()) {
			if (c.p("Email").equalsIgnoreCase(u.Email))
				return map("message", "密碼提示信已寄至 " + u.Email);
		}
		throw new Fail("查無此 Email 的會員");
	}

	static Map<String, Object> userInfo(User u, String status) {
		return map("UserInfo", map("Name", u.Name, "MemberLevel", u.MemberLevel, "Email", u.Email, "ID", u.ID, "ExternalID", u.ExternalID),
				"LogginStatus", status);
	}

	User sessionUser(Call c) {
		String id = clients.get(c.client).user;
		return id == null ? null : users.get(id);
	}

	/** The client's logged-in user, else the user named by MemberToken (or memberID). */
	User user(Call c) {
		User user = sessionUser(c);
		if (user == null)
			user = users.get(c.p("MemberToken"));
		if (user == null)
			user = users.get(c.p("memberID"));
		return user;
	}

	/** Whose gifts and shares (and a member's bookmarks): the user, or the device when nobody is logged in. */
	String owner(Call c) {
		User user = user(c);
		return user != null ? "u:" + user.ID : "c:" + c.client;
	}

	Object notifications(Call c) {
		User user = user(c);
		if (user == null)
			throw new Fail("NotLogin");
		List<Object> list = new ArrayList<Object>();
		for (Share s : shares.values()) {
			User from = s.sharer.startsWith("u:") ? users.get(s.sharer.substring(2)) : null;
			if (from != null && from != user && ("u:" + user.ID).equals(s.receiver)) {
				Art a = articles.get(s.article);
				list.add(map("Type", "Share", "ContentType", "Content", "Title", from.Name + " 分享了一篇文章給您",
						"UserID", from.ID, "UserName", from.Name, "ContentID", a.ID, "ContentTitle", a.title, "ShareTo", "Facebook"));
			}
		}
		return map("Notifications", list);
	}

	Object purchase(Call c) {
		add(purchases, c);
		boolean known = "android.test.purchased".equals(c.p("Sku"));
		for (Product p : seed.products)
			known |= p.ExtProductId.equals(c.p("Sku"));
		if (known && "0".equals(c.p("PurchaseState"))) {
			clients.get(c.client).purchased = true;
			User user = sessionUser(c);
			if (user != null)
				user.paying = true;
		}
		return map();
	}

	// ---- sections and articles ----

	Object sections(Call c) {
		int titles = num(c.p("limit"), 5);
		List<Object> list = new ArrayList<Object>();
		for (Sec s : seed.sections) {
			if (!c.p("SectionID").isEmpty() && !c.p("SectionID").equals(s.ID))
				continue;
			if (!c.p("ChannelKey").isEmpty() && !c.p("ChannelKey").equals(s.ChannelKey))
				continue;
			if (s.custs != null && !s.custs.contains(clients.get(c.client).cust))
				continue;
			List<String> names = new ArrayList<String>();
			for (Art a : page(list(s), 0, titles))
				names.add(a.title);
			Map<String, Object> item = section(s, c);
			item.put("Titles", names);
			list.add(item);
		}
		return map("Sections", list);
	}

	Map<String, Object> section(Sec s, Call c) {
		long last = 0;
		for (Art a : list(s))
			last = Math.max(last, a.date);
		last = last == 0 ? started : last;
		List<Object> products = new ArrayList<Object>();
		if (s.paid) {
			for (Product p : seed.products)
				products.add(map("ExtProductId", p.ExtProductId));
		}
		return map("ID", s.ID, "SectionID", s.ID, "Name", s.Name, "description", s.description, "img", base(c) + "/images/s" + s.ID + ".png",
				"url", "", "lastUpdate", local(last), "overallUpdateTime", local(last), "statisticUpdateTime", local(last),
				"contentExpireInterval", "0", "externalLink", "", "imageDisplayType", s.imageDisplayType, "keywords", s.keywords,
				"sectiontype", s.sectiontype, "OID", s.OID, "products", products, "isActive", 1, "Likes", "0", "LikedByMe", "0",
				"ChannelKey", s.ChannelKey);
	}

	/** The section's articles in its own order: newest first, or by clicks for a "rank" section. */
	List<Art> list(Sec s) {
		if (s.rule == null)
			return sort(s.articles, "DateTime");
		List<Art> all = new ArrayList<Art>();
		for (Art a : articles.values()) {
			boolean served = s.custs == null || a.section.custs == null || a.section.custs.containsAll(s.custs);
			if (a.section.rule == null && served && (s.days == 0 || a.date >= started - s.days * DAY))
				all.add(a);
		}
		return page(sort(all, "rank".equals(s.rule) ? "Click" : "DateTime"), 0, 5);
	}

	static List<Art> sort(List<Art> list, String by) {
		Comparator<Art> order = Comparator.comparingLong((Art a) -> a.date).reversed();
		if ("Click".equals(by))
			order = Comparator.comparingInt((Art a) -> a.click).reversed().thenComparing(order);
		else if ("OrderWeight".equalsIgnoreCase(by))
			order = Comparator.comparingInt((Art a) -> a.OrderWeight).reversed().thenComparing(order);
		else if ("ID".equalsIgnoreCase(by))
			order = Comparator.comparingLong((Art a) -> num(a.ID, 0)).reversed();
		List<Art> sorted = new ArrayList<Art>(list);
		sorted.sort(order);
		return sorted;
	}

	Sec section(String id) {
		for (Sec s : seed.sections) {
			if (s.ID.equals(id))
				return s;
		}
		// a channel readers posted into is known by its articles
		for (Art a : articles.values()) {
			if (a.section.ID.equals(id))
				return a.section;
		}
		throw new Fail("查無此看板：" + id);
	}

	/** An editor publishes a draft: from now on it is listed in its section, dated now, and found by its ID. */
	synchronized void publish(String id) {
		Art a = drafts.remove(id);
		a.date = tick();
		a.section.articles.add(a);
		articles.put(a.ID, a);
	}

	Art article(String id) {
		Art a = articles.get(id);
		if (a == null)
			throw new Fail("查無此文章：" + id).with("message", "NotFound");
		return a;
	}

	List<Art> found(String ids) {
		List<Art> list = new ArrayList<Art>();
		for (String id : ids.split("[&,\\s]+")) {
			if (articles.containsKey(id))
				list.add(articles.get(id));
		}
		return list;
	}

	Object bySection1(Call c) {
		String id = c.p("SectionID");
		return contents(page(list(section(id.startsWith("-") ? id.substring(1) : id)), 0, 20), c);
	}

	/** A page of the section; with ArticleID (from the second page on) it starts after that article. */
	Object bySection2(Call c) {
		Sec s = section(c.p("SectionID"));
		List<Art> list = s.rule == null ? sort(list(s), c.p("Sort")) : list(s);
		int offset = Math.max(0, num(c.p("Offset"), 0)), from = offset;
		String anchor = c.p("ArticleID");
		if (offset > 0 && !anchor.isEmpty()) {
			int at = list.indexOf(articles.get(anchor));
			long t = time(anchor);
			if (at >= 0)
				from = at + 1;
			else if (t > 0 && !anchor.matches("\\d+")) {
				for (from = 0; from < list.size() && list.get(from).date >= t; from++)
					;
			}
		}
		Map<String, Object> data = contents(page(list, from, limit(c)), c);
		// a rank's OrderWeight is the article's place in it, the most clicked the heaviest
		List<?> items = (List<?>) data.get("Contents");
		for (int i = 0; "rank".equals(s.rule) && i < items.size(); i++)
			((Map<String, Object>) items.get(i)).put("OrderWeight", String.valueOf(list.size() - from - i));
		if ("1".equals(c.p("RequestSectionInfo")))
			data.put("Section", section(s, c));
		return data;
	}

	/** Articles updated after updateTime; without it, those not older than OldestContentDate. */
	Object newBySection(Call c) {
		long since = time(c.p("updateTime")), oldest = time(c.p("OldestContentDate"));
		List<Art> list = new ArrayList<Art>();
		for (Art a : list(section(c.p("SectionID")))) {
			if (since > 0 ? a.date / 1000 > since / 1000 : a.date >= oldest)
				list.add(a);
		}
		return contents(page(list, 0, 50), c);
	}

	/** Contents/Get and GetIDs: Mode 1 most clicked first, otherwise newest; Since/Until bound the date. */
	List<Art> query(Call c) {
		List<Art> list = c.p("SectionID").isEmpty() ? new ArrayList<Art>(articles.values()) : list(section(c.p("SectionID")));
		long since = time(c.p("Since")), until = time(c.p("Until"));
		list.removeIf(a -> a.date < since || (until > 0 && a.date > until));
		return page(sort(list, "1".equals(c.p("Mode")) ? "Click" : "DateTime"), num(c.p("Offset"), 0), limit(c));
	}

	Object ids(Call c) {
		List<String> ids = new ArrayList<String>();
		for (Art a : query(c))
			ids.add(a.ID);
		return map("ContentIDs", ids);
	}

	/** Articles holding every word of Keywords in title, subtitle, abstract or text. */
	Object byKeywords(Call c) {
		String[] words = c.p("Keywords").toLowerCase().split("[\\s,，]+");
		List<Art> list = new ArrayList<Art>();
		for (Art a : c.p("SectionID").isEmpty() ? articles.values() : list(section(c.p("SectionID")))) {
			String text = (a.title + " " + a.subtitle + " " + a.Abstract + " " + a.plain).toLowerCase();
			boolean all = !c.p("Keywords").isEmpty();
			for (String w : words)
				all &= text.contains(w);
			if (all)
				list.add(a);
		}
		return contents(page(sort(list, "DateTime"), num(c.p("Offset"), 0), limit(c)), c);
	}

	Map<String, Object> contents(List<Art> list, Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Art a : list)
			items.add(content(a, c));
		return map("Contents", items);
	}

	/** An article as the app's ROContent; fulltext and contentHtml are Aes-encrypted under the title. */
	Map<String, Object> content(Art a, Call c) {
		Mark mark = marks(c).get(a.ID);
		String image = base(c) + "/images/a" + a.ID + ".png";
		String type = seed.contentTypes.getOrDefault(clients.get(c.client).cust, Map.of()).getOrDefault(a.type, a.type);
		return map("ID", a.ID, "sectionID", a.section.ID, "sectionType", String.valueOf(a.section.sectiontype), "type", type,
				"title", a.title, "subtitle", a.subtitle, "author", a.author, "Abstract", a.Abstract, "fulltext", a.fulltext,
				"contentHtml", a.html, "contentPreview", a.preview, "img", image, "thumbNailUrl", image, "img_width", 800,
				"img_height", 450, "imgDesc", a.imgDesc, "dateTime", zoned(a.date), "updateTime", local(a.date),
				"issueNo", a.issueNo, "source", a.source, "click", a.click, "OrderWeight", String.valueOf(a.OrderWeight),
				"Status", "1", "likes", "0", "likedbyme", "0", "replies", "0", "couldSaveImage", 1,
				"bookmarkStatus", mark != null && "1".equals(mark.status) ? "1" : "0", "ExternalSection", a.ExternalSection,
				"ExternalSectionName", a.ExternalSectionName, "AudioUrl", ArticleAudio.url(this, a, c));
	}

	Object tts(Call c) {
		Art a = articles.get(c.p("ArticleID"));
		if (a == null)
			return Reply.failure(404, "查無此文章");
		int chars = 0;
		for (String field : (c.p("FieldNames").isEmpty() ? "title,abstract,contenthtml" : c.p("FieldNames")).toLowerCase().split(",")) {
			String f = field.trim();
			chars += f.equals("title") ? a.title.length() : f.equals("abstract") ? a.Abstract.length() : f.equals("imgdesc") ? a.imgDesc.length()
					: f.equals("contenthtml") || f.equals("fulltext") ? a.plain.length() : 0;
		}
		return new Reply(200, "audio/wav", Media.tone(Math.max(1, Math.min(8, chars * 0.05))));
	}

	// ---- free reading quota, gifts ----

	/** A member's free articles of the month: queryonly=1 asks, queryonly=0 uses one for a day. */
	Object freeQuota(Call c) {
		User user = user(c);
		if (user == null)
			throw new Fail("NotLogin");
		String key = user.ID + "/" + month(System.currentTimeMillis());
		int used = quotaUsed.getOrDefault(key, 0), left = Math.max(0, seed.freeQuotaPerMonth - used);
		if ("1".equals(c.p("queryonly")))
			return map("exceeded", left > 0 ? 0 : 1, "quota", left, "expiredTime", 0L);
		if (left == 0)
			return map("exceeded", 1, "quota", 0, "expiredTime", 0L, "messageDetail", "您這個月的免費閱讀已達上限");
		quotaUsed.put(key, used + 1);
		return map("exceeded", 0, "quota", left - 1, "expiredTime", System.currentTimeMillis() + DAY, "messageDetail", "");
	}

	int giftsLeft(Call c) {
		String who = owner(c), month = month(System.currentTimeMillis());
		int used = 0;
		for (Share s : shares.values()) {
			if (s.sharer.equals(who) && "1".equals(s.authed) && month(s.time).equals(month))
				used++;
		}
		return Math.max(0, seed.giftsPerMonth - used);
	}

	Object shareQuery(Call c) {
		int left = giftsLeft(c);
		return map("exceeded", left > 0 ? "0" : "1", "quota", left,
				"message", left > 0 ? "本月還可贈送 " + left + " 篇文章，是否確認要贈送？" : "本月的贈送額度已用完");
	}

	/** Authed "1" sends a gift (counted in the monthly quota), "0" a plain share; both give a token. */
	Object share(Call c) {
		Art a = article(c.p("ArticleID"));
		Share s = new Share();
		s.authed = "1".equals(c.p("Authed")) ? "1" : "0";
		if ("1".equals(s.authed) && giftsLeft(c) == 0)
			throw new Fail("ShareArticle_LimitExcessed").with("message", "ShareArticle_LimitExcessed");
		s.article = a.ID;
		s.sharer = owner(c);
		s.time = tick();
		String token = UUID.randomUUID().toString().replace("-", "");
		shares.put(token, s);
		return map("message", "1".equals(s.authed) ? "贈送成功" : "分享成功", "giftToken", token);
	}

	/** Redeems a token once: its first receiver gets the article (again on later calls), others Authed "2". */
	Object receive(Call c) {
		Share s = shares.get(c.p("GiftToken"));
		if (s == null)
			throw new Fail("贈送連結無效").with("message", "贈送連結無效");
		String who = owner(c);
		if (s.receiver != null && !s.receiver.equals(who))
			return map("message", "此贈品已被領取", "Authed", "2");
		if (s.receiver == null) {
			s.receiver = who;
			s.received = tick();
		}
		return map("message", "領取成功", "Contents", List.of(gift(s, c)), "Authed", s.authed);
	}

	Map<String, Object> gift(Share s, Call c) {
		Map<String, Object> item = content(articles.get(s.article), c);
		item.put("recieveTime", local(s.received));
		if ("1".equals(s.authed))
			item.put("limitDateTime", String.valueOf(s.received + seed.giftReadDays * DAY));
		return item;
	}

	/** Gifts this user (or device) received after updateTime (ms), newest first. */
	Object received(Call c) {
		String who = owner(c);
		long since = time(c.p("updateTime"));
		List<Share> list = new ArrayList<Share>();
		for (Share s : shares.values()) {
			if (who.equals(s.receiver) && "1".equals(s.authed) && s.received > since)
				list.add(0, s);
		}
		List<Object> items = new ArrayList<Object>();
		for (Share s : page(list, num(c.p("Offset"), 0), limit(c)))
			items.add(gift(s, c));
		return map("Contents", items, "UpdateServerTime", tick());
	}

	// ---- bookmarks: the cloud's are a member's (the apps ask a guest to log in to sync) ----

	Map<String, Mark> marks(Call c) {
		return bookmarks.computeIfAbsent(owner(c), k -> new LinkedHashMap<String, Mark>());
	}

	Object bookmarks(Call c) {
		if (user(c) == null)
			throw new Fail("NotLogin");
		long since = time(c.p("updateTime"));
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Mark> e : marks(c).entrySet()) {
			Mark m = e.getValue();
			if (m.time > since)
				list.add(map("ID", e.getKey(), "SectionID", m.section, "BookmarkStatus", m.status, "BookmarkUpdateTime", String.valueOf(m.time)));
		}
		return map("Contents", list, "UpdateServerTime", tick());
	}

	Object updateBookmark(Call c) {
		if (user(c) == null)
			throw new Fail("NotLogin");
		String id = c.p("ArticleID");
		if (id.isEmpty())
			throw new Fail("缺少 ArticleID");
		Mark m = marks(c).computeIfAbsent(id, k -> new Mark());
		m.status = "0".equals(c.p("Status")) ? "0" : "1";
		if (!c.p("SectionID").isEmpty())
			m.section = c.p("SectionID");
		else if (m.section == null)
			m.section = articles.containsKey(id) ? articles.get(id).section.ID : "";
		m.time = tick();
		return map("UpdateServerTime", m.time);
	}

	// ---- messages, images, ads, pushes, reports ----

	Object genericMessage(Call c) {
		String value = seed.messages.get(c.p("MessageKey"));
		if (value == null)
			throw new Fail("查無訊息：" + c.p("MessageKey"));
		return map("MessageKey", c.p("MessageKey"), "MessageValue", value);
	}

	Object other(Call c) {
		String value = seed.others.get(c.p("Name"));
		if (value == null)
			throw new Fail("查無資料：" + c.p("Name"));
		return map("Value", value.replace("{host}", base(c)));
	}

	/** Each image's ID is its number in the list (the app keeps image IDs as integers); its name is in ImgUrl. */
	Object imageList(Call c) {
		long since = time(c.p("Version"));
		List<Object> list = new ArrayList<Object>();
		int number = 0;
		for (String name : images.keySet()) {
			String type = name.startsWith("ad-") ? "ad" : name.startsWith("a") ? "article" : name.startsWith("s") ? "section" : "logo";
			String id = String.valueOf(++number);
			if ((c.p("ImgType").isEmpty() || c.p("ImgType").equalsIgnoreCase(type)) && (c.p("ImgID").isEmpty() || c.p("ImgID").equals(id))
					&& started > since)
				list.add(map("ID", id, "Author", "stand-in", "createTime", local(started), "ImgUrl", base(c) + "/images/" + name + ".png",
						"ImgType", type, "updateTime", local(started), "status", "1"));
		}
		return map("Contents", list);
	}

	/** The server's own image named by URL (…/images/<name>.png), scaled to width/height. */
	Object imageCache(Call c) {
		String url = c.p("URL").replaceAll("[?#].*", "");
		int at = url.lastIndexOf("/images/");
		return image(at < 0 ? "" : url.substring(at + 8), num(c.p("width"), 0), num(c.p("height"), 0));
	}

	Reply image(String name, int width, int height) {
		name = name.replaceAll("\\.png$", "");
		int[] size = images.get(name);
		if (size == null)
			return Reply.failure(404, "查無圖片：" + name);
		try {
			return new Reply(200, "image/png", Media.png(Media.colour(name), size[0], size[1], width, height));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	Object ad(Call c) {
		for (Ad ad : seed.ads) {
			if (ad.ADType.equals(c.p("ADType"))) {
				User user = user(c);
				return map("ADType", ad.ADType, "ImageUrl", base(c) + "/images/ad-" + ad.ADType + ".png", "LinkUrl", ad.LinkUrl.replace("{host}", base(c)),
						"issuedId", c.client, "memberID", user == null ? "" : user.ID);
			}
		}
		throw new Fail("查無廣告：" + c.p("ADType"));
	}

	/** Messages published after updateTime and by now (negative ageMinutes publish after start). */
	Object push(Call c) {
		long since = time(c.p("updateTime")), now = System.currentTimeMillis();
		List<Object> list = new ArrayList<Object>();
		for (Push p : seed.pushMessages) {
			long t = started - p.ageMinutes * 60000L;
			boolean forType = c.p("type").isEmpty() || p.type == null || p.type.equals(c.p("type"));
			if (t / 1000 > since / 1000 && t <= now && forType)
				list.add(map("ID", p.ID, "Title", p.Title, "MessageText", p.MessageText, "MsgType", p.MsgType, "updateTime", local(t),
						"TargetFrame", p.TargetFrame, "Params", p.Params));
		}
		return map("pushMessages", list);
	}

	/** Keeps the event; a ClickContent event adds Value clicks to the article named by Keyy. */
	Object report(Call c) {
		add(events, c);
		if ("ClickContent".equals(c.p("Eventtype")) && articles.containsKey(c.p("Keyy")))
			articles.get(c.p("Keyy")).click += Math.max(1, num(c.p("Value"), 1));
		return map();
	}

	Object add(List<Map<String, String>> list, Call c) {
		Map<String, String> item = new LinkedHashMap<String, String>(c.params);
		item.put("client", c.client);
		item.put("received", local(System.currentTimeMillis()));
		list.add(item);
		return map();
	}

	// ---- helpers ----

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		return m;
	}

	static <T> List<T> page(List<T> list, int from, int limit) {
		from = Math.max(0, Math.min(from, list.size()));
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(0, limit))));
	}

	static int limit(Call c) {
		int limit = num(c.p("Limit"), 20);
		return limit <= 0 ? 20 : Math.min(limit, 999);
	}

	static int num(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String base(Call c) {
		return "https://" + c.host;
	}

	/** A strictly rising server time in ms, so each change has its own UpdateServerTime. */
	long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static String local(long ms) {
		return LOCAL.format(Instant.ofEpochMilli(ms).atZone(ZONE));
	}

	static String zoned(long ms) {
		return WITH_ZONE.format(Instant.ofEpochMilli(ms).atZone(ZONE));
	}

	static String month(long ms) {
		return local(ms).substring(0, 7);
	}

	/** Reads ms since 1970, or a date "yyyy-MM-dd[ T]HH:mm:ss[.S][zone]" (local time without zone); 0 if neither. */
	static long time(String text) {
		String t = text == null ? "" : text.trim().replace('/', '-').replace(' ', 'T');
		try {
			if (t.matches("\\d+"))
				return Long.parseLong(t);
			if (t.length() == 10)
				return LocalDate.parse(t).atStartOfDay(ZONE).toInstant().toEpochMilli();
			LocalDateTime local = LocalDateTime.parse(t.substring(0, 19));
			String zone = t.substring(19).replaceAll("^\\.\\d+", "");
			if (zone.isEmpty())
				return local.atZone(ZONE).toInstant().toEpochMilli();
			if (zone.matches("[+-]\\d\\d\\d\\d"))
				zone = zone.substring(0, 3) + ":" + zone.substring(3);
			return local.toInstant(ZoneOffset.of(zone)).toEpochMilli();
		} catch (Exception e) {
			return 0;
		}
	}
}
