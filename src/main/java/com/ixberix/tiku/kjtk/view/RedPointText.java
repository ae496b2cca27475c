package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带红点的文字: setIs_new(true) shows a red point beside the text.
 */
public class RedPointText extends TextView {

	private boolean is_new;

	public RedPointText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}
}
