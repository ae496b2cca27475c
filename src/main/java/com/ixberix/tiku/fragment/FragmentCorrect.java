/*
 * Shows the student's correction messages in a pull-to-refresh list, fetched page by page with the
 * "listReWrong" action, and lets one message at a time be expanded. The first load starts from
 * setUserVisibleHint, once init has built the views and the page is visible. onRefresh sets page
 * back to 1 and onLoadMore moves it forward, and both then call getCorrect, whose reply adds rows
 * to list_correct. CorrectAdapter draws list_correct. onItemClick flips each row's "isopen" and
 * "isviewed" flags there and reports a first view to the server through setIsViewed.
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
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.RedPointText;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.MyLog;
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

public class FragmentCorrect extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private MyWatingDialog dialog;
	private XListView xlv_correct;
	private View rl_empty;
	private ToastManager toastManager;
	/**
	 * Stays true until the first load has started, which stops later visibility changes from
	 * loading again.
	 */
	private boolean first = true;	
	private CorrectAdapter adapter_correct;
	/**
	 * Each row is a map with the keys "regdate", "id", "title", "content", "isviewed" and
	 * "isopen". The adapter and the click handler call toString on these values, so every key must
	 * be present.
	 */
	private ArrayList<HashMap<String, Object>> list_correct = new ArrayList<HashMap<String,Object>>();
	/**
	 * Set by init. A visibility call that comes before the views exist changes nothing but the
	 * stored hint.
	 */
	private boolean ui;
	/**
	 * Index in list_correct of the expanded row, or -1 when no row is open.
	 */
	private int lastPos = -1;
	/**
	 * Page to ask for next. A refresh sets it to 1, onLoadMore raises it, and it drops back when
	 * that page brings no rows.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_correct, null);
		init(view);
		// A hint that came before onCreateView found ui false and loaded nothing, so it is sent
		// again now that the list exists.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		return view;
	}

	private void init(View view) {
		dialog = new MyWatingDialog(getActivity());
		xlv_correct = (XListView) view.findViewById(R.id.xlv_correct);
		rl_empty = view.findViewById(R.id.rl_empty);
		adapter_correct = new CorrectAdapter();
		xlv_correct.setAdapter(adapter_correct);
		xlv_correct.setOnItemClickListener(this);
		xlv_correct.setXListViewListener(this);
		toastManager = new ToastManager(getActivity());
		ui = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// After the first load, the empty view is attached to an empty list on every visibility
		// change.
		if (!first) {
			if (list_correct.size() == 0) {
				xlv_correct.setEmptyView(rl_empty);	
			}
		}
		
		if (ui && isVisibleToUser && first) {					
			getCorrect();
			first = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void getCorrect() {
		dialog.show();
		// "-1" means no stored student; then the dialog, header and footer are closed and nothing
		// is sent.
		final String studentId = SystemUtils.getAESSharedPreData(getActivity(), "studentId", "-1");
		String sessionId = SystemUtils.getAESSharedPreData(getActivity(),SharedPreferenceManager.SESSION_ID, "");
		if (studentId.equals("-1")) {
			SystemUtils.dismissProgressDialog(dialog);
			xlv_correct.stopRefresh();
			xlv_correct.stopLoadMore();
		} else {
			final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("act", "listReWrong");
			map.put("studentId", studentId);
			map.put("page", page + "");
			map.put("refreshTime", "0");
			map.put("source", "15");	
			map.put("sessionId", sessionId);
			// The token is the MD5 of sessionId, the action name and studentId, joined in that
			// order.
			map.put("token", SystemUtils.MD5(sessionId + "listReWrong" + studentId));
			postList.add(map);
			new AsyncTask<Void, Void, String>() {
				/** Set once this reply brought rows. */
				private boolean added;
				protected String doInBackground(Void... params) {
					String str = DownloadManager.doPost(URLSet.URL_NEW, postList);
					MyLog.showLog(postList, URLSet.URL_NEW, "");
					return str;
				};
				@Override
				protected void onPostExecute(String result) {
					// The fragment may have left its activity while the request ran.
					if (getActivity() == null) {
						return;
					}
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// "100" carries data, and "104" ends the session and opens the login
							// screen. "101" shows the empty view. Any other code only closes the
							// loading state below.
							String ret = jsonObject.getString("ret");
							if (ret.equals("100")) {
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("listMessage");
								// An empty page attaches the empty view. On a later page the
								// earlier rows are still in the adapter, so the empty view stays
								// hidden.
								if (jsonArray.length()!=0) {
									// Only a page 1 with rows replaces the old ones, so a failed
									// refresh keeps them.
									if (page == 1) {
										list_correct.clear();
										lastPos = -1;
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsObject = jsonArray.getJSONObject(i);										
										String regdate = jsObject.getString("regdate");
										String title = jsObject.getString("title");
										String content = jsObject
												.getString("content");
										String isviewed = jsObject
												.getString("isviewed");
										String id = jsObject
												.getString("mid");
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("regdate", regdate);
										map.put("id", id);
										map.put("title", title);
										map.put("content", content);
										map.put("isviewed", isviewed);
										// Every row starts collapsed, and onItemClick flips this
										// flag.
										map.put("isopen", "false");
										list_correct.add(map);										
									}
									added = true;
									adapter_correct.notifyDataSetChanged();
									// A page 1 reply closes the pull-down header and stamps its
									// time; a later page closes the footer.
									if (page == 1) {
										xlv_correct.stopRefresh();
										xlv_correct.setRefreshTime(getTime());
									}else{
										xlv_correct.stopLoadMore();										
									}
								}else{
									xlv_correct.setEmptyView(rl_empty);		
								}
							} else if(ret.equals("104")){
								Intent i = new Intent();
								commitLoginOut();
								startActivity(i, LoginActivity.class);
								
							}else if(ret.equals("101")){
								xlv_correct.stopRefresh();
								xlv_correct.setRefreshTime(getTime());
								xlv_correct.setEmptyView(rl_empty);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toastManager.show(getString(R.string.no_net_exception));
						}
					} else {
						toastManager.show(getString(R.string.no_net_exception));
					}
					// Reached for a null reply and after JSON errors alike, so neither the dialog
					// nor the header or footer stays open, and a load-more that brought no rows
					// asks for the same page next time.
					if (!added && page > 1) {
						page--;
					}
					xlv_correct.stopRefresh();
					xlv_correct.stopLoadMore();
					SystemUtils.dismissProgressDialog(dialog);
				}

			}.execute((Void) null);
		}
	}
	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss for the header's last-refresh label.
	 */
	private String getTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	@Override
	public void onRefresh() {
		// With page at 1, a reply that has rows replaces list_correct instead of adding to it.
		page = 1;
		getCorrect();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, so getCorrect sends the next page number.
		page++;
		getCorrect();
	}

	private class CorrectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_correct.size();
		}

		@Override
		public Object getItem(int position) {
			return list_correct.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder keeps the row's views in the tag of the recycled convertView, so findViewById
			// runs only for newly inflated rows.
			Holder holder;
			if (convertView==null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_correct_info, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_errorinfo_time);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_errorinfo_content);				
				holder.rpt=(RedPointText)convertView.findViewById(R.id.tv_red_point);
				convertView.setTag(holder);
		}else{
		holder=(Holder) convertView.getTag();
		}
			
			// An "isviewed" of "0" shows the red point for an unread message.
			if("0".equals(list_correct.get(position).get("isviewed").toString())){
				holder.rpt.setIs_new(true);
			}else{
				holder.rpt.setIs_new(false);
			}
			// The content text is set on every row but is shown only while the row's "isopen" is
			// "true".
			if ("false".equals(list_correct.get(position).get("isopen").toString())) {
				holder.tv_content.setVisibility(View.GONE);
			}else{
				holder.tv_content.setVisibility(View.VISIBLE);
			}
			holder.tv_content.setText
			(list_correct.get(position).get("content").toString());
			holder.tv_time.setText(list_correct.get(position).get("regdate").toString());
			return convertView;
		}
		class Holder{
			TextView tv_time;
			TextView tv_content;
			RedPointText rpt;			
		}
	}

	/**
	 * Points the intent at cls, starts it, then plays the slide-left transition. getActivity must
	 * not be null here.
	 */
	public void startActivity(Intent intent, Class<?> cls) {
		intent.setClass(getActivity(), cls);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Logs the user out by clearing the stored logged flag, session id and student id, then
	 * records the current date under LOGIN_DATE in the AES store.
	 */
	protected void commitLoginOut() {
		SystemUtils.setSharedPreData(getActivity(),
				SharedPreferenceManager.LOGGED, "false");
		SystemUtils.setSharedPreData(getActivity(),
				SharedPreferenceManager.SESSION_ID, null);
		SystemUtils.setSharedPreData(getActivity(),
				"studentId", null);
		SystemUtils.setAESSharedPreData(getActivity(),
				SharedPreferenceManager.LOGIN_DATE,SystemUtils.getLocalSystemDate());
		// 清除登录返回的所有默认值

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header row, so shift to the data index
		position = position - 1;
		// The row that was open is closed first, so at most one row is ever expanded.
		if (lastPos != -1) {
			list_correct.get(lastPos).put("isopen", "false");
		}
		// Tapping row 2 with nothing open opens it and sets lastPos to 2. Tapping row 2 again
		// leaves it closed by the step above and sets lastPos to -1. Tapping row 5 while row 2 is
		// open closes row 2, opens row 5 and sets lastPos to 5.
		if (lastPos != position) {							
			if ("false".equals(list_correct.get(position).get("isopen").toString())) {
				list_correct.get(position).put("isopen", "true");
				lastPos = position;
			}else{
				list_correct.get(position).put("isopen", "false");
				lastPos = -1;				
			}
		}else{
			lastPos = -1;
		}
		// The first open of an unread row marks it read locally at once, so the red point goes
		// away before the server answers.
		if ("0".equals(list_correct.get(position).get("isviewed").toString())) {
			list_correct.get(position).put("isviewed", "1");
			setIsViewed(list_correct.get(position).get("id").toString());
			}
		adapter_correct.notifyDataSetChanged();
	}
	/**
	 * Reports one message as read with the "viewRewrongMessage" action. The post carries only the
	 * action and the message id, with no session or token.
	 */
	private void setIsViewed(String id) {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "viewRewrongMessage");
		map.put("messageId", id);
				postList.add(map);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_NEW, postList);
			};
			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						// On "100" nothing changes, since the row is already marked read. "104"
						// logs out as getCorrect does, and a JSON error is only printed.
						if (ret.equals("100")) {
						} else if(ret.equals("104")){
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
			}

		}.execute((Void) null);
	}
}
