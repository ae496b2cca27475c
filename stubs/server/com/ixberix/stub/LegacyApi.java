/*
 * Stand-in for the backend's part that other versions of the app use (see StubServer): hot
 * apps, study-material info, the older home's statuses and continue, the app version, and the
 * replies to corrections.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screens of other versions of the app: the hot-app list (URL_HOT_APP_LIST, paged, with its
 * icons and app pages served here too) and the study-material info of a project with its request
 * form (URL_DATA_LIST, URL_SUBMIT_DATA). Data: "hotApps" and "studyInfo" in data.json.
 * The older home screen: a subject's four practice kinds (URL_GET_SUBJECT_TYPE), the paper to
 * continue (URL_GET_CONTINUE_EXAM) and the latest app version (URL_CHECK_VERSION; "appVersion" in
 * data.json). The replies to a student's corrections (listReWrong, viewRewrongMessage): each
 * correction in PaperApi.corrections has one reply, made from it when listed.
 */
public class LegacyApi {

	/** Rows per page of both lists. */
	public static final int PAGE_SIZE = 10;

	/** Every request sent to URL_SUBMIT_DATA, in order: {name, tel, email, give_id}. */
	public final JSONArray submissions = new JSONArray();
	/** The mids (= correction ids) of the replies the student has opened. */
	public final Set<String> viewedReplies = new HashSet<String>();

	/** The kinds of error a correction names, by code (CorrectActivity's boxes). */
	private static final String[] REASONS = { "错别字", "答案错误", "格式错误", "图片不清晰", "答案有争议", "其他错误" };

	private final StubServer s;

	LegacyApi(StubServer server) throws Exception {
		s = server;
		s.route("/api/hot_apps", this::hotApps);
		s.route("/api/data_list", this::dataList);
		s.route("/api/submit_data", this::submitData);
		s.route("/api/subject_type", this::subjectType);
		s.route("/api/continue_exam", this::continueExam);
		s.route("/api/version", p -> StubServer.ret(100, null)
				.put("versionCode", s.data.getJSONObject("appVersion").getString("versionCode")).toString());
		s.route("act:listReWrong", this::listReWrong);
		s.route("act:viewRewrongMessage", this::viewRewrongMessage);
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

	/** The subject's four practice kinds, as the home tab gets them. */
	private String subjectType(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject st = new JSONObject().put("chooses", s.home.chooses(p.get("subjectId")));
		return StubServer.ret(100, null).put("st", st).toString();
	}

	/**
	 * The student's ("studenId") most recently changed paper in the subject, finished or not; 106
	 * (the client stays quiet) when there is none, 105 out of the current session.
	 */
	private String continueExam(Map<String, String> p) throws Exception {
		String studentId = p.get("studenId");
		if (s.sessionUser(studentId, p.get("sessionId")) == null) {
			return StubServer.ret(105, "您的账号已在其他设备登录，请重新登录").toString();
		}
		JSONObject last = null;
		for (JSONObject paper : s.paper.papers.values()) {
			if (paper.getString("studentId").equals(studentId) && paper.getString("subjectId").equals(p.get("subjectId"))
					&& (last == null || paper.getString("modifydate").compareTo(last.getString("modifydate")) >= 0)) {
				last = paper;
			}
		}
		if (last == null) {
			return StubServer.ret(106, "暂无做题记录").toString();
		}
		JSONObject course = new JSONObject().put("id", last.getString("pdid")).put("title", last.getString("title"))
				.put("type", last.getString("etype")).put("status", last.getString("status"));
		return StubServer.ret(100, null).put("courses", new JSONArray().put(course)).toString();
	}

	/**
	 * One page ("page") of the replies to the student's corrections, newest first: each names the
	 * question and the kinds of error reported. 101 when the student sent none, 104 out of the
	 * current session.
	 */
	private String listReWrong(Map<String, String> p) throws Exception {
		String studentId = p.get("studentId");
		if (s.sessionUser(studentId, p.get("sessionId")) == null) {
			return StubServer.ret(104, "登录过期").toString();
		}
		JSONArray replies = new JSONArray();
		List<JSONObject> corrections = s.paper.corrections;
		for (int i = corrections.size() - 1; i >= 0; i--) {
			JSONObject c = corrections.get(i);
			if (!c.getString("studentId").equals(studentId)) {
				continue;
			}
			StringBuilder kinds = new StringBuilder();
			for (String code : c.getString("reasons").split(",")) {
				kinds.append(kinds.length() == 0 ? "" : "、").append(REASONS[Integer.parseInt(code) - 1]);
			}
			String title = s.paper.question(c.getString("examId")).getString("title").replaceAll("<[^>]*>", "");
			replies.put(new JSONObject().put("mid", c.getString("id")).put("title", "纠错回复")
					.put("content", "您对题目“" + title + "”反馈的" + kinds + "已收到，我们会尽快核实更正，感谢您的反馈！")
					.put("regdate", c.getString("date")).put("isviewed", viewedReplies.contains(c.getString("id")) ? "1" : "0"));
		}
		if (replies.length() == 0) {
			return StubServer.ret(101, "暂无纠错回复").toString();
		}
		JSONObject data = new JSONObject().put("listMessage", page(replies, p.get("page")));
		return StubServer.ret(100, null).put("data", data).toString();
	}

	/** Marks a reply (messageId = mid) read; 101 for an unknown one. */
	private String viewRewrongMessage(Map<String, String> p) throws Exception {
		for (JSONObject c : s.paper.corrections) {
			if (c.getString("id").equals(p.get("messageId"))) {
				viewedReplies.add(c.getString("id"));
				return StubServer.ret(100, null).toString();
			}
		}
		return StubServer.ret(101, "消息不存在").toString();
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
