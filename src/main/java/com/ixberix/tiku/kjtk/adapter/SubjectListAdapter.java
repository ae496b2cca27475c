/*
 * Lists subjects and highlights the one whose id matches the id given at construction. The
 * matching row gets blue text and a visible chooseTextView marker; every other row gets gray text
 * and a hidden marker. Row views are recycled through a tag-held holder.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.Subject;

public class SubjectListAdapter extends SetBaseAdapter<Subject> {

	private Context mContext;
	
	private String subjectId;

	public SubjectListAdapter(Context context,String chooseSubjectId) {
		mContext = context;
		subjectId = chooseSubjectId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subject_list_item, null);
			viewHolder.subjectName = (TextView) convertView.findViewById(R.id.subjectName);
			viewHolder.chooseTextView = (TextView) convertView
					.findViewById(R.id.chooseTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Subject subject = getItem(position);
		viewHolder.subjectName.setText(subject.getSubjectName());
		// The subject's id must be non-null for equals. Both branches set color and visibility,
		// because a recycled row keeps whatever the previous item left.
		if(subject.getSubjectId().equals(subjectId)){
			viewHolder.subjectName.setTextColor(mContext.getResources().getColor(R.color.button_normal_blue));
			viewHolder.chooseTextView.setVisibility(View.VISIBLE); 
		}else{
			viewHolder.subjectName.setTextColor(mContext.getResources().getColor(R.color.gray));
			// GONE rather than INVISIBLE, so unselected rows give up the marker's space.
			viewHolder.chooseTextView.setVisibility(View.GONE); 
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView subjectName;
		public TextView chooseTextView;
	}

}
