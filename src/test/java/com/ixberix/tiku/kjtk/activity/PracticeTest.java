package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Knowledge-point and smart practice, answering, and the practice report. */
public class PracticeTest extends PaperTestCase {

	@Test
	public void knowledgePracticeBuildsPaperFromChosenPoints() throws Exception {
		String student = login();
		MainFragmentActivity main = home("51", R.id.knowledgeImg, R.drawable.btn_type_knowledge);
		main.findViewById(R.id.knowledgeImg).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(2, opened.getIntExtra("imgContext", 0));
		ChoosePointNodeActivity choose = org.robolectric.Robolectric.buildActivity(ChoosePointNodeActivity.class, opened)
				.setup().get();
		final ExpandableListView tree = (ExpandableListView) choose.findViewById(R.id.knowledgeList);
		waitUntil(() -> tree.getChildCount() == 2);
		assertEquals("第一章 总论", ((TextView) tree.getChildAt(0).findViewById(R.id.chapterName)).getText().toString());
		assertEquals("0/8", ((TextView) tree.getChildAt(0).findViewById(R.id.questionTotal)).getText().toString());

		CheckBox all = (CheckBox) choose.findViewById(R.id.chooseAll);
		all.performClick();
		idle();
		assertTrue(((CheckBox) tree.getChildAt(1).findViewById(R.id.sectionCheckBox)).isChecked());
		tree.getChildAt(1).findViewById(R.id.sectionCheckBox).performClick();
		idle();
		assertFalse(all.isChecked());
		choose.findViewById(R.id.thirtyQuestions).performClick();
		choose.findViewById(R.id.rL_normal).performClick();

		Intent start = shadowOf(choose).getNextStartedActivity();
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
}
