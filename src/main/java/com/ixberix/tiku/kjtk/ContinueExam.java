/*
 * Holds one unfinished paper's id, title, type and status, all fixed by the constructor, with
 * getters for the id, title and status.
 */
package com.ixberix.tiku.kjtk;

/**
 * 上次未完成的试卷
 */
public class ContinueExam {

	private String id;
	private String title;
	private String type;
	private String status;

	public ContinueExam(String id, String title, String type, String status) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}
}
