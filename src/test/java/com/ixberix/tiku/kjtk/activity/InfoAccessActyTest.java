/*
 * Tests InfoAccessActy, which reads the project id from shared preferences when it starts, so
 * `open` stores the id before launching it. The test waits for the activity to fill in the
 * project's material title and body from the server. `submit` then fills the form, and the test
 * checks either the toast from the form's own checks or the record the stub stores in
 * `server.legacy.submissions`.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The study-material form of another version: the project's info, the checks, the request. */
public class InfoAccessActyTest extends ServerTestCase {

	private InfoAccessActy open(String projectId) {
		// commit writes synchronously, so the id is already stored when setupActivity creates the
		// activity.
		SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SharedPreferenceManager.PROJECT_ID, projectId).commit();
		return Robolectric.setupActivity(InfoAccessActy.class);
	}

	/** Fills the form and submits; returns the toast it gave at once, if any. */
	private static String submit(InfoAccessActy info, String name, String phone, String mail) {
		// Clearing earlier toasts means the returned text belongs only to this submit.
		ShadowToast.reset();
		((EditText) info.findViewById(R.id.etName)).setText(name);
		((EditText) info.findViewById(R.id.etPhone)).setText(phone);
		((EditText) info.findViewById(R.id.etMail)).setText(mail);
		info.findViewById(R.id.submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsProjectInfoAndSendsTheRequest() throws Exception {
		InfoAccessActy info = open("5");
		final TextView title = (TextView) info.findViewById(R.id.info_title);
		waitUntil(() -> "会计从业备考资料包".equals(title.getText().toString()));
		assertEquals("含考试大纲、重点笔记和历年真题解析，留下联系方式即可免费领取。",
				((TextView) info.findViewById(R.id.info_content)).getText().toString());

		// The surrounding spaces in the name are expected to be trimmed, as the `name` assertion
		// below shows.
		submit(info, " 张三 ", "13800138000", "zhang@example.com");
		waitForToast(info.getString(R.string.upload_success));
		assertEquals(1, server.legacy.submissions.length());
		JSONObject sent = server.legacy.submissions.getJSONObject(0);
		assertEquals("张三", sent.getString("name"));
		assertEquals("13800138000", sent.getString("tel"));
		assertEquals("zhang@example.com", sent.getString("email"));
		// `give_id` is the material's id from the server's info for project 5, not the project id
		// itself.
		assertEquals("3", sent.getString("give_id"));
	}

	@Test
	public void eachBadFieldGetsItsPromptAndNothingIsSent() throws Exception {
		InfoAccessActy info = open("5");
		final TextView title = (TextView) info.findViewById(R.id.info_title);
		waitUntil(() -> title.getText().length() > 0);
		// Each call keeps the other fields valid so that only one check can fail, for example a
		// phone with ten digits or a mail without a dot in its domain.
		assertEquals(info.getString(R.string.name_not_empty), submit(info, "  ", "13800138000", "a@b.cn"));
		assertEquals(info.getString(R.string.name_illegal), submit(info, "张三!", "13800138000", "a@b.cn"));
		assertEquals(info.getString(R.string.prompt_phone_error), submit(info, "张三", "1380013800", "a@b.cn"));
		assertEquals(info.getString(R.string.please_input_correct_email), submit(info, "张三", "13800138000", "a@b"));
		// None of the rejected forms reached the server.
		assertEquals(0, server.legacy.submissions.length());
	}

	@Test
	public void projectWithoutInfoSaysSoAndSendsNoMaterialId() throws Exception {
		// Project 29 has no material info, so the activity toasts that and the form is still sent,
		// with an empty `give_id`.
		InfoAccessActy info = open("29");
		waitForToast(info.getString(R.string.no_study_info));
		assertEquals("", ((TextView) info.findViewById(R.id.info_title)).getText().toString());
		submit(info, "李四", "13900139000", "li@example.com");
		waitForToast(info.getString(R.string.upload_success));
		assertEquals("", server.legacy.submissions.getJSONObject(0).getString("give_id"));
	}
}
