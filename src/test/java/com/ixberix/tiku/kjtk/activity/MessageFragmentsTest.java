/*
 * Each message-centre fragment is hosted alone in a bare FragmentActivity whose content is a
 * FrameLayout, so it can be tested without MyInfoActivity. The tests wait for the stub server's
 * replies, then check rows and red points and the intents that clicks start. Pull-to-refresh is
 * faked with raw touch events, and a click on the list footer loads the next page. The last tests
 * hold back queued AsyncTasks until the pages are gone, and check the empty pages.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.fragment.FragmentCorrect;
import com.ixberix.tiku.fragment.FragmentPaper;
import com.ixberix.tiku.fragment.FragmentSystem;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The message-centre pages of another version, each hosted on its own: system, papers, corrections. */
public class MessageFragmentsTest extends PaperTestCase {

	/**
	 * `host` replaces this on every call, so started intents and strings always come from the
	 * latest host.
	 */
	private FragmentActivity host;

	private <T extends Fragment> T host(T fragment) {
		host = Robolectric.setupActivity(FragmentActivity.class);
		FrameLayout content = new FrameLayout(host);
		// The container gets `R.id.content` so the add transaction can find it.
		content.setId(R.id.content);
		host.setContentView(content);
		host.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		// Running pending work here commits the transaction, so the fragment's view exists when it
		// is returned.
		idle();
		return fragment;
	}

	/** Data rows of a list with the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		// The header and footer are counted by the wrapping adapter, so the first data row is at
		// position 1 in `row` calls on these lists.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean redPoint(View row, int id) {
		// Index 2 of the compound drawables is the right-hand one, where the red point is drawn.
		return ((TextView) row.findViewById(id)).getCompoundDrawables()[2] != null;
	}

	private static void touch(ListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void pullToRefresh(ListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		// Releasing after a 290-pixel drag past the top starts a refresh.
		touch(list, MotionEvent.ACTION_UP, 300);
	}

	@Test
	public void systemMessagesKeepTheirRedPointUntilReadAndOpenTheMessage() throws Exception {
		FragmentSystem system = host(new FragmentSystem());
		final ListView list = (ListView) system.getView().findViewById(R.id.lv_sys);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		View newest = row(list, 0);
		assertEquals("新增2015年真题", text(newest, R.id.tv_title));
		// This page shows only the date part of the message time.
		assertEquals("2015-03-05", text(newest, R.id.tv_time));
		assertTrue(redPoint(newest, R.id.tv_title));

		// The tap clears the red point of that row only; row 1 keeps its own.
		list.performItemClick(newest, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MyInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13", open.getStringExtra("id"));
		assertFalse(redPoint(row(list, 0), R.id.tv_title));
		assertTrue(redPoint(row(list, 1), R.id.tv_title));
	}

	@Test
	public void unfinishedPapersRefreshAndContinue() throws Exception {
		login();
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		// The in-memory subject id is set to 51 alongside the stored one.
		GdwxQuestionApplication.subjectId = "51";
		// A practice opened and not submitted leaves paper 5001 unfinished; the second one below
		// leaves 5002.
		sheet(practice("5101"));
		FragmentPaper papers = host(new FragmentPaper());
		final ListView list = (ListView) papers.getView().findViewById(R.id.lv_paper);
		waitUntil(() -> rows(list) == 1);
		assertEquals("知识点练习", text(row(list, 1), R.id.tv_title));

		sheet(practice("5102"));
		pullToRefresh(list);
		waitUntil(() -> rows(list) == 2);
		// After the refresh the newest paper, 5002, is the first data row.
		row(list, 1).findViewById(R.id.btn_continue).performClick();
		Intent resume = shadowOf(host).getNextStartedActivity();
		assertEquals(AnswerSheetActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals("5002", resume.getStringExtra("paperId"));
		assertEquals(11, GdwxQuestionApplication.getState());
	}

	/** The student reports an error in a question through the correction screen. */
	private static void correct(String examId, int kind) throws Exception {
		// `kind` is the id of the checkbox for the error type being reported.
		CorrectActivity correct = Robolectric.buildActivity(CorrectActivity.class,
				new Intent().putExtra("examId", examId)).setup().get();
		((CheckBox) correct.findViewById(kind)).setChecked(true);
		correct.findViewById(R.id.mBtnSubmit).performClick();
		// Submitting closes the screen, so finishing marks the end of the request.
		waitUntil(correct::isFinishing);
	}

