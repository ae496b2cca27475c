/*
 * Collects an error report for one question and posts it. onClick turns the checked boxes into
 * comma-separated codes and refuses an empty choice with fill_wrong_info. It then sends the exam
 * id, stored student, session, codes and free text while the progress dialog shows. On ret 100 the
 * server's desc is toasted and the screen closes; any other reply or failure goes to
 * getWrongLoginInfo.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 纠错: reports an error in a question (extra examId): the kinds of error, at least one, and a
 * description go to the server.
 */
public class CorrectActivity extends BaseActivity {

	/** The boxes in the order of their codes "1".."6". */
	private static final int[] BOXES = { R.id.mBoxWrongText, R.id.mBoxWrongAnswer, R.id.mBoxWrongformat,
			R.id.mBoxImgDim, R.id.mBoxAnswerDissent, R.id.mBoxOtherError };

	private String mExamId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_correct);
		addTextInTitle("纠错");
		mExamId = getIntent().getStringExtra("examId");
		findViewById(R.id.mBtnSubmit).setOnClickListener(this);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		// Every click handled by this activity lands here, but only the submit button is given
		// this listener.
		StringBuilder reasons = new StringBuilder();
		for (int i = 0; i < BOXES.length; i++) {
			if (((CheckBox) findViewById(BOXES[i])).isChecked()) {
				// For example, the first and fourth boxes checked give "1,4".
				reasons.append(reasons.length() == 0 ? "" : ",").append(i + 1);
			}
		}
		if (reasons.length() == 0) {
			mToastManager.show(R.string.fill_wrong_info);
			return;
		}
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("examId", mExamId);
		map.put("studentId", getAESSharedPreData(this, "studentId", "-1"));
		map.put("sessionId", sessionId);
		map.put("reason", reasons.toString());
		// The description may be empty; only the error kinds are required.
		map.put("content", ((EditText) findViewById(R.id.mEdtTxUser)).getText().toString());
		map.put("source", "15");
		postList.add(map);
		mProgressDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_CORRECT, postList);
			}

			@Override
			protected void onPostExecute(String str) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				try {
					JSONObject o = new JSONObject(str);
					if (o.getInt("ret") == 100) {
						mToastManager.show(o.getString("desc"));
						onBackPressed();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached for any ret other than 100 and for a reply that fails to parse.
				getWrongLoginInfo(str);
			}
		}.execute((Void) null);
	}
}
