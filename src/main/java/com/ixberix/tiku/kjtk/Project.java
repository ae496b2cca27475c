/*
 * Pairs a project name with its list of Subject entries, both fixed at construction. The list is
 * kept by reference, so the caller's later edits to it show through getmSubjectList.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;
import java.util.List;

/**
 * 项目实体
 * 
 *
 */
public class Project implements Serializable{

	private static final long serialVersionUID = 1L;
	private String mProjectName;
	private List<Subject> mSubjectList;

	public Project(String projectName, List<Subject> subjectList)
	{
		this.mProjectName = projectName;
		this.mSubjectList = subjectList;
	}

	public String getmProjectName()
	{
		return mProjectName;
	}

	public List<Subject> getmSubjectList()
	{
		return mSubjectList;
	}

}
