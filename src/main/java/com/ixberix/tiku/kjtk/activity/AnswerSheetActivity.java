/*
 * Runs one quiz session: it loads a paper's questions from the server, shows one ViewPager page
 * per question for answering or for reviewing the analysis, and sends the user's answers back.
 * Loading starts in getIntentData and downloadData and takes one of three routes. The first
 * creates a paper from chosen points (createPaper, then getPaperInfo). The second loads an
 * existing paper (getPaperInfo). The third fetches wrong or collected questions
 * (getWrongOrCollQuestions). Each route fills serverQuesList, whose order is the pager order, the
 * answer-card order and the index behind mPosition, so every view builder and click handler relies
 * on those staying aligned. Submitting runs showDialog, collectPaperData, getPaperDataJson and
 * commitPaperDataPost, then finishPaper; contextState, read from the application, decides between
 * the answering pages and the analysis pages.
 */
package com.ixberix.tiku.kjtk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.ConfirmFillBlanks;
import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Option;
import com.ixberix.tiku.kjtk.Paper;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.QuestionArray;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.kjtk.adapter.OptionsAdapter;
import com.ixberix.tiku.kjtk.adapter.ViewAnalysisAdapter;
import com.ixberix.tiku.kjtk.adapter.ViewPagerAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.CountdownChronometer;
import com.ixberix.tiku.kjtk.view.MyDialog;
import com.ixberix.tiku.kjtk.view.MyDialog.OnConfirmClickListener;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.MyLog;
import com.ixberix.utils.SystemUtils;
import com.ixberix.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题界面
 * 
 */
