/*
 * Shows four exam projects as a picture grid; picking one stores its ID and opens
 * ChooseSubjectActivity with the project's name. On start it records the screen size and, if a
 * subject ID is already saved, skips straight to MainFragmentActivity. Back must be pressed twice
 * within two seconds to exit the app.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Tip 选择项目界面Activity
 */

public class ChooseProjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView subjectGridView;
	private ChooseProjectAdapter mChooseProjectAdapter;
	private long exitTime = 0;// 退出时使用
	/**
	 * Rows keyed "name", "id" and "pic"; the adapter and the click handler both index it by grid
	 * position, so the order rows are added decides what each cell shows and which ID it picks.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_project);
		getScreenDisplay();
		init();
		// The grid is built before this check, even when a saved subject makes the screen close at
		// once.
		String subjectId = getAESSharedPreData(ChooseProjectActivity.this, SharedPreferenceManager.SUBJECT_ID, null);
		
		if (subjectId != null) {
			// Finishing before starting MainFragmentActivity leaves this screen off the back
			// stack.
			finish();
			GdwxQuestionApplication.subjectId = subjectId;
			Intent i = new Intent();
			startActivity(i, MainFragmentActivity.class);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @Tip 初始化
	 */
	private void init() {
		subjectGridView = (GridView) findViewById(R.id.subjectView);
		subjectGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		subjectGridView.setOnItemClickListener(ChooseProjectActivity.this);
		mChooseProjectAdapter = new ChooseProjectAdapter();
		
		HashMap<String, Object> hashmap1 = new HashMap<String, Object>();
		hashmap1.put("name", "会计从业");
		hashmap1.put("id", "5");
		// "pic" holds a drawable resource ID, which getView casts back to Integer.
		hashmap1.put("pic", R.drawable.img1);
		
		HashMap<String, Object> hashmap2 = new HashMap<String, Object>();
		hashmap2.put("name", "初级会计职称");
		hashmap2.put("id", "14");
		hashmap2.put("pic", R.drawable.img2);
		
		HashMap<String, Object> hashmap3 = new HashMap<String, Object>();
		hashmap3.put("name", "中级会计职称");
		hashmap3.put("id", "29");
		hashmap3.put("pic", R.drawable.img3);
		
		HashMap<String, Object> hashmap4 = new HashMap<String, Object>();
		hashmap4.put("name", "CPA");
		hashmap4.put("id", "8");
		hashmap4.put("pic", R.drawable.img4);

		list.add(hashmap1);
		list.add(hashmap2);
		list.add(hashmap3);
		list.add(hashmap4);
		
		subjectGridView.setAdapter(mChooseProjectAdapter);
	}

	// 选择项目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String projectId = list.get(position).get("id").toString();

		setSharedPreData(ChooseProjectActivity.this, SharedPreferenceManager.PROJECT_ID, projectId);
		Intent intent = new Intent(ChooseProjectActivity.this, ChooseSubjectActivity.class);
		// The name travels as an intent extra; ChooseSubjectActivity requires it for its title.
		intent.putExtra("name", list.get(position).get("name").toString());
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * @descripton 获取屏幕分辨率并保存
	 */
	private void getScreenDisplay() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Pixel size of the default display, saved as strings through the AES preference helper.
		int screenHight = display.getHeight(); // 屏幕高度
		int screenWidth = display.getWidth(); // 屏幕宽度
		setAESSharedPreData(ChooseProjectActivity.this, SharedPreferenceManager.SCREEN_HIGHT,
				String.valueOf(screenHight));
		setAESSharedPreData(ChooseProjectActivity.this, SharedPreferenceManager.SCREEN_WIDTH,
				String.valueOf(screenWidth));
	}

	/**
	 * @Tip 回退键按下 监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first press, or any press more than 2000 ms after the last, only toasts and
			// restamps exitTime; presses at 10000 and 11500 ms differ by 1500 and exit, while
			// 10000 and 12500 just toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				mToastManager.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				GdwxQuestionApplication.getInstance().exit();
			}
			// Back is consumed either way, so the default handling never closes the activity by
			// itself.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Tip 项目列表适配器
	 */
	private class ChooseProjectAdapter extends BaseAdapter {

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
			// A new row is inflated on every call, without reusing convertView; only the picture
			// is set, as the background of tv_name.
			View view = LayoutInflater.from(ChooseProjectActivity.this).inflate(R.layout.gv_project, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			Drawable drawable = getResources().getDrawable((Integer) list.get(position).get("pic"));
			tv_name.setBackgroundDrawable(drawable);
			return view;
		}
	}
}
