/*
 * Covers practice from the knowledge-point tree and from smart practice: choosing points or
 * question kinds in ChoosePointNodeActivity, the intent it sends, and the paper the stub server
 * builds from it. Tests then answer on AnswerSheetActivity through the PaperTestCase helpers and
 * follow the result into starring, corrections, the report, and the wrong and full analyses.
 * Several tests read the sheet's static pager, card adapter and ChoosePointNodeActivity's static
 * node list, which is why the base class resets statics before each test. Subject 51 has
 * questions; subject 53 has smart practice closed.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixberix.stub.PaperApi;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Node;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Knowledge-point and smart practice, answering, and the practice report. */
public class PracticeTest extends PaperTestCase {

	@Test
	public void knowledgePracticeBuildsPaperFromChosenPoints() throws Exception {
		String student = login();
		MainFragmentActivity main = home("51", R.id.knowledgeImg, R.drawable.btn_type_knowledge);
		main.findViewById(R.id.knowledgeImg).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The knowledge button opens the chooser with imgContext 2.
		assertEquals(2, opened.getIntExtra("imgContext", 0));
		ChoosePointNodeActivity choose = Robolectric.buildActivity(ChoosePointNodeActivity.class, opened)
				.setup().get();
		final ExpandableListView tree = (ExpandableListView) choose.findViewById(R.id.knowledgeList);
		waitUntil(() -> tree.getChildCount() == 2);
		assertEquals("第一章 总论", ((TextView) tree.getChildAt(0).findViewById(R.id.chapterName)).getText().toString());
		// The first chapter has 8 questions, none yet done.
		assertEquals("0/8", ((TextView) tree.getChildAt(0).findViewById(R.id.questionTotal)).getText().toString());

		CheckBox all = (CheckBox) choose.findViewById(R.id.chooseAll);
		all.performClick();
		idle();
		// Choose-all ticks every chapter row; unticking the second chapter then clears choose-all.
		assertTrue(((CheckBox) tree.getChildAt(1).findViewById(R.id.sectionCheckBox)).isChecked());
		tree.getChildAt(1).findViewById(R.id.sectionCheckBox).performClick();
		idle();
		assertFalse(all.isChecked());
		choose.findViewById(R.id.thirtyQuestions).performClick();
		choose.findViewById(R.id.rL_normal).performClick();

		Intent start = shadowOf(choose).getNextStartedActivity();
		// Only the first chapter's id remains chosen. Thirty questions are asked for, but the
		// chapter has 8, so the sheet has 8 pages.
		assertEquals(Arrays.asList("5101"), start.getStringArrayListExtra("chooseList"));
		assertEquals("30", start.getStringExtra("questionTotal"));
		assertEquals("2", start.getStringExtra("etype"));
		AnswerSheetActivity sheet = sheet(start);
		assertEquals(8, pages(sheet).size());
		View first = pages(sheet).get(0);
		assertEquals("1", ((TextView) first.findViewById(R.id.questionId)).getText().toString());
		assertEquals("/8", ((TextView) first.findViewById(R.id.questionCounts)).getText().toString());
		JSONObject paper = server.paper.papers.get("5001");
		assertEquals(student, paper.getString("studentId"));
		assertEquals("2", paper.getString("etype"));
	}

	@Test
	public void answeringByKindWithCardAndTimer() throws Exception {
		login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("5101", "5102"));
		List<Question> qs = questions(sheet);
		assertEquals(10, qs.size());
		// A single-choice tap stores B and moves the pager on to page 1.
		option(sheet, 0, 1).performClick();
		assertEquals("B", qs.get(0).getmUserAnswer());
		assertEquals(1, AnswerSheetActivity.mTabPager.getCurrentItem());
		// Multiple-choice taps toggle: A on, D on, B on, D off, D on, leaving A, B and D stored in
		// letter order.
		for (int letter : new int[] { 0, 3, 1, 3, 3 }) {
			option(sheet, 3, letter).performClick();
		}
		assertEquals("A,B,D", qs.get(3).getmUserAnswer());
		option(sheet, 6, 1).performClick();
		// On a true/false page the second option is stored as "0".
		assertEquals("0", qs.get(6).getmUserAnswer());
		fill(sheet, 8, "非流动");
		assertEquals("非流动", qs.get(8).getmUserAnswer());
		assertEquals("修改", ((TextView) pages(sheet).get(8).findViewById(R.id.mFillBlanksConfirmTextView)).getText());
		// answered questions, their chosen options included, can be serialized
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(qs.get(0));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(qs.get(3));

