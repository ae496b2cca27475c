/*
 * Mirrors Node's counters and adds a selection flag, but its children are plain Node objects
 * rather than PointNodes. The result is a two-level shape: a PointNode on top with Node trees
 * below it. Every field is fixed at construction except the public bSelected.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;
import java.util.List;

public class PointNode implements Serializable {
    /**
     * Starts false in the constructor and is flipped directly by callers. It is serialized with
     * the object.
     */
    public boolean bSelected;
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mTitle;
    private String mProjectId;
    private String mKnowledgeTotal;
    private String mFinshQuestionsTotal;
    private String mCollectQuestionsTotal;
    private String mErrorQuestionsTotal;
    /**
     * Typed as Node, not PointNode, so nesting below this level uses each Node's own child list.
     */
    private List<Node> mPointList;

    public PointNode(String id, String title, String projectId,
                     String knowledgeTotal, String finshQuestionsTotal,
                     String collectQuestionsTotal, String errorQuestionsTotal,
                     List<Node> mPointList) {
        mId = id;
        mTitle = title;
        mProjectId = projectId;
        mKnowledgeTotal = knowledgeTotal;
        mFinshQuestionsTotal = finshQuestionsTotal;
        mCollectQuestionsTotal = collectQuestionsTotal;
        mErrorQuestionsTotal = errorQuestionsTotal;
        this.mPointList = mPointList;
        bSelected = false;
    }

    public String getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmProjectId() {
        return mProjectId;
    }

    public String getmKnowledgeTotal() {
        return mKnowledgeTotal;
    }

    public String getmFinshQuestionsTotal() {
        return mFinshQuestionsTotal;
    }

    public String getmCollectQuestionsTotal() {
        return mCollectQuestionsTotal;
    }

    public String getmErrorQuestionsTotal() {
        return mErrorQuestionsTotal;
    }

    /**
     * Named like Node's accessor but returns mPointList. Both classes therefore expose their
     * List<Node> children through the same method name.
     */
    public List<Node> getmNodeList() {
        return mPointList;
    }
}
