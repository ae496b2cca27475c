/*
 * Fills one row per MoldTestExam with its title, participant count and average score from the
 * item_past_exam layout. A holder cached in the row's tag avoids repeated view lookups when rows
 * are recycled.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.MoldTestExam;
import com.ixberix.tiku.kjtk.R;

public class PastExamAdapter extends SetBaseAdapter<MoldTestExam> {

	private Context mContext;

	public PastExamAdapter(Context c) {
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflation and lookups happen only for new rows; recycled rows reuse the holder found in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_past_exam, null);
			viewHolder = new ViewHolder();
			viewHolder.mPastExamTitleTextView = (TextView) convertView
					.findViewById(R.id.mPastExamTitleTextView);
			viewHolder.mPastExamPeopleTotalTextView = (TextView) convertView
					.findViewById(R.id.mPastExamPeopleTotalTextView);
			viewHolder.mAverageScoreTextView = (TextView) convertView
					.findViewById(R.id.mAverageScoreTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All three fields are rebound on every call, so a recycled row never shows stale text.
		MoldTestExam moldTest = getItem(position);
		viewHolder.mPastExamTitleTextView.setText(moldTest.getMoldTestTitle());
		viewHolder.mPastExamPeopleTotalTextView.setText(moldTest
				.getPeopleTotal());
		viewHolder.mAverageScoreTextView.setText(moldTest.getAvgScore());

		return convertView;
	}

	private class ViewHolder {
		private TextView mPastExamTitleTextView;
		private TextView mPastExamPeopleTotalTextView;
		private TextView mAverageScoreTextView;
	}
}
