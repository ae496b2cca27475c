/*
 * Replaces Chronometer's base, start and stop with its own end time and a main-thread tick loop,
 * so the platform's counting never runs. setBase turns the wall-clock target into mEnd and shows
 * the time left; start runs tick, which redraws and reschedules itself; stop or leaving the window
 * removes pending ticks.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.ixberix.utils.TimerUtils;

/**
 * 倒计时: counts down to the base, given as a wall-clock time (System.currentTimeMillis()) and kept
 * as the same moment on the elapsed-time clock, showing the time left as "HH:mm:ss". At zero it
 * calls the complete listener once and stops.
 */
public class CountdownChronometer extends Chronometer {

	/**
	 * End moment on the SystemClock.elapsedRealtime clock, which keeps counting through sleep and
	 * does not jump when the wall clock is changed.
	 */
	private long mEnd;
	private boolean mRunning;
	private OnChronometerTickListener mCompleteListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBase(long base) {
		// To the nearest second, so that the milliseconds since the caller read the clock do not
		// take a second off a whole time (two hours read 02:00:00, not 01:59:59).
		mEnd = SystemClock.elapsedRealtime() + Math.round((base - System.currentTimeMillis()) / 1000.0) * 1000;
		setText(TimerUtils.format(Math.max(0, mEnd - SystemClock.elapsedRealtime()) / 1000));
	}

	@Override
	public void start() {
		mRunning = true;
		// Dropping a pending tick first keeps a second start from running two loops at once.
		mHandler.removeCallbacks(mTick);
		tick();
	}

	@Override
	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void setOnCompleteListener(OnChronometerTickListener listener) {
		mCompleteListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	private void tick() {
		long left = mEnd - SystemClock.elapsedRealtime();
		setText(TimerUtils.format(Math.max(0, left) / 1000));
		if (left <= 0) {
			stop();
			if (mCompleteListener != null) {
				mCompleteListener.onChronometerTick(this);
			}
		} else if (mRunning) {
			// Waits a second, or just the remainder near the end: with 400 ms left the next tick
			// lands at zero and fires the complete listener.
			mHandler.postDelayed(mTick, Math.min(1000, left));
		}
	}
}
