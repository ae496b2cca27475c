/*
 * Receives a serialized MoldTestExam in "mold" and an int etype, shows the paper's four figures,
 * and on Start passes the paper's id as a one-item chooseList together with the etype to
 * AnswerSheetActivity.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.MoldTestExam;
import com.ixberix.tiku.kjtk.R;

import java.util.ArrayList;

/**
 * 试卷详情: a past (etype 3) or assembled (etype 4) paper's title, total score, highest score, pass
 * mark and time. Start opens AnswerSheetActivity, which builds the paper from this template.
 */
public class PastExamDetailsActivity extends BaseActivity {

	private MoldTestExam mMold;
	private int mExamType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_past_exam_details);
		mMold = (MoldTestExam) getIntent().getSerializableExtra("mold");
		// Defaults to 3 when the extra is missing, and any value other than 4 is titled 真题模考.
		mExamType = getIntent().getIntExtra("etype", 3);
		addTextInTitle(mExamType == 4 ? "组卷模考" : "真题模考");
		((TextView) findViewById(R.id.mTVPastExamTitle)).setText(mMold.getMoldTestTitle());
		text(R.id.mTVPaperTotalScore, R.string.total_score, mMold.getPaperTotalScore());
		text(R.id.mTVHighestScore, R.string.highest_score, mMold.getHighestScore());
		text(R.id.mTVPassScore, R.string.pass, mMold.getPass());
		text(R.id.mTVTime, R.string.answer_time, mMold.getTime());
		findViewById(R.id.mBtnStartAnswer).setOnClickListener(this);
	}

	/**
	 * Each format resource takes a single string argument.
	 */
	private void text(int viewId, int formatId, String value) {
		((TextView) findViewById(viewId)).setText(String.format(getString(formatId), value));
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		// Only the paper id from the template is passed on; the other figures stay on this screen.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(mMold.getMoldTestPaperId());
		Intent intent = new Intent();
		intent.putStringArrayListExtra("chooseList", ids);
		// AnswerSheetActivity reads etype as a String.
		intent.putExtra("etype", String.valueOf(mExamType));
		startActivity(intent, AnswerSheetActivity.class);
	}
}
