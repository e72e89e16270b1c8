/*
 * Holds an app's service and storage configuration: the REST host and path, ad and analytics
 * tokens, customer values, timeouts and the root storage directory, with @Expose marking the
 * fields for its Gson form. URLs are built from the static restHostUrl, so every instance shares
 * one host. The issued id, push message types and tss type are backed by preferences through
 * Utils. getRestoredCopy decrypts a configuration string with AESUtil and falls back to plain JSON
 * assets through getPlainSettings. getCookieSecret reads an encrypted entry from the WebView
 * cookie store.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galdador.ndkutil.AESUtil;
import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableStore implements Serializable {
	private static final long serialVersionUID = -4593900147479983204L;
	/**
	 * Static, so a setRestHostUrl call on any instance changes the host for all of them; the
	 * default is picked from develop mode when the class loads.
	 */
	@Expose
	public static String restHostUrl = Utils.getDevelopMode() ?
			 "staging.reader-service.example"
			: "store.reader-service.example";
	File _rootDirectory;
	@Expose private String accesstoken;
	@Expose String appToken;
	@Expose
	String custDomain, cust, custSecret, DFPPhoneBannerToken, DFPPadBannerToken, DFPInterstitialToken;
	@Expose
	String googleAnalyticsTrackingNo;
	String inmobiToken;
	@Expose String restServerPathRootRel,
			tssType,
			pushMessageType, pushMessageType2;
	@Expose private int timeoutConnection = 10000, timeoutSocket = 10000;

	/**
	 * Shared by all instances; getRestoredCopy overwrites it with the text it last decrypted.
	 */
	static String Json;
	/**
	 * Supplies the encrypted configuration text that getRestoredCopy decrypts; this base version
	 * has none.
	 */
	protected String getConfigsString()  {
		return null;
	}
	public File getCacheDir() {
		// The directory sits under getRootDirectory(), which creates the root first; the result of
		// mkdirs is not checked.
		final File dir = new File(getRootDirectory(), "cache");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
	@Expose
	public String rootDirectory = "BaseApp";
	/**
	 * Returns null when there is no cookie for getDomain(), no usable ViewStatesInC entry, or the
	 * decrypted text is not valid JSON.
	 */
	public EncryptedCookie getCookieSecret() {
		// The sync manager is created before CookieManager is used, which older Android versions
		// require.
		CookieSyncManager.createInstance(Utils.getAppContext());
		CookieManager cookieManager= CookieManager.getInstance();
		String cookie = cookieManager.getCookie(getDomain());
		if (cookie == null)
			return null;

		String [] temp;
		//get each cookie
		temp = cookie.split("; ");
		for (int j = 0; j < temp.length; j++) {
			// For "a=1; ViewStatesInC=XYZ==", the entry "ViewStatesInC=XYZ==" splits into two
			// parts because split drops trailing empty strings, so it qualifies; a value with an
			// inner '=' gives three parts and is skipped.
			String[] two = temp[j].split("=");
			if(two.length==2){
				if (two[0].equals("ViewStatesInC")) {
					try {
						// Takes everything after the first '=', so any trailing '=' characters
						// stay in the value.
						String secretResultJSON = temp[j].substring(
								temp[j].indexOf('=') + 1, temp[j].length());
						// The issued id plus "Oner" is both the decryption key and the seed of the
						// prefix text removed below.
						String key = getIssuedID() + "Oner";
						// the cookie value carries the encrypted key as a prefix, which is stripped before decrypting
						String encryptedKey = Aes.encrypt(Utils.md5(key), key).replaceAll("[\\s*\t\n\r]", "").replaceAll("=", "");
						// String.replace removes every occurrence of the prefix text, not only a
						// leading one.
						secretResultJSON = secretResultJSON.replace(encryptedKey, "");
						secretResultJSON = Aes.decrypt(secretResultJSON, getIssuedID() + "Oner");

						return BaseDao.parseFromJSON(new JSONObject(secretResultJSON), EncryptedCookie.class);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}
		}
		return null;
	}
	public String getRestHostUrl() {
		return restHostUrl;
	}
	/**
	 * Adds "/" and restServerPathRootRel to getDomain() only when the relative part is non-empty;
	 * an empty part gives the domain alone. restServerPathRootRel must be set, since length() is
	 * called on it.
	 */
	public String getRestServerPathRoot() {
		return new StringBuilder()
		.append(getDomain())
		.append((restServerPathRootRel.length() > 0) ? CommonHelpers.newBuilderFromString(
				"/").append(restServerPathRootRel).toString() : "").toString();
	}
	protected boolean getForcePreviewMode() {
		String temp = Utils.getMetadata(Utils.getAppContext(),
				"com.galdador.forcePreviewMode");
		// True only when the manifest metadata value is exactly "1"; a missing value gives false.
		return (temp != null && temp.equals("1"));
	}
	public String getDomain() {
		// Release builds use https and develop mode uses http, both around the shared restHostUrl.
		return !Utils.getDevelopMode() ? CommonHelpers.appendTwoStrings(
				new StringBuilder().append("https://"), restHostUrl, "/") : CommonHelpers.appendTwoStrings(
				new StringBuilder().append("http://"), restHostUrl, "/");
	}

	public String getUserOfflineDirectory() {
		return getRootDirectory() + "/OfflineData/";
	}

	public String getTokenDirectory() {
		return getRootDirectory();
	}

	public String getLogFileName() {
		return logfile;
	}

	public String getLogDirectory() {
		return getRootDirectory();
	}

	/**
	 * Computed once and cached in _rootDirectory, so a setRootDirectory call after the first call
	 * has no effect.
	 */
	public String getRootDirectory() {
		if (_rootDirectory == null) {
			// External storage is tried first when an SD card is present; otherwise the app's
			// internal files directory is used.
			String sRootDir = CommonHelpers.appendTwoStrings(new StringBuilder()
					.append(Utils.hasSDCard() ? Environment
							.getExternalStorageDirectory() : Utils.getAppContext()
							.getFilesDir())
					.append("/"), rootDirectory, "/");
			int retryCount = -1;
			// retryCount starts at -1, so passes one to three run with counts 0, 1 and 2, and a
			// fourth pass calls Utils.throwException.
			do {
				if (++retryCount >= 3)
					Utils.throwException(new Exception("?\ufffd\ufffd?\u5efa\ufffd??\ufffd\ufffd?,retryCount("
							+ retryCount + ")"));
				_rootDirectory = new File(sRootDir);
				// fall back to the internal files directory when the directory cannot be created
				if (!_rootDirectory.mkdirs() && !_rootDirectory.exists()) {
					sRootDir = CommonHelpers.appendTwoStrings(new StringBuilder()
							.append(Utils.getAppContext().getFilesDir())
							.append("/"), rootDirectory, "/");
					_rootDirectory = new File(sRootDir);
					_rootDirectory.mkdirs();
				}
			} while (!_rootDirectory.exists());
		}
		return _rootDirectory.getAbsolutePath();
	}

	/**
	 * Only changes the path if called before getRootDirectory has cached a directory.
	 */
	public void setRootDirectory(String rootDirectory) {
		this.rootDirectory = rootDirectory;
	}
	private String logfile;

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getCustDomain() {
		return custDomain;
	}

	public void setCustDomain(String custDomain) {
		this.custDomain = custDomain;
	}

	public String getCust() {
		// A null or empty customer gives the fixed value "OnerNone".
		return TextUtils.isEmpty(cust) ? "OnerNone" : cust;
	}

	public void setCust(String cust) {
		this.cust = cust;
	}

	public String getCustSecret() {
		return custSecret;
	}

	public void setCustSecret(String custSecret) {
		this.custSecret = custSecret;
	}

	public String getDFPPhoneBannerToken() {
		return DFPPhoneBannerToken;
	}

	public void setDFPPhoneBannerToken(String dFPPhoneBannerToken) {
		DFPPhoneBannerToken = dFPPhoneBannerToken;
	}

	public String getDFPPadBannerToken() {
		return DFPPadBannerToken;
	}

	public void setDFPPadBannerToken(String dFPPadBannerToken) {
		DFPPadBannerToken = dFPPadBannerToken;
	}

	public String getGoogleAnalyticsTrackingNo() {
		return googleAnalyticsTrackingNo;
	}

	public void setGoogleAnalyticsTrackingNo(String googleAnalyticsTrackingNo) {
		this.googleAnalyticsTrackingNo = googleAnalyticsTrackingNo;
	}

	public void setDFPInterstitialToken(String dFPInterstitialToken) {
		this.DFPInterstitialToken = dFPInterstitialToken;
	}

	public String getDFPInterstitialToken() {
		return this.DFPInterstitialToken;
	}

	public String getInmobiToken() {
		return inmobiToken;
	}

	public void setInmobiToken(String inmobiToken) {
		this.inmobiToken = inmobiToken;
	}

	/**
	 * Kept in preferences under the class name plus "issuedID" rather than in a field;
	 * getCookieSecret derives its key from it.
	 */
	public String getIssuedID() {
		return Utils.getPrefValue(VariableStore.class.getName() + "issuedID");
	}
	public void setIssuedID(String issuedID) {
		Utils.setPrefValue(VariableStore.class.getName() + "issuedID", issuedID);
	}

	/**
	 * These are the reserved test product ids that Google Play billing answers with fixed results.
	 */
	final public String SkuStaticPurchased = "android.test.purchased";
	final public String SkuStaticCanceled = "android.test.canceled";
	final public String SkuStaticRefunded = "android.test.refunded";
	final public String SkuStaticItemUnavailable = "android.test.item_unavailable";

	public Map<String, String> getSkusDefined() {
		// Built lazily, and all three entries map to the test "purchased" id.
		if (skusDefined == null) {
			skusDefined = new HashMap<String, String>();
			skusDefined.put("SkuAllChannels", SkuStaticPurchased);
			skusDefined.put("SkuCoverChannels", SkuStaticPurchased);
			skusDefined.put("SkuAliveChannels", SkuStaticPurchased);
		}
		return skusDefined;
	}
	public Map<String, String> skusDefined;

	public String getPushMessageType() {
		// The preference is read only while the field is null, so a value set by the setter or by
		// deserialization wins.
		if (pushMessageType == null)
			pushMessageType = Utils.getPrefValue(
					VariableStore.class.getName() + "_pushMessageType");
		return pushMessageType;
	}

	/**
	 * Updates both the field and its preference.
	 */
	public void setPushMessageType(String pushMessageType) {
		this.pushMessageType = pushMessageType;
		Utils.setPrefValue(CommonHelpers.appendClassName(VariableStore.class,
				new StringBuilder(), "_pushMessageType"), this.pushMessageType);
	}

	public String getPushMessageType2() {
		if (pushMessageType2 == null)
			pushMessageType2 = Utils.getPrefValue(
					VariableStore.class.getName() + "_pushMessageType2");
		return pushMessageType2;
	}

	public void setPushMessageType2(String pushMessageType2) {
		this.pushMessageType2 = pushMessageType2;
		Utils.setPrefValue(CommonHelpers.appendClassName(VariableStore.class,
				new StringBuilder(), "_pushMessageType2"), this.pushMessageType2);
	}

	public String getTssType() {
		if (tssType == null)
			tssType = Utils.getPrefValue(
					VariableStore.class.getName() + "_tssType");
		return tssType;
	}

	public void setTssType(String tssType) {
		this.tssType = tssType;
		Utils.setPrefValue(CommonHelpers.appendClassName(VariableStore.class,
				new StringBuilder(), "_tssType"), this.tssType);
	}

	public VariableStore() {
	}

	public String getTokenName() {
		return accesstoken;
	}

	public void setRestServerPathRootRel(String restServerPathRootRel) {
		this.restServerPathRootRel = restServerPathRootRel;
	}

	/**
	 * Writes the static field, so getDomain and every instance see the new host at once.
	 */
	public void setRestHostUrl(String url) {
		restHostUrl = url;
	}

	public int getTimeoutConnection() {
		return timeoutConnection;
	}

	public void setTimeoutConnection(int timeoutConnection) {
		this.timeoutConnection = timeoutConnection;
	}


	public static String getConfigStrings(final VariableStore editedInstance) {
		// Serializes the given instance to JSON through Utils.toJson with its flag set.
		return Utils.toJson(editedInstance, true);
	}

	
	public VariableStore getRestoredCopy(Context context) {

		// The metadata must be present, since split is called on it; the loop runs once per
		// comma-separated id.
		final String[] appIds = Utils.getMetadata(context,
				"com.galdador.android.ApplicationId").split(",");
		for (String appId : appIds) {
			Json = AESUtil.decrypt(getConfigsString());
			try {
				// The first non-null parse is returned; a failed parse moves on to the next pass.
				VariableStore restored = Utils.fromJson(Json,
						this.getClass(), true);
				if (restored != null)
					return restored;
			} catch (Exception e) {
				// try the next application id
			}
		}
		// Reached when no pass yields a copy.
		return getPlainSettings(context);
	}

	/**
	 * The settings shipped in plain text with the app, assets/settings/<class name>.json of the
	 * nearest class that has one, for when the encrypted configuration gives no copy. Null when
	 * there is none.
	 */
	VariableStore getPlainSettings(Context context) {
		// Walks from the runtime class up through its superclasses while they are still
		// VariableStore types, so a subclass's file is preferred and VariableStore's own file is
		// tried last.
		for (Class<?> cls = getClass(); VariableStore.class.isAssignableFrom(cls); cls = cls.getSuperclass()) {
			try {
				InputStream in = context.getAssets().open("settings/" + cls.getName() + ".json");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; )
					bytes.write(buffer, 0, n);
				in.close();
				String json = bytes.toString("UTF-8");
				// Parsed into the runtime class even when the file belongs to a superclass.
				VariableStore settings = Utils.fromJson(json, this.getClass(), true);
				JSONObject values = new JSONObject(json);
				// restHostUrl is static and Gson skips static fields by default, so it is copied
				// from the JSON by hand.
				if (values.has("restHostUrl"))
					settings.setRestHostUrl(values.getString("restHostUrl"));
				return settings;
			} catch (Exception e) {
				// no settings for this class: try its superclass
			}
		}
		return null;
	}
	public int getTimeoutSocket() {
		return timeoutSocket;
	}

	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}

}
