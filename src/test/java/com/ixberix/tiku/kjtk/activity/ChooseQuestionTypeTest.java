/*
 * Tests ChooseQuestionTypeActivity started directly on subject 51. The practice kinds it loads
 * from the server decide which buttons are active. An unfinished paper brings up the continue
 * panel, and a newer server version marks the settings button. Each button is checked by the
 * intent it starts, or by the toast it shows when it starts none.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older home screen, started on its own: menu, practice kinds, continue, update mark. */
public class ChooseQuestionTypeTest extends PaperTestCase {

	private ActivityController<ChooseQuestionTypeActivity> controller;

	@Before
	@After
	public void noNewVersion() {
		UpdateManager.isNewVersion = false;
	}

	/** The screen on subject 51 of project 5. */
	private ChooseQuestionTypeActivity start() throws Exception {
		// The screen reads project, subject and subject name from these preferences, and the
		// subject id from the static.
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51")
				.putString(SharedPreferenceManager.SUBJECT_NAME, "会计基础").commit();
		GdwxQuestionApplication.subjectId = "51";
		controller = Robolectric.buildActivity(ChooseQuestionTypeActivity.class).setup();
		return controller.get();
	}

	/** Waits for subject 51's practice kinds. */
	private static void kindsCome(final ChooseQuestionTypeActivity home) throws Exception {
		// The group-paper button turning gray is the sign that subject 51's kinds have been
		// applied.
		waitUntil(() -> backgroundRes(home.findViewById(R.id.groupPaperImg)) == R.drawable.group_paper_gray);
	}

