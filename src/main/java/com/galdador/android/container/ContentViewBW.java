/*
 * Article view that extends the base content view with extra header widgets, a reading-deadline
 * label and a night-mode text colour. It also installs a WebViewClient that sends page links, mail
 * links and YouTube video requests out to other apps. construst looks up the optional views only
 * when their resource ids exist, so layouts can leave them out, and the later setters check for
 * null. Access passes on a live free-quota timestamp or on the base check. isPurchased scans the
 * holder's purchases for a test SKU, a channel payload or a matching product. getDeviceWidth and
 * showMessage are exposed to page JavaScript.
 */
package com.galdador.android.container;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdador.baseObjects.RootActivity;
import com.galdador.businessweek.sample.R;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.customize.VariableStore;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.Purchase;
import com.galdador.logger.Utils.ROProduct;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseContentView;
import com.facebook.widget.LikeView;
import com.libs.framworks.ManagedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class ContentViewBW extends BaseContentView {
	/**
	 * Looked up without a resource check, and setLimitDate uses it with no null check, so every
	 * layout for this view must contain tv_limitDate.
	 */
	private TextView tvLimitDate;

	protected LikeView likeView;
	protected FrameLayout specialTagLayout;
	protected ManagedImageView coverImage;
	protected View headerBanner;

	/**
	 * Used only by setLimitDate, which recreates it with the same pattern on every call.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public ContentViewBW(Activity activity, ROContent content, String sectionName, ImplemetationHolder implemetationHolder) {
		super(activity, content, sectionName, implemetationHolder);
	}

	@Override
	protected void construst(Activity activity, ROContent content, String sectionName) {
		// Super runs first so that the base views and holder exist before the extra lookups and
		// the section query below.
		super.construst(activity, content, sectionName);

		likeView = (LikeView) findViewById(R.id.lv_send_like);

		tvLimitDate = (TextView) findViewById(R.id.tv_limitDate);

		specialTagLayout = (FrameLayout) findViewById(R.id.fl_special_tag);
		// Each optional view is fetched only when Utils.checkResourceId finds the id on R.id;
		// otherwise its field stays null, and later methods check for that.
		if (Utils.checkResourceId(R.id.class, "tv_abstract"))
			tvSpare2 = (TextView) findViewById(R.id.tv_abstract);
		if (Utils.checkResourceId(R.id.class, "iv_interval_below_abstract"))
			findViewById(R.id.iv_interval_below_abstract);
		if (Utils.checkResourceId(R.id.class, "iv_checked_back"))
			coverImage = (ManagedImageView) findViewById(R.id.iv_checked_back);
		if (Utils.checkResourceId(R.id.class, "header_baner"))
			headerBanner = findViewById(R.id.header_baner);

		// Must come after tvLimitDate is assigned above.
		setLimitDate(content);

		ROSection section = holder.getSectionByID(content.getSectionID());
		// The special tag shows only when the article's section type equals the specialSection
		// integer resource; a missing section hides it. setArticleInformation also sets it to GONE
		// whenever it runs.
		specialTagLayout.setVisibility((section != null && section.getType() == getResources().getInteger(R.integer.specialSection)) ? FrameLayout.VISIBLE : FrameLayout.GONE);

		// Caption for the loading button, reading "Loading article, please wait".
		loadingButton.setText("載入文章中，請稍候");

		if (Utils.checkResourceId(R.id.class, "tv_mixed_info"))
			tvSpare1 = (TextView) findViewById(R.id.tv_mixed_info);
	}

	@Override
	protected boolean enableImageInHtmlContent() {
		return false;
	}

	/**
	 * Appends a body rule to the base stylesheet. Margin is always zero, and the text turns grey
	 * #999999 only when the read_mode preference holds the resource id of read_mode_night. An
	 * empty preference keeps "body {margin:0;}". A non-empty value that is not a number makes
	 * parseInt throw NumberFormatException.
	 */
	@Override
	protected String getContentStyle() {
		String background = "body {margin:0;}";
		if (!TextUtils.isEmpty(Utils.getPrefValue("read_mode"))) {
			if (R.string.read_mode_night == Integer.parseInt(Utils.getPrefValue("read_mode"))) {
				background = "body {margin:0; color:#999999; };";
			}
		}
		String style = new StringBuilder().append(super.getContentStyle()).append(background).toString();

		return style;
	}

	/**
	 * Callable from page JavaScript; multiplies Utils.getWindowSize().x by the device density and
	 * truncates the product, e.g. 360 × 2.0 gives 720.
	 */
	@JavascriptInterface
	public int getDeviceWidth() {
		return (int) (Utils.getWindowSize().x * Utils.getDeviceDensity());
	}

	/**
	 * Builds an English message that names the primary SSL error, adding the certificate detail
	 * for that case: issuer, expiry date, subject CN or start date. It shows the message in a
	 * dialog whose only button cancels the load. The handler is never told to proceed here, so the
	 * request is not continued past an SSL error.
	 */
	public void getSslErrorMessage(Context context, final SslErrorHandler handler, SslError error) {

		SslCertificate cer = error.getCertificate();
		// A local format that, unlike the dateFormat field, includes seconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		sb.append("The site's certification is NOT valid. Connection was disconnected.\n\nError:\n");
		switch (error.getPrimaryError()) {
		case android.net.http.SslError.SSL_UNTRUSTED:
			sb.append("The certificate authority is not trusted.\nCertificate Authority: ");
			String ca = cer.getIssuedBy().getDName();
			sb.append(ca);
			break;
		case android.net.http.SslError.SSL_EXPIRED:
			sb.append("The certificate has expired.\nThe expiration date is ");
			String issueDate = format.format(cer.getValidNotAfterDate());
			sb.append(issueDate);
			break;
		case android.net.http.SslError.SSL_IDMISMATCH:
			sb.append("Hostname mismatch.\nCN=");
			String cName = cer.getIssuedTo().getCName();
			sb.append(cName);
			break;
		case android.net.http.SslError.SSL_NOTYETVALID:
			sb.append("The certificate is not yet valid.\nIt will be valid from ");
			String FromDate = format.format(cer.getValidNotBeforeDate());
			sb.append(FromDate);
			break;
		case android.net.http.SslError.SSL_DATE_INVALID:
			sb.append("The date of the certificate is invalid.");
			break;
		case android.net.http.SslError.SSL_INVALID:
			sb.append("A generic error occurred");
			break;
		default:
			sb.append("SSL certificate is invalid.");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(sb.toString());
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		final AlertDialog dialog = builder.create();

		// show can throw, e.g. when the context's window is no longer valid; the request is then
		// cancelled at once so it is not left pending.
		try {
			dialog.show();
		} catch (Exception e) {
			handler.cancel();
		}

	}

	@Override
	protected void initWebView() {
		super.initWebView();

		// Replaces whatever client the base initWebView set.
		getMyWebView().setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(android.webkit.WebView view, String url) {
				if (url.startsWith("http://www.youtube.com/get_video_info?")) {
					try {
						String[] infos = url.replace("http://www.youtube.com/get_video_info?", "").split("&");
						String video_id = null;
						for (String i : infos) {
							if (i.startsWith("video_id")) {
								// Takes the text after the first "="; a bare "video_id" with no
								// "=" throws ArrayIndexOutOfBoundsException, which the catch
								// absorbs, so no activity starts.
								video_id = i.split("=")[1];
								break;
							}
						}
						if (video_id != null) {
							if (activityRef != null && activityRef.get() != null) {
								((Activity) activityRef.get()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com"))
										.setData(Uri.parse("http://www.youtube.com/watch?v=" + video_id)));
							}

						}

					} catch (Exception e) {
					}
				} else {
					if (!url.startsWith(holder.getROConfig().getHost() + "Others/ImageCache") && url.startsWith(getBaseUrl()) && !url.contains("jpg")) {
						url.contains("png");
					}

					super.onLoadResource(view, url);
				}
			};

			// After 500 ms, page script passes the document's clientHeight and scrollHeight to
			// ContentView.resizeWebView.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (getMyWebView() != null) {

					getMyWebView()
							.loadUrl(
									"javascript:setTimeout(function() {\tvar body = document.body, html = document.documentElement;\tif(html) {\t\tContentView.resizeWebView(html.clientHeight, html.scrollHeight);\t}}, 500);");

				}
				// On API 19 and up, copies the page's visible text into fullText. The value
				// arrives asynchronously through the callback and is JSON-encoded, quotes
				// included.
				if (Utils.checkApiLevel(19)) {
					// evaluateJavascript is available from API 19
					view.evaluateJavascript("(function() { " + "return (document.getElementsByTagName('html')[0].innerText);" + "})();", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String html) {
							fullText = html;
						}
					});
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Turns swiping off in the shared VariableStore whenever any page starts loading;
				// nothing in this class turns it back on.
				super.onPageStarted(view, url, favicon);
				VariableStore vs = ((ImplemetationHolder) holder).getVariableStore();
				vs.setCanSwipe(false);

			};

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Hands the SSL error to getSslErrorMessage, using the activity from activityRef;
				// the cast requires that activity to be a RootActivity.
				RootActivity activity = (RootActivity) activityRef.get();
				getSslErrorMessage(activity, handler, error);

			};

			// Returns false, letting the WebView load the URL itself, only when the activity
			// reference is gone. Otherwise every URL goes to another app and true is returned. A
			// mailto link becomes an ACTION_SEND whose single EXTRA_EMAIL recipient is the text
			// after "mailto:". All other URLs, including those on the customer domain, become an
			// ACTION_VIEW, and a missing handler app is silently ignored.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (activityRef.get() == null)
					return false;
				// A case-insensitive substring test, so the domain counts anywhere in the URL,
				// including its path or query.
				if (url.toLowerCase().indexOf(holder.getVariableStore().getCustDomain().toLowerCase()) != -1) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app can open this link
					}
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("application/octet-stream");
					String recipient = url.replace("mailto:", "");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
					((Activity) activityRef.get()).startActivity(intent);
					return true;
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app can open this link
				}
				return true;
			}

		});
	}

	@Override
	public Boolean isAuthrizedPass() {
		// Passes when the content's free-quota timestamp is non-null, non-zero and not yet past,
		// so current millis must be at or below it; otherwise it falls back to the base check.
		// Example: a quota 2000 ms ahead of now passes, while null or 0 defers to super.
		Date now = new Date();
		if (getContent().getFreeQuotaDate() != null)
			now.setTime(getContent().getFreeQuotaDate());
		return (((getContent().getFreeQuotaDate() == null) ? false : (getContent().getFreeQuotaDate() != 0)) && System.currentTimeMillis() <= getContent().getFreeQuotaDate())
				|| super.isAuthrizedPass();
	}

	@Override
	protected boolean isEnableClickImage() {
		return true;
	}

	@Override
	public Boolean isPurchased() {

		// Always false for builds not installed from the market, whatever purchases the holder
		// lists.
		if (!Utils.isInstalledFromMarket()) {
			return false;
		}
		Boolean result = false;

		// Keyed by section ID as a string, which the channel checks below look up.
		LinkedHashMap<String, ROSection> sections = holder.getROContentManager().getSectionsByContent(content.getContentID());

		// Only purchases in state 0 count. The test SKU, or any SKU equal to a product's external
		// id, returns true at once. A "SkuAliveChannels" payload sets the result to whether the
		// article is in section "-7", and a "SkuCoverChannels" payload to whether it is in section
		// "-2". Each channel purchase overwrites the result, so the last one visited decides it.
		NEXT_PURCHASE: for (Purchase purchase : holder.getPurchases().values()) {
			if (purchase.getPurchaseState() != 0)
				continue;
			if (purchase.getSku().equals("android.test.purchased"))
				return true;

			if ("SkuAliveChannels".equals(purchase.getDeveloperPayload())) {
				result = sections.containsKey("-7");
				continue;
			} else if ("SkuCoverChannels".equals(purchase.getDeveloperPayload())) {
				result = sections.containsKey("-2");
				continue;
			} else {
				for (ROProduct product : holder.getProducts()) {
					if (product.getExtProductID().equals(purchase.getSku()))
						return true;
				}

				continue NEXT_PURCHASE;

			}

		}
		return result;
	}

	@Override
	protected void loadContentImage(final ROContent content) {
		super.loadContentImage(content);
		if (content != null && !TextUtils.isEmpty(content.getImgURL())) {
			if (headerBanner != null) {
				Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				headerBanner.getLayoutParams().height = (int) (0.35 * display.getHeight());
			}
			if (coverImage != null) {
				// Posting runs the load on the UI thread after the work already queued for this
				// view.
				coverImage.post(new Runnable() {

					@Override
					public void run() {

						int com_displayWidth = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().x);

						try {
							// Encoded so the source URL's own query characters survive as a single
							// parameter value, e.g. "a b&c" becomes "a+b%26c".
							String encodeURL = URLEncoder.encode(content.getImgURL(), "utf-8");

							String imgURL = holder.getROConfig().getHost() + "Others/ImageCache?URL=" + encodeURL + "&width=" + com_displayWidth;
							coverImage.setSrcUrl(imgURL, new com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks() {

								@Override
								public void onComplete(BaseBitmapDrawable drawable) {
									getLoadContentImageCompleted();

								}
							}, holder);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			if (headerBanner != null) {
				headerBanner.getLayoutParams().height = 0;
			}
		}
	}

	@Override
	protected void setArticleInformation(ROContent content, String issueInfo) {
		super.setArticleInformation(content, issueInfo);

		if (likeView != null)
			likeView.setObjectId(holder.getVariableStore().getDomain() + "Pages/PageControllers/ArticlePreview.aspx?articleId=" + content.getContentID());
		if(issueNoView!=null)
			issueNoView.setVisibility(View.GONE);
		if (specialTagLayout != null)
			specialTagLayout.setVisibility(View.GONE);
		if (sourceView != null)
			sourceView.setVisibility(View.GONE);
		if (tvSpare1 != null)
			tvSpare1.setText(TextUtils.isEmpty(content.getSectionSource()) ? "" : content.getSectionSource() + " " + dateView.getText());
	}

	@Override
	protected void setContentText(ROContent content, String fullText, String shortText, String induceText, String userOpinionText) {
		super.setContentText(content, fullText, shortText, induceText, userOpinionText);

		if (tvSpare2 != null) {
			if (fullText != null && !fullText.isEmpty()) {
				tvSpare2.setVisibility(View.VISIBLE);
				tvSpare2.setText(fullText);
			} else {
				tvSpare2.setVisibility(View.GONE);
			}
		}
	}

	@JavascriptInterface
	public void showMessage(String messageToToast) {
		Utils.toastText(messageToToast, true);
	}

	/**
	 * Reads getLimitDateTime as epoch milliseconds held in a string and shows it after a "Reading
	 * deadline:" prefix, formatted as yyyy/MM/dd HH:mm. Null content or an empty value hides the
	 * label. A non-numeric value makes Long.parseLong throw.
	 */
	protected void setLimitDate(ROContent content) {
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		if (content != null && !TextUtils.isEmpty(content.getLimitDateTime())) {
			Date limitDate = new Date(Long.parseLong(content.getLimitDateTime()));
			tvLimitDate.setText(new StringBuilder("閱讀期限：").append(dateFormat.format(limitDate)).toString());
		} else {
			tvLimitDate.setVisibility(View.GONE);
		}
	}

	@Override
	protected String transHtml(String s) {
		return StringEscapeUtils.unescapeXml(StringEscapeUtils.unescapeHtml(s));
	}

}
