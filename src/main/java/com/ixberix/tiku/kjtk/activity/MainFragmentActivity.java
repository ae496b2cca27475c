/*
 * Runs the app's home screen: a bottom tab bar switches fragments inside R.id.content, and a left
 * sliding menu lists subjects grouped under four projects, loaded from the server by an AsyncTask.
 * Choosing a subject writes its project id, subject id and name to shared preferences and to
 * GdwxQuestionApplication.subjectId, then refreshes the first fragment. The static tabIsResume
 * records the shown tab; BottomTabClick sets it and onResume reads it to pass the resume call on
 * to that fragment. Some preference values are stored AES-encrypted and others in plain text,
 * through two pairs of helpers.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixberix.tiku.fragment.FragmentFirst;
import com.ixberix.tiku.fragment.FragmentSecond;
import com.ixberix.tiku.fragment.FragmentThird;
import com.ixberix.tiku.kjtk.ExaminationIsExist;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.AESEncryptor;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目名称：kjtk
 *<p>类名称：MainFragmentActivity</p>
 *<p>类描述：主界面和题库界面</p> 
 */
public class MainFragmentActivity extends FragmentActivity {

	private ImageView mSetImg,//提示图片
		mShowSubjectImg;//按钮
	private MyWatingDialog mProgressDialog;//等待对话框
	private ToastManager mToastManager;//toast对话框
	private RelativeLayout rl_first;//主界面按钮
	private RelativeLayout rl_third;//设置界面按钮
	private Button btn_first;//主界面图标
	private Button btn_third;//设置界面图标
	private FragmentManager fm;//fragment管理类
	private Fragment firstFragment;//fragment1
	private Fragment secondFragment;//fragment2
	private Fragment thirdFragment;//fragment3
	private ExaminationIsExist mKnowledgeExam;
	private ExaminationIsExist mNoopsycheExam;
	private ExaminationIsExist mGroupPaper;
	private ExaminationIsExist mPastExamPaper;
	/**
	 * This is static, so every instance of this activity shares it. onResume uses it to pick which
	 * fragment to resume; onCreate sets it back to the main tab that it shows.
	 */
	public static int tabIsResume=0;//当前界面--0:主界面;1:第二个界面;2:设置界面
	/**
	 * Static and reassigned by every init call, so it refers to the menu of the most recently
	 * created instance.
	 */
	public static SlidingMenu menu;
	private ExpandableListView mSubjectListView;
	private TextView mTVSubjectName;
	private SubjectListAdapter subjectAdapter;
	/**
	 * Outer index is the menu group, in the order the server returns the projects; each inner map
	 * has an "id" and a "name" key. getSubjectList fills it, and the adapter reads it directly.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> listlist=new ArrayList<ArrayList<HashMap<String,Object>>>();
	private String chooseSubjectId="";
	private LinearLayout ll_title;
	private String sessionId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 在任何网络环境下都进行更新提醒
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// The layout must be set before init, because init looks up views such as setImg and
		// title.
		setContentView(R.layout.activity_mainfragment);
		init();
		update();
		
		// Resets the shared tab index, since this instance starts on the first tab whatever a
		// previous instance left in the static field.
		tabIsResume=0;
		fm=getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Only the first fragment is created here; the other two are created on their first tab
		// click.
		firstFragment=new FragmentFirst();//默认显示第一个fragment
		transaction.add(R.id.content, firstFragment);
		transaction.commit();	
		
		//各个界面按钮
		rl_first=(RelativeLayout) findViewById(R.id.rl_first);
		rl_third=(RelativeLayout) findViewById(R.id.rl_third);
		btn_first=(Button)findViewById(R.id.btn_first);
		btn_third=(Button)findViewById(R.id.btn_third);
		// Both the layout and the button of each tab get their own listener for the same position,
		// so either one switches the tab.
		rl_first.setOnClickListener(new BottomTabClick(0));
		rl_third.setOnClickListener(new BottomTabClick(2));
		btn_first.setOnClickListener(new BottomTabClick(0));
		btn_third.setOnClickListener(new BottomTabClick(2));
		
		
		mTVSubjectName=(TextView)findViewById(R.id.mTVSubjectName);
		// The subject name is kept in plain text and is read with the plain helper.
		String subjectName=getSharedPreData(MainFragmentActivity.this, SharedPreferenceManager.SUBJECT_NAME, "");
		mTVSubjectName.setText(subjectName);
		
		mSubjectListView=(ExpandableListView)findViewById(R.id.subjectListView);
		subjectAdapter=new SubjectListAdapter();
		mSubjectListView.setAdapter(subjectAdapter);
		// Returns false, so the list view still does its default click handling after the choice
		// is saved.
		mSubjectListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Both values are read with toString, so every child map must hold non-null "id"
				// and "name" entries.
				chooseSubjectId=listlist.get(groupPosition).get(childPosition).get("id").toString();
				String chooseSubjectName=listlist.get(groupPosition).get(childPosition).get("name").toString();
				subjectAdapter.notifyDataSetChanged();
				menu.toggle();
				String chooseProjectId="";
				// Maps the group index to a project id in the same order as the "5,14,29,8" list
				// sent in getSubjectList. For example, group 2 gives "29". Any other index leaves
				// the id as the empty string.
				switch (groupPosition) {
				case 0:
					chooseProjectId="5";
					break;
				case 1:
					chooseProjectId="14";
					break;
				case 2:
					chooseProjectId="29";
					break;
				case 3:
					chooseProjectId="8";
					break;

				}
				setSharedPreData(MainFragmentActivity.this, SharedPreferenceManager.PROJECT_ID, chooseProjectId);
				// The id is held in memory on the application and also saved to preferences, so
				// code that reads either place sees the new subject.
				GdwxQuestionApplication.subjectId=chooseSubjectId;
				setSharedPreData(MainFragmentActivity.this, SharedPreferenceManager.SUBJECT_ID, chooseSubjectId);
				setSharedPreData(MainFragmentActivity.this, SharedPreferenceManager.SUBJECT_NAME, chooseSubjectName);
				mTVSubjectName.setText(chooseSubjectName);
				((FragmentFirst)firstFragment).refresh();
				return false;
			}
		});
		// Every collapse expands all four groups again, so the menu stays fully open.
		mSubjectListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				mSubjectListView.expandGroup(0);
				mSubjectListView.expandGroup(1);
				mSubjectListView.expandGroup(2);
				mSubjectListView.expandGroup(3);
			}
		});
		// Runs last, after the adapter and listeners exist, because onPostExecute notifies the
		// adapter and expands the groups.
		getSubjectList();
		
	}
	
	/**
	 * Turns off the automatic popup and shows the dialog only from the listener. Status 0 is the
	 * only case handled, so other statuses do nothing. The update check then runs again with this
	 * listener in place.
	 */
	private void update() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainFragmentActivity.this.getApplicationContext(), updateInfo);
					break;
				}
			}
		});
		UmengUpdateAgent.update(MainFragmentActivity.this);
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		// The fragment's onResume is called directly, chosen by the static tab index, before the
		// activity's own super.onResume.
		switch (tabIsResume) {
		case 0:
			((FragmentFirst)firstFragment).onResume();
			break;
		case 1:
			((FragmentSecond)secondFragment).onResume();
			break;
		case 2:
			((FragmentThird)thirdFragment).onResume();
			break;
		}
		super.onResume();
	}
	
	//初始化控件
	private void init(){
		mProgressDialog = new MyWatingDialog(this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mToastManager = new ToastManager(getApplicationContext());
		
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The screen width is read from encrypted preferences, and "480" is the default when the
		// key is missing. Worked example: 480 / 3 = 160, so the main content keeps 160 pixels in
		// view and the minimum width is 320. If the text is not an integer, parseInt throws.
		int width_menu=Integer.parseInt((getAESSharedPreData(this, SharedPreferenceManager.SCREEN_WIDTH, "480")));
		width_menu=width_menu/3;
		menu.setBehindOffset(width_menu);
		menu.setMinimumWidth(width_menu*2);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		//加载侧滑菜单布局
		menu.setMenu(R.layout.layout_slidingmenu_main);
		
		mSetImg = (ImageView)findViewById(R.id.setImg);
		mSetImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
          	   	// The stored student id "-1", which is also the default, means no one is logged
          	   	// in. The login screen opens with a toast; otherwise the click time is saved and
          	   	// the profile screen opens.
          	   	if (getAESSharedPreData(MainFragmentActivity.this,"studentId","-1").equals("-1")) {
				Intent i = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					mToastManager.show(getString(R.string.login_fisrt2));
           	   	}else{
           	   		// Writes the current time in seconds, encrypted, before the profile screen
           	   		// opens.
           	   		saveTime();
           	   		Intent intent=new Intent(MainFragmentActivity.this,MyInfoActivity.class);
           	   		startActivity(intent);
           	   		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
           	   	}
			}
		});
		mShowSubjectImg=(ImageView)findViewById(R.id.showSubjectImg);
		mShowSubjectImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.toggle();
				
			}
		});
		
		ll_title=(LinearLayout) findViewById(R.id.title);
	}
	
	// 设置底部按钮样式
	private void setChoose(ImageView iv,TextView tv){
		iv.setBackgroundColor(getResources().getColor(R.color.green));
		tv.setTextColor(getResources().getColor(R.color.green));
	}
	private void cancelChoose(ImageView iv,TextView tv){
		iv.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv.setTextColor(getResources().getColor(R.color.black));
	}
	
	//底部按钮点击监听事件
	private class BottomTabClick implements OnClickListener{
		private int pos;
		private BottomTabClick(int i){
			pos=i;
		}
		@Override
		public void onClick(View v) {
			// A click on the tab already shown does nothing, so the fragments are not hidden and
			// shown again.
			if(tabIsResume!=pos){
				tabIsResume=pos;
				FragmentTransaction transaction = fm.beginTransaction();
				// Every fragment that exists is hidden first, then only the target is shown or
				// added, so at most one is visible after commit.
				if(firstFragment!=null){
					transaction.hide(firstFragment);
				}
				if(secondFragment!=null){
					transaction.hide(secondFragment);
				}
				if(thirdFragment!=null){
					transaction.hide(thirdFragment);
				}
				switch (pos) {
				case 0:
					// The title bar and the sliding menu are active only on the first tab; tabs 1
					// and 2 hide the title and disable sliding.
					ll_title.setVisibility(View.VISIBLE);
					menu.setSlidingEnabled(true);
					btn_first.setBackgroundResource(R.drawable.fragment_btn_main_selected);
					btn_third.setBackgroundResource(R.drawable.fragment_btn_setting);
					// The fragment is added only on first use. Later visits show the kept instance
					// and call its onResume by hand, because hide and show do not trigger that
					// callback.
					if(firstFragment==null){
						firstFragment=new FragmentFirst();
						transaction.add(R.id.content, firstFragment);
					}else{
						transaction.show(firstFragment);
						((FragmentFirst)firstFragment).onResume();
					}
					break;
				case 1:
					ll_title.setVisibility(View.GONE);
					menu.setSlidingEnabled(false);
					// Unlike tabs 0 and 2, this branch changes no button backgrounds and calls no
					// onResume when showing the kept fragment.
					if(secondFragment==null){
						secondFragment=new FragmentSecond();
						transaction.add(R.id.content, secondFragment);

					}else{
						transaction.show(secondFragment);
					}
					break;
				case 2:
					ll_title.setVisibility(View.GONE);
					menu.setSlidingEnabled(false);
					btn_first.setBackgroundResource(R.drawable.fragment_btn_main);
					btn_third.setBackgroundResource(R.drawable.fragment_btn_setting_selected);
					if(thirdFragment==null){
						thirdFragment=new FragmentThird();
						transaction.add(R.id.content, thirdFragment);
					}else{
						transaction.show(thirdFragment);
						((FragmentThird)thirdFragment).onResume();
					}
					break;
				}
				transaction.commit();
			}
		}
	
		
	}
	
	/**
	 * Serves listlist to the menu: groups are projects and children are subjects. getChildId and
	 * getGroupId return positions, and hasStableIds is false.
	 */
	private class SubjectListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listlist.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) { 
			// A new row is inflated on every call and convertView is not reused. The same layout
			// serves groups and children, with the child marker shown only here.
			View view=LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.elv_subject, null); 
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
			ImageView iv_point_child = (ImageView) view.findViewById(R.id.iv_point_child);
			iv_point_child.setVisibility(View.VISIBLE);
			tv_name.setText(listlist.get(groupPosition).get(childPosition).get("name").toString());
			// The stored subject id is read for each row, and the check mark is shown only on the
			// row whose "id" equals it.
			String subjectId=getAESSharedPreData(MainFragmentActivity.this, SharedPreferenceManager.SUBJECT_ID, "");
			if (subjectId.equals(listlist.get(groupPosition).get(childPosition).get("id").toString())) {
				iv_select.setVisibility(View.VISIBLE);
			} else {
				iv_select.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if groupPosition is beyond listlist, so the list must only ask for groups
			// that getGroupCount reports.
			return listlist.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listlist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listlist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.elv_subject, null); 
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			ImageView iv_point_child = (ImageView) view.findViewById(R.id.iv_point_child);
			String name="";
			// Titles are fixed by position, for four groups. Any other position gives an empty
			// title.
			switch (groupPosition) {
			case 0:
				name="会计从业";
				break;
			case 1:
				name="初级会计职称";
				break;
			case 2:
				name="中级会计职称";
				break;
			case 3:
				name="CPA";
				break;
			}
			
			iv_point_child.setVisibility(View.GONE);
			tv_name.setText(name);
			tv_name.getPaint().setFakeBoldText(true);
			tv_name.setTextColor(MainFragmentActivity.this.getResources().getColor(R.color.color_green));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**读取AES加密的本地共享参数
	 * 
	 * @param context
	 * @param getObj
	 * @param defaultValue
	 * @return
	 */
	protected String getAESSharedPreData(Context context,String getObj,String defaultValue){
		String str = SharedPreferenceManager.getSharedPreferences(context).getString(
				getObj,defaultValue);
		// The value is null only if null was stored, and then it is returned as null. If
		// decryption throws, the stored (or default) text is returned unchanged.
		if(str!=null){
			try {
				str=AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	protected String getSharedPreData(Context context,String getObj,String defaultValue){
		return SharedPreferenceManager.getSharedPreferences(context).getString(
				getObj,defaultValue);
	}
	protected void setSharedPreData(Context context,String saveObj,String value){
		// commit writes synchronously on the calling thread, which is the UI thread for every
		// caller in this class.
		SharedPreferenceManager.getSharedPreferences(context).edit().putString(saveObj, value).commit();
	}
	
	private void getSubjectList(){
		new AsyncTask<Void, Void, String>(){
			private String str;
			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// One request asks for the subjects of all four projects at once; the order of the
				// ids here matches the group order in the menu.
				map.put("projectId", "5,14,29,8");
				map.put("act", "listHomeSubject");
				list.add(map);
				// Runs off the UI thread. Whatever doPost returns, including null, is passed
				// unchanged to onPostExecute.
				return DownloadManager.doPost(URLSet.URL_GET_SUBJECT_LIST, list);
			}
			
			@Override
			protected void onPostExecute(String str) {
				// The list is cleared before parsing. A null response, a "ret" other than 100, or
				// a parse error all leave no new groups added; the adapter is told in every case.
				listlist.clear();
				if(str!=null){
					
					try {
						JSONObject subJson=new JSONObject(str);
						int ret=subJson.getInt("ret");
						// Only ret 100 is read as success. Any other value adds no groups and
						// shows no toast.
						if(ret==100){
							String data=subJson.getString("data");
							JSONObject dataJson=new JSONObject(data);
							String listProject=dataJson.getString("listProject");
							JSONArray projectArray=new JSONArray(listProject);
							// Exactly four projects are read. With fewer, getJSONObject throws
							// JSONException, the catch below is reached, and the groups read so far
							// show unexpanded.
							for(int j=0;j<4;j++){
								JSONObject projectJson=projectArray.getJSONObject(j);
								String listSubject=projectJson.getString("listSubject");
								JSONArray subjectArray=new JSONArray(listSubject);
								int size=subjectArray.length();
								ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
								for(int i=0;i<size;i++){
									JSONObject subjectObject=subjectArray.getJSONObject(i);
									String subjectId=subjectObject.getString("subjectId");
									String subjectName=subjectObject.getString("subjectName");
									HashMap<String, Object> map=new HashMap<String, Object>();
									map.put("id", subjectId);
									map.put("name", subjectName);
									list.add(map);
								}
								// Each project becomes one group, even when its subject list is
								// empty.
								listlist.add(list);
							}
							subjectAdapter.notifyDataSetChanged();
							// The four groups are expanded only after a full successful parse, so
							// with fewer than four groups these calls are not reached.
							mSubjectListView.expandGroup(0);
							mSubjectListView.expandGroup(1);	
							mSubjectListView.expandGroup(2);	
							mSubjectListView.expandGroup(3);	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The same network toast is shown for a bad response as for a null one.
						mToastManager.show(R.string.no_net_exception);
					}
				}else{
					mToastManager.show(R.string.no_net_exception);
				}
				// Runs in every case, so the menu redraws from the cleared or refilled list.
				subjectAdapter.notifyDataSetChanged();
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
			
		}.execute((Void)null);
	}
	
	
	private long exitTime;//为了双击返回键退出判断时间
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The exit window is 2000 ms. For example, a first press at time t shows the toast and
			// stores t; a second press at t + 1500 exits, and one at t + 2500 shows the toast
			// again and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				mToastManager.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// Exit goes through the application's exit method rather than finish on this
				// activity alone.
				GdwxQuestionApplication.getInstance().exit();
			}
			// Every back key-down is consumed here, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * 更改通知的显示状态
	 * @param flag true时显示有新消息的背景, false时显示原来的背景
	 */
	public void showNewMsg(boolean flag){
		// mSetImg is set in init, so this must not be called before onCreate has run.
		if (flag) {
			mSetImg.setBackgroundResource(R.drawable.set_button_style_new);
		} else {
			mSetImg.setBackgroundResource(R.drawable.set_button_style);
		}
	}
	
	/**
	 * 保存最近点击时间（秒）
	 */
	
	private void saveTime(){
		// Integer division drops the milliseconds; for example, 12,345 ms gives 12 seconds.
		long data = System.currentTimeMillis()/1000;
		setAESSharedPreData(this, SharedPreferenceManager.LAST_TIME, data + "");	
	}
	protected void setAESSharedPreData(Context context, String saveObj, String value) {
		String str = null;
		try {
			str = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If encryption threw, str is still null and null is written under the key, so a later
		// encrypted read gets null back.
		SharedPreferenceManager.getSharedPreferences(context).edit().putString(saveObj, str).commit();
		
	}
	
}
