/*
 * Shows a list of system messages in a fragment, fetched once when the fragment first becomes
 * visible to the user. onCreateView builds the views through init and, if the visibility hint is
 * already true, calls setUserVisibleHint again so the first load can start now that the list
 * exists. setUserVisibleHint runs getSystem only while first is still set. getSystem posts
 * act=listSysMsg, parses the reply into list_system, and SystemAdapter draws the rows. Read
 * messages are kept in shared preferences as a comma-wrapped id string: onItemClick appends to it
 * and getView checks it to mark unread titles, while a ret of 104 clears login data and opens
 * LoginActivity.
 */
package com.ixberix.tiku.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.activity.LoginActivity;
import com.ixberix.tiku.kjtk.activity.MyInfoDetailActivity;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.BounceListView;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.RedPointText;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSystem extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * first stays true until the single load has started. ui becomes true only once init has built
	 * the views, so a visibility hint that arrives earlier cannot start a request.
	 */
	private boolean first = true;
	private boolean ui;
	private BounceListView lv_sys;
	private MyWatingDialog dialog;
	private View rl_empty;

	private SystemAdapter adapter_system;
	/**
	 * Each row is a map with the keys title, id and time, all strings from the server. The adapter
	 * and the click handler both read this list by position.
	 */
	private ArrayList<HashMap<String, Object>> list_system = new ArrayList<HashMap<String,Object>>();
	private ToastManager toastManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sys, null);
		init(view);
		// setUserVisibleHint may already have been called before the view existed, when ui was
		// false and nothing loaded; calling it again here lets the first load start.
		if(getUserVisibleHint()){
			setUserVisibleHint(true);
		}
		return view;
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void init(View view) {
		ui = true;
		dialog = new MyWatingDialog(getActivity());
		rl_empty = view.findViewById(R.id.rl_empty);
		lv_sys = (BounceListView) view.findViewById(R.id.lv_sys);
		lv_sys.setOnItemClickListener(this);

		toastManager = new ToastManager(getActivity());
		adapter_system = new SystemAdapter();     
		lv_sys.setAdapter(adapter_system);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(!first){//不是第一次加载，判断是否数据为空，为空则设置emptyView
			if(list_system.size() == 0){
				lv_sys.setEmptyView(rl_empty);	
			}
		}

		if(ui && isVisibleToUser && first){//加载数据
			getSystem();
			// Cleared after starting, so later hints, including becoming visible again, only
			// adjust the empty view and never refetch.
			first = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}


	private void getSystem() {
		dialog.show();
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "listSysMsg");
		postList.add(map);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_NEW,postList);
			};

			protected void onPostExecute(String result) {
				// The fragment may have left its activity while the request ran.
				if (getActivity() == null) {
					return;
				}
				// A null result is treated as a network failure and shown as a toast.
				if (result != null) {
					// The previous rows are dropped before parsing, so the list holds only this
					// response.
					list_system.clear();
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						// ret 100 fills the list and 104 logs the user out; any other ret skips
						// both branches.
						if(ret.equals("100"))
						{
							String data = jsonObject.getString("data");
							JSONObject dataObject = new JSONObject(data);
							// listSysMsg arrives as a string holding a JSON array. An empty string
							// means there are no messages and switches on the empty view instead
							// of parsing.
							String listSysMsg = dataObject.getString("listSysMsg");
							if(listSysMsg.length() == 0){
								lv_sys.setEmptyView(rl_empty);
							}else{
								JSONArray jsonArray = new JSONArray(listSysMsg);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									String id = object.getString("sysId");
									String title = object.getString("sysTitle");
									String time = object.getString("sysDate");
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("title", title);
									map.put("id", id);
									map.put("time", time);
									list_system.add(map);
								}
							}
							adapter_system.notifyDataSetChanged();
						}else if(ret.equals("104")){
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					toastManager.show(getString(R.string.no_net_exception));
				}

				// The dialog shown at the start is dismissed after success, any ret code, a caught
				// JSON error or no response.
				SystemUtils.dismissProgressDialog(dialog);
			};
		}.execute((Void) null);
	}

	/**
	 * Starts cls with the given intent and plays the push-left animation; setClass overwrites any
	 * target already in the intent.
	 */
	public void startActivity(Intent intent, Class<?> cls) {
		intent.setClass(getActivity(), cls);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Marks the user as logged out, clears the session and student id, and records the current
	 * local date under LOGIN_DATE through the AES preference helper.
	 */
	protected void commitLoginOut(){
		SystemUtils.setSharedPreData(getActivity(), SharedPreferenceManager.LOGGED, "false");
		SystemUtils.setSharedPreData(getActivity(), SharedPreferenceManager.SESSION_ID, null);
		SystemUtils.setSharedPreData(getActivity(), "studentId", null);
		SystemUtils.setAESSharedPreData(getActivity(), SharedPreferenceManager.LOGIN_DATE, SystemUtils.getLocalSystemDate());
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// MESSAGE_IDS holds read ids wrapped in commas and starts as ",". Searching for ",id,"
		// stops id 1 from matching inside 12. With ",12," stored, clicking id 7 saves ",12,7,",
		// and a repeat click leaves it unchanged.
		String msgId = list_system.get(position).get("id").toString();
		String messageIds = SystemUtils.getSharedPreData(getActivity(), SharedPreferenceManager.MESSAGE_IDS, ",");
		if(!messageIds.contains(","+msgId+",")){
			SystemUtils.setSharedPreData(getActivity(), SharedPreferenceManager.MESSAGE_IDS, messageIds+msgId+",");
		}
		// Redraws the list so getView drops the unread marker from the clicked row.
		adapter_system.notifyDataSetChanged();

		Intent i = new Intent();
		i.putExtra("id", msgId);
		startActivity(i, MyInfoDetailActivity.class);
	}

	private class SystemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list_system.size();
		}
		@Override
		public Object getItem(int position) {
			return list_system.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_system, null);
			RedPointText tv_title = (RedPointText) view.findViewById(R.id.tv_title);
			TextView tv_time = (TextView)view.findViewById(R.id.tv_time);

			tv_title.setText(list_system.get(position).get("title").toString());
			String msgId = list_system.get(position).get("id").toString();
			// The read-id string is reread for each row, so the marks reflect the latest click.
			String messageIds = SystemUtils.getSharedPreData(getActivity(), SharedPreferenceManager.MESSAGE_IDS, ",");
			if(!messageIds.contains(","+msgId+",")){
				// An id absent from the read set draws the title as new.
				tv_title.setIs_new(true);
			}else{
				tv_title.setIs_new(false);
			}
			// Only the first ten characters of the time are shown, so each sysDate must have at
			// least ten characters or substring throws.
			tv_time.setText(list_system.get(position).get("time").toString().substring(0,10));

			return view;
		}
	}
}
