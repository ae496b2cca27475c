/*
 * Stand-in for the question bank's backend, which does not exist here: an in-process HTTP server
 * (JDK com.sun.net.httpserver) that answers what the app sends, as its code parses it. State lives
 * in memory, seeded from stubs/server/data.json; every answer is computed from that state and the
 * request. Each *Api class beside this one serves the acts of one part of the app.
 */
package com.ixberix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

	/** Answers one request; returns the response body. */
	public interface Route {
		String handle(Map<String, String> p) throws Exception;
	}

	private static StubServer sInstance;

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private volatile boolean down;

	/** The seed data, reloaded by reset(). */
	public JSONObject data;
	/**
	 * studentId -> user {studentId, account (the phone), email, password, nickname, uid, img
	 * (avatar URL), sessionId (the current session; one nobody holds before the first login), and
	 * after a bind platform and openid}. AccountApi.addUser creates one.
	 */
	public Map<String, JSONObject> users;
	public HomeApi home;
	public LegacyApi legacy;
	public AccountApi account;
	/** Papers, answers, favourites, wrong questions and corrections (reports in paper.report). */
	public PaperApi paper;

	private StubServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		reset();
	}

	/**
	 * Starts the server once per process on a free local port and points the app at it through
	 * the "kjtk.server" property; later calls return the running server.
	 */
	public static synchronized StubServer start() throws Exception {
		if (sInstance == null) {
			sInstance = new StubServer();
			System.setProperty("kjtk.server", sInstance.baseUrl());
		}
		return sInstance;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Forgets all state and reloads the seed data. */
	public synchronized void reset() throws Exception {
		down = false;
		routes.clear();
		files.clear();
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8));
		users = new HashMap<String, JSONObject>();
		home = new HomeApi(this);
		new MessageApi(this);
		legacy = new LegacyApi(this);
		account = new AccountApi(this);
		paper = new PaperApi(this);
		new ExerciseApi(this);
	}

	/** While down, every request fails as if the server could not be reached. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** Serves a path; for acts on /api/new the key is "act:" + act. */
	public void route(String key, Route route) {
		routes.put(key, route);
	}

	/** Serves a file's bytes at a path. */
	public void file(String path, byte[] body) {
		files.put(path, body);
	}

	/** The user whose current session this is, or null. */
	public JSONObject sessionUser(String studentId, String sessionId) {
		JSONObject u = studentId == null ? null : users.get(studentId);
		return u != null && u.optString("sessionId").equals(sessionId) ? u : null;
	}

	// ---------------------------------------------------------------- JSON helpers

	/** {"ret": ret, "desc": desc} with every scalar as a string. */
	public static JSONObject ret(int ret, String desc) {
		JSONObject o = new JSONObject();
		put(o, "ret", String.valueOf(ret));
		if (desc != null) {
			put(o, "desc", desc);
		}
		return o;
	}

	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first item of the array whose key holds the value, or null. */
	public static JSONObject find(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** An array as the text the client parses again, or "" when it is empty. */
	public static String textOrEmpty(JSONArray a) {
		return a.length() == 0 ? "" : a.toString();
	}

	/** A square of one colour, encoded in the format ("png", "jpg"). */
	public static byte[] solidImage(Color c, int size, String format) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) {
		try {
			byte[] body;
			int status = 200;
			String type = "application/json; charset=utf-8";
			String path = ex.getRequestURI().getPath();
			// While down the server still answers: every request gets status 503 with an empty
			// body, not the connection failure of a server that cannot be reached.
			if (down) {
				status = 503;
				body = new byte[0];
			} else if (files.containsKey(path)) {
				body = files.get(path);
				type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
			} else {
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
				Route r = routes.get("/api/new".equals(path) ? "act:" + p.get("act") : path);
				if (r == null) {
					status = 404;
					body = new byte[0];
				} else {
					synchronized (this) {
						body = r.handle(p).getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the exchange is closed below
			}
		} finally {
			ex.close();
		}
	}

	/** Form fields; a key seen twice keeps its first non-empty value. */
	private static void parse(String form, Map<String, String> p) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (p.get(k) == null || p.get(k).isEmpty()) {
				p.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
