/*
 * Read-only record of a past exam's title, headcount and average score, all kept as Strings.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

/**
 * 往期考卷对象
 * 
 *
 */
public class PastExam implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mPastExamTitle;//往期考试标题
	private String mPastExamPeopleTotal;//往期考试人数
	private String mAverageScore;//往期考试平均分
	
	/**
	 * Arguments map in order to title, headcount and average score, with no validation or parsing.
	 */
	public PastExam(String pastExamTitle,String pastExamPeopleTotal,String averageScore){
		mPastExamTitle=pastExamTitle;
		mPastExamPeopleTotal=pastExamPeopleTotal;
		mAverageScore=averageScore;
	}
	
	public String getmPastExamTitle() {
		return mPastExamTitle;
	}

	public String getmPastExamPeopleTotal() {
		return mPastExamPeopleTotal;
	}

	public String getmAverageScore() {
		return mAverageScore;
	}
}
