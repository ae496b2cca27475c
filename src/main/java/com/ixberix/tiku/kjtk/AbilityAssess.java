/*
 * Holds one ability-assessment report as strings set once by the constructor and read through
 * getters, together with a list of TrendAnalysis entries.
 */
package com.ixberix.tiku.kjtk;

import java.util.List;

/**
 * 能力评估类
 */
public class AbilityAssess {
	private String reportTime;// 报告生成日期
	private String score;// 成绩
	private String questionTotal;// 做题总量
	private String assessSuggest;// 测评建议
	private String studySuggest;// 学习建议
	private String recomCourseName;//推荐课程名
	/**
	 * The constructor stores the caller's list as is and the getter returns that same list, so
	 * changes through either are shared.
	 */
	private List<TrendAnalysis> trendList;// 趋势分析

	/**
	 * The argument order matches the field order, with recomCourseName before the trend list.
	 */
	public AbilityAssess(String reportTime, String score, String questionTotal,
			String assessSuggest, String studySuggest,String recomCourseName,
			List<TrendAnalysis> trendList) {
		super();
		this.reportTime = reportTime;
		this.score = score;
		this.questionTotal = questionTotal;
		this.assessSuggest = assessSuggest;
		this.studySuggest = studySuggest;
		this.recomCourseName=recomCourseName;
		this.trendList = trendList;
		
	}

	public String getReportTime() {
		return reportTime;
	}
	
	public String getRecomCourseName() {
		return recomCourseName;
	}

	public String getScore() {
		return score;
	}

	public String getQuestionTotal() {
		return questionTotal;
	}

	public String getAssessSuggest() {
		return assessSuggest;
	}

	public String getStudySuggest() {
		return studySuggest;
	}

	public List<TrendAnalysis> getTrendList() {
		return trendList;
	}

}
