package com.ixberix.tiku.kjtk.activity;

import android.widget.CheckBox;

import com.ixberix.tiku.kjtk.PointNode;
import com.ixberix.tiku.kjtk.adapter.TreeViewAdapter;

import java.util.List;

public class ChoosePointNodeActivity extends BaseActivity {

	public static List<PointNode> listPointNode;
	public static CheckBox selectAll;
	public static TreeViewAdapter mKnowledgeAdapter;
}
