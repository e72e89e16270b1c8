/*
 * Shows one ROContent article as native header views above a WebView that renders HTML generated
 * here. Each constructor inflates the layout and wires the views (construst, then initWebView),
 * and drawContentDetail then fills the header, loads the body and loads the header image. The body
 * is read from the local content manager; when neither the body chosen for the reader nor the full
 * text is stored, it is fetched on a MyThread worker and handed back through a Handler that
 * redraws. getFullHtml decrypts and normalizes the body and wraps it with style, script and image
 * markup, and reloadDataWithWebView loads the result. isAuthrizedPass chooses full HTML or preview
 * and throttles a background re-login through static fields shared by all instances, while page
 * scripts call back through the "ContentView" JavaScript interface.
 */
package com.galdador.newone.android.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.fragments.ImageViewer;
import com.galdador.fragments.WebPageLoadFragment;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.Purchase;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.galdador.logger.Utils.Aes;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.MyWebView;
import com.libs.userInterfaces.myWebChromeClient;
import com.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Subclasses change the generated page through overridable methods such as getContentStyle,
 * getContentScript, transHtml, enableImageInHtmlContent, isEnableClickImage and
 * highlightSearchWords; the SlidingMenu listener only forces a WebView redraw when the menu opens.
 */
@SuppressWarnings("deprecation")
public class BaseContentView extends android.widget.LinearLayout implements
		View.OnClickListener, SlidingMenu.OnOpenedListener {
	/**
	 * Comma-separated content type lists read from string resources; being static, every
	 * constructor run with resources overwrites them for all instances, and isAuthrizedPass splits
	 * them, so one instance must have loaded them first.
	 */
	protected static String subscriberAuthTypes;
	protected static String memberAuthTypes;

	/**
	 * 3,600,000 ms is one hour, the minimum gap between background re-logins started by
	 * isAuthrizedPass; lastAuthCheckDate holds the start of the last one and is null until the
	 * first check, which therefore always starts one.
	 */
	protected static Integer reauthIntervalMillis = 3600000;
	protected static Date lastAuthCheckDate = null;

	/**
	 * The article on screen; drawContentDetail replaces it only with a non-null argument, while
	 * the fetch handler and onNoteUpdate change its fields in place.
	 */
	protected ROContent content;
	/**
	 * Static registries of each instance's title view and web view, added to in construst and
	 * initWebView; weak references keep them from holding views alive.
	 */
	static ArrayList<WeakReference<TextView>> titleViews = new ArrayList<WeakReference<TextView>>();
	static ArrayList<WeakReference<MyWebView>> webViews = new ArrayList<WeakReference<MyWebView>>();
	public TextView tvTitle;

	public TextView tv_full_text;
	protected Boolean currentAuthrized;
	/**
	 * fullHtml is the last page handed to the WebView, reused by reloadDataWithWebView and
	 * onBackPressed; fullText receives the page text from onPageFinished in the JSON-encoded form
	 * evaluateJavascript returns.
	 */
	public String fullHtml;
	public String fullText;
	public String highLightedString;
	protected WeakReference<Activity> activityRef;
	/**
	 * Set in onAttachedToWindow and cleared in onDetachedFromWindow only while it still points to
	 * the detaching view.
	 */
	public static WeakReference<BaseContentView> lastOpenedContentView;
	/**
	 * Limits getFullHtml to one refetch of a body with undecodable characters for the life of this
	 * view.
	 */
	private boolean brokenContentRefetched = false;

	protected ManagedImageView contentImage;
	protected Button loadingButton;

	protected TextView authorView;
	protected TextView sourceView;
	protected TextView tvSpare1;
	protected TextView issueNoView;
	protected TextView dateView;
	protected TextView tvSpare2;
	protected TextView contentImgView;
	protected TextView subtitleView;
	public LinearLayout ll_contents;
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, seven days, which still fits in an int;
	 * isAuthrizedPass compares login-check ages against it.
	 */
	static int sevenDayMillis = 1000 * 60 * 60 * 24 * 7;

	public static void longLogE(String TAG, String msg) {
		for (int i = 0; i < msg.length(); i = i + 2048) {
			msg.substring(i, Math.min(msg.length(), i + 2048));
		}
	}

	/**
	 * Supplies the content manager, configuration, purchases, login state and database used
	 * throughout this view.
	 */
	protected ImplemetationHolder holder;

	private List<String> pullLinks(String text) {
		return pullLinks(text, null);
	}

	/**
	 * Parses the HTML with Jsoup and collects the absolute src of img elements in document order,
	 * dropping empty and repeated URLs. max caps how many img elements are examined, not how many
	 * URLs are kept, so max 1 yields at most the first image. Jsoup.parse gets no base URI here,
	 * so a relative src resolves to an empty string and is skipped.
	 */
	private List<String> pullLinks(String text, Integer max) {
		List<String> links = new ArrayList<String>();

		if (!TextUtils.isEmpty(text)) {
			org.jsoup.nodes.Document doc = Jsoup.parse(text);

			// Get all img tags which has attribute 'src'.
			Elements media = doc.select("img").select(
					"[src]");

			// get src value of every tag and add to list.
			for (int i = 0; i < ((max == null) ? media.size() : Math.min(max, media.size())); i++) {
				String url = media.get(i).attr("abs:src");
				if (!TextUtils.isEmpty(url) && !links.contains(url))
					links.add(url);
			}
		}

		return links;
	}

	/**
	 * Rebuilds the article page from the locally stored copy only to collect its images, then
	 * opens an ImageViewer fragment over R.id.content with imSrc as the selected image. The local
	 * copy must exist and the activity must still be a live BaseActivity. If getFullHtml returns
	 * null because a refetch has just started, the image list is empty.
	 */
	public void callZoomImageActivity(String imSrc, Class<?> imgZoomerClass) {
		BaseActivity activity = (BaseActivity) activityRef.get();
		ROContent newContent = this.holder.getROContentManager()
				.getContentFromLocal(this.content.getContentID());

		ImageViewer imageViewer = new ImageViewer();
		String html = getFullHtml(newContent, newContent.getAbstract(),
				newContent.getContentHtml(), newContent.getFulltext(), "");
		// Authorized readers can page through every image; others get at most the first one.
		imageViewer.images = pullLinks(html, isAuthrizedPass() ? null : 1);
		imageViewer.imgSrc = imSrc;
		activity.addFragmentByTag(R.id.content, imageViewer,
				"ImageViewer");
	}

	/**
	 * Keeps the activity weakly and the search words, loads the shared type lists, then runs
	 * construst before drawContentDetail because drawing writes into the views construst looks up.
	 */
	public BaseContentView(Activity context, ROContent setROContent,
			String highLightedString, ImplemetationHolder holder) {
		super(context);
		this.holder = holder;
		this.activityRef = new WeakReference<Activity>(context);
		this.content = setROContent;
		this.highLightedString = highLightedString;
		// With no resources available the static type lists keep whatever values they already had.
		if (getResources() != null) {
			BaseContentView.subscriberAuthTypes = getResources().getString(
					R.string.authrize_subscriber);
			BaseContentView.memberAuthTypes = getResources().getString(
					R.string.authrize_member);
			@SuppressWarnings("unused")
			String guestAuthTypes = getResources().getString(
					R.string.authrize_guest);
		}
		this.construst(context, setROContent, highLightedString);
		this.drawContentDetail(setROContent, highLightedString);
	}

	/**
	 * Same setup without search words, so neither the title nor the page is highlighted.
	 */
	public BaseContentView(RootActivity context, ROContent setROContent,
			ImplemetationHolder holder) {
		super(context);
		this.holder = holder;
		this.activityRef = new WeakReference<Activity>(context);
		this.content = setROContent;
		if (getResources() != null) {
			BaseContentView.subscriberAuthTypes = getResources().getString(
					R.string.authrize_subscriber);
			BaseContentView.memberAuthTypes = getResources().getString(
					R.string.authrize_member);
			@SuppressWarnings("unused")
			String guestAuthTypes = getResources().getString(
					R.string.authrize_guest);
		}
		this.construst(context, setROContent, null);
		this.drawContentDetail(setROContent, null);
	}

	protected String getBaseUrl() {
		if (!android.text.TextUtils.isEmpty(this.content.getBaseUrl()))
			return this.content.getBaseUrl();

		String customUrl = "";
		if (!android.text.TextUtils.isEmpty(this.holder.getVariableStore()
				.getDomain()))
			customUrl = new StringBuilder("http://")
					.append(this.holder.getVariableStore().getDomain())
					.append("/").toString();
		else
			customUrl = "https://content.example/";

		return customUrl;
	}

	/**
	 * Inflates the article layout with this view as root, so the children attach here and
	 * findViewById on this finds them; the returned view is that root.
	 */
	protected View setContentView(Activity context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(
				com.galdador.newoner.android.R.layout.phone_article_contentview,
				this);
	}

	/**
	 * Looks up the header views and loading button in the freshly inflated layout; initWebView
	 * runs last because it fetches the web view from that layout. contentImgView is assigned only
	 * when R.id defines tv_contentImg, so it can stay null and later code checks for that.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void construst(Activity context, ROContent setROContent,
			String highLightedString) {
		this.activityRef = new WeakReference<Activity>(context);
		View rootView = setContentView(context);

		this.ll_contents = (LinearLayout) this
				.findViewById(com.galdador.newoner.android.R.id.ll_content);
		this.tvTitle = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_title);
		titleViews.add(new WeakReference<TextView>(this.tvTitle));
		this.tv_full_text = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_full_text);

		this.contentImage = (ManagedImageView) this
				.findViewById(com.galdador.newoner.android.R.id.iv_checked);
		loadingButton = (Button) rootView
				.findViewById(R.id.btn_content_loading);

		authorView = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_author);
		sourceView = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_content_from);
		issueNoView = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_issueNo);
		dateView = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_issueDate);
		// The button shows a fixed waiting text and stays disabled until loadContentJob hides it
		// or re-enables it for a retry.
		loadingButton.setText("載入全文中，請稍待...");
		loadingButton.setEnabled(false);
		if (com.galdador.logger.Utils.Utils.checkResourceId(R.id.class,
				"tv_contentImg"))
			this.contentImgView = (TextView) this
					.findViewById(com.galdador.newoner.android.R.id.tv_contentImg);
		this.subtitleView = (TextView) this
				.findViewById(com.galdador.newoner.android.R.id.tv_subtitle);
		this.initWebView();
	}

	/**
	 * Configures the article WebView: transparent background, single-column layout, YouTube
	 * handling, link routing, JavaScript with this object exposed as "ContentView", and long
	 * clicks consumed. resumeWebView also calls it when no web view is found, adding another
	 * registry entry.
	 */
	protected void initWebView() {
		final MyWebView webview = this.getMyWebView();
		webViews.add(new WeakReference<MyWebView>(webview));
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setCacheMode(1);
		webview.setWebChromeClient(new myWebChromeClient());
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only finger-up events are inspected; returning false lets all other events reach
				// the WebView so scrolling keeps working.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				if (result != null) {
					String url = result.getExtra();
					if (url != null && url.startsWith("http://i.ytimg.com/vi/")) {
						String videoID = url.split("\\/")[4];
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.youtube.com/watch?v="
										+ videoID));
						v.getContext().startActivity(i);
						return true;
					}
				}

				return false;
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.startsWith("http://www.youtube.com/get_video_info?")) {
					try {
						String[] params = url.replace(
								"http://www.youtube.com/get_video_info?", "")
								.split("&");
						String videoID = null;
						for (String p : params) {
							if (p.startsWith("video_id")) {
								videoID = p.split("=")[1];
								break;
							}
						}
						if (videoID != null) {
							Activity context = activityRef.get();
							if (context != null)
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://www.youtube.com"))
										.setData(Uri
												.parse("http://www.youtube.com/watch?v="
														+ videoID)));
						}
						return;
					} catch (Exception e) {
					}
				} else {
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.evaluateJavascript(
						"(function() { return (document.getElementsByTagName('html')[0].innerText); })();",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String fullText) {
								BaseContentView.this.fullText = fullText;
							}
						});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				if (BaseContentView.this.holder.getVariableStore()
						.getCustDomain() != null
						&& host != null
						&& (host.equalsIgnoreCase(BaseContentView.this.holder
								.getVariableStore().getCustDomain()) || host
								.toLowerCase().endsWith(
										"." + BaseContentView.this.holder.getVariableStore()
												.getCustDomain().toLowerCase())))
					return false;
				WebPageLoadFragment loadPage = new WebPageLoadFragment(url);
				((RootActivity) getContext()).addFragmentByTag(loadPage,
						WebPageLoadFragment.class.getName());
				return true;
			}
		});

		// The generated page script, jQuery highlighting and the onPageFinished text read all need
		// JavaScript.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page scripts call the @JavascriptInterface methods below as ContentView.name(...);
		// WebView runs those calls on its own background thread, which is why resizeWebView posts
		// its work to the activity.
		webview.addJavascriptInterface(this, "ContentView");
		webview.cancelLongPress();
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.setLongClickable(false);
	}

	/**
	 * Builds the inline page script. With notes on, a click takes the parent of the text node
	 * under the tap, passes it to highlight() from the Note.js that setReadMode adds, reports the
	 * result to onNoteUpdate, and 500 ms later reports the page height to resizeWebView.
	 * resize_image, run from the lead image's onload, sets the image width and shows the caption
	 * div, centered for portrait images and left-aligned otherwise. Each enableNoteFunction call
	 * reruns isAuthrizedPass.
	 */
	protected String getContentScript() {
		// window.onload restores notes with initNote on body id rootID, wraps each YouTube iframe
		// in a video-container div, hides images whose natural width is 0 or missing, lets the
		// rest open the viewer through onClickImageEvent when isEnableClickImage allows, and
		// highlights the search words. Optional parts are appended only when switched on, so the
		// closing "};" must stay unconditional to end the onload function.
		return new StringBuilder()
				.append(enableNoteFunction() ? "window.onclick = function(e) {                                                    "
						+ "var caretPos = document.caretRangeFromPoint(e.clientX, e.clientY);            "
						+ "ContentView.onNoteUpdate(highlight(caretPos.startContainer.parentNode));      "
						+ "setTimeout(function() {"
						+ "\tvar body = document.body, html = document.documentElement;"
						+ "\tif(html) {"
						+ "\t\tContentView.resizeWebView(html.clientHeight, html.scrollHeight);"
						+ "\t}}, 500);"
						+ "};                                                                            "
						: "")
				.append("function resize_image(img) { "
						+ "\tif(img != null) { "
						+ "\t\tvar width = img.naturalWidth;"
						+ "\t\tvar height = img.naturalHeight;"
						+ "\t\tvar contentFrom = document.getElementById('contentfrom');"
						+ "\t\tvar flag = false;"
						+ "\t\tif (width > 0 && height > 0) { "
						+ "\t\t\tif (width < height) {"
						+ "\t\t\t\tflag = true;"
						+ "\t\t\t}"
						+ "\t\t}"
						+ "\t\tif (flag) {"
						+ "\t\t\timg.width = ContentView.getDeviceWidth() ;"
						+ "\t\t\tif ((typeof contentFrom !== 'undefined') && (contentFrom !== null)) {"
						+ "\t\t\t\tcontentFrom.style.display='block';"
						+ "\t\t\t\tcontentFrom.style.textAlign = 'center';"
						+ "\t\t\t}"
						+ "\t\t} else {"
						+ "\t\t\timg.width = ContentView.getDeviceWidth();"
						+ "\t\t\tif ((typeof contentFrom !== 'undefined') && (contentFrom !== null)) {"
						+ "\t\t\t\tcontentFrom.style.display='block';"
						+ "\t\t\t\tcontentFrom.style.textAlign = 'left';"
						+ "\t\t\t}"
						+ "\t\t}"
						+ "\t}"
						+ "};"
						+ "window.onload = function () {                                            ")
				.append(enableNoteFunction() ? new StringBuilder(
						"\tinitNote('rootID','")
						.append(android.text.TextUtils.isEmpty(this.content
								.getNoteKeys()) ? "" : this.content
								.getNoteKeys()).append("');").toString() : "")
				.append("\tvar details = document.getElementsByTagName('iframe'); "
						+ "\tvar divtaghead='<div class=video-container>';          "
						+ "\tvar divtagend='</div>';                                 "
						+ "\tfor (var i = 0; i < details.length; i++) {             "
						+ "\t\tvar html=details[i].outerHTML;       "
						+ "if(html.indexOf('www.youtube.com')!=-1||html.indexOf('youtu.be')!=-1){"
						+ "\t\t\tdetails[i].outerHTML=divtaghead+html+divtagend;      "
						+ "\t\t}\t}                                                      "
						+ "\tvar imglist = document.getElementsByTagName('img');"
						+ "\tfor(var j = 0; j < imglist.length; j++) {  "
						+ "\t\tif(imglist[j].naturalWidth == undefined || imglist[j].naturalWidth == 0) {"
						+ "\t\t\t\timglist[j].style.display='none';"
						+ "\t\t\t} else {")
				.append(isEnableClickImage() ? "\t\t\t\timglist[j].onclick = function exportToForm() {"
						+ "\t\t\t\t\tContentView.onClickImageEvent(this.src);"
						+ "\t\t\t\t};"
						: "")
				.append("\t\t\t}"
						+ "\t}")
				.append(highlightSearchWords()
						&& !android.text.TextUtils
								.isEmpty(this.highLightedString) ? new StringBuilder(
						"$('body').removeHighlight().highlight('")
						// escape the search words so they stay inside the JavaScript string literal
						.append(this.highLightedString.replace("\\", "\\\\")
								.replace("'", "\\'").replace("<", "\\x3C"))
						.append("');").toString() : "").append(
						"};").toString();
	}

	/**
	 * padding-bottom 56.25% is 9/16, so a wrapped video fills a 16:9 box at full container width
	 * plus 30 px, with the iframe absolutely filling it; images are capped at page width keeping
	 * their aspect, and .highlight paints matches yellow.
	 */
	protected String getContentStyle() {
		return ".video-container {                                          "
				+ "position: relative;                                     "
				+ "padding-bottom: 56.25%;                                 "
				+ "padding-top: 30px;                                      "
				+ "height: 0;                                              "
				+ "overflow: hidden;                                   "
				+ "}                                                       "
				+ ".video-container iframe {                                   "
				+ "position: absolute;                                     "
				+ "top:0;                                                  "
				+ "left: 0;                                                "
				+ "width: 100%;                                            "
				+ "height: 100%;                                       "
				+ "}                                                       "
				+ "img"
				+ "{"
				+ "max-width:100%!important;"
				+ "height:auto!important;"
				+ "}    " + ".highlight{background-color:yellow}";

	}

	/**
	 * Returning false leaves the lead image out of the page HTML.
	 */
	protected boolean enableImageInHtmlContent() {
		return true;
	}

	/**
	 * Lead image tag served through the host's image cache: the image URL is percent-encoded with
	 * Uri.encode and the width is device density times window width, cast to int, e.g. 2.0 × 540
	 * gives 1080. The caption div starts hidden until resize_image shows it. Empty when disabled
	 * or the content has no image URL.
	 */
	protected String getImageHtmlString() {
		String imageHtmlStringContent = "";
		if (this.enableImageInHtmlContent()
				&& !android.text.TextUtils.isEmpty(this.content.getImgURL())) {
			int width = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().x);

			imageHtmlStringContent = "<img onload='resize_image(this);' src='"
					+ this.holder.getROConfig().getHost()
					+ "Others/ImageCache?URL="
					+ Uri.encode(this.content.getImgURL()) + "&width="
					+ width
					+ "' style='display:block; margin:auto;'>";
			if (!android.text.TextUtils.isEmpty(this.content.getContentImg()))
				imageHtmlStringContent = new StringBuilder(
						imageHtmlStringContent)
						.append("\t<div id='contentfrom' style='font-size:15px; padding: 5px 0px 10px 0px; line-height:120%; display:none'>")
						.append(this.content.getContentImg()).append("\t</div>")
						.toString();
		}
		return imageHtmlStringContent;
	}

	public Boolean getCurrentAuthrized() {
		return currentAuthrized;
	}

	public void setCurrentAuthrized(Boolean currentAuthrized) {
		this.currentAuthrized = currentAuthrized;
	}

	/**
	 * Returns the full page, or null after scheduling a refetch when the decrypted body holds
	 * undecodable characters; that refetch redraws on the UI thread through post only when the
	 * REST update returns a content. Aes.decrypt is keyed by the title, and a null result means
	 * the body is used as given.
	 */
	public String getFullHtml(final ROContent content, String contentAbstract,
			String contentHtml, String fulltext, String tailImageHtmlString) {
		String decryptContent = Aes.decrypt(contentHtml, content.getTitle());
		if (decryptContent != null) {
			// undecodable characters mean the local copy is broken, so fetch it again, once
			if (!android.text.TextUtils.isEmpty(decryptContent)
					&& decryptContent.indexOf(65533) != -1
					&& !brokenContentRefetched) {
				brokenContentRefetched = true;
				new MyThread(new Runnable() {
					@Override
					public void run() {
						if (BaseContentView.this.holder
								.updateContentFromRest(content) != null)
							BaseContentView.this.post(new Runnable() {
								@Override
								public void run() {
									redrawContentDetail();
								}
							});
					}
				}).start();
				return null;
			}
			contentHtml = decryptContent;
		}

		// Falls back to the full text, decrypted when possible; when that is empty too,
		// contentHtml stays empty and the body holds only the lead image.
		if (android.text.TextUtils.isEmpty(contentHtml)) {
			if (android.text.TextUtils.isEmpty(fulltext))
				System.out.println();
			else {
				decryptContent = Aes.decrypt(fulltext, content.getTitle());
				if (decryptContent == null)
					decryptContent = fulltext;
				// CRLF and LFCR pairs are replaced before single CR and LF so each pair becomes
				// one <br>, e.g. "a\r\nb" becomes "a<br>b" rather than "a<br><br>b".
				decryptContent = decryptContent.replaceAll("\\r\\n", "<br>")
						.replaceAll("\\n\\r", "<br>")
						.replaceAll("\\r", "<br>").replaceAll("\\n", "<br>");
				contentHtml = decryptContent;
			}
		} else {
			// Bodies already containing br or p tags keep their layout; others would lose their
			// line breaks, since HTML collapses them to spaces.
			if (!contentHtml.contains("<br>") && !contentHtml.contains("<br/>")
					&& !contentHtml.contains("<p>")
					&& !contentHtml.contains("</p>"))
				contentHtml = contentHtml.replaceAll("\\r\\n", "<br>")
						.replaceAll("\\n\\r", "<br>")
						.replaceAll("\\r", "<br>").replaceAll("\\n", "<br>");
		}
		contentHtml = this.setContentSplit(contentHtml, contentAbstract,
				content);
		// The page is the doctype, the meta and head from setReadMode, the body, then </html>, all
		// passed through transHtml.
		String fullHtml = this.transHtml(new StringBuilder("<!DOCTYPE html>")
				.append(this.setReadMode(this.tvTitle,
						this.authorView, this.issueNoView,
						this.dateView, this.ll_contents))
				.append(this.getContentBody(contentHtml, tailImageHtmlString,
						content)).append("</html>").toString());
		return fullHtml;
	}

	@Deprecated
	protected String setContentSplit(String contentHtml,
			String contentAbstract, ROContent content) {
		return contentHtml;
	}

	/**
	 * Builds the head: viewport meta, style, inline script, jQuery and the highlight plugin from
	 * the app's assets, and, when notes are enabled, Note.js and a stylesheet from the REST host
	 * over https.
	 */
	protected String setReadMode(TextView tvTitle2, TextView authorView2,
			TextView issueNoView2, TextView dateView2, LinearLayout ll_contents2) {
		return new StringBuilder(
				"<meta name='viewport' content='width=device-width, initial-scale=1'><head><style type='text/css'>")
				.append(this.getContentStyle())
				.append("</style>"
						+ "<script type='text/javascript'>")
				.append(this.getContentScript())
				.append("</script>"
						+ "<script type='text/javascript' src='file:///android_asset/jquery-3.4.1.min.js'></script>"
						+ "<script type='text/javascript' src='file:///android_asset/jquery.highlight-5.js'></script>")
				.append(this.enableNoteFunction() ? new StringBuilder(
						"<script type='text/javascript' src='https://")
						.append(this.holder.getVariableStore()
								.getRestHostUrl())
						.append("/js/Note.js'></script><link rel='stylesheet' href='https://")
						.append(this.holder.getVariableStore()
								.getRestHostUrl())
						.append("/css/mobileMain.css'>").toString()
						: "").append("</head>").toString();
	}

	/**
	 * rootID is the element id initNote receives; the lead image precedes the article HTML.
	 */
	protected String getContentBody(String contentHtml,
			String tailImageHtmlString, ROContent content) {
		return new StringBuilder(
				"<body id='rootID' style='word-wrap:break-word;'>")
				.append(this.getImageHtmlString()).append(contentHtml)
				.append("</body>").toString();
	}

	/**
	 * Sum of the title, source, author and image heights as last laid out, so 0 before the first
	 * layout; all four views must exist.
	 */
	public int getHeaderHeight() {
		int height = 0;
		height += this.tvTitle.getHeight();
		height += this.sourceView.getHeight();
		height += this.authorView.getHeight();
		height += this.contentImage.getHeight();
		return height;
	}

	/**
	 * Re-reads the content from the local store by getId and redraws; when nothing is found,
	 * drawContentDetail keeps the current content.
	 */
	public void redrawContentDetail() {
		this.drawContentDetail(this.holder.getROContentManager()
				.getContentFromLocal(this.content.getId()), this.highLightedString);
	}

	/**
	 * A null content keeps the current one; the header is filled first, then the body load starts,
	 * then the header image loads.
	 */
	public void drawContentDetail(ROContent content,
			String highLightedString) {
		if (content != null)
			this.content = content;
		this.setArticleInformation(this.content, highLightedString);
		this.loadContentJob(this.content, highLightedString);
		this.loadContentImage(this.content);
	}

	public void refreshContent() {
		this.loadContentJob(this.content, highLightedString);

	}

	/**
	 * Hides the web view until new HTML is loaded (reloadDataWithWebView shows it 500 ms later)
	 * and looks up the stored copy by content ID. Authorized readers get the stored body HTML,
	 * others the preview. When that and the full text are both empty the content is fetched in the
	 * background; otherwise setContentText builds the page at once.
	 */
	protected void loadContentJob(final ROContent content,
			final String highLightedString) {
		String result = null;
		final MyWebView webView = this.getMyWebView();
		if (webView != null)
			webView.setVisibility(View.GONE);
		String contentAbstract = null;
		String fulltext = null;
		ROContent newContent = this.holder.getROContentManager()
				.getContentFromLocal(content.getContentID());
		if (newContent != null) {
			contentAbstract = newContent.getAbstract();
			result = isAuthrizedPass() ? newContent.getContentHtml()
					: newContent.getContentPreview();
			fulltext = newContent.getFulltext();
			// Copies the stored free quota date onto the displayed content, which inReadLimit
			// later receives.
			this.content.setFreeQuotaDate(newContent.getFreeQuotaDate());
		}
		if (android.text.TextUtils.isEmpty(result) && android.text.TextUtils
				.isEmpty(fulltext)) {
			if (this.loadingButton != null) {
				this.loadingButton.setText("載入全文中，請稍待...");
				this.loadingButton.setVisibility(View.VISIBLE);
				// Retry acts only with a network connection; it disables the button and reruns the
				// whole load with the same content and search words.
				this.loadingButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (com.galdador.logger.Utils.Utils.hasNetwork()) {
							loadingButton.setEnabled(false);
							loadContentJob(content, highLightedString);
						}
					}

				});
			}
			// Bound to the calling thread's Looper, so handleMessage runs on the UI thread when
			// loadContentJob is called there, as from the constructor. A null obj means the fetch
			// failed or returned nothing and the button offers a retry. Otherwise the stored copy
			// is preferred, and the view redraws only when its body HTML and preview are both
			// non-empty; if not, a fixed no-content text is shown.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						ROContent contentFromRest = (ROContent) msg.obj;
						ROContent contentFromLocal = BaseContentView.this.holder
								.getROContentManager().getContentFromLocal(
										contentFromRest.getContentID());
						if (contentFromLocal != null)
							contentFromRest = contentFromLocal;
						if (!android.text.TextUtils.isEmpty(contentFromRest
								.getContentHtml()) && !android.text.TextUtils
								.isEmpty(contentFromRest.getContentPreview())) {
							BaseContentView.this.content
									.setContentHtml(contentFromRest
											.getContentHtml());
							BaseContentView.this.content
									.setContentPreview(contentFromRest
											.getContentPreview());
							// drawContentDetail runs loadContentJob again, which reads the local
							// store afresh rather than the fields just copied.
							drawContentDetail(BaseContentView.this.content,
									highLightedString);
						} else {
							loadingButton.setText("無內容資料");
							if (webView == null)
								return;
							webView.setVisibility(View.GONE);
						}
					} else {
						loadingButton.setText("網路連線逾時，重試一次");
						loadingButton.setEnabled(true);
						if (webView == null)
							return;
						webView.setVisibility(View.GONE);
					}
				}
			};
			// Other content downloads pause during the request and resume in finally, so resume
			// also runs when the request throws; the exception is logged and null is posted.
			new MyThread(new Runnable() {
				@Override
				public void run() {
					ROContent newObj = null;
					try {
						Utils.pauseDownloadContent();
						newObj = holder.updateContentFromRest(content);
					} catch (Exception e) {
						ROLogger.addLog(BaseContentView.class.getName()
								+ "_UpdateContent", e, new Date());
					} finally {
						Utils.resumeDownloadContent();
					}

					// A message is sent in every case, so the handler always updates the button.
					Message message = handler.obtainMessage();
					message.obj = newObj;
					handler.sendMessage(message);
				}
			}).start();
		} else {
			setContentText(content, contentAbstract, result, fulltext,
					highLightedString);
		}
	}

	public ROContent getContent() {
		return this.content;
	}

	/**
	 * Checks purchases only when the app came from the market. Purchases whose state is not 0 are
	 * skipped; SkuAllChannels grants access, SkuAliveChannels grants it when the content's
	 * sections include key "-7", and SkuCoverChannels when they include "-2". With no purchases
	 * the result is false.
	 */
	public Boolean isPurchased() {
		Boolean flag = false;
		if (Utils.isInstalledFromMarket()) {
			LinkedHashMap<String, ROSection> sections = this.holder
					.getROContentManager().getSectionsByContent(
							this.content.getContentID());
			Iterator<Purchase> pseachaIterator = this.holder.getPurchases()
					.values().iterator();
			while (true) {
				do {
					if (!pseachaIterator.hasNext())
						return flag;
					Purchase purchase = pseachaIterator.next();
					if (purchase.getPurchaseState() != 0) {
						continue;
					}
					if ("SkuAllChannels".equals(purchase
							.getDeveloperPayload()))
						flag = true;
					else if ("SkuAliveChannels".equals(purchase
							.getDeveloperPayload())) {
						flag = sections.containsKey("-7");
					} else if ("SkuCoverChannels".equals(purchase
							.getDeveloperPayload()))
						flag = sections.containsKey("-2");
				} while (!flag);
			}
		}
		return flag;
	}

	public Boolean isAuthrizedPass() {
		// re-login the member in the background at most once per interval
		if (BaseContentView.lastAuthCheckDate == null
				|| (System.currentTimeMillis() - BaseContentView.lastAuthCheckDate
						.getTime()) > BaseContentView.reauthIntervalMillis) {
			// The timestamp is set before the thread starts, so further checks within the hour
			// start no other re-login even while this one runs.
			BaseContentView.lastAuthCheckDate = new Date();
			new MyThread(new Runnable() {
				@Override
				public void run() {
					BaseContentView.this.holder.reLoginMember();
				}
			}).start();
		}
		Boolean flag = false;
		boolean isPayUser = this.holder.isPayUser();
		Boolean isPurchased = this.isPurchased();
		// Content with no type or a subscriber type needs a paying user, a purchase or read-limit
		// allowance. Other types pass unless they are member types, which also accept any
		// logged-in member or external user. E.g. with member list "A,B", type "C" passes, and
		// type "A" fails without a user, payment, purchase or allowance.
		flag = android.text.TextUtils.isEmpty(this.content.getType())
				|| Arrays.asList(subscriberAuthTypes.split(",")).contains(
						this.content.getType()) ? isPayUser || isPurchased
				|| this.holder.getROContentManager().inReadLimit(this.content)
				: (!Arrays.asList(memberAuthTypes.split(",")).contains(
						this.content.getType())
						|| this.holder.getOneConfig().getOneUser() != null
						|| this.holder.getOneConfig().getExternalUser() != null
						|| isPayUser || isPurchased || this.holder
						.getROContentManager().inReadLimit(this.content));
		// A paying user without a purchase whose last member login check is seven or more days old
		// loses access and a fixed message is queued; the same test follows for the external user.
		if (flag.booleanValue()
				&& !isPurchased.booleanValue()
				&& this.holder.getOneConfig().getOneUser() != null
				&& isPayUser
				&& this.holder.getOneConfig().getOneUser()
						.getLastLoginCheckDate() != null
				&& (System.currentTimeMillis() - this.holder.getOneConfig().getOneUser()
						.getLastLoginCheckDate().getTime()) >= BaseContentView.sevenDayMillis) {
			flag = false;
			BaseActivity
					.registerAutoMessage("您已超過7天未進行會員身分驗證，請啟用網路連線並重新登入會員。");
		}
		if (flag.booleanValue()
				&& !isPurchased.booleanValue()
				&& this.holder.getOneConfig().getExternalUser() != null
				&& isPayUser
				&& this.holder.getOneConfig().getExternalUser()
						.getLastLoginCheckDate() != null
				&& (System.currentTimeMillis() - this.holder.getOneConfig()
						.getExternalUser().getLastLoginCheckDate().getTime()) >= BaseContentView.sevenDayMillis) {
			flag = false;
			BaseActivity
					.registerAutoMessage("您已超過7天未進行會員身分驗證，請啟用網路連線並重新登入會員。");
		}

		return flag;
	}

	/**
	 * Looked up on each call rather than cached; null when the layout lacks wv_full_html.
	 */
	public MyWebView getMyWebView() {
		return (MyWebView) this
				.findViewById(com.galdador.newoner.android.R.id.wv_full_html);
	}

	protected boolean isEnableClickImage() {
		return true;
	}

	/**
	 * Builds the page and hides the plain text view. The page loads only when longer than 20
	 * characters, so a null from getFullHtml during a refetch leaves the web view hidden until the
	 * redraw.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	protected void setContentText(ROContent content, String contentAbstract,
			String result, String fulltext, String highLightedString) {
		String fullHtml = this.getFullHtml(content, contentAbstract, result,
				fulltext, highLightedString);
		if (this.tv_full_text != null)
			this.tv_full_text.setVisibility(View.GONE);

		if (this.getMyWebView() != null
				&& !android.text.TextUtils.isEmpty(fullHtml)
				&& fullHtml.length() > 20) {
			// Any XML declaration inside the page, such as one carried in the body, is removed
			// before loading.
			this.fullHtml = fullHtml.replace(
					"<?xml version='1.0' encoding='UTF-8'?>", "");
			reloadDataWithWebView();
		}
	}

	/**
	 * Hides the loading button, stops any current load and loads fullHtml with getBaseUrl as base.
	 * After 500 ms the view becomes visible and its history is cleared, making the article the
	 * first back-list entry. Nothing happens when fullHtml is empty.
	 */
	public void reloadDataWithWebView() {
		final MyWebView webview = this.getMyWebView();
		this.longLogE("webview", this.fullHtml);
		if (!android.text.TextUtils.isEmpty(this.fullHtml)) {
			if (loadingButton != null)
				loadingButton.setVisibility(View.GONE);
			if (webview != null) {
				webview.stopLoading();
				webview.loadDataWithBaseURL(this.getBaseUrl(), this.fullHtml,
						"text/html", "UTF-8", null);
				webview.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webview != null) {
							webview.setVisibility(View.VISIBLE);
							webview.clearHistory();
						}
					}
				}, 500l);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Fills the header views. The title gets a yellow background span at each position
	 * Utils.findStringPosition returns, each as long as the search words. Author, source and issue
	 * number are hidden and cleared when missing, otherwise rewritten only when the shown text
	 * differs; the issue number is wrapped in fixed prefix and suffix text.
	 */
	protected void setArticleInformation(ROContent currentROContent,
			String highLightedString2) {
		int color = Color.YELLOW;
		String title = currentROContent.getTitle();
		String subtitle = currentROContent.getSubtitle();
		if (this.tvTitle != null) {
			CharSequence newSequence = (highlightSearchWords() && !android.text.TextUtils
					.isEmpty(highLightedString2)) ? currentROContent.getTitle()
					: currentROContent.getTitle();
			if (highlightSearchWords() && !android.text.TextUtils.isEmpty(highLightedString2)) {
				Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(newSequence);
				List<Integer> startIndexes = Utils.findStringPosition(currentROContent.getTitle(), highLightedString2);
				for (Integer start : startIndexes) {
					WordtoSpan.setSpan(new BackgroundColorSpan(color), start,
							(start + highLightedString2.length()),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				newSequence = WordtoSpan;
			}
			this.tvTitle.setText(newSequence);
		}

		if (this.authorView != null) {
			if (android.text.TextUtils.isEmpty(currentROContent.getAuthor())) {
				this.authorView.setVisibility(View.GONE);
				this.authorView.setText("");
			} else {
				this.authorView.setVisibility(View.VISIBLE);
				if (android.text.TextUtils.isEmpty(this.authorView.getText())
						|| !currentROContent.getAuthor().equals(
								this.authorView.getText())) {
					this.authorView.setText(currentROContent.getAuthor());
				}
			}
		}

		if (this.sourceView != null) {
			if (android.text.TextUtils.isEmpty(currentROContent
					.getSectionSource())) {
				this.sourceView.setVisibility(View.GONE);
				this.sourceView.setText("");
			} else {
				this.sourceView.setVisibility(View.VISIBLE);
				if (android.text.TextUtils.isEmpty(this.sourceView.getText())
						|| !currentROContent.getSectionSource().equals(
								this.sourceView.getText()))
					this.sourceView.setText(currentROContent
							.getSectionSource());
			}
		}

		if (this.issueNoView != null) {
			if (android.text.TextUtils.isEmpty(currentROContent.getIssueNo())) {
				this.issueNoView.setVisibility(View.GONE);
				this.issueNoView.setText("");
			} else {
				this.issueNoView.setVisibility(View.VISIBLE);
				if (android.text.TextUtils.isEmpty(this.issueNoView.getText())
						|| !currentROContent.getIssueNo().equals(
								this.issueNoView.getText()))
					this.issueNoView.setText(new StringBuilder("第")
							.append(currentROContent.getIssueNo()).append("期")
							.toString());
			}
		}

		// Shows only the first ten characters of the date text and hides the view when it is
		// shorter.
		if (this.dateView != null) {
			if (currentROContent.getDateTime() != null
					&& currentROContent.getDateTime().length() >= 10) {
				this.dateView.setVisibility(View.VISIBLE);
				this.dateView.setText(currentROContent.getDateTime().substring(
						0, 10));
			} else {
				this.dateView.setVisibility(View.GONE);
				this.dateView.setText("");
			}
		}
		if (this.contentImgView != null) {
			if (!android.text.TextUtils.isEmpty(currentROContent.getContentImg())) {
				this.contentImgView.setVisibility(View.VISIBLE);
				// The caption may hold markup, so it is rendered through Html.fromHtml.
				this.contentImgView.setText(Html.fromHtml(currentROContent
						.getContentImg()));
			} else {
				this.contentImgView.setVisibility(View.GONE);
				this.contentImgView.setText("");
			}
		}
		if (this.subtitleView != null) {
			if (!android.text.TextUtils.isEmpty(currentROContent.getSubtitle())) {
				this.subtitleView.setVisibility(View.VISIBLE);
				this.subtitleView.setText(currentROContent.getSubtitle());
			} else {
				this.subtitleView.setVisibility(View.GONE);
				this.subtitleView.setText("");
			}
		}
	}

	/**
	 * Resumes the existing web view, or runs initWebView when none is found.
	 */
	public void resumeWebView() {
		final MyWebView webview = this.getMyWebView();
		if (webview != null)
			Utils.setWebViewResume(webview);
		else
			initWebView();
	}

	/**
	 * Records this as the last opened view and resumes its web view on each attach.
	 */
	@Override
	protected void onAttachedToWindow() {

		final MyWebView webview = this.getMyWebView();
		lastOpenedContentView = new WeakReference<BaseContentView>(this);
		if (webview != null)
			Utils.setWebViewResume(webview);
		super.onAttachedToWindow();
	}

	/**
	 * The identity check keeps a newer view's registration when an older view detaches later.
	 */
	@Override
	protected void onDetachedFromWindow() {
		final MyWebView webview = this.getMyWebView();
		if (lastOpenedContentView != null && lastOpenedContentView.get() == this)
			lastOpenedContentView.clear();
		super.onDetachedFromWindow();
	}

	/**
	 * Returns true when the caller should handle back itself. A full-screen video is left by
	 * pausing and resuming the web view. Index 1 means one page past the article, e.g. article at
	 * 0 and one followed link at 1 gives 1 - 1 == 0, so the article is reloaded from fullHtml, the
	 * action bar shown and history cleared after 500 ms; deeper pages simply go back. The web view
	 * must exist.
	 */
	public boolean onBackPressed() {
		final MyWebView webView = this.getMyWebView();
		if (webView.isFullScreenVideoOn()) {
			webView.onPause();
			webView.onResume();
			return false;
		}
		boolean flag = true;
		if (webView.canGoBack()) {
			if ((long) webView.copyBackForwardList().getCurrentIndex() - 1l == 0) {
				reloadDataWithWebView();
				if (activityRef != null && activityRef.get() != null) {
					if (!activityRef.get().isFinishing()) {
						ActionBar actionBar = activityRef.get().getActionBar();
						if (actionBar != null)
							actionBar.show();
					}
				}
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.clearHistory();
					}
				}, 500);
			} else
				webView.goBack();
			flag = false;
		}
		return flag;
	}

	/**
	 * Nudges the horizontal scale to 0.999 at 100 ms and back to 1 at 200 ms, invalidating each
	 * time, which forces the WebView to redraw after the sliding menu opens.
	 */
	@Override
	public void onOpened() {
		final MyWebView webView = this.getMyWebView();
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.setScaleX(0.999f);
				webView.invalidate();
			}
		}, 100);
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.setScaleX(1f);
				webView.invalidate();
			}
		}, 200);
	}

	/**
	 * Sets the default font size, truncated to int (15.7 gives 15), then after 500 ms asks the
	 * page to report its heights to resizeWebView so the view follows the new text height.
	 */
	public void setFontSize(float fontSize) {
		final MyWebView webView = this.getMyWebView();
		if (webView != null && webView.getSettings() != null) {
			webView.getSettings().setDefaultFontSize((int) fontSize);
			webView.loadUrl("javascript:setTimeout(function() {"
					+ "\tvar body = document.body, html = document.documentElement;"
					+ "\tif(html) {"
					+ "\t\tContentView.resizeWebView(html.clientHeight, html.scrollHeight);"
					+ "\t}}, 500);");
		}
	}

	/**
	 * Called from page script with heights in CSS pixels on the WebView's bridge thread, so the
	 * change runs through the activity's UI thread; the activity must still exist. LayoutParams
	 * here is LinearLayout.LayoutParams, so the parent must be a LinearLayout.
	 */
	@JavascriptInterface
	public void resizeWebView(final float oldHeight, final float newHeight) {
		final MyWebView webview = this.getMyWebView();
		if (newHeight > 0) {
			this.activityRef.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webview != null) {
						LayoutParams params = (LayoutParams) webview
								.getLayoutParams();
						if (webview.getHeight() != 0
								&& (webview.getHeight() <= 0
										|| (!(newHeight > 0)
												|| !((newHeight / webview
														.getHeight() <= 1.5) || (newHeight
														/ webview.getHeight() >= 0.7)))))
							return;
						// CSS pixels are scaled by density to device pixels, e.g. 800 × 2.0 gives
						// 1600, and layout is requested only when that differs from the current
						// height.
						int newHeight2 = (int) (newHeight * Utils
								.getDeviceDensity());
						if (params.height != newHeight2) {
							params.height = newHeight2;
							webview.setLayoutParams(params);
						}
					}
				}
			});
		}
	}

	/**
	 * Identity here; the finished page passes through it last, so subclasses can rewrite it.
	 */
	protected String transHtml(String html) {
		return html;
	}

	/**
	 * Receives the highlight() result from the page, stores it as the content's note keys and
	 * persists the content; getContentScript hands these keys to initNote on the next page build.
	 */
	@JavascriptInterface
	public void onNoteUpdate(String data) {
		if (com.galdador.logger.Utils.Utils.getDevelopMode())
			Utils.toastText(data, true);
		this.content.setNoteKeys(data);
		this.holder.getBaseDbAdapter().DmlUtil.update(this.content, true);
	}

	/**
	 * Receives the tapped image's src from the page and opens the image viewer on it.
	 */
	@JavascriptInterface
	public void onClickImageEvent(String url) {
		if (com.galdador.logger.Utils.Utils.getDevelopMode())
			Utils.toastText(url, true);
		this.callZoomImageActivity(url, this.holder.getImageWithZoomerClass());
	}

	/**
	 * Switches search-word highlighting in both the title spans and the page script.
	 */
	public boolean highlightSearchWords() {
		return true;
	}

	/**
	 * Notes need reading access and the holder's switch; each call reruns isAuthrizedPass with its
	 * possible re-login and messages.
	 */
	boolean enableNoteFunction() {
		return this.isAuthrizedPass() && this.holder.enableNoteFunction();
	}

	@JavascriptInterface
	public void toastMessage(String message) {
		Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
	}

	protected com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks getLoadContentImageCompleted() {
		return null;
	}

	/**
	 * Shows the header image view and loads the image after a post to the UI queue, or hides the
	 * view when there is no image URL. The cache URL uses URLEncoder (spaces become +) and the
	 * window width without density, unlike getImageHtmlString. On load, a missing bitmap or one at
	 * least as wide as tall is center-cropped, e.g. 800×600, while portrait images such as 600×800
	 * are fitted whole.
	 */
	protected void loadContentImage(final ROContent newContent) {
		if (this.contentImage != null) {
			this.contentImage.setVisibility(View.VISIBLE);
			if (newContent != null
					&& !android.text.TextUtils
							.isEmpty(newContent.getImgURL())) {
				this.contentImage.post(new Runnable() {
					@Override
					public void run() {
						int width = com.galdador.logger.Utils.Utils
								.getWindowSize().x;
						try {
							String imgURL = URLEncoder.encode(
									newContent.getImgURL(), "utf-8");
							String imgurltxt = BaseContentView.this.holder
									.getROConfig().getHost()
									+ "Others/ImageCache?URL="
									+ imgURL
									+ "&width="
									+ width;
							BaseContentView.this.contentImage
									.setSrcUrl(
											imgurltxt,
											new com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks() {
												@Override
												public void onComplete(
														BaseBitmapDrawable successfulDrawable) {
													BaseContentView.this
															.getLoadContentImageCompleted();
													Bitmap bitmap = successfulDrawable
															.getBitmap();
													if (bitmap == null
															|| bitmap
																	.getHeight() <= bitmap
																	.getWidth())
														BaseContentView.this.contentImage
																.setScaleType(ImageView.ScaleType.CENTER_CROP);
													else
														BaseContentView.this.contentImage
																.setScaleType(ImageView.ScaleType.FIT_CENTER);
												}
											}, BaseContentView.this.holder);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			} else
				this.contentImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
}