		View card = card(sheet);
		// The card sits on screen while shown; picking cell 4 jumps to that page and slides the
		// card off (top below zero).
		assertTrue(card.getTop() >= 0);
		GridView cells = (GridView) card.findViewById(R.id.sheetCardGridView);
		assertEquals(R.drawable.question_num_done, backgroundRes(cells.getChildAt(3).findViewById(R.id.sheetCardItemView)));
		assertEquals(R.drawable.question_num, backgroundRes(cells.getChildAt(4).findViewById(R.id.sheetCardItemView)));
		cells.performItemClick(cells.getChildAt(4), 4, 4);
		idle();
		assertEquals(4, AnswerSheetActivity.mTabPager.getCurrentItem());
		assertTrue(card.getTop() < 0);

		TextView timer = (TextView) sheet.findViewById(R.id.timerTextView);
		String before = timer.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The practice timer counts up: idling 3 seconds adds exactly 3 seconds to the shown time.
		assertEquals(LocalTime.parse(before).plusSeconds(3), LocalTime.parse(timer.getText()));

		card(sheet).findViewById(R.id.btnConfirmAnswerSheet).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Answered so far are pages 0, 3, 6 and 8, so 4 of 10 are done and 6 remain.
		assertEquals("本卷共10题，已完成4题，还有6题未完成，确定交卷吗？",
				((TextView) confirm.findViewById(R.id.mTvTitleDia)).getText().toString());
		confirm.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(confirm.isShowing());
		// Cancel closes the dialog without submitting, so the server paper stays at status "0".
		assertEquals("0", server.paper.papers.get("5001").getString("status"));
	}

	@Test
	public void starCollectsOnServerAndCorrectionIsSent() throws Exception {
		String student = login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		View star = sheet.findViewById(R.id.mEnshrineQuestion);
		star.performClick();
		// The first tap adds question 10001 to the student's favorites on the server and shows the
		// selected star.
		waitUntil(() -> server.paper.favorites.get(student) != null && server.paper.favorites.get(student).contains("10001"));
		assertEquals(R.drawable.title_star_selected, backgroundRes(sheet.findViewById(R.id.mEnshrineQuestionImg)));
		Thread.sleep(900); // a second tap within 800 ms counts as a double click
		star.performClick();
		waitUntil(() -> server.paper.favorites.get(student).isEmpty());
		// The second tap removes it again and shows the collect-cancelled toast.
		assertEquals(sheet.getString(R.string.collect_cancel), ShadowToast.getTextOfLatestToast());

		sheet.findViewById(R.id.mViewCorrect).performClick();
		CorrectActivity correct = next(sheet, CorrectActivity.class);
		correct.findViewById(R.id.mBtnSubmit).performClick();
		// Submitting a correction with no reason ticked is refused with a toast.
		assertEquals(correct.getString(R.string.fill_wrong_info), ShadowToast.getTextOfLatestToast());
		((CheckBox) correct.findViewById(R.id.mBoxWrongAnswer)).setChecked(true);
		((CheckBox) correct.findViewById(R.id.mBoxOtherError)).setChecked(true);
		((EditText) correct.findViewById(R.id.mEdtTxUser)).setText("答案应为B");
		correct.findViewById(R.id.mBtnSubmit).performClick();
		waitUntil(() -> correct.isFinishing());
		JSONObject sent = server.paper.corrections.get(0);
		assertEquals("10001", sent.getString("examId"));
		// The two ticked boxes are sent as reasons "2,6" with the typed text and the question id.
		assertEquals("2,6", sent.getString("reasons"));
		assertEquals("答案应为B", sent.getString("content"));
		assertEquals(student, sent.getString("studentId"));
	}

	@Test
	public void submittedPracticeOpensReportAndAnalyses() throws Exception {
		String student = login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("5101", "5102"));
		// Answers pages 0, 1, 3, 6 and 9. Only page 1 (C where A is right) is wrong, so the padded
		// " 监督 " is among the 4 right.
		option(sheet, 0, 1).performClick();
		option(sheet, 1, 2).performClick();
		for (int letter : new int[] { 0, 1, 3 }) {
			option(sheet, 3, letter).performClick();
		}
		option(sheet, 6, 1).performClick();
		fill(sheet, 9, " 监督 ");
		ExamReportActivity report = submit(sheet, ExamReportActivity.class);
		final TextView right = (TextView) report.findViewById(R.id.mTvRightCount);
		waitUntil(() -> right.getText().length() > 0);
		assertEquals("答对4题", right.getText().toString());
		assertEquals("共10题", ((TextView) report.findViewById(R.id.mTvQuestionTotal)).getText().toString());
		JSONObject paper = server.paper.papers.get("5001");
		assertEquals("交卷时间：" + paper.getString("subdate"),
				((TextView) report.findViewById(R.id.mTvSubTime)).getText().toString());
		assertEquals("6", paper.getString("userScore"));
		// Only the wrong question 10002 joins the student's wrong set; unanswered ones do not.
		assertEquals(new HashSet<String>(Arrays.asList("10002")), server.paper.wrongs.get(student));
		GridView cells = (GridView) report.findViewById(R.id.mAnswerSheetGridView);
		// The first cells show right (green), wrong (red) and unanswered (plain).
		int[] looks = { R.drawable.question_num_green, R.drawable.question_num_red, R.drawable.question_num };
		for (int i = 0; i < looks.length; i++) {
			assertEquals(looks[i], backgroundRes(cells.getChildAt(i).findViewById(R.id.sheetCardItemView)));
		}

		report.findViewById(R.id.mBtnAnalysis).performClick();
		AnswerSheetActivity wrong = next(report, AnswerSheetActivity.class);
		// Wrong analysis lists the 6 questions not answered right (10 minus 4), with state 7.
		waitUntil(() -> pages(wrong).size() == 6);
		assertEquals(7, GdwxQuestionApplication.getState());
		View page = pages(wrong).get(0);
		assertEquals("C", ((TextView) page.findViewById(R.id.mtvUserAnswer)).getText().toString());
		assertEquals("A", ((TextView) page.findViewById(R.id.mtvRightAnswer)).getText().toString());
		assertEquals(R.drawable.wrong_icon, backgroundRes(page.findViewById(R.id.mImgWrong)));
		wrong.findViewById(R.id.mViewCorrect).performClick();
		// Correction from the analysis targets the question on the shown page, 10002.
		assertEquals("10002", shadowOf(wrong).getNextStartedActivity().getStringExtra("examId"));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.mWVAnswerAnalysis)).getLastLoadDataWithBaseURL().data
				.contains("会计核算和会计监督"));

		report.findViewById(R.id.mBtnALLAnalysis).performClick();
		AnswerSheetActivity all = next(report, AnswerSheetActivity.class);
		// Full analysis shows all 10 pages with state 8; the true/false answer stored as "0" is
		// shown as "X".
		waitUntil(() -> pages(all).size() == 10);
		assertEquals(8, GdwxQuestionApplication.getState());
		assertEquals(R.drawable.right_icon, backgroundRes(pages(all).get(0).findViewById(R.id.mImgWrong)));
		assertEquals("X", ((TextView) pages(all).get(6).findViewById(R.id.mtvUserAnswer)).getText().toString());
	}

	@Test
	public void smartPracticeTakesChosenKindsAndClosedOneSaysNoQuestion() throws Exception {
		login();
		// On subject 53 the smart button is grey: a tap only toasts no_question and starts
		// nothing.
		MainFragmentActivity closed = home("53", R.id.noopsycheImg, R.drawable.button_noopsyche_gray1);
		closed.findViewById(R.id.noopsycheImg).performClick();
		assertEquals(closed.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(closed).getNextStartedActivity());

		MainFragmentActivity main = home("51", R.id.noopsycheImg, R.drawable.btn_type_noopsyche);
		main.findViewById(R.id.noopsycheImg).performClick();
		ChoosePointNodeActivity choose = next(main, ChoosePointNodeActivity.class);
		TextView choice = (TextView) choose.findViewById(R.id.choiceTypeText);
		assertEquals("题型：单选 多选 判断 填空；范围：全部题目", choice.getText().toString());
		choose.findViewById(R.id.editNoopsycheBtn).performClick();
		assertTrue(choose.findViewById(R.id.noopsycheView).isShown());
		choose.findViewById(R.id.multipleChoiceBox).performClick();
		choose.findViewById(R.id.fillBlanksBox).performClick();
		choose.findViewById(R.id.confirmNoopsycheBtn).performClick();
		// Unticking multiple choice and fill-blank leaves single choice and true/false, sent as
		// items_type "1,3".
		assertEquals("题型：单选 判断；范围：全部题目", choice.getText().toString());
		final ExpandableListView tree = (ExpandableListView) choose.findViewById(R.id.knowledgeList);
		waitUntil(() -> tree.getChildCount() == 2);
		choose.findViewById(R.id.chooseAll).performClick();
		choose.findViewById(R.id.rL_normal).performClick();

		Intent start = shadowOf(choose).getNextStartedActivity();
		assertEquals("1", start.getStringExtra("etype"));
		assertEquals("1,3", start.getStringExtra("items_type"));
		AnswerSheetActivity sheet = sheet(start);
		// Smart practice uses etype "1", and the server paper keeps it; the chosen kinds give 6
		// pages.
		assertEquals(6, pages(sheet).size());
		assertEquals("1", server.paper.papers.get("5001").getString("etype"));
	}

	@Test
	public void doneQuestionsCountInTreeAndFilterSmartPractice() throws Exception {
		login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity first = sheet(practice("51020101"));
		option(first, 0, 1).performClick();
		option(first, 1, 0).performClick();
		// Both questions of point 51020101 are answered and the paper is submitted, so they count
		// as done.
		submit(first, ExamReportActivity.class);

		ChoosePointNodeActivity choose = Robolectric.buildActivity(ChoosePointNodeActivity.class,
				new Intent().putExtra("imgContext", 2)).setup().get();
		final ExpandableListView tree = (ExpandableListView) choose.findViewById(R.id.knowledgeList);
		waitUntil(() -> tree.getChildCount() == 2);
		// The second chapter's row now reads 2 of 2 done.
		assertEquals("2/2", ((TextView) tree.getChildAt(1).findViewById(R.id.questionTotal)).getText().toString());

		// With from "2" the paper holds 2 pages; with from "1" the same chapter leaves nothing, so
		// the sheet toasts choose_other_point and closes.
		AnswerSheetActivity done = sheet(practice("5101", "5102").putExtra("etype", "1").putExtra("from", "2"));
		assertEquals(2, pages(done).size());
		AnswerSheetActivity none = Robolectric.buildActivity(AnswerSheetActivity.class,
				practice("5102").putExtra("etype", "1").putExtra("from", "1")).setup().get();
		waitForToast(none.getString(R.string.choose_other_point));
		assertTrue(none.isFinishing());
	}

	@Test
	public void rowsToggleOffTheirBoxesAndAnOpenSectionIndexSparesAShorterChapter() throws Exception {
		// No login here: the tree and its selection work for a guest.
		GdwxQuestionApplication.subjectId = "51";
		ChoosePointNodeActivity choose = Robolectric.buildActivity(ChoosePointNodeActivity.class,
				new Intent().putExtra("imgContext", 2)).setup().get();
		final ExpandableListView tree = (ExpandableListView) choose.findViewById(R.id.knowledgeList);
		waitUntil(() -> tree.getChildCount() == 2);
		// Expanding chapter 0 puts a nested list of its two sections at tree row 1.
		tree.expandGroup(0);
		waitUntil(() -> ((ViewGroup) tree.getChildAt(1)).getChildCount() == 2);
		// a tap on a section's count selects it and its points
		((ViewGroup) tree.getChildAt(1)).getChildAt(1).findViewById(R.id.rl).performClick();
		idle();
		Node section = ChoosePointNodeActivity.listPointNode.get(0).getmNodeList().get(1);
		assertTrue(section.bmNodeSecleted);
		assertTrue(section.getmNodeList().get(0).bmNodeSecleted);
		// the section opens; a tap on its first point's count takes that point off
		((ExpandableListView) tree.getChildAt(1)).expandGroup(1);
		// Opening section 1 inserts its points after it, so row 2 is its first point.
		waitUntil(() -> ((ViewGroup) tree.getChildAt(1)).getChildCount() == 4);
		((ViewGroup) tree.getChildAt(1)).getChildAt(2).findViewById(R.id.rl).performClick();
		idle();
		assertFalse(section.getmNodeList().get(0).bmNodeSecleted);
		// Taking one point off also clears the section's own selection.
		assertFalse(section.bmNodeSecleted);
		// the second chapter has one section only; a tap on its count selects it
		tree.collapseGroup(0);
		tree.expandGroup(1);
		waitUntil(() -> tree.getChildCount() == 3 && ((ViewGroup) tree.getChildAt(2)).getChildCount() == 1);
		tree.getChildAt(1).findViewById(R.id.rl).performClick();
		assertTrue(ChoosePointNodeActivity.listPointNode.get(1).bSelected);
	}

	@Test
	public void questionOfNoKnownTypeLeavesCardAndStarToTheShownOnes() throws Exception {
		String student = login();
		GdwxQuestionApplication.subjectId = "51";
		sheet(practice("51010201"));
		// Clearing the first question's type makes it unknown to the sheet when the saved paper is
		// reopened.
		PaperApi.questions(server.paper.papers.get("5001")).get(0).put("type", JSONObject.NULL);
		GdwxQuestionApplication.setState(11);
		AnswerSheetActivity again = sheet(new Intent().putExtra("paperId", "5001"));
		assertEquals(2, pages(again).size());
		// Only the 2 shown questions get pages and card cells.
		assertEquals(2, AnswerSheetActivity.mAnswerSheetCardAdapter.getCount());
		again.findViewById(R.id.mEnshrineQuestion).performClick();
		waitUntil(() -> server.paper.favorites.get(student) != null && !server.paper.favorites.get(student).isEmpty());
		// The star acts on the first shown question, 10004, not on the hidden one.
		assertEquals(new HashSet<String>(Arrays.asList("10004")), server.paper.favorites.get(student));
	}

	@Test
	public void failedSubmitClosesTheProgressDialog() throws Exception {
		login();
		GdwxQuestionApplication.subjectId = "51";
		AnswerSheetActivity sheet = sheet(practice("51010201"));
		// With the server down, the submit fails; the toast appears and the progress dialog must
		// be closed.
		server.setDown(true);
		confirmSubmit(sheet);
		waitForToast(sheet.getString(R.string.no_net_exception));
		assertFalse(ReflectionHelpers.<Dialog>getField(sheet, "mProgressDialog").isShowing());
	}
}
