/*
 * Serializable holder for the result of an authentication check: return code, description, session
 * id and session string. The constructor sets all four and there are no setters.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

public class CheckAuthMode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mRet;
	private String mDesc;
	private String mSessionId;
	private String mSessionStr;

	public String getmRet() {
		return mRet;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getmSessionId() {
		return mSessionId;
	}

	public String getmSessionStr() {
		return mSessionStr;
	}

	public CheckAuthMode(String mRet, String mDesc, String mSessionId,
			String mSessionStr) {
		super();
		this.mRet = mRet;
		this.mDesc = mDesc;
		this.mSessionId = mSessionId;
		this.mSessionStr = mSessionStr;
	}
	
}
