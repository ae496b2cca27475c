package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 倒计时
 */
public class CountdownChronometer extends Chronometer {

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnChronometerTickListener listener) {
	}
}