	private static Intent click(ChooseQuestionTypeActivity home, int id) {
		home.findViewById(id).performClick();
		// Null when the click started no activity; each call consumes the intent it returns.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void menuKindsContinueAndButtonsOpenTheHomeTabsScreens() throws Exception {
		login();
		GdwxQuestionApplication.subjectId = "51";
		// An unfinished practice paper on the server brings up the continue panel, and the raised
		// server versionCode makes the screen set isNewVersion.
		sheet(practice("5101"));
		server.data.getJSONObject("appVersion").put("versionCode", "2");
		final ChooseQuestionTypeActivity home = start();
		kindsCome(home);
		final View panel = home.findViewById(R.id.continueExam);
		waitUntil(() -> panel.getVisibility() == View.VISIBLE && UpdateManager.isNewVersion);
		assertEquals("您上次在做 “知识点练习” 未完成",
				((TextView) home.findViewById(R.id.continueTextView)).getText().toString());
		assertEquals("会计基础", ((TextView) home.findViewById(R.id.mTVSubjectName)).getText().toString());
		assertEquals(R.drawable.btn_type_knowledge, backgroundRes(home.findViewById(R.id.knowledgeImg)));
		assertEquals(R.drawable.btn_type_noopsyche, backgroundRes(home.findViewById(R.id.noopsycheImg)));
		assertEquals(R.drawable.button_past_exam_paper_gray, backgroundRes(home.findViewById(R.id.pastExamPaperImg)));
		// The settings button shows the update mark only after a pause and resume.
		controller.pause().resume();
		assertEquals(R.drawable.set_button_style_new, backgroundRes(home.findViewById(R.id.setImg)));

		// The gray past-paper button starts nothing and shows no_question instead.
		assertNull(click(home, R.id.pastExamPaperImg));
		assertEquals(home.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
		// Each kind button starts its screen with its own imgContext: 2 for knowledge, 1 for
		// noopsyche, and 4 for group paper further down.
		assertEquals(2, click(home, R.id.knowledgeImg).getIntExtra("imgContext", 0));
		Intent smart = click(home, R.id.noopsycheImg);
		assertEquals(ChoosePointNodeActivity.class.getName(), smart.getComponent().getClassName());
		assertEquals(1, smart.getIntExtra("imgContext", 0));
		assertEquals(MyExerciseActivity.class.getName(), click(home, R.id.mBtnMyExercise).getComponent().getClassName());
		assertEquals(AbilityAssessActivity.class.getName(), click(home, R.id.mBtnAssessment).getComponent().getClassName());
		// Continue opens AnswerSheetActivity on the unfinished paper and sets the app state to 11.
		Intent resume = click(home, R.id.mBtnContinue);
		assertEquals(AnswerSheetActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals("5001", resume.getStringExtra("paperId"));
		assertEquals(11, GdwxQuestionApplication.getState());

		// the side menu: four projects' subjects; choosing one reloads the kinds and the panel
		ReflectionHelpers.setStaticField(SystemUtils.class, "lastClickTime", -10000L);
		home.findViewById(R.id.showSubjectImg).performClick();
		idle();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.subjectListView);
		// Four project groups, of which group 3 lists six subjects.
		assertEquals(4, menu.getExpandableListAdapter().getGroupCount());
		assertEquals(6, menu.getExpandableListAdapter().getChildrenCount(3));
		View second = menu.getChildAt(2);
		assertEquals("财经法规与会计职业道德", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
		// The row at position 2 holds the subject chosen. Choosing it stores subject 52, reloads
		// the kinds so group paper becomes active, and hides the continue panel.
		menu.performItemClick(second, 2, 1);
		waitUntil(() -> backgroundRes(home.findViewById(R.id.groupPaperImg)) == R.drawable.btn_type_group_paper
				&& panel.getVisibility() == View.GONE);
		assertEquals("52", prefs().getString(SharedPreferenceManager.SUBJECT_ID, null));
		assertEquals("财经法规与会计职业道德", ((TextView) home.findViewById(R.id.mTVSubjectName)).getText().toString());
		Intent group = click(home, R.id.groupPaperImg);
		assertEquals(PastAndGroupExamActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(4, group.getIntExtra("imgContext", 0));
	}

	@Test
	public void guestIsSentToLoginOnFirstPracticeAndSeesNoContinue() throws Exception {
		// Set true first, so the wait below shows the screen cleared it after asking the server.
		UpdateManager.isNewVersion = true;
		ChooseQuestionTypeActivity home = start();
		kindsCome(home);
		// the server's latest version is this app's
		waitUntil(() -> !UpdateManager.isNewVersion);
		controller.pause().resume();
		assertEquals(R.drawable.set_button_style, backgroundRes(home.findViewById(R.id.setImg)));
		assertEquals(View.GONE, home.findViewById(R.id.continueExam).getVisibility());

		// A guest's first practice tap goes to login with trial "-1". A second tap opens
		// ChoosePointNodeActivity, while my-exercise still asks for a login.
		Intent login = click(home, R.id.knowledgeImg);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("-1", login.getStringExtra("trial"));
		assertEquals(ChoosePointNodeActivity.class.getName(), click(home, R.id.knowledgeImg).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(home, R.id.mBtnMyExercise).getComponent().getClassName());
	}

	@Test
	public void sessionTakenElsewhereLogsOut() throws Exception {
		String student = login();
		// Changing the server's session for this student makes the session the app stored stale.
		server.users.get(student).put("sessionId", "another device");
		final ChooseQuestionTypeActivity home = start();
		// The stale session sets LOGGED to false and opens the login screen.
		waitUntil(() -> "false".equals(prefs().getString(SharedPreferenceManager.LOGGED, null)));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, home.findViewById(R.id.continueExam).getVisibility());
		// the kinds stay as they were
		assertEquals(R.drawable.btn_type_group_paper, backgroundRes(home.findViewById(R.id.groupPaperImg)));
	}

	@Test
	public void pastAndGroupPapersLeftOutOfTheKindsHaveNoQuestions() throws Exception {
		login();
		// This kinds reply lists only options 1 and 2, so past and group papers are absent from
		// it.
		server.route("/api/subject_type", p -> "{\"ret\":\"100\",\"st\":{\"chooses\":["
				+ "{\"status\":\"0\",\"option_id\":\"1\"},{\"status\":\"1\",\"option_id\":\"2\"}]}}");
		final ChooseQuestionTypeActivity home = start();
		// The noopsyche button turning gray shows this reply has been applied.
		waitUntil(() -> backgroundRes(home.findViewById(R.id.noopsycheImg)) == R.drawable.button_noopsyche_gray);
		assertNull(click(home, R.id.pastExamPaperImg));
		assertEquals(home.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
		// The absent group-paper kind likewise starts nothing.
		assertNull(click(home, R.id.groupPaperImg));
	}
}
