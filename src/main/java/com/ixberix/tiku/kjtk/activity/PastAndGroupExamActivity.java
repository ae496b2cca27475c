/*
 * Lists mock tests of one of two kinds, chosen by the int "imgContext" intent extra: assembled
 * papers when it equals Cosnt.GROUP_ACTIVITY, past papers otherwise. The kind sets the title and
 * the "type" value posted to URL_MOLD_TEST. The background task parses the reply into MoldTestExam
 * objects off the main thread. onPostExecute then either replaces the adapter's contents or
 * reports the raw reply through getWrongLoginInfo and leaves the screen. Tapping a row opens
 * PastExamDetailsActivity with that MoldTestExam and the kind.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.MoldTestExam;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.adapter.PastExamAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastAndGroupExamActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mPastExamList;
	private PastExamAdapter mPastExamAdapter;
	private String studentId;
	/**
	 * String codes sent as the "type" parameter: "1" for past-paper tests, "2" for assembled ones.
	 */
	private String PASTEXAM_ACTIVITY = "1";
	private String GROUP_ACTIVITY = "2";
	private String mPaperId;
	/**
	 * Kind read from the intent in init and used for the title, the request and the detail
	 * screen's "etype" extra.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_past_exam);
		init();
	}

	private void init() {
		mPastExamList = (ListView) findViewById(R.id.mPastExamList);
		mPastExamList.setOnItemClickListener(this);
		mPastExamAdapter = new PastExamAdapter(this);
		mPastExamList.setAdapter(mPastExamAdapter);
		// The default Cosnt.PASTEXAM_ACTIVITY applies when the extra is missing; any value other
		// than Cosnt.GROUP_ACTIVITY is treated as past papers.
		type = getIntent().getIntExtra("imgContext", Cosnt.PASTEXAM_ACTIVITY);
		if (type == Cosnt.GROUP_ACTIVITY) {
			addTextInTitle("组卷模考");
		} else {
			addTextInTitle("真题模考");
		}
	}

	@Override
	protected void onResume() {
		// Calls the inherited accessNetwork before super.onResume, on every return to the screen.
		accessNetwork();
		super.onResume();
	}

	@Override
	protected void downloadData() {
		getMoldTestList();
	}

	private void getMoldTestList() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Defaults to null when nothing is stored, and the null is then put into the request as
		// is.
		studentId = getAESSharedPreData(this, "studentId", null);
		// projectId is the inherited field; subjectId is read from the application's static field,
		// not from preferences.
		map.put("projectId", projectId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("studentId", studentId);
		if (type == Cosnt.GROUP_ACTIVITY) {
			map.put("type", GROUP_ACTIVITY);
		} else {
			map.put("type", PASTEXAM_ACTIVITY);
		}
		postList.add(map);
		new AsyncTask<Void, Void, ArrayList<MoldTestExam>>() {
			// Keeps the raw reply on the task so onPostExecute can pass it to getWrongLoginInfo
			// when parsing yields no list.
			private String str;

			@Override
			protected ArrayList<MoldTestExam> doInBackground(Void... params) {
				this.str = DownloadManager.doPost(URLSet.URL_MOLD_TEST,
						postList);
				if (str != null) {
					try {
						JSONObject jsObj = new JSONObject(str);
						// getInt accepts either a number or a numeric string, so both 100 and
						// "100" pass.
						if (jsObj.getInt("ret") == 100) {
							ArrayList<MoldTestExam> list = new ArrayList<MoldTestExam>();
							JSONArray jArr = jsObj.getJSONArray("moldTestList");
							int counts = jArr.length();
							for (int i = 0; i < counts; i++) {
								JSONObject moldObj = jArr.getJSONObject(i);
								// Every listed field must be present; a missing one throws
								// JSONException, and the whole list is dropped because null is
								// returned.
								MoldTestExam mold = new MoldTestExam(moldObj
										.getString("moldTestPaperId"),
										moldObj.getString("moldTestTitle"),
										moldObj.getString("peopleTotal"),
										moldObj.getString("avgScore"),
										moldObj.getString("paperTotalScore"),
										moldObj.getString("pass"), moldObj
												.getString("highestScore"),
										moldObj.getString("time"), moldObj
												.getString("source"));
								list.add(mold);
							}
							return list;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Null covers no reply, any ret other than 100, and a parse failure; onPostExecute
				// handles all three the same way.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<MoldTestExam> result) {
				if (result != null) {
					// Replaces everything the adapter held with the new list.
					mPastExamAdapter.replaceAll(result);
				} else {
					// Passes the raw reply, possibly null, to the inherited handler and then
					// leaves the screen on any failure.
					getWrongLoginInfo(str);
					onBackPressed();
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		// Relies on PastExamAdapter returning MoldTestExam items; the object is passed whole, as a
		// Serializable under "mold".
		MoldTestExam moldTest = (MoldTestExam) adapter
				.getItemAtPosition(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mold", moldTest);
		intent.putExtras(bundle);
		// Passes the kind on so the detail screen can tell assembled tests from past-paper tests.
		intent.putExtra("etype", type);
		startActivity(intent, PastExamDetailsActivity.class);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}
}
