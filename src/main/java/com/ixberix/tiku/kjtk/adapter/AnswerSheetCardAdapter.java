/*
 * Draws the answer card for a list of questions held by SetBaseAdapter. getView reuses
 * convertView, sets the cell's number, and picks one of four backgrounds from the question's
 * answer and whether the question carries a paperIndex.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;

/**
 * 答题卡: one numbered cell per question, in page order. While answering a cell shows whether the
 * question has an answer; in an analysis (paperIndex set) whether the answer was right or wrong.
 */
public class AnswerSheetCardAdapter extends SetBaseAdapter<Question> {

	private Context mContext;

	public AnswerSheetCardAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sheet_card_item, null);
		}
		Question q = getItem(position);
		// An answer counts only when it is non-null and non-empty.
		boolean answered = q.getmUserAnswer() != null && q.getmUserAnswer().length() > 0;
		TextView number = (TextView) convertView.findViewById(R.id.questionNum);
		int background;
		// With a paperIndex the label is that index. An unanswered question stays plain, and an
		// answered one is green when getmIsTrue is "1" and red otherwise.
		if (q.paperIndex != null) {
			number.setText(q.paperIndex);
			background = !answered ? R.drawable.question_num
					: "1".equals(q.getmIsTrue()) ? R.drawable.question_num_green : R.drawable.question_num_red;
		} else {
			// Without a paperIndex the number is the position plus one, so the first cell reads 1.
			number.setText(String.valueOf(position + 1));
			background = answered ? R.drawable.question_num_done : R.drawable.question_num;
		}
		convertView.findViewById(R.id.sheetCardItemView).setBackgroundResource(background);
		return convertView;
	}
}
