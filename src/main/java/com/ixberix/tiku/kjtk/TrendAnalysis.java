/*
 * One point in a score trend: paper id, title and the user's score, all fixed at construction.
 */
package com.ixberix.tiku.kjtk;

public class TrendAnalysis {
	private String paperId;//试卷id
	private String title;//试卷标题
	private String score;//用户得分
	
	public String getPaperId() {
		return paperId;
	}
	public String getTitle() {
		return title;
	}
	public String getScore() {
		return score;
	}
	
	public TrendAnalysis(String paperId, String title, String score) {
		this.paperId = paperId;
		this.title = title;
		this.score = score;
	}
	
}
