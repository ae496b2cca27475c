package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The screens of other versions of the app: the hot-app list (URL_HOT_APP_LIST, paged, with its
 * icons and app pages served here too) and the study-material info of a project with its request
 * form (URL_DATA_LIST, URL_SUBMIT_DATA). Data: "hotApps" and "studyInfo" in data.json.
 */
public class LegacyApi {

	/** Rows per page of both lists. */
	public static final int PAGE_SIZE = 10;

	/** Every request sent to URL_SUBMIT_DATA, in order: {name, tel, email, give_id}. */
	public final JSONArray submissions = new JSONArray();

	private final StubServer s;

	LegacyApi(StubServer server) throws Exception {
		s = server;
		s.route("/api/hot_apps", this::hotApps);
		s.route("/api/data_list", this::dataList);
		s.route("/api/submit_data", this::submitData);
		JSONArray apps = s.data.getJSONArray("hotApps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			s.file("/" + app.getString("img"), Files.readAllBytes(Paths.get("stubs/server", app.getString("img"))));
			String page = "<html><body><h1>" + app.getString("name") + "</h1><p>" + app.getString("info")
					+ "</p></body></html>";
			s.file("/" + app.getString("url"), page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One page of hot apps, with the icon and page paths made absolute URLs of this server. */
	private String hotApps(Map<String, String> p) throws Exception {
		JSONArray apps = page(s.data.getJSONArray("hotApps"), p.get("pagenum"));
		JSONArray data = new JSONArray();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			data.put(new JSONObject().put("img", s.baseUrl() + "/" + app.getString("img"))
					.put("name", app.getString("name")).put("info", app.getString("info"))
					.put("url", s.baseUrl() + "/" + app.getString("url")));
		}
		return StubServer.ret(100, null).put("data", data).toString();
	}

	/** One page of the asked project's study materials; 101 when it has none. */
	private String dataList(Map<String, String> p) throws Exception {
		JSONArray all = s.data.getJSONArray("studyInfo");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("project_id").equals(p.get("projectId"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		if (mine.length() == 0) {
			return StubServer.ret(101, "暂无资料").toString();
		}
		return StubServer.ret(100, null).put("data", page(mine, p.get("pagenum"))).toString();
	}

	private String submitData(Map<String, String> p) throws Exception {
		JSONObject request = new JSONObject();
		for (String key : new String[] { "name", "tel", "email", "give_id" }) {
			request.put(key, p.getOrDefault(key, ""));
		}
		submissions.put(request);
		return StubServer.ret(100, "success").toString();
	}

	/** The items of a 1-based page; a missing or bad page number means page 1. */
	private static JSONArray page(JSONArray items, String pagenum) throws Exception {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(pagenum));
		} catch (Exception e) {
			page = 1;
		}
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.length(), page * PAGE_SIZE); i++) {
			a.put(items.getJSONObject(i));
		}
		return a;
	}
}
