/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). The vendor's update
 * service is not rebuilt: every check answers "no update" (status 1) to the listener, on the main
 * thread, as the service's answer would arrive.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}

	/**
	 * The argument is ignored in this stub, unlike the SDK, whose setting limits update checks to
	 * Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Never reached: the stand-in has no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
