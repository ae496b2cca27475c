/*
 * Tests AnswerSheetActivity2 on a three-question paper from the stub server. It covers tapping
 * option cells, revealing answers, filling a blank, submitting through the card and its dialog,
 * and reopening a saved paper. It also covers a guest submit, whose upload waits until the sheet
 * resumes after a login. The sheet's state lives in statics such as mTabPager and mPosition and in
 * private fields, so the helpers reach them by name through reflection.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.stub.PaperApi;
import com.ixberix.stub.StubServer;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The answer sheet of another version, started as ChoosePointNodeActivity starts the sheet: its
 * pages answer and, on "答案", compare with the right answer; submit saves and hands the paper in.
 */
public class AnswerSheet2Test extends PaperTestCase {

	private ActivityController<AnswerSheetActivity2> controller;

	@Before
	public void firstPage() {
		// mPosition is static, so it is put back to the first page before each test.
		AnswerSheetActivity2.mPosition = 0;
	}

	/** The sheet with its paper loaded (10001 single B, 10004 multiple A,B,D, 10009 fill-in) and the help tapped away. */
	private AnswerSheetActivity2 open() throws Exception {
		GdwxQuestionApplication.subjectId = "51";
		// The controller is kept so tests can pause and resume the same sheet later.
		controller = Robolectric.buildActivity(AnswerSheetActivity2.class, practice("51010201")).setup();
		AnswerSheetActivity2 sheet = controller.get();
		// Three pages means the paper has loaded. The click on R.id.ll then takes the help away so
		// later clicks reach the pages.
		waitUntil(() -> AnswerSheetActivity2.mTabPager.getAdapter().getCount() == 3);
		sheet.findViewById(R.id.ll).performClick();
		return sheet;
	}

	/** The sheet reopened on the paper that open() made, as continuing it opens it. */
	private AnswerSheetActivity2 reopen(int pages) throws Exception {
		// State 11 with a paperId extra loads the paper already on the server. The caller gives
		// the page count because edited questions can drop pages.
		GdwxQuestionApplication.setState(11);
		controller = Robolectric.buildActivity(AnswerSheetActivity2.class, new Intent().putExtra("paperId", "5001")).setup();
		waitUntil(() -> AnswerSheetActivity2.mTabPager.getAdapter().getCount() == pages);
		return controller.get();
	}

	private static View page(AnswerSheetActivity2 sheet, int i) {
		// Moving the pager without animation and idling lets the page be built. answerviews is
		// indexed like the pager, so entry i is page i's view.
		AnswerSheetActivity2.mTabPager.setCurrentItem(i, false);
		idle();
		return ReflectionHelpers.<List<View>>getField(sheet, "answerviews").get(i);
	}

