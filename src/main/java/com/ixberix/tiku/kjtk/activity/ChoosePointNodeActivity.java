/*
 * Lets the student pick knowledge points from a three-level tree and start a practice paper on
 * them. downloadData fetches the tree into listPointNode, with nodes reading the nested children
 * recursively, and TreeViewAdapter shows it. A DataSetObserver keeps the select-all box equal to
 * whether every chapter is selected after each change. In smart mode the kind and new/done boxes
 * are edited in a panel; their state is copied into mKinds, mOnlyNew and mOnlyDone only on confirm
 * and restored from those fields on cancel. startAnswer sends the confirmed values, never the live
 * boxes, to AnswerSheetActivity along with the chosen ids and the question count.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.Node;
import com.ixberix.tiku.kjtk.PointNode;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.adapter.TreeViewAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择知识点: the subject's chapters, sections and points with their done/total counts, and the
 * number of questions (15/30/60). In smart practice (imgContext 1) also the kinds of question and
 * whether to take only new or only done ones. Starting opens AnswerSheetActivity, which builds the
 * paper from the chosen points (etype = imgContext: 1 smart, 2 knowledge points).
 */
public class ChoosePointNodeActivity extends BaseActivity {

	/**
	 * Static so they can be reached without this activity instance; onCreate replaces the list and
	 * the adapter on every creation.
	 */
	public static List<PointNode> listPointNode;
	public static CheckBox selectAll;
	public static TreeViewAdapter mKnowledgeAdapter;

	/**
	 * Index i names the kind whose code is i + 1, in the same order as mKindBoxes and mKinds.
	 */
	private static final String[] KIND_NAMES = { "单选", "多选", "判断", "填空" };

