/*
 * Tests the profile tab's screens: MyExerciseActivity, with its history list and its wrong and
 * collected folders, and AbilityAssessActivity. `start` logs in and opens the home screen, and
 * `practise` creates papers through the answer sheet. `profile` then taps the tab and an item and
 * builds the started activity from the captured intent. The folder pages sit in a view pager; each
 * holds a chapter and point tree in an ExpandableListView, read through `folder`, `tree` and
 * `node`. `MyExerciseActivity.selected` is static, so it is reset before every test.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.stub.PaperApi;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My exercises (history, wrong and collected questions) and the ability assessment, from the profile tab. */
public class MyExerciseTest extends PaperTestCase {

	/**
	 * Set by `start`, which must run before `profile` uses it.
	 */
	private MainFragmentActivity main;

	@Before
	public void resetSelected() {
		// The static index outlives activities, so a value left by an earlier test would change
		// which row is drawn red.
		MyExerciseActivity.selected = -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A logged-in user on the home screen of subject 51. */
	private String start() throws Exception {
		String student = login();
		main = home("51", R.id.knowledgeImg, R.drawable.btn_type_knowledge);
		return student;
	}

	/** A practice on the point: the options tapped (page, option), then submitted or left by back. */
	private void practise(String point, boolean submit, int... taps) throws Exception {
		AnswerSheetActivity sheet = sheet(practice(point));
		// Taps come in pairs of page and option, so the arguments 0, 1, 1, 0 tap option 1 on page
		// 0 and then option 0 on page 1.
		for (int i = 0; i < taps.length; i += 2) {
			option(sheet, taps[i], taps[i + 1]).performClick();
		}
		if (submit) {
			submit(sheet, ExamReportActivity.class);
		} else {
			// Leaving by back press saves the paper as unfinished; idling lets that save run.
			sheet.onBackPressed();
			idle();
		}
	}

	/** The profile tab's item opens its screen. */
	private <T extends Activity> ActivityController<T> profile(int item, Class<T> type) {
		main.findViewById(R.id.rl_third).performClick();
		// The tab switch must complete before the item in it can be clicked.
		idle();
		main.findViewById(item).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the captured intent so that it keeps the intent's extras.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** History row i, drawn as the list draws it. */
	private static View row(MyExerciseActivity my, int i) {
		ListView lv = (ListView) my.findViewById(R.id.mListView);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The folder page (wrong or collected) whose head reads so, once it does. */
	private static View folder(MyExerciseActivity my, final String head) throws Exception {
		// Pages may appear late, so each poll scans every child of the pager for the one whose
		// head text matches; the one-element array lets the lambda record it.
		final ViewGroup pager = (ViewGroup) my.findViewById(R.id.viewPagerMyExercise);
		final View[] page = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.mTvQuesTitle);
				page[0] = t != null && t.getText().toString().equals(head) ? pager.getChildAt(i) : page[0];
			}
			return page[0] != null;
		});
		return page[0];
	}

	private static ExpandableListView tree(View page) {
		return (ExpandableListView) page.findViewById(R.id.mExListView);
	}

	/** The chapter's row, or its point's row when point >= 0. */
	private static View node(View page, int chapter, int point) {
		ExpandableListView lv = tree(page);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// A point below zero asks for the chapter's group view, otherwise the child view of that
		// point.
		return point < 0 ? a.getGroupView(chapter, true, null, lv) : a.getChildView(chapter, point, false, null, lv);
	}

	@Test
	public void historyListsPapersNewestFirstWithTheirActions() throws Exception {
		start();
		practise("51010201", true, 0, 1);
		practise("51020101", false, 0, 0);
		ActivityController<MyExerciseActivity> c = profile(R.id.ll_exercise, MyExerciseActivity.class);
		MyExerciseActivity my = c.get();
		final ListView lv = (ListView) my.findViewById(R.id.mListView);
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// Row 0 is the newest paper, the unfinished 5002; it shows its unfinished mark and no
		// retry button, and its time is the paper's `modifydate`, while the finished row shows
		// `subdate`.
		View open = row(my, 0);
		assertEquals("知识点练习", text(open, R.id.mTvTitle));
		assertEquals(server.paper.papers.get("5002").getString("modifydate"), text(open, R.id.mTvTime));
		assertEquals(View.VISIBLE, open.findViewById(R.id.mTvIsFinish).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.mBtnOnceAgain).getVisibility());
		View done = row(my, 1);
		assertEquals(server.paper.papers.get("5001").getString("subdate"), text(done, R.id.mTvTime));
		assertEquals(View.GONE, done.findViewById(R.id.mBtnContinue).getVisibility());

		open.findViewById(R.id.mBtnContinue).performClick();
		assertEquals(11, GdwxQuestionApplication.getState());
		AnswerSheetActivity sheet = sheet(shadowOf(my).getNextStartedActivity());
		assertEquals("2", sheet.getIntent().getStringExtra("etype"));
		// The answer left on 5002, option 0 of page 0, reloads as checked.
		assertEquals(R.drawable.single_checked, backgroundRes(option(sheet, 0, 0)));
		c.pause().resume();
		// After the resume the row last acted on is drawn red and the others black; `selected`
		// holds that row's index, which is 1 once the report button has been used.
		assertEquals(Color.RED, ((TextView) row(my, 0).findViewById(R.id.mTvTitle)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(my, 1).findViewById(R.id.mTvTitle)).getCurrentTextColor());

		// Checking the analysis sets state 10 and opens the submitted paper with its three
		// questions and the answer B.
		row(my, 1).findViewById(R.id.mBtnCheckAnalysis).performClick();
		assertEquals(10, GdwxQuestionApplication.getState());
		final AnswerSheetActivity analysis = next(my, AnswerSheetActivity.class);
		waitUntil(() -> pages(analysis).size() == 3);
		assertEquals("B", text(pages(analysis).get(0), R.id.mtvUserAnswer));
		assertEquals("知识点练习", text(pages(analysis).get(0), R.id.choiceQuestionType));
		row(my, 1).findViewById(R.id.mBtnCheckReport).performClick();
		final ExamReportActivity report = next(my, ExamReportActivity.class);
		waitUntil(() -> text(report.getWindow().getDecorView(), R.id.mTvRightCount).equals("答对1题"));
		assertEquals(1, MyExerciseActivity.selected);

		// Retrying sets state 12 and creates paper 5003 with its options cleared, while 5001 keeps
		// its own answer B.
		row(my, 1).findViewById(R.id.mBtnOnceAgain).performClick();
		waitUntil(() -> GdwxQuestionApplication.getState() == 12);
		AnswerSheetActivity again = sheet(shadowOf(my).getNextStartedActivity());
		assertEquals("5003", again.getIntent().getStringExtra("paperId"));
		assertEquals(R.drawable.single_btn_style_option, backgroundRes(option(again, 0, 1)));
		option(again, 0, 0).performClick();
		submit(again, ExamReportActivity.class);
		assertEquals("B", PaperApi.questions(server.paper.papers.get("5001")).get(0).getString("userAnswer"));
		assertEquals("0", server.paper.papers.get("5003").getString("userScore"));
		c.pause().resume();
		// The retried paper becomes a third, submitted row on top, drawn red and without a
		// continue button.
		waitUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals(Color.RED, ((TextView) row(my, 0).findViewById(R.id.mTvTitle)).getCurrentTextColor());
		assertEquals(View.GONE, row(my, 0).findViewById(R.id.mBtnContinue).getVisibility());
	}

	@Test
	public void wrongTabGroupsByPointAndCancelTakesQuestionOut() throws Exception {
		String student = start();
		practise("5101", true, 0, 0, 1, 1, 2, 0);
		ActivityController<MyExerciseActivity> c = profile(R.id.ll_exercise, MyExerciseActivity.class);
		MyExerciseActivity my = c.get();
		my.findViewById(R.id.viewErrorQuestion).performClick();
		View page = folder(my, "共3道错题，点击知识点查看");
		assertEquals("第一章 总论", text(node(page, 0, -1), R.id.mTextViewTitle));
		assertEquals("共3题", text(node(page, 0, -1), R.id.mTextViewQuestionTotal));
		assertEquals("会计的基本职能", text(node(page, 0, 0), R.id.mTextViewTitle));
		assertEquals("资产", text(node(page, 0, 1), R.id.mTextViewTitle));
		assertEquals("共2题", text(node(page, 0, 1), R.id.mTextViewQuestionTotal));

		// With chapter 0 expanded, flat position 0 is the chapter, 1 its first point and 2 the
		// second point, so this opens the questions on assets.
		tree(page).performItemClick(null, 2, 0);
		assertEquals(14, GdwxQuestionApplication.getState());
		Intent open = shadowOf(my).getNextStartedActivity();
		assertEquals(Arrays.asList("51010201"), open.getStringArrayListExtra("chooseList"));
		AnswerSheetActivity card = sheet(open);
		assertEquals("错题卡", text(card.getWindow().getDecorView(), R.id.tvAnswerSheet));
		assertEquals(2, pages(card).size());
		assertEquals("资产", text(pages(card).get(0), R.id.choiceQuestionType));
		// On the wrong-question card this button takes the question out of the wrong book, leaving
		// two on the server.
		card.findViewById(R.id.mEnshrineQuestion).performClick();
		waitForToast("已移出错题本");
		assertEquals(new HashSet<String>(Arrays.asList("10002", "10004")), server.paper.wrongs.get(student));
		c.pause().resume();
		page = folder(my, "共2道错题，点击知识点查看");
		// The folder reloads on resume: two wrong questions, one of them left under the assets
		// point.
		assertEquals("共1题", text(node(page, 0, 1), R.id.mTextViewQuestionTotal));
	}

	@Test
	public void collectedTabSaysWhenEmptyThenListsStarredQuestions() throws Exception {
		start();
		ActivityController<MyExerciseActivity> c = profile(R.id.ll_exercise, MyExerciseActivity.class);
		MyExerciseActivity my = c.get();
		my.findViewById(R.id.viewCollectQuestion).performClick();
		// The empty collected folder shows the `see_collect` wording as its head.
		folder(my, my.getString(R.string.see_collect));
		AnswerSheetActivity sheet = sheet(practice("51020101"));
		sheet.findViewById(R.id.mEnshrineQuestion).performClick();
		// The student's favourites are the only set the server holds, so the first one in
		// `favorites` is theirs.
		waitUntil(() -> server.paper.favorites.values().iterator().next().contains("10003"));

		c.pause().resume();
		View page = folder(my, "共1道收藏题，点击知识点查看");
		assertEquals("第二章 会计科目与账户", text(node(page, 0, -1), R.id.mTextViewTitle));
		assertEquals("会计科目的分类", text(node(page, 0, 0), R.id.mTextViewTitle));
		// Flat position 1 is the first point of the expanded chapter; opening it sets state 17.
		tree(page).performItemClick(null, 1, 0);
		assertEquals(17, GdwxQuestionApplication.getState());
		AnswerSheetActivity card = sheet(shadowOf(my).getNextStartedActivity());
		assertEquals("收藏卡", text(card.getWindow().getDecorView(), R.id.tvAnswerSheet));
		assertEquals(1, pages(card).size());
		assertEquals("会计科目的分类", text(pages(card).get(0), R.id.choiceQuestionType));
	}

	@Test
	public void abilityAssessmentFromSubmissionsOrEmptyWording() throws Exception {
		start();
		final AbilityAssessActivity none = profile(R.id.ll_evaluation, AbilityAssessActivity.class).get();
		final View noneView = none.getWindow().getDecorView();
		// Before any submission the advice reads `no_exercise`.
		waitUntil(() -> text(noneView, R.id.mTVAssessSuggest).equals(none.getString(R.string.no_exercise)));
		// Two submissions of two questions each give the total of 4 questions checked below.
		practise("51010201", true, 0, 1, 1, 0);
		practise("51020101", true, 0, 1, 1, 0);

		final View v = profile(R.id.ll_evaluation, AbilityAssessActivity.class).get().getWindow().getDecorView();
		waitUntil(() -> text(v, R.id.mTVMyScore).length() > 0);
		// The report time is the `subdate` of the latest submission, 5002.
		assertEquals("报告时间：" + server.paper.papers.get("5002").getString("subdate"), text(v, R.id.mTVExporeTime));
		assertEquals("预测分数：43分", text(v, R.id.mTVMyScore));
		assertEquals("做题总量：4题", text(v, R.id.mTVQuestionTotal));
		assertEquals("基础薄弱，离及格还有差距，建议系统复习教材。", text(v, R.id.mTVAssessSuggest));
		assertEquals("错题最多的是“第一章 总论”，建议先复习这一章，再到我的练习中回顾错题。", text(v, R.id.mTVStudySuggest));
		ViewGroup chart = (ViewGroup) v.findViewById(R.id.maChart);
		assertEquals(2, chart.getChildCount());
		// Each bar in the chart is a group of a number label, the bar and the paper's title.
		ViewGroup first = (ViewGroup) chart.getChildAt(0);
		ViewGroup second = (ViewGroup) chart.getChildAt(1);
		assertEquals("1", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("2", ((TextView) second.getChildAt(0)).getText().toString());
		assertEquals("知识点练习", ((TextView) second.getChildAt(2)).getText().toString());
		// Only the ratio is checked: the second bar is twice as tall as the first.
		assertEquals(second.getChildAt(1).getLayoutParams().height, 2 * first.getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void outOfSessionMyExercisesLogsOut() throws Exception {
		String student = login();
		// The changed session id makes the server reject the student's session, so the screen
		// toasts and opens LoginActivity.
		server.users.get(student).put("sessionId", "another-device");
		MyExerciseActivity my = Robolectric.setupActivity(MyExerciseActivity.class);
		waitForToast("您的账号已在其他设备登录，请重新登录");
		next(my, LoginActivity.class);
	}
}
