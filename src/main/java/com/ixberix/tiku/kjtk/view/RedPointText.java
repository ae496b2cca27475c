/*
 * A TextView whose right compound drawable is switched between the red point and nothing.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;

/**
 * 带红点的文字: setIs_new(true) shows a red point (point_red) right of the text, marking the row
 * as unread; false removes it.
 */
public class RedPointText extends TextView {

	private boolean is_new;

	public RedPointText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
		// Resource id 0 means no drawable, so this call also clears any left, top or bottom
		// drawable.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, is_new ? R.drawable.point_red : 0, 0);
	}
}
