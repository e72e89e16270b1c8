// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import java.util.Map;

/** An article's own audio clip (ROContent.AudioUrl): a tone as long as the seed's audioClips give it. */
class ArticleAudio {
	static final String PATH = "Contents/GetAudioByArticleID";

	static void register(Api api) {
		api.route(PATH, c -> {
			Double seconds = clips(api).get(c.p("ArticleID"));
			return seconds == null ? Api.Reply.failure(404, "此文章沒有音檔") : new Api.Reply(200, "audio/wav", Media.tone(seconds));
		});
	}

	static Map<String, Double> clips(Api api) {
		return api.seed.audioClips == null ? Map.of() : api.seed.audioClips;
	}

	/** The clip's address for an article, empty when it has none. */
	static String url(Api api, Api.Art a, Api.Call c) {
		return clips(api).containsKey(a.ID) ? Api.base(c) + "/" + PATH + "?ArticleID=" + a.ID : "";
	}
}
