/*
 * Shows short toasts through the context given at construction; the resource overload resolves the
 * string and goes through the same null check.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短消息提示。show(null) shows nothing.
 */
public class ToastManager {

	private final Context mContext;

	public ToastManager(Context context) {
		mContext = context;
	}

	public void show(String text) {
		if (text != null) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}
}
