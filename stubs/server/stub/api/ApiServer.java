/*
 * Stand-in for the SDK's API server (a game's server, not to be had here). It answers HTTPS at the
 * host of GetSocial.API on port 443 of the loopback address that -Dstub.address names (the tests map
 * that host name to it), keeps all state in memory (Store) and computes each answer from the
 * requests; the games it knows come from games.json. It checks each signed request's CAP and
 * CAP_SIG (POST sessions and the images are unsigned) against the secrets it handed out and prints
 * every request it serves. Each feature registers its calls in its own *Routes class.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ApiServer {

	public static final String HOST = "api2.testing.gramble.com";
	public static final String BASE = "https://" + HOST;
	public static final String API_PATH = "/api/v25/";

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** One request: the path below the API root, its query, body and the session it was signed for. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public final String body;
		public final Store.Session session;
		public String[] groups;

		Request(String method, String path, String rawQuery, String body, Store.Session session) throws Exception {
			this.method = method;
			this.path = path;
			this.body = body;
			this.session = session;
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
		}

		public JSONObject json() throws Exception {
			return body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
		}

		public int intQuery(String name, int fallback) {
			String value = query.get(name);
			return value == null ? fallback : Integer.parseInt(value);
		}

		/** The signed-in user's guid, or null. */
		public String user() {
			return session == null ? null : session.userGuid;
		}
	}

	public static class Response {
		public final int code;
		public final byte[] body;
		public final String contentType;

		public Response(int code, byte[] body, String contentType) {
			this.code = code;
			this.body = body;
			this.contentType = contentType;
		}

		public static Response json(int code, Object json) {
			return new Response(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		}

		public static Response ok(Object json) {
			return json(200, json);
		}

		public static Response error(int httpStatus, int code, String message) throws Exception {
			return json(httpStatus, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
		}
	}

	private static class Route {
		final String method;
		final Pattern path;
		final boolean signed;
		final Handler handler;

		Route(String method, String path, boolean signed, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.signed = signed;
			this.handler = handler;
		}
	}

	private static final List<Route> routes = new ArrayList<Route>();
	private static HttpsServer server;

	/** A signed call below the API root; the path is a regular expression whose groups the handler gets. */
	public static void route(String method, String path, Handler handler) {
		routes.add(new Route(method, API_PATH + path, true, handler));
	}

	/** A call anyone may make, such as fetching an image; the path is absolute. */
	public static void publicRoute(String method, String path, Handler handler) {
		routes.add(new Route(method, path, false, handler));
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Store.load();
		CoreRoutes.register();
		LeaderboardRoutes.register();
		IdentityRoutes.register();
		FeedRoutes.register();
		PostingRoutes.register();
		ChatRoutes.register();
		NotificationRoutes.register();
		InviteRoutes.register();

		char[] password = "stubpass".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		server.start();
	}

	private static void serve(HttpExchange exchange) {
		Response response;
		try {
			String method = exchange.getRequestMethod();
			String rawPath = exchange.getRequestURI().getRawPath();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String body = read(exchange.getRequestBody());
			System.out.println("[api stand-in] " + method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + (body.isEmpty() ? "" : " " + body));
			response = dispatch(exchange, method, rawPath, rawQuery, body);
		} catch (Exception e) {
			e.printStackTrace();
			response = new Response(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
			exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Response dispatch(HttpExchange exchange, String method, String rawPath, String rawQuery, String body) throws Exception {
		for (Route route : routes) {
			Matcher matcher = route.path.matcher(rawPath);
			if (!route.method.equals(method) || !matcher.matches()) {
				continue;
			}
			Store.Session session = null;
			if (route.signed) {
				String cap = exchange.getRequestHeaders().getFirst("CAP");
				if (cap != null) {
					String signedPath = rawPath.substring(API_PATH.length()) + (rawQuery == null ? "" : "?" + rawQuery);
					session = Store.verify(cap, exchange.getRequestHeaders().getFirst("CAP_SIG"), method, signedPath, body);
					if (session == null) {
						return Response.error(401, 401, "Unknown session");
					}
					if (session == Store.FORGED) {
						return Response.error(403, 403, "Signature does not match");
					}
				} else if (!route.path.pattern().equals(API_PATH + "sessions")) {
					return Response.error(401, 401, "Unsigned request");
				}
			}
			Request request = new Request(method, rawPath.startsWith(API_PATH) ? rawPath.substring(API_PATH.length()) : rawPath, rawQuery, body, session);
			request.groups = new String[matcher.groupCount()];
			for (int i = 0; i < request.groups.length; i++) {
				request.groups[i] = URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8);
			}
			synchronized (Store.class) {
				return route.handler.handle(request);
			}
		}
		return Response.error(404, 404, "No such call: " + method + " " + rawPath);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static String sha1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
