/*
 * Fetches the student's ability assessment for the current subject and project and shows it.
 * downloadData posts the stored student id, session, subject, project and source 15 off the UI
 * thread. Back on the UI thread, onPostExecute either shows no_exercise for ret 101 or reads data
 * into an AbilityAssess, which show() writes into the text views and the bar chart. Every parse or
 * view failure lands in the one catch, which hands the raw reply to getWrongLoginInfo. The
 * progress dialog is dismissed first, whatever the reply.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.AbilityAssess;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.TrendAnalysis;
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
 * 能力评估: what the server makes of the student's submitted papers in the subject: when (the last
 * submission), the predicted score, how many questions were answered, the assessment and study
 * suggestions, and the recent papers' scores as bars in maChart. With no submission (ret 101) the
 * assessment says no_exercise.
 */
public class AbilityAssessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_competent_assessment);
		addTextInTitle(R.string.ability_assess);
		accessNetwork();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void downloadData() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", getAESSharedPreData(this, "studentId", "-1"));
		map.put("sessionId", sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("source", "15");
		postList.add(map);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_ABILITY_ASSESS, postList);
			}

			@Override
			protected void onPostExecute(String str) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				try {
					JSONObject o = new JSONObject(str);
					// Ret 101 changes only the assessment line and reads no data object, so every
					// other view stays as laid out.
					if (o.getInt("ret") == 101) {
						((TextView) findViewById(R.id.mTVAssessSuggest)).setText(R.string.no_exercise);
						return;
					}
					JSONObject d = o.getJSONObject("data");
					List<TrendAnalysis> trend = new ArrayList<TrendAnalysis>();
					JSONArray list = d.getJSONArray("trendList");
					for (int i = 0; i < list.length(); i++) {
						JSONObject t = list.getJSONObject(i);
						// Scores stay strings here and show() parses them, so a non-numeric score
						// throws inside this try and ends in getWrongLoginInfo.
						trend.add(new TrendAnalysis(t.getString("paperId"), t.getString("title"), t.getString("score")));
					}
					// This backend recommends no course.
					show(new AbilityAssess(d.getString("reportTime"), d.getString("score"),
							d.getString("questionTotal"), d.getString("assessSuggest"), d.getString("studySuggest"),
							null, trend));
				} catch (Exception e) {
					// Reached for a null or non-JSON reply, a missing key, or any exception from
					// show(); views that were already filled keep what they got.
					getWrongLoginInfo(str);
				}
			}
		}.execute((Void) null);
	}

	/**
	 * Fills a TextView from a format string resource, with value as its single argument.
	 */
	private void setText(int id, int format, String value) {
		((TextView) findViewById(id)).setText(String.format(getString(format), value));
	}

	private void show(AbilityAssess assess) {
		setText(R.id.mTVExporeTime, R.string.export_time, assess.getReportTime());
		setText(R.id.mTVMyScore, R.string.forecast_score, assess.getScore());
		setText(R.id.mTVQuestionTotal, R.string.question_total, assess.getQuestionTotal());
		((TextView) findViewById(R.id.mTVAssessSuggest)).setText(assess.getAssessSuggest());
		((TextView) findViewById(R.id.mTVStudySuggest)).setText(assess.getStudySuggest());
		// One column per paper, oldest first: its score over a bar as high as the score is to the
		// highest one, and its title below.
		LinearLayout chart = (LinearLayout) findViewById(R.id.maChart);
		// Cleared first so that a second load does not append a second set of columns.
		chart.removeAllViews();
		// Every bar is scaled to the highest score; starting at 0 leaves an empty list or all-zero
		// scores at 0, which the height line below turns into no bar.
		double highest = 0;
		for (TrendAnalysis t : assess.getTrendList()) {
			highest = Math.max(highest, Double.parseDouble(t.getScore()));
		}
		// Sizes are in dp converted to pixels: bars are 20 dp wide and at most 100 dp high.
		float dp = getResources().getDisplayMetrics().density;
		for (TrendAnalysis t : assess.getTrendList()) {
			LinearLayout column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			TextView score = new TextView(this);
			score.setText(t.getScore());
			score.setGravity(Gravity.CENTER_HORIZONTAL);
			column.addView(score);
			View bar = new View(this);
			bar.setBackgroundColor(getResources().getColor(R.color.block_column_1));
			// For example, with highest 80, this score 60 and density 2: 100 * 2 * 60 / 80 = 150
			// px. The guard avoids dividing by zero when every score is 0.
			int height = highest == 0 ? 0 : (int) (100 * dp * Double.parseDouble(t.getScore()) / highest);
			column.addView(bar, new LinearLayout.LayoutParams((int) (20 * dp), height));
			TextView title = new TextView(this);
			title.setText(t.getTitle());
			title.setTextSize(10);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			column.addView(title);
			// Width 0 with weight 1 gives every paper an equal share of the chart's width, however
			// long its title is.
			chart.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}
}
