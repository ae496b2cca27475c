/*
 * Shows one system message: its id arrives as the "id" intent extra in onCreate. downloadData
 * posts an accessSysMsg request for that id on an AsyncTask and fills the title, time and body
 * views from the reply. Code 104 logs out to LoginActivity. Any other failure shows the network
 * error toast, and each outcome closes the progress dialog.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息中心详情页面
 * 
 *
 */
public class MyInfoDetailActivity extends BaseActivity {
	
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_detail;
	
	/**
	 * Message id from the launching intent; null if the extra was absent.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myinfodetail);
		init();
	}
	
	private void init() {
		addTextInTitle(R.string.message_system);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		
		// Read once in onCreate, so the id stays fixed for this activity instance.
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// Calls the inherited accessNetwork each time the screen comes to the foreground.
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
	 * Loads one system message by id. Unlike the list screen, any code other than 100 or 104, or
	 * a reply that does not parse, shows the network error toast.
	 */
	@Override
	protected void downloadData() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "accessSysMsg");
		// The request carries only the action and sysId, with no session or student fields.
		map.put("sysId", id);
		postList.add(map);
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				return DownloadManager.doPost(URLSet.URL_NEW, postList);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						if (ret.equals("100")) {
							String data = jsonObject.getString("data");
							JSONObject dataObject = new JSONObject(data);
							String title = dataObject.getString("sysTitle");
							String time = dataObject.getString("sysDate");
							// All three fields must be present; a missing one throws JSONException
							// and takes the toast path below.
							String detail = dataObject.getString("sysSummary");
							tv_title.setText(title);
							tv_time.setText(time);
							tv_detail.setText(detail);
						} else if (ret.equals("104")) {
							// Code 104 clears the login through commitLoginOut and sends the user
							// to LoginActivity with the inherited desc message.
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
							mToastManager.show(desc);
						} else {
							mToastManager
									.show(getString(R.string.no_net_exception));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mToastManager
								.show(getString(R.string.no_net_exception));
					}
				} else {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}
				// Reached on success and on every failure branch above.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}
}