	@Test
	public void correctionRepliesComePageByPageAndOpeningOneMarksItViewed() throws Exception {
		login();
		// One report on 10001 and then ten on 10002 give eleven corrections, more than the first
		// page of ten holds.
		correct("10001", R.id.mBoxWrongAnswer);
		for (int i = 0; i < 10; i++) {
			correct("10002", R.id.mBoxWrongText);
		}
		FragmentCorrect replies = host(new FragmentCorrect());
		final ListView list = (ListView) replies.getView().findViewById(R.id.xlv_correct);
		waitUntil(() -> rows(list) == 10);
		// The footer loads the next page, which holds the single oldest correction, the one on
		// 10001.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil(() -> rows(list) == 11);
		assertEquals("您对题目“下列属于资产的是（ ）。”反馈的答案错误已收到，我们会尽快核实更正，感谢您的反馈！",
				text(row(list, 11), R.id.tv_errorinfo_content));

		View newest = row(list, 1);
		// A reply's text stays hidden until its row is tapped.
		assertEquals(View.GONE, newest.findViewById(R.id.tv_errorinfo_content).getVisibility());
		assertTrue(redPoint(newest, R.id.tv_red_point));
		list.performItemClick(newest, 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_errorinfo_content).getVisibility());
		assertFalse(redPoint(row(list, 1), R.id.tv_red_point));
		// Marking the reply viewed reaches the server in the background, hence the wait.
		waitUntil(() -> server.legacy.viewedReplies.contains("11"));

		// the server keeps it read
		FragmentCorrect again = host(new FragmentCorrect());
		final ListView fresh = (ListView) again.getView().findViewById(R.id.xlv_correct);
		waitUntil(() -> rows(fresh) == 10);
		// A fresh fragment reloads from the server, so row 1 stays read while row 2 still shows
		// its red point.
		assertFalse(redPoint(row(fresh, 1), R.id.tv_red_point));
		assertTrue(redPoint(row(fresh, 2), R.id.tv_red_point));
	}

	/** Copies of the student's first correction as older ones, each with an id of its own. */
	private void olderCorrections(int count) throws Exception {
		JSONObject first = server.paper.corrections.get(0);
		for (int i = 0; i < count; i++) {
			// Inserting at index 0 puts the copies before the first one, and the growing size
			// keeps each id unique: with one correction stored, ten copies get ids c1 to c10.
			server.paper.corrections.add(0, new JSONObject(first.toString()).put("id", "c" + server.paper.corrections.size()));
		}
	}

	@Test
	public void correctionRepliesAskAnEmptyPageAgainAndKeepTheirRowsWhenARefreshFails() throws Exception {
		login();
		correct("10001", R.id.mBoxWrongAnswer);
		// Eleven corrections mean pages of 10 and 1.
		olderCorrections(10);
		FragmentCorrect replies = host(new FragmentCorrect());
		final ListView list = (ListView) replies.getView().findViewById(R.id.xlv_correct);
		final View more = list.findViewById(R.id.xlistview_footer_content);
		final View loading = list.findViewById(R.id.xlistview_footer_progressbar);
		waitUntil(() -> rows(list) == 10);
		more.performClick();
		waitUntil(() -> rows(list) == 11 && loading.getVisibility() != View.VISIBLE);
		// the third page is empty: the footer stops, and once it has rows it is asked for again
		more.performClick();
		waitUntil(() -> loading.getVisibility() != View.VISIBLE);
		// Ten more older copies make 21 corrections, so the third page now holds one row and the
		// list reaches 12.
		olderCorrections(10);
		more.performClick();
		waitUntil(() -> rows(list) == 12);

		// the last row is open when a refresh brings fewer rows; a tap then opens the tapped row
		list.performItemClick(row(list, 12), 12, 12);
		pullToRefresh(list);
		waitUntil(() -> rows(list) == 10);
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_errorinfo_content).getVisibility());

		// A non-JSON reply makes the next refresh fail; once its progress dialog closes, the ten
		// rows are still there.
		server.route("act:listReWrong", p -> "服务维护中");
		pullToRefresh(list);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, rows(list));
	}

	@Test
	public void pagesLeftBeforeTheirReplyCameIgnoreIt() throws Exception {
		login();
		server.setDown(true);
		List<Runnable> requests = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so every request is still pending when its
		// page is removed.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		for (Fragment page : new Fragment[] { new FragmentCorrect(), new FragmentPaper(), new FragmentSystem() }) {
			host(page);
			host.getSupportFragmentManager().beginTransaction().remove(page).commit();
			idle();
		}
		int toasts = ShadowToast.shownToastCount();
		// The replies come in only now, with the server down, after every page has left.
		for (Runnable request : requests) {
			request.run();
		}
		idle();
		// Had a removed page handled its failed reply, the no-net toast would have raised this
		// count.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void emptyListsShowTheirEmptyPageAndNoServerToasts() throws Exception {
		login();
		// A new student has no corrections and no papers, so both pages show their empty view.
		for (Fragment page : new Fragment[] { new FragmentCorrect(), new FragmentPaper() }) {
			final View empty = host(page).getView().findViewById(R.id.rl_empty);
			waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		}
		// The system page still toasts no-net when its load fails.
		server.setDown(true);
		host(new FragmentSystem());
		waitForToast(host.getString(R.string.no_net_exception));
	}
}
