/*
 * Tests MyInfoActivity's unfinished-papers and system-message tabs, MyInfoDetailActivity and the
 * home screen's badge against the stub server, using PaperTestCase helpers for login, preferences
 * and started activities. The system tab loads only after `rl_system` is tapped. Opening a message
 * records its id in the `MESSAGE_IDS` preference, and the home screen reads that preference on
 * resume to choose the badge on `setImg`. The unfinished tab loads when the activity starts, so
 * papers left by back press on an answer sheet show up there.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.stub.PaperApi;
import com.ixberix.stub.StubServer;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Message centre: the unfinished-papers and system-message tabs, a message's page and the home badge. */
public class MessageCentreTest extends PaperTestCase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** MyInfoActivity on its system tab, once the list has loaded. */
	private static MyInfoActivity systemTab(final MyInfoActivity info) throws Exception {
		// The system list is fetched only when its tab is tapped.
		info.findViewById(R.id.rl_system).performClick();
		final ListView lv = (ListView) info.findViewById(R.id.lv_message);
		final String none = info.getString(R.string.empty_message);
		// Either loaded rows or the empty page ends the wait, so the helper serves both cases;
		// `&&` binds tighter than `||` here.
		waitUntil(() -> lv.getAdapter().getCount() > 0
				|| info.findViewById(R.id.rl_empty).isShown() && none.equals(text(info, R.id.tv_empty)));
		return info;
	}

	/** Opens row i of the system tab as the user does: the row marks it read and opens its page. */
	private static MyInfoDetailActivity open(MyInfoActivity info, int i) throws Exception {
		((ListView) info.findViewById(R.id.lv_message)).performItemClick(null, i, i);
		// The click passes no row view; `next` picks up the detail activity the click started.
		final MyInfoDetailActivity detail = next(info, MyInfoDetailActivity.class);
		// The detail loads its body in the background, so the returned activity is only ready once
		// that text appears.
		waitUntil(() -> text(detail, R.id.tv_detail).length() > 0);
		return detail;
	}

	@Test
	public void systemTabListsNewestFirstAndRowShowsMessage() throws Exception {
		MyInfoActivity info = systemTab(Robolectric.setupActivity(MyInfoActivity.class));
		ListView lv = (ListView) info.findViewById(R.id.lv_message);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新增2015年真题", text(row, R.id.tv_title));
		assertEquals("2015-03-05 09:30:00", text(row, R.id.tv_time));
		// Rows are HashMaps keyed by field name, and the id is held as a string.
		assertEquals("14", ((HashMap<?, ?>) lv.getAdapter().getItem(2)).get("id"));

		MyInfoDetailActivity detail = open(info, 1);
		assertEquals("系统维护通知", text(detail, R.id.tv_title));
		assertEquals("2015-03-01 10:00:00", text(detail, R.id.tv_time));
		assertEquals("3月3日凌晨2:00至4:00系统维护，期间暂停做题与交卷，请提前保存答案。", text(detail, R.id.tv_detail));
		// Opening row 1 alone stored its id wrapped in commas, giving ",12".
		assertEquals(",12,", prefs().getString(SharedPreferenceManager.MESSAGE_IDS, null));
	}

	@Test
	public void noMessagesShowsEmptyPage() throws Exception {
		// The empty list is put in place before the activity fetches it.
		server.data.put("sysMessages", new JSONArray());
		MyInfoActivity info = systemTab(Robolectric.setupActivity(MyInfoActivity.class));
		assertEquals(View.GONE, info.findViewById(R.id.lv_message).getVisibility());
		assertEquals(info.getString(R.string.empty_message), text(info, R.id.tv_empty));
		assertEquals(R.drawable.empty_message, backgroundRes(info.findViewById(R.id.iv_empty)));
	}

	@Test
	public void listOrMessageFailingToastsNoNet() throws Exception {
		// Id 99 is not among the server's messages, so the detail toasts no-net and leaves its
		// title empty.
		MyInfoDetailActivity unknown = Robolectric.buildActivity(MyInfoDetailActivity.class,
				new android.content.Intent().putExtra("id", "99")).setup().get();
		waitForToast(unknown.getString(R.string.no_net_exception));
		assertEquals("", text(unknown, R.id.tv_title));

		server.setDown(true);
		MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
		info.findViewById(R.id.rl_system).performClick();
		waitForToast(info.getString(R.string.no_net_exception));
	}

	@Test
	public void aReloadThatFailsLeavesNoRowsOnEitherTab() throws Exception {
		login();
		final JSONObject paper = new JSONObject().put("pdataId", "7").put("pdataTitle", "真题")
				.put("modifydate", "2015-03-01 10:00:00");
		// The handler answers with code 100 and a `data` field that is itself a JSON string,
		// holding `listUnfinished` as another JSON string.
		server.route("act:listUnfinished", p -> StubServer.ret(100, null).put("data",
				new JSONObject().put("listUnfinished", new JSONArray().put(paper).toString()).toString()).toString());
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.lv_message);
		waitUntil(() -> lv.getCount() == 1);
		// Changing the reply to a non-JSON body makes the reload on resume fail; the old row must
		// not survive it.
		server.route("act:listUnfinished", p -> "busy");
		c.pause().resume();
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, lv.getCount());

		systemTab(c.get());
		// A reply with code 103 makes the system tab's reload fail the same way.
		server.route("act:listSysMsg", p -> "{\"ret\":\"103\"}");
		c.get().findViewById(R.id.rl_system).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, lv.getCount());
	}

	/** A logged-in user taps the home settings icon: the message centre opens. */
	private MyInfoActivity fromHome(MainFragmentActivity main) {
		main.findViewById(R.id.setImg).performClick();
		return next(main, MyInfoActivity.class);
	}

	@Test
	public void homeBadgeShowsNewUntilEveryMessageIsRead() throws Exception {
		login();
		// The home screen needs a project and a subject before it can start.
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MyInfoActivity info = systemTab(fromHome(home.get()));
		// Only two of the three messages are read, so the badge must still show new after the home
		// screen resumes.
		open(info, 0);
		open(info, 1);
		// The badge is worked out again on resume, so pause and resume stand in for coming back to
		// the home screen.
		home.pause().resume();
		final View badge = home.get().findViewById(R.id.setImg);
		waitUntil(() -> backgroundRes(badge) == R.drawable.set_button_style_new);

		open(info, 2);
		home.pause().resume();
		waitUntil(() -> backgroundRes(badge) == R.drawable.set_button_style);
	}

	@Test
	public void unfinishedTabListsPapersAndContinueReopensThemWithAnswers() throws Exception {
		login();
		MainFragmentActivity main = home("51", R.id.knowledgeImg, R.drawable.btn_type_knowledge);
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		// Option indexes 0, 1 and 3 on page 1 are the letters A, B and D of a multiple-choice
		// question.
		for (int letter : new int[] { 0, 1, 3 }) {
			option(sheet, 1, letter).performClick();
		}
		// Backing out of the sheet saves the answers so far, and the wait below reads them from
		// the server's paper 5001.
		sheet.onBackPressed();
		final JSONObject paper = server.paper.papers.get("5001");
		waitUntil(() -> "A,B,D".equals(PaperApi.questions(paper).get(1).getString("userAnswer")));

		MyInfoActivity info = fromHome(main);
		final ListView lv = (ListView) info.findViewById(R.id.lv_message);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("知识点练习", text(row, R.id.tv_title));
		assertEquals(paper.getString("modifydate"), text(row, R.id.tv_time));
		row.findViewById(R.id.btn_continue).performClick();
		// The continue button sets the application state to 11 before starting the sheet.
		assertEquals(11, GdwxQuestionApplication.getState());
		AnswerSheetActivity again = sheet(shadowOf(info).getNextStartedActivity());
		assertEquals("5001", again.getIntent().getStringExtra("paperId"));
		// Option B reloads checked, showing the saved answers were restored.
		assertEquals(R.drawable.multi_checked, backgroundRes(option(again, 1, 1)));
		// Taking D back off keeps the other saved letters.
		option(again, 1, 3).performClick();
		assertEquals("A,B", questions(again).get(1).getmUserAnswer());
	}

	@Test
	public void unfinishedTabOutOfSessionLogsOut() throws Exception {
		String student = login();
		// Changing the server's session id makes the student's session stale, so the activity
		// clears `LOGGED` and starts LoginActivity.
		server.users.get(student).put("sessionId", "another-device");
		MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
		waitUntil(() -> "false".equals(prefs().getString(SharedPreferenceManager.LOGGED, null)));
		next(info, LoginActivity.class);
	}
}
