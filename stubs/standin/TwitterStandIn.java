/*
 * Stand-in for Twitter's server, which can't be had here. It listens on this machine only and
 * answers the calls twitter4j makes for the app's login and tweet: a request token for a callback,
 * the authenticate page (the user's approval: it sends the browser on to the callback with the token
 * and a fresh oauth_verifier), an access token for a request token with its verifier, and
 * statuses/update.json for an issued access token, which keeps the status and answers it as JSON.
 * Signatures are not checked. twitter4j is pointed at it through its own settings (settings()).
 *
 * Run: mvn -q compile, then mvn -q exec:java -Dexec.mainClass=standin.TwitterStandIn [-Dexec.args=PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStandIn {

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** Request token to the callback it was asked for. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	/** Request token to the verifier that the user's approval gave. */
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** Every status posted, in order; a status's id is its place here, from 1. */
	public final List<String> statuses = new CopyOnWriteArrayList<String>();

	public TwitterStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** twitter4j's settings that lead it here, as system properties. */
	public Properties settings() {
		Properties p = new Properties();
		p.setProperty("twitter4j.restBaseURL", base() + "1.1/");
		p.setProperty("twitter4j.oauth.requestTokenURL", base() + "oauth/request_token");
		p.setProperty("twitter4j.oauth.authorizationURL", base() + "oauth/authorize");
		p.setProperty("twitter4j.oauth.authenticationURL", base() + "oauth/authenticate");
		p.setProperty("twitter4j.oauth.accessTokenURL", base() + "oauth/access_token");
		return p;
	}

	public void stop() {
		server.stop(0);
	}

	private String fresh() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String path = ex.getRequestURI().getPath();
		String token = params.get("oauth_token");
		if (path.equals("/oauth/request_token") && params.containsKey("oauth_callback")) {
			String requestToken = fresh();
			callbacks.put(requestToken, params.get("oauth_callback"));
			reply(ex, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + fresh()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") && token != null && callbacks.containsKey(token)) {
			String verifier = fresh();
			verifiers.put(token, verifier);
			String callback = callbacks.get(token);
			ex.getResponseHeaders().add("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			// This stub redirects at once, whereas Twitter first shows a page for the user to sign
			// in and approve.
			reply(ex, 302, "text/plain", "");
		} else if (path.equals("/oauth/access_token") && token != null && params.containsKey("oauth_verifier")
				&& verifiers.remove(token, params.get("oauth_verifier"))) {
			callbacks.remove(token);
			String accessToken = fresh();
			accessTokens.add(accessToken);
			// This stub answers with only the token and its secret, whereas Twitter's access-token
			// reply also carries user_id and screen_name.
			reply(ex, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + fresh());
		} else if (path.equals("/1.1/statuses/update.json") && token != null && accessTokens.contains(token)
				&& params.containsKey("status")) {
			// This stub accepts any text, repeats included, whereas Twitter refuses a duplicate
			// status and one over its length limit.
			statuses.add(params.get("status"));
			// This stub's reply holds only id and text, not the full tweet object with its user
			// that Twitter returns.
			reply(ex, 200, "application/json", "{\"id\":" + statuses.size() + ",\"text\":\""
					+ json(params.get("status")) + "\"}");
		} else {
			// Every other request gets this 401 with code 89, unknown paths included, whereas
			// Twitter answers an unknown path with 404.
			reply(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	/** The OAuth header's parameters, then the query's and the form body's. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = HEADER_PARAM.matcher(auth);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		addForm(params, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		addForm(params, body.toString("UTF-8"));
		return params;
	}

	private static void addForm(Map<String, String> params, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		TwitterStandIn standIn = new TwitterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Twitter stand-in at " + standIn.base() + "; twitter4j settings:");
		for (String name : standIn.settings().stringPropertyNames()) {
			System.out.println("-D" + name + "=" + standIn.settings().getProperty(name));
		}
	}
}
