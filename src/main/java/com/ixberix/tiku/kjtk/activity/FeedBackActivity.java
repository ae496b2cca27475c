/*
 * Sends the student's typed opinion to the feedback URL. onClick trims the text and toasts opinion
 * if it is empty; otherwise it hides the keyboard and calls accessNetwork. downloadData posts the
 * saved mContent with the student, session and source 15. The server's desc is toasted, and the
 * screen closes only on ret 100.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
 * 意见反馈：把填写的意见发给服务器，成功后关闭；空的意见只提示。
 */
public class FeedBackActivity extends BaseActivity {

	private EditText mFeedEditText;
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		addTextInTitle(R.string.feedback);
		mFeedEditText = (EditText) findViewById(R.id.feedEditText);
		findViewById(R.id.mBtnFeedBackCommit).setOnClickListener(this);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mBtnFeedBackCommit) {
			// Kept in a field because downloadData later reads this saved text rather than the
			// live field.
			mContent = mFeedEditText.getText().toString().trim();
			if (mContent.length() == 0) {
				mToastManager.show(R.string.opinion);
			} else {
				hiddenInputMethod();
				accessNetwork();
			}
		}
	}

	@Override
	protected void downloadData() {
		new AsyncTask<Void, Void, String>() {
			// Starts at 0 and stays 0 when the post or the parse fails, so the screen then stays
			// open.
			private int ret;

			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", mContent);
				map.put("studentId", getAESSharedPreData(FeedBackActivity.this, "studentId", "-1"));
				map.put("sessionId", sessionId);
				map.put("source", "15");
				list.add(map);
				try {
					JSONObject json = new JSONObject(DownloadManager.doPost(URLSet.URL_FEEDBACK, list));
					ret = json.getInt("ret");
					return json.getString("desc");
				} catch (Exception e) {
					// A null desc makes onPostExecute show no_net_exception instead.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String desc) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				mToastManager.show(desc != null ? desc : getString(R.string.no_net_exception));
				if (ret == 100) {
					onBackPressed();
				}
			}
		}.execute((Void) null);
	}
}
