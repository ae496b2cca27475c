/*
 * One timer at a time lives in sHandler and sTick: startTimer cancels the previous one, shows
 * 00:00:00 and posts a tick that reschedules itself each second. The count sits inside the
 * Runnable, so every start begins at zero.
 */
package com.ixberix.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 答题计时: shows the time spent as "HH:mm:ss" in a TextView, one step a second. While isUpdate is
 * false (the answer card is open) the time stands still. A new start replaces the previous timer,
 * and a timer stops once its screen is finishing.
 */
public class TimerUtils {

	public static boolean isUpdate;

	private static Handler sHandler;
	private static Runnable sTick;

	public static void startTimer(final TextView textView) {
		if (sHandler != null) {
			sHandler.removeCallbacks(sTick);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		Runnable tick = new Runnable() {
			private int seconds;

			@Override
			public void run() {
				// A finishing screen ends the loop by not posting again.
				if (textView.getContext() instanceof Activity
						&& ((Activity) textView.getContext()).isFinishing()) {
					return;
				}
				// The text is still redrawn while paused; only the count stands.
				if (isUpdate) {
					seconds++;
				}
				textView.setText(format(seconds));
				handler.postDelayed(this, 1000);
			}
		};
		sHandler = handler;
		sTick = tick;
		textView.setText(format(0));
		handler.postDelayed(tick, 1000);
	}

	/** 3725 → "01:02:05" */
	public static String format(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
