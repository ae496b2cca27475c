/*
 * Stand-in for the backend's accounts part (see StubServer): login, registration with its SMS
 * code, binding, feedback, avatars and the recommended apps' APK files.
 */
package com.ixberix.stub;

import org.json.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts: login, the SMS code and registration, binding a third-party login, feedback, the
 * users' avatars and the recommended apps' APK files. Users live in StubServer.users; a login or
 * bind gives the user a new sessionId, which ends the previous session. No SMS is sent: the code
 * is kept in smsCodes, where a test reads it as the user would read the message.
 */
public class AccountApi {

	private final StubServer s;
	private final Random random = new Random();

	/** phone -> the last code sent to it (the SMS inbox) */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** key given with a code -> the phone it was sent to */
	public final Map<String, String> codeKeys = new HashMap<String, String>();
	/** each feedback kept: {studentId ("-1" for a guest), content} */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	AccountApi(StubServer server) {
		s = server;
		s.route("act:login", this::login);
		s.route("/api/send_msg", this::sendMsg);
		s.route("/api/register", this::register);
		s.route("/api/account_bound", this::bind);
		s.route("/api/feedback", this::feedback);
		s.file("/download/gdwx.apk", apk("school-app", 300000));
		s.file("/download/tiku.apk", apk("tiku", 200000));
	}

	/**
	 * Creates an account for a phone number, with an avatar served at its "img" URL; the same as
	 * a registration whose code was right.
	 */
	public JSONObject addUser(String phone, String nickname, String password) throws Exception {
		String id = String.valueOf(1001 + s.users.size());
		JSONObject u = new JSONObject();
		u.put("studentId", id);
		u.put("account", phone);
		u.put("email", "");
		u.put("password", password);
		u.put("nickname", nickname);
		u.put("uid", "u" + id);
		u.put("img", s.baseUrl() + "/avatar/" + id + ".png");
		u.put("sessionId", UUID.randomUUID().toString());
		s.users.put(id, u);
		s.file("/avatar/" + id + ".png", avatar(Integer.parseInt(id)));
		return u;
	}

	/** The user whose phone or e-mail this is, or null. */
	public JSONObject byAccount(String account) {
		for (JSONObject u : s.users.values()) {
			if (u.optString("account").equals(account)
					|| (!account.isEmpty() && u.optString("email").equals(account))) {
				return u;
			}
		}
		return null;
	}

	/** The user if account and password match, then with a new session. */
	private JSONObject signIn(Map<String, String> p, String passwordKey) throws Exception {
		JSONObject u = byAccount(p.getOrDefault("account", p.getOrDefault("email", "")));
		if (u == null || !u.getString("password").equals(p.get(passwordKey))) {
			return null;
		}
		u.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
		return u;
	}

	/** data and data.userInfo are JSON texts; studentId is numeric. */
	private String login(Map<String, String> p) throws Exception {
		JSONObject u = signIn(p, "password");
		if (u == null) {
			return StubServer.ret(101, "账号或密码错误").toString();
		}
		JSONObject info = new JSONObject();
		for (String k : new String[] { "nickname", "studentId", "sessionId", "uid", "email", "img" }) {
			info.put(k, u.getString(k));
		}
		JSONObject data = new JSONObject().put("userInfo", info.toString());
		return StubServer.ret(100, "登录成功").put("data", data.toString()).put("ishowtk", "yes").toString();
	}

	/** Sends a six-digit code to a phone number that has no account yet. */
	private String sendMsg(Map<String, String> p) throws Exception {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1[0-9]{10}")) {
			return StubServer.ret(101, "手机号格式不正确").toString();
		}
		if (byAccount(phone) != null) {
			return StubServer.ret(102, "该手机号已注册").toString();
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String key = UUID.randomUUID().toString();
		smsCodes.put(phone, code);
		codeKeys.put(key, phone);
		return StubServer.ret(100, "验证码已发送").put("key", key).toString();
	}

	/** phone, username, pwd, key (from send_msg) and the code the phone received. */
	private String register(Map<String, String> p) throws Exception {
		String phone = p.getOrDefault("phone", "");
		String key = p.getOrDefault("key", "");
		if (!codeKeys.containsKey(key)) {
			return StubServer.ret(103, "请先获取验证码").toString();
		}
		if (!phone.equals(codeKeys.get(key)) || !p.getOrDefault("code", "").equals(smsCodes.get(phone))) {
			return StubServer.ret(104, "验证码错误").toString();
		}
		if (byAccount(phone) != null) {
			return StubServer.ret(102, "该手机号已注册").toString();
		}
		String pwd = p.getOrDefault("pwd", "");
		String name = p.getOrDefault("username", "").trim();
		if (pwd.length() < 6 || pwd.length() > 20 || name.isEmpty()) {
			return StubServer.ret(105, "昵称或密码不符合要求").toString();
		}
		codeKeys.remove(key);
		addUser(phone, name, pwd);
		return StubServer.ret(100, "注册成功").toString();
	}

	/** Binds the third-party login (platfrom, openid) to an account and logs in with it. */
	private String bind(Map<String, String> p) throws Exception {
		JSONObject u = signIn(p, "pwd");
		if (u == null) {
			return StubServer.ret(101, "账号或密码错误").toString();
		}
		if (!p.getOrDefault("openid", "").isEmpty()) {
			u.put("platform", p.get("platfrom"));
			u.put("openid", p.get("openid"));
		}
		return StubServer.ret(100, "success").put("username", u.getString("nickname"))
				.put("userid", u.getString("studentId")).put("sessionid", u.getString("sessionId")).toString();
	}

	/** Keeps the text, with the student when the session is valid. */
	private String feedback(Map<String, String> p) throws Exception {
		String content = p.getOrDefault("content", "").trim();
		if (content.isEmpty()) {
			return StubServer.ret(101, "反馈内容不能为空").toString();
		}
		JSONObject u = s.sessionUser(p.get("studentId"), p.get("sessionId"));
		feedback.add(new JSONObject().put("studentId", u == null ? "-1" : u.getString("studentId"))
				.put("content", content));
		return StubServer.ret(100, "感谢您的反馈").toString();
	}

	/** A solid square in a colour taken from the user id. */
	private static byte[] avatar(int id) throws Exception {
		return StubServer.solidImage(Color.getHSBColor((id * 0.17f) % 1f, 0.5f, 0.8f), 48, "png");
	}

	/** Not an installable package: bytes of the given length made from the name. */
	private static byte[] apk(String name, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) name.charAt(i % name.length());
		}
		return b;
	}
}
