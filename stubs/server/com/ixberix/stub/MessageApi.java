package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The message centre's system messages (listSysMsg, accessSysMsg): the messages in data.json's
 * "sysMessages" {sysId, sysTitle, sysDate "yyyy-MM-dd HH:mm:ss", sysSummary}, the same for every
 * user. HomeApi's badge reads the same array.
 */
public class MessageApi {

	private final StubServer s;

	MessageApi(StubServer server) {
		s = server;
		s.route("act:listSysMsg", this::listSysMsg);
		s.route("act:accessSysMsg", this::accessSysMsg);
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
		JSONArray messages = s.data.getJSONArray("sysMessages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (m.getString("sysId").equals(p.get("sysId"))) {
				JSONObject data = new JSONObject().put("sysTitle", m.getString("sysTitle"))
						.put("sysDate", m.getString("sysDate")).put("sysSummary", m.getString("sysSummary"));
				return StubServer.ret(100, null).put("data", data.toString()).toString();
			}
		}
		return StubServer.ret(101, "消息不存在").toString();
	}
}