	private static void tap(AnswerSheetActivity2 sheet, int page, int... options) {
		GridView grid = (GridView) page(sheet, page).findViewById(R.id.gd_option);
		for (int o : options) {
			// Option index o is the o-th cell of the grid, so 0, 1 and 3 are A, B and D, as the
			// assertions show.
			grid.getChildAt(o).findViewById(R.id.optionsView).performClick();
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Submit on the card, confirmed in its dialog. */
	private static void submit(AnswerSheetActivity2 sheet) {
		// The card holds the confirm button, and the confirm dialog that follows needs its OK
		// pressed before anything is sent.
		sheet.findViewById(R.id.sheetCardBtn).performClick();
		idle();
		View button = sheet.findViewById(R.id.btnConfirmAnswerSheet);
		assertTrue(button.isShown());
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
	}

	@Test
	public void answersMarksAgainstRightAnswerSavesAndSubmits() throws Exception {
		login();
		AnswerSheetActivity2 sheet = open();
		List<Question> qs = ReflectionHelpers.getField(sheet, "serverQuesList");
		// Tapping an option on the single-choice page records it and moves the pager straight to
		// the next page.
		tap(sheet, 0, 0);
		assertEquals("A", qs.get(0).getmUserAnswer());
		assertEquals(1, AnswerSheetActivity2.mTabPager.getCurrentItem());
		// Taps in the order D, A, B still give A,B,D, so the answer is kept in option order.
		tap(sheet, 1, 3, 0, 1);
		assertEquals("A,B,D", qs.get(1).getmUserAnswer());

		View multiple = page(sheet, 1);
		assertEquals(View.GONE, multiple.findViewById(R.id.ll_analysis_center_view).getVisibility());
		// The answer button acts on the current page only. It hides the options and shows the
		// analysis, with the right icon because A,B,D matches.
		sheet.findViewById(R.id.mViewAnswer).performClick();
		assertEquals(View.VISIBLE, multiple.findViewById(R.id.ll_analysis_center_view).getVisibility());
		assertEquals(View.GONE, multiple.findViewById(R.id.gd_option).getVisibility());
		assertEquals(R.drawable.right_icon, backgroundRes(multiple.findViewById(R.id.mImgWrong)));
		assertEquals("A,B,D", text(multiple, R.id.mtvRightAnswer));
		View single = page(sheet, 0);
		sheet.findViewById(R.id.mViewAnswer).performClick();
		assertEquals(R.drawable.wrong_icon, backgroundRes(single.findViewById(R.id.mImgWrong)));
		assertEquals("A", text(single, R.id.mtvUserAnswer));
		assertEquals("B", text(single, R.id.mtvRightAnswer));

		View fill = page(sheet, 2);
		assertEquals(View.VISIBLE, fill.findViewById(R.id.ll_fill_view).getVisibility());
		((EditText) fill.findViewById(R.id.mFillBlanksEditText)).setText("非流动");
		// The typed text becomes the answer only once the confirm view is clicked.
		fill.findViewById(R.id.mFillBlanksConfirmTextView).performClick();
		assertEquals("非流动", qs.get(2).getmUserAnswer());

		submit(sheet);
		waitUntil(sheet::isFinishing);
		Intent report = shadowOf(sheet).getNextStartedActivity();
		assertEquals(ExamReportActivity.class.getName(), report.getComponent().getClassName());
		// The report gets the paper id. The server holds the paper as handed in, with score 4,
		// zero runtime and the first answer A.
		assertEquals("5001", report.getStringExtra("paperId"));
		JSONObject paper = server.paper.papers.get("5001");
		assertEquals("1", paper.getString("status"));
		assertEquals("4", paper.getString("userScore"));
		assertEquals("00:00:00", paper.getString("runtime"));
		assertEquals("A", paper.getJSONArray("groups").getJSONObject(0).getJSONArray("questions")
				.getJSONObject(0).getString("userAnswer"));
	}

	@Test
	public void guestSubmitOpensLoginAndReturningHandsThePaperIn() throws Exception {
		String student = server.account.addUser(PHONE, "学员", PASSWORD).getString("studentId");
		AnswerSheetActivity2 sheet = open();
		tap(sheet, 0, 1);
		submit(sheet);
		// Without a login, submit opens the login screen with a toast and leaves the server paper
		// at status 0.
		Intent login = shadowOf(sheet).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(sheet.getString(R.string.login_fisrt), ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.paper.papers.get("5001").getString("status"));

		logIn();
		// Resuming after the login sends the pending paper. It lands under the new user with score
		// 1 from the B tapped on the single-choice page.
		controller.pause().resume();
		waitUntil(sheet::isFinishing);
		JSONObject paper = server.paper.papers.get("5001");
		assertEquals(student, paper.getString("studentId"));
		assertEquals("1", paper.getString("userScore"));
	}

	@Test
	public void reopenedPaperKeepsItsSavedAnswers() throws Exception {
		login();
		open();
		List<JSONObject> saved = PaperApi.questions(server.paper.papers.get("5001"));
		// The saved answers are edited on the server before reopening: the first question becomes
		// type 5 with a text answer, and the second keeps A,B.
		saved.get(0).put("type", "5").put("userAnswer", "资产");
		saved.get(1).put("userAnswer", "A,B");
		saved.get(2).put("userAnswer", "非流动");
		AnswerSheetActivity2 sheet = reopen(3);
		List<Question> qs = ReflectionHelpers.getField(sheet, "serverQuesList");
		assertEquals("资产", qs.get(0).getmUserAnswer());
		assertEquals("非流动", qs.get(2).getmUserAnswer());
		// Tapping D on the reopened page adds to the saved A,B instead of replacing it.
		tap(sheet, 1, 3);
		assertEquals("A,B,D", qs.get(1).getmUserAnswer());
	}

	@Test
	public void questionWithoutTypeGetsNoPage() throws Exception {
		login();
		open();
		// A question whose type is null is dropped, leaving two pages and two list entries.
		PaperApi.questions(server.paper.papers.get("5001")).get(0).put("type", JSONObject.NULL);
		AnswerSheetActivity2 sheet = reopen(2);
		assertEquals(2, ReflectionHelpers.<List<Question>>getField(sheet, "serverQuesList").size());
	}

	@Test
	public void failedUploadClosesTheProgressDialog() throws Exception {
		login();
		AnswerSheetActivity2 sheet = open();
		// With the server down the submit fails; the network-error toast must come with the
		// progress dialog closed.
		server.setDown(true);
		submit(sheet);
		waitForToast(sheet.getString(R.string.no_net_exception));
		assertFalse(ReflectionHelpers.<Dialog>getField(sheet, "mProgressDialog").isShowing());
	}

	@Test
	public void submitThatFailsAfterTheLoginIsNotRepeatedOnLaterResumes() throws Exception {
		server.account.addUser(PHONE, "学员", PASSWORD);
		AnswerSheetActivity2 sheet = open();
		submit(sheet);
		logIn();
		AtomicInteger uploads = new AtomicInteger();
		// This route fails every end_paper call and counts the calls, so the test sees how many
		// uploads the resumes trigger.
		server.route("/api/end_paper", p -> {
			uploads.incrementAndGet();
			return StubServer.ret(104, "保存失败").toString();
		});
		Dialog progress = ReflectionHelpers.getField(sheet, "mProgressDialog");
		controller.pause().resume();
		// The first resume after the login makes one failed upload and closes the dialog; the
		// second resume must not open it again.
		waitUntil(() -> uploads.get() == 1 && !progress.isShowing());
		controller.pause().resume();
		assertFalse(progress.isShowing());
	}
}
