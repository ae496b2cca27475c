package com.ixberix.tiku.kjtk;

import java.io.Serializable;

/**
 * Serializable holder for four exam-type strings: knowledge point, noopsyche, past paper and group
 * paper. The constructor sets them once and they are only read afterwards.
 */
public class ChooseExamType implements Serializable {
	/**
	 * 选择考试类型
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This field has no m prefix and starts with a capital letter. The constructor fills it from
	 * the knowledgePointExam argument.
	 */
	private String KnowledgePointExam;
	private String mNoopsycheExam;
	private String mPastPaperExam;
	private String mGroupPaperExam;

	/**
	 * 构造函数，传入四个考试类型
	 */
	public ChooseExamType(String knowledgePointExam, String mNoopsycheExam,
			String mPastPaperExam, String mGroupPaperExam) {
		super();
		this.KnowledgePointExam = knowledgePointExam;
		this.mNoopsycheExam = mNoopsycheExam;
		this.mPastPaperExam = mPastPaperExam;
		this.mGroupPaperExam = mGroupPaperExam;
	}

	public String getKnowledgePointExam() {
		return KnowledgePointExam;
	}

	public String getmNoopsycheExam() {
		return mNoopsycheExam;
	}

	public String getmPastPaperExam() {
		return mPastPaperExam;
	}

	public String getmGroupPaperExam() {
		return mGroupPaperExam;
	}

}
