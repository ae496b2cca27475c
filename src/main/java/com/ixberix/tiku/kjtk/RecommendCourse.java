package com.ixberix.tiku.kjtk;

import android.graphics.Bitmap;

import java.io.Serializable;

public class RecommendCourse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String getmId()
	{
		return mId;
	}

	public String getmName()
	{
		return mName;
	}

	public Bitmap getmImg()
	{
		return mImg;
	}

	public String getmTeacherName()
	{
		return mTeacherName;
	}

	// id
	private final String mId;
	// 课程名称
	private final String mName;
	// 课程图片; a Bitmap cannot be serialized, so a copy of the course has none
	private final transient Bitmap mImg;
	// 讲师名称
	private final String mTeacherName;

	/**
	 * All fields are final, so a course never changes after construction.
	 */
	public RecommendCourse(String id, String name, Bitmap img,
			String teacherName)
	{
		this.mId = id;
		this.mName = name;
		this.mImg = img;
		this.mTeacherName = teacherName;
	}

}
