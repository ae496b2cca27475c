package com.ixberix.tiku.kjtk;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * 单双选项对象
 * 
 *
 */
public class Option implements Serializable{

	private static final long serialVersionUID = 1L;
	private String optionName;//选项名称，如A,B,C
	private transient View mOptionView;//选项View
	private transient TextView mOptionTextView;//选项TextView

	/**
	 * Binds an option label such as A to the views that show it; the views are held by reference
	 * and are not serialized with the question.
	 */
	public Option(View optionView, String optionName, TextView optionTextView)
	{
		mOptionView = optionView;
		this.optionName = optionName;
		this.mOptionTextView = optionTextView;
	}

	public String getmOptionName()
	{
		return optionName;
	}

	public View getmOptionView()
	{
		return mOptionView;
	}

	public TextView getmOptionTextView()
	{
		return mOptionTextView;
	}

	/**
	 * Only the text view can be replaced; the option view and name stay fixed.
	 */
	public void setmOptionTextView(TextView mOptionTextView)
	{
		this.mOptionTextView = mOptionTextView;
	}
}
