/*
 * Subject entry with an id, name and question count, plus a public bSelected flag that starts
 * false. The name and count can be replaced through setters; the id cannot.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

/**
 * 科目实体
 * 
 * 
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String SubjectId;
	private String SubjectName;
	private String SubjectQuestionTotal;

	/**
	 * Set directly by callers rather than through a method, and serialized along with the subject.
	 */
	public boolean bSelected;
	public Subject(String SubjectId, String SubjectName,
			String SubjectQuestionTotal) {

		this.SubjectId = SubjectId;
		this.SubjectName = SubjectName;
		this.SubjectQuestionTotal = SubjectQuestionTotal;
		
		this.bSelected = false;
	}

	public String getSubjectId() {
		return SubjectId;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName)
	{
		this.SubjectName = subjectName;
	}

	public String getSubjectQuestionTotal() {
		return SubjectQuestionTotal;
	}

	public void setSubjectQuestionTotal(String subjectQuestionTotal)
	{
		this.SubjectQuestionTotal = subjectQuestionTotal;
	}

}
