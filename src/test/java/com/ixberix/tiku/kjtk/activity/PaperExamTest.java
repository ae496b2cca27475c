/*
 * Drives the past-paper and assembled-paper flows end to end against the stub server: open the
 * home button, pick the only paper in the list, start it from its details screen, answer on the
 * sheet, then check the report and the server's stored paper. The helpers from PaperTestCase hold
 * the shared state between steps, chiefly the last sheet's controller, which the login-on-resume
 * tests pause and resume around a fresh login. Every test logs in first except the guest test,
 * which registers the user without logging in so the paper starts ownerless.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.MoldTestExam;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.stub.PaperApi;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Past and assembled papers, their reports, and leaving a paper unfinished. */
public class PaperExamTest extends PaperTestCase {

	/**
	 * Reads a TextView's text as a plain String so it can be compared with expected labels.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home button → list → details → start: the paper's answer sheet. */
	private AnswerSheetActivity openPaper(int button, int status, int pages) throws Exception {
		// home waits until the button shows the given status drawable, so the click below lands on
		// a button that is ready.
		MainFragmentActivity main = home("52", button, status);
		main.findViewById(button).performClick();
		PastAndGroupExamActivity list = next(main, PastAndGroupExamActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.mPastExamList);
		// The list fills asynchronously; clicking before its single row exists would find no item.
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		PastExamDetailsActivity details = next(list, PastExamDetailsActivity.class);
		details.findViewById(R.id.mBtnStartAnswer).performClick();
		AnswerSheetActivity sheet = sheet(shadowOf(details).getNextStartedActivity());
		// The page count checks that the expected paper was built, e.g. 4 questions for the
		// assembled paper.
		assertEquals(pages, pages(sheet).size());
		return sheet;
	}

