/*
 * Holds one generated paper for a student: its identifiers, title, time, score and the list of
 * QuestionArray groups, each carrying its own Questions. Values are set once in the constructor
 * and only read afterwards. Unlike the QuestionArray and Question objects it holds, this class is
 * not Serializable.
 */
package com.ixberix.tiku.kjtk;

import java.util.List;

/**
 * 考试或练习试题对象
 * 
 *
 */
public class Paper {
	private String mCreateId;//试卷生成id
	private String mPaperId;//试卷id

	private String mStudentId;//学生id
	private String mSubjectId;//科目id
	private String mProjectId;//项目id
	private String mPaperTitle;//科目练习标题
	private String mExamTime;//考试用时
	private String mScore;//考试分数
	private String mExamType;//考试自定义大题个数
	/**
	 * Kept exactly as given by the caller. It is never derived from the sizes of mQuestionArray's
	 * lists.
	 */
	private String questionTotal;
	private List<QuestionArray> mQuestionArray;//自定义大题List

	/**
	 * Parameter order differs from field order: studentId comes second, paperId third, and runtime
	 * fills mExamTime. All arguments are Strings, so swapping two of them still compiles.
	 */
	public Paper(String createId,String studentId,String paperId,String subjectId,String projectId,String paperTitle,String runtime,String score,String examType,String questionTotal,List<QuestionArray> questionArray){
		mCreateId=createId;
		mStudentId=studentId;
		mPaperId=paperId;
		mSubjectId=subjectId;
		mProjectId=projectId;
		mPaperTitle=paperTitle;
		mExamTime=runtime;
		mScore=score;
		mExamType=examType;
		this.questionTotal=questionTotal;
		mQuestionArray=questionArray;
	}

	public String getCreateId(){
		return mCreateId;
	}
	public String getPaperId(){
		return mPaperId;
	}
	public String getStudentId(){
		return mStudentId;
	}
	public String getSubjectId(){
		return mSubjectId;
	}
	public String getProjectId(){
		return mProjectId;
	}
	public String getPaperTitle(){
		return mPaperTitle;
	}
	public String getExamTime(){
		return mExamTime;
	}
	public String getScore(){
		return mScore;
	}
	public String getExamType(){
		return mExamType;
	}
	public String getQuestionTotal(){
		return questionTotal;
	}
	public List<QuestionArray> getmQuestionArray()
	{
		return mQuestionArray;
	}
}
