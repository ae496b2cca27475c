/*
 * Builds a three-page pager (history, wrong folder, collected folder) and reloads all three on
 * every onResume through accessNetwork. downloadData makes three posts one after another on a
 * single background task and hands the replies to MyExerciesHistoryAdapter and two TreeAdapter
 * instances. The static selected index is shared with MyExerciesHistoryAdapter, which marks that
 * row. onClick serves both the tab headers and the history rows' buttons, and
 * GdwxQuestionApplication.setState is always called before AnswerSheetActivity is started.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.CollectionAndErrorExercises;
import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.ExerciesHistory;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.adapter.MyExerciesHistoryAdapter;
import com.ixberix.tiku.kjtk.adapter.ViewPagerAdapter;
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
 * 我的练习: three tabs over a pager. 做题记录 lists the student's papers in the subject, newest
 * first: an unfinished one is continued (state 11); a submitted one shows its analysis (state 10),
 * its report, or is answered again (state 12) as a fresh copy the server makes of it. 错题 and 收藏
 * group the student's wrong and collected questions by chapter and point; a point opens them in
 * AnswerSheetActivity (state 14, the wrong-question card, and 17, the collected one). All three
 * reload whenever the screen shows.
 */
public class MyExerciseActivity extends BaseActivity {

	/** The history row last opened, drawn red by MyExerciesHistoryAdapter; -1 for none. */
	public static int selected = -1;

	/** The sheet's etype by ExerciesHistory type: 0 知识点测试, 2 历年真题, 3 题库组卷, 4 综合练习. */
	private static final String[] ETYPES = { "2", null, "3", "4", "1" };

	/**
	 * TABS and TAB_TEXTS are parallel and in page order: entry i belongs to pager page i.
	 */
	private static final int[] TABS = { R.id.viewHistory, R.id.viewErrorQuestion, R.id.viewCollectQuestion };
	private static final int[] TAB_TEXTS = { R.id.textViewHistory, R.id.textViewErrorQuestion,
			R.id.textViewCollectQuestion };

