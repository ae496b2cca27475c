/*
 * A tree node: each Node holds its own counters as Strings plus a list of child Nodes, so the
 * hierarchy is walked by calling getmNodeList recursively. The public selection flag is the only
 * state that can change after construction, and callers write it directly rather than through a
 * method.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;
import java.util.List;

public class Node implements Serializable
{
	/**
	 * Reset to false by the constructor and toggled in place by callers. It is serialized with the
	 * node, so a deserialized copy keeps its selection.
	 */
	public boolean bmNodeSecleted;

	private static final long serialVersionUID = 1L;

	private String mId;
	private String mTitle;
	private String mProjectId;
	private String mKnowledgeTotal;
	private String mFinshQuestionsTotal;
	private String mCollectQuestionsTotal;
	private String mErrorQuestionsTotal;
	private List<Node> mNodeList;

	private String mPointNodeId;

	/**
	 * The child list is stored by reference, so later changes to the caller's list show through
	 * getmNodeList. A null list stays null.
	 */
	public Node(String id, String title, String projectId,
			String knowledgeTotal, String finshQuestionsTotal,
			String collectQuestionsTotal, String errorQuestionsTotal,
			List<Node> nodeList, String pointNodeId)
	{
		mId = id;
		mTitle = title;
		mProjectId = projectId;
		mKnowledgeTotal = knowledgeTotal;
		mFinshQuestionsTotal = finshQuestionsTotal;
		mCollectQuestionsTotal = collectQuestionsTotal;
		mErrorQuestionsTotal = errorQuestionsTotal;
		mNodeList = nodeList;
		bmNodeSecleted = false;
		mPointNodeId = pointNodeId;
	}

	public String getPointNodeId()
	{
		return mPointNodeId;
	}

	public String getmId()
	{
		return mId;
	}

	public String getmTitle()
	{
		return mTitle;
	}

	public String getmProjectId()
	{
		return mProjectId;
	}

	public String getmKnowledgeTotal()
	{
		return mKnowledgeTotal;
	}

	public String getmFinshQuestionsTotal()
	{
		return mFinshQuestionsTotal;
	}

	public String getmCollectQuestionsTotal()
	{
		return mCollectQuestionsTotal;
	}

	public String getmErrorQuestionsTotal()
	{
		return mErrorQuestionsTotal;
	}

	public List<Node> getmNodeList()
	{
		return mNodeList;
	}
}
