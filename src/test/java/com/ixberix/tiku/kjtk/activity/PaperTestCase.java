/*
 * Shared scaffolding for the answer-sheet tests on top of ServerTestCase: logging a student in
 * through the real login screen, opening the home tab on a subject, building the sheet from an
 * intent, and reaching into its pages, options, card and submit dialog. Most helpers wait on the
 * main looper or on the stub server before returning, so the next step always sees a laid-out,
 * loaded screen. The sheet's pager and card adapter are static on AnswerSheetActivity, so helpers
 * read them from the class and reset shared statics before each test.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers for the practice and exam tests: a student, the home tab, the answer sheet's pages. */
public abstract class PaperTestCase extends ServerTestCase {

	/**
	 * Credentials that both login and logIn use, so a user registered by one test can log in again
	 * mid-test.
	 */
	protected static final String PHONE = "13800002222";
	protected static final String PASSWORD = "abc123";

	/** The last answer sheet's lifecycle. */
	protected ActivityController<AnswerSheetActivity> sheetController;

	@Before
	public void resetStatics() {
		// Statics survive between tests in one run, so the sheet's position is reset.
		AnswerSheetActivity.mPosition = 0;
		// lastClickTime is set far in the past, so the first tap of a test never falls within the
		// double-click window.
		ReflectionHelpers.setStaticField(SystemUtils.class, "lastClickTime", -10000L);
	}

	static SharedPreferences prefs() {
		return SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int backgroundRes(View v) {
		// Compares drawables by the resource they were inflated from, which is how tests check
		// state icons.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A new user (registered as the server does it) logs in through the login screen; returns the studentId. */
	protected String login() throws Exception {
		String studentId = server.account.addUser(PHONE, "学员", PASSWORD).getString("studentId");
		logIn();
		return studentId;
	}

	/** The user logs in through the login screen, as the answer sheet opens it. */
	protected static void logIn() throws Exception {
		// The "trial" extra opens the login screen as the answer sheet opens it. The test waits
		// for the screen to finish, which happens after a successful login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("trial", "1"))
				.setup().get();
		((EditText) login.findViewById(R.id.usercounts)).setText(PHONE);
		((EditText) login.findViewById(R.id.userPassword)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
	}

	/** The home screen on a subject of project 5, once the practice statuses have come. */
	protected MainFragmentActivity home(String subjectId, final int button, final int status) throws Exception {
		// The project and subject go both into preferences and into the application's static
		// field, because the home screen reads both.
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, subjectId).commit();
		GdwxQuestionApplication.subjectId = subjectId;
		final MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		final ListView hotspots = (ListView) main.findViewById(R.id.lv_message);
		// Two hotspot rows and the button's status drawable show that all the home screen's
		// requests have returned.
		waitUntil(() -> hotspots.getAdapter().getCount() == 2 && backgroundRes(main.findViewById(button)) == status);
		return main;
	}

	/** What ChoosePointNodeActivity sends for a knowledge-point practice. */
	static Intent practice(String... points) {
		// Practice defaults are 15 questions and etype "2"; callers may override extras, e.g.
		// etype "1" for smart practice.
		return new Intent().putStringArrayListExtra("chooseList", new ArrayList<String>(Arrays.asList(points)))
				.putExtra("questionTotal", "15").putExtra("etype", "2");
	}

	/** The answer sheet for the intent, with its paper loaded and the first-use help tapped away. */
	protected AnswerSheetActivity sheet(Intent intent) throws Exception {
		sheetController = Robolectric.buildActivity(AnswerSheetActivity.class, intent).setup();
		final AnswerSheetActivity sheet = sheetController.get();
		// The paper loads asynchronously; an empty pager means no pages to click yet.
		waitUntil(() -> AnswerSheetActivity.mTabPager.getAdapter().getCount() > 0);
		// Tapping the help overlay away lets later clicks reach the sheet.
		sheet.findViewById(R.id.ll).performClick();
		return sheet;
	}

	/** The sheet's pages (answering or analysis). */
	static List<View> pages(AnswerSheetActivity sheet) {
		List<View> views = ReflectionHelpers.getField(sheet, "views");
		// In answering mode views is filled; analysis screens use answerviews instead, so
		// whichever list is non-empty is returned.
		return views.isEmpty() ? ReflectionHelpers.<List<View>>getField(sheet, "answerviews") : views;
	}

	/** Shows the page and returns its option button at the position. */
	static View option(AnswerSheetActivity sheet, int page, int position) {
		// The page is shown without animation, and the looper idles so its option grid is laid out
		// before a child is fetched.
		AnswerSheetActivity.mTabPager.setCurrentItem(page, false);
		idle();
		return ((GridView) pages(sheet).get(page).findViewById(R.id.optionsGridView)).getChildAt(position)
				.findViewById(R.id.optionsView);
	}

	static List<Question> questions(AnswerSheetActivity sheet) {
		return ReflectionHelpers.getField(sheet, "serverQuesList");
	}

	static void fill(AnswerSheetActivity sheet, int page, String text) {
		AnswerSheetActivity.mTabPager.setCurrentItem(page, false);
		View v = pages(sheet).get(page);
		((EditText) v.findViewById(R.id.mFillBlanksEditText)).setText(text);
		v.findViewById(R.id.mFillBlanksConfirmTextView).performClick();
	}

	static View card(AnswerSheetActivity sheet) {
		// The looper idles so the card's slide-in has run and its grid cells exist.
		sheet.findViewById(R.id.sheetCardBtn).performClick();
		idle();
		return sheet.findViewById(R.id.answerSheetCardView);
	}

	/** Submit on the card, confirmed in its dialog. */
	static void confirmSubmit(AnswerSheetActivity sheet) {
		card(sheet).findViewById(R.id.btnConfirmAnswerSheet).performClick();
		// Taps OK in the dialog the card's submit button just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
	}

	/** Confirms the submit dialog and waits for the report the sheet opens. */
	static <T extends android.app.Activity> T submit(AnswerSheetActivity sheet, Class<T> report) throws Exception {
		confirmSubmit(sheet);
		// The sheet finishes once the submit succeeds; only then has it started the report.
		waitUntil(() -> sheet.isFinishing());
		return next(sheet, report);
	}
}
