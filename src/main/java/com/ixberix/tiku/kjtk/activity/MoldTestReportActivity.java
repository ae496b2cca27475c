/*
 * Shows the server's report for one paper: onCreate sets up the answer-card grid and the two
 * analysis buttons, then ends with accessNetwork. The overridden downloadData posts the request
 * that ExamReportActivity.reportRequest builds and parses the reply with
 * ExamReportActivity.parseReport. The parsed Report is kept in mReport, which fills the score
 * lines, the per-kind lines and the card, and which onClick needs before it opens an analysis.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.QuestionArray;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.Report;
import com.ixberix.tiku.kjtk.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 模考报告: the server's result of a submitted past or assembled paper (extra paperId): the score,
 * the average, the share of examinees beaten, the ranking and a line per kind of question, with
 * the answer card. Wrong and all analysis reopen the paper in AnswerSheetActivity (states 15, 16).
 */
public class MoldTestReportActivity extends BaseActivity {

	/**
	 * Indexed by a question group's type read as an int, so index 0 is a blank placeholder; for
	 * example, type "2" gives 多选题.
	 */
	private static final String[] KIND_NAMES = { "", "单选题", "多选题", "判断题", "填空题" };
	/**
	 * There are at most four per-kind lines, one TextView per group in the order the report lists
	 * them.
	 */
	private static final int[] ROWS = { R.id.list1, R.id.list2, R.id.list3, R.id.list4 };

	private String mPaperId;
	/**
	 * Null until a reply parses, and stays null if parsing fails; onClick does nothing while it is
	 * null.
	 */
	private Report mReport;
	private AnswerSheetCardAdapter mCardAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mold_test_report);
		addTextInTitle(R.string.reportMoldTest);
		mPaperId = getIntent().getStringExtra("paperId");
		mCardAdapter = new AnswerSheetCardAdapter(this);
		((GridView) findViewById(R.id.mGVAnswerSheet)).setAdapter(mCardAdapter);
		findViewById(R.id.mBtnWrongAnalysis).setOnClickListener(this);
		findViewById(R.id.mBtnAllAnalysis).setOnClickListener(this);
		accessNetwork();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void downloadData() {
		// Built on the main thread by ExamReportActivity, so both report screens send the same
		// request for a paperId.
		final List<Map<String, String>> postList = ExamReportActivity.reportRequest(this, mPaperId);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_REPORT, postList);
			}

			@Override
			protected void onPostExecute(String str) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				// A null Report means the reply could not be read, so the raw reply goes to
				// getWrongLoginInfo and nothing on the screen is filled.
				mReport = ExamReportActivity.parseReport(str);
				if (mReport == null) {
					getWrongLoginInfo(str);
					return;
				}
				try {
					// The beat share and ranking are read straight from the reply's report object.
					// A missing key stops the remaining score lines, but the catch covers only
					// this block, so the kind lines and the card are still filled.
					JSONObject r = new JSONObject(str).getJSONObject("report");
					text(R.id.mTVYourScore, R.string.your_score, mReport.getUserScore(), mReport.getScore());
					text(R.id.mTVAvgScore, R.string.score_avg, mReport.getAvgnum());
					text(R.id.mTVBeatProbability, R.string.beat_probability, r.getString("beat"));
					text(R.id.mTVAllRanking, R.string.all_ranking, r.getString("ranking"), mReport.getPnum());
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<QuestionArray> groups = mReport.getqArray();
				// With two groups, list1 and list2 are filled and list3 and list4 are hidden.
				// Groups beyond the fourth are never shown.
				for (int i = 0; i < ROWS.length; i++) {
					TextView row = (TextView) findViewById(ROWS[i]);
					if (i < groups.size()) {
						QuestionArray g = groups.get(i);
						// The mold_right format receives its arguments in this order: kind name,
						// number of questions, number right, the user's score for the kind, and
						// the kind's full score.
						row.setText(String.format(getString(R.string.mold_right),
								KIND_NAMES[Integer.parseInt(g.getmQuestionArrayType())], g.getLen(),
								g.getRightCount(), g.getUsertypesocre(), g.getTypesocre()));
					} else {
						row.setVisibility(View.GONE);
					}
				}
				// The card comes from the same Report, so its cells follow
				// ExamReportActivity.cardQuestions' order.
				mCardAdapter.replaceAll(ExamReportActivity.cardQuestions(mReport));
			}
		}.execute((Void) null);
	}

	/**
	 * Formats the string resource with the given arguments and writes the result into the
	 * TextView.
	 */
	private void text(int viewId, int formatId, Object... args) {
		((TextView) findViewById(viewId)).setText(String.format(getString(formatId), args));
	}

	@Override
	public void onClick(View v) {
		if (mReport != null) {
			// The wrong-analysis button maps to BTN_MOLD_ERROR and any other clicked view maps to
			// BTN_MOLD_ALL; the paperId is passed along so the analysis reopens this paper.
			ExamReportActivity.openAnalysis(this, mReport, mPaperId,
					v.getId() == R.id.mBtnWrongAnalysis ? Cosnt.BTN_MOLD_ERROR : Cosnt.BTN_MOLD_ALL);
		}
	}
}
