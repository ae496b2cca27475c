/*
 * Runs one answer or review session over a paper's questions. It fetches either a paper or a
 * wrong/collected question list; when the intent carries only a question selection, it first
 * creates a paper. The questions are flattened into serverQuesList, and one pager page per
 * question is built into answerviews, kept index-aligned with that list through mPosition and
 * severQues. Favorites and wrong-question removals are posted one question at a time with
 * AsyncTask after the star or button is updated. Submitting chains the confirm dialog,
 * collectPaperData, commitPaperDataPost and, on ret 100, finishPaper, which opens a report screen;
 * a missing login sets flag_unlogin so onResume retries the upload.
 */
package com.ixberix.tiku.kjtk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.ConfirmFillBlanks;
import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.MyGridView;
import com.ixberix.tiku.kjtk.Option;
import com.ixberix.tiku.kjtk.Paper;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.QuestionArray;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.adapter.AnswerSheetCardAdapter;
import com.ixberix.tiku.kjtk.adapter.OptionsAdapter2;
import com.ixberix.tiku.kjtk.adapter.ViewAnalysisAdapter;
import com.ixberix.tiku.kjtk.adapter.ViewPagerAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyDialog;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.MyLog;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class AnswerSheetActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Null until a paper exists. When the intent has no paperId, getIntentData builds create-paper
     * parameters instead, and createPaper's background thread later assigns the returned pdid here
     * so the submit requests can send it.
     */
    private String mPaperId = null;
    /**
     * Read from the AES shared preferences in onResume and downloadData; the value "-1" is what
     * every login check in this class compares against.
     */
    private String mStudentId;
    /**
     * Taken from the intent for created papers; getPaperInfo fills it with the flattened question
     * count when it is still null.
     */
    private String mQuestionTotal;

    /**
     * Assigned on getPaperInfo's background thread and read by getQuestionList, getPaperDataJson
     * and the analysis toggle; it stays null until a paper response with a "paper" node has been
     * parsed.
     */
    private Paper mPaper = null;
    /**
     * Static, so it outlives this instance; other code can reach the pager without a reference to
     * the activity.
     */
    public static ViewPager mTabPager;
    /**
     * The answer card slides in from the top; throughout this class getTop() below zero is the
     * test for the card being hidden, and zero or more for it being shown.
     */
    public static View mAnswerSheetCardLayout;
    private GridView mOptionsGridView;
    /**
     * Current page index, shared as an index into serverQuesList and answerviews. Being static, it
     * would carry over to the next instance, which is why onDestroy resets it to 0.
     */
    public static int mPosition = 0;
    private GridView mSheetCardGridView;
    public static AnswerSheetCardAdapter mAnswerSheetCardAdapter;
    /**
     * Wraps views, which only initDoQuesViewPage fills; setAnalysisView swaps the pager over to
     * analysisAdapter.
     */
    private ViewPagerAdapter mPagerAdapter;

    private Context mContext;
    private View mSheetCardBtn;
    private TextView mTimerTextView;
    private Button mBtnConfirmAnswerSheet;
    private Button mCancelAnswerSheet;
    private View mEnshrineQuestion;
    private View mEnshrineQuestionImg;
    private TextView mEnshrineQuestionTextView;
    private View mViewAnswer;
    private View mViewCorrect;

    private OptionsAdapter2 optionAdapter;
    /**
     * Set false when the shown question is favored and true otherwise by changeFavoriteQues, and
     * flipped after each favorite click.
     */
    private boolean selectedStar = true;
    private String paperTitle;

    /**
     * Exam id of the current page, kept by getExamId and passed as "examId" to CorrectActivity.
     */
    private String questionId = null;
    /**
     * "1" when the click removes a favorite and "2" when it adds one; postCollectTask sends it as
     * "isdel".
     */
    private String isdel = null;
    /**
     * Prefix put before a written answer wherever it is shown; saveUserAnswers and
     * setViewPageViewsVisible strip it again with replace, so changing it changes both the display
     * and what is saved.
     */
    private String mAnswer = "\n 答案 :\n ";
    /**
     * The chosen ids joined the way ArrayList.toString prints them, with the brackets removed; for
     * example [12, 34] becomes "12, 34".
     */
    private String strList;
    /**
     * Written only as a side effect of checkWithType and read by questionContent, so checkWithType
     * must run for a question before its title HTML is built.
     */
    private String questionTypeText;

    private LinearLayout ll;// 引导布局
    private InputMethodManager imm;

    /**
     * Question pages for the answering layout; empty unless initDoQuesViewPage runs.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * One analysis page per entry of serverQuesList, in the same order; mPosition indexes both.
     */
    private ArrayList<View> answerviews = new ArrayList<View>();
    private List<Question> serverQuesList = new ArrayList<Question>();
    /**
     * Only built when no paperId arrives: index 0 holds the main parameters, which downloadData
     * completes, and index 1 holds only "icids".
     */
    private List<Map<String, String>> postList;

    /**
     * The question on the current page; onPageSelected moves it, and the favorite, wrong-removal
     * and collect requests read its id.
     */
    private Question severQues;
    /**
     * "2" in wrong-question mode and "3" otherwise, chosen in getWrongOrCollQuestions and stamped
     * on every question it builds.
     */
    private String favorite;

    /**
     * checkWithType folds each server type code onto one of the five base codes; for example 52
     * and 57 both become QT_MULTIPLE (2), and 54 becomes QT_SHORT_ANSWER (4).
     */
    final private int QT_SINGLE = 1, QT_MULTIPLE = 2, QT_JUDGE = 3,
            QT_SHORT_ANSWER = 4, QT_COMPREHENSIVE = 5,

    QT_SINGLE_51 = 51, QT_MULTIPLE_7 = 7, QT_MULTIPLE_52 = 52,
            QT_MULTIPLE_57 = 57, QT_JUDGE_53 = 53, QT_SHORT_ANSWER_6 = 6,
            QT_SHORT_ANSWER_54 = 54, QT_SHORT_ANSWER_56 = 56;
    /**
     * Created by judgeAnalysisView or errorCollectAnalysisView; onPageSelected calls
     * notifyDataSetChanged on it without a null check, so it has to exist before any page is
     * selected.
     */
    private ViewAnalysisAdapter analysisAdapter;
    /**
     * examType is parsed from the "etype" extra and, at 3 or 4, sends finishPaper to
     * MoldTestReportActivity. contextState is the application's state and picks which request and
     * which page builder run.
     */
    private int examType, contextState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_sheet2);
        // Strict mode is only turned on from Ice Cream Sandwich upward.
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            strictModeFunction();
        }
        // init has to run before getIntentData, because the network call started there ends up
        // writing into the views that init looks up.
        init();
        getIntentData();
        // Fetched after the network call starts; only the submit click reads it, to hide the
        // keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void strictModeFunction() {
        // Disk and network use on the main thread is only logged, but penaltyDeath on the VM
        // policy ends the process on a leaked SQLite object.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
                .penaltyDeath().build());
    }

    private void init() {
        mTabPager = (ViewPager) findViewById(R.id.tabpager);
        // This activity is the page listener, so onPageSelected keeps mPosition, severQues and the
        // star in step with the shown page.
        mTabPager.setOnPageChangeListener(this);

        // Starts on an empty adapter; setAnalysisView later replaces it with analysisAdapter.
        mPagerAdapter = new ViewPagerAdapter(views);
        mTabPager.setAdapter(mPagerAdapter);

        mContext = this;

        mSheetCardBtn = findViewById(R.id.sheetCardBtn);
        mSheetCardBtn.setOnClickListener(this);
        mTimerTextView = (TextView) findViewById(R.id.timerTextView);

        tvAnswerSheet = (TextView) findViewById(R.id.tvAnswerSheet);
        mAnswerSheetCardLayout = findViewById(R.id.answerSheetCardView);
        mAnswerSheetCardLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the card background closes the card only while it is shown.
                if (mAnswerSheetCardLayout.getTop() >= 0)
                    AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
            }
        });

        // Both card buttons are looked up inside the card layout and share the activity's onClick.
        mBtnConfirmAnswerSheet = (Button) mAnswerSheetCardLayout.findViewById(R.id.btnConfirmAnswerSheet);
        mBtnConfirmAnswerSheet.setOnClickListener(this);
        mCancelAnswerSheet = (Button) mAnswerSheetCardLayout.findViewById(R.id.cancelAnswerSheet);
        mCancelAnswerSheet.setOnClickListener(this);

        mSheetCardGridView = (GridView) mAnswerSheetCardLayout.findViewById(R.id.sheetCardGridView);
        // itemClickListen is shared with the option grids; it tells card items apart from options
        // by the item's type.
        mSheetCardGridView.setOnItemClickListener(itemClickListen);
        mAnswerSheetCardAdapter = new AnswerSheetCardAdapter(this);
        mSheetCardGridView.setAdapter(mAnswerSheetCardAdapter);

        mEnshrineQuestionImg = findViewById(R.id.mEnshrineQuestionImg);

        mEnshrineQuestionTextView = (TextView) findViewById(R.id.mEnshrineQuestionTextView);
        mEnshrineQuestion = findViewById(R.id.mEnshrineQuestion);
        mEnshrineQuestion.setOnClickListener(this);
        mViewAnswer = findViewById(R.id.mViewAnswer);
        mViewAnswer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPaper != null) {
                    // Each tap flips between question and analysis display. When no analysis pages
                    // exist yet, they are built from mPaper first, and the pager is set back to
                    // mPosition because the adapter swap resets it.
                    isAnalysis = !isAnalysis;
                    if (answerviews.size() == 0) {
                        judgeAnalysisView(mPaper);

                        mTabPager.setCurrentItem(mPosition);// 刷新解析界面新建的item
                    }
                    // Needs an analysis page at mPosition, which the build above guarantees only
                    // when serverQuesList has at least mPosition + 1 questions.
                    View view = answerviews.get(mPosition);
                    setViewPageViewsVisible(view, severQues);
                }
            }
        });
        mViewCorrect = findViewById(R.id.mViewCorrect);
        mViewCorrect.setOnClickListener(this);

        ll = (LinearLayout) findViewById(R.id.ll);
        // A null HELP value means the guide has never been dismissed; once it is stored as
        // "false", later launches hide the overlay at once.
        String help = getSharedPreData(this, SharedPreferenceManager.HELP, null);
        if (help == null) {
            ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isClick stops a second tap from starting the animation and the delayed hide
                    // again.
                    if (!isClick) {
                        isClick = true;
                    } else {
                        return;
                    }
                    // Slides the overlay one full width to the left over 1000 ms; the Runnable
                    // hides it at 990 ms, just before the animation would end and snap it back.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                            0f);
                    translateAnimation.setDuration(1000);
                    ll.startAnimation(translateAnimation);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ll.setVisibility(View.GONE);
                        }
                    }, 990);
                    setSharedPreData(AnswerSheetActivity2.this, SharedPreferenceManager.HELP, "false");
                }
            });
        } else {
            ll.setVisibility(View.GONE);
        }

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Read again in the errorCorrection block below; both reads come from the same application
        // state.
        contextState = GdwxQuestionApplication.getState();
        mPaperId = intent.getStringExtra("paperId");
        String contextFlag = intent.getStringExtra("etype");
        if (contextFlag != null) {
            // A non-numeric "etype" throws here; without the extra, examType stays 0.
            examType = Integer.parseInt(contextFlag);
        }
        paperTitle = intent.getStringExtra("paperTitle");
        String from;

        if (mPaperId == null) {
            mQuestionTotal = intent.getStringExtra("questionTotal");
            // The "chooseList" extra must be present when no paperId is given, since toString is
            // called on it directly.
            ArrayList<String> strArrays = intent.getStringArrayListExtra("chooseList");
            strList = strArrays.toString();
            strList = strList.replace("[", "");
            strList = strList.replace("]", "");
            from = intent.getStringExtra("from");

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
            // onResume has not run yet, so mStudentId is still null here; downloadData overwrites
            // studentId and sessionId in this map before the request is sent.
            map.put("subjectId", GdwxQuestionApplication.subjectId);
            map.put("projectId", projectId);
            map.put("sessionId", sessionId);
            map.put("studentId", mStudentId);
            map.put("num", mQuestionTotal);
            // Sent as "0" when no "etype" extra was given.
            map.put("etype", examType + "");
            Map<String, String> icidsMap = new HashMap<String, String>();
            icidsMap.put("icids", strList);
            map.put("from", from);
            postList.add(map);
            postList.add(icidsMap);
        }
        // errorCorrection still holds its initial true at this point, because only a click sets it
        // false, so accessNetwork runs on every create.
        if (errorCorrection) {
            contextState = GdwxQuestionApplication.getState();
            errorCorrection = true;
            accessNetwork();
        }
    }

    /**
     * Flattens every question group into serverQuesList in paper order. It appends without
     * clearing, so a second call would duplicate the questions. It reads mPaper, not the argument.
     * A question whose type is the text "null" (JSON null) is left out, as it gets no page.
     */
    private void getQuestionList(Paper paper) {
        List<QuestionArray> questionList = mPaper.getmQuestionArray();
        for (int i = 0; i < questionList.size(); i++) {
            serverQuesList.addAll(questionList.get(i).getmQuestionList());
        }
        // Walks backwards so that removing an entry never shifts an index the loop has yet to
        // visit.
        for (int i = serverQuesList.size() - 1; i >= 0; i--) {
            if (serverQuesList.get(i).getmQuestionType().equals("null")) {
                serverQuesList.remove(i);
            }
        }
        // Sets the first question as current and updates the star to match its favorite state.
        if (serverQuesList.size() != 0) {
            severQues = serverQuesList.get(0);
            if (severQues != null) {
                changeFavoriteQues(severQues);
            }
        }

    }

    private void errorCollectAnalysisView() {
        // Sets questionId from the first question, so the list must not be empty;
        // getWrongOrCollQuestions only calls this with at least one question.
        getExamId(0);
        answerviews.clear();
        int size = serverQuesList.size();
        for (int i = 0; i < size; i++) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            Question question = serverQuesList.get(i);
            // paperIndex is the 1-based display number shown in each page's questionId view, for
            // example "3" for the third question.
            question.paperIndex = (i + 1) + "";
            View inflaterView = mLayoutInflater.inflate(R.layout.answer_sheet_analysis, null);
            // Sets the card title and the favorite button for the mode: wrong-question mode shows
            // the pen icon with cancel text, every other mode shows the selected star.
            if (contextState == Cosnt.VIEW_ERROR_EXER) {
                tvAnswerSheet.setText("错题卡");
                mEnshrineQuestionImg.setBackgroundResource(R.drawable.pen);
                mEnshrineQuestionTextView.setText("取消错题");
                mEnshrineQuestionTextView.setTextColor(getResources().getColor(R.color.text_green));
            } else {
                mEnshrineQuestionImg.setBackgroundResource(R.drawable.title_star_selected);
                tvAnswerSheet.setText("收藏卡");
                mEnshrineQuestionTextView.setTextColor(getResources().getColor(R.color.text_green));
            }

            answerviews.add(inflaterView);
            initAnalysisView(inflaterView, question, size, mPaper);
            View viewUserAnswer = inflaterView.findViewById(R.id.viewUserAnswer);
            // Wrong and collected question lists hide the user-answer row on every page.
            viewUserAnswer.setVisibility(View.GONE);
        }
        analysisAdapter = new ViewAnalysisAdapter(answerviews);

        // The card lists the same questions, so card position i matches pager page i.
        mAnswerSheetCardAdapter.replaceAll(serverQuesList);
        setAnalysisView();

    }

    private void judgeAnalysisView(Paper paper) {

        // Clearing first lets the analysis toggle rebuild without leftover pages.
        answerviews.clear();
        int size = serverQuesList.size();
        for (int i = 0; i < size; i++) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            Question question = serverQuesList.get(i);
            question.paperIndex = (i + 1) + "";
            View inflaterView = mLayoutInflater.inflate(R.layout.answer_sheet_analysis, null);

            // Unlike errorCollectAnalysisView, the user-answer row stays visible, so each page
            // shows the answer that was given and its right/wrong mark.
            initAnalysisView(inflaterView, question, size, paper);

            answerviews.add(inflaterView);
        }

        analysisAdapter = new ViewAnalysisAdapter(answerviews);

        mAnswerSheetCardAdapter.replaceAll(serverQuesList);
        setAnalysisView();

    }

    private void setAnalysisView() {
        // Hidden for every analysis build; getPaperInfo shows it again for answering sessions
        // right after calling judgeAnalysisView.
        mBtnConfirmAnswerSheet.setVisibility(View.GONE);
        mTabPager.setAdapter(analysisAdapter);
        mAnswerSheetCardAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a login completed in LoginActivity is seen as soon as the
        // user returns.
        mStudentId = getAESSharedPreData(this, "studentId", "-1");
        // Retries the submit that was interrupted by the login redirect, once, as soon as a real
        // student id has been stored.
        if (flag_unlogin == 1 && !mStudentId.equals("-1")) {
            // Cleared before the retry, so the upload is tried only once per login redirect.
            flag_unlogin = 0;
            mProgressDialog.show();
            collectPaperData(mTimerTextView.getText().toString(), false);
        }
    }

    @Override
    protected void downloadData() {
        // Each branch below dismisses this dialog in its own onPostExecute; on success,
        // createPaper leaves that to getPaperInfo.
        mProgressDialog.show();
        mStudentId = getAESSharedPreData(this, "studentId", "-1");
        // Falls back to "demomobile" when no session id is stored.
        sessionId = getAESSharedPreData(this, SharedPreferenceManager.SESSION_ID, "demomobile");

        // postList exists only when the intent had no paperId; the values here replace the null
        // studentId and the sessionId written in getIntentData.
        if (postList != null) {
            postList.get(0).put("studentId", mStudentId);
            postList.get(0).put("sessionId", sessionId);
            postList.get(0).put("source", "15");
            postList.get(0).put("liveType", "1");
        }

        // Wrong and collected modes fetch a question list; other sessions without a paper create
        // one first; a known paperId is loaded directly.
        if (mPaperId == null) {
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
     * 获取错题或收藏的试题
     */
    private void getWrongOrCollQuestions() {
        if (contextState == Cosnt.VIEW_ERROR_EXER) {
            favorite = "2";
        } else {
            favorite = "3";
        }
        final ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        // This request sends the selection as "icid", while the create-paper request uses "icids".
        map.put("icid", strList);
        map.put("num", mQuestionTotal);
        map.put("studentId", mStudentId);
        map.put("subjectId", GdwxQuestionApplication.subjectId);
        map.put("sessionId", sessionId);
        map.put("type", favorite);
        pList.add(map);
        new AsyncTask<Void, Void, List<Question>>() {

            private String str;

            @Override
            protected List<Question> doInBackground(Void... params) {
                // Runs on the background thread; a null result means no response body.
                str = DownloadManager.doPost(URLSet.URL_ERROR_QUESTION, pList);

                System.out.println(URLSet.URL_ERROR_QUESTION);

                try {
                    if (str != null) {
                        JSONObject obj = new JSONObject(str);
                        int ret = obj.getInt("ret");
                        // Only ret 100 yields a list; any other ret, a null response or a JSON
                        // error returns null, and onPostExecute then passes the raw response to
                        // getWrongLoginInfo.
                        if (ret == 100) {
                            List<Question> list = new ArrayList<Question>();
                            JSONArray jsonArray = obj.getJSONArray("desc");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject qObj = jsonArray.getJSONObject(i);
                                // The question has no paper ID and no user answer, and its
                                // favorite is the mode's value, so onPageSelected can later test
                                // it for "2".
                                Question q = new Question("", qObj.getString("ExamID"), "", "", "", "",
                                        qObj.getString("type"), qObj.getString("title"), qObj.getString("option"),
                                        null, null, qObj.getString("yanswer"), qObj.getString("answerAnalysis"),
                                        favorite);
                                list.add(q);
                            }
                            return list;
                        } else {
                            return null;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(List<Question> result) {
                if (result != null) {
                    if (result.size() > 0) {
                        // Replaces the list object itself, so no earlier reference to the old list
                        // sees these questions.
                        serverQuesList = result;
                        severQues = serverQuesList.get(0);
                        errorCollectAnalysisView();

                    } else {
                        // An empty list closes the screen and shows a toast; the text depends on
                        // whether favorite is "2".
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
                // Reached on every outcome, so the dialog from downloadData always closes here.
                SystemUtils.dismissProgressDialog(mProgressDialog);
            }
        }.execute((Void) null);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The star, correction and card-open clicks only act while the card is hidden; submit and
        // cancel only act while it is shown.
        if (mAnswerSheetCardLayout.getTop() < 0) {
            if (vId == R.id.sheetCardBtn) {
                AnimationUtils.TopVerticalShow(mAnswerSheetCardLayout);
            } else if (vId == R.id.mEnshrineQuestion) {// 收藏
                // Ignores the second tap of a fast double tap.
                if (SystemUtils.isFastDoubleClick()) {
                    return;
                }
                // Favorites are tied to a student, so a logged-out user only gets a toast.
                if (mStudentId.equals("-1")) {
                    mToastManager.show(getString(R.string.login_fisrt3));
                    return;
                }
                // In wrong-question mode the button only removes a question from the wrong list,
                // and only while its favorite is "2"; the return keeps it out of the collect
                // toggle below.
                if (contextState == Cosnt.VIEW_ERROR_EXER)// 错题
                {
                    if (severQues.getFavorite().equals("2")) {
                        severQues.setFavorite("1");// 取消
                        setWrongViewCancle();
                    }
                    return;
                }
            // Picks the question by mPosition while postCollectTask reads severQues;
            // onPageSelected sets both from the same page, and both start at the first question.
            if (serverQuesList == null) {
                return;
            }
            Question question = serverQuesList.get(mPosition);
            // Both "2" and "3" count as favored, so a tap on either clears it to "1".
            if (question.getFavorite().equals("2") || question.getFavorite().equals("3")) {
                question.setFavorite("1");// 取消
                isdel = "1";
                setCollectViewCancle();
                mToastManager.show(getString(R.string.collect_cancel));
            } else {
                question.setFavorite("2");// 收藏
                setCollectViewSelected();
                isdel = "2";
                mToastManager.show(getString(R.string.collect_succeed));
                // The collect guide is only considered when a favorite is added.
                isShowGuide();
            }
            // Runs after the local favorite value and the star have changed; postCollectTask only
            // shows a toast when no response arrives.
            postCollectTask(isdel);

            selectedStar = !selectedStar;

        } else if (vId == R.id.mViewCorrect) {
            Intent i = new Intent();
            // Cleared before CorrectActivity opens.
            errorCorrection = false;
            i.putExtra("examId", questionId);
            startActivity(i, CorrectActivity.class);
            }
        } else {

            if (vId == R.id.btnConfirmAnswerSheet) {// 交卷

                // The keyboard from a written answer would otherwise stay over the dialog.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mTabPager.getWindowToken(), 0);
                }

                AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
                int size = serverQuesList.size();
                int finishCount = 0;
                String isSubmitStr = "";
                // Counts questions whose user answer is non-null and non-empty, across the whole
                // list.
                for (int i = 0; i < size; i++) {
                    Question q = serverQuesList.get(i);
                    if (null != q.getmUserAnswer() && !q.getmUserAnswer().equals("")) {
                        ++finishCount;
                    }
                }

                // All answered gives the short confirm text. Otherwise, with 10 questions and 7
                // answered, the text is the head with 10, the finished part with 7 and the end
                // part with 3.
                if (finishCount == size) {
                    isSubmitStr = getString(R.string.is_submit_paper);
                    showDialog(null, null, isSubmitStr, true);
                } else {
                    isSubmitStr += String.format(getString(R.string.is_submit_unfinished_head), size);

                    isSubmitStr += String.format(getString(R.string.is_submit_unfinished), finishCount + "");

                    int noFinishCount = size - finishCount;
                    if (noFinishCount > 0) {
                        isSubmitStr += String.format(getString(R.string.is_submit_unfinished_end), noFinishCount + "");
                    }
                    // The unfinished case gets its own go-on button label; both cases show the
                    // cancel button.
                    showDialog(null, getString(R.string.is_submit_go_on), isSubmitStr, true);
                }

            } else if (vId == R.id.cancelAnswerSheet) {
                AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
            }
        }
    }

    /**
     * Set by the first tap on the guide overlay so later taps are ignored.
     */
    private boolean isClick;

    private void showDialog(String yesStr, String cancleStr, String titleStr, boolean isShowCancelBtn) {
        final MyDialog md = new MyDialog(AnswerSheetActivity2.this, R.style.dialog, new MyDialog.OnConfirmClickListener() {

            @Override
            public void confirm() {
                // Submitting sends the timer's shown text as the run time and asks for a full
                // submit, not a back save.
                mProgressDialog.show();
                String runTime = mTimerTextView.getText().toString();
                collectPaperData(runTime, false);
            }

        }, yesStr, cancleStr, titleStr, isShowCancelBtn);

        // Neither the back key nor an outside tap can close it, so the user must pick a button.
        md.setCancelable(false);
        md.setCanceledOnTouchOutside(false);
        md.show();
    }

    private void setWrongViewCancle() {// 取消错题 隐藏取消错题的按钮
        // Hidden at once, before the server replies; onPageSelected shows it again only for
        // questions whose favorite is still "2".
        mEnshrineQuestion.setVisibility(View.INVISIBLE);
        final ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("projectId", projectId);
        map.put("studentId", mStudentId);
        map.put("subjectId", GdwxQuestionApplication.subjectId);
        map.put("sessionId", sessionId);
        // Uses the current page's question id, set by onPageSelected.
        map.put("questionId", severQues.getmQuestionId());
        map.put("source", "15");
        pList.add(map);
        new AsyncTask<Void, Void, String>() {

            private String str;

            @Override
            protected String doInBackground(Void... params) {

                str = DownloadManager.doPost(URLSet.URL_CANCLE_ERROR, pList);
                if (str != null) {
                    try {
                        JSONObject o = new JSONObject(str);
                        int ret = o.getInt("ret");

                        // Only ret 100 returns the server's desc text for the toast; anything else
                        // goes to getWrongLoginInfo with the raw response.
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
            }
        }.execute((Void) null);

    }

    private void setCollectViewSelected() {
        mEnshrineQuestionImg.setBackgroundResource(R.drawable.title_star_selected);
        mEnshrineQuestionTextView.setTextColor(getResources().getColor(R.color.text_green));
    }

    private void setCollectViewCancle() {
        mEnshrineQuestionImg.setBackgroundResource(R.drawable.title_star);
        mEnshrineQuestionTextView.setTextColor(getResources().getColor(R.color.gray));
    }

    private void postCollectTask(String isdel) {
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
            // Keeps the raw response so onPostExecute can tell a missing response apart from one
            // that was parsed.
            String strData = null;

            @Override
            protected Map<String, String> doInBackground(Void... params) {
                String str = DownloadManager.doPost(URLSet.URL_COLLECTION_QUESTION, list);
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
            protected void onPostExecute(Map<String, String> map) {
                // Only a missing response gives feedback; the parsed map is not read here.
                if (strData == null) {
                    mToastManager.show(getString(R.string.no_net_exception));
                }
            }

        }.execute((Void) null);

    }

    /**
     * 获取编号
     *
     * @param position
     */
    public void getExamId(int position) {
        // Throws for a position outside serverQuesList.
        Question question = serverQuesList.get(position);
        questionId = question.getmQuestionId();
    }

    /**
     * 上传做题数据
     *
     * @param runTime
     *            做题时间
     * @param isBack
     *            是否返回
     */
    private void collectPaperData(String runTime, boolean isBack) {
        String studentId = getAESSharedPreData(this, "studentId", "-1");
        // A missing login on a real submit redirects to LoginActivity and sets flag_unlogin;
        // onResume then repeats this call once a student id is stored. A back save skips the
        // check.
        if (studentId.equals("-1") && !isBack) {
            mProgressDialog.dismiss();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("trial", "1");
            startActivity(intent);
            flag_unlogin = 1;
            mToastManager.show(getString(R.string.login_fisrt));
            return;
        }

        // Returns null only while mPaper is null; in that case nothing is posted.
        String answerStr = getPaperDataJson(mPaper);
        if (answerStr != null) {
            List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
            Map<String, String> userDataMap = new HashMap<String, String>();
            userDataMap.put("studentId", studentId);
            userDataMap.put("sessionId", sessionId);
            // mPaperId is either the intent's id or the pdid that createPaper stored.
            userDataMap.put("pdid", mPaperId);
            // The run time is whatever text the timer view shows.
            userDataMap.put("rt", runTime);
            userDataMap.put("ualist", answerStr);
            userDataMap.put("source", "15");
            postList.add(userDataMap);
            commitPaperDataPost(postList, isBack);
        }
    }

    /**
     * JSON 拼接
     *
     * @param paper
     * @return 用户试卷
     */
    private String getPaperDataJson(Paper paper) {
        // Builds one JSON array with an object per question group, each holding its questions
        // under "pdata". Two groups A and B give "[{A…,"pdata":[…]},{B…,"pdata":[…]}]".
        StringBuffer allDataSb = new StringBuffer();
        // Tests mPaper but reads the groups from the argument; both callers pass mPaper.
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
                    // org.json drops a key whose value is null, so a question with a null user
                    // answer is sent without "userAnswer".
                    questionMap.put("userAnswer", q.getmUserAnswer());
                    questionMap.put("scoreses", q.getmScores());
                    questionMap.put("userScore", q.getmUserScore());
                    questionMap.put("isture", q.getmIsTrue());
                    questionMap.put("link_ExamID", "");
                    questionMap.put("type", q.getmQuestionType());

                    jsonQuestionList.add(questionMap);
                }

                // The array of this group's questions, appended as "pdata" below.
                String jsonPdata = listMapToJsonString(jsonQuestionList);

                Map<String, Object> paperDataMap = new HashMap<String, Object>();
                paperDataMap.put("id", questionArray.getmId());
                paperDataMap.put("type", questionArray.getmQuestionArrayType());
                paperDataMap.put("len", questionArray.getLen());
                paperDataMap.put("lens", questionArray.getLens());

                jsonPdataList.add(paperDataMap);
                // Serialized as a one-element array such as
                // [{"id":..,"type":..,"len":..,"lens":..}], so its last "}]" is the end of the
                // group object.
                String paperData = listMapToJsonString(jsonPdataList);

                // Cutting at the last "}]" reopens the object so "pdata" can be added as its last
                // key before it is closed again.
                String userAnswer = paperData.substring(0, paperData.lastIndexOf("}]"));
                StringBuffer paperSb = new StringBuffer();
                paperSb.append(userAnswer);
                paperSb.append(",\"pdata\":" + jsonPdata + "}]");

                // For later groups the running array loses its closing "]", and the new group
                // loses its opening "[", so the two join with a comma into one array.
                if (i > 0) {
                    String firstStr = allDataSb.substring(0, allDataSb.lastIndexOf("]"));
                    String nextStr = paperSb.substring(1, paperSb.length());
                    allDataSb.delete(0, allDataSb.length());
                    allDataSb.append(firstStr + "," + nextStr);
                } else {
                    allDataSb.append(paperSb);
                }
            }
        } else {
            return null;
        }
        return allDataSb.toString();
    }

    private String listMapToJsonString(List<Map<String, Object>> list) {
        JSONArray json_arr = new JSONArray();
        // Keys come from HashMaps, so their order in the output is not fixed.
        for (Map<String, Object> map : list) {
            JSONObject json_obj = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    // JSONObject.put only throws on a null key or a non-finite number; such an
                    // entry is skipped and the rest of the object is kept.
                    json_obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json_arr.put(json_obj);
        }
        return json_arr.toString();
    }

    private void commitPaperDataPost(final List<Map<String, String>> list, final boolean isBack) {
        new AsyncTask<Void, Void, String>() {
            private String desc;
            private int retNum = 0;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Any exception, including a missing "ret" or "desc", ends in the catch and
                    // returns null, which shows the no-network toast.
                    String str = DownloadManager.doPost(URLSet.URL_END_PAPER, list);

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
                    switch (retNum) {
                        case 100 ://正确标志
                        // A back save stops here; a full submit goes on to finishPaper, which
                        // closes the dialog itself.
                        if (!isBack) {
                            finishPaper();
                        }
                        break;
                        // ret 104 gives no feedback.
                        case 104:
                            break;
                        case 105: {
                            Intent i = new Intent();
                            // ret 105 logs the user out through the base class and opens the login
                            // screen with the server's message.
                            commitLoginOut();
                            startActivity(i, LoginActivity.class);
                            mToastManager.show(desc);
                            break;
                        }
                        default:
                            mToastManager.show(desc);
                            break;
                    }
                } else {
                    mToastManager.show(getString(R.string.no_net_exception));
                }
            }
        }.execute((Void) null);

    }

    /**
     * 交卷
     */
    private void finishPaper() {
        // Session and student are read again, since a login may have replaced them after the
        // session began.
        sessionId = getAESSharedPreData(this, SharedPreferenceManager.SESSION_ID, "demomobile");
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
                return DownloadManager.doPost(URLSet.URL_SUBMIT_PAPER, postList);
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    // ret stays 0 when parsing fails, which matches no case, so only the dialog is
                    // closed.
                    int ret = 0;
                    String desc = null;
                    try {
                        JSONObject obj = new JSONObject(result);
                        ret = obj.getInt("ret");
                        desc = obj.getString("desc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent();
                    switch (ret) {
                        case 100://正确标志
                        i.putExtra("paperId", mPaperId);
                        // This screen is closed before the report opens, so back from the report
                        // does not return here. The report receives the paper id.
                        finish();
                        if (examType == 3 || examType == 4) {
                            startActivity(i, MoldTestReportActivity.class);
                        } else {
                            startActivity(i, ExamReportActivity.class);
                        }
                        break;
                        case 103:
                            mToastManager.show(desc);
                            // ret 103 shows the message and leaves the screen.
                            onBackPressed();
                            break;
                        case 105: {
                            commitLoginOut();
                            startActivity(i, LoginActivity.class);
                            mToastManager.show(desc);
                            finish();
                            break;
                        }
                        // ret 106 only opens the login screen; flag_unlogin is not set, so no
                        // automatic retry follows.
                        case 106: {// 未登录时
                            Intent intent = new Intent(AnswerSheetActivity2.this, LoginActivity.class);
                            intent.putExtra("trial", "1");
                            startActivity(intent);
                            mToastManager.show(getString(R.string.login_fisrt));
                            break;
                        }
                    }
                } else {
                    mToastManager.show(getString(R.string.no_net_exception));
                }
                // Runs on every outcome and ends the dialog kept open since the submit began.
                SystemUtils.dismissProgressDialog(mProgressDialog);
            }
        }.execute((Void) null);

    }

    /**
     * The card header; errorCollectAnalysisView titles it for wrong or collected mode.
     */
    private TextView tvAnswerSheet;
    /**
     * Starts true and is only set false just before CorrectActivity opens.
     */
    private boolean errorCorrection = true;
    /**
     * Whether pages show the analysis; the analysis button flips it and every page change resets
     * it to false.
     */
    private boolean isAnalysis = false;

    /**
     * 创建试卷
     *
     * @param list
     */
    private void createPaper(final List<Map<String, String>> list) {

        new AsyncTask<Void, Void, String>() {
            int status;
            private String errorStr;

            @Override
            protected String doInBackground(Void... params) {
                String str = DownloadManager.doPost(URLSet.URL_CREATE_PAPER, list);
                String mapString = "";
                for (int i = 0; i < list.size(); i++) {
                    for (String s : list.get(i).keySet()) {
                        mapString += s + "=" + list.get(i).get(s) + "&";
                    }
                }
                if (str != null) {
                    try {
                        JSONObject ob = new JSONObject(str);
                        // desc is kept for the ret 104 toast.
                        if (!ob.isNull("desc")) {
                            errorStr = ob.getString("desc");
                        }
                        // The response carries its code under either "ret" or "status"; status
                        // holds whichever is present and stays 0 without a response.
                        if (ob.isNull("ret")) {
                            status = ob.getInt("status");
                        } else {
                            status = ob.getInt("ret");
                            // Only a "ret" of "100" yields a paper id, written to the field so
                            // later requests use it.
                            if (ob.getString("ret").equals("100")) {
                                mPaperId = ob.getString("pdid");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returns the field, so a result is non-null only after a successful create.
                return mPaperId;
            }

            protected void onPostExecute(String result) {
                // Loads the new paper; getPaperInfo then dismisses the progress dialog, which is
                // why it is only dismissed here on failure.
                if (result != null) {
                    getPaperInfo(result);
                } else {
                    // 102 and 104 show a message and leave, 105 logs out to the login screen, and
                    // every other code, including 0 from no response, shows a generic message and
                    // leaves.
                    switch (status) {
                        case 102:
                            mToastManager.show(getString(R.string.choose_other_point));
                            onBackPressed();
                            break;
                        case 104:
                            mToastManager.show(errorStr);
                            onBackPressed();
                            break;
                        case 105: {
                            Intent i = new Intent();
                            commitLoginOut();
                            startActivity(i, LoginActivity.class);
                            mToastManager.show(desc);
                            finish();
                            break;
                        }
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
    private void getPaperInfo(final String mPaperId) {

        // The parameter shadows the mPaperId field, so createPaper can pass the id it just
        // received.
        final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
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
                str = DownloadManager.doPost(URLSet.URL_GET_PAPER, list);
                // Logs the parameters, URL and raw response.
                MyLog.showLog(list, URLSet.URL_GET_PAPER, str);
                try {
                    if (str != null) {
                        JSONObject ob = new JSONObject(str);
                        // Without a "paper" node, mPaper keeps its old value, which is null on a
                        // first load and sends onPostExecute to the failure branch.
                        if (!ob.isNull("paper")) {
                            List<QuestionArray> testQuestionTypeList = new ArrayList<QuestionArray>();
                            JSONObject paperObj = ob.getJSONObject("paper");
                            if (!paperObj.isNull("paper_data")) {
                                JSONArray paperTypeArray = paperObj.getJSONArray("paper_data");
                                for (int i = 0; i < paperTypeArray.length(); i++) {
                                    List<Question> questionTypeList = new ArrayList<Question>();
                                    JSONObject testQuestionObj = paperTypeArray.getJSONObject(i);
                                    if (!testQuestionObj.isNull("pdata")) {
                                        JSONArray questionArray = testQuestionObj.getJSONArray("pdata");
                                        for (int j = 0; j < questionArray.length(); j++) {
                                            JSONObject questionObj = questionArray.getJSONObject(j);
                                            // Only questions with a non-empty userAnswer reach
                                            // this block.
                                            if (!questionObj.getString("userAnswer").equals("")) {
                                                Map<String, String> childMap = new HashMap<String, String>();
                                                List<Map<String, String>> mUserAnswerList = new ArrayList<Map<String, String>>();
                                                childMap.put("answer ", questionObj.getString("userAnswer"));
                                                mUserAnswerList.add(childMap);
                                            }

                                            // Each question keeps its user answer, score fields
                                            // and favorite from the server, so answers already
                                            // saved reappear.
                                            Question q = new Question(questionObj.getString("ID"),
                                                    questionObj.getString("ExamID"),
                                                    questionObj.getString("userAnswer"),
                                                    questionObj.getString("scoreses"),
                                                    questionObj.getString("userScore"),
                                                    questionObj.getString("isture"),
                                                    questionObj.getString("type"), questionObj.getString("title"),
                                                    questionObj.getString("option"),
                                                    questionObj.getString("partnum"), null,
                                                    questionObj.getString("yanswer"), questionObj.getString("answerAnalysis"),
                                                    questionObj.getString("favorite"));
                                            questionTypeList.add(q);
                                        }
                                    }
                                    QuestionArray questionArr = null;
                                    // "lens" is optional and becomes an empty string when absent.
                                    if (testQuestionObj.isNull("lens")) {// 没有lens节点

                                        questionArr = new QuestionArray(testQuestionObj.getString("id"),
                                                testQuestionObj.getString("type"), testQuestionObj.getString("len"),
                                                "", "", "", "", "", "", questionTypeList);
                                    } else {
                                        questionArr = new QuestionArray(testQuestionObj.getString("id"),
                                                testQuestionObj.getString("type"), testQuestionObj.getString("len"),
                                                testQuestionObj.getString("lens"), "", "", "", "", "", questionTypeList);
                                    }

                                    testQuestionTypeList.add(questionArr);
                                }
                            }
                            // mPaper is only assigned once the whole response has parsed, so a
                            // failure part-way leaves the previous value.
                            mPaper = new Paper(paperObj.getString("id"), paperObj.getString("student_id"),
                                    paperObj.getString("paper_id"), paperObj.getString("subject_id"),
                                    paperObj.getString("project_id"), paperObj.getString("title"),
                                    paperObj.getString("runtime"), paperObj.getString("score"),
                                    paperObj.getString("type"), paperObj.getString("itemcount"), testQuestionTypeList);

                        }
                        return mPaper;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After an exception the old mPaper, null on a first load, is returned.
                return mPaper;
            }

            protected void onPostExecute(Paper result) {
                if (result != null) {
                    // Fills serverQuesList from mPaper and sets the first question as current.
                    getQuestionList(result);
                    // States outside the wrong, collect, button-analysis and history-analysis set
                    // are answering sessions: analysis-style pages are built, the submit button is
                    // shown and the card is refreshed.
                    if (contextState != Cosnt.VIEW_ERROR_EXER && contextState != Cosnt.VIEW_COLLECT
                            && contextState != Cosnt.BTN_MOLD_ERROR && contextState != Cosnt.BTN_MOLD_ALL
                            && contextState != Cosnt.BTN_EXAM_ALL && contextState != Cosnt.BTN_EXAM_ERROR && contextState != Cosnt.ATV_HISTORY_ANALYSIS) {
                        judgeAnalysisView(result);
                        // answering: the card keeps its submit button
                        mBtnConfirmAnswerSheet.setVisibility(View.VISIBLE);
                        mPagerAdapter.notifyDataSetChanged();
                        mAnswerSheetCardAdapter.replaceAll(serverQuesList);
                        // Starts questionId at the first question, matching the first page.
                        getExamId(0);

                        // Created papers carry a total from the intent; loaded papers take the
                        // flattened count, e.g. "25" for 25 questions.
                        if (mQuestionTotal == null) {
                            mQuestionTotal = serverQuesList.size() + "";
                        }
                    } else {
                        // History and button-analysis states get analysis pages that show the
                        // user's answers; wrong and collected states get errorCollectAnalysisView,
                        // which hides them.
                        if (contextState == Cosnt.ATV_HISTORY_ANALYSIS || contextState == Cosnt.BTN_MOLD_ERROR
                                || contextState == Cosnt.BTN_MOLD_ALL || contextState == Cosnt.BTN_EXAM_ALL
                                || contextState == Cosnt.BTN_EXAM_ERROR) {
                            judgeAnalysisView(result);
                        } else {
                            errorCollectAnalysisView();

                        }
                    }

                } else {
                    // The raw response goes to getWrongLoginInfo, then the screen is left.
                    getWrongLoginInfo(str);
                    onBackPressed();
                }
                SystemUtils.dismissProgressDialog(mProgressDialog);
            }
        }.execute((Void) null);

    }

    /**
     * 加载视图和数据
     *
     * @param result
     */
    private void initDoQuesViewPage(Paper result) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // In collect mode only questions with favorite "2" are kept, so the page numbers and
        // counts follow the filtered list.
        if (contextState == Cosnt.VIEW_COLLECT_FIF)// 试题收藏
        {
            List<Question> collectList = new ArrayList<Question>();
            for (int i = 0; i < serverQuesList.size(); i++) {
                if (serverQuesList.get(i).getFavorite().equals("2")) {
                    collectList.add(serverQuesList.get(i));
                }
            }
            serverQuesList.clear();
            serverQuesList = collectList;
        }

        int size = serverQuesList.size();
        for (int i = 0; i < size; i++) {
            Question question = serverQuesList.get(i);
            // A "null" type text gets no page.
            if (!question.getmQuestionType().equals("null")) {
                // A non-numeric type throws; checkWithType also sets questionTypeText, which the
                // title HTML of this page uses.
                int questionType = Integer.parseInt(question.getmQuestionType());
                int type = checkWithType(questionType);

                // One adapter per page; the field ends up pointing at the last page's adapter.
                optionAdapter = new OptionsAdapter2(mContext, type, question, size);

                switch (type) {
                    case QT_SINGLE:// 单选题
                    {
                        View singleSelectionView = mLayoutInflater.inflate(R.layout.answer_sheet_single_selection,
                                null);
                        mOptionsGridView = (GridView) singleSelectionView.findViewById(R.id.optionsGridView);

                        // Single choice and judge grids get itemClickListen; the multiple-choice
                        // grid does not.
                        mOptionsGridView.setOnItemClickListener(itemClickListen);

                        mOptionsGridView.setAdapter(optionAdapter);

                        optionAdapter.replaceAll(getWordList(question));
                        optionAdapter.notifyDataSetChanged();

                        initViewAndSetData(singleSelectionView, question, result);
                        views.add(singleSelectionView);

                    }
                    break;
                    case QT_MULTIPLE: {// 多选题
                        View multipleChoiceView = mLayoutInflater.inflate(R.layout.answer_sheet_multiple_choice, null);
                        initViewAndSetData(multipleChoiceView, question, result);
                        mOptionsGridView = (GridView) multipleChoiceView.findViewById(R.id.optionsGridView);
                        mOptionsGridView.setAdapter(optionAdapter);
                        optionAdapter.replaceAll(getWordList(question));
                        optionAdapter.notifyDataSetChanged();
                        views.add(multipleChoiceView);
                    }
                    break;
                    case QT_JUDGE: {// 判断题
                        View judgeView = mLayoutInflater.inflate(R.layout.answer_sheet_judge, null);
                        // Judge questions, such as code 53, are stored as "3" so that
                        // setViewPageViewsVisible shows their 0/1 answers as √ and X.
                        question.setmQuestionType("3");
                        initViewAndSetData(judgeView, question, result);
                        mOptionsGridView = (GridView) judgeView.findViewById(R.id.optionsGridView);
                        mOptionsGridView.setOnItemClickListener(itemClickListen);
                        mOptionsGridView.setAdapter(optionAdapter);
                        // Judge grids always offer √ then X, whatever the option total.
                        optionAdapter.replaceAll(getGudgeList());
                        views.add(judgeView);
                    }
                    break;
                    case QT_SHORT_ANSWER:
                    case QT_COMPREHENSIVE:
                    {
                        // Written types share the fill-blanks layout with an edit box, an answer
                        // text and a confirm link.
                        View shortAnswer = mLayoutInflater.inflate(R.layout.answer_sheet_fill_blanks, null);
                        final EditText mFillBlanksEditText = (EditText) shortAnswer.findViewById(R.id.mFillBlanksEditText);
                        TextView mFillBlanksTextView = (TextView) shortAnswer.findViewById(R.id.mFillBlanksTextView);
                        TextView mConfirmTextView = (TextView) shortAnswer.findViewById(R.id.mFillBlanksConfirmTextView);
                        mConfirmTextView.setText(R.string.yes_text);
                        mConfirmTextView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tag holds the question and views of the page that was
                                // tapped, so one listener body serves every page.
                                ConfirmFillBlanks mBlanks = (ConfirmFillBlanks) v.getTag();
                                Question q = mBlanks.getQuestion();
                                TextView textView = mBlanks.getmShowUserAnswerTextView();
                                // When the editor is open, the answer is saved and shown as text
                                // with the "修改" label. Otherwise the editor opens with the saved
                                // answer and the "确定" label.
                                if (q.isEditVisible) {
                                    saveUserAnswers(mBlanks, q);

                                    textView.setVisibility(View.VISIBLE);
                                    mBlanks.getmGetUserAnswerEditView().setVisibility(View.GONE);
                                    mBlanks.getConfirmTextView().setText("修改");
                                    String userAnswer = q.getmUserAnswer();
                                    textView.setText(mAnswer + userAnswer);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    mBlanks.getmGetUserAnswerEditView().setVisibility(View.VISIBLE);
                                    // Saved again before editing, so the editor is refilled with
                                    // the latest stored text.
                                    saveUserAnswers(mBlanks, q);
                                    String userAnswer = q.getmUserAnswer();
                                    mBlanks.getmGetUserAnswerEditView().setText(userAnswer);
                                    mBlanks.getConfirmTextView().setText("确定");
                                }
                                q.isEditVisible = q.isEditVisible ? false : true;
                                // Refreshes the card so the answered state of this question shows
                                // there.
                                mAnswerSheetCardAdapter.notifyDataSetChanged();
                            }
                        });
                        // setFlags replaces every other paint flag as well.
                        mConfirmTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        String userAnswer = question.getmUserAnswer();
                        // A saved answer starts in display mode, and the edit box carries the same
                        // prefixed text so reopening it shows the answer.
                        if (userAnswer != null && !userAnswer.equals("")) {
                            mFillBlanksTextView.setText(mAnswer + userAnswer);
                            mFillBlanksEditText.setText(mAnswer + userAnswer);
                            mFillBlanksEditText.setVisibility(View.GONE);
                            mFillBlanksTextView.setVisibility(View.VISIBLE);
                            mConfirmTextView.setText("修改");
                        }

                        ConfirmFillBlanks mBlanks = new ConfirmFillBlanks(mFillBlanksTextView, mFillBlanksEditText,
                                mConfirmTextView, question);
                        // The tag is set before any tap is possible, so the listener always finds
                        // it.
                        mConfirmTextView.setTag(mBlanks);

                        initViewAndSetData(shortAnswer, question, result);

                        views.add(shortAnswer);
                    }
                    break;

                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onCreateAttribute(BaseAttribute attribute) {
        // Asks the base class for a back button in the title bar.
        attribute.mAddBackButton = true;

    }

    /**
     * -1 until the first scroll state change.
     */
    private int scrollState = -1;

    public void onPageScrollStateChanged(int state) {
        // Kept for onPageScrolled, which opens the card only during a drag.
        scrollState = state;
    }

    /**
     * On the last page a drag that leaves the offset at 0 cannot move further, so it opens the
     * answer sheet card instead.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 在最后一页继续向左拉动时显示答题卡
        if (mTabPager.getAdapter() != null && mPosition == mTabPager.getAdapter().getCount() - 1
                && positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            // Only opens the card when it is hidden, so repeated scroll callbacks don't restart
            // the animation.
            if (mAnswerSheetCardLayout.getTop() < 0) {
                AnimationUtils.TopVerticalShow(mAnswerSheetCardLayout);
            }
        }
    }

    public void onPageSelected(int position) {
        // mPosition must be set first; the lookups below and the analysis toggle index by it.
        mPosition = position;
        if (serverQuesList.size() > 0) {
            getExamId(position);
        }
        // Not guarded like getExamId, so it needs a question for every page position.
        severQues = serverQuesList.get(mPosition);
        // In wrong-question mode the cancel button shows only while the question's favorite is
        // still "2"; other modes update the star instead.
        if (contextState == Cosnt.VIEW_ERROR_EXER) {
            if (!severQues.getFavorite().equals("2")) {
                mEnshrineQuestion.setVisibility(View.INVISIBLE);

            } else {
                mEnshrineQuestion.setVisibility(View.VISIBLE);

            }
        } else {
            changeFavoriteQues(severQues);
        }

        // Each new page starts in question view, so isAnalysis is reset and the page redrawn.
        if (answerviews.size() > 0) {
            isAnalysis = false;
            View view = answerviews.get(mPosition);
            setViewPageViewsVisible(view, severQues);
        }

        analysisAdapter.notifyDataSetChanged();
        mAnswerSheetCardAdapter.notifyDataSetChanged();

    }

    private void changeFavoriteQues(Question ques) {// 收藏
        // "2" and "3" both count as favored: the star is selected and selectedStar is false.
        if (ques.getFavorite().equals("2") || ques.getFavorite().equals("3")) {
            selectedStar = false;
            setCollectViewSelected();
        } else {
            selectedStar = true;
            setCollectViewCancle();
        }

    }

    /**
     * 加载试题的题号，题目和选项
     *
     * @param inflaterView
     * @param question
     * @param paper
     */
    private void initViewAndSetData(View inflaterView, Question question, Paper paper) {
        WebView questionTitle = (WebView) inflaterView.findViewById(R.id.questionTitle);
        TextView questionId = (TextView) inflaterView.findViewById(R.id.questionId);
        TextView questionCounts = (TextView) inflaterView.findViewById(R.id.questionCounts);
        TextView title = (TextView) inflaterView.findViewById(R.id.choiceQuestionType);

        // The total shown after the number, e.g. "/25".
        questionCounts.setText("/" + serverQuesList.size());
        // An intent title, or one set by initAnalysisView, overrides the paper's own title.
        if (paperTitle != null) {
            title.setText(paperTitle);
        } else {
            title.setText(paper.getPaperTitle());
        }

        questionContent(question, questionTitle);
        // Shows the question's server ID, where analysis pages show paperIndex.
        questionId.setText(question.getmId());

    }

    private void questionContent(Question question, WebView questionTitleView) {
        // The type label comes from questionTypeText, set by the last checkWithType call.
        questionTitleView.getSettings().setDefaultTextEncodingName("UTF-8");
        String s = null;
        if (question.getOptions() != null) {
            s = "<div style=\"color:#9C9C9C\">" + questionTypeText + "<br />" + question.getmQuestionTitle()
                    + question.getOptions() + "</div>";
            // loadDataWithBaseURL resolves relative references in the HTML against the given base
            // URL.
            questionTitleView.loadDataWithBaseURL("http://tiku.example/", s, "text/html", "UTF-8", null);
        } else {
            s = "<div style=\"color:#9C9C9C\">" + questionTypeText + "<br />" + question.getmQuestionTitle()
                    + "</div>";
            questionTitleView.loadDataWithBaseURL("http://tiku.example/", s, "text/html", "UTF-8", null);
        }
    }

    private int checkWithType(int questionType) {
        // Example: 51 returns 1 with the single-choice label, 57 returns 2. An unknown code is
        // returned unchanged and leaves questionTypeText at its previous value.
        switch (questionType) {
            case QT_SINGLE_51:
            case QT_SINGLE:
                questionType = QT_SINGLE;
                questionTypeText = "单选题：";
                break;
            case QT_MULTIPLE_7:
            case QT_MULTIPLE_52:
            case QT_MULTIPLE:
            case QT_MULTIPLE_57:
                questionType = QT_MULTIPLE;
                questionTypeText = "多选题:";
                break;
            case QT_JUDGE_53:
            case QT_JUDGE:
                questionType = QT_JUDGE;
                questionTypeText = "判断题:";
                break;
            case QT_SHORT_ANSWER_6:
            case QT_SHORT_ANSWER_54:
            case QT_SHORT_ANSWER:
            case QT_SHORT_ANSWER_56:
                questionType = QT_SHORT_ANSWER;
                questionTypeText = "简答题:";
                break;
            // Comprehensive questions keep code 5 and only get their label.
            case QT_COMPREHENSIVE:
                questionTypeText = "综合题:";
                break;
            default:
                break;
        }
        return questionType;
    }

    private List<Option> getWordList(Question question) {
        List<Option> listOption = new ArrayList<Option>();

        // Builds one letter option per option count: a total of "4" yields A, B, C and D, since 65
        // is 'A'. A non-numeric total throws.
        for (int i = 0; i < Integer.parseInt(question.getOptionTotal()); i++) {
            Option o = new Option(null, (char) (i + 65) + "", null);
            listOption.add(o);
        }
        return listOption;
    }

    /**
     * 获取判断题
     *
     * @return
     */
    private List<Option> getGudgeList() {
        List<Option> listOption = new ArrayList<Option>();
        // The judge options are always √ then X, in that order.
        Option rightOption = new Option(null, "√", null);
        listOption.add(rightOption);
        Option wrongOption = new Option(null, "X", null);
        listOption.add(wrongOption);
        return listOption;
    }

    /**
     * 保存填空题答案
     *
     * @param mBlanks
     */
    private void saveUserAnswers(ConfirmFillBlanks mBlanks, Question q) {
        // Removes every copy of the mAnswer prefix, so "\n 答案 :\n abc" saves as "abc".
        String mBlanksUserAnswer = mBlanks.getmGetUserAnswerEditView().getEditableText().toString().replace(mAnswer, "");
        q.setmUserAnswer(mBlanksUserAnswer);
    }

    /**
     * Shows or hides the user answer, the analysis web view and its centre layout together.
     */
    private void isShowAnalysis(int isVisible, View inflaterView) {
        TextView mtvUserAnswer = (TextView) inflaterView.findViewById(R.id.mtvUserAnswer);
        mtvUserAnswer.setVisibility(isVisible);
        WebView mWVAnswerAnalysis = (WebView) inflaterView.findViewById(R.id.mWVAnswerAnalysis);
        mWVAnswerAnalysis.setVisibility(isVisible);
        inflaterView.findViewById(R.id.ll_analysis_center_view).setVisibility(isVisible);
    }

    private void setViewPageViewsVisible(View inflaterView,
                                         Question question) {
        TextView mtvUserAnswer = (TextView) inflaterView.findViewById(R.id.mtvUserAnswer);
        TextView mtvRightAnswer = (TextView) inflaterView.findViewById(R.id.mtvRightAnswer);
        // A non-numeric type throws; checkWithType also updates questionTypeText as a side effect.
        int questionType = Integer.parseInt(question.getmQuestionType());
        int type = checkWithType(questionType);

        // Analysis mode hides both the option grid and the written-answer area. Question mode
        // shows the written area for types 4 and 5 and the grid for every other type.
        if (isAnalysis) {

            isShowAnalysis(View.VISIBLE, inflaterView);
            inflaterView.findViewById(R.id.gd_option).setVisibility(View.GONE);
            setFillViewIsVisible(View.GONE, inflaterView);

        } else {

            isShowAnalysis(View.GONE, inflaterView);
            switch (type) {
                case QT_SHORT_ANSWER:
                case QT_COMPREHENSIVE:
                    setFillViewIsVisible(View.VISIBLE, inflaterView);
                    break;
                default:
                    inflaterView.findViewById(R.id.gd_option).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Every page uses the analysis layout, so this view exists on every page; it is only read
        // for written types.
        EditText mFillBlanksEditText = (EditText) inflaterView.findViewById(R.id.mFillBlanksEditText);
        // For written answers the text in the edit box, less the mAnswer prefix a saved answer was
        // shown with, is copied back into the question on every visibility change. This keeps the
        // right/wrong mark and the submitted answer in step with what was typed.
        switch (type) {
            case QT_SHORT_ANSWER:
            case QT_COMPREHENSIVE:

                String userAnswer = mFillBlanksEditText.getEditableText().toString().replace(mAnswer, "");
                question.setmUserAnswer(userAnswer);
                break;

            default:
                break;
        }

        ImageView mImgWrong = (ImageView) inflaterView.findViewById(R.id.mImgWrong);

        // The user answer must not be null. It is compared exactly with the right answer, so "AB"
        // against "A,B" shows as wrong.
        if (question.getmUserAnswer().equals(question.getRightAnswer())) {
            mImgWrong.setBackgroundResource(R.drawable.right_icon);
            mtvUserAnswer.setTextColor(getResources().getColor(R.color.green));
        } else {
            mImgWrong.setBackgroundResource(R.drawable.wrong_icon);
            mtvUserAnswer.setTextColor(getResources().getColor(R.color.red));
        }

        String userAswer = getUserAnswerStr(question);
        String rightAnswer = question.getRightAnswer();
        // A right answer of "null" or empty is replaced by the see-analysis text.
        if (rightAnswer.equals("null") || rightAnswer.equals("")) {
            rightAnswer = "请参照解析";
        }
        // Only a type text of exactly "3" maps 0/1 to X/√; other values show the not-answered or
        // no-answer text.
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
        // The right answer may hold HTML, so it is rendered through Html.fromHtml.
        mtvRightAnswer.setText(Html.fromHtml(rightAnswer));

    }

    /**
     * 加载解析视图
     *
     * @param inflaterView
     * @param question
     * @param size
     * @param paper
     */
    private void initAnalysisView(View inflaterView, Question question, int size, Paper paper) {
        MyGridView gdOption = (MyGridView) inflaterView.findViewById(R.id.gd_option);
        // The option grid on analysis pages also uses itemClickListen, which ignores Option items.
        gdOption.setOnItemClickListener(itemClickListen);
        int questionType = Integer.parseInt(question.getmQuestionType());
        int type = checkWithType(questionType);
        // One adapter per page, built for the base type that checkWithType returns.
        optionAdapter = new OptionsAdapter2(mContext, type, question, size);
        gdOption.setAdapter(optionAdapter);
        switch (type) {
            case QT_JUDGE: {// 判断题
                setFillViewIsVisible(View.GONE, inflaterView);
                optionAdapter.replaceAll(getGudgeList());
            }
            break;
            case QT_SHORT_ANSWER:
            case QT_COMPREHENSIVE: {
                final EditText mFillBlanksEditText = (EditText) inflaterView.findViewById(R.id.mFillBlanksEditText);
                TextView mFillBlanksTextView = (TextView) inflaterView.findViewById(R.id.mFillBlanksTextView);
                TextView mConfirmTextView = (TextView) inflaterView.findViewById(R.id.mFillBlanksConfirmTextView);

                // Same edit and display toggle as on question pages; the page's ConfirmFillBlanks
                // tag is set below.
                mConfirmTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ConfirmFillBlanks mBlanks = (ConfirmFillBlanks) v.getTag();
                        Question q = mBlanks.getQuestion();
                        TextView textView = mBlanks.getmShowUserAnswerTextView();
                        if (q.isEditVisible) {
                            saveUserAnswers(mBlanks, q);

                            textView.setVisibility(View.VISIBLE);
                            mBlanks.getmGetUserAnswerEditView().setVisibility(View.GONE);
                            mBlanks.getConfirmTextView().setText("修改");
                            String userAnswer = q.getmUserAnswer();
                            textView.setText(mAnswer + userAnswer);
                        } else {
                            textView.setVisibility(View.GONE);
                            mBlanks.getmGetUserAnswerEditView().setVisibility(View.VISIBLE);
                            saveUserAnswers(mBlanks, q);
                            String userAnswer = q.getmUserAnswer();
                            mBlanks.getmGetUserAnswerEditView().setText(userAnswer);
                            mBlanks.getConfirmTextView().setText("确定");
                        }
                        q.isEditVisible = q.isEditVisible ? false : true;
                        mAnswerSheetCardAdapter.notifyDataSetChanged();

                    }
                });
                // setFlags replaces every other paint flag with underline only.
                mConfirmTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                String userAnswer = question.getmUserAnswer();
                // A saved answer starts in display mode with the "修改" label.
                if (userAnswer != null && !userAnswer.equals("")) {
                    mFillBlanksTextView.setText(mAnswer + userAnswer);
                    mFillBlanksEditText.setText(mAnswer + userAnswer);
                    mFillBlanksEditText.setVisibility(View.GONE);
                    mFillBlanksTextView.setVisibility(View.VISIBLE);
                    mConfirmTextView.setText("修改");
                }

                ConfirmFillBlanks mBlanks = new ConfirmFillBlanks(mFillBlanksTextView, mFillBlanksEditText,
                        mConfirmTextView, question);
                mConfirmTextView.setTag(mBlanks);
                setFillViewIsVisible(View.VISIBLE, inflaterView);
            }
            break;
            // Every type other than judge, 4 and comprehensive (5) gets a letter-option grid built
            // from getOptionTotal.
            default:
                // Other types hide the written area and build A, B, C… from the option total.
                setFillViewIsVisible(View.GONE, inflaterView);
                optionAdapter.replaceAll(getWordList(question));
                break;
        }
        optionAdapter.notifyDataSetChanged();
        WebView questionTitle = (WebView) inflaterView.findViewById(R.id.questionTitle);
        TextView questionId = (TextView) inflaterView.findViewById(R.id.questionId);
        TextView questionCounts = (TextView) inflaterView.findViewById(R.id.questionCounts);
        TextView choiceQuestionType = (TextView) inflaterView.findViewById(R.id.choiceQuestionType);
        ImageView mImgWrong = (ImageView) inflaterView.findViewById(R.id.mImgWrong);
        TextView mtvUserAnswer = (TextView) inflaterView.findViewById(R.id.mtvUserAnswer);
        TextView mtvRightAnswer = (TextView) inflaterView.findViewById(R.id.mtvRightAnswer);
        WebView mWVAnswerAnalysis = (WebView) inflaterView.findViewById(R.id.mWVAnswerAnalysis);

        String rightAnswer = question.getRightAnswer();
        String analysisStr;

        // A right answer over 30 characters moves into the analysis HTML, and the label shows the
        // see-analysis text; a 45-character answer ends up above the analysis.
        if (rightAnswer.length() > 30) {
            analysisStr = "<div style=\"color:#9C9C9C\">" + rightAnswer + "<br>"
                    + question.getAnswerAnalysis() + "</div>";
            rightAnswer = "请参照解析";
        } else {
            analysisStr = "<div style=\"color:#9C9C9C\">" + question.getAnswerAnalysis() + "</div>";
            // Short answers lose their <br> tags for the plain label; setViewPageViewsVisible
            // below sets this label again from the raw right answer.
            rightAnswer = rightAnswer.replace("<br>", "");
        }

        mtvRightAnswer.setText(rightAnswer);
        if (analysisStr != null) {
            mWVAnswerAnalysis.loadDataWithBaseURL("http://tiku.example/", analysisStr, "text/html", "UTF-8", null);
        }

        // paperTitle changes for the button-analysis modes and is read later by
        // initViewAndSetData; this page's header uses the paper's own title.
        if (contextState == Cosnt.BTN_EXAM_ERROR || contextState == Cosnt.BTN_MOLD_ERROR) {
            paperTitle = "错题解析";
        } else if (contextState == Cosnt.BTN_EXAM_ALL || contextState == Cosnt.BTN_MOLD_ALL) {
            paperTitle = "所有解析";
        }
        questionCounts.setText("/" + size);
        choiceQuestionType.setText(paper.getPaperTitle());
        addQuestionTypeAndShowTitle(question, questionTitle);

        // Shows the 1-based number assigned by the page builders.
        questionId.setText(question.paperIndex);
        // Sets the first visibility from the current isAnalysis value and fills in the answer
        // marks.
        setViewPageViewsVisible(inflaterView, question);

    }

    private void setFillViewIsVisible(int isVisible, View inflaterView) {
        // Hides or shows the written-answer area together with its confirm link.
        View fillView = inflaterView.findViewById(R.id.ll_fill_view);
        fillView.setVisibility(isVisible);
        TextView mConfirmTextView = (TextView) inflaterView.findViewById(R.id.mFillBlanksConfirmTextView);
        mConfirmTextView.setVisibility(isVisible);
    }

    private String getUserAnswerStr(Question question) {
        String userAnser = question.getmUserAnswer();
        // A null or empty answer is shown as the no-answer text.
        if (userAnser == null || userAnser.length() < 1) {
            userAnser = "无答案";
        }
        return userAnser;
    }

    private void addQuestionTypeAndShowTitle(Question question, WebView questionTitleView) {
        // This local shadows the field, so this method never changes questionTypeText. Only the
        // exact types "1" to "4" get a label; "51" or "5" get none.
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
        String s = null;
        // Options are appended to the title when present.
        if (question.getOptions() != null) {
            s = "<div style=\"color:#9C9C9C\">" + questionTypeText + question.getmQuestionTitle()
                    + question.getOptions() + "</div>";
            questionTitleView.loadDataWithBaseURL("http://tiku.example/", s, "text/html", "UTF-8", null);
        } else {
            s = "<div style=\"color:#9C9C9C\">" + questionTypeText + question.getmQuestionTitle() + "</div>";
            questionTitleView.loadDataWithBaseURL("http://tiku.example/", s, "text/html", "UTF-8", null);
        }
    }

    private AdapterView.OnItemClickListener itemClickListen = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            Object object = adapter.getItemAtPosition(position);

            // Card items are Question objects: a tap moves the pager to that question.
            if (object instanceof Question) {
                if (mPagerAdapter != null) {
                    mTabPager.setCurrentItem(position);
                }
            }

            // Any non-Option item, card questions included, also closes the card and moves the
            // pager; option taps do nothing here.
            if (!(object instanceof Option)) {
                if (mPagerAdapter != null) {
                    AnimationUtils.TopVerticalHiddent(mAnswerSheetCardLayout);
                    mTabPager.setCurrentItem(position);
                }
            }

        }
    };

    /**
     * Set to 1 by collectPaperData's login redirect; onResume clears it when it retries the
     * upload.
     */
    private int flag_unlogin = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // mPosition is static, so it is reset before the next instance starts.
        mPosition = 0;
        super.onDestroy();
    }

    /**
     * 是否显示收藏引导页
     */
    private void isShowGuide() {
        // Shows the collect guide only until it has been shown once; the preference defaults to
        // "true".
        String isShow = getSharedPreData(AnswerSheetActivity2.this, SharedPreferenceManager.IS_SHOW_COLLECT_GUIDE, "true");
        if (isShow.equals("true")) {
            View view_pop = LayoutInflater.from(this).inflate(R.layout.pop_guide, null);
            // A full-screen focusable popup that closes when the guide image is tapped.
            final PopupWindow pop = new PopupWindow(view_pop, SystemUtils.getScreenWidth(AnswerSheetActivity2.this), SystemUtils.getScreenHeight(AnswerSheetActivity2.this), true);
            ImageView iv_guide = (ImageView) view_pop.findViewById(R.id.iv_guide);
            iv_guide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });
            pop.showAtLocation(ll, Gravity.CENTER,0,0);
            // Stored right after showing, so the guide never appears again even if it is closed
            // some other way.
            setSharedPreData(AnswerSheetActivity2.this, SharedPreferenceManager.IS_SHOW_COLLECT_GUIDE, "false");
        }
    }
}
