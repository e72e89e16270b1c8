package com.galdador.logger.Utils;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP client every REST call goes through: set the url and the parameters, then GET them as
 * a query string or POST them as a form. "WithAuth" sends the cookies CookieManager holds for the
 * url (shared with the WebViews) and keeps the cookies the server sets. Timeouts come from the
 * holder's VariableStore. A failed call gives "", which ROJson reads as a network error.
 */
public class Net {
	final ImplemetationHolder holder;
	String url;
	final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

	Net(ImplemetationHolder holder) {
		this.holder = holder;
	}

	public static Net getInstance(ImplemetationHolder holder) {
		return new Net(holder);
	}

	public Net setUrl(String url) {
		this.url = url;
		return this;
	}

	public Net setData(String key, String value) {
		data.put(key, value);
		return this;
	}

	public String getDataWithAuth() {
		return getDataWithAuth(false);
	}

	/** With doNotRetry false a failed call is tried once more. */
	public String getDataWithAuth(boolean doNotRetry) {
		String result = request(false);
		if (result == null && !doNotRetry)
			result = request(false);
		return result == null ? "" : result;
	}

	public String postDataWithAuth() {
		String result = request(true);
		return result == null ? "" : result;
	}

	/** True when the url answers over https with a status below 400. */
	public static boolean checkConnectionHttps(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int status = connection.getResponseCode();
			connection.disconnect();
			return status < 400;
		} catch (Exception e) {
			return false;
		}
	}

	String encodedData() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	String request(boolean post) {
		HttpURLConnection connection = null;
		try {
			String query = encodedData();
			String target = url;
			if (!post && query.length() > 0)
				target = url + (url.contains("?") ? "&" : "?") + query;
			RequestObject.connect(url);
			connection = (HttpURLConnection) new URL(target).openConnection();
			VariableStore store = holder == null ? null : holder.getVariableStore();
			connection.setConnectTimeout(store == null ? 10000 : store.getTimeoutConnection());
			connection.setReadTimeout(store == null ? 10000 : store.getTimeoutSocket());
			CookieManager cookies = CookieManager.getInstance();
			String cookie = cookies.getCookie(url);
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			if (post) {
				byte[] body = query.getBytes(StandardCharsets.UTF_8);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// header names are case-insensitive ("Set-cookie" from some servers)
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String value : header.getValue())
						cookies.setCookie(url, value);
				}
			}
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				return null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			in.close();
			return status < 400 ? bytes.toString("UTF-8") : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
