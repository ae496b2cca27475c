/*
 * Stand-in for the backend's message-centre part (see StubServer): system messages and a
 * student's unfinished papers.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The message centre: system messages (listSysMsg, accessSysMsg), the messages in data.json's
 * "sysMessages" {sysId, sysTitle, sysDate "yyyy-MM-dd HH:mm:ss", sysSummary}, the same for every
 * user (HomeApi's badge reads the same array); and a student's unfinished papers (listUnfinished)
 * from PaperApi's papers.
 */
public class MessageApi {

	private final StubServer s;

	MessageApi(StubServer server) {
		s = server;
		s.route("act:listSysMsg", this::listSysMsg);
		s.route("act:accessSysMsg", this::accessSysMsg);
		s.route("act:listUnfinished", this::listUnfinished);
	}

	/**
	 * The student's unsubmitted papers in the subject, last changed first; 104 when the session is
	 * not the student's current one.
	 */
	private String listUnfinished(Map<String, String> p) throws Exception {
		String studentId = p.get("studentId");
		if (s.sessionUser(studentId, p.get("sessionId")) == null) {
			return StubServer.ret(104, "登录过期").toString();
		}
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject paper : s.paper.papers.values()) {
			if (paper.getString("studentId").equals(studentId) && paper.getString("status").equals("0")
					&& paper.getString("subjectId").equals(p.get("subjectId"))) {
				open.add(paper);
			}
		}
		// Newest first; papers changed in the same second, the one made later first.
		Collections.reverse(open);
		open.sort((a, b) -> b.optString("modifydate").compareTo(a.optString("modifydate")));
		JSONArray list = new JSONArray();
		for (JSONObject paper : open) {
			list.put(new JSONObject().put("pdataId", paper.getString("pdid"))
					.put("pdataTitle", paper.getString("title")).put("modifydate", paper.getString("modifydate")));
		}
		JSONObject data = new JSONObject().put("listUnfinished", StubServer.textOrEmpty(list));
		return StubServer.ret(100, null).put("data", data.toString()).toString();
	}

	/** Every message without its text, newest first; data and list as JSON text. */
	private String listSysMsg(Map<String, String> p) throws Exception {
		JSONArray messages = s.data.getJSONArray("sysMessages");
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			sorted.add(messages.getJSONObject(i));
		}
		sorted.sort((a, b) -> b.optString("sysDate").compareTo(a.optString("sysDate")));
		JSONArray list = new JSONArray();
		for (JSONObject m : sorted) {
			list.put(new JSONObject().put("sysId", m.getString("sysId"))
					.put("sysTitle", m.getString("sysTitle")).put("sysDate", m.getString("sysDate")));
		}
		JSONObject data = new JSONObject().put("listSysMsg", StubServer.textOrEmpty(list));
		return StubServer.ret(100, null).put("data", data.toString()).toString();
	}

	/** One message with its text; 101 for an unknown id. */
	private String accessSysMsg(Map<String, String> p) throws Exception {
		JSONObject m = StubServer.find(s.data.getJSONArray("sysMessages"), "sysId", p.get("sysId"));
		if (m == null) {
			return StubServer.ret(101, "消息不存在").toString();
		}
		JSONObject data = new JSONObject().put("sysTitle", m.getString("sysTitle"))
				.put("sysDate", m.getString("sysDate")).put("sysSummary", m.getString("sysSummary"));
		return StubServer.ret(100, null).put("data", data.toString()).toString();
	}
}