@SuppressLint("UseSparseArrays")
public class AnswerSheetActivity extends BaseActivity implements
		OnPageChangeListener {

	/**
	 * Read from encrypted preferences in onResume and downloadData; "-1" means no student is
	 * logged in, and favoriting and submitting check for it.
	 */
	private String mStudentId;

	private View mSheetCardBtn;

	private GridView mOptionsGridView;

	private TextView mTimerTextView; // 计时TextView

	private View mClockView;

	/**
	 * Static so other classes can reach it; a negative getTop() is taken to mean the card is
	 * hidden, and onClick routes clicks differently on that basis.
	 */
	public static View mAnswerSheetCardLayout; // 答题卡layout
	private GridView mSheetCardGridView; // 答题卡GridView

	/**
	 * Each load route replaces its items with the current serverQuesList so card positions match
	 * pager positions.
	 */
	public static AnswerSheetCardAdapter mAnswerSheetCardAdapter; // 答题卡Adapter

	private View mEnshrineQuestion; // 收藏
	private View mEnshrineQuestionImg;
	private TextView mEnshrineQuestionTextView;

	private View mViewCorrect; // 纠错

	private Button mCancelAnswerSheet; // 取消按钮

	private Button mBtnConfirmAnswerSheet; // 提交按钮

	/**
	 * Its adapter is swapped between mPagerAdapter for answering and analysisAdapter for the
	 * analysis screens.
	 */
	public static ViewPager mTabPager;// 切换的View

	private ViewPagerAdapter mPagerAdapter;// 装view的adapter

	/**
	 * Null means no paper exists yet, so downloadData either creates one or fetches wrong or
	 * collected questions; createPaper fills it from the server's pdid.
	 */
	private String mPaperId = null;

	/**
	 * Assigned only inside getPaperInfo's background step; while it is null, getPaperDataJson
	 * returns null and collectPaperData posts nothing.
	 */
	private Paper mPaper = null;

	private ViewAnalysisAdapter analysisAdapter; // 解析adapter

	private OptionsAdapter optionAdapter;

	private Context mContext;

	/**
	 * Set false while the current question shows as favorited, by changeFavoriteQues, and flipped
	 * on each favorite tap.
	 */
	private boolean selectedStar = true;

	private String questionId = null; // 当前题目ID

	/**
	 * Value sent by postCollectTask: "1" when a favorite is removed, "2" when one is added.
	 */
	private String isdel = null;// 是否取消收藏

	/**
	 * Taken from the "questionTotal" extra and sent as "num"; when the intent has none, it becomes
	 * the question count once the answering pages are built.
	 */
	private String mQuestionTotal;

	private String paperTitle;// 标题

	/**
	 * Built only when no paper id was passed: entry 0 holds the request parameters and entry 1
	 * holds the chosen "icids".
	 */
	private List<Map<String, String>> postList;

	/**
	 * The chooseList extra with its list brackets stripped, e.g. [12, 15] becomes "12, 15".
	 */
	private String strList;

	private TextView tvAnswerSheet;

	/**
	 * Read from GdwxQuestionApplication; it chooses between the analysis and answering screens and
	 * is read again in onBackPressed.
	 */
	private int contextState;// 当前状态

	/**
	 * Written by checkWithType as a side effect and read by showTitle, so checkWithType has to run
	 * for a question before its title is rendered.
	 */
	private String questionTypeText; // 题目类型

	private InputMethodManager imm;

	/**
	 * Prefix shown before a fill-in answer; saveUserAnswers strips it from the edit text again so
	 * it never reaches the stored answer.
	 */
	private String mAnswer = "\n " + "答案" + " :\n ";

	/**
	 * The same list is handed to mPagerAdapter in init, so pages appended here appear after
	 * notifyDataSetChanged; answerviews holds the analysis pages, and serverQuesList holds the
	 * questions in page order.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<View> answerviews = new ArrayList<View>();
	private List<Question> serverQuesList = new ArrayList<Question>();

	/**
	 * The five kinds that checkWithType folds server type codes into; initDoQuesViewPage keeps
	 * only questions whose kind falls in 1 to 5.
	 */
	private final int QT_SINGLE = 1;// 单选
	private final int QT_MULTIPLE = 2;// 多选
	private final int QT_JUDGE = 3;// 判断
	private final int QT_SHORT_ANSWER = 4;// 简答
	private final int QT_COMPREHENSIVE = 5;// 综合

	/**
	 * Further server type codes that checkWithType maps onto the five kinds above.
	 */
	private final int QT_SINGLE_51 = 51;// 单选
	private final int QT_MULTIPLE_7 = 7;// 多选
	private final int QT_MULTIPLE_52 = 52;// 多选
	private final int QT_MULTIPLE_57 = 57;// 多选 57

	private final int QT_JUDGE_53 = 53;// 判断

	private final int QT_SHORT_ANSWER_6 = 6;// 简答
	private final int QT_SHORT_ANSWER_54 = 54;// 简答
	private final int QT_SHORT_ANSWER_56 = 56;// 简答

	/**
	 * The question on the current page; onPageSelected updates it, and the favorite and
	 * wrong-cancel requests take their question id from it.
	 */
	private Question severQues; // 正在用的试题
	/**
	 * Cleared when the correction screen opens; getIntentData downloads only while it is true.
	 */
	private boolean errorCorrection = true; // 收藏或错题是否纠错

	/**
	 * Guards the help overlay so its slide-out and timer start run on the first tap alone.
	 */
	private boolean isClick = false;// 第一次使用软件
	private LinearLayout ll;

	/**
	 * Last pager scroll state, which onPageScrolled uses to tell a drag apart from a settle on the
	 * last page.
	 */
	private int scrollState = -1;// 滑动状态
	/**
	 * Set to 1 when a submit had to send the user to login; onResume then resubmits once a student
	 * id exists.
	 */
	private int flag_unlogin = 0;

	/******************** 答题 start *******************************/
	public static int mPosition = 0;// 当前位置
	/**
	 * Parsed from the "etype" extra and 0 when it is absent; types 3 and 4 use the countdown clock
	 * and open the mold test report after finishing.
	 */
	private int examType; // 试卷类型
	private CountdownChronometer chronometerClock;

	/**
	 * init must run before getIntentData, because getIntentData starts the chronometer and toggles
	 * the timer views that init looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_sheet);
		// StrictMode policies are installed only on Ice Cream Sandwich and newer.
		if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			strictModeFunction();
		}
		init();
		getIntentData();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The thread policy logs disk reads, disk writes and network use on the main thread; the VM
	 * policy logs a leaked SQLite object and then kills the process.
	 */
	private void strictModeFunction() {
		// 检测主线程的网络请求、磁盘读写
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}

	/**
	 * Looks up and wires every view; called once from onCreate.
	 */
	private void init() {
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(this);
		// The adapter keeps the views list itself, which initDoQuesViewPage fills later.
		mPagerAdapter = new ViewPagerAdapter(views);
		mTabPager.setAdapter(mPagerAdapter);
		mContext = this;

		// 答题卡布局
		mSheetCardBtn = findViewById(R.id.sheetCardBtn);
		mSheetCardBtn.setOnClickListener(this);
		// 计时
		mTimerTextView = (TextView) findViewById(R.id.timerTextView);
		mClockView = findViewById(R.id.clockView);

		// view
		chronometerClock = (CountdownChronometer) findViewById(R.id.chronometer);
		// The base is set 2 × 60 × 60 × 1000 = 7,200,000 ms (two hours) ahead of the current
		// wall-clock time; the completion listener below calls timeUp.
		chronometerClock.setBase(System.currentTimeMillis() + 2 * 60 * 60
				* 1000);
		chronometerClock
				.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						timeUp();
					}
				});

		// 标题
		tvAnswerSheet = (TextView) findViewById(R.id.tvAnswerSheet);

		mAnswerSheetCardLayout = findViewById(R.id.answerSheetCardView);
		// Tapping the card's backdrop hides the card when it is showing (top at or below 0) and
		// lets the timer resume updating.
		mAnswerSheetCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAnswerSheetCardLayout.getTop() >= 0) {
					AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
					TimerUtils.isUpdate = true;
				}
			}
		});
		// 确认提交
		mBtnConfirmAnswerSheet = (Button) mAnswerSheetCardLayout
				.findViewById(R.id.btnConfirmAnswerSheet);
		mBtnConfirmAnswerSheet.setOnClickListener(this);
		// 取消
		mCancelAnswerSheet = (Button) mAnswerSheetCardLayout
				.findViewById(R.id.cancelAnswerSheet);
		mCancelAnswerSheet.setOnClickListener(this);
		// 答题卡
		mSheetCardGridView = (GridView) mAnswerSheetCardLayout
				.findViewById(R.id.sheetCardGridView);
		mSheetCardGridView.setOnItemClickListener(itemClickListen);

		mAnswerSheetCardAdapter = new AnswerSheetCardAdapter(this);
		mSheetCardGridView.setAdapter(mAnswerSheetCardAdapter);

		mEnshrineQuestionImg = findViewById(R.id.mEnshrineQuestionImg);
		mEnshrineQuestionTextView = (TextView) findViewById(R.id.mEnshrineQuestionTextView);
		mEnshrineQuestion = findViewById(R.id.mEnshrineQuestion); // 收藏按钮
		mEnshrineQuestion.setOnClickListener(this);
		mViewCorrect = findViewById(R.id.mViewCorrect); // 纠错按钮
		mViewCorrect.setOnClickListener(this);

		ll = (LinearLayout) findViewById(R.id.ll);

		// A null HELP preference means the help overlay has never been dismissed; in that case the
		// timer starts only after the first tap on the overlay.
		String help = getSharedPreData(this,
				SharedPreferenceManager.HELP, null);

		if (help == null) {
			ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!isClick) {
						isClick = true;

						// Slides the overlay one full width to the left over 1000 ms; it is hidden
						// at 990 ms so it disappears just before the animation ends.
						TranslateAnimation translateAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, -1,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0);
						translateAnimation.setDuration(1000);
						ll.startAnimation(translateAnimation);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ll.setVisibility(View.GONE);
							}
						}, 990);

						TimerUtils.isUpdate = true;
						TimerUtils.startTimer(mTimerTextView);
						// Any non-null value makes the next session take the else branch, which
						// hides the overlay and starts the timer at once.
						setSharedPreData(AnswerSheetActivity.this,
								SharedPreferenceManager.HELP, "false");

					}
				}
			});
		} else {
			ll.setVisibility(View.GONE);
			TimerUtils.isUpdate = true;
			TimerUtils.startTimer(mTimerTextView);
		}

	}

	// 倒计时结束
	private void timeUp() {
		// The dialog cannot be cancelled by Back or by touching outside, so the only way out when
		// time is up is the confirm path, which leads to the same count-and-confirm dialog as a
		// manual submit.
		MyDialog md = new MyDialog(this, R.style.dialog,
				new OnConfirmClickListener() {

					@Override
					public void confirm() {
						// The submit button only acts while the card is shown.
						AnimationUtils.TopVerticalShow(mAnswerSheetCardLayout);
						onClick(mBtnConfirmAnswerSheet);
					}
				}, getString(R.string.submit_paper), null,
				getString(R.string.time_up), false);
		md.setCancelable(false);
		md.setCanceledOnTouchOutside(false);
		md.show();
	}

	/**
	 * Reads the launch extras, builds the paper-creation request when no paper id is given, and
	 * starts the download.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		contextState = GdwxQuestionApplication.getState();
		mPaperId = intent.getStringExtra("paperId");
		String contextFlag = intent.getStringExtra("etype");
		// Without an "etype" extra, examType stays 0 and the count-up timer is used.
		if (contextFlag != null) {
			examType = Integer.parseInt(contextFlag);
		}
		paperTitle = intent.getStringExtra("paperTitle");

		// Types 3 and 4 show the started countdown instead of the count-up text.
		if (examType == 3 || examType == 4) {
			chronometerClock.setVisibility(View.VISIBLE);
			chronometerClock.start();
			mTimerTextView.setVisibility(View.GONE);

		} else {
			chronometerClock.setVisibility(View.GONE);
			mTimerTextView.setVisibility(View.VISIBLE);
		}

		if (mPaperId == null) {
			mQuestionTotal = intent.getStringExtra("questionTotal");
			// When paperId is missing, the chooseList extra must be present; its toString gives
			// e.g. "[3, 8]", which becomes "3, 8".
			strList = intent.getStringArrayListExtra("chooseList").toString();
			strList = strList.replace("[", "").replace("]", "");

			String from = intent.getStringExtra("from");

			String type = intent.getStringExtra("type");
			String items_type = intent.getStringExtra("items_type");

			postList = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();

			if (type != null) {
				map.put("type", type);
			}
			if (items_type != null) {
				map.put("items_type", items_type);
			}

			// mStudentId may not be set yet at this point, because onResume has not run;
			// downloadData overwrites studentId and sessionId in this map before any request.
			map.put("subjectId", GdwxQuestionApplication.subjectId);
			map.put("projectId", projectId);
			map.put("sessionId", sessionId);
			map.put("studentId", mStudentId);
			map.put("num", mQuestionTotal);
			map.put("etype", examType + "");

			// The chosen ids go in a separate second map, posted as the second entry of postList.
			Map<String, String> icidsMap = new HashMap<String, String>();
			icidsMap.put("icids", strList);
			map.put("from", from);

			postList.add(map);
			postList.add(icidsMap);
		}

		if (errorCorrection) {
			contextState = GdwxQuestionApplication.getState();
			errorCorrection = true;
			downloadData();
		}
	}

	/**
	 * 得到server的试题列表
	 */

	private void getQuestionList(Paper paper) {
		// Reads mPaper, which getPaperInfo set to the same Paper passed in, and appends every
		// group's questions in paper order; the star then reflects the first question.
		List<QuestionArray> questionList = mPaper.getmQuestionArray();
		for (int i = 0; i < questionList.size(); i++) {
			serverQuesList.addAll(questionList.get(i).getmQuestionList());
		}
		if (serverQuesList.size() != 0) {
			severQues = serverQuesList.get(0);
			if (severQues != null)
				changeFavoriteQues(severQues);
		}
	}

	/**
	 * 错题或收藏的解析页面
	 */
	private void errorCollectAnalysisView() {
		// Sets questionId for page 0 so the correction button has an id before any swipe; the
		// caller passes a non-empty list, so index 0 exists.
		getExamId(0);
		answerviews.clear();
		int size = serverQuesList.size();
		for (int i = 0; i < size; i++) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

			Question question = serverQuesList.get(i);
			// paperIndex is 1-based text, so list index 0 shows as "1".
			question.paperIndex = i + 1 + "";

			View inflaterView = mLayoutInflater.inflate(
					R.layout.answer_sheet_analysis, null);
			// The header and star are set the same way on every pass; the wrong-question view
			// relabels the star as a cancel-wrong button.
			if (contextState == Cosnt.VIEW_ERROR_EXER) {
				tvAnswerSheet.setText("错题卡");
				mEnshrineQuestionImg.setBackgroundResource(R.drawable.pen);
				mEnshrineQuestionTextView.setText("取消错题");
				mEnshrineQuestionTextView.setTextColor(getResources().getColor(
						R.color.text_green));
			} else {
				mEnshrineQuestionImg
						.setBackgroundResource(R.drawable.title_star_selected);
				tvAnswerSheet.setText("收藏卡");
				mEnshrineQuestionTextView.setTextColor(getResources().getColor(
						R.color.text_green));
			}
			initAnalysisView(inflaterView, question, size);

			// Hidden because these questions are built without a user answer.
			inflaterView.findViewById(R.id.viewUserAnswer).setVisibility(
					View.GONE);
			answerviews.add(inflaterView);
		}
		analysisAdapter = new ViewAnalysisAdapter(answerviews);
		mAnswerSheetCardAdapter.replaceAll(serverQuesList);
		setAnalysisView();
	}

	/**
	 * 结果解析 默认显示错题
	 * 
	 * @param paper
	 */
	private void judgeAnalysisView(Paper paper) {
		answerviews.clear();
		// Every question gets an analysis page, in serverQuesList order.
		if (contextState == Cosnt.BTN_EXAM_ALL || contextState == Cosnt.ATV_HISTORY_ANALYSIS || contextState == Cosnt.BTN_MOLD_ALL) {// 所有结果解析
			int size = serverQuesList.size();
			for (int i = 0; i < size; i++) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

				Question question = serverQuesList.get(i);
				question.paperIndex = i + 1 + "";

				View inflaterView = mLayoutInflater.inflate(
						R.layout.answer_sheet_analysis, null);
				initAnalysisView(inflaterView, question, size);

				answerviews.add(inflaterView);
			}
			analysisAdapter = new ViewAnalysisAdapter(answerviews);
			mAnswerSheetCardAdapter.replaceAll(serverQuesList);
			setAnalysisView();
		} else if (contextState == Cosnt.BTN_EXAM_ERROR || contextState == Cosnt.BTN_MOLD_ERROR) {// 错题解析
			List<Question> wrongQuestionList = new ArrayList<Question>();// 所有错题
			int questionCount = serverQuesList.size();// 所有答题

			// A question counts as wrong when its user answer is not null and isTrue is not "1".
			// Example: isTrue "1", "0", and a null answer give one wrong question, the second. An
			// empty-string answer is not null, so it is kept whenever isTrue is not "1".
			for (int i = 0; i < questionCount; i++) {
				if (serverQuesList.get(i).getmUserAnswer() != null
						&& !serverQuesList.get(i).getmIsTrue().equals("1")) {
					wrongQuestionList.add(serverQuesList.get(i));
				}
			}
			// The pages show only the wrong questions, so page positions index their list.
			serverQuesList = wrongQuestionList;
			int size = wrongQuestionList.size();

			for (int i = 0; i < size; i++) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

				Question question = wrongQuestionList.get(i);
				question.paperIndex = i + 1 + "";

				View inflaterView = mLayoutInflater.inflate(
						R.layout.answer_sheet_analysis, null);
				initAnalysisView(inflaterView, question, size);
				answerviews.add(inflaterView);
			}
			mAnswerSheetCardAdapter.replaceAll(wrongQuestionList);
			analysisAdapter = new ViewAnalysisAdapter(answerviews);
			setAnalysisView();
			// The first page's question is taken up as a page change would.
			if (size > 0) {
				onPageSelected(0);
			}
		} else {
			// Any other state builds no analysis pages and only shows the clock view.
			mClockView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 结果解析
	 */
	private void setAnalysisView() {
		// Hides submit and the clock, then switches the pager to the analysis pages.
		mBtnConfirmAnswerSheet.setVisibility(View.GONE);
		mClockView.setVisibility(View.GONE);
		mTabPager.setAdapter(analysisAdapter);
		mAnswerSheetCardAdapter.notifyDataSetChanged();
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume so a login made on the login screen is noticed here.
		mStudentId = getAESSharedPreData(this, "studentId", "-1");

		// Finishes a submit that was sent to login: once an id exists, the flag is cleared and the
		// answers are posted again with the current timer text.
		if (flag_unlogin == 1 && !mStudentId.equals("-1")) {
			flag_unlogin = 0;
			mProgressDialog.show();
			collectPaperData(mTimerTextView.getText().toString(), false);
		}
	}

	@Override
	protected void downloadData() {
		// Shows the progress dialog; each load route's async task dismisses it on its final step.
		mProgressDialog.show();
		mStudentId = getAESSharedPreData(this, "studentId", "-1");
		sessionId = getAESSharedPreData(this,
				SharedPreferenceManager.SESSION_ID, "gaodunmobile");

		// Refreshes the identity fields and adds the request constants to the paper-creation
		// parameters built in getIntentData.
		if (postList != null) {
			postList.get(0).put("studentId", mStudentId);
			postList.get(0).put("sessionId", sessionId);
			postList.get(0).put("source", "15");
			postList.get(0).put("liveType", "0");
		}

		// Without a paper id, the wrong/collect states fetch a question list, and other states ask
		// the server to create a paper.
		if (mPaperId == null) {// 自由组卷类型
			if (contextState == Cosnt.VIEW_ERROR_EXER || contextState == Cosnt.VIEW_COLLECT) {
				getWrongOrCollQuestions();
			} else {
				createPaper(postList);
			}
		} else {
			getPaperInfo(mPaperId);
		}

	}

	/**
	 * "2" in the wrong-question state and "3" otherwise; it is sent as the request type and stored
	 * as each fetched question's favorite value.
	 */
	private String favorite;// 收藏状态

	/**
	 * 获取错题或收藏的试题列表
	 */
	private void getWrongOrCollQuestions() {
		if (contextState == Cosnt.VIEW_ERROR_EXER) {
			favorite = "2";
		} else {
			favorite = "3";
		}

		final ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();

		map.put("icid", strList);
		map.put("num", mQuestionTotal);
		map.put("studentId", mStudentId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("type", favorite);// 2表示收藏 3表示错题

		pList.add(map);

		// Posts the request off the main thread; only a ret of 100 is turned into questions.
		new AsyncTask<Void, Void, List<Question>>() {

			private String str;

			protected List<Question> doInBackground(Void... arg0) {
				str = DownloadManager.doPost(URLSet.URL_ERROR_QUESTION, pList);

				System.out.println(URLSet.URL_ERROR_QUESTION);

				try {
					if (str != null) {
						JSONObject object = new JSONObject(str);

						int ret = object.getInt("ret");
						if (ret == 100) {// 请求成功，开始封装Question
							List<Question> list = new ArrayList<Question>();
							JSONArray jsonArray = object.getJSONArray("desc");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject qObj = jsonArray.getJSONObject(i);

								// Only id, type, title, options, right answer and analysis come
								// from the server; the other Question fields are left empty or
								// null.
								Question q = new Question("",
										qObj.getString("ExamID"), "", "", "",
										"", qObj.getString("type"),
										qObj.getString("title"),
										qObj.getString("option"), null, null,
										qObj.getString("yanswer"),
										qObj.getString("answerAnalysis"),
										favorite);

								list.add(q);
							}
							return list;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when there is no response, when ret is not 100, or when a JSON field is
				// missing.
				return null;
			}

			protected void onPostExecute(List<Question> result) {

				// A non-empty list becomes serverQuesList and gets analysis pages; an empty list
				// leaves the screen with a toast; a null result hands the raw response to
				// getWrongLoginInfo.
				if (result != null) {
					if (result.size() > 0) {
						serverQuesList = result;
						severQues = serverQuesList.get(0);
						errorCollectAnalysisView();
					} else {
						onBackPressed();
						if (favorite.equals("2")) {
							mToastManager.show("暂无收藏！");
						} else {
							mToastManager.show("暂无错题！");
						}
					}
				} else {

					getWrongLoginInfo(str);
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();
		// While the card is hidden, clicks go to the toolbar buttons; while it shows, only the
		// card's confirm and cancel buttons act.
		if (mAnswerSheetCardLayout.getTop() < 0) {
			if (vId == R.id.sheetCardBtn) {
				AnimationUtils.TopVerticalShow(mAnswerSheetCardLayout);
				// Timer updates pause while the card is showing.
				TimerUtils.isUpdate = false;
			} else if (vId == R.id.mEnshrineQuestion) {
				if (!SystemUtils.isFastDoubleClick()) {
					// 自由登录状态不能收藏
					if (mStudentId.equals("-1")) {
						mToastManager.show(getString(R.string.login_fisrt3));
					} else if (contextState == Cosnt.VIEW_ERROR_EXER) {// 错题卡查看状态
						if (severQues.getFavorite().equals("2")) {
							severQues.setFavorite("1");
							setWrongViewCancle();
						}
					} else {
						if (serverQuesList == null) {
							return;
						}

						// The question is picked by mPosition, while postCollectTask sends
						// severQues's id; onPageSelected keeps these the same question.
						Question question = serverQuesList.get(mPosition);

						// "2" or "3" counts as favorited, so the tap removes it (isdel "1");
						// otherwise it adds it as "2" (isdel "2") and may show the one-time guide.
						if (question.getFavorite().equals("2")
								|| question.getFavorite().equals("3")) {
							question.setFavorite("1");
							isdel = "1";
							setCollectViewCancle();
							mToastManager
									.show(getString(R.string.collect_cancel));

						} else {
							question.setFavorite("2");
							setCollectViewSelected();
							isdel = "2";
							mToastManager
									.show(getString(R.string.collect_succeed));
							isShowGuide();
						}
						postCollectTask(isdel);
						selectedStar = !selectedStar;
					}
				}
			} else if (vId == R.id.mViewCorrect) {// 纠错
				// Clears errorCorrection and passes the id stored by the last getExamId call.
				Intent i = new Intent();
				errorCorrection = false;
				i.putExtra("examId", questionId);
				startActivity(i, CorrectActivity.class);
			}
		} else {
			// Hides the keyboard and the card, then counts the questions with a non-null,
			// non-empty answer.
			if (vId == R.id.btnConfirmAnswerSheet) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mTabPager.getWindowToken(), 0);
				}

				AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);

				int finishCount = 0; // 已完成答案的题目个数
				int qSize = serverQuesList.size();
				for (int i = 0; i < qSize; i++) {
					Question q = serverQuesList.get(i);
					if (q.getmUserAnswer() != null
							&& !q.getmUserAnswer().equals("")) {
						finishCount++;
					}
				}

				// With everything answered a plain confirm is shown; otherwise three format
				// strings are joined. Example: 10 questions with 7 answered give 10, "7" and "3".
				if (finishCount == qSize) {
					String submitStr = getString(R.string.is_submit_paper);
					showDialog(null, null, submitStr, true);
				} else {
					String submitStr;
					submitStr = String.format(
							getString(R.string.is_submit_unfinished_head),
							qSize);
					submitStr += String.format(
							getString(R.string.is_submit_unfinished), finishCount
									+ "");
					submitStr += String
							.format(getString(R.string.is_submit_unfinished_end),
									(qSize - finishCount) + "");

					showDialog(null, getString(R.string.is_submit_go_on),
							submitStr, true);

				}
			} else if (vId == R.id.cancelAnswerSheet) {
				AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
			}
			// Any click handled while the card shows resumes timer updates.
			TimerUtils.isUpdate = true;
		}
	}

	/**
	 * 对话框
	 * 
	 */
	private void showDialog(String yesStr, String cancleStr, String titleStr,
			boolean isShowCancelBtn) {
		// Confirm posts the answers with the timer text as the run time and isBack false, which
		// can lead to finishPaper; the dialog cannot be cancelled by Back or by an outside touch.
		MyDialog md = new MyDialog(this, R.style.dialog,
				new OnConfirmClickListener() {

					@Override
					public void confirm() {
						mProgressDialog.show();
						String runTime = mTimerTextView.getText().toString();
						collectPaperData(runTime, false);
					}
				}, yesStr, cancleStr, titleStr, isShowCancelBtn);
		md.setCancelable(false);
		md.setCanceledOnTouchOutside(false);
		md.show();
	}

	/**
	 * 取消错题
	 */
	private void setWrongViewCancle() {
		// Hides the button at once so the same question cannot be cancelled twice, then posts
		// severQues's id; a ret of 100 shows the server's desc, and anything else goes to
		// getWrongLoginInfo.
		mEnshrineQuestion.setVisibility(View.INVISIBLE);

		ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("studentId", mStudentId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("sessionId", sessionId);
		map.put("questionId", severQues.getmQuestionId());
		map.put("source", "15");
		pList.add(map);

		new AsyncTask<Void, Void, String>() {
			private String str;

			protected String doInBackground(Void... params) {
				str = DownloadManager.doPost(URLSet.URL_CANCLE_ERROR, pList);
				if (str != null) {
					JSONObject o;
					try {
						o = new JSONObject(str);
						int ret = o.getInt("ret");
						if (ret == 100) {
							return o.getString("desc");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					mToastManager.show(result);
				} else {
					getWrongLoginInfo(str);
				}
			};
		}.execute((Void) null);
	}

	/**
	 * 收藏选中状态
	 */
	private void setCollectViewSelected() {
		// Only changes the star's look; the saved favorite value is set by the caller.
		mEnshrineQuestionImg
				.setBackgroundResource(R.drawable.title_star_selected);
		mEnshrineQuestionTextView.setTextColor(getResources().getColor(
				R.color.text_green));
	}

	/**
	 * 收藏未选中状态
	 */
	private void setCollectViewCancle() {
		mEnshrineQuestionImg.setBackgroundResource(R.drawable.title_star);
		mEnshrineQuestionTextView.setTextColor(getResources().getColor(
				R.color.gray));
	}

	/**
	 * 完成收藏题目上传至服务器
	 */
	private void postCollectTask(String isdel) {// 2 收藏 1 取消收藏
		// Sends severQues's id with isdel; the screen has already switched the star, and only a
		// missing response shows a network toast.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String subjectId = GdwxQuestionApplication.subjectId;
		map.put("projectId", projectId);
		map.put("subjectId", subjectId);
		map.put("studentId", mStudentId);
		map.put("itemId", severQues.getmQuestionId());
		map.put("isdel", isdel);
		map.put("sessionId", sessionId);
		map.put("source", "15");
		list.add(map);

		new AsyncTask<Void, Void, Map<String, String>>() {
			String strData = null;

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				String str = DownloadManager.doPost(
						URLSet.URL_COLLECTION_QUESTION, list);
				strData = str;
				if (str != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ret", jsonObject.getString("ret"));
						map.put("desc", jsonObject.getString("desc"));
						return map;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (strData == null) {
					mToastManager
							.show(getString(R.string.no_net_exception));
				}
			};

		}.execute((Void) null);

	}

	/**
	 * 记录指定位置题目的ID
	 * 
	 * @param position
	 */
	public void getExamId(int position) {
		// Stores the id of the question at that pager position; position must be within
		// serverQuesList.
		Question question = serverQuesList.get(position);
		questionId = question.getmQuestionId();
	}

	/**
	 * 收集试卷数据,后台保存
	 * 
	 * @param runTime
	 *            考试用时
	 * @param isBack
	 *            是否按返回键退出
	 */
	private void collectPaperData(String runTime, boolean isBack) {
		// The id is read fresh, so a login made since loading is used.
		String studentId = getAESSharedPreData(this, "studentId", "-1");
		// A normal submit without login opens the login screen in trial mode and sets flag_unlogin
		// so onResume resubmits; a back-press save goes on with "-1".
		if (studentId.equals("-1") && !isBack) {
			mProgressDialog.dismiss();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("trial", "1");
			startActivity(intent);
			flag_unlogin = 1;
			mToastManager.show(getString(R.string.login_fisrt));
		} else {
			String answerStr = getPaperDataJson(mPaper);// 获取json处理过的答案
			if (answerStr != null) {
				List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
				Map<String, String> userDataMap = new HashMap<String, String>();
				userDataMap.put("studentId", studentId);
				userDataMap.put("sessionId", sessionId);
				userDataMap.put("pdid", mPaperId);
				// rt is whatever the timer text shows at the moment of the call.
				userDataMap.put("rt", runTime);
				userDataMap.put("ualist", answerStr);
				userDataMap.put("source", "15");
				postList.add(userDataMap);
				commitPaperDataPost(postList, isBack);
			}
		}
	}

	/**
	 * Builds the "ualist" text: one JSON object per question group, each with id, type, len, lens
	 * and a "pdata" array of that group's answers, all inside one array.
	 */
	private String getPaperDataJson(Paper paper) {

		StringBuffer allDataSb = new StringBuffer();// 所有题目用户答题数据列表

		if (mPaper != null) {
			List<QuestionArray> qAarrayList = paper.getmQuestionArray();
			for (int i = 0; i < qAarrayList.size(); i++) {
				List<Map<String, Object>> jsonPdataList = new ArrayList<Map<String, Object>>();
				QuestionArray questionArray = qAarrayList.get(i);
				List<Question> qList = questionArray.getmQuestionList();
				List<Map<String, Object>> jsonQuestionList = new ArrayList<Map<String, Object>>();
				for (int k = 0; k < qList.size(); k++) {
					Question q = qList.get(k);
					Map<String, Object> questionMap = new HashMap<String, Object>();
					questionMap.put("ID", q.getmId());
					questionMap.put("ExamID", q.getmQuestionId());
					questionMap.put("userAnswer", q.getmUserAnswer());
					questionMap.put("scoreses", q.getmScores());
					questionMap.put("userScore", q.getmUserScore());
					questionMap.put("isture", q.getmIsTrue());
					questionMap.put("link_ExamID", "");
					questionMap.put("type", q.getmQuestionType());
					jsonQuestionList.add(questionMap);
				}
				// pdata holds one object per question in the group; listMapToJsonString leaves out
				// keys whose value is null, such as an unanswered question's userAnswer, because
				// org.json's put removes a key given null.
				String jsonPdata = listMapToJsonString(jsonQuestionList);
				Map<String, Object> paperDataMap = new HashMap<String, Object>();// 一类题目答案的Map
				paperDataMap.put("id", questionArray.getmId());
				paperDataMap.put("type", questionArray.getmQuestionArrayType());
				paperDataMap.put("len", questionArray.getLen());
				paperDataMap.put("lens", questionArray.getLens());

				jsonPdataList.add(paperDataMap);
				String paperData = listMapToJsonString(jsonPdataList);

				// paperData is a one-element array such as
				// [{"id":"9","type":"1","len":"5","lens":""}]; cutting at the last "}]" reopens
				// the object so ,"pdata":[...] can be added before closing it again.
				String userAnswer = paperData.substring(0,
						paperData.lastIndexOf("}]"));
				StringBuffer paperSb = new StringBuffer();
				paperSb.append(userAnswer);
				paperSb.append(",\"pdata\":" + jsonPdata + "}]");

				// Later groups are merged into one array: "[{A}]" loses its final "]", and "[{B}]"
				// loses its leading "[", giving "[{A},{B}]".
				if (i > 0) {
					String firstStr = allDataSb.substring(0,
							allDataSb.lastIndexOf("]"));
					String nextStr = paperSb.substring(1, paperSb.length());
					allDataSb.delete(0, allDataSb.length());
					allDataSb.append(firstStr + "," + nextStr);
				} else {
					allDataSb.append(paperSb);
				}
			}
			return allDataSb.toString();
		}
		return null;
	}

	/**
	 * Turns each map into a JSONObject and returns the whole array as text; a failed put is
	 * printed, and that key is skipped.
	 */
	private String listMapToJsonString(List<Map<String, Object>> list) {
		JSONArray json_arr = new JSONArray();
		for (Map<String, Object> map : list) {
			JSONObject json_obj = new JSONObject();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				try {
					json_obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json_arr.put(json_obj);
		}
		return json_arr.toString();
	}

	/**
	 * 提交用户答案
	 * 
	 * @param list
	 * @param isBack
	 */
	private void commitPaperDataPost(final List<Map<String, String>> list,
			final boolean isBack) {
		// Posts the answers; any exception, including a JSON error, leaves the result null. retNum
		// and desc are set in the background and read after.
		new AsyncTask<Void, Void, String>() {
			private int retNum = 0;
			private String desc;

			@Override
			protected String doInBackground(Void... voids) {

				try {
					String str = DownloadManager.doPost(URLSet.URL_END_PAPER,
							list);
					System.out.println(URLSet.URL_END_PAPER);
					if (str != null) {
						JSONObject o = new JSONObject(str);
						retNum = o.getInt("ret");
						desc = o.getString("desc");
						return desc;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				// Only answers stored for a submit go on to finishPaper, which closes the progress
				// dialog; every other outcome closes it here.
				if (result == null || retNum != 100 || isBack) {
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
				if (result != null) {
					// ret 100 finishes the paper only on a normal submit; a back-press save stops
					// after storing answers. ret 105 logs out and opens the login screen; a normal
					// submit then waits for the login, as collectPaperData does without one, and
					// onResume resubmits. ret 104 is silent.
					switch (retNum) {
					case 100: // 请求成功
						if (!isBack) {
							finishPaper();
						}
						break;
					case 104: // 请求失败
						break;
					case 105: // 被顶
						if (!isBack) {
							mProgressDialog.dismiss();
							flag_unlogin = 1;
						}
						Intent i = new Intent();
						commitLoginOut();
						startActivity(i, LoginActivity.class);
						mToastManager.show(desc);
						break;
					default:
						mToastManager.show(desc);
						break;
					}
				} else {
					// A null result means no response or an unparseable one, and both show the
					// network toast.
					mToastManager.show(getString(R.string.no_net_exception));
				}
			}
		}.execute((Void) null);

	}

	/**
	 * 结束试卷
	 */
	private void finishPaper() {
		// Reads the session and id again, because a login may have replaced them since loading.
		sessionId = getAESSharedPreData(this,
				SharedPreferenceManager.SESSION_ID, "gaodunmobile");
		mStudentId = getAESSharedPreData(this, "studentId", "-1");
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> userDataMap = new HashMap<String, String>();
		userDataMap.put("studentId", mStudentId);
		userDataMap.put("sessionId", sessionId);
		userDataMap.put("pdid", mPaperId);
		userDataMap.put("source", "15");
		postList.add(userDataMap);

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_SUBMIT_PAPER,
						postList);
			}

			@Override
			protected void onPostExecute(String result) {
				String desc = null;
				int ret = 0;
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						ret = obj.getInt("ret");
						desc = obj.getString("desc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent i = new Intent();
					// ret 100 closes this screen and opens the report for mPaperId, the mold test
					// report for types 3 and 4; 103 shows desc and goes back; 105 logs out and
					// opens login; 106 opens trial login and keeps the screen open. A parse
					// failure leaves ret at 0, which matches no case.
					switch (ret) {
					case 100:
						i.putExtra("paperId", mPaperId);
						finish();
						if (examType == 3 || examType == 4) {// 模拟考试跟考试进入同一个界面，跳试卷结果
							startActivity(i, MoldTestReportActivity.class);
						} else {// 答题报告
							startActivity(i, ExamReportActivity.class);
						}
						break;
					case 103:// 数据库失败
						mToastManager.show(desc);
						onBackPressed();
						break;
					case 105:
						commitLoginOut();
						startActivity(i, LoginActivity.class);
						mToastManager.show(desc);
						finish();
						break;
					case 106:
						Intent intent = new Intent(AnswerSheetActivity.this,
								LoginActivity.class);
						intent.putExtra("trial", "1");
						startActivity(intent);
						mToastManager.show(getString(R.string.login_fisrt));
						break;
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
				// The progress dialog is dismissed here for every outcome, including the success
				// case handed on from commitPaperDataPost.
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	/**
	 * 组卷 客户端给服务器
	 * 
	 * @param list
	 */

	private void createPaper(final List<Map<String, String>> list) {

		new AsyncTask<Void, Void, String>() {
			private String errorStr;
			int status;

			@Override
			protected String doInBackground(Void... arg0) {
				String str = DownloadManager.doPost(URLSet.URL_CREATE_PAPER,
						list);
				String mapString = "";
				for (int i = 0; i < list.size(); i++) {
					Set<String> keySet = list.get(i).keySet();
					for (String s : keySet) {
						mapString += s + "=" + list.get(i).get(s) + "&";
					}
				}

				if (str != null) {
					JSONObject ob;
					try {
						ob = new JSONObject(str);
						if (!ob.isNull("desc")) {
							errorStr = ob.getString("desc");
						}
						// The outcome code comes from "status" when "ret" is absent and from "ret"
						// otherwise; pdid is stored only when ret reads "100".
						if (ob.isNull("ret")) {
							status = ob.getInt("status");
						} else {
							status = ob.getInt("ret");
							if (ob.getString("ret").equals("100")) {
								mPaperId = ob.getString("pdid");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returns the field, so it stays null unless this response supplied a pdid.
				return mPaperId;
			}

			protected void onPostExecute(String result) {
				// A paper id hands over to getPaperInfo, which dismisses the progress dialog;
				// otherwise a toast is shown and the screen is left. With no response, status
				// stays 0 and falls to the default message.
				if (result != null) {
					getPaperInfo(result);
				} else {
					Intent i;
					switch (status) {
					case 102:
						mToastManager
								.show(getString(R.string.choose_other_point));
						onBackPressed();
						break;
					case 104:
						mToastManager.show(errorStr);
						onBackPressed();
						break;
					case 105:
						i = new Intent();
						commitLoginOut();
						startActivity(i, LoginActivity.class);
						mToastManager.show(desc);
						finish();
						break;
					default:
						mToastManager.show("暂无此类型题目");
						onBackPressed();
						break;
					}
					SystemUtils.dismissProgressDialog(mProgressDialog);
				}
			}

		}.execute((Void) null);
	}

	/**
	 * 获取试卷信息
	 * 
	 * @param mPaperId
	 */
	private void getPaperInfo(String mPaperId) {

		// The parameter shadows the field, so the request uses the id it is given.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", mStudentId);
		map.put("sessionId", sessionId);
		map.put("pdid", mPaperId);
		map.put("source", "15");
		list.add(map);
		new AsyncTask<Void, Void, Paper>() {
			private String str;

			@Override
			protected Paper doInBackground(Void... params) {
				// The request and response are logged through MyLog.
				str = DownloadManager.doPost(URLSet.URL_GET_PAPER, list);
				MyLog.showLog(list, URLSet.URL_GET_PAPER, str);
				try {

					if (str != null) {
						JSONObject ob = new JSONObject(str);
						if (!ob.isNull("paper")) {
							List<QuestionArray> testQuestionTypeList = new ArrayList<QuestionArray>();
							JSONObject paperObj = ob.getJSONObject("paper");
							if (!(paperObj.isNull("paper_data"))) {
								JSONArray paperTypeArray = paperObj
										.getJSONArray("paper_data");
								for (int i = 0; i < paperTypeArray.length(); i++) {
									List<Question> questionTypeList = new ArrayList<Question>();
									JSONObject testQuestionObj = paperTypeArray
											.getJSONObject(i);
									if (!(testQuestionObj.isNull("pdata"))) {
										JSONArray questionArray = testQuestionObj
												.getJSONArray("pdata");
										for (int j = 0; j < questionArray
												.length(); j++) {
											JSONObject questionObj = questionArray
													.getJSONObject(j);

											if (!questionObj.getString(
													"userAnswer").equals("")) {
												Map<String, String> childMap = new HashMap<String, String>();
												List<Map<String, String>> mUserAnswerList = new ArrayList<Map<String, String>>();
												childMap.put(
														"answer ",
														questionObj
																.getString("userAnswer"));
												mUserAnswerList.add(childMap);
											}

											// getString throws on any missing key, which sends the
											// whole parse to the catch, so no partial paper is
											// built.
											Question q = new Question(
													questionObj.getString("ID"),
													questionObj
															.getString("ExamID"),
													questionObj
															.getString("userAnswer"),
													questionObj
															.getString("scoreses"),
													questionObj
															.getString("userScore"),
													questionObj
															.getString("isture"),
													questionObj
															.getString("type"),
													questionObj
															.getString("title"),
													questionObj
															.getString("option"),
													questionObj
															.getString("partnum"),
													null,
													questionObj
															.getString("yanswer"),
													questionObj
															.getString("answerAnalysis"),
													questionObj
															.getString("favorite"));
											questionTypeList.add(q);
										}

									}

									QuestionArray questionArr;
									// A group without "lens" gets an empty string for it.
									if (testQuestionObj.isNull("lens")) {
										questionArr = new QuestionArray(
												testQuestionObj.getString("id"),
												testQuestionObj
														.getString("type"),
												testQuestionObj
														.getString("len"), "",
												"", "", "", "", "",
												questionTypeList);
									} else {
										questionArr = new QuestionArray(
												testQuestionObj.getString("id"),
												testQuestionObj
														.getString("type"),
												testQuestionObj
														.getString("len"),
												testQuestionObj
														.getString("lens"), "",
												"", "", "", "",
												questionTypeList);
									}
									testQuestionTypeList.add(questionArr);

								}
							}
							mPaper = new Paper(paperObj.getString("id"),
									paperObj.getString("student_id"),
									paperObj.getString("paper_id"),
									paperObj.getString("subject_id"),
									paperObj.getString("project_id"),
									paperObj.getString("title"),
									paperObj.getString("runtime"),
									paperObj.getString("score"),
									paperObj.getString("type"),
									paperObj.getString("itemcount"),
									testQuestionTypeList);
						}
						return mPaper;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the mPaper field, which is still null when no paper object was parsed on
				// the first load.
				return mPaper;
			}

			@Override
			protected void onPostExecute(Paper result) {
				// Flattens the groups into serverQuesList, then analysis states build analysis
				// pages and all other states build answering pages.
				if (result != null) {
					getQuestionList(result);

					// 解析类状态显示解析页，其余进入做题
					if (contextState == Cosnt.VIEW_ERROR_EXER || contextState == Cosnt.VIEW_COLLECT
							|| contextState == Cosnt.BTN_MOLD_ERROR || contextState == Cosnt.BTN_MOLD_ALL
							|| contextState == Cosnt.BTN_EXAM_ALL || contextState == Cosnt.BTN_EXAM_ERROR
							|| contextState == Cosnt.ATV_HISTORY_ANALYSIS) {
						if (contextState == Cosnt.ATV_HISTORY_ANALYSIS || contextState == Cosnt.BTN_MOLD_ERROR
								|| contextState == Cosnt.BTN_MOLD_ALL || contextState == Cosnt.BTN_EXAM_ALL
								|| contextState == Cosnt.BTN_EXAM_ERROR) {
							judgeAnalysisView(result);

						} else {
							errorCollectAnalysisView();
						}

					} else {
						initDoQuesViewPage(result);
						// The card gets the paged question list, and questionId is set for page 0
						// so the correction button has an id before any page change.
						// mQuestionTotal falls back to the question count when the intent did not
						// supply one.
						mPagerAdapter.notifyDataSetChanged();
						mAnswerSheetCardAdapter.replaceAll(serverQuesList);
						if (serverQuesList.size() > 0) {
							getExamId(0);
						}
						if (mQuestionTotal == null) {
							mQuestionTotal = serverQuesList.size() + "";
						}
					}
				} else {

					// No paper: the raw response goes to getWrongLoginInfo, and the screen is
					// left.
					getWrongLoginInfo(str);
					onBackPressed();
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute((Void) null);
	}

	/**
	 * 完成做题VIewPager
	 * 
	 * @param paper
	 */
	private void initDoQuesViewPage(Paper paper) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		// In this state only questions with favorite "2" are kept; clear empties the old list
		// object before the filtered list replaces it.
		if (contextState == Cosnt.VIEW_COLLECT_FIF) {
			List<Question> collectList = new ArrayList<Question>();
			for (int i = 0; i < serverQuesList.size(); i++) {
				if (serverQuesList.get(i).getFavorite().equals("2")) {
					collectList.add(serverQuesList.get(i));
				}
			}
			serverQuesList.clear();
			serverQuesList = collectList;
		}
		// A question whose type is "null" or of no known kind gets no page below, so it leaves the
		// list that page positions, the card and the star index (mPaper keeps it for the upload).
		for (int i = serverQuesList.size() - 1; i >= 0; i--) {
			String type = serverQuesList.get(i).getmQuestionType();
			int kind = type.equals("null") ? 0 : checkWithType(Integer.parseInt(type));
			if (kind < QT_SINGLE || kind > QT_COMPREHENSIVE) {
				serverQuesList.remove(i);
			}
		}
		// The star shows the first remaining question's favorite state.
		if (serverQuesList.size() > 0) {
			severQues = serverQuesList.get(0);
			changeFavoriteQues(severQues);
		}

		int size = serverQuesList.size();

		// Pages are appended in list order, so views[i] belongs to serverQuesList[i]; each
		// question gets its own OptionsAdapter built from its kind and the total count.
		for (int i = 0; i < size; i++) {
			Question question = serverQuesList.get(i);
			if (!question.getmQuestionType().equals("null")) {
				int questionType = Integer
						.parseInt(question.getmQuestionType());
				int type = checkWithType(questionType);

				optionAdapter = new OptionsAdapter(mContext, type, question,
						size);
				switch (type) {
				// The options grid shares itemClickListen, which does nothing to Option items
				// except resume timer updates.
				case QT_SINGLE:// 单选
					View singleSelectionView = mLayoutInflater.inflate(
							R.layout.answer_sheet_single_selection, null);

					mOptionsGridView = (GridView) singleSelectionView
							.findViewById(R.id.optionsGridView);

					mOptionsGridView.setOnItemClickListener(itemClickListen);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getWordList(question));
					optionAdapter.notifyDataSetChanged();

					initViewAndSetData(singleSelectionView, question, paper);
					views.add(singleSelectionView);

					break;
				case QT_MULTIPLE:// 多选
					View multipleChoiceView = mLayoutInflater.inflate(
							R.layout.answer_sheet_multiple_choice, null);
					initViewAndSetData(multipleChoiceView, question, paper);

					mOptionsGridView = (GridView) multipleChoiceView
							.findViewById(R.id.optionsGridView);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getWordList(question));
					optionAdapter.notifyDataSetChanged();

					views.add(multipleChoiceView);
					break;
				case QT_JUDGE:// 判断
					View judgeView = mLayoutInflater.inflate(
							R.layout.answer_sheet_judge, null);

					// Stores "3" so initAnalysisView's judge branch, which checks for "3", also
					// handles server code 53.
					question.setmQuestionType("3");
					initViewAndSetData(judgeView, question, paper);

					mOptionsGridView = (GridView) judgeView
							.findViewById(R.id.optionsGridView);

					mOptionsGridView.setOnItemClickListener(itemClickListen);
					mOptionsGridView.setAdapter(optionAdapter);
					optionAdapter.replaceAll(getGudgeList());
					views.add(judgeView);

					break;

				// Short-answer and comprehensive questions share the fill-in layout and its
				// edit/confirm toggle.
				case QT_SHORT_ANSWER:// 简答
				case QT_COMPREHENSIVE:

					// 填空题，简答类型后台是4
					View shortAnswer = mLayoutInflater.inflate(
							R.layout.answer_sheet_fill_blanks, null);

					EditText mFillBlanksEditText = (EditText) shortAnswer
							.findViewById(R.id.mFillBlanksEditText);
					final TextView mFillBlanksTextView = (TextView) shortAnswer
							.findViewById(R.id.mFillBlanksTextView);
					TextView mConfirmTextView = (TextView) shortAnswer
							.findViewById(R.id.mFillBlanksConfirmTextView);

					mConfirmTextView.setText(R.string.yes_text);
					// The button toggles. In edit mode it saves the text, shows it in the
					// read-only view and becomes "修改"; otherwise it reopens the editor with the
					// saved answer and becomes "确定". The card is refreshed so its answered marks
					// follow.
					mConfirmTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final ConfirmFillBlanks mBlanks = (ConfirmFillBlanks) v
									.getTag();
							Question q = mBlanks.getQuestion();

							final TextView textView = mBlanks
									.getmShowUserAnswerTextView();
							if (q.isEditVisible) {

								saveUserAnswers(mBlanks, q);
								textView.setVisibility(View.VISIBLE);
								mBlanks.getmGetUserAnswerEditView().setVisibility(
										View.GONE);
								mBlanks.getConfirmTextView().setText("修改");
								String userAnswer = q.getmUserAnswer();
								textView.setText(mAnswer + userAnswer);
							} else {
								textView.setVisibility(View.GONE);
								mBlanks.getmGetUserAnswerEditView().setVisibility(
										View.VISIBLE);
								saveUserAnswers(mBlanks, q);

								String userAnswer = q.getmUserAnswer();
								mBlanks.getmGetUserAnswerEditView().setText(userAnswer);
								mBlanks.getConfirmTextView().setText("确定");
							}
							q.isEditVisible = !q.isEditVisible;
							mAnswerSheetCardAdapter.notifyDataSetChanged();
						}
					});

					mConfirmTextView.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);

					// An existing answer opens in read mode; the editor is prefilled with mAnswer
					// in front, which saveUserAnswers strips out again.
					String userAnswer = question.getmUserAnswer();
					if (userAnswer != null && !userAnswer.equals("")) {
						mFillBlanksTextView.setText(mAnswer + userAnswer);

						mFillBlanksEditText.setText(mAnswer + userAnswer);

						mFillBlanksEditText.setVisibility(View.GONE);
						mFillBlanksTextView.setVisibility(View.VISIBLE);
						mConfirmTextView.setText("修改");
					}

					// The holder ties this page's views to its question and travels in the
					// button's tag, so the shared listener finds the right page.
					ConfirmFillBlanks mBlanks = new ConfirmFillBlanks(
							mFillBlanksTextView, mFillBlanksEditText,
							mConfirmTextView,

							question);

					mConfirmTextView.setTag(mBlanks);
					initViewAndSetData(shortAnswer, question, paper);
					views.add(shortAnswer);
					break;

				default:
					break;
				}
			}

		}
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		// Asks the base activity to add a back button.
		ba.mAddBackButton = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Stored for onPageScrolled, which needs to know whether the user is dragging.
		this.scrollState = state;
	}

	/**
	 * Opens the card when the user drags past the last answering page (last position, no pixel
	 * offset, state dragging) and the card is hidden, and pauses timer updates.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 在最后一页继续拖动时弹出答题卡
		if (mPagerAdapter != null && mPosition == mPagerAdapter.getCount() - 1
				&& positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
			if (mAnswerSheetCardLayout.getTop() < 0) {
				AnimationUtils.TopVerticalShow(mAnswerSheetCardLayout);
				TimerUtils.isUpdate = false;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Records the position in the static field that onClick uses to pick the question to
		// favorite.
		mPosition = position;
		if (serverQuesList.size() > 0) {
			getExamId(position);
		}
		// Reads the question at this position, so serverQuesList must not be empty when a page is
		// selected.
		severQues = serverQuesList.get(mPosition);
		// In the wrong-question view, the cancel button shows only while the question is still
		// marked "2"; other states redraw the star.
		if (contextState == Cosnt.VIEW_ERROR_EXER) {
			if (!severQues.getFavorite().equals("2"))
				mEnshrineQuestion.setVisibility(View.INVISIBLE);
			else
				mEnshrineQuestion.setVisibility(View.VISIBLE);
		} else
			changeFavoriteQues(severQues);

		mAnswerSheetCardAdapter.notifyDataSetChanged();

	}

	/**
	 * 收藏选中状态
	 */
	private void changeFavoriteQues(Question ques) {
		// "2" and "3" both draw as favorited, matching the test onClick uses to decide whether a
		// tap removes the favorite.
		if (ques.getFavorite().equals("2") || ques.getFavorite().equals("3")) {
			selectedStar = false;
			setCollectViewSelected();
		} else {
			selectedStar = true;
			setCollectViewCancle();
		}
	}

	/**
	 * 初始化view并赋值
	 * 
	 * @param inflaterView
	 * @param question
	 * @param paper
	 */
	private void initViewAndSetData(View inflaterView, Question question,
			Paper paper) {

		// Fills an answering page's header: "/N" uses the count after filtering, the heading is
		// the intent's title or else the paper's, and the number is the question's server ID.
		final WebView questionTitle = (WebView) inflaterView
				.findViewById(R.id.questionTitle);
		TextView questionId = (TextView) inflaterView
				.findViewById(R.id.questionId);
		TextView questionCounts = (TextView) inflaterView
				.findViewById(R.id.questionCounts);

		TextView choiceQuestionType = (TextView) inflaterView
				.findViewById(R.id.choiceQuestionType);

		questionCounts.setText("/" + serverQuesList.size());
		if (paperTitle != null) {// 知识点
			choiceQuestionType.setText(paperTitle);
		} else {// 试卷给的标题
			choiceQuestionType.setText(paper.getPaperTitle());
		}
		showTitle(question, questionTitle);

		questionId.setText(question.getmId());
	}

	/**
	 * 显示题目，图片处理
	 * 
	 * @param question
	 * @param questionTitleView
	 */
	private void showTitle(Question question, WebView questionTitleView) {
		// Renders the type label, title and options, when they are present, as HTML in a grey div;
		// relative links in it resolve against the fixed base URL.
		questionTitleView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (question.getOptions() != null) {
			String s = "<div style=\"color:#9C9C9C\">"+questionTypeText + "<br />"
					+ question.getmQuestionTitle() + question.getOptions()
					+ "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/", s,
					"text/html", "UTF-8", null);

		} else {
			String s = "<div style=\"color:#9C9C9C\">"+questionTypeText
					+ "<br />" + question.getmQuestionTitle() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/", s,
					"text/html", "UTF-8", null);
		}
	}

	/**
	 * 问题类型
	 * 
	 * @param questionType
	 * @return
	 */
	private int checkWithType(int questionType) {
		// Folds server codes into a kind and sets the label as a side effect. Example: 52 gives 2
		// and "多选题:". Unknown codes come back unchanged and leave the previous label in place.
		if (questionType == QT_SINGLE_51 || questionType == QT_SINGLE) {
			questionType = QT_SINGLE;
			questionTypeText = "单选题：";
		} else if (questionType == QT_MULTIPLE_7
				|| questionType == QT_MULTIPLE || questionType == QT_MULTIPLE_52
				|| questionType == QT_MULTIPLE_57) {
			questionType = QT_MULTIPLE;
			questionTypeText = "多选题:";
		} else if (questionType == QT_JUDGE_53 || questionType == QT_JUDGE) {
			questionType = QT_JUDGE;
			questionTypeText = "判断题:";
		} else if (questionType == QT_SHORT_ANSWER_6
				|| questionType == QT_SHORT_ANSWER_54
				|| questionType == QT_SHORT_ANSWER
				|| questionType == QT_SHORT_ANSWER_56) {
			questionType = QT_SHORT_ANSWER;
			questionTypeText = "简答题:";
		} else if (questionType == QT_COMPREHENSIVE) {
			questionTypeText = "综合题:";
		}

		return questionType;
	}

	/**
	 * 单选跟多选，获取选项内容
	 * 
	 * @param question
	 * @return
	 */
	private List<Option> getWordList(Question question) {
		List<Option> listOption = new ArrayList<Option>();

		// optionTotal must parse as an integer; letters start at code 65, so a total of 4 gives A,
		// B, C and D.
		for (int i = 0; i < Integer.parseInt(question.getOptionTotal()); i++) {
			Option o = new Option(null, (char) (i + 65) + "", null);
			listOption.add(o);
		}
		return listOption;
	}

	/**
	 * 判断
	 */
	private List<Option> getGudgeList() {
		// √ comes first and X second, and the order is fixed.
		List<Option> listOption = new ArrayList<Option>();
		Option rightOption = new Option(null, "√", null);
		listOption.add(rightOption);

		Option wrongOption = new Option(null, "X", null);
		listOption.add(wrongOption);
		return listOption;

	}

	/**
	 * 填空提交保存
	 * 
	 * @param mBlanks
	 * @param q
	 */
	private void saveUserAnswers(final ConfirmFillBlanks mBlanks, Question q) {
		// Every occurrence of the mAnswer prefix is removed, so the prefilled prefix never lands
		// in the saved answer.
		String mBlanksUserAnswer = mBlanks.getmGetUserAnswerEditView().getEditableText().toString()
				.replace(mAnswer, "");
		q.setmUserAnswer(mBlanksUserAnswer);

	}

	/**
	 * 设置结果解析 viewPager
	 * 
	 * @param inflaterView
	 * @param question
	 * @param size
	 */
	private void initAnalysisView(View inflaterView, Question question, int size) {
		final WebView questionTitle = (WebView) inflaterView
				.findViewById(R.id.questionTitle);
		TextView questionId = (TextView) inflaterView
				.findViewById(R.id.questionId);
		TextView questionCounts = (TextView) inflaterView
				.findViewById(R.id.questionCounts);
		TextView choiceQuestionType = (TextView) inflaterView
				.findViewById(R.id.choiceQuestionType);
		TextView mtvUserAnswer = (TextView) inflaterView
				.findViewById(R.id.mtvUserAnswer);
		TextView mtvRightAnswer = (TextView) inflaterView
				.findViewById(R.id.mtvRightAnswer);
		WebView mWVAnswerAnalysis = (WebView) inflaterView
				.findViewById(R.id.mWVAnswerAnalysis);
		ImageView mImgWrong = (ImageView) inflaterView
				.findViewById(R.id.mImgWrong);

		// isTrue "1" shows the right icon and a green answer; any other value keeps the layout's
		// defaults.
		if (question.getmIsTrue().equals("1")) {
			mImgWrong.setBackgroundResource(R.drawable.right_icon);
			mtvUserAnswer.setTextColor(getResources().getColor(R.color.green));
		}

		String userAswer = getUserAnswerStr(question);
		String rightAnswer = question.getRightAnswer();
		// The literal text "null" and the empty string both mean no right answer was given.
		if (rightAnswer.equals("null") || rightAnswer.equals("")) {
			rightAnswer = "请参照解析";
		}

		// Judge answers "0" and "1" become X and √; anything else, including "无答案" from
		// getUserAnswerStr and "请参照解析", becomes the not-answered or no-answer text.
		if (question.getmQuestionType().equals("3")) {
			if (userAswer.equals("0")) {
				userAswer = "X";
			} else if (userAswer.equals("1")) {
				userAswer = "√";
			} else {
				userAswer = "未做答";
			}

			if (rightAnswer.equals("0")) {
				rightAnswer = "X";
			} else if (rightAnswer.equals("1")) {
				rightAnswer = "√";
			} else {
				rightAnswer = "暂无答案";
			}
		}

		mtvUserAnswer.setText(userAswer);
		String str = null;
		// A right answer over 30 characters is moved into the analysis web view, and the label
		// points there instead; a shorter one stays in the label with its <br> tags removed.
		if (rightAnswer.length() > 30) {
			str = "<div style=\"color:#9C9C9C\">"+rightAnswer + "<br>"
					+ question.getAnswerAnalysis() + "</div>";
			rightAnswer = "请参照解析";
		} else {
			str = "<div style=\"color:#9C9C9C\">"+question.getAnswerAnalysis() + "</div>";
			rightAnswer = rightAnswer.replace("<br>", "");
		}

		mtvRightAnswer.setText(rightAnswer);

		if (str != null)

			mWVAnswerAnalysis.loadDataWithBaseURL("http://quizbank.example/", str,
					"text/html", "UTF-8", null);

		// Overwrites the shared paperTitle field, so every analysis page gets the same header for
		// the state.
		if (contextState == Cosnt.BTN_EXAM_ERROR || contextState == Cosnt.BTN_MOLD_ERROR) {
			paperTitle = "错题解析";
		} else if (contextState == Cosnt.BTN_EXAM_ALL || contextState == Cosnt.BTN_MOLD_ALL) {
			paperTitle = "所有解析";
		}
		questionCounts.setText("/" + size);
		choiceQuestionType.setText(paperTitle);

		addQuestionTypeAndShowTitle(question, questionTitle);

		// Shows the 1-based paperIndex set by the caller, not the server ID.
		questionId.setText(question.paperIndex);
	}

	// 获取用户答案
	private String getUserAnswerStr(Question question) {
		// A null or empty answer is shown as "无答案".
		String userAnser = question.getmUserAnswer();
		if (userAnser == null || userAnser.length() < 1) {
			userAnser = "无答案";
		}
		return userAnser;
	}

	/**
	 * 显示题目
	 * 
	 * @param question
	 * @param questionTitleView
	 */
	private void addQuestionTypeAndShowTitle(Question question,
			WebView questionTitleView) {
		// Uses its own local label read from the raw type text, so only "1" to "4" get one; codes
		// such as 51 have no label, and there is no line break after it, unlike showTitle.
		String questionTypeText = "";
		questionTitleView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (question.getmQuestionType().equals("1")) {
			questionTypeText = "单选题：";
		} else if (question.getmQuestionType().equals("2")) {
			questionTypeText = "多选题:";
		} else if (question.getmQuestionType().equals("3")) {
			questionTypeText = "判断题:";
		} else if (question.getmQuestionType().equals("4")) {
			questionTypeText = "填空题:";
		}

		if (question.getOptions() != null) {
			String s = "<div style=\"color:#9C9C9C\">"+questionTypeText + question.getmQuestionTitle()
					+ question.getOptions() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/", s,
					"text/html", "UTF-8", null);

		} else {
			String s = "<div style=\"color:#9C9C9C\">"+questionTypeText + question.getmQuestionTitle() + "</div>";
			questionTitleView.loadDataWithBaseURL("http://quizbank.example/", s,
					"text/html", "UTF-8", null);
		}
	}

	/* 答题卡与选项GridView的点击事件 */

	private OnItemClickListener itemClickListen = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long arg3) {

			// A card item is a Question: the pager jumps to that position, and, since it is not an
			// Option, the card is hidden and the jump is repeated; Option items only resume timer
			// updates.
			Object object = adapter.getItemAtPosition(position);

			// 选答案回到答题
			if (object instanceof Question) {
				if (mPagerAdapter != null) {
					mTabPager.setCurrentItem(position);
				}

			}

			if (!(object instanceof Option)) {
				if (mPagerAdapter != null) {
					AnimationUtils
							.TopVerticalHiddent(mAnswerSheetCardLayout);
					mTabPager.setCurrentItem(position);
				}
			}
			TimerUtils.isUpdate = true;

		}

	};

	/************************************ 答题 end ***********************************/

	@Override
	public void onBackPressed() {
		// States that track progress (exam types 1 to 4, the again and continue states) save
		// answers with isBack true, which neither finishes the paper nor waits for login, and then
		// the screen is left.
		contextState = GdwxQuestionApplication.getState();
		if (serverQuesList != null) {
			if (examType == 1 || examType == 2 || examType == 3
					|| contextState == Cosnt.BTN_AGAIN || contextState == Cosnt.BTN_CONTINUE
					|| examType == 4) {
				collectPaperData(mTimerTextView.getText().toString(), true);
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// mPosition is static and would otherwise carry into the next instance of this screen.
		mPosition = 0;
		super.onDestroy();
	}

	/**
	 * 是否显示引导页
	 */

	private void isShowGuide() {
		// The flag defaults to "true", so the full-screen guide appears on the first favorite; it
		// is set to "false" right after showing, and tapping the image closes it.
		String isShow = getSharedPreData(this,
				SharedPreferenceManager.IS_SHOW_COLLECT_GUIDE, "true");
		if (isShow.equals("true")) {
			View view_pop = LayoutInflater.from(this).inflate(
					R.layout.pop_guide, null);

			final PopupWindow pop = new PopupWindow(view_pop,
					SystemUtils.getScreenWidth(this),
					SystemUtils.getScreenHeight(this), true);

			ImageView iv_guide = (ImageView) view_pop
					.findViewById(R.id.iv_guide);
			iv_guide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			pop.showAtLocation(ll, Gravity.CENTER, 0, 0);
			setSharedPreData(this,
					SharedPreferenceManager.IS_SHOW_COLLECT_GUIDE, "false");
		}
	}
}
