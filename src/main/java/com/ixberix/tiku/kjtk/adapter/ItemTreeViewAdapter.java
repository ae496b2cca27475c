/*
 * Binds one PointNode's child nodes as expandable groups, and their own children as rows, each
 * with a title, a done/total count and a checkbox. Rows are drawn from treeNode, but every click
 * handler writes selection flags into ChoosePointNodeActivity.listPointNode at the index held in
 * position, so clicks only show up if that entry is the node passed in. After a change, the
 * handlers recompute the group's flag from its children and the tree's bSelected from its groups.
 * They then refresh this adapter and the activity's mKnowledgeAdapter, and store the clicked group
 * in TreeViewAdapter.selected, which getGroupView reads to choose the pointer image.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Node;
import com.ixberix.tiku.kjtk.PointNode;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.activity.ChoosePointNodeActivity;

public class ItemTreeViewAdapter extends BaseExpandableListAdapter {

	private Context parentContext;
	private PointNode treeNode = null;
	/**
	 * Index into ChoosePointNodeActivity.listPointNode that all four click handlers read and
	 * write; the constructor always replaces the -1 default.
	 */
	private int position=-1;

	public ItemTreeViewAdapter(Context context, PointNode tNode,int position) {
		this.parentContext = context;
		this.treeNode = tNode;
		this.position=position;
		
	}

	/**
	 * Walks two levels down: the group at groupPosition, then its child; an index out of range
	 * throws rather than returning null.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return treeNode.getmNodeList().get(groupPosition).getmNodeList().get(childPosition);
	}

	/**
	 * Child ids are only unique within one group, because they are the bare child position.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each bind builds
		// new listeners that capture the current group and child positions.
		View view = LayoutInflater.from(parentContext).inflate(R.layout.section_subitem, null);
		TextView name = (TextView) view.findViewById(R.id.chapterName);
		TextView total = (TextView) view.findViewById(R.id.questionTotal);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
		final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.sectionCheckBox);
		
		Node tree_node = treeNode.getmNodeList().get(groupPosition).getmNodeList().get(childPosition);
		name.setText(tree_node.getmTitle());
		// Shows finished against total, e.g. a node with 3 of 10 done reads "3/10".
		total.setText(tree_node.getmFinshQuestionsTotal() + "/" + tree_node.getmKnowledgeTotal());

		boolean isSelected = tree_node.bmNodeSecleted;
		mCheckBox.setChecked(isSelected);
		// The tag holds the selection state as it was when the row was bound. A row click outside
		// the checkbox toggles it, as a tap on the checkbox does.
		rl.setTag(isSelected);
		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean wasSelected = (Boolean) v.getTag();
				Node tree_node = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().get(childPosition);
				// Negating the bound state works only because notifyDataSetChanged below rebinds
				// the row with a fresh tag; without it a second click would write the same value
				// again.
				tree_node.bmNodeSecleted = !wasSelected;
				int sizeChild = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().size();
				// The group counts as selected only when every child is, e.g. three children with
				// two ticked gives false; a group with no children stays true because the loop
				// never runs.
				boolean bSelected = true;
				for (int i = 0; i < sizeChild; i++) {
					bSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList()
							.get(groupPosition).getmNodeList().get(i).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.bmNodeSecleted = bSelected;
				// This must run after the group flag above is written, since the tree flag is the
				// AND of all group flags.
				boolean isSelected = true;
				int size = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for (int j = 0; j < size; j++) {
					isSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected = isSelected;
				notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				// Marks this group so the next getGroupView draws the horizontal pointer on it.
				TreeViewAdapter.selected=groupPosition;
			}
		});
		mCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Node tree_node = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().get(childPosition);
				// CompoundButton has already flipped its checked state before onClick runs, so
				// isChecked() is the new value to store.
				tree_node.bmNodeSecleted = mCheckBox.isChecked();
				int sizeChild = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().size();
				boolean bSelected = true;
				for (int i = 0; i < sizeChild; i++) {
					bSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList()
							.get(groupPosition).getmNodeList().get(i).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.bmNodeSecleted = bSelected;
				boolean isSelected = true;
				int size = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for (int j = 0; j < size; j++) {
					isSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected = isSelected;
				notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return treeNode.getmNodeList().get(groupPosition).getmNodeList().size();
	}

	public Object getGroup(int groupPosition) {
		return treeNode.getmNodeList().get(groupPosition);
	}

	public int getGroupCount() {
		return treeNode.getmNodeList().size();
	}

	public long getGroupId(int groupPosition) {
		return (long) groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parentContext).inflate(R.layout.section_item, null);
		TextView name = (TextView) view.findViewById(R.id.chapterName);
		TextView total = (TextView) view.findViewById(R.id.questionTotal);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
		final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.sectionCheckBox);
		ImageView mImageViewPoint=(ImageView) view.findViewById(R.id.mImageViewPoint);
		Node node = treeNode.getmNodeList().get(groupPosition);
		boolean isSelected = node.bmNodeSecleted;
		mCheckBox.setChecked(isSelected);
		rl.setTag(isSelected);
		name.setText(node.getmTitle());
		total.setText(node.getmFinshQuestionsTotal() + "/" + node.getmKnowledgeTotal());
		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverts the state captured at bind time; notifyDataSetChanged below rebinds this
				// view so the tag matches the new state on the next click.
				boolean groupSelected = !(Boolean) v.getTag();
				// A group click toggles the group and sets its new state on all its children, then
				// recomputes the tree flag from all groups.
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSecleted = groupSelected;
				int subCount = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().size();
				for (int i = 0; i < subCount; i++) {
					ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList()
							.get(i).bmNodeSecleted = groupSelected;
				}
				int size = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				boolean isSelected = true;
				for (int j = 0; j < size; j++) {
					isSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected = isSelected;
				notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		mCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same cascade as the row click, but driven by the checkbox's already-toggled
				// state instead of the tag.
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSecleted = mCheckBox
						.isChecked();
				int subCount = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition)
						.getmNodeList().size();
				for (int i = 0; i < subCount; i++) {
					ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList()
							.get(i).bmNodeSecleted = mCheckBox.isChecked();
				}
				int size = ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				boolean isSelected = true;
				for (int j = 0; j < size; j++) {
					isSelected &= ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSecleted;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected = isSelected;
				notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		// Groups without children hide the pointer (INVISIBLE keeps its space); otherwise the
		// group last clicked in any row gets the horizontal image, e.g. after a click on group 2,
		// group 2 shows point_horizontal and the rest show point.
		if (getChildrenCount(groupPosition)==0) {
			mImageViewPoint.setVisibility(View.INVISIBLE);
		}else {
			// TreeViewAdapter.selected is a static group index shared by every instance, so it is
			// compared only by group number, not by tree position.
			if (TreeViewAdapter.selected==groupPosition) {
				mImageViewPoint.setBackgroundResource(R.drawable.point_horizontal);
				mImageViewPoint.setVisibility(View.VISIBLE);
			}else {
				mImageViewPoint.setBackgroundResource(R.drawable.point);
				mImageViewPoint.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
