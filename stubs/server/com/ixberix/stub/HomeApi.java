/*
 * Stand-in for the backend's start and home-tab part (see StubServer): the school phone,
 * each project's subjects, the home tab's ads, hotspots, message badge and practice statuses.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * The start and the home tab: the school phone, each project's subjects (listHomeSubject) and the
 * home tab's ads, hotspots, message badge and practice statuses (listTestStatus). The ads' and
 * hotspots' pages ("pages" in data.json, path -> HTML) are served here too, and each ad's picture
 * in the upload folder (URLSet.URL_UPLOADS): a solid square in a colour of its own.
 */
public class HomeApi {

	private final StubServer s;

	HomeApi(StubServer server) throws Exception {
		s = server;
		s.route("/api/phone", p -> "\"" + s.data.getString("phone") + "\"");
		s.route("act:listHomeSubject", this::listHomeSubject);
		s.route("act:listTestStatus", this::listTestStatus);
		JSONObject pages = s.data.getJSONObject("pages");
		for (Iterator<String> paths = pages.keys(); paths.hasNext();) {
			String path = paths.next();
			s.file(path, pages.getString(path).getBytes(StandardCharsets.UTF_8));
		}
		JSONArray adverts = s.data.getJSONArray("adverts");
		for (int i = 0; i < adverts.length(); i++) {
			Color c = Color.getHSBColor(i * 0.3f, 0.6f, 0.9f);
			s.file("/Uploads/" + adverts.getJSONObject(i).getString("advertPicUrl"), StubServer.solidImage(c, 64, "jpg"));
		}
	}

	public JSONObject project(String projectId) throws Exception {
		return StubServer.find(s.data.getJSONArray("projects"), "projectId", projectId);
	}

	/** Each asked project in the order asked, with its subjects; data and lists as JSON text. */
	private String listHomeSubject(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (String id : p.getOrDefault("projectId", "").split(",")) {
			JSONObject project = project(id.trim());
			if (project == null) {
				return StubServer.ret(101, "项目不存在").toString();
			}
			JSONObject o = new JSONObject();
			o.put("projectId", project.getString("projectId"));
			o.put("projectName", project.getString("projectName"));
			o.put("listSubject", project.getJSONArray("subjects").toString());
			list.put(o);
		}
		JSONObject data = new JSONObject().put("listProject", list.toString());
		return StubServer.ret(100, null).put("data", data.toString()).toString();
	}

	private String listTestStatus(Map<String, String> p) throws Exception {
		String studentId = p.getOrDefault("studentId", "-1");
		if (!"-1".equals(studentId) && s.sessionUser(studentId, p.get("sessionId")) == null) {
			return StubServer.ret(104, "登录过期").toString();
		}
		String subjectId = p.get("subjectId");
		String projectId = p.get("projectId");
		JSONObject data = new JSONObject();
		data.put("listAdvert", StubServer.textOrEmpty(onServer(ofProject(s.data.getJSONArray("adverts"), projectId), "advertUrl")));
		data.put("listHotspots", StubServer.textOrEmpty(onServer(ofProject(s.data.getJSONArray("hotspots"), projectId), "hotspotsUrl")));
		// strMessage: every system message's id (the client checks them against those it has read);
		// isMessage: "1" if one came since the user last opened the message centre (lastTime).
		StringBuilder ids = new StringBuilder();
		boolean newer = false;
		long lastTime = parseLong(p.get("lastTime"));
		JSONArray messages = s.data.getJSONArray("sysMessages");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			newer |= f.parse(m.getString("sysDate")).getTime() / 1000 > lastTime;
			ids.append(ids.length() == 0 ? "" : ",").append(m.getString("sysId"));
		}
		data.put("isMessage", newer ? "1" : "0");
		data.put("strMessage", ids.toString());
		data.put("listChooses", chooses(subjectId));
		return StubServer.ret(100, null).put("data", data).toString();
	}

	/**
	 * The four practice kinds of a subject: "1" where it has nothing to offer, else "0". Options 1
	 * and 2 need questions, 3 past papers (kind 1) and 4 assembled papers (kind 2).
	 */
	public JSONArray chooses(String subjectId) throws Exception {
		boolean questions = has(s.data.getJSONArray("questions"), subjectId, null);
		JSONArray molds = s.data.getJSONArray("molds");
		boolean[] open = { questions, questions, has(molds, subjectId, "1"), has(molds, subjectId, "2") };
		JSONArray a = new JSONArray();
		for (int i = 0; i < 4; i++) {
			a.put(new JSONObject().put("option_id", String.valueOf(i + 1)).put("status", open[i] ? "0" : "1"));
		}
		return a;
	}

	private static boolean has(JSONArray items, String subjectId, String kind) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			if (o.getString("subjectId").equals(subjectId) && (kind == null || kind.equals(o.getString("kind")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts this server's host and port before each item's page path: the client adds "http://".
	 * An empty url (an item that opens nothing) stays empty.
	 */
	private JSONArray onServer(JSONArray items, String key) throws Exception {
		String host = s.baseUrl().substring("http://".length());
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			if (o.getString(key).length() != 0) {
				o.put(key, host + "/" + o.getString(key));
			}
		}
		return items;
	}

	/** Items for every project, and those of the given one. */
	private static JSONArray ofProject(JSONArray items, String projectId) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = new JSONObject(items.getJSONObject(i).toString());
			Object only = o.remove("projectId");
			if (only == null || only.equals(projectId)) {
				a.put(o);
			}
		}
		return a;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
