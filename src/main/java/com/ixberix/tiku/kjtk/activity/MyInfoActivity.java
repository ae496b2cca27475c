/*
 * Shows a two-tab message centre: one tab lists unfinished exam papers, the other lists system
 * messages, and both share one ListView and one empty-state panel. Tapping a tab recolours the
 * headers, sets isPaperTab, swaps in that tab's adapter and calls downloadData. downloadData picks
 * getPaper or getSystem from the flag. Each of these posts a request on an AsyncTask, refills
 * list_paper or list_system on the UI thread, and toggles the empty panel only if its tab is still
 * selected. Tapping a system message records its id as read and opens MyInfoDetailActivity; each
 * paper row has a continue button that opens AnswerSheetActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixberix.tiku.kjtk.Cosnt;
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

/**
 * 信息中心
 * 
 *
 */
public class MyInfoActivity extends BaseActivity {
	
	/**
	 * Empty-state panel shared by both tabs; its text and image are set by whichever tab's reply
	 * came back empty.
	 */
	private RelativeLayout rl_empty;
	private TextView tv_empty;
	private ImageView iv_empty;
	
	/**
	 * Clickable tab headers; each switches the list to its own tab and reloads it.
	 */
	private RelativeLayout rl_paper;
	private RelativeLayout rl_system;
	
	/**
	 * Tab labels and underline bars: the selected tab gets green text and a green bar, the other
	 * gets black text and a transparent bar.
	 */
	private TextView tv_paper;
	private ImageView iv_paper;
	private TextView tv_system;
	private ImageView iv_system;
	
	private ListView lv_message;
	
	/**
	 * One adapter per tab, both created once in init and swapped in and out of lv_message when the
	 * tabs change.
	 */
	private PaperAdapter adapter_paper;
	private SystemAdapter adapter_system;
	
	private boolean isPaperTab = true;//true为待考试卷，false为系统消息
	
