/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push service exists here, so
 * enabling it does nothing. Only the members the app calls.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
	}
}
