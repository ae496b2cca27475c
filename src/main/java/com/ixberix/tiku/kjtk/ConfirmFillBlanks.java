/*
 * Groups the widgets of one fill-in-the-blank answer row with its Question: the input box, the
 * text view that shows the answer, and the confirm text view. The constructor sets them and
 * getters return the same references.
 */
package com.ixberix.tiku.kjtk;

import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

public class ConfirmFillBlanks implements Serializable {
	private static final long serialVersionUID = 1L;
	private EditText mGetUserAnswerEditView;
	private TextView mShowUserAnswerTextView;
	private TextView mConfirmTextView;
	private Question mQuestion;

	/**
	 * Argument order differs from field order: the display text view comes first, then the edit
	 * box, the confirm view, and the question.
	 */
	public ConfirmFillBlanks(TextView mShowUserAnswerTextView,
			EditText mGetUserAnswerEditView, TextView confirmTextView,
			Question question) {
		super();
		this.mShowUserAnswerTextView = mShowUserAnswerTextView;
		this.mGetUserAnswerEditView = mGetUserAnswerEditView;
		this.mQuestion = question;
		this.mConfirmTextView = confirmTextView;
	}

	public TextView getConfirmTextView() {
		return mConfirmTextView;
	}

	public TextView getmShowUserAnswerTextView() {
		return mShowUserAnswerTextView;
	}

	public EditText getmGetUserAnswerEditView() {
		return mGetUserAnswerEditView;
	}

	public Question getQuestion() {
		return mQuestion;
	}
}
