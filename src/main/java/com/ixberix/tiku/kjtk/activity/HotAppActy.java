/*
 * Shows a paged list of recommended apps in a pull-to-refresh list, and opens an app's link
 * through an ACTION_VIEW intent when a row is tapped. onCreate sets up the list with load-more
 * disabled and calls accessNetwork. downloadData, which onRefresh and onLoadMore also call, runs
 * getAppList for the page held in page. Each response appends its items to list, and AppAdapter
 * draws them with icons loaded through Universal Image Loader. A refresh resets page to 1 and
 * empties list before fetching, so later pages only build on a fresh first page.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.MyLog;
import com.ixberix.utils.SystemUtils;
import com.ixberix.utils.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAppActy extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView xlv_hotapp;
	private AppAdapter appAdapter;
	/**
	 * Page number sent as pagenum: 1 means a refresh, and larger values mean a load-more.
	 */
	private int page = 1;
	/**
	 * Each row has the keys img_url, name, info and url.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_app);
		addTextInTitle(getString(R.string.hot_app));
		xlv_hotapp = (XListView)findViewById(R.id.xlv_hotapp);
		xlv_hotapp.setXListViewListener(this);
		xlv_hotapp.setOnItemClickListener(this);
		xlv_hotapp.setPullLoadEnable(false);
		appAdapter = new AppAdapter();
		xlv_hotapp.setAdapter(appAdapter);
		accessNetwork();
	}
	@Override
	protected void downloadData() {
		getAppList();
	}
	/**
	 * 获得系统时间
	 * @return
	 */
	private String getTime(){
		// Formats the current time as yyyy-MM-dd HH:mm:ss for the list's last-refresh label.
		Date date = new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	/**
	 * 获取app列表
	 */
	private void getAppList() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagenum", ""+page);
		postList.add(map);
		MyLog.showLog(postList, URLSet.URL_HOT_APP_LIST, null);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_HOT_APP_LIST,postList);
			};

			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						// Only ret 100 adds rows. Items are appended and never replaced, so a
						// refresh must clear list before this runs.
						if(ret.equals("100")){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject appObject = jsonArray.getJSONObject(i);
								String img_url = appObject.getString("img");
								String name = appObject.getString("name");
								String info = appObject.getString("info");
								String url = appObject.getString("url");
								
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("img_url", img_url);
								map.put("name", name);
								map.put("info", info);
								map.put("url", url);
								list.add(map);
							}
							appAdapter.notifyDataSetChanged();
							// Page 1 stops the refresh header and stamps the refresh time; other
							// pages stop the load-more footer instead.
							if(page == 1){
								xlv_hotapp.stopRefresh();
								xlv_hotapp.setRefreshTime(getTime());
							}else{
								xlv_hotapp.stopLoadMore();
							}
						}else if(ret.equals("104")){
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
							mToastManager.show(desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
				
				// Dismissed after every outcome, including no response and a caught JSON error; the
				// refresh header stops then too.
				xlv_hotapp.stopRefresh();
				SystemUtils.dismissProgressDialog(mProgressDialog);
			};
		}.execute((Void) null);
	}
	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		attribute.mAddBackButton = true;
	}
	@Override
	public void onRefresh() {
		// Resets to the first page and clears both the rows and the view before fetching, because
		// getAppList only appends.
		page = 1;
		list.clear();
		appAdapter.notifyDataSetChanged();
		downloadData();
	}
	@Override
	public void onLoadMore() {
		// Advances the page so getAppList appends the next batch after the rows already shown.
		page++;
		downloadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The list index is position minus one, so row 0 is treated as the list's header. A
			// bad index, a missing url or no activity able to open the link is swallowed by the
			// catch.
			Uri uri = Uri.parse(list.get(position - 1).get("url").toString());     
			Intent it = new Intent(Intent.ACTION_VIEW, uri);     
			startActivity(it); 
		} catch (Exception e) {
		}
	}
	
	class AppAdapter extends BaseAdapter{
		LayoutInflater inflater;
		ImageLoader imageLoader;
		DisplayImageOptions options;
		/**
		 * Uses the shared ImageLoader instance. The options show default_unloaded while loading,
		 * on failure and for an empty URL, and cache images both in memory and on disk.
		 */
		public AppAdapter() {
			inflater = LayoutInflater.from(HotAppActy.this);
			
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(
					R.drawable.default_unloaded).showImageOnFail(
					R.drawable.default_unloaded).showImageOnLoading(
					R.drawable.default_unloaded).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}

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
			Holder holder;
			// Rows are recycled: a new row is inflated, with its views cached in a Holder tag,
			// only when convertView is null.
			if(convertView==null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_hot_app, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.app_name);
				holder.tv_info = (TextView) convertView.findViewById(R.id.app_introduce);
				holder.iv_app = (ImageView) convertView.findViewById(R.id.iv_app);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.tv_name.setText(list.get(position).get("name").toString());
			holder.tv_info.setText(list.get(position).get("info").toString());
			String img_url = list.get(position).get("img_url").toString();
			imageLoader.displayImage(img_url, holder.iv_app, options);
			return convertView;
		}
		class Holder{
			TextView tv_name;
			TextView tv_info;
			ImageView iv_app;
		}
	}
}
