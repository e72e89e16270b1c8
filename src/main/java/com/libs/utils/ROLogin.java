/*
 * Handles user sign-in, registration and social binding against REST endpoints under the
 * configured host. Each request method checks connectivity, fills a Net instance with the customer
 * code and its own form fields, and wraps the reply in an ROJson. UserAdd and UserLogin then turn
 * a non-empty error message into an exception and the UserInfo block into an ROUser. The Facebook
 * and Google dialogs report back through ROLoginListener, which caches the OAuth token and secret
 * and posts LoginComplete, LoginError or LoginCancel to the handler given to setHandler.
 * logoutGoogle clears that cache; logoutFacebook reads it to sign a follow-up request.
 */
package com.libs.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.libs.dataBase.ROUser;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ROLogin {
	protected Activity activity;
	/**
	 * These three codes are the values placed in Message.what when ROLoginListener notifies the
	 * handler.
	 */
	public static final int LoginComplete=1;
	public static final int LoginError=2;
	public static final int LoginCancel=3;
	/**
	 * May stay null; every listener callback checks it and then skips the notification.
	 */
	private Handler handler;
	/**
	 * Only getInstance assigns this, and the request and dialog methods dereference it.
	 */
	protected ImplemetationHolder implementationHolder;
	public  void ApplyGroup(String id){
		
	}
	public  <C> void PostComment(C comm){
		
	}

	/**
	 * Builds the subclass through its no-argument constructor. Any reflection failure, such as an
	 * inaccessible constructor, is printed and turns into a null return, so callers must check the
	 * result.
	 */
	public static <T extends ROLogin> T getInstance(ImplemetationHolder implementationHolder,Class<T> calzz){
		T instance=null;
		try {
			instance=calzz.newInstance();
			instance.implementationHolder=implementationHolder;
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}



	protected ROLogin(){
		
	}



	/**
	 * Throws before any request when there is no network. The returned ROJson is not checked for
	 * success or an error message; callers must inspect it.
	 */
	public ROJson QueryUsrPwd(String Email) throws Exception
	{
		//Check Net
		boolean hasnet = Utils.hasNetwork();


		if(!hasnet)
		{
			throw new Exception("no internet");
		}


		Net net = Net.getInstance(implementationHolder);

		String domain=implementationHolder.getROConfig().getHost();
		String urlString = domain + "User/QryPwd";

		net.setUrl(urlString);


		//Common setting
		net.setData("cust",implementationHolder.getVariableStore().getCust());

		net.setData("Email", Email);
		
		String retrunString =net.getDataWithAuth();


		ROJson rOJson = new ROJson(retrunString);

		return rOJson;
	}

	/**
	 * Sends the name, email and password to User/Add and returns the raw reply; UserAdd is the
	 * checked wrapper.
	 */
	public ROJson RegisterUsr(String strName,String strEmail,String strPwd) throws Exception
	{
		//Check Net
		boolean hasnet = Utils.hasNetwork();


		if(!hasnet)
		{
			throw new Exception("no internet");
		}


		Net net = Net.getInstance(implementationHolder);

		String domain=implementationHolder.getROConfig().getHost();
		String urlString = domain + "User/Add";

		net.setUrl(urlString);


		//Common setting
		net.setData("cust",implementationHolder.getVariableStore().getCust());

		net.setData("Email", strEmail);
		net.setData("Name", strName);
		net.setData("Password", strPwd);

		String retrunString =net.getDataWithAuth();


		ROJson rOJson = new ROJson(retrunString);

		return rOJson;
	}

	public ROUser UserAdd(String strName,String strEmail,String strPwd) throws Exception{

		// A network failure surfaces as the exception from RegisterUsr. A server-side failure is
		// detected only through errmsg below.
		final ROJson rOjson=RegisterUsr(strName, strEmail, strPwd);

		if(!TextUtils.isEmpty(rOjson.getErrmsg()))
		{
			throw new Exception(rOjson.getErrmsg());
		}


		ROUser rOUser = getROUser(rOjson);
		if(rOUser == null)
		{
			throw new Exception("invalid user data");
		}

		// The plain password the caller supplied is copied onto the returned user.
		rOUser.setPassword(strPwd);
		return rOUser;
	}




	/**
	 * Returns null when the reply is not a success or when UserInfo or LogginStatus is missing.
	 * Callers turn that null into "invalid user data".
	 */
	private static ROUser getROUser(ROJson rOjson){
		if(rOjson.getSuccess()){
			try {
				JSONObject userJson = rOjson.getData().getJSONObject("UserInfo");
				ROUser rOUser = parseUserFromJSON(userJson);
				rOUser.setLogginStatus(rOjson.getData().getString("LogginStatus"));
				return rOUser;
			} catch (JSONException e) {
				DebugLog.Log("getROUser", "josn:" +rOjson.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}

		}
		return null;
	}


	private static ROUser parseUserFromJSON(JSONObject userJson){
		final ROUser rOUser =new ROUser();
		rOUser.setName(ROJson.getStringData(userJson, "Name"));
		rOUser.setLevel(ROJson.getStringData(userJson, "MemberLevel"));
		rOUser.setEmail(ROJson.getStringData(userJson, "Email"));
		rOUser.setId(ROJson.getStringData(userJson, "ID"));
		rOUser.setExternalId(ROJson.getStringData(userJson, "ExternalID"));
		return rOUser;
	}


	
	/**
	 * Same checks as UserAdd, but it also records the payment channel on the user along with the
	 * password.
	 */
	protected ROUser UserLogin(String PaymentChannel,String except,String pwd,Boolean blnActive) throws Exception{
		final ROJson rOjson=UserLoginRest(PaymentChannel,except,pwd,blnActive);
		
		if(!TextUtils.isEmpty(rOjson.getErrmsg()))
		{
			throw new Exception(rOjson.getErrmsg());
		}
		
		
	
		final ROUser rOUser = getROUser(rOjson);
		if(rOUser == null)
		{
			throw new Exception("invalid user data");
		}
		rOUser.setPaymentChannel(PaymentChannel);
		rOUser.setPassword(pwd);

		return rOUser;
	}	




	/**
	 * PaymentChannel must be non-null because equals is called on it. blnActive must be non-null
	 * because it is unboxed.
	 */
	public ROJson UserLoginRest(String PaymentChannel,String except,String pwd,Boolean blnActive) throws Exception
	{
		//Check Net
		boolean hasnet = com.galdador.logger.Utils.Utils.hasNetwork();


		if(!hasnet)
		{
			throw new Exception("無可用的網際網路連線");
		}


		Net net = Net.getInstance(implementationHolder);

		String domain=implementationHolder.getROConfig().getHost();
		String urlString = domain + "User/UserLogin";

		net.setUrl(urlString);


		//Common setting
		net.setData("cust",implementationHolder.getVariableStore().getCust());
		// "Linking" sends the second argument as Account. Any other channel is sent as "Customer"
		// with that argument as Email.
		if(PaymentChannel.equals("Linking")){
			net.setData("PaymentChannel","Linking");
			net.setData("Account", except);
		}else{
			net.setData("PaymentChannel","Customer");
			net.setData("Email", except);
		}

		net.setData("Password", pwd);
		net.setData("ActiveLogin", blnActive ? "1" : "0");


		String retrunString =net.getDataWithAuth();

		ROJson rOJson = new ROJson(retrunString);

		return rOJson;
	}

	public String createNonce()
	{
		Random random = new SecureRandom();
		// Long.toString falls back to base 10 for a radix above Character.MAX_RADIX, so the nonce
		// is a decimal string. Math.abs leaves Long.MIN_VALUE negative, so a leading minus sign is
		// possible.
		return Long.toString(Math.abs(random.nextLong()), 60000);
	}


	/**
	 * Uses the request's success flag as the answer. Any failed or malformed reply therefore reads
	 * as "not bound".
	 */
	public boolean isBindFacebook() {
		String domain     = implementationHolder.getROConfig().getHost();
		String serviceURL = domain + "User/IsBindFacebook";

		Net net = Net.getInstance(implementationHolder);
		net.setUrl(serviceURL);
		String response =net.getDataWithAuth();
		ROJson rOJson = new ROJson(response);

		return rOJson.getSuccess();
	}

	/**
	 * Builds its URL from the variable store's domain rather than the configured host used by the
	 * other methods.
	 */
	public boolean isLogin() {
		String domain     = implementationHolder.getVariableStore().getDomain();
		String serviceURL = domain + "User/IsLogin";
		Net net = Net.getInstance(implementationHolder);
		net.setUrl(serviceURL);
		String response =net.getDataWithAuth();
		ROJson rOJson = new ROJson(response);

		return rOJson.getSuccess();
	}


	/**
	 * The dialog loads the bind URL and reports through a new ROLoginListener once the OAuth
	 * result URL is reached.
	 */
	public void loginFacebook(Activity activity)
	{
		FbDialog dialog = new FbDialog(activity,implementationHolder.getROConfig().getHost() + "User/BindFacebook",
				implementationHolder.getROConfig().getHost() + "User/OAuthResult", new ROLoginListener());
		dialog.show();
	}

	public void loginGoogle(Activity activity)
	{
		GoogleDialog dialog = new GoogleDialog(activity,implementationHolder.getROConfig().getHost() + "User/BindGoogle",
				implementationHolder.getROConfig().getHost() + "User/OAuthResult",new ROLoginListener());
		dialog.show();
	}

	public boolean logoutFacebook() {
		String domain     = implementationHolder.getROConfig().getHost();
		// 1. unbind on the server
		String serviceURL = domain + "User/UnbindFacebook";
		Net net = Net.getInstance(implementationHolder);
		net.setUrl(serviceURL);
		// The unbind reply is ignored; only the later login request decides the return value.
		net.getDataWithAuth();

		//2. clear cookies
		CookieSyncManager.createInstance(com.galdador.logger.Utils.Utils.getAppContext());
		// Cookies are dropped whether or not the unbind succeeded.
		CookieManager.getInstance().removeAllCookie();

		String token = "";
		String secret= "";

		Cache cache = new Cache();
		cache.setCacheFile(implementationHolder.getROConfig().getTokenName());       // 設定快取檔名稱
		cache.setDirectory(implementationHolder.getROConfig().getRootDirectory());  // 設定快取所有資料夾
		try {
			// If the cache content cannot be parsed or lacks either key, the JSONException is
			// printed and the values read so far are kept.
			JSONObject cachejson = new JSONObject(cache.ResdFromCache());
			token = cachejson.getString("oauth_token");
			secret = cachejson.getString("oauth_token_secret");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if((token != "" ) && (secret != "")) {

			// A fresh instance without a holder is enough here, because createNonce and md5 never
			// touch implementationHolder.
			com.libs.utils.ROLogin rOlogin = new com.libs.utils.ROLogin();
			String nonce    = rOlogin.createNonce();
			// The signature is the MD5 of "nonce&token&secret". Only the token, the nonce and that
			// signature go into the query string.
			String signData = nonce + "&" + token + "&" + secret;
			String sig = rOlogin.md5(signData);
			String urlParam = "?access_token=" + URLEncoder.encode(token) + "&nonce=" + URLEncoder.encode(nonce) + "&sig=" + URLEncoder.encode(sig);
			serviceURL = domain + "User/Login" + urlParam;


			Net net2 = Net.getInstance(implementationHolder);
			net2.setUrl(serviceURL);
			String response = net2.getDataWithAuth();
			ROJson rOJson = new ROJson(response);
			if (rOJson.getSuccess()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Cookies and the cached token file are cleared only when the server reports a successful
	 * logout.
	 */
	public boolean logoutGoogle() {
		String domain     = implementationHolder.getROConfig().getHost();
		String serviceURL = domain + "User/Logout";
		ROJson rOJson;
		Net net = Net.getInstance(implementationHolder);
		net.setUrl(serviceURL);
		String response = net.getDataWithAuth();
		rOJson = new ROJson(response);

		if(rOJson.getSuccess()) {
			// clean http Cookie & cache token & Secret
			CookieManager.getInstance().removeAllCookie();
			Cache cache = new Cache();
			cache.setCacheFile(implementationHolder.getROConfig().getTokenName());       // 設定快取檔名稱
			cache.setDirectory(implementationHolder.getROConfig().getRootDirectory());  // 設定快取所有資料夾
			cache.ClearCache();
		}

		return rOJson.getSuccess();
	}

	/**
	 * Hashes the string's bytes in the platform default charset. Returns an empty string if MD5 is
	 * unavailable.
	 */
	public String md5(String plainText) {

		String strDigest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte[] byteDigest = md.digest();
			StringBuffer strbufDigest = new StringBuffer();
			for (int x = 0; x < byteDigest.length; x++) {
				// Pads bytes below 16 with a zero, so each byte becomes exactly two hex digits.
				// For example, 0x0A becomes "0a" rather than "a", and the 16-byte digest always
				// gives 32 characters.
				if ((byteDigest[x] & 0xff) < 16)
					strbufDigest.append('0');
				strbufDigest.append(Integer.toHexString(0xff & byteDigest[x]));
			}
			strDigest = strbufDigest.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return strDigest;
	}

	/**
	 * Inner class, so it shares the enclosing instance's holder and handler.
	 */
	public class ROLoginListener implements com.libs.utils.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			values.toString();
			String token = "";
			String secret= "";

			Cache cache = new Cache();
			cache.setCacheFile(implementationHolder.getROConfig().getTokenName());       // 設定快取檔名稱
			cache.setDirectory(implementationHolder.getROConfig().getRootDirectory());  // 設定快取所有資料夾

			try {
				// A missing key makes toString throw. The empty catch then leaves that value, and
				// any value not yet read, as "".
				secret = values.get("oauth_token_secret").toString();
				token = values.getString("oauth_token").toString();
			} catch (Exception e) {
			}

			if((secret != "") && (token != "")) {
				// The old cache is wiped before the new pair is written, so the file holds only
				// the latest token and secret. This is the file logoutFacebook reads and
				// logoutGoogle clears.
				cache.ClearCache();

				JSONObject tempJSON = new JSONObject();
				try {
					tempJSON.put("oauth_token_secret", secret);
					tempJSON.put("oauth_token", token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cache.AddCache(tempJSON.toString()); // 加入至快取
				cache.WriteToCache(); // 寫入與保存快取
			}


             // LoginComplete is posted even when no token was stored.
             if (handler!=null) {
                 Message msg = new Message();
                 msg.what = ROLogin.LoginComplete;
                 handler.sendMessage(msg);
             }


		}

		@Override
		public void onError(LoginError value) {
			if (handler!=null) {
                Message msg = new Message();
                msg.what = ROLogin.LoginError;
                handler.sendMessage(msg);
            }   
			value.printStackTrace();
		}

		@Override
		public void onCancel() {
			 if (handler!=null) {
                 Message msg = new Message();
                 msg.what = ROLogin.LoginCancel;
                 handler.sendMessage(msg);
             }
		}
	}

	/**
	 * Checks a URL in the background and, if the check fails, signs out of Google and reopens the
	 * Google bind dialog on the main thread.
	 */
	public class AsyncLoginGoogle extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			com.galdador.logger.Utils.Net net = com.galdador.logger.Utils.Net.getInstance(implementationHolder);
			net.setUrl(urls[0]);
			String response = net.getDataWithAuth();
			com.galdador.logger.Utils.ROJson rOJson = new com.galdador.logger.Utils.ROJson(response);
			// The boolean travels to onPostExecute as the text "true" or "false".
			return String.valueOf(rOJson.getSuccess());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any result other than "true" logs out and shows a fresh bind dialog on the activity
			// field.
			if(!result.equals("true")) {
				logoutGoogle();
				com.libs.utils.GoogleDialog tempDialog = new com.libs.utils.GoogleDialog(activity,
						implementationHolder.getROConfig().getHost() + "User/BindGoogle",
						implementationHolder.getROConfig().getHost() + "User/OAuthResult",
						new com.libs.utils.ROLogin.ROLoginListener());
				tempDialog.show();
			}
		}
	}

	public void setHandler(Handler msghandler) {
		handler=msghandler;
	}
}
