package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's web server, on 127.0.0.1 at the port that res/values/settings.xml
 * names. It serves the ticket pages (login, account setting, SNS, trial), the update check, the
 * game data download, the coin purchase page and the web API under game/1.0.0/api/, answering
 * from the request's parameters and recording each request.
 *
 * As a billing stand-in it answers unpaid: no payment completes unless a test's own call to
 * markPaid() has marked it paid.
 */
public final class StubServer implements HttpHandler {
	public static final int PORT = 18461;
	private static StubServer instance;

	/** A request as the server saw it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String body;
		public final Map<String, String> params;

		Request(String method, String path, String body, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.params = params;
		}
	}

	static final class Item {
		final int itemId;
		final String name;
		final String coinQuantity;
		final String option5;
		final int purchaseStep;

		Item(int itemId, String name, String coinQuantity, String option5, int purchaseStep) {
			this.itemId = itemId;
			this.name = name;
			this.coinQuantity = coinQuantity;
			this.option5 = option5;
			this.purchaseStep = purchaseStep;
		}
	}

	static final class Payment {
		final String token;
		final String itemCode;
		boolean purchased = false;

		Payment(String token, String itemCode) {
			this.token = token;
			this.itemCode = itemCode;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** The game data version of each app id. */
	public final Map<String, Integer> gameVersions = new HashMap<String, Integer>();
	public boolean apkUpdate = false;
	final Map<String, Item> items = new HashMap<String, Item>();
	final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
	final Map<String, Integer> balances = new HashMap<String, Integer>();
	final Set<String> paid = new HashSet<String>();
	private Integer nextStatus;
	private String nextBody;

	/** Starts the server once, and gives it back with its state as new. */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			instance = new StubServer();
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", instance);
			server.start();
		}
		instance.reset();
		return instance;
	}

	public synchronized void reset() {
		requests.clear();
		gameVersions.clear();
		gameVersions.put("1556", 1);
		apkUpdate = false;
		items.clear();
		payments.clear();
		balances.clear();
		paid.clear();
		nextStatus = null;
	}

	/** The last request to a path that ends with the given text, or null. */
	public Request last(String pathEnd) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).path.endsWith(pathEnd)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	/** A test's own call: the next payment of the item (or coin unit) by the token completes. */
	public synchronized void markPaid(String token, String itemCode) {
		paid.add(token + " " + itemCode);
	}

	public synchronized void putItem(String itemCode, int itemId, String name, String coinQuantity, String option5,
			int purchaseStep) {
		items.put(itemCode, new Item(itemId, name, coinQuantity, option5, purchaseStep));
	}

	public synchronized void setCoinBalance(String token, int coins) {
		balances.put(token, coins);
	}

	/** The next request gets this answer instead; a status of -1 closes the connection unanswered. */
	public synchronized void answerNext(int status, String body) {
		nextStatus = status;
		nextBody = body;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(bos);
		final String body = bos.toString("UTF-8");
		final Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(body, params);
		requests.add(new Request(ex.getRequestMethod(), path, body, params));

		Integer status;
		String answer;
		synchronized (this) {
			status = nextStatus;
			answer = nextBody;
			nextStatus = null;
		}
		if (status != null && status == -1) {
			throw new IOException("closed unanswered, as asked");
		}
		if (status == null) {
			status = 200;
			answer = answer(path, params, ex);
			if (answer == null) {
				status = 404;
				answer = "<html><head><title>Not Found</title></head></html>";
			}
		}
		final byte[] out = answer.getBytes("UTF-8");
		ex.sendResponseHeaders(status, out.length);
		final OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			final String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static String page(String title) {
		return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	private synchronized String answer(String path, Map<String, String> p, HttpExchange ex) {
		if (path.equals("/view/ticket/login.html")) {
			return page("Login");
		} else if (path.startsWith("/view/") && path.endsWith(".html")) {
			return page(path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
		} else if (path.startsWith("/webgame/")) {
			return page("Trial " + path.split("/")[2]);
		} else if (path.equals("/api/updateCheck")) {
			final Integer version = gameVersions.get(p.get("applicationId"));
			if (version == null) {
				return "{\"stat\":\"ng\"}";
			}
			final boolean rpkUpdate = Integer.parseInt(p.get("versionCode")) < version;
			return "{\"stat\":\"ok\",\"apk\":{\"updated\":\"" + (apkUpdate && "1".equals(p.get("apkCheck")))
					+ "\",\"updateUrl\":\"http://127.0.0.1:" + PORT + "/apk/" + p.get("applicationId") + ".apk\"},"
					+ "\"application\":{\"updated\":\"" + rpkUpdate + "\"}}";
		} else if (path.equals("/api/downloadRpk")) {
			final Integer version = gameVersions.get(p.get("applicationId"));
			if (version == null) {
				return null;
			}
			ex.getResponseHeaders().add("X-Version-Code", String.valueOf(version));
			return "RPK " + p.get("applicationId") + " " + version;
		} else if (path.equals("/game/1.0.0/view/coin/purchaseTop.html")) {
			return p.containsKey("accessToken") ? page("Coin purchase") : null;
		} else if (path.startsWith("/game/1.0.0/api/")) {
			return StubApi.answer(this, path.substring(16), p);
		}
		return null;
	}
}
