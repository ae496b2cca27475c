/*
 * One question as shown and answered, with fixed identity, text and scoring fields plus mutable
 * answer state. The user's choice is kept in three places: a single Option for single choice, a
 * map of Options for multiple choice, and a free-text answer string. Setters change only the
 * answer, correctness, type, favorite flag, single pick and analysis; every other field is fixed
 * by the constructor.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 考试或练习具体某一道题目对象
 * 
 *
 */
public class Question implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mId;//ID
	private String mQuestionId;//题目ID
	private String mUserAnswer;//用户答案
	private String mScores;//卷面分数
	private String mUserScore;//用户得分
	private String mIsTrue;//用户是否做对此题,1为正,0为错误
	private String mQuestionType;//题目类型
	private String mQuestionTitle;//题目内容
	private String mOptions;//选项内容
	private String mOptionTotal;//选项总数,判断题是否画x或√
	private String mRightAnswer;//正确答案
	private String mAnswerAnalysis;//在自测练习时，答案解析
	private String favorite;//收藏，0未收藏，1已收藏
	/**
	 * Public and never set by the constructor, so it stays null until a caller assigns it.
	 */
	public String paperIndex;//试卷索引

	/**
	 * Option's view fields are transient, so after serialization this Option keeps only its name.
	 */
	private Option mUserSingleOption;//选择题,单选的情况下,用户选择的选项
	/**
	 * Starts as a new empty HashMap on every construction. Callers choose the keys and fill it
	 * directly.
	 */
	public Map<String, Option> multipleOptionsMap;//选择题,多选的情况下,用户选择的选项
	public boolean isEditVisible = true;//主观题答案编辑是否可见

	public void setmQuestionType( String questionType ) {
		this.mQuestionType = questionType;
	}

	/**
	 * In this argument order, score fills mScores, userOption fills the single-choice pick and
	 * collect fills favorite. The multiple-choice map always starts empty regardless of the other
	 * arguments.
	 */
	public Question(String id, String questionId, String userAnswer,
					String score, String userScore, String isTrue,
					String questionType, String questionTitle, String options, String optionTotal,Option userOption, String rightAnswer, String answerAnalysis, String collect)
	{
		mId = id;
		mQuestionId = questionId;
		mUserAnswer = userAnswer;
		mScores = score;
		mUserScore = userScore;
		mIsTrue = isTrue;
		mQuestionType = questionType;
		mQuestionTitle = questionTitle;
		mOptions = options;
		mOptionTotal = optionTotal;
		mUserSingleOption = userOption;
		multipleOptionsMap = new HashMap<String, Option>();
		mRightAnswer = rightAnswer;
		this.mAnswerAnalysis = answerAnalysis;
		this.favorite = collect;
	}

	public void setmIsTrue(String isTrue) {
		this.mIsTrue = isTrue;
	}
	public void setFavorite(String collect) {
		this.favorite = collect;
	}

	public void setmUserAnswer(String userAnswer)
	{
		this.mUserAnswer = userAnswer;
	}

	public void setAnswerAnalysis(String answerAnalysis) {
		this.mAnswerAnalysis = answerAnalysis;
	}

	public String getAnswerAnalysis() {
		return mAnswerAnalysis;
	}

	public String getFavorite() { return favorite; }

	public String getRightAnswer()
	{
		return mRightAnswer;
	}

	public Option getmUserOption()
	{
		return mUserSingleOption;
	}

	public void setmUserSingleOption(Option userOption)
	{
		this.mUserSingleOption = userOption;
	}

	public String getOptionTotal()
	{
		return mOptionTotal;
	}

	public String getOptions()
	{
		return mOptions;
	}

	public String getmQuestionTitle()
	{
		return mQuestionTitle;
	}

	public String getmId()
	{
		return mId;
	}

	public String getmQuestionId()
	{
		return mQuestionId;
	}

	public String getmUserAnswer()
	{
		return mUserAnswer;
	}

	public String getmScores()
	{
		return mScores;
	}

	public String getmUserScore()
	{
		return mUserScore;
	}

	public String getmIsTrue()
	{
		return mIsTrue;
	}

	public String getmQuestionType()
	{
		return mQuestionType;
	}
}
