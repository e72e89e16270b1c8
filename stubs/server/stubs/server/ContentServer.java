// Stand-in for the content server the apps talk to; not the real server.
//
// Start it (port 8443 by default, or the port given as first argument) from the project root:
//   mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.server.ContentServer -Dexec.classpathScope=test
// It listens on 127.0.0.1 only, over HTTPS with a certificate it makes itself at start (CN=localhost,
// SAN localhost and 127.0.0.1). Clients trust it with -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12
// (PKCS12, password "changeit"; the certificate in it also reads without the password).
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS side of the stand-in: certificate, request parsing, the IssuedID and ViewStatesInC
 * cookies. The REST calls themselves are answered by {@link Api}.
 */
public class ContentServer {
	static final String PASSWORD = "changeit";
	static final String ALIAS = "stub-server";
	static final File DIR = new File("target/stub-server");

	final HttpsServer server;
	final ExecutorService executor;
	final Api api;

	ContentServer(HttpsServer server, ExecutorService executor, Api api) {
		this.server = server;
		this.executor = executor;
		this.api = api;
	}

	public static void main(String[] args) throws Exception {
		final ContentServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			cs.stop();
			stopped.countDown();
		}));
		System.out.println("Content server stand-in on https://localhost:" + cs.port() + "/ (truststore " + trustStore() + ")");
		stopped.await();
	}

	public static ContentServer start(int port) throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		ContentServer cs = new ContentServer(server, executor, new Api());
		server.createContext("/", cs::handle);
		server.start();
		return cs;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The truststore holding the server's certificate (PKCS12, password "changeit", readable without it). */
	public static File trustStore() {
		return new File(DIR, "truststore.p12").getAbsoluteFile();
	}

	/** Events clients reported (Reports/Add), oldest first. */
	public List<Map<String, String>> events() {
		return api.copy(api.events);
	}

	/** Logs clients sent (Others/Logger), oldest first. */
	public List<Map<String, String>> logs() {
		return api.copy(api.logs);
	}

	/** Purchases clients reported (Purchases/AddAndr), oldest first. */
	public List<Map<String, String>> purchases() {
		return api.copy(api.purchases);
	}

	/** Publishes a draft article of the seed (as the server's editors would). */
	public void publish(String articleId) {
		api.publish(articleId);
	}

	/** Users known to the server (seed and User/Add): ID, Email, Name, MemberLevel. */
	public List<Map<String, String>> users() {
		return api.userList();
	}

	// ---- certificate ----

	static synchronized KeyStore keyStore() throws Exception {
		DIR.mkdirs();
		File keys = new File(DIR, "server.p12");
		File cert = new File(DIR, "server.cer");
		File trust = trustStore();
		// the lock keeps two starting servers (or test runs) from making certificates at once
		try (FileChannel channel = FileChannel.open(new File(DIR, "lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
			channel.lock();
			KeyStore store = reusable(keys, trust);
			if (store != null)
				return store;
			keys.delete();
			cert.delete();
			trust.delete();
			keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
			keytool("-exportcert", "-alias", ALIAS, "-storetype", "PKCS12", "-keystore", keys.getPath(),
					"-storepass", PASSWORD, "-file", cert.getPath());
			// the certificate is stored unencrypted, so clients read it without the store password
			keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
					"-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(),
					"-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", PASSWORD);
			return load(keys, PASSWORD);
		}
	}

	/**
	 * The existing keystore, when its certificate is valid for a day more and the truststore gives
	 * the same certificate without a password.
	 */
	static KeyStore reusable(File keys, File trust) {
		try {
			KeyStore store = load(keys, PASSWORD);
			X509Certificate cert = (X509Certificate) store.getCertificate(ALIAS);
			cert.checkValidity(new Date(System.currentTimeMillis() + 86400000L));
			return cert.equals(load(trust, null).getCertificate(ALIAS)) ? store : null;
		} catch (Exception e) {
			return null;
		}
	}

	static KeyStore load(File file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password == null ? null : password.toCharArray());
		}
		return store;
	}

	static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String arg : args)
			command.add(arg);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("keytool " + args[0] + " failed: " + output);
	}

	// ---- HTTP ----

	void handle(HttpExchange exchange) throws IOException {
		Api.Reply reply;
		List<String> cookies = new ArrayList<String>();
		try {
			Api.Call call = read(exchange);
			reply = api.dispatch(call);
			if (call.newClient)
				cookies.add("IssuedID=" + call.client + "; Path=/");
			if (api.entitled(call.client))
				cookies.add("ViewStatesInC=" + Media.viewStates(call.client) + "; Path=/");
			else if (!call.cookies.getOrDefault("ViewStatesInC", "").isEmpty())
				cookies.add("ViewStatesInC=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		} catch (Exception e) {
			reply = Api.Reply.failure(500, "伺服器錯誤：" + e);
		}
		Headers headers = exchange.getResponseHeaders();
		for (String cookie : cookies)
			headers.add("Set-Cookie", cookie);
		headers.set("Content-Type", reply.type);
		boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
		exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	static Api.Call read(HttpExchange exchange) throws IOException {
		Api.Call call = new Api.Call();
		URI uri = exchange.getRequestURI();
		// "//Others/ImageCache" (a domain ending in "/" plus "/Others/...") reads as an authority
		String path = uri.getRawAuthority() != null && uri.getScheme() == null ? uri.getRawAuthority() + "/" + uri.getRawPath() : uri.getRawPath();
		call.path = decode(path.replace("+", "%2B")).replaceAll("/+", "/").replaceAll("^/|/$", "");
		parse(uri.getRawQuery(), call.params);
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readNBytes(1 << 20);
			if (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8), call.params);
		}
		List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0)
						call.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
		}
		call.host = exchange.getRequestHeaders().getFirst("Host");
		if (call.host == null)
			call.host = "localhost:" + exchange.getLocalAddress().getPort();
		call.client = call.cookies.get("IssuedID");
		if (call.client == null || call.client.isEmpty()) {
			call.client = UUID.randomUUID().toString().replace("-", "");
			call.newClient = true;
		}
		return call;
	}

	/** Adds the pairs of a query string or form body, URL-decoded as UTF-8. */
	static void parse(String text, TreeMap<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
