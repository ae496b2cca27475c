/*
 * Lists the student's unfinished papers for the stored subject and project, fetched with the
 * "listUnfinished" action into list_paper and drawn by PaperAdapter. getPaper runs on every
 * resume, on each visible hint once the views exist, and on pull-down refresh. Loading more is
 * turned off, so each reply replaces the whole list. Each row's continue button sets the
 * application state to BTN_CONTINUE and opens AnswerSheetActivity with that paper's id.
 */
package com.ixberix.tiku.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.activity.AnswerSheetActivity;
import com.ixberix.tiku.kjtk.activity.LoginActivity;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;
import com.ixberix.utils.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPaper extends Fragment implements XListView.IXListViewListener {
	private XListView lv_paper;
	private MyWatingDialog dialog;
	private PaperAdapter adapter_paper;
	private ToastManager toastManager;
	private View rl_empty;
	/**
	 * Cleared on the first visible load. After that, a visibility change attaches the empty view
	 * whenever the list is empty.
	 */
	private boolean first = true;
	private ArrayList<HashMap<String, Object>> list_paper = new ArrayList<HashMap<String,Object>>();
	/**
	 * Set by init, so visibility calls that come before the views exist do not touch them.
	 */
	private boolean ui;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_paper, null);
		init(view);
		// A hint that came before the views existed loaded nothing, so it is sent again here.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		return view;
	}
	
	private void init(View view) {
		ui = true;
		dialog = new MyWatingDialog(getActivity());
		rl_empty = view.findViewById(R.id.rl_empty);
		lv_paper = (XListView) view.findViewById(R.id.lv_paper);
		lv_paper.setXListViewListener(this);
		lv_paper.setPullLoadEnable(false);
		toastManager = new ToastManager(getActivity());
		adapter_paper = new PaperAdapter();
		lv_paper.setAdapter(adapter_paper);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!first) {
			if (list_paper.size() == 0) {
				lv_paper.setEmptyView(rl_empty);
			}
		}
		// The first flag is not checked here, so the list loads on every visible hint, not only
		// the first.
		if (ui && isVisibleToUser) {			
			getPaper();
			first = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		// Fetches the list on every resume, in addition to the loads from the visibility hint.
		getPaper();
		super.onResume();
	}
	
	private void getPaper() {
		dialog.show();
		final String studentId = SystemUtils
				.getAESSharedPreData(getActivity(), "studentId", "-1");
		final String subjectId = SystemUtils.getAESSharedPreData(getActivity(), SharedPreferenceManager.SUBJECT_ID, "-1");
		final String projectId = SystemUtils.getAESSharedPreData(getActivity(), SharedPreferenceManager.PROJECT_ID, "-1");
		String sessionId = SystemUtils.getAESSharedPreData(getActivity(), SharedPreferenceManager.SESSION_ID, "");		
		// With no stored student, the dialog and header are closed and nothing is sent.
		if (studentId.equals("-1")) {
			SystemUtils.dismissProgressDialog(dialog);
			lv_paper.stopRefresh();
		} else {
			final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("act", "listUnfinished");
			map.put("studentId", studentId);
			map.put("subjectId", subjectId);
			map.put("projectId", projectId);
			map.put("sessionId", sessionId);
			map.put("source", "15");
			// The token is the MD5 of sessionId, the action name and studentId, joined in that
			// order.
			map.put("token", SystemUtils.MD5(sessionId + "listUnfinished" + studentId));			
			postList.add(map);
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					return DownloadManager.doPost(URLSet.URL_NEW, postList);
				};
				@Override
				protected void onPostExecute(String result) {
					// The fragment may have left its activity while the request ran.
					if (getActivity() == null) {
						return;
					}
					if (result != null) {
						// The list is emptied as soon as any reply arrives, before parsing, so an
						// error code or bad JSON leaves it empty.
						list_paper.clear();
						adapter_paper.notifyDataSetChanged();
						try {

							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.getString("ret");
							if (ret.equals("100")) {
								String data = jsonObject.getString("data");								
								jsonObject = new JSONObject(data);
								// listUnfinished is read as text. An empty string attaches the
								// empty view; any other text is parsed as a JSON array, and "[]"
								// adds no rows.
								data = jsonObject.getString("listUnfinished");
								if (data.length()==0) {
									lv_paper.setEmptyView(rl_empty);
								}else{
									JSONArray paperArray = new JSONArray(data);
									int size = paperArray.length();
									for (int i = 0; i < size; i++) {
										JSONObject paperObject = paperArray.getJSONObject(i);
										String id = paperObject.getString("pdataId");
										String title = paperObject.getString("pdataTitle");
										String time = paperObject.getString("modifydate");										
										// Rows keep "title", "id" and "time", and the adapter and
										// the continue button read these keys.
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("title", title);
										map.put("id", id);
										map.put("time", time);
										list_paper.add(map);
									}
								}
								adapter_paper.notifyDataSetChanged();
							} else if(ret.equals("104")){
								Intent i = new Intent();
								commitLoginOut();
								startActivity(i, LoginActivity.class);								
							}else if(ret.equals("101")){
								lv_paper.setEmptyView(rl_empty);								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toastManager.show(getString(R.string.no_net_exception));
						}
						// The header is stopped for every reply that arrived, including JSON
						// errors; a null reply stops it without a new time.
						lv_paper.stopRefresh();
						lv_paper.setRefreshTime(getTime());
					} else {
						toastManager.show(getString(R.string.no_net_exception));
						lv_paper.stopRefresh();
					}
					SystemUtils.dismissProgressDialog(dialog);
				}
			}.execute((Void) null);
		}
	}

	private String getTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);

	}

	public void startActivity(Intent intent, Class<?> cls) {
		intent.setClass(getActivity(), cls);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	protected void commitLoginOut() {
		SystemUtils.setSharedPreData(getActivity(),SharedPreferenceManager.LOGGED, "false");
		SystemUtils.setSharedPreData(getActivity(),SharedPreferenceManager.SESSION_ID, null);
		SystemUtils.setSharedPreData(getActivity(),"studentId", null);
		SystemUtils.setAESSharedPreData(getActivity(),SharedPreferenceManager.LOGIN_DATE,SystemUtils.getLocalSystemDate());
	}
	
	@Override
	public void onRefresh() {
		getPaper();
	}

	/**
	 * init turns off pull-to-load and getPaper sends no page number, so there is nothing to do
	 * here.
	 */
	@Override
	public void onLoadMore() {

	}

	private class PaperAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_paper.size();
		}

		@Override
		public Object getItem(int position) {
			return list_paper.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_paper, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			Button btn_continue = (Button) view.findViewById(R.id.btn_continue);
			tv_title.setText(list_paper.get(position).get("title").toString());
			tv_time.setText(list_paper.get(position).get("time").toString());
			btn_continue.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// position is final, so the click reads the row that was drawn. The paperId it
					// sends is that row's pdataId.
					GdwxQuestionApplication.setState(Cosnt.BTN_CONTINUE);
					Intent intent = new Intent();
					intent.putExtra("paperId", list_paper.get(position).get("id").toString());
					startActivity(intent, AnswerSheetActivity.class);
				}
			});
			
			return view;
		}

	}

}
