/*
 * Lists the subjects of the chosen project, fetched from the server, and opens
 * MainFragmentActivity for the one tapped. init sets the title from the "name" extra and wires the
 * list. accessNetwork runs on every resume, and downloadData posts projectId with
 * act=listHomeSubject, then fills the shared list and refreshes the adapter on the UI thread. A
 * tap saves the subject ID and name to preferences and to the application before leaving.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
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

public class ChooseSubjectActivity extends BaseActivity {
	private TextView tv;
	private ListView lv;
	/**
	 * Each row holds "id" and "name" strings; only downloadData's onPostExecute fills it, and the
	 * adapter and click listener read it.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ChooseSubjectAdapter mChooseSubjectAdapter;
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_subject);
		init();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, before super.onResume.
		accessNetwork();
		super.onResume();
	}
	
	/*************************************************
	 * @descripton 下载课程列表数据
	 *             参数: projectId, act=listHomeSubject
	 **********************************************/
	@Override
	protected void downloadData() {
		new AsyncTask<Void, Void, String>() {
			private String str;

			@Override
			protected String doInBackground(Void... params) {

				// This local request list shadows the field of the same name; it is only sent,
				// never shown.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// projectId is not declared in this class; it is sent as it stands.
				map.put("projectId", projectId);
				map.put("act", "listHomeSubject");
				list.add(map);
				return DownloadManager.doPost(URLSet.URL_GET_SUBJECT_LIST, list);
			};

			@Override
			protected void onPostExecute(String str) {
				if(str != null) {
					JSONObject subJson;
					try {
						subJson = new JSONObject(str);
						// Expected shape: data, then the listProject array, then its first
						// project, then that project's listSubject array of objects with subjectId
						// and subjectName. Any other ret leaves the list unchanged with no
						// message.
						if(subJson.getInt("ret") == 100) {
							String data = subJson.getString("data");
							JSONObject dataJson = new JSONObject(data);
							String listProject = dataJson.getString("listProject");
							JSONArray projectArray = new JSONArray(listProject);
							JSONObject projectJson = projectArray.getJSONObject(0);
							String listSubject = projectJson.getString("listSubject");
							JSONArray subjectArray = new JSONArray(listSubject);
							int size = subjectArray.length();
							// Cleared before refilling so repeated resumes don't duplicate rows;
							// if an entry fails to parse, the rows read so far stay and
							// notifyDataSetChanged is skipped.
							list.clear();
							for(int i = 0; i < size; i++) {
								JSONObject subjectObject = subjectArray.getJSONObject(i);
								String subjectId = subjectObject.getString("subjectId");
								String subjectName = subjectObject.getString("subjectName");
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("id", subjectId);
								hashMap.put("name", subjectName);
								list.add(hashMap);
							}
							mChooseSubjectAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mToastManager.show(R.string.no_net_exception);
				}
				// The progress dialog is dismissed whatever the outcome, including a parse
				// failure.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}
	
	/**
	 * @Tip 初始化
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.lv);
		tv = (TextView) findViewById(R.id.tv_title);
		// The launching intent must carry "name", as ChooseProjectActivity supplies; without it
		// getStringExtra returns null and toString throws.
		tv.setText(getIntent().getStringExtra("name").toString());

		mChooseSubjectAdapter = new ChooseSubjectAdapter();
		lv.setAdapter(mChooseSubjectAdapter);
		/**
		 * @Tip 课程选择监听 跳转主页
		 */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSharedPreData(ChooseSubjectActivity.this, SharedPreferenceManager.SUBJECT_ID, list.get(position).get("id").toString());
				setSharedPreData(ChooseSubjectActivity.this, SharedPreferenceManager.SUBJECT_NAME, list.get(position).get("name").toString());
				// The ID also goes into GdwxQuestionApplication.subjectId, as
				// ChooseProjectActivity does when it skips ahead with a saved one.
				GdwxQuestionApplication.subjectId = list.get(position).get("id").toString();
				Intent i = new Intent();
				startActivity(i, MainFragmentActivity.class);
				finish();
			}
		});
	}

	/**
	 * @Tip 课程列表适配器
	 */
	private class ChooseSubjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and shows only the subject name.
			View view = LayoutInflater.from(ChooseSubjectActivity.this).inflate(R.layout.lv_subject, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(list.get(position).get("name").toString());
			return view;
		}
	}
}
