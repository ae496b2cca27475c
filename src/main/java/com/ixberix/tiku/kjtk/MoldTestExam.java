/*
 * Immutable summary of one mock exam, filled once through the constructor and read back through
 * getters, with no setters. Every figure is held as a String exactly as passed in, including
 * counts and scores, so callers must parse values before doing arithmetic on them.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

/**
 * 模拟考试对象
 * 
 *
 */
public class MoldTestExam implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String moldTestPaperId;//试卷id
	private String moldTestTitle;//模拟考试
	private String peopleTotal;//参考人数
	private String avgScore;//平均成绩
	private String paperTotalScore;//试卷总分
	private String pass;//通过标准
	private String highestScore;//最高成绩
	private String time;//考试用时
	private String source;//考试来源

	/**
	 * Stores each argument unchanged. Null is accepted for any of them and comes back from the
	 * matching getter.
	 */
	public MoldTestExam(String moldTestPaperId, String moldTestTitle,
			String peopleTotal, String avgScore, String paperTotalScore,
			String pass, String highestScore, String time, String source) {
		super();
		this.moldTestPaperId = moldTestPaperId;
		this.moldTestTitle = moldTestTitle;
		this.peopleTotal = peopleTotal;
		this.avgScore = avgScore;
		this.paperTotalScore = paperTotalScore;
		this.pass = pass;
		this.highestScore = highestScore;
		this.time = time;
		this.source = source;
	}

	public String getMoldTestPaperId() {
		return moldTestPaperId;
	}

	public String getMoldTestTitle() {
		return moldTestTitle;
	}

	public String getPeopleTotal() {
		return peopleTotal;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public String getPaperTotalScore() {
		return paperTotalScore;
	}

	public String getPass() {
		return pass;
	}

	public String getHighestScore() {
		return highestScore;
	}

	public String getTime() {
		return time;
	}

	public String getSource() {
		return source;
	}
}
