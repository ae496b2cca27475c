/*
 * A ProgressDialog subclass that adds only a context-only constructor.
 */
package com.ixberix.tiku.kjtk.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class MyWatingDialog extends ProgressDialog {

	public MyWatingDialog(Context context) {
		super(context);
	}
}
