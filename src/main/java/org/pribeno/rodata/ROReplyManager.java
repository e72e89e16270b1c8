/*
 * Manages replies to articles in two places: a remote service reached over authenticated HTTP, and
 * a local database reached through the adapter passed in. Network methods first check
 * connectivity, then build a request from shared config (host, customer, optional Version, member
 * token) and parse the JSON answer into ROReply objects. The like and post calls write the changed
 * reply back locally through updateLocalReply, which updates the matching row or inserts one when
 * none matched. Local reads turn cursor rows into ROReply objects and decode their full text. The
 * two local readers are synchronized on this instance, and cache clearing takes the inherited
 * lock.
 */
package org.pribeno.rodata;

import android.database.Cursor;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.pribeno.ROJson;

public class ROReplyManager extends ROContentManager {

	private final String TAG = ROReplyManager.class.getSimpleName();

	public ROReplyManager(ImplemetationHolder implHolder) {
		super(implHolder);
	}

	/**
	 * Reads the single reply stored under the given key of the JSON result.
	 */
	protected ROReply parseReply(ROJson resultJson, String key) {
		return parseDaoObject(resultJson, key, ROReply.class);
	}

	/**
	 * Reads the replies under the given key into a map that keeps their JSON order.
	 */
	protected LinkedHashMap<String, ROReply> parseReplies(ROJson resultJson, String key) {
		return parseDaoMap(resultJson, key, ROReply.class);
	}

	@Override
	public void clearDbCache(OneDbAdapter dbAdapter) {
		// Uses the inherited lock, not this instance's monitor, so it does not block the
		// synchronized readers. The adapter is closed after clearing, so callers must not reuse
		// it. A null adapter does nothing.
		synchronized (lock) {
			if (dbAdapter != null) {
				dbAdapter.clearReplyCache();
				dbAdapter.close();
			}
		}
	}

	/**
	 * Never returns null: if no row is fetched, an empty ROReply is returned. fetch returns true,
	 * so only the first row (the oldest) is read.
	 */
	public synchronized ROReply getOldestReplyFromLocal(OneDbAdapter dbAdapter, String contentId) {
		// A ThreadLocal serves as a final, settable holder that the anonymous handler can write.
		// The value is read back after the adapter call, so this relies on fetch running on the
		// calling thread; otherwise get() would still return the empty default.
		final ThreadLocal<ROReply> oldest = new ThreadLocal<ROReply>();
		oldest.set(new ROReply());

		dbAdapter.getOldesReplyByArticleId(contentId, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor row) {

				oldest.set(BaseDao.parseFromDbCursor(row, ROReply.class));

				return true;
			}

			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		// Decoding also runs on the empty default when no row was fetched.
		oldest.get().decodeFulltext();
		return oldest.get();
	}

	public synchronized LinkedHashMap<String, ROReply> getRepliesFromLocal(OneDbAdapter dbAdapter, String contentId, int limit, int offset, String sort) {
		final LinkedHashMap<String, ROReply> replies = new LinkedHashMap<String, ROReply>();

		// Rows arrive in the order the adapter applies for sort, limit and offset, and the
		// LinkedHashMap keeps that order.
		dbAdapter.getRepliesByArticlesId(contentId, limit, offset, sort, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor row) {

				ROReply reply = BaseDao.parseFromDbCursor(row, ROReply.class);
				reply.decodeFulltext();

				// Replies are keyed by content ID. If a duplicate ID appears, the first row wins
				// and later ones are dropped.
				if (!replies.containsKey(reply.getContentID())) {
					replies.put(reply.getContentID(), reply);
				}

				// Returning false lets the adapter go on to the next row, unlike the oldest-reply
				// reader, which stops after one.
				return false;
			}

			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
		return replies;
	}