	/**
	 * Backing data for the two adapters. Each is cleared, and its adapter told, whenever a
	 * non-null response arrives for its tab.
	 */
	private ArrayList<HashMap<String, Object>> list_paper = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> list_system = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myinfo);
		init();
	}

	/**
	 * The paper tab starts selected, matching both isPaperTab's default of true and the adapter
	 * set on the list below.
	 */
	private void init() {
		addTextInTitle(R.string.message);
		
		rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		
		rl_paper = (RelativeLayout) findViewById(R.id.rL_paper);
		rl_system = (RelativeLayout) findViewById(R.id.rl_system);
		
		tv_paper = (TextView) findViewById(R.id.tv_paper);
		iv_paper = (ImageView) findViewById(R.id.iv_paper);
		tv_system = (TextView) findViewById(R.id.tv_system);
		iv_system = (ImageView) findViewById(R.id.iv_system);
		
		// Recolors both tabs, then sets isPaperTab before downloadData so the request matches the tab
		// just chosen. The adapter is swapped first so the list shows the matching data at once.
		rl_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_paper.setTextColor(getResources().getColor(R.color.green));
				iv_paper.setBackgroundColor(getResources().getColor(R.color.green));
				tv_system.setTextColor(getResources().getColor(R.color.black));
				iv_system.setBackgroundColor(getResources().getColor(R.color.transparent));
				isPaperTab = true;
				lv_message.setAdapter(adapter_paper);
				downloadData();
			}
		});
		
		// Mirror of the paper-tab listener, selecting the system tab.
		rl_system.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_system.setTextColor(getResources().getColor(R.color.green));
				iv_system.setBackgroundColor(getResources().getColor(R.color.green));
				tv_paper.setTextColor(getResources().getColor(R.color.black));
				iv_paper.setBackgroundColor(getResources().getColor(R.color.transparent));
				isPaperTab = false;
				lv_message.setAdapter(adapter_system);
				downloadData();
			}
		});
		
		// lv_message is bound after the tab listeners are registered; this works because the
		// listeners only read it when clicked, after init has returned.
		lv_message = (ListView) findViewById(R.id.lv_message);
		adapter_paper = new PaperAdapter();
		adapter_system = new SystemAdapter();
		lv_message.setAdapter(adapter_paper);
		// Only system-message rows react to a tap; paper rows act through their own continue
		// button.
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isPaperTab) {
					// The "id" value is the server's "sysId", stored under that key by getSystem.
					String msgId = list_system.get(position).get("id").toString();
					// 已读消息 id 以逗号分隔保存
					String messageIds = getSharedPreData(MyInfoActivity.this, SharedPreferenceManager.MESSAGE_IDS, ",");
					// Ids are kept as ",a,b,...," and matched with commas on both sides. Example:
					// stored ",12," and a tap on id 7 gives ",12,7,". Id 1 is not taken as read,
					// because ",1," does not occur in ",12,".
					if (!messageIds.contains("," + msgId + ",")) {
						setSharedPreData(MyInfoActivity.this, SharedPreferenceManager.MESSAGE_IDS, messageIds + msgId + ",");
					}
					Intent i = new Intent();
					i.putExtra("id", msgId);
					// The two-argument startActivity is BaseActivity's; MyInfoDetailActivity reads
					// the message id from the "id" extra.
					startActivity(i, MyInfoDetailActivity.class);
				}
			}
		});
	}

	/**
	 * JPush's pause and resume hooks follow the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// Calls the inherited accessNetwork each time the screen returns to the foreground.
		accessNetwork();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}
	
	/**
	 * Dispatches on the current tab, so callers set isPaperTab before calling, as both tab
	 * listeners do.
	 */
	@Override
	protected void downloadData() {
		if (isPaperTab) {
			getPaper();
		} else {
			getSystem();
		}
	}
	
	// 待考试试卷
	private void getPaper() {
		// The dialog is shown only if it is not already up. Both the skip branch and the reply
		// handler close it again.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// "-1" is the fallback when a preference is absent. With no stored studentId, no request
		// is sent and the dialog is closed.
		final String studentId = getAESSharedPreData(this, "studentId", "-1");
		final String subjectId = getAESSharedPreData(this, SharedPreferenceManager.SUBJECT_ID, "-1");
		// projectId is an inherited field, overwritten here from preferences before it is put into
		// the request.
		projectId = getAESSharedPreData(this, SharedPreferenceManager.PROJECT_ID, "-1");
		if (studentId.equals("-1")) {
			SystemUtils.dismissProgressDialog(mProgressDialog);
		} else {
			final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("act", "listUnfinished");
			map.put("studentId", studentId);
			map.put("subjectId", subjectId);
			map.put("projectId", projectId);
			map.put("sessionId", sessionId);
			map.put("source", "15");
			// The token is the MD5 of sessionId, the action name and studentId joined with no
			// separator. For example, sessionId "s1" and studentId "42" hash "s1listUnfinished42".
			map.put("token", SystemUtils.MD5(sessionId + "listUnfinished" + studentId));
			postList.add(map);
			
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg0) {
					// Runs off the main thread; a null result is handled below as a network
					// failure.
					return DownloadManager.doPost(URLSet.URL_NEW, postList);
				}

				@Override
				protected void onPostExecute(String result) {
					// Only a non-null reply clears the old rows; on a network failure the previous
					// list stays on screen.
					if (result != null) {
						list_paper.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret = jsonObject.getString("ret");
							if (ret.equals("100")) {
								String data = jsonObject.getString("data");
								// getString returns each value as text, so data and listUnfinished
								// are reparsed whether they arrive as nested JSON or as encoded
								// strings.
								String listUnfinished = new JSONObject(data).getString("listUnfinished");
								JSONArray paperArray = null;
								// 为空展示空页面; the page is left alone once the user has moved to the
								// system tab.
								if (listUnfinished.length() == 0) {
									if (isPaperTab) {
										lv_message.setVisibility(View.GONE);
										rl_empty.setVisibility(View.VISIBLE);
										tv_empty.setText(getString(R.string.empty_paper));
										iv_empty.setBackgroundResource(R.drawable.empty_paper);
									}
								} else {
									// Only an empty string takes the empty-page branch; a "[]"
									// reply comes here and shows the list with zero rows.
									paperArray = new JSONArray(listUnfinished);
									int size = paperArray.length();
									if (isPaperTab) {
										lv_message.setVisibility(View.VISIBLE);
										rl_empty.setVisibility(View.GONE);
									}
									// Each entry becomes a map with the keys title, id and time,
									// which PaperAdapter reads. A missing field throws
									// JSONException and keeps the rows added so far.
									for (int i = 0; i < size; i++) {
										JSONObject paperObject = paperArray.getJSONObject(i);
										String id = paperObject.getString("pdataId");
										String title = paperObject.getString("pdataTitle");
										String time = paperObject.getString("modifydate");
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("title", title);
										map.put("id", id);
										map.put("time", time);
										list_paper.add(map);
									}
								}
							} else if (ret.equals("104")) {
								Intent i = new Intent();
								commitLoginOut();
								startActivity(i, LoginActivity.class);
								mToastManager.show(desc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called on every non-null reply, including parse errors and code 104,
						// because the list was cleared above and the ListView must see the new
						// count.
						adapter_paper.notifyDataSetChanged();
					} else {
						mToastManager
								.show(getString(R.string.no_net_exception));
					}
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}.execute((Void) null);
		}
	}
	
	// 系统消息
	private void getSystem() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "listSysMsg");
		postList.add(map);
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				return DownloadManager.doPost(URLSet.URL_NEW, postList);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// Cleared only when a reply arrived, as in getPaper.
					list_system.clear();
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						if (ret.equals("100")) {
							String data = jsonObject.getString("data");
							String listSysMsg = new JSONObject(data).getString("listSysMsg");
							JSONArray msgArray = null;
							// 为空展示空页面; the page is left alone once the user has moved to the
							// paper tab.
							if (listSysMsg.length() == 0) {
								if (!isPaperTab) {
									lv_message.setVisibility(View.GONE);
									rl_empty.setVisibility(View.VISIBLE);
									tv_empty.setText(getString(R.string.empty_message));
									iv_empty.setBackgroundResource(R.drawable.empty_message);
								}
							} else {
								if (!isPaperTab) {
									lv_message.setVisibility(View.VISIBLE);
									rl_empty.setVisibility(View.GONE);
								}
								// As in getPaper, only an empty string counts as empty; an array,
								// even an empty one, is parsed here.
								msgArray = new JSONArray(listSysMsg);
								int size = msgArray.length();
								for (int i = 0; i < size; i++) {
									JSONObject msgObject = msgArray.getJSONObject(i);
									String id = msgObject.getString("sysId");
									String title = msgObject.getString("sysTitle");
									// The server fields sysId, sysTitle and sysDate are stored
									// under the same keys as paper rows, so SystemAdapter and the
									// item listener read id, title and time.
									String time = msgObject.getString("sysDate");
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("title", title);
									map.put("id", id);
									map.put("time", time);
									list_system.add(map);
								}
							}
						} else if (ret.equals("104")) {
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
							mToastManager.show(desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notified on every non-null reply so the ListView matches the cleared or
					// refilled list_system.
					adapter_system.notifyDataSetChanged();
				} else {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}
	
	// 待考试试卷
	private class PaperAdapter extends BaseAdapter {

		/**
		 * Counts and items are read straight from list_paper, so changes there show once
		 * notifyDataSetChanged runs.
		 */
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
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call rather than reusing convertView.
			View view = LayoutInflater.from(MyInfoActivity.this).inflate(R.layout.item_paper, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			Button btn_continue = (Button) view.findViewById(R.id.btn_continue);
			
			tv_title.setText(list_paper.get(position).get("title").toString());
			tv_time.setText(list_paper.get(position).get("time").toString());
			
			btn_continue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the app-wide state to Cosnt.BTN_CONTINUE before opening the answer
					// sheet. position is final so the click handler reads the row it was built
					// for.
					GdwxQuestionApplication.setState(Cosnt.BTN_CONTINUE);
					Intent intent = new Intent();
					// The paper id comes from the server's "pdataId" field.
					intent.putExtra("paperId", list_paper.get(position).get("id").toString());
					startActivity(intent, AnswerSheetActivity.class);
				}
			});
			return view;
		}
	}
	
	// 系统消息
	private class SystemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Same shape as PaperAdapter over list_system, without a button; row taps are handled
			// by the ListView item listener set in init.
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
			// Inflates a fresh item_system row each time and fills only the title and time.
			View view = LayoutInflater.from(MyInfoActivity.this).inflate(R.layout.item_system, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			
			tv_title.setText(list_system.get(position).get("title").toString());
			tv_time.setText(list_system.get(position).get("time").toString());
			return view;
		}
	}
}