	@Test
	public void pastPaperDetailsAndTwoHourCountdown() throws Exception {
		login();
		MainFragmentActivity main = home("52", R.id.pastExamPaperImg, R.drawable.btn_type_exam_paper);
		main.findViewById(R.id.pastExamPaperImg).performClick();
		PastAndGroupExamActivity list = next(main, PastAndGroupExamActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.mPastExamList);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		PastExamDetailsActivity details = next(list, PastExamDetailsActivity.class);
		assertEquals("2014年财经法规真题", text(details, R.id.mTVPastExamTitle));
		assertEquals("试卷总分：100分", text(details, R.id.mTVPaperTotalScore));
		assertEquals("最高分：0分", text(details, R.id.mTVHighestScore));
		assertEquals("及格分：60分", text(details, R.id.mTVPassScore));
		assertEquals("考试时间：120分钟", text(details, R.id.mTVTime));
		details.findViewById(R.id.mBtnStartAnswer).performClick();
		Intent start = shadowOf(details).getNextStartedActivity();
		// A past paper starts with etype "3", unlike practice ("2") or an assembled paper ("4").
		assertEquals("3", start.getStringExtra("etype"));

		AnswerSheetActivity sheet = sheet(start);
		assertEquals(5, pages(sheet).size());
		// The count-up timer is hidden; a past paper shows the countdown instead.
		assertEquals(View.GONE, sheet.findViewById(R.id.timerTextView).getVisibility());
		// The 120 minutes on the details screen become 02:00:00 here; after 30 minutes of idling,
		// 01:30:00 remains.
		assertEquals("02:00:00", text(sheet, R.id.chronometer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals("01:30:00", text(sheet, R.id.chronometer));
		// The remaining 90 minutes run the clock down to zero, which opens the time-up dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
		Dialog timeUp = ShadowDialog.getLatestDialog();
		assertEquals(sheet.getString(R.string.time_up), ((TextView) timeUp.findViewById(R.id.mTvTitleDia)).getText());
		timeUp.findViewById(R.id.dialog_button_ok).performClick();
		Dialog submit = ShadowDialog.getLatestDialog();
		// Nothing was answered, so all 5 questions are counted as unfinished.
		assertEquals("本卷共5题，已完成0题，还有5题未完成，确定交卷吗？",
				((TextView) submit.findViewById(R.id.mTvTitleDia)).getText().toString());
	}

	/** Another student's submission of a template, as the server keeps it. */
	private void submittedBy(String studentId, String moldId, String score) throws Exception {
		// The paper is keyed "90" plus the student id, e.g. "902001", so each fake submission gets
		// its own key. Status "1" marks it submitted, so it counts in the ranking.
		server.paper.papers.put("90" + studentId, new JSONObject().put("pdid", "90" + studentId)
				.put("studentId", studentId).put("paperId", moldId).put("status", "1").put("userScore", score)
				.put("groups", new JSONArray()));
	}

	@Test
	public void assembledPaperReportRanksAmongSubmissions() throws Exception {
		login();
		// Two earlier scores, 50 and 0, rank against this student's result.
		submittedBy("2001", "901", "50");
		submittedBy("2002", "901", "0");
		AnswerSheetActivity sheet = openPaper(R.id.groupPaperImg, R.drawable.btn_type_group_paper, 4);
		assertEquals("4", sheet.getIntent().getStringExtra("etype"));
		// One single-choice right and one true/false wrong: 4 questions at 25 each give 25 of 100.
		option(sheet, 0, 0).performClick();
		option(sheet, 2, 1).performClick();
		MoldTestReportActivity report = submit(sheet, MoldTestReportActivity.class);
		waitUntil(() -> text(report, R.id.mTVAllRanking).length() > 0);
		assertEquals("你的得分：25分（满分100分）", text(report, R.id.mTVYourScore));
		// The average is (50 + 0 + 25) / 3 = 25. Only the score of 0 is beaten, so 1 of 3 is 33%,
		// and 50 ranks above, so this is 2nd of 3.
		assertEquals("平均分：25分", text(report, R.id.mTVAvgScore));
		assertEquals("击败了33%的考生", text(report, R.id.mTVBeatProbability));
		assertEquals("排名：第2名（共3人）", text(report, R.id.mTVAllRanking));
		assertEquals("单选题：1题，答对1题，得25分（共25分）", text(report, R.id.list1));
		assertEquals("判断题：1题，答对0题，得0分（共25分）", text(report, R.id.list3));

		report.findViewById(R.id.mBtnWrongAnalysis).performClick();
		AnswerSheetActivity wrong = next(report, AnswerSheetActivity.class);
		// Wrong analysis shows the 3 questions not answered right (4 minus the one right) and sets
		// the app state to 15.
		waitUntil(() -> pages(wrong).size() == 3);
		assertEquals(15, GdwxQuestionApplication.getState());
		report.findViewById(R.id.mBtnAllAnalysis).performClick();
		AnswerSheetActivity all = next(report, AnswerSheetActivity.class);
		// Full analysis shows all 4 pages, with state 16.
		waitUntil(() -> pages(all).size() == 4);
		assertEquals(16, GdwxQuestionApplication.getState());

		// A new list shows the template's totals after this submission: 3 takers, and 50 as the
		// highest score.
		PastAndGroupExamActivity list = org.robolectric.Robolectric.buildActivity(PastAndGroupExamActivity.class,
				new Intent().putExtra("imgContext", 4)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.mPastExamList);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		MoldTestExam mold = (MoldTestExam) lv.getAdapter().getItem(0);
		assertEquals("3", mold.getPeopleTotal());
		assertEquals("50", mold.getHighestScore());
	}

	@Test
	public void backSavesWithoutSubmittingAndContinueShowsAnswers() throws Exception {
		login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		// The fill-blank answer is entered last, so waiting for it below means the save also
		// carries the earlier choice.
		option(sheet, 0, 1).performClick();
		fill(sheet, 2, "非流动");
		String time = text(sheet, R.id.timerTextView);
		// Back saves the paper without handing it in, so status stays "0" and runtime holds the
		// timer text shown at that moment.
		sheet.onBackPressed();
		final JSONObject paper = server.paper.papers.get("5001");
		waitUntil(() -> "非流动".equals(PaperApi.questions(paper).get(2).getString("userAnswer")));
		assertEquals("B", PaperApi.questions(paper).get(0).getString("userAnswer"));
		assertEquals("0", paper.getString("status"));
		assertEquals(time, paper.getString("runtime"));

		// State 11 is set before a saved paper is reopened by paperId, so the sheet loads "5001"
		// rather than building a new paper.
		GdwxQuestionApplication.setState(11);
		AnswerSheetActivity again = sheet(new Intent().putExtra("paperId", "5001"));
		assertEquals(R.drawable.single_checked, backgroundRes(option(again, 0, 1)));
		View fill = pages(again).get(2);
		// Saved answers come back: option B is shown checked, and the fill-blank page shows its
		// text with the button already reading "修改".
		assertEquals("修改", ((TextView) fill.findViewById(R.id.mFillBlanksConfirmTextView)).getText().toString());
		assertTrue(((TextView) fill.findViewById(R.id.mFillBlanksTextView)).getText().toString().endsWith("非流动"));
	}

	@Test
	public void anotherStudentsPaperDoesNotOpen() throws Exception {
		login();
		// The paper belongs to student 2001, not to the user who is logged in.
		server.paper.papers.put("4001", new JSONObject().put("pdid", "4001").put("studentId", "2001"));
		GdwxQuestionApplication.setState(11);
		AnswerSheetActivity sheet = org.robolectric.Robolectric.buildActivity(AnswerSheetActivity.class,
				new Intent().putExtra("paperId", "4001")).setup().get();
		waitForToast("试卷不存在");
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void afterKickOutSubmitAsksLoginAndGoesThroughOnResume() throws Exception {
		String student = login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		option(sheet, 0, 1).performClick();
		// Changing the session on the server makes the next request count as a login from another
		// device.
		server.users.get(student).put("sessionId", "another-device");
		confirmSubmit(sheet);
		waitForToast("您的账号已在其他设备登录，请重新登录");
		// The kicked-out user is marked logged out locally, and the progress dialog must not stay
		// on screen.
		assertEquals("false", prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertFalse(ReflectionHelpers.<Dialog>getField(sheet, "mProgressDialog").isShowing());
		next(sheet, LoginActivity.class);

		// Logging in again hands the paper in without a second tap.
		sheetController.pause();
		// Pausing before the login and resuming after it mirrors returning from LoginActivity; the
		// resume is what triggers the pending submit.
		logIn();
		sheetController.resume();
		waitUntil(sheet::isFinishing);
		final ExamReportActivity report = next(sheet, ExamReportActivity.class);
		waitUntil(() -> text(report, R.id.mTvRightCount).equals("答对1题"));
		// The one right answer (option B on page 0) shows on the report, and the server marks the
		// paper submitted.
		assertEquals("1", server.paper.papers.get("5001").getString("status"));
	}

	@Test
	public void guestPaperIsAdoptedByTheStudentWhoLogsInToSubmit() throws Exception {
		// The user is registered but not logged in, so the paper is created with studentId "-1".
		String student = server.account.addUser(PHONE, "学员", PASSWORD).getString("studentId");
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		JSONObject paper = server.paper.papers.get("5001");
		assertEquals("-1", paper.getString("studentId"));
		sheet.findViewById(R.id.mEnshrineQuestion).performClick();
		// Starring a question needs a login; only a toast follows.
		assertEquals(sheet.getString(R.string.login_fisrt3), ShadowToast.getTextOfLatestToast());
		confirmSubmit(sheet);
		sheetController.pause();
		logIn();
		sheetController.resume();
		waitUntil(sheet::isFinishing);
		// Submitting after login moves the paper to the new student and hands it in.
		assertEquals(student, paper.getString("studentId"));
		assertEquals("1", paper.getString("status"));
	}
}