	private int imgContext;
	private View mNoopsycheView;
	private TextView mChoiceTypeText;
	private CheckBox[] mKindBoxes;
	private CheckBox mNewBox;
	private CheckBox mDoneBox;
	/** The confirmed smart choice: kinds "1".."4" and new/done, as the boxes were on confirm. */
	private boolean[] mKinds = { true, true, true, true };
	private boolean mOnlyNew;
	private boolean mOnlyDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_point_node);
		// Without the extra, the screen runs as knowledge-point practice and the smart panel is
		// never set up.
		imgContext = getIntent().getIntExtra("imgContext", Cosnt.KNOWLEDGE_POINT_ACTIVITY);
		addTextInTitle(imgContext == Cosnt.NOOPSYCHE_ACTIVITY ? "智能练习" : "知识点练习");

		listPointNode = new ArrayList<PointNode>();
		// The adapter's static selection markers are reset so that a previous visit's choice does
		// not carry over.
		TreeViewAdapter.selected = -1;
		TreeViewAdapter.selected_no = -1;
		mKnowledgeAdapter = new TreeViewAdapter(this, listPointNode);
		// Select-all follows the tree: every change below, down to a point, refreshes this list.
		mKnowledgeAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// An empty tree leaves select-all unchecked rather than vacuously checked.
				boolean all = !listPointNode.isEmpty();
				for (PointNode chapter : listPointNode) {
					all &= chapter.bSelected;
				}
				// selectAll is assigned below, before any notify can run, since notifications come
				// only from the load and from clicks.
				selectAll.setChecked(all);
			}
		});
		((ExpandableListView) findViewById(R.id.knowledgeList)).setAdapter(mKnowledgeAdapter);
		selectAll = (CheckBox) findViewById(R.id.chooseAll);
		selectAll.setOnClickListener(this);
		findViewById(R.id.rL_normal).setOnClickListener(this);

		if (imgContext == Cosnt.NOOPSYCHE_ACTIVITY) {
			findViewById(R.id.noospycheTitleView).setVisibility(View.VISIBLE);
			mChoiceTypeText = (TextView) findViewById(R.id.choiceTypeText);
			mNoopsycheView = findViewById(R.id.noopsycheView);
			mKindBoxes = new CheckBox[] { (CheckBox) findViewById(R.id.singleChoiceBox),
					(CheckBox) findViewById(R.id.multipleChoiceBox), (CheckBox) findViewById(R.id.judgeBox),
					(CheckBox) findViewById(R.id.fillBlanksBox) };
			mNewBox = (CheckBox) findViewById(R.id.allNewQuestionBox);
			mDoneBox = (CheckBox) findViewById(R.id.doneQuestionBox);
			// Only new and only done exclude each other.
			CompoundButton.OnCheckedChangeListener exclusive = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton box, boolean checked) {
					// Only checking clears the other box; unchecking leaves it alone, so both may
					// be unchecked, which means all questions.
					if (checked) {
						(box == mNewBox ? mDoneBox : mNewBox).setChecked(false);
					}
				}
			};
			mNewBox.setOnCheckedChangeListener(exclusive);
			mDoneBox.setOnCheckedChangeListener(exclusive);
			findViewById(R.id.editNoopsycheBtn).setOnClickListener(this);
			findViewById(R.id.confirmNoopsycheBtn).setOnClickListener(this);
			findViewById(R.id.cancelNoopsycheBtn).setOnClickListener(this);
			// Shows the defaults before any confirm: all four kinds and all questions.
			showChoice();
		}
		accessNetwork();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	/**
	 * 知识点树: chapters → sections → points.
	 */
	@Override
	protected void downloadData() {
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", GdwxQuestionApplication.subjectId);
		map.put("projectId", projectId);
		map.put("studentId", getAESSharedPreData(this, "studentId", "-1"));
		map.put("sessionId", sessionId);
		map.put("source", "15");
		postList.add(map);
		new AsyncTask<Void, Void, List<PointNode>>() {
			private String str;

			@Override
			protected List<PointNode> doInBackground(Void... params) {
				str = DownloadManager.doPost(URLSet.URL_POINT_NODE, postList);
				try {
					// Only a non-null reply with ret 100 builds a tree; anything else, including a
					// parse error, returns null for the error path below.
					if (str != null && new JSONObject(str).getInt("ret") == 100) {
						List<PointNode> list = new ArrayList<PointNode>();
						JSONArray chapters = new JSONObject(str).getJSONArray("data");
						for (int i = 0; i < chapters.length(); i++) {
							JSONObject o = chapters.getJSONObject(i);
							list.add(new PointNode(o.getString("id"), o.getString("title"),
									o.getString("projectId"), o.getString("knowledgeTotal"),
									o.getString("finshQuestionsTotal"), o.getString("collectQuestionsTotal"),
									o.getString("errorQuestionsTotal"), nodes(o)));
						}
						return list;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<PointNode> result) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				// On failure the reply goes to getWrongLoginInfo and the screen closes, since
				// nothing can be chosen without a tree.
				if (result != null) {
					// Filled into the same list the adapter was built on, so notifying is enough;
					// the notify also runs the select-all observer.
					listPointNode.addAll(result);
					mKnowledgeAdapter.notifyDataSetChanged();
				} else {
					getWrongLoginInfo(str);
					onBackPressed();
				}
			}
		}.execute((Void) null);
	}

	/** The children of a tree node, each knowing its parent. */
	private static List<Node> nodes(JSONObject parent) throws Exception {
		// Recurses through every level, so every node, points included, must carry a children
		// array or the whole load fails; each child records the id of the node it came from.
		List<Node> list = new ArrayList<Node>();
		JSONArray children = parent.getJSONArray("children");
		for (int i = 0; i < children.length(); i++) {
			JSONObject o = children.getJSONObject(i);
			list.add(new Node(o.getString("id"), o.getString("title"), o.getString("projectId"),
					o.getString("knowledgeTotal"), o.getString("finshQuestionsTotal"),
					o.getString("collectQuestionsTotal"), o.getString("errorQuestionsTotal"), nodes(o),
					parent.getString("id")));
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chooseAll) {
			// The box has already toggled when the click arrives, so its new state is pushed down
			// to every chapter, section and point.
			boolean all = selectAll.isChecked();
			for (PointNode chapter : listPointNode) {
				chapter.bSelected = all;
				for (Node section : chapter.getmNodeList()) {
					section.bmNodeSecleted = all;
					for (Node point : section.getmNodeList()) {
						point.bmNodeSecleted = all;
					}
				}
			}
			mKnowledgeAdapter.notifyDataSetChanged();
		} else if (id == R.id.rL_normal) {
			startAnswer();
		} else if (id == R.id.editNoopsycheBtn) {
			mNoopsycheView.setVisibility(View.VISIBLE);
		} else if (id == R.id.confirmNoopsycheBtn) {
			// Confirm copies the boxes into the fields that startAnswer reads; cancel, below, puts
			// the boxes back to those fields.
			for (int i = 0; i < mKinds.length; i++) {
				mKinds[i] = mKindBoxes[i].isChecked();
			}
			mOnlyNew = mNewBox.isChecked();
			mOnlyDone = mDoneBox.isChecked();
			showChoice();
			mNoopsycheView.setVisibility(View.GONE);
		} else if (id == R.id.cancelNoopsycheBtn) {
			for (int i = 0; i < mKinds.length; i++) {
				mKindBoxes[i].setChecked(mKinds[i]);
			}
			mNewBox.setChecked(mOnlyNew);
			mDoneBox.setChecked(mOnlyDone);
			mNoopsycheView.setVisibility(View.GONE);
		}
	}

	/** For example "题型：单选 判断；范围：只做新题". */
	private void showChoice() {
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < mKinds.length; i++) {
			// For example, mKinds {true, false, true, false} gives "单选 判断": a space goes only
			// before the second and later names, and with no kind checked the kind part is empty.
			kinds.append(!mKinds[i] ? "" : kinds.length() == 0 ? KIND_NAMES[i] : " " + KIND_NAMES[i]);
		}
		mChoiceTypeText.setText("题型：" + kinds + "；范围："
				+ (mOnlyNew ? "只做新题" : mOnlyDone ? "只做做过的题" : "全部题目"));
	}

	/**
	 * The chosen ids, as short as the tree allows: a whole chapter by its id, else a whole section,
	 * else its chosen points.
	 */
	private ArrayList<String> chosenPoints() {
		// For example, chapter A selected, chapter B with section B1 selected, and points p1 and
		// p3 selected in B2 give [A, B1, p1, p3].
		ArrayList<String> ids = new ArrayList<String>();
		for (PointNode chapter : listPointNode) {
			// A selected chapter stands for all its sections and points, so they are skipped; a
			// selected section does the same for its points.
			if (chapter.bSelected) {
				ids.add(chapter.getmId());
				continue;
			}
			for (Node section : chapter.getmNodeList()) {
				if (section.bmNodeSecleted) {
					ids.add(section.getmId());
					continue;
				}
				for (Node point : section.getmNodeList()) {
					if (point.bmNodeSecleted) {
						ids.add(point.getmId());
					}
				}
			}
		}
		return ids;
	}

	private void startAnswer() {
		ArrayList<String> ids = chosenPoints();
		// When nothing is chosen, the choose_one toast shows and no paper starts.
		if (ids.isEmpty()) {
			mToastManager.show(R.string.choose_one);
			return;
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("chooseList", ids);
		// The count is 15 unless the 30 or 60 option is checked.
		String total = "15";
		if (((CompoundButton) findViewById(R.id.thirtyQuestions)).isChecked()) {
			total = "30";
		} else if (((CompoundButton) findViewById(R.id.sixtyQuestions)).isChecked()) {
			total = "60";
		}
		intent.putExtra("questionTotal", total);
		intent.putExtra("etype", String.valueOf(imgContext));
		if (imgContext == Cosnt.NOOPSYCHE_ACTIVITY) {
			StringBuilder kinds = new StringBuilder();
			for (int i = 0; i < mKinds.length; i++) {
				if (mKinds[i]) {
					// Kind codes are joined by commas, so single choice and judge give "1,3"; with
					// no kind confirmed, items_type is an empty string.
					kinds.append(kinds.length() == 0 ? "" : ",").append(i + 1);
				}
			}
			intent.putExtra("items_type", kinds.toString());
			// from is 1 for only new, 2 for only done, and left out when all questions are wanted.
			if (mOnlyNew || mOnlyDone) {
				intent.putExtra("from", mOnlyNew ? "1" : "2");
			}
		}
		startActivity(intent, AnswerSheetActivity.class);
	}
}
