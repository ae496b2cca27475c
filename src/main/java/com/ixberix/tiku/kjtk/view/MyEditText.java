/*
 * A plain EditText subclass with only the two-argument constructor, for use from layouts.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The info form's input field: an EditText whose hint InfoAccessActy colours and moves aside on
 * focus; nothing of its own.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
