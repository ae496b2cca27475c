/*
 * Fills exercise history rows from ExerciesHistory items, reusing views through a ViewHolder. The
 * four buttons in every row share the one listener given to the constructor, and each bind tags
 * them with that row's record so the listener can tell which history entry was clicked. A status
 * of "0" shows the continue button and the mTvIsFinish text; any other status shows the analysis,
 * report and again buttons instead. The row at MyExerciseActivity.selected gets a red title.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.ExerciesHistory;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.activity.MyExerciseActivity;

public class MyExerciesHistoryAdapter extends SetBaseAdapter<ExerciesHistory> {

    private Context mContext;

	/**
	 * One listener for all buttons of all rows; it gets the row's record from the clicked button's
	 * tag.
	 */
	private View.OnClickListener mBtnClick;

    public MyExerciesHistoryAdapter(Context context, View.OnClickListener adapterClick) {
        mContext = context;
		mBtnClick = adapterClick;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_my_exercise_history, null);
            viewHolder.mTvTitle = (TextView) convertView
                    .findViewById(R.id.mTvTitle);
            viewHolder.mTvTime = (TextView) convertView
                    .findViewById(R.id.mTvTime);
			viewHolder.mTvIsFinish = (TextView) convertView
					.findViewById(R.id.mTvIsFinish);
			viewHolder.mBtnCheckAnalysis = (Button) convertView.findViewById(R.id.mBtnCheckAnalysis);
			// Listeners are attached only when a row is first inflated; because every row uses the
			// same listener, recycled rows need no rebinding.
			viewHolder.mBtnCheckAnalysis.setOnClickListener(mBtnClick);
			viewHolder.mBtnCheckReport = (Button) convertView.findViewById(R.id.mBtnCheckReport);
			viewHolder.mBtnCheckReport.setOnClickListener(mBtnClick);
			viewHolder.mBtnOnceAgain = (Button) convertView.findViewById(R.id.mBtnOnceAgain);
			viewHolder.mBtnOnceAgain.setOnClickListener(mBtnClick);
			viewHolder.mBtnContinue = (Button) convertView.findViewById(R.id.mBtnContinue);
			viewHolder.mBtnContinue.setOnClickListener(mBtnClick);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		ExerciesHistory eh = getItem(position);

		// For a null item nothing is rebound, so a recycled row keeps the previous record's text,
		// tags and visibility.
		if (eh != null) {
			// Tags are reset on every bind because a recycled row's buttons still hold the record
			// of the row it showed before.
			viewHolder.mBtnCheckAnalysis.setTag(eh);
			viewHolder.mBtnCheckReport.setTag(eh);
			viewHolder.mBtnOnceAgain.setTag(eh);
			viewHolder.mBtnContinue.setTag(eh);

			// Both branches set all five views, since a recycled row may carry the other layout; a
			// null status would throw here.
			if(eh.getStatus().equals("0")){
				viewHolder.mBtnCheckAnalysis.setVisibility(View.GONE);
				viewHolder.mBtnCheckReport.setVisibility(View.GONE);
				viewHolder.mBtnOnceAgain.setVisibility(View.GONE);
				viewHolder.mTvIsFinish.setVisibility(View.VISIBLE);
				viewHolder.mBtnContinue.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mBtnCheckAnalysis.setVisibility(View.VISIBLE);
				viewHolder.mBtnCheckReport.setVisibility(View.VISIBLE);
				viewHolder.mBtnOnceAgain.setVisibility(View.VISIBLE);
				viewHolder.mTvIsFinish.setVisibility(View.GONE);
				viewHolder.mBtnContinue.setVisibility(View.GONE);
			}
			viewHolder.mTvTitle.setText(eh.getTitle());
			viewHolder.mTvTime.setText(eh.getSubTime());
			// Both colours are set every time so a recycled row that was once the selected row
			// does not keep its red title.
			if (MyExerciseActivity.selected==position) {
                viewHolder.mTvTitle.setTextColor(Color.RED);
            }else {
                viewHolder.mTvTitle.setTextColor(Color.BLACK);
            }
		}
        return convertView;
    }

    private class ViewHolder {
        private TextView mTvTitle;
        private TextView mTvTime;
		private TextView mTvIsFinish;
		private Button mBtnCheckAnalysis;
		private Button mBtnCheckReport;
		private Button mBtnOnceAgain;
		private Button mBtnContinue;


    }
}
