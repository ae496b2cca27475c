/*
 * Groups the Questions of one question type, together with that group's counts, scores and rate,
 * all kept as Strings. Values come only from the constructor. Paper and Report each hold a list of
 * these groups.
 */
package com.ixberix.tiku.kjtk;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.List;

/**
 * 测试分析自定义题目类型对象
 * 
 *
 */
@SuppressLint("ParcelCreator")
public class QuestionArray  implements Serializable
{
	
	/**
	 * Report is Serializable and holds these groups, and Question is Serializable as well, so a
	 * whole nested report can be written out.
	 */
	private static final long serialVersionUID = 1L;
	private String mId;//ID
	private String mQuestionArrayType;//大题类型
	private String len;//该类型题目总数
	private String lens;//该类型题得分
	private String rightCount;//答题正确数
	private String examtype;//考试大题类型排序
	private String usertypesocre;//用户该类型得分
	private String typesocre;//类型总分
	private String typepercentum;//类型正确率
	private List<Question> mQuestionList;//题目List
	
	/**
	 * Each argument is stored as given. Nothing checks that rightCount fits within len or that the
	 * question list's size matches len.
	 */
	public QuestionArray(String id, String questionArrayType, String len, String lens,
			String rightCount, String examtype, String usertypesocre, String typesocre,
			String typepercentum, List<Question> questionList)
	{
		mId = id;
		mQuestionArrayType = questionArrayType;
		this.len = len;
		this.lens = lens;
		this.rightCount = rightCount;
		this.examtype = examtype;
		this.usertypesocre = usertypesocre;
		this.typesocre = typesocre;
		this.typepercentum = typepercentum;
		mQuestionList = questionList;
	}
	
	public String getmId()
	{
		return mId;
	}
	public String getmQuestionArrayType()
	{
		return mQuestionArrayType;
	}
	public String getLen()
	{
		return len;
	}
	public String getLens()
	{
		return lens;
	}
	public String getRightCount()
	{
		return rightCount;
	}
	public String getExamtype()
	{
		return examtype;
	}
	public String getUsertypesocre()
	{
		return usertypesocre;
	}
	public String getTypesocre()
	{
		return typesocre;
	}
	public String getTypepercentum()
	{
		return typepercentum;
	}
	public List<Question> getmQuestionList()
	{
		return mQuestionList;
	}
}
