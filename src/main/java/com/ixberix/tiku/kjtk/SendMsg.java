/*
 * Pair of a result string and a key, both fixed by the constructor and only read afterwards.
 */
package com.ixberix.tiku.kjtk;

import java.io.Serializable;

public class SendMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mRet;
	private String key;

	public String getmRet() {
		return mRet;
	}
	public String getKey() {
		return key;
	}

	public SendMsg( String ret, String key) {
		this.mRet = ret;
		this.key = key;
	}

}
