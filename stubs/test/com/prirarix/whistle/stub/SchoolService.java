// Stand-in for the school's web service: an HTTP server on 127.0.0.1 with its data in memory,
// seeded from school.json. It answers "m=…&a=…" requests with the handler registered for m and a,
// as {"status": 0, "msg": "ok", "data": …}, and serves files for download under /files/<name>.
package com.prirarix.whistle.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SchoolService {

	/** Computes the data of one kind of request from its parameters and the service's data. */
	public interface Handler {
		Object handle(Map<String, String> params, SchoolService service) throws ApiException;
	}

	/** An answer with a status other than 0. */
	public static class ApiException extends Exception {
		final int status;

		public ApiException(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	public final Gson gson = new Gson();
	/** The seeded data, changed by the handlers as requests come. */
	public final JsonObject data;
	/** Files served for download, by name. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private HttpServer server;

	public SchoolService() {
		data = JsonParser.parseReader(new InputStreamReader(SchoolService.class.getResourceAsStream("school.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
			files.put(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
		}
		// Each group of endpoints is registered here with on(m, a, handler).
		on("intelligence", "feedback", new FeedbackHandler());
		SchoolCalls.register(this);
		AppCenterService.register(this);
		IntelligenceCalls.register(this);
		AnnounceCalls.register(this);
	}

	public void on(String m, String a, Handler handler) {
		handlers.put(m + "&" + a, handler);
	}

	/** Starts listening on a free port of 127.0.0.1. */
	public SchoolService start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			byte[] body = files.get(name);
			if (body == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Disposition",
					"attachment; filename=\"" + URLEncoder.encode(name, "UTF-8") + "\"");
			send(exchange, 200, body);
			return;
		}
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		JsonObject answer = new JsonObject();
		Handler handler = handlers.get(params.get("m") + "&" + params.get("a"));
		try {
			if (handler == null) {
				throw new ApiException(404, "unknown request m=" + params.get("m") + "&a=" + params.get("a"));
			}
			answer.add("data", gson.toJsonTree(handler.handle(params, this)));
			answer.addProperty("status", 0);
			answer.addProperty("msg", "ok");
		} catch (ApiException e) {
			answer.addProperty("status", e.status);
			answer.addProperty("msg", e.getMessage());
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
