/*
 * Loads one paper's report by posting its pdid with the student's session and turns the ret 100
 * answer into a Report. From it the screen fills the hand-in time, the question count, the summed
 * right count and the answer card. The request, parsing, card numbering and analysis opening are
 * package-level static helpers taking any BaseActivity, so another activity can use them too.
 * mReport stays null until a load succeeds, and the two analysis buttons do nothing before then.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.QuestionArray;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.Report;
import com.ixberix.tiku.kjtk.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习报告: the server's result of a submitted practice paper (extra paperId): when it was handed
 * in, how many questions, how many right, and the answer card in right and wrong. Wrong and all
 * analysis reopen the paper in AnswerSheetActivity (states 7 and 8).
 */
public class ExamReportActivity extends BaseActivity {

	private String mPaperId;
	private Report mReport;
	private AnswerSheetCardAdapter mCardAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exam_report);
		addTextInTitle(R.string.from_report);
		mPaperId = getIntent().getStringExtra("paperId");
		mCardAdapter = new AnswerSheetCardAdapter(this);
		((GridView) findViewById(R.id.mAnswerSheetGridView)).setAdapter(mCardAdapter);
		findViewById(R.id.mBtnAnalysis).setOnClickListener(this);
		findViewById(R.id.mBtnALLAnalysis).setOnClickListener(this);
		accessNetwork();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void downloadData() {
		final List<Map<String, String>> postList = reportRequest(this, mPaperId);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_REPORT, postList);
			}

			@Override
			protected void onPostExecute(String str) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				// A null report covers a failed request, a ret other than 100 and any missing key
				// alike.
				mReport = parseReport(str);
				if (mReport == null) {
					getWrongLoginInfo(str);
					return;
				}
				((TextView) findViewById(R.id.mTvSubTime)).setText(String.format(
						getString(R.string.sub_time), mReport.getModifydate()));
				((TextView) findViewById(R.id.mTvQuestionTotal)).setText(String.format(
						getString(R.string.question_count), mReport.getItemCount()));
				// Right answers are summed from each question group's rightCount string.
				int right = 0;
				for (QuestionArray group : mReport.getqArray()) {
					right += Integer.parseInt(group.getRightCount());
				}
				((TextView) findViewById(R.id.mTvRightCount)).setText(String.format(
						getString(R.string.right_num), right + ""));
				// Numbers the card 1..n across all groups before the adapter shows it.
				mCardAdapter.replaceAll(cardQuestions(mReport));
			}
		}.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		if (mReport != null) {
			// Any click other than the wrong-analysis button opens the full analysis.
			openAnalysis(this, mReport, mPaperId, v.getId() == R.id.mBtnAnalysis ? Cosnt.BTN_EXAM_ERROR
					: Cosnt.BTN_EXAM_ALL);
		}
	}

	/** The report request for a paper, as the stored student. */
	static List<Map<String, String>> reportRequest(BaseActivity activity, String paperId) {
		List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pdid", paperId);
		map.put("studentId", activity.getAESSharedPreData(activity, "studentId", "-1"));
		map.put("sessionId", activity.sessionId);
		map.put("source", "15");
		postList.add(map);
		return postList;
	}

	/** The report in a ret 100 answer, else null. */
	static Report parseReport(String str) {
		try {
			JSONObject o = new JSONObject(str);
			// Any other ret, a malformed reply or a missing key gives null, and nothing here tells
			// them apart.
			if (o.getInt("ret") != 100) {
				return null;
			}
			JSONObject r = o.getJSONObject("report");
			List<QuestionArray> groups = new ArrayList<QuestionArray>();
			JSONArray qArray = r.getJSONArray("qArray");
			for (int i = 0; i < qArray.length(); i++) {
				JSONObject g = qArray.getJSONObject(i);
				List<Question> questions = new ArrayList<Question>();
				JSONArray qs = g.getJSONArray("questionList");
				for (int j = 0; j < qs.length(); j++) {
					JSONObject q = qs.getJSONObject(j);
					// Only the per-answer fields come from the report; the rest of each Question
					// is left empty or null.
					questions.add(new Question(q.getString("ID"), q.getString("ExamID"), q.getString("userAnswer"),
							q.getString("scoreses"), q.getString("userScore"), q.getString("isture"),
							q.getString("type"), "", null, null, null, "", "", ""));
				}
				groups.add(new QuestionArray(g.getString("id"), g.getString("questionArrayType"),
						g.getString("len"), g.getString("lens"), g.getString("rightCount"),
						g.getString("examtype"), g.getString("usertypesocre"), g.getString("typesocre"),
						g.getString("typepercentum"), questions));
			}
			return new Report(r.getString("id"), r.getString("score"), r.getString("modifydate"),
					r.getString("type"), r.getString("itemCount"), groups, r.getString("userScore"),
					r.getString("avgnum"), r.getString("jb"), r.getString("pnum"), r.getString("passscore"),
					r.getString("highest"));
		} catch (Exception e) {
			return null;
		}
	}

	/** All questions in paper order, numbered from 1 for the answer card. */
	static List<Question> cardQuestions(Report report) {
		List<Question> list = new ArrayList<Question>();
		for (QuestionArray group : report.getqArray()) {
			for (Question q : group.getmQuestionList()) {
				// Sets paperIndex on the report's own Question objects: groups of 3 and 2 get 1,
				// 2, 3 and then 4, 5, and numbering restarts at 1 on every call.
				q.paperIndex = list.size() + 1 + "";
				list.add(q);
			}
		}
		return list;
	}

	/**
	 * Opens the paper's analysis in the given state; the wrong analysis only when a question was
	 * not answered right.
	 */
	static void openAnalysis(BaseActivity activity, Report report, String paperId, int state) {
		if (state == Cosnt.BTN_EXAM_ERROR || state == Cosnt.BTN_MOLD_ERROR) {
			int wrong = 0;
			for (Question q : cardQuestions(report)) {
				// Any isTrue other than "1" counts as wrong, including unanswered questions.
				wrong += "1".equals(q.getmIsTrue()) ? 0 : 1;
			}
			if (wrong == 0) {
				activity.mToastManager.show(R.string.no_wrong_question);
				return;
			}
		}
		// The state is set globally before AnswerSheetActivity starts, because that activity
		// receives only the paper id.
		GdwxQuestionApplication.setState(state);
		Intent intent = new Intent();
		intent.putExtra("paperId", paperId);
		activity.startActivity(intent, AnswerSheetActivity.class);
	}
}
