/*
 * Result summary of one finished test: the per-paper figures named on its fields plus per-type
 * QuestionArray groups holding their Questions. Every value arrives through the constructor and is
 * read back unchanged, with all numbers kept as Strings.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;
import java.util.List;

/**
 * 测试分析对象
 * 
 *
 */
public class Report implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//试卷ID
	private String score;//试卷总分
	private String modifydate;//考试时间
	private String type;//答题分类
	private String itemCount;//题目总数
	private List<QuestionArray> qArray;//自定题型List
	private String userScore;//用户得分
	private String avgnum;//本人平均分
	private String jb;//测试等级
	private String pnum;//此次考生人数
	private String passscore;//合格分数线
	private String highest;//最高分
	
	/**
	 * Static accessor for the version constant; it returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getId() {
		return id;
	}
	public String getScore() {
		return score;
	}
	public String getModifydate() {
		return modifydate;
	}
	public String getType() {
		return type;
	}
	public String getItemCount() {
		return itemCount;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it alter this report.
	 */
	public List<QuestionArray> getqArray() {
		return qArray;
	}
	
	/**
	 * Arguments follow field order. qArray is kept by reference, and nulls pass through to the
	 * getters.
	 */
	public Report(String id, String score, String modifydate, String type,
			String itemCount, List<QuestionArray> qArray,String userScore,String avgnum,String jb,String pnum,String passscore,String highest) {
		this.id = id;
		this.score = score;
		this.modifydate = modifydate;
		this.type = type;
		this.itemCount = itemCount;
		this.qArray = qArray;
		this.userScore = userScore;
		this.avgnum = avgnum;
		this.jb = jb;
		this.pnum = pnum;
		this.passscore = passscore;
		this.highest = highest;
	}
	public String getUserScore() {
		return userScore;
	}
	public String getAvgnum() {
		return avgnum;
	}
	public String getJb() {
		return jb;
	}
	public String getPnum() {
		return pnum;
	}
	public String getPassscore() {
		return passscore;
	}
	public String getHighest() {
		return highest;
	}
}
