package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.tiku.kjtk.Question;

/**
 * 答题卡
 */
public class AnswerSheetCardAdapter extends SetBaseAdapter<Question> {

	private Context mContext;

	public AnswerSheetCardAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
