/*
 * Logged-in user profile held in memory: name, numeric id, string uid, mail, image and session id.
 * The full constructor fills all six fields. The empty constructor leaves the strings null and
 * mUserId at 0 for setters to fill, and mail has no setter at all.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mUserName;
	/**
	 * The only int field. It is separate from the String mUid, and the two are set independently.
	 */
	private int mUserId;
	private String mUserMail;
	private String mUid;

	private String mUserImg;
	private String mSessionId;

	public User() {
		
	}
	public User(String userName, int userId, String sessionId,String uid,String mail,String userImg) {
		this.mUserName = userName;
		this.mUserId = userId;
		this.mSessionId = sessionId;
		this.mUid=uid;
		this.mUserMail = mail;
		this.mUserImg = userImg;
	}

	public String getmMail() {
		return mUserMail;
	}
	public String getmUid(){
		return mUid;
	}
	public void setmUid(String uid){
		this.mUid = uid;
	}
	public void setmUserName(String name) {
		this.mUserName = name;
	}
	
	public void setmUserId(int id) {
		this.mUserId = id;
	}

	public void setmSessionId(String session) {
		this.mSessionId = session;
	}
	
	public String getmUserName() {
		return mUserName;
	}
	
	public int getmUserId() {
		return mUserId;
	}

	public String getmSessionId() {
		return mSessionId;
	}

	public void setmUserImg(String userImg) {
		this.mUserImg = userImg;
	}
	
	public String getmUserImg() {
		return mUserImg;
	}
}