	public LinkedHashMap<String, ROReply> GetRepliesByArticle(String appId, String mode, int limit, int offset, String sort, String articleId, ROContent lastContent) {
		String msg = "GetRepliesByArticle by ArticleId= " + articleId;

		LinkedHashMap<String, ROReply> replies = null;

		// Returns null both when offline and when any step throws, so callers cannot tell these
		// cases from each other by the result.
		if (!Utils.hasNetwork())
			return null;

		try {
			Net net = Net.getInstance(config);

			net.setUrl(config.getROConfig().getHost() + "Contents/GetRepliesByArticle");

			net.setData("cust", config.getVariableStore().getCust());

			if (appId != null && !"".equals(appId)) {
				net.setData("Version", appId);
			}

			net.setData("ArticleID", articleId);

			// When a last content is given, its ID and date are sent as the paging anchor.
			if (lastContent != null) {
				net.setData("ReplyID", lastContent.getContentID());
				net.setData("ReplyDate", lastContent.getDateTime());
			}

			net.setData("Mode", mode);
			net.setData("Limit", limit + "");
			net.setData("Offset", offset + "");
			net.setData("Sort", sort);

			String result = net.postDataWithAuth();

			replies = parseReplies(new ROJson(result), "Contents");
		} catch (Exception e) {
			System.out.println("DEBUG: " + e.getMessage());
		}

		return replies;
	}

	public BaseDaoManager.RORestResult<String> PostReplyLike(String appId, ROReply reply) {
		String msg = "PostROReplyLike: " + reply.getContentID();

		BaseDaoManager.RORestResult<String> result = new BaseDaoManager.RORestResult<String>();

		if (Utils.hasNetwork()) {

			Net net = Net.getInstance(config);

			StringBuilder _url = new StringBuilder();
			_url.append(config.getROConfig().getHost());
			_url.append("Contents/PostReplyLike");
			net.setUrl(_url.toString());

			net.setData("cust", config.getVariableStore().getCust());

			if (appId != null && !"".equals(appId)) {
				net.setData("Version", appId);
			}

			net.setData("ArticleID", reply.getContentID());
			// Sends the opposite of bit 0 of LikedByMe: "0" sends "1" (like) and "1" sends "0"
			// (unlike).
			net.setData("statusCode", (Integer.parseInt(reply.getLikedByMe()) & 0x01) == 0 ? "1" : "0");
			net.setData("MemberToken", config.getOneConfig().getMemberToken());

			String json;

			json = net.postDataWithAuth();

			ROJson roJson = new ROJson(json);
			result.successful = roJson.getSuccess();
			result.errormessage = roJson.getErrmsg();

			try {
				result.message = roJson.getData().getString("message");

				// The local count only changes on a success whose message is exactly "Like added"
				// or "Like removed". Any other message leaves the reply untouched. Example: Likes
				// "5" with "Like added" becomes "6" and LikedByMe "1".
				if (roJson.getSuccess()) {
					reply.setContentID(reply.getContentID());
					int replylikes = Integer.parseInt(reply.getLikes());
					if (result.message.equals("Like added")) {
						reply.setLikes(String.valueOf(replylikes + 1));
						reply.setLikedByMe("1");

						updateLocalReply(config.getOneDbAdapter(), reply, true);
					} else if (result.message.equals("Like removed")) {
						// The count is never decremented below zero: "0" stays "0".
						if (replylikes != 0)
							reply.setLikes(String.valueOf(replylikes - 1));

						reply.setLikedByMe("0");
						updateLocalReply(config.getOneDbAdapter(), reply, true);
					}
				}
			} catch (Exception e) {
				// An exception while reading the message or parsing Likes marks the whole result
				// unsuccessful, even if the server reported success.
				result.successful = false;
				result.errormessage = "請稍後再試";
				e.printStackTrace();
			}

		} else {
			result.successful = false;
			// Offline calls send nothing and return a fixed user-facing message.
			result.errormessage = "目前沒有網路連線，請稍後再試";
		}
		return result;
	}

