/*
 * Lets the user pick a subject from an expandable list in a sliding menu, then shows which of four
 * practice types are open for it and offers to resume the last exam. getSubjectList fills
 * listlist, which the adapter and the child-click listener both read. A child click stores the
 * chosen subject and project, then calls getSubjectType, which sets the four status fields and
 * button images, and getContinueExam, which shows or hides the continue panel. onClick reads those
 * status fields to decide whether to navigate, show a toast, or call accessNetwork. The inherited
 * projectId and sessionId fields are shared by every request.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.ContinueExam;
import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.ExaminationIsExist;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyDialog;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择刷题类型
public class ChooseQuestionTypeActivity extends BaseActivity {

	/**
	 * Backgrounds of the four type buttons are switched between normal and gray images by
	 * getSubjectType; mSetImg opens settings, and onResume picks its image by whether a new
	 * version was flagged.
	 */
	private ImageView mKnowledgeImg;
	private ImageView mNoopsycheImg;
	private ImageView mPastExamPaperImg;
	private ImageView mGroupPaperImg;
	private ImageView mSetImg;
	private ImageView mShowSubjectImg;
	/**
	 * Open or closed state per practice type from the last getSubjectType response. Each stays
	 * null until a response carries its option id, and onClick treats a null mNoopsycheExam as
	 * data not loaded yet.
	 */
	private ExaminationIsExist mKnowledgeExam;
	private ExaminationIsExist mNoopsycheExam;
	private ExaminationIsExist mPastExamPaper;
	private ExaminationIsExist mGroupPaper;
	private Button mAssessmentBtn;
	private Button mBtnContinue;
	private Button mBtnMyExercise;
	private TextView mContinueTextView;
	private TextView mTVSubjectName;
	/**
	 * Set on the worker thread of getContinueExam; the continue button reads its id.
	 */
	private ContinueExam continueExam;
	private View mVContinueExam;
	private SlidingMenu menu;
	private ExpandableListView mSubjectListView; 
	/**
	 * Starts from the application-wide subject id and is replaced on each child click;
	 * downloadData reloads types for whatever it holds.
	 */
	private String chooseSubjectId;
	
	//专业阶段+课程
	private SubjectListAdapter subjectAdapter;
	/**
	 * One inner list per project group, each entry a map with "id" and "name". getSubjectList
	 * clears and refills it, and the adapter reads it directly, so no groups exist before a
	 * successful load.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> listlist = 
			new ArrayList<ArrayList<HashMap<String, Object>>>();
	//按钮退出计时
	private long exitTime = 0;
	//是否已进行过首次登录检查：0未检查，1已检查
	private int logindefault=0;
	//是否显示题库，为"no"时提示过期
	private String ishowtk;
	//用户的登录状态
	private String logged;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, which looks up every view by id.
		this.setContentView(R.layout.choose_question_type_layout);
		init();	
	}

	//初始化数据
	private void init() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);//设置左滑菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//设置要使菜单滑动，触屏的范围  
		// 设置slding menu的宽度 
		int width_menu = Integer.parseInt(getAESSharedPreData(ChooseQuestionTypeActivity.this,
				SharedPreferenceManager.SCREEN_WIDTH,"480")) / 3;
		// The stored screen width defaults to 480 and a third of it stays visible beside the open
		// menu: with 480 the offset is 160 and the minimum width 320.
		menu.setBehindOffset(width_menu);
		menu.setMinimumWidth(width_menu*2);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(ChooseQuestionTypeActivity.this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_slidingmenu_main);

		// 答题评估按钮
		mAssessmentBtn = (Button) findViewById(R.id.mBtnAssessment);
		mAssessmentBtn.setOnClickListener(this);
		// 我的练习
		mBtnMyExercise = (Button) findViewById(R.id.mBtnMyExercise);
		mBtnMyExercise.setOnClickListener(this);
		
		mSetImg = (ImageView) findViewById(R.id.setImg);
		mSetImg.setOnClickListener(this);
		mKnowledgeImg = (ImageView) findViewById(R.id.knowledgeImg);
		mKnowledgeImg.setOnClickListener(this);
		mNoopsycheImg = (ImageView) findViewById(R.id.noopsycheImg);
		mNoopsycheImg.setOnClickListener(this);
		mPastExamPaperImg = (ImageView) findViewById(R.id.pastExamPaperImg);
		mPastExamPaperImg.setOnClickListener(this);
		mGroupPaperImg = (ImageView) findViewById(R.id.groupPaperImg);
		mGroupPaperImg.setOnClickListener(this);
		mShowSubjectImg = (ImageView) findViewById(R.id.showSubjectImg);
		mShowSubjectImg.setOnClickListener(this);
		
		mVContinueExam = findViewById(R.id.continueExam);
		// Hidden until getContinueExam returns a record.
		mVContinueExam.setVisibility(View.GONE);
		mContinueTextView = (TextView) findViewById(R.id.continueTextView);
		mBtnContinue = (Button) findViewById(R.id.mBtnContinue);
		mBtnContinue.setOnClickListener(this);
		
		//选中科目设置
		chooseSubjectId = GdwxQuestionApplication.subjectId;
		mTVSubjectName = (TextView) findViewById(R.id.mTVSubjectName);
		mTVSubjectName.setText(getSharedPreData(ChooseQuestionTypeActivity.this,
				SharedPreferenceManager.SUBJECT_NAME,""));
		mSubjectListView = (ExpandableListView) findViewById(R.id.subjectListView);
		subjectAdapter = new SubjectListAdapter();
		// The adapter starts with no groups because listlist is empty until getSubjectList
		// returns.
		mSubjectListView.setAdapter(subjectAdapter);
		// 点击课程切换科目
		mSubjectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, 
					int groupPos, int childPos, long id) {
				// Group and child positions index listlist directly, the same list the adapter
				// draws from, so the tapped row and the map read here match.
				chooseSubjectId = listlist.get(groupPos).get(childPos).get("id").toString();
				String chooseSubjectName = listlist.get(groupPos).get(childPos).get("name").toString();
				subjectAdapter.notifyDataSetChanged(); 
				menu.toggle();  
				String chooseProjectId = "";
				// The group index maps to a project id in the same order as the ids requested in
				// getSubjectList, "5,14,29,8". Tapping a subject under group 2 stores "29"; an
				// index beyond 3 stores an empty string.
				switch(groupPos){
				case 0:
					chooseProjectId = "5";
					break;
				case 1:
					chooseProjectId = "14";
					break;
				case 2:
					chooseProjectId = "29";
					break;
				case 3:
					chooseProjectId = "8";
					break;
				}
				setSharedPreData(ChooseQuestionTypeActivity.this, SharedPreferenceManager.PROJECT_ID, chooseProjectId);
				//设置subjectId的值作为全局属性
				GdwxQuestionApplication.subjectId = chooseSubjectId;
				// Asynchronous: the button images change only when the response arrives.
				getSubjectType(chooseSubjectId);
				//设置subjectId、subjectName的值作为sharedPreference的属性值
				setSharedPreData(ChooseQuestionTypeActivity.this, SharedPreferenceManager.SUBJECT_ID, chooseSubjectId);
				setSharedPreData(ChooseQuestionTypeActivity.this, SharedPreferenceManager.SUBJECT_NAME, chooseSubjectName);
				mTVSubjectName.setText(chooseSubjectName);
				//选择某一科目后，获取ContinueExam
				getContinueExam(chooseSubjectId);
				// Returning false leaves the click unconsumed.
				return false; 
			}  
		});
		// 分组收起时重新全部展开
		mSubjectListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Any collapse is undone at once by expanding groups 0 to 3, so the list stays
				// fully open.
				mSubjectListView.expandGroup(0);
				mSubjectListView.expandGroup(1);
				mSubjectListView.expandGroup(2);
				mSubjectListView.expandGroup(3);
		    }
		});
		
		SharedPreferenceManager.getSharedPreferences(this).getInt(
				SharedPreferenceManager.UPDATE_MESSAGE, 0);
		// Starts the version check; onResume later reads UpdateManager.isNewVersion to choose the
		// settings icon.
		UpdateManager um = new UpdateManager(this);
		um.checkUpdateVersion();
		/**
		 * 系统版本过低时弹窗提示
		 */
		if (SystemUtils.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD_MR1) {
			MyDialog md = new MyDialog(this, R.style.dialog,
					new MyDialog.OnConfirmClickListener() {
						@Override
						public void confirm() {

						}
					},getString(R.string.btn_yes),
					getString(R.string.btn_cancel_exam),
					getString(R.string.low_version),
					false);
			md.setCanceledOnTouchOutside(false); 
			md.show();
		}
		
		accessNetwork();
		// Runs last, after the adapter and list view exist, because its callback notifies the
		// adapter and expands the groups.
		getSubjectList();
	}
	
	/**
	 * Base-class hook; reloads type statuses for the currently chosen subject.
	 */
	@Override
	protected void downloadData(){
		getSubjectType(chooseSubjectId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Both values are reread on every resume so a return from the login or settings screens
		// takes effect.
		logged = getSharedPreData(ChooseQuestionTypeActivity.this, SharedPreferenceManager.LOGGED,"");
		ishowtk = getSharedPreData(getApplicationContext(), SharedPreferenceManager.IS_SHOW_TK,"");
		// Logged in under project "2" or "3" with the flag "no" shows the expiry notice. The
		// continue record is refreshed whenever the user is logged in; when logged out the panel
		// is hidden.
		if(logged.equals("true")){
			if(this.projectId != null 
					&& (this.projectId.equals("2") || this.projectId.equals("3"))
					&& ishowtk.equals("no")){
				showExpire();
			}
			getContinueExam(chooseSubjectId);
		} else {
			if(mVContinueExam.getVisibility() == View.VISIBLE){
				mVContinueExam.setVisibility(View.GONE);
			}
		}
		//根据是否有新版本设置设置按钮的背景
		if(!UpdateManager.isNewVersion){
			mSetImg.setBackgroundResource(R.drawable.set_button_style);
		} else {
			mSetImg.setBackgroundResource(R.drawable.set_button_style_new);
		}
	}

	//从服务器获取某专业阶段某课程所包含的专项题类型
	private void getSubjectType(final String subjectId) {		
		//获取存储信息
		final String studentId = getAESSharedPreData(ChooseQuestionTypeActivity.this, 
				"studentId", "-1");//"-1"为默认值
		// Overwrites the inherited sessionId with the stored value, defaulting to "examplemobile";
		// getContinueExam later posts this same field.
		sessionId = getAESSharedPreData(
				ChooseQuestionTypeActivity.this,SharedPreferenceManager.SESSION_ID, "examplemobile");							

		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				// The post body is a list holding one map of form fields. studentId is "-1" when
				// none is stored, and projectId is read from the inherited field when the task
				// runs.
				List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("studentId", studentId);
				map.put("subjectId", subjectId);
				map.put("projectId", projectId);
				map.put("sessionId", sessionId);
				postList.add(map);

				return DownloadManager.doPost(URLSet.URL_GET_SUBJECT_TYPE, postList);
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result skips parsing and is passed to getWrongLoginInfo; the progress
				// dialog is dismissed in both cases.
				if (result != null) {
					try {
						HashMap<String, ExaminationIsExist> typeMap=
								new HashMap<String, ExaminationIsExist>();
						JSONObject jsonObject = new JSONObject(result);
						// Only ret "100" fills typeMap; any other code leaves it empty, so no
						// button or field changes.
						if (jsonObject.getString("ret").equals("100")) {	
							JSONArray chooseArray = jsonObject.getJSONObject("st").
									getJSONArray("chooses");
							// Each entry becomes an ExaminationIsExist keyed by option_id; a later
							// duplicate id replaces an earlier one.
							for (int i = 0; i < chooseArray.length(); i++) {
								JSONObject choose = chooseArray.getJSONObject(i);
								ExaminationIsExist exam = new ExaminationIsExist(choose.getString("status"),
										choose.getString("option_id"));
								typeMap.put(choose.getString("option_id"), exam);
							}
						}
						// setStatus must run before the status check, so that under projectId "2"
						// a status of "2" also shows the gray image. Option ids "1" to "4" drive
						// the knowledge, noopsyche, past-paper and group-paper buttons. A missing
						// id leaves that button and its field as they were; a past-paper or
						// group-paper field never loaded counts as not open when tapped.
						if (typeMap.containsKey("1")) {
							mKnowledgeExam = typeMap.get("1");
							setStatus(mKnowledgeExam);
							// Status "1" means closed and shows the gray image; any other status
							// shows the normal button.
							if (mKnowledgeExam.getStatus().equals("1")) {
								//这里可以改变一下背景，提示用户该内容不开放
								mKnowledgeImg.setBackgroundResource(R.drawable.button_knowledge_gray);
							} else {
								mKnowledgeImg.setBackgroundResource(R.drawable.btn_type_knowledge);
							}
						}
						if (typeMap.containsKey("2")) {
							mNoopsycheExam = typeMap.get("2");
							setStatus(mNoopsycheExam);
							if (mNoopsycheExam.getStatus().equals("1")) {
								mNoopsycheImg.setBackgroundResource(R.drawable.button_noopsyche_gray);
							} else {
								mNoopsycheImg.setBackgroundResource(R.drawable.btn_type_noopsyche);
							} 
						}
						if (typeMap.containsKey("3")) {
							mPastExamPaper = typeMap.get("3");
							setStatus(mPastExamPaper);	
							if (mPastExamPaper.getStatus().equals("1")) {
								mPastExamPaperImg.setBackgroundResource(R.drawable.button_past_exam_paper_gray);
							} else {
								mPastExamPaperImg.setBackgroundResource(R.drawable.btn_type_exam_paper);
							}  
						}
						if (typeMap.containsKey("4")) {
							mGroupPaper = typeMap.get("4");
							setStatus(mGroupPaper);
							if (mGroupPaper.getStatus().equals("1")) {
								mGroupPaperImg.setBackgroundResource(R.drawable.group_paper_gray);
							} else {
								mGroupPaperImg.setBackgroundResource(R.drawable.btn_type_group_paper);
							}  
						}
					} catch (Exception e) {
						// Any parse failure, such as a missing "st" object, is only logged;
						// buttons updated before the failure keep their new images.
						Log.e("aicpa", "" + e);
					}
				} else {
					getWrongLoginInfo(result);
				}				
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}
	
	//处理服务器返回的数据
	private void setStatus(ExaminationIsExist ex) {
		// projectId为2时，状态为2的题型视为不开放
		if (projectId.equals("2")) {
			// Mutates the passed object, which is the one held in the field. Example: with
			// projectId "2", status "2" becomes "1" and the button goes gray; with projectId "3"
			// the status is left unchanged.
			if (ex.getStatus().equals("2")) {
				ex.setStatus("1");
			}
		}
	}
	
	//从服务器获取专业阶段及其所属课程信息
	private void getSubjectList() {

		new AsyncTask<Void, Void, String>() {
			private String str;
			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// Asks for all four projects in one request; their order matches the
				// group-to-project mapping in the child-click listener and the fixed group titles.
				map.put("projectId", "5,14,29,8");
				map.put("act", "listHomeSubject");
				list.add(map);

				return DownloadManager.doPost(URLSet.URL_GET_SUBJECT_LIST, list);
			}

			@Override
			protected void onPostExecute(String str) {				
				// Cleared before parsing, so an error response or no response leaves the menu
				// empty rather than showing old subjects.
				listlist.clear();
				if (str != null) {
					try {
						JSONObject subJson = new JSONObject(str);
						if (subJson.getInt("ret") == 100) {
							String data = subJson.getString("data");
							JSONObject dataJson = new JSONObject(data);
							
							String listProject = dataJson.getString("listProject");
							JSONArray projectArray = new JSONArray(listProject);
							// Exactly the first four projects are read; if fewer are returned,
							// getJSONObject throws and parsing ends in the catch below.
							for (int j = 0; j < 4; j++) {

								JSONObject projectJson = projectArray.getJSONObject(j);
								String listSubject = projectJson.getString("listSubject");

								JSONArray subjectArray = new JSONArray(listSubject);
								int size = subjectArray.length();
								ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
								for (int i = 0; i < size; i++) {
									JSONObject subjectObject = subjectArray.getJSONObject(i);
									String subjectId = subjectObject.getString("subjectId");
									String subjectName = subjectObject.getString("subjectName");
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", subjectId);
									map.put("name", subjectName);
									list.add(map);
								}
								listlist.add(list);
							}
							// Groups exist only now, so notifying and expanding them must follow
							// the fill.
							subjectAdapter.notifyDataSetChanged();
							mSubjectListView.expandGroup(0);
							mSubjectListView.expandGroup(1);
							mSubjectListView.expandGroup(2);
							mSubjectListView.expandGroup(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else { // 网络异常 
					// No response at all is reported as a network problem.
					mToastManager.show(R.string.no_net_exception);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	//获取上次刷题做题情况
	private void getContinueExam(final String subjectId) {

		// 获取存储信息
		final String studentId = getAESSharedPreData(
				ChooseQuestionTypeActivity.this, "studentId", "-1");
		// The request is made only when a student id is stored.
		if(!studentId.equals("-1")){
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("studenId", studentId);
		map.put("subjectId", subjectId);
		map.put("projectId", projectId);
		// Posts whatever the inherited sessionId holds at this point, which is the stored value if
		// getSubjectType has already run.
		map.put("sessionId", sessionId);
		map.put("source", "15");
		postList.add(map);

		new AsyncTask<Void, Void, ContinueExam>() {
			private String str;

			@Override
			protected ContinueExam doInBackground(Void... params) {
				// Parsing runs on the worker thread. Any ret 100 clears isExpire, and only the
				// first element of "courses" is used.
				str = DownloadManager.doPost(URLSet.URL_GET_CONTINUE_EXAM, postList);

				try {
					if (str != null) {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.getInt("ret") == 100) {
							isExpire = false;
							if (!jsonObject.isNull("courses")) {
								JSONObject continueObj = jsonObject.getJSONArray("courses")
										.getJSONObject(0);
								continueExam = new ContinueExam(
										continueObj.getString("id"),
										continueObj.getString("title"),
										continueObj.getString("type"),
										continueObj.getString("status"));
								return continueExam;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ContinueExam result) {
				if (result != null) {
					String finishText;
					// Status "0" reads as unfinished and anything else as finished, e.g. a title
					// "Unit 1" with status "0" gives 您上次在做 “Unit 1” 未完成.
					if (result.getStatus().equals("0")) {
						finishText = "未完成";
					} else {
						finishText = "完成";
					}
					mContinueTextView.setText("您上次在做 “" + result.getTitle() + "” "
							+ finishText);
					mVContinueExam.setVisibility(View.VISIBLE);
				} else {
					// With no record, whether from an error code, an empty courses field, or a
					// parse failure, the panel hides and the raw response, possibly null, goes to
					// getWrongLoginInfo.
					mVContinueExam.setVisibility(View.GONE);
					getWrongLoginInfo(str);
				}
			}
		}.execute((Void) null);
		}
	}

	/**
	 * A stored LOGGED of "false", or none at all, counts as logged out: it opens the login screen,
	 * hides the continue panel and returns false.
	 */
	private boolean isLogin() {
		if (getSharedPreData(this, SharedPreferenceManager.LOGGED,"false").equals("false")) {
			Intent i = new Intent();
			startActivity(i, LoginActivity.class);
			if(mVContinueExam.getVisibility() == View.VISIBLE){
				mVContinueExam.setVisibility(View.GONE);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Prompts for login only on the first call for this activity instance. That call sets
	 * logindefault to 1, so later taps on the four type buttons pass even when logged out. The
	 * login screen receives the extra trial "-1".
	 */
	private boolean isLoginDefault() {
		if (logindefault==0) {
			logindefault=1;
			if (getSharedPreData(ChooseQuestionTypeActivity.this, SharedPreferenceManager.LOGGED,"false").equals("false")) {
					Intent i =new Intent();
					i.putExtra("trial", "-1");
					startActivity(i, LoginActivity.class);
					if(mVContinueExam.getVisibility() == View.VISIBLE){
						mVContinueExam.setVisibility(View.GONE);
					}
					return false;
			} 
			else {
				return true;
			} 
		} else {
			return true;
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent i = new Intent();
		// Only the settings and menu taps are filtered for fast double clicks; every other tap
		// reaches the branches below.
		if (!SystemUtils.isFastDoubleClick()) {
			if (vId == R.id.setImg) {
				//设置
				startActivity(i, SettingActivity.class);
				return;
			}
			if (vId == R.id.showSubjectImg) {
				menu.toggle();
				return;
			}
		}
		//设置成某一专业阶段某一科目里边的当前状态
		GdwxQuestionApplication.setState(Cosnt.ATV_CHOOSE_QUESTION_TYPE);		
		// Until a response has set mNoopsycheExam, any tap other than chooseQuestionTypeView calls
		// accessNetwork instead of navigating.
		if (mNoopsycheExam == null && vId != R.id.chooseQuestionTypeView) {
			accessNetwork();
			//章节练习（知识点自测）
		} else if (vId == R.id.knowledgeImg) {				
					// Knowledge practice opens without a status check, unlike the other three
					// types.
					if (isLoginDefault()) {
						i.putExtra("imgContext", Cosnt.KNOWLEDGE_POINT_ACTIVITY);
						startActivity(i, ChoosePointNodeActivity.class);
					}
			
		} 
			//全真模拟 	
		else if (vId == R.id.noopsycheImg) {
			//第一次登陆弹窗
			  {
				if (isLoginDefault()) {
					// A status of "1", including a "2" already turned into "1" by setStatus, shows
					// the no-question toast instead of opening.
					if (mNoopsycheExam.getStatus().equals("1")) {
						mToastManager.show(R.string.no_question);
					} else {
						i.putExtra("imgContext", Cosnt.NOOPSYCHE_ACTIVITY);
						startActivity(i, ChoosePointNodeActivity.class);		
					}
				}
			}
 		
			//历年考题
		} else if (vId == R.id.pastExamPaperImg) {
			if (isLoginDefault()) {
				if (mPastExamPaper == null || mPastExamPaper.getStatus().equals("1")) {
					mToastManager.show(R.string.no_question);
				} else {
					i.putExtra("imgContext", Cosnt.PASTEXAM_ACTIVITY);							
					startActivity(i, PastAndGroupExamActivity.class);
				}
			}			
		} else if (vId == R.id.groupPaperImg) {
			if (isLoginDefault()) {
				if (mGroupPaper == null || mGroupPaper.getStatus().equals("1")) {
					mToastManager.show(R.string.no_question);
				} else {
					i.putExtra("imgContext", Cosnt.GROUP_ACTIVITY);
					startActivity(i, PastAndGroupExamActivity.class);						
				}	
			}
			//我的练习
		} else if (vId == R.id.mBtnMyExercise) {
			if (isLogin()) {
				startActivity(i, MyExerciseActivity.class);
			}
			//能力评估
		} else if (vId == R.id.mBtnAssessment) {
			if (isLogin()) {
				startActivity(i, AbilityAssessActivity.class);
			}	
			//继续上次
		} else if (vId == R.id.mBtnContinue) {
			if (isLogin()) {
				// Marks the application state as continuing and passes the last paper id to the
				// answer sheet.
				GdwxQuestionApplication.setState(Cosnt.BTN_CONTINUE);
				Intent intent = new Intent();
				intent.putExtra("paperId", continueExam.getId());						
				startActivity(intent, AnswerSheetActivity.class);
			}
		}
	}

	//按系统返回键   退出GdwxQuestion
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press shows a toast and records the time; a second press within 2000
			// ms exits the whole app. Presses 1500 ms apart exit, and presses 2500 ms apart only
			// show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				mToastManager.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				GdwxQuestionApplication.getInstance().exit();
			}
			// Consuming the key keeps the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Exposes listlist as groups of subject rows. Group headers are fixed titles by index, and
	 * every row is inflated fresh without reusing convertView.
	 */
	private class SubjectListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPositon, int childPosition) {
			return listlist.get(groupPositon).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ChooseQuestionTypeActivity.this).
					inflate(R.layout.elv_subject, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
			tv_name.setText(listlist.get(groupPosition).get(childPosition).get("name").toString());
			// The stored SUBJECT_ID is read for each row; the check mark shows only on the row
			// whose id equals it.
			String subjectId = getAESSharedPreData(ChooseQuestionTypeActivity.this, 
					SharedPreferenceManager.SUBJECT_ID, "");
			if(subjectId.equals(listlist.get(groupPosition).get(childPosition).get("id").toString())){
				iv_select.setVisibility(View.VISIBLE);
			} else {
				iv_select.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listlist.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPositon) {
			return listlist.get(groupPositon);
		}

		@Override
		public int getGroupCount() {
			return listlist.size();
		}

		@Override
		public long getGroupId(int groupPositon) {
			return groupPositon;
		}

		@Override
		public View getGroupView(int groupPositon, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ChooseQuestionTypeActivity.this).
					inflate(R.layout.elv_subject, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			String name = "";
			// Titles are tied to positions 0 to 3, so they match only when the server returns
			// projects in the requested order.
			switch(groupPositon){
			case 0:
				name = "会计从业";
				break;
			case 1:
				name = "初级会计职称";
				break;
			case 2:
				name = "中级会计职称";
				break;
			case 3:
				name = "CPA";
				break;
			}
			tv_name.setText(name);
			tv_name.setTextColor(getResources().getColor(R.color.color_green));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change whenever listlist is refilled.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
