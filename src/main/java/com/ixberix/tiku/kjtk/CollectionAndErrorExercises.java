/*
 * A node in a tree of exercise folders or knowledge points. It holds id, title, parent id and
 * question, collection and wrong counts, all as strings. Its children are nodes of the same type,
 * so the structure can nest to any depth.
 */
package com.ixberix.tiku.kjtk;

import java.util.List;

public class CollectionAndErrorExercises {// 判断是否存在该收藏夹或错题文件夹
	private String type;// 类型，(分类标识符0：存在题0，存在，1不存在)，1为是文件夹，2为知识点
	private String mPointId;
	private String mTitle;
	private String mPid;
	private String mQuestionTotal;
	private String mCollectionTotal;
	private String mWrongTotal;
	/**
	 * Child nodes. Each child can carry its own list, which forms the tree below this node.
	 */
	private List<CollectionAndErrorExercises> list;

	public String getType() {
		return type;
	}

	public String getmPointId() {
		return mPointId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmPid() {
		return mPid;
	}

	public String getmQuestionTotal() {
		return mQuestionTotal;
	}

	public String getmCollectionTotal() {
		return mCollectionTotal;
	}

	public String getmWrongTotal() {
		return mWrongTotal;
	}

	public List<CollectionAndErrorExercises> getList() {
		return list;
	}

	/**
	 * type is the last constructor argument, although it is the first field.
	 */
	public CollectionAndErrorExercises(String mPointId, String mTitle,
			String mPid, String mQuestionTotal, String mCollectionTotal,
			String mWrongTotal, List<CollectionAndErrorExercises> list,
			String type) {
		super();
		this.mPointId = mPointId;
		this.mTitle = mTitle;
		this.mPid = mPid;
		this.mQuestionTotal = mQuestionTotal;
		this.mCollectionTotal = mCollectionTotal;
		this.mWrongTotal = mWrongTotal;
		this.list = list;
		this.type = type;
	}

}