	public BaseDaoManager.RORestResult<ROReply> ReplyToArticle(String articleId, String appId, ROReply reply, String recommend) {
		String msg = "ReplyToArticle: " + reply.getContentID();

		BaseDaoManager.RORestResult<ROReply> result = new BaseDaoManager.RORestResult<ROReply>();

		if (Utils.hasNetwork()) {
			try {
				Net net = Net.getInstance(config);

				net.setUrl(config.getROConfig().getHost() + "Contents/ReplyToArticle");
				net.setData("cust", config.getVariableStore().getCust());

				if (appId != null && !"".equals(appId)) {
					net.setData("Version", appId);
				}

				net.setData("ArticleID", articleId);
				// The reply's own content ID is sent as UpdateReplyID.
				net.setData("UpdateReplyID", reply.getContentID());
				net.setData("AuthLevel", "");
				net.setData("Author", reply.getAuthor());
				net.setData("AuthorIconID", reply.getAuthorIconId());
				net.setData("Title", reply.getTitle());
				net.setData("Subtitle", reply.getSubtitle());
				net.setData("Abstract", reply.getAbstract());
				net.setData("contenthtml", reply.getContentHtml());
				net.setData("FullText", reply.getFulltext());
				net.setData("Img", reply.getImgURL());
				net.setData("ViewType", reply.getViewtype());
				net.setData("statusCode", recommend);
				net.setData("MemberToken", config.getOneConfig().getMemberToken());

				String json = net.postDataWithAuth();

				ROJson roJson = new ROJson(json);
				result.successful = roJson.getSuccess();
				result.errormessage = roJson.getErrmsg();
				// A missing "message" in the data throws, and the catch below turns the result
				// into a failure.
				result.message = roJson.getData().getString("message");

				if (roJson.getSuccess()) {
					result.Object = parseReply(roJson, "Reply");

					ROReply resultReply = (ROReply) result.Object;
					// The stored reply gets the member token as its publisher, or the issued ID
					// when the token is empty.
					resultReply.setPublisherID(config.getOneConfig().getMemberToken().equals("") ? config.getVariableStore().getIssuedID() : config.getOneConfig()
							.getMemberToken());
					updateLocalReply(config.getOneDbAdapter(), resultReply, true);

				}
			} catch (Exception e) {
				result.successful = false;
				result.errormessage = "請稍後再試";
				e.printStackTrace();
			}
		} else {
			result.successful = false;
			result.errormessage = "目前沒有網路連線，請稍後再試";
		}

		return result;
	}

	/**
	 * Uses GET rather than POST. The sectionIDs value is sent as ArticleID. Returns null unless
	 * the server reports success.
	 */
	public LinkedHashMap<String, ROReply> getUpdateRepliesByArticleID(String appId, String sectionIDs, String updateTime, String oldestContentDate, String sort) {
		String msg = "GetRepliesUpdated: " + appId + ", " + sectionIDs + ", " + updateTime + ", " + oldestContentDate;

		LinkedHashMap<String, ROReply> replies = null;
		if (Utils.hasNetwork()) {
			try {
				Net net = Net.getInstance(config);
				net.setUrl(config.getROConfig().getHost() + "Contents/GetRepliesUpdated");

				net.setData("cust", config.getVariableStore().getCust());
				net.setData("ArticleID", sectionIDs + "");

				if (appId != null && !"".equals(appId)) {
					net.setData("Version", appId);
				}

				if (updateTime != null) {
					net.setData("updateTime", updateTime + "");
				}

				if (oldestContentDate != null) {
					net.setData("OldestContentDate", oldestContentDate + "");
				}

				net.setData("MemberToken", config.getOneConfig().getMemberToken());
				net.setData("Sort", sort);

				String result = net.getDataWithAuth();

				final ROJson json = new ROJson(result);
				if (json.getSuccess()) {
					replies = parseReplies(json, "Contents");
				}
			} catch (Exception e) {
				System.out.println("DEBUG: " + e.getMessage());
			}
		}

		return replies;
	}

	/**
	 * Upserts each reply in map order, always in update mode.
	 */
	public void updateLocalReply(OneDbAdapter dbAdapter, LinkedHashMap<String, ROReply> replies) {

		Iterator<ROReply> contents_iterator = replies.values().iterator();
		while (contents_iterator.hasNext()) {
			ROReply reply = null;
			reply = contents_iterator.next();
			updateLocalReply(dbAdapter, reply, true);
		}
	}

	public void updateLocalReply(OneDbAdapter dbAdapter, ROReply reply, Boolean isupdate) {

		if (reply == null) {
			return;
		}
		// the table gets the reply's columns first (ViewType, Replies, ... are not in its CREATE)
		reply.exeDDL(config);

		// Insert the reply when no existing row was updated
		if (dbAdapter.DmlUtil.update(reply, isupdate) == 0) {
			// Only rows inserted here are set unread.
			reply.setIsRead("false");
			dbAdapter.DmlUtil.insert(reply);
		}

	}

}