	private ViewPager mViewPager;
	private MyExerciesHistoryAdapter mHistoryAdapter;
	private TreeAdapter mWrongAdapter;
	private TreeAdapter mCollectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_exercise);
		addTextInTitle(R.string.my_exercise);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// Pages must be added in the same order as TABS, because onClick turns a tab's index into
		// the pager item and showTab colours the tab text by page position.
		List<View> pages = new ArrayList<View>();
		View history = LayoutInflater.from(this).inflate(R.layout.layout_myexercise_list_views, null);
		mHistoryAdapter = new MyExerciesHistoryAdapter(this, this);
		((ListView) history.findViewById(R.id.mListView)).setAdapter(mHistoryAdapter);
		pages.add(history);
		// Each TreeAdapter gets its folder's state, the format for its total and the text shown
		// when it is empty.
		mWrongAdapter = new TreeAdapter(Cosnt.VIEW_ERROR_EXER, R.string.error_end, R.string.no_wrong_ques);
		pages.add(mWrongAdapter.mPage);
		mCollectAdapter = new TreeAdapter(Cosnt.VIEW_COLLECT, R.string.collect_end, R.string.see_collect);
		pages.add(mCollectAdapter.mPage);
		mViewPager = (ViewPager) findViewById(R.id.viewPagerMyExercise);
		mViewPager.setAdapter(new ViewPagerAdapter(pages));
		// Keeps the tab colours in step when the user swipes between pages instead of tapping a
		// tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// The pager starts on page 0, so only the history tab is highlighted at first.
		showTab(0);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume means the lists reflect whatever the user did in
		// AnswerSheetActivity before returning here.
		accessNetwork();
	}

	private void showTab(int position) {
		// The selected tab turns green and every other tab turns black.
		for (int i = 0; i < TAB_TEXTS.length; i++) {
			((TextView) findViewById(TAB_TEXTS[i])).setTextColor(getResources().getColor(
					i == position ? R.color.green : R.color.black));
		}
	}

	/** The student's request; type, when given, asks for that folder (Cosnt.MY_EXER_ERROR or MY_EXER_COLLECT). */
	private List<Map<String, String>> request(String type) {
		List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// The stored studentId is used, with "-1" when none has been stored.
		map.put("studentId", getAESSharedPreData(this, "studentId", "-1"));
		map.put("sessionId", sessionId);
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("source", "15");
		// Without a type, the same map is used for the history request and, with pdid added, for
		// the answer-again request.
		if (type != null) {
			map.put("type", type);
		}
		postList.add(map);
		return postList;
	}

	/** The history and both folders, in one go; the first reply that fails is reported. */
	@Override
	protected void downloadData() {
		// The three request lists are built on the main thread before the task runs, so the
		// background thread only posts them.
		final List<Map<String, String>> history = request(null);
		final List<Map<String, String>> wrong = request(Cosnt.MY_EXER_ERROR);
		final List<Map<String, String>> collect = request(Cosnt.MY_EXER_COLLECT);
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				// The posts run in sequence on one background thread, and onPostExecute receives
				// all three replies together.
				return new String[] { DownloadManager.doPost(URLSet.URL_EXERCISE_HISTORY, history),
						DownloadManager.doPost(URLSet.URL_EXERCISE_TREE, wrong),
						DownloadManager.doPost(URLSet.URL_EXERCISE_TREE, collect) };
			}

			@Override
			protected void onPostExecute(String[] replies) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				// reply always holds the reply being parsed, so the catch reports the one that
				// failed. If the wrong folder fails, the history has already been replaced while
				// the collected folder keeps its previous content.
				String reply = null;
				try {
					reply = replies[0];
					JSONArray data = new JSONObject(reply).getJSONArray("data");
					List<ExerciesHistory> list = new ArrayList<ExerciesHistory>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						list.add(new ExerciesHistory(o.getString("id"), o.getString("title"), o.getString("status"),
								o.getString("subject_id"), o.getString("project_id"), o.getString("subTime"),
								o.getString("type")));
					}
					// The history is replaced before either folder is parsed, so a bad folder
					// reply never undoes it.
					mHistoryAdapter.replaceAll(list);
					reply = replies[1];
					mWrongAdapter.show(new JSONObject(reply).getJSONArray("data"));
					reply = replies[2];
					mCollectAdapter.show(new JSONObject(reply).getJSONArray("data"));
				} catch (Exception e) {
					getWrongLoginInfo(reply);
				}
			}
		}.execute((Void) null);
	}

	/** Tabs, and the history rows' buttons, whose tag is their row's ExerciesHistory. */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				mViewPager.setCurrentItem(i);
				return;
			}
		}
		// The history row is found by identity with the tag. selected stays unchanged when no row
		// matches.
		ExerciesHistory eh = (ExerciesHistory) v.getTag();
		for (int i = 0; i < mHistoryAdapter.getCount(); i++) {
			if (mHistoryAdapter.getItem(i) == eh) {
				selected = i;
			}
		}
		mHistoryAdapter.notifyDataSetChanged();
		// For example, type 2 gives etype "3", and type 3 gives "4". Type 1, or any type of 5 or
		// more, gives a null etype.
		int type = Integer.parseInt(eh.getType());
		String etype = type < ETYPES.length ? ETYPES[type] : null;
		// Continue passes the etype and no title; the analysis passes the title and no etype.
		if (v.getId() == R.id.mBtnContinue) {
			openSheet(Cosnt.BTN_CONTINUE, eh.getId(), etype, null);
		} else if (v.getId() == R.id.mBtnCheckAnalysis) {
			openSheet(Cosnt.ATV_HISTORY_ANALYSIS, eh.getId(), null, eh.getTitle());
		} else if (v.getId() == R.id.mBtnCheckReport) {
			Intent intent = new Intent();
			intent.putExtra("paperId", eh.getId());
			// Papers with etype "3" or "4", that is history types 2 and 3, open
			// MoldTestReportActivity; all others open ExamReportActivity.
			startActivity(intent, "3".equals(etype) || "4".equals(etype) ? MoldTestReportActivity.class
					: ExamReportActivity.class);
		} else if (v.getId() == R.id.mBtnOnceAgain) {
			again(eh.getId(), etype);
		}
	}

	/** title: the pages' heading ("paperTitle"), or null for the paper's own. */
	private void openSheet(int state, String paperId, String etype, String title) {
		// The state travels application-wide through GdwxQuestionApplication rather than in the
		// intent, so it must be set before startActivity.
		GdwxQuestionApplication.setState(state);
		Intent intent = new Intent();
		intent.putExtra("paperId", paperId);
		// Null values are put as well, so the receiver sees a null etype or title instead of a
		// missing extra.
		intent.putExtra("etype", etype);
		intent.putExtra("paperTitle", title);
		startActivity(intent, AnswerSheetActivity.class);
	}

	/** The server copies the submitted paper unanswered; the copy is answered in state 12. */
	private void again(String paperId, final String etype) {
		// The dialog is shown by hand because this request does not go through accessNetwork;
		// onPostExecute dismisses it.
		mProgressDialog.show();
		final List<Map<String, String>> postList = request(null);
		// pdid is the submitted paper's id, added to the student's ordinary request map.
		postList.get(0).put("pdid", paperId);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(URLSet.URL_AGAIN_PAPER, postList);
			}

			@Override
			protected void onPostExecute(String str) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				try {
					JSONObject o = new JSONObject(str);
					// Only ret 100 counts as success. The sheet then opens the new copy's pdid
					// from the reply, not the submitted paper's id.
					if (o.getInt("ret") == 100) {
						// The copy is the newest paper, so it heads the history when it reloads.
						selected = 0;
						openSheet(Cosnt.BTN_AGAIN, o.getString("pdid"), etype, null);
						return;
					}
				} catch (Exception e) {
					// reported below
				}
				// Reached for any other ret, and for a reply that is not JSON or lacks ret or
				// pdid.
				getWrongLoginInfo(str);
			}
		}.execute((Void) null);
	}

	/**
	 * One folder's page: chapters (groups) and their points (children) with the number of wrong or
	 * collected questions; a point opens them in the folder's state.
	 */
	private class TreeAdapter extends BaseExpandableListAdapter {

		/**
		 * The state decides both what a point opens with and, through count, which total is shown.
		 */
		private final int mState;
		private final int mTotalRes;
		private final int mEmptyRes;
		private final View mPage;
		private final ExpandableListView mListView;
		/**
		 * Starts empty, so the page shows no groups until show runs.
		 */
		private List<CollectionAndErrorExercises> mChapters = new ArrayList<CollectionAndErrorExercises>();

		TreeAdapter(int state, int totalRes, int emptyRes) {
			mState = state;
			mTotalRes = totalRes;
			mEmptyRes = emptyRes;
			// Each adapter inflates and owns its page, and the activity adds that page to the
			// pager.
			mPage = LayoutInflater.from(MyExerciseActivity.this).inflate(R.layout.layout_myexercise_ex_views, null);
			mListView = (ExpandableListView) mPage.findViewById(R.id.mExListView);
			mListView.setAdapter(this);
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
					CollectionAndErrorExercises point = getChild(group, child);
					GdwxQuestionApplication.setState(mState);
					Intent intent = new Intent();
					ArrayList<String> chooseList = new ArrayList<String>();
					// The list holds only the clicked point's id.
					chooseList.add(point.getmPointId());
					intent.putStringArrayListExtra("chooseList", chooseList);
					// questionTotal is the point's wrong or collected count, as a string, chosen
					// by count.
					intent.putExtra("questionTotal", count(point));
					intent.putExtra("paperTitle", point.getmTitle());
					startActivity(intent, AnswerSheetActivity.class);
					return true;
				}
			});
		}

		private String count(CollectionAndErrorExercises node) {
			// The wrong folder shows wrongTotal and the collected folder shows collectionTotal;
			// questionTotal from the reply is parsed but never shown here.
			return mState == Cosnt.VIEW_ERROR_EXER ? node.getmWrongTotal() : node.getmCollectionTotal();
		}

		/**
		 * Recursive: each node's "list" is parsed in the same way, so a missing key at any depth
		 * throws to downloadData's catch. Only two levels are displayed, so deeper nodes are
		 * parsed but not shown.
		 */
		private List<CollectionAndErrorExercises> parse(JSONArray nodes) throws JSONException {
			List<CollectionAndErrorExercises> list = new ArrayList<CollectionAndErrorExercises>();
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject o = nodes.getJSONObject(i);
				list.add(new CollectionAndErrorExercises(o.getString("pointId"), o.getString("title"),
						o.getString("pid"), o.getString("questionTotal"), o.getString("collectionTotal"),
						o.getString("wrongTotal"), parse(o.getJSONArray("list")), o.getString("type")));
			}
			return list;
		}

		/** The chapters sent, all opened, and their total in the page's head (or that there are none). */
		void show(JSONArray chapters) throws JSONException {
			// The chapters are replaced and the adapter notified before groups are expanded, so
			// expandGroup sees the new group count.
			mChapters = parse(chapters);
			notifyDataSetChanged();
			int total = 0;
			for (int i = 0; i < mChapters.size(); i++) {
				// Only the chapters' counts are summed, since their points are part of them.
				// Chapters of 3 and 5 give a heading of 8, while 0 shows the empty text. A
				// non-numeric count throws to downloadData's catch.
				total += Integer.parseInt(count(mChapters.get(i)));
				mListView.expandGroup(i);
			}
			((TextView) mPage.findViewById(R.id.mTvQuesTitle)).setText(total == 0 ? getString(mEmptyRes)
					: String.format(getString(mTotalRes), total + ""));
		}

		private View row(int layout, CollectionAndErrorExercises node) {
			// A new row is inflated on every call and convertView is ignored.
			View view = LayoutInflater.from(MyExerciseActivity.this).inflate(layout, null);
			((TextView) view.findViewById(R.id.mTextViewTitle)).setText(node.getmTitle());
			((TextView) view.findViewById(R.id.mTextViewQuestionTotal)).setText(String.format(
					getString(R.string.question_count), count(node)));
			return view;
		}

		@Override
		public int getGroupCount() {
			return mChapters.size();
		}

		@Override
		public int getChildrenCount(int group) {
			return mChapters.get(group).getList().size();
		}

		@Override
		public CollectionAndErrorExercises getGroup(int group) {
			return mChapters.get(group);
		}

		@Override
		public CollectionAndErrorExercises getChild(int group, int child) {
			return mChapters.get(group).getList().get(child);
		}

		@Override
		public long getGroupId(int group) {
			// Ids are just positions, which is why hasStableIds returns false.
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			return row(R.layout.item_my_exercise_group, getGroup(group));
		}

		@Override
		public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
			return row(R.layout.item_my_exercise_child, getChild(group, child));
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			// Children must be selectable, or the child click listener would never fire.
			return true;
		}
	}
}
