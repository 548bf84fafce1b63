// Stands for the SDK vendor's backend (user centre, billing, uservice, rank list): a stand-in for tests and examples.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The backend on 127.0.0.1:80 (http) and 127.0.0.1:443 (https). Requests of the families
 * userLoginMgr.do / gameClient/main.do / webOffical/main.do are routed by the interfaceId of their
 * decrypted JSON, every other request by its path.
 */
public class BackendServer {

	public interface InterfaceHandler {
		JSONObject handle(JSONObject req, Call call) throws Exception;
	}

	public interface PathHandler {
		String handle(Call call) throws Exception;
	}

	/** The SDK's built-in DES key (the GW page's #&data= payload). */
	public static final String BUILTIN_KEY = "brasaria";

	static final String USER_PATH = "/uMember/userLoginMgr.do";
	static final String BILLING_PATH = "/gameClient/main.do";
	static final String OFFICIAL_PATH = "/webOffical/main.do";

	private static final String LIVE = "stubs.backend.live";
	private static BackendServer instance;

	public final BackendData data = new BackendData();
	private final Map<String, InterfaceHandler> interfaces = new ConcurrentHashMap<>();
	private final Map<String, PathHandler> paths = new ConcurrentHashMap<>();
	private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
	private final Map<String, String> dkKeys = new ConcurrentHashMap<>();
	private final PrivateKey privateKey;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private final AutoCloseable closer = this::stop;

	public static synchronized BackendServer start() {
		Object live = System.getProperties().get(LIVE);
		if (instance != null && live == instance.closer) {
			return instance;
		}
		// a copy of this class in another class loader (another Robolectric sandbox) may hold the ports
		if (live instanceof AutoCloseable) {
			try {
				((AutoCloseable) live).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			BackendServer server = new BackendServer(stubsDir());
			server.bind();
			instance = server;
			System.getProperties().put(LIVE, server.closer);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
	}

	static File stubsDir() {
		String dir = System.getProperty("stubs.dir");
		if (dir != null) {
			return new File(dir);
		}
		String trust = System.getProperty("javax.net.ssl.trustStore");
		if (trust != null) {
			return new File(trust).getAbsoluteFile().getParentFile();
		}
		return new File("stubs");
	}

	private BackendServer(File stubs) throws Exception {
		this.stubs = stubs;
		String b64 = new String(Files.readAllBytes(new File(stubs, "backend/private_key.b64").toPath()), StandardCharsets.US_ASCII);
		byte[] der = Base64.getMimeDecoder().decode(b64.trim());
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));

		Billing.register(this);
		UserCentre.register(this);
		Uservice.register(this);
		RankList.register(this);
		Pages.register(this);
	}

	private final File stubs;

