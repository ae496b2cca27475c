/*
 * Stand-in for the JPush push-service SDK (cn.jpush.android.api.JPushInterface): no push service
 * exists here, so every call does nothing. Only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Unlike the JPush SDK's init, this sets up no push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
