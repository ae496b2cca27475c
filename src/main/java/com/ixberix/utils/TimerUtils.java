package com.ixberix.utils;

import android.widget.TextView;

public class TimerUtils {

	public static boolean isUpdate;

	public static void startTimer(TextView textView) {
	}
}