	private void bind() throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", ex -> serve(ex, "http"));
		http.setExecutor(pool);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubs, "stub.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		// Robolectric puts Conscrypt first: the JDK's own TLS would break under it
		SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ex -> serve(ex, "https"));
		https.setExecutor(pool);

		http.start();
		https.start();
		log("listening on 127.0.0.1:80 and :443");
	}

	/** Frees the ports; start() then makes a new server. */
	public void stop() {
		synchronized (BackendServer.class) {
			if (http != null) {
				http.stop(0);
				https.stop(0);
				pool.shutdownNow();
				http = null;
			}
			if (instance == this) {
				instance = null;
				System.getProperties().remove(LIVE);
			}
		}
	}

	/** Registers the handler of a user-centre or billing interfaceId (replaces an earlier one). */
	public void onInterface(String interfaceId, InterfaceHandler handler) {
		interfaces.put(interfaceId, handler);
	}

	/** Registers the handler of a path (any host, GET or POST; replaces an earlier one). */
	public void onPath(String path, PathHandler handler) {
		paths.put(path, handler);
	}

	/** The last session key the device with this udid sent. */
	public String sessionKeyOf(String udid) {
		return udid == null ? null : sessionKeys.get(udid);
	}

	// ---- reply shapes ----

	/** User centre success: {"status":"0","reset":"1000", ...payload}. */
	public static JSONObject userOk(JSONObject payload) throws JSONException {
		JSONObject j = payload == null ? new JSONObject() : new JSONObject(payload.toString());
		j.put("status", "0");
		j.put("reset", "1000");
		return j;
	}

	/** User centre failure: {"status":"0","reset":reset (not "1000"),"desc":desc}. */
	public static JSONObject userFail(String reset, String desc) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("status", "0");
		j.put("reset", reset);
		j.put("desc", desc);
		return j;
	}

	/** Billing: {"common":{"status":int,"reset":int,"desc":str},"options":{...}}. */
	public static JSONObject billing(int status, int reset, String desc, JSONObject options) throws JSONException {
		JSONObject common = new JSONObject();
		common.put("status", status);
		common.put("reset", reset);
		common.put("desc", desc);
		JSONObject j = new JSONObject();
		j.put("common", common);
		j.put("options", options == null ? new JSONObject() : options);
		return j;
	}

	// ---- crypto shared with the client ----

	public static String desEncrypt(String text, String key) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return hex(c.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/** DES hex decrypt; null on any error. */
	public static String desDecrypt(String hexText, String key) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new String(c.doFinal(unhex(hexText)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The session key inside a dk (RSA/ECB/PKCS1Padding hex); null if it is not one. */
	String keyOfDk(String dk) {
		if (dk == null || dk.isEmpty()) {
			return null;
		}
		String key = dkKeys.get(dk);
		if (key == null) {
			try {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.DECRYPT_MODE, privateKey);
				key = new String(c.doFinal(unhex(dk)), "UTF-8");
				dkKeys.put(dk, key);
			} catch (Exception e) {
				return null;
			}
		}
		return key;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static void log(String msg) {
		System.out.println("[backend] " + msg);
	}

	// ---- serving ----

	private void serve(HttpExchange ex, String scheme) {
		int code = 200;
		String out;
		Call call = null;
		try {
			call = new Call(this, ex, scheme);
			String path = call.path();
			if (path.equals(USER_PATH) || path.equals(BILLING_PATH) || path.equals(OFFICIAL_PATH)) {
				out = serveInterface(call);
			} else {
				PathHandler h = paths.get(path);
				out = h == null ? null : h.handle(call);
				if (h == null) {
					log("no handler for path " + path);
				}
			}
			if (out == null) {
				code = call.status != 0 ? call.status : 404;
				out = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = "";
		}
		try {
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", call == null ? "text/plain; charset=utf-8" : call.contentType);
			ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private String serveInterface(Call call) throws Exception {
		JSONObject req = call.json();
		if (req == null) {
			log(call.path() + ": body could not be decrypted");
			call.status = 400;
			return null;
		}
		JSONObject common = req.optJSONObject("common");
		String id = common != null ? common.optString("interfaceId") : req.optString("interfaceId");
		InterfaceHandler h = interfaces.get(id);
		if (h == null) {
			log(call.path() + ": no handler for interfaceId " + id);
			return null;
		}
		log(call.path() + " " + id + " <- " + req);
		JSONObject reply = h.handle(req, call);
		if (reply == null) {
			call.status = 500;
			return null;
		}
		log(call.path() + " " + id + " -> " + reply);
		return call.encrypt(reply.toString());
	}

	/** One request as the handlers see it. Form fields are raw (no URL decoding). */
	public static class Call {
		private final BackendServer server;
		private final HttpExchange ex;
		private final String scheme;
		private final String body;
		private String key;
		int status;
		String contentType = "text/plain; charset=utf-8";

		Call(BackendServer server, HttpExchange ex, String scheme) throws Exception {
			this.server = server;
			this.ex = ex;
			this.scheme = scheme;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(bo);
			body = bo.toString("UTF-8");
			String dk = field("dk");
			if (dk == null) {
				key = server.sessionKeyOf(udid());
			} else {
				key = server.keyOfDk(dk);
				if (key != null && udid() != null) {
					server.sessionKeys.put(udid(), key);
				}
			}
		}

		public String method() { return ex.getRequestMethod(); }
		public String path() { return ex.getRequestURI().getPath(); }
		public String query() { return ex.getRequestURI().getRawQuery(); }
		public String body() { return body; }
		public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
		public BackendServer server() { return server; }

		/** scheme://host[:port] as the client wrote it. */
		public String baseUrl() {
			String host = header("Host");
			return scheme + "://" + (host == null ? "localhost" : host);
		}

		/** Answers with a redirect to this location (the handler then returns null). */
		public void redirect(String location) {
			status = 302;
			ex.getResponseHeaders().set("Location", location);
		}

		/** Sets the reply's Content-Type (default text/plain). */
		public void type(String contentType) { this.contentType = contentType; }

		/** The raw value of a form field of the body; jsonStr runs to "&dk=" or to the end (the plain JSON may hold '&'). */
		public String field(String name) {
			if (body.startsWith(name + "=")) {
				int from = name.length() + 1;
				if (name.equals("jsonStr")) {
					int dk = body.lastIndexOf("&dk=");
					return dk < 0 ? body.substring(from) : body.substring(from, dk);
				}
				int end = body.indexOf('&', from);
				return end < 0 ? body.substring(from) : body.substring(from, end);
			}
			int at = body.indexOf("&" + name + "=");
			if (at < 0) {
				return null;
			}
			int from = at + name.length() + 2;
			int end = body.indexOf('&', from);
			return end < 0 ? body.substring(from) : body.substring(from, end);
		}

		/** A query parameter (URL-decoded). */
		public String param(String name) {
			String q = query();
			if (q == null) {
				return null;
			}
			for (String p : q.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0 && p.substring(0, eq).equals(name)) {
					return java.net.URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
			return null;
		}

		/** The device udid: field 5 of the oUa header. */
		public String udid() {
			String oUa = header("oUa");
			if (oUa == null) {
				return null;
			}
			String[] f = oUa.split("\\|");
			return f.length > 4 ? f[4] : null;
		}

		/** This call's session key: from its dk (null if that is no dk of the SDK's key), or without a dk the last one its device sent. */
		public String key() { return key; }

		/** The request JSON: jsonStr decrypted with dk's key (or secretStr with the device's key); null if that fails. */
		public JSONObject json() {
			String hexText = field("jsonStr");
			if (hexText == null) {
				hexText = field("secretStr");
			}
			if (hexText == null || key == null) {
				return null;
			}
			String text = desDecrypt(hexText, key);
			try {
				return text == null ? null : new JSONObject(text);
			} catch (JSONException e) {
				return null;
			}
		}

		/** DES hex of text with this call's session key. */
		public String encrypt(String text) { return desEncrypt(text, key); }

		public String decrypt(String hexText) { return desDecrypt(hexText, key); }
	}
}
