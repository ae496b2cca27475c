/*
 * One entry of exercise history: id, title, status, subject and project ids, submit time and exam
 * type, all strings set once by the constructor.
 */
package com.ixberix.tiku.kjtk;

public class ExerciesHistory {
	private String id;
	private String title;
	private String status;//状态
	private String subject_id;//考试ID
	private String project_id;//科目id
	private String type;//考试类型：0知识点测试 1模拟考试 2历年真题 3题库组卷 4综合练习 ，默认为8
	private String subTime;//提交时间
	
	/**
	 * subTime comes before type in the arguments, the reverse of the field order.
	 */
	public ExerciesHistory(String id, String title, String status,
			String subject_id, String project_id, String subTime,String type) {
		super();
		this.id = id;
		this.title = title;
		this.status = status;
		this.subject_id = subject_id;
		this.project_id = project_id;
		this.type = type;
		this.subTime = subTime;
	}

	public String getType() {
		return type;
	}
	
	public String getSubTime() {
		return subTime;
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

	public String getSubject_id() {
		return subject_id;
	}

	public String getProject_id() {
		return project_id;
	}

	

}
