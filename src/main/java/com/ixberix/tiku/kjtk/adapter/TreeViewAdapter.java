/*
 * Drives an expandable list of PointNode groups where each group has exactly one child: a nested
 * ExpandableListView backed by ItemTreeViewAdapter for that group's sub-nodes. Nested list heights
 * are multiples of ItemHeight, which is measured from the first group row bound. Check state lives
 * in the static ChoosePointNodeActivity.listPointNode, indexed in parallel with the nodes list.
 * Group clicks push a check value down to all descendants, then recompute the activity's selectAll
 * box. Static selected remembers which inner group is open across every rebuilt nested list.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Node;
import com.ixberix.tiku.kjtk.PointNode;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.activity.ChoosePointNodeActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TreeViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Left padding in pixels applied to each nested list.
	 */
	public final static int PaddingLeft = 40;

	/**
	 * Index of the open inner group, or -1 when none is open; static, so all instances and groups
	 * share it.
	 */
	public static int selected = -1;

	/**
	 * Compared with groupPosition to choose the point_horizontal arrow; -1 matches no group.
	 */
	public static int selected_no = -1;

	private List<PointNode> TreeNodes = new ArrayList<PointNode>();

	/**
	 * Stays 0 until the first getGroupView measures a row, so nested lists built before then are 0
	 * pixels tall.
	 */
	public int ItemHeight = 0;
	private Context parentContext;

	public TreeViewAdapter(Context context, List<PointNode> nodes) {
		parentContext = context;
		TreeNodes = nodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return TreeNodes.get(groupPosition).getmNodeList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the nested list that itself shows all of the group's sub-nodes.
		return 1;
	}

	public ExpandableListView getExpandableListView(int Count) {
		// The height fits Count collapsed rows: with ItemHeight 50 and Count 4 it is 200.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ItemHeight * Count);

		ExpandableListView superTreeView = new ExpandableListView(parentContext);
		superTreeView.setLayoutParams(lp);
		superTreeView.setVerticalScrollBarEnabled(false);
		superTreeView.setGroupIndicator(null);
		superTreeView.setDivider(null);
		superTreeView.setSelector(new ColorDrawable(android.R.color.transparent));
		superTreeView.setCacheColorHint(Color.TRANSPARENT);

		return superTreeView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// A new nested list and adapter are built on every call; convertView is not reused.
		PointNode treenode = (PointNode) getGroup(groupPosition);
		final int Count = treenode.getmNodeList().size();
		final ExpandableListView treeView = getExpandableListView(Count);

		ItemTreeViewAdapter ctva = new ItemTreeViewAdapter(parentContext, treenode, groupPosition);
		treeView.setAdapter(ctva);
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps only one inner group open, then grows the list to fit its sub-items: Count
				// 3, subcount 5 and ItemHeight 50 give 400.
				for (int i = 0; i < Count; i++) {
					if (groupPosition != i) {
						treeView.collapseGroup(i);
					}
				}

				int subcount = treenode.getmNodeList().get(groupPosition).getmNodeList().size();
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(Count + subcount) * ItemHeight);
				treeView.setLayoutParams(lp);
				selected = groupPosition;
			}
		});

		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Shrinks back to the collapsed height and clears the remembered index.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Count
						* ItemHeight);
				treeView.setLayoutParams(lp);
				selected = -1;
			}
		});

		treeView.setPadding(PaddingLeft, 0, 0, 0);
		// Re-expands the remembered inner group, which also runs the expand listener and resizes
		// the list. Because selected is static, the same index opens in every group that has it.
		if (selected != -1 && selected < Count) {
			treeView.expandGroup(selected);
		}

		return treeView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(parentContext);
		// Each group row is inflated fresh; convertView is ignored.
		View view = factory.inflate(R.layout.section_item, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.view);
		TextView textView = (TextView) view.findViewById(R.id.chapterName);
		TextView questionTotal = (TextView) view.findViewById(R.id.questionTotal);
		RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl);
		ImageView mImageView = (ImageView) view.findViewById(R.id.mImageViewPoint);

		CheckBox selectCheck = (CheckBox) view.findViewById(R.id.sectionCheckBox);

		// 获取当前点
		PointNode p = TreeNodes.get(groupPosition);
		textView.setText(p.getmTitle());
		// Shows finished over total, for example "3/20".
		questionTotal.setText(p.getmFinshQuestionsTotal() + "/" + TreeNodes.get(groupPosition).getmKnowledgeTotal());
		// Read by the same index as the nodes list, so listPointNode must line up with it position
		// for position.
		boolean bFlag = ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected;

		selectCheck.setChecked(bFlag);
		// The tag carries the state read at bind time. A row click outside the checkbox toggles it
		// and applies the new value to this node and its descendants.
		mRelativeLayout.setTag(bFlag);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverts the value tagged at bind time. The tag itself is not updated here, but
				// notifyDataSetChanged rebinds the row with the new value.
				boolean bFlag = !(Boolean) v.getTag();
				ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected = bFlag;

				int subsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().size();
				// Two levels of descendants receive the same flag: the direct sub-nodes and their
				// sub-nodes.
				for (int index = 0; index < subsize; index++) {
					ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(index).bmNodeSecleted = bFlag;
					int subitemsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList()
							.get(index).getmNodeList().size();
					for (int itemindex = 0; itemindex < subitemsize; itemindex++) {
						ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(index)
								.getmNodeList().get(itemindex).bmNodeSecleted = bFlag;
					}
				}
				// AND over every group, so selectAll is checked only when all groups are selected,
				// and also when the list is empty.
				boolean bChecked = true;
				int size = ChoosePointNodeActivity.listPointNode.size();
				for (int i = 0; i < size; i++) {
					bChecked = bChecked & ChoosePointNodeActivity.listPointNode.get(i).bSelected;
				}

				ChoosePointNodeActivity.selectAll.setChecked(bChecked);

				notifyDataSetChanged();

			}
		});
		selectCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the checkbox's own new state instead of the tag, then applies the same
				// propagation as a row click.
				boolean bFlag = ((CheckBox) v).isChecked();
				ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected = bFlag;

				int subsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().size();
				for (int index = 0; index < subsize; index++) {
					ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(index).bmNodeSecleted = bFlag;
					int subitemsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList()
							.get(index).getmNodeList().size();
					for (int itemindex = 0; itemindex < subitemsize; itemindex++) {
						ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(index)
								.getmNodeList().get(itemindex).bmNodeSecleted = bFlag;
					}
				}
				boolean bChecked = true;
				int size = ChoosePointNodeActivity.listPointNode.size();
				for (int i = 0; i < size; i++) {
					bChecked = bChecked & ChoosePointNodeActivity.listPointNode.get(i).bSelected;
				}

				ChoosePointNodeActivity.selectAll.setChecked(bChecked);

				notifyDataSetChanged();
			}
		});
		// INVISIBLE keeps the arrow's space so titles stay aligned in groups with no children.
		if (TreeNodes.get(groupPosition).getmNodeList().size() == 0) {
			mImageView.setVisibility(View.INVISIBLE);
		} else {

			if (selected_no == groupPosition) {
				mImageView.setBackgroundResource(R.drawable.point_horizontal);
				mImageView.setVisibility(View.VISIBLE);

			} else {
				mImageView.setBackgroundResource(R.drawable.point);
				mImageView.setVisibility(View.VISIBLE);
			}

		}
		if (ItemHeight == 0) {
			// Measure specs of 0 mean UNSPECIFIED, so the row reports its natural height, which is
			// cached once.
			ll.measure(0, 0);
			ItemHeight = ll.getMeasuredHeight();
		}

		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return TreeNodes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return TreeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which only stay valid while the list order is unchanged.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
