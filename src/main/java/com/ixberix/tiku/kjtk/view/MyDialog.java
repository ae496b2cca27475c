/*
 * Builds the whole dialog in the constructor from R.layout.dialog (title, labels, cancel
 * visibility and both click handlers), so callers only need show(). Both buttons close it; only
 * confirm calls back, and the listener may be null.
 */
package com.ixberix.tiku.kjtk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;

/**
 * 提示对话框: a message, a confirm button and an optional cancel button. A null label gets the
 * default text; confirm closes the dialog and then calls the listener.
 */
public class MyDialog extends Dialog {

	public interface OnConfirmClickListener {
		void confirm();
	}

	public MyDialog(Context context, int theme, final OnConfirmClickListener listener,
			String yesStr, String cancleStr, String titleStr, boolean isShowCancelBtn) {
		super(context, theme);
		// Must come before the findViewById calls, which search this layout.
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.mTvTitleDia)).setText(titleStr);
		Button ok = (Button) findViewById(R.id.dialog_button_ok);
		Button cancel = (Button) findViewById(R.id.dialog_button_cancel);
		ok.setText(yesStr != null ? yesStr : context.getString(R.string.btn_yes));
		cancel.setText(cancleStr != null ? cancleStr : context.getString(R.string.btn_cancel));
		// GONE rather than INVISIBLE, so the hidden button takes no room.
		cancel.setVisibility(isShowCancelBtn ? View.VISIBLE : View.GONE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means a listener that opens another dialog or screen does so
				// with this one already closed.
				dismiss();
				if (listener != null) {
					listener.confirm();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
