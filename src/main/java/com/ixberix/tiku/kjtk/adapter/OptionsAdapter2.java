/*
 * Shows one button per answer option of a single question and writes the user's choice back into
 * that question. getView styles each button from the question's saved answer, its single option or
 * its multipleOptionsMap, depending on question types 1, 2 and 3 (single-choice, multiple-choice
 * and true/false, as the case comments mark). The click listener then updates the same question
 * state. For single-choice and true/false it also moves the pager on AnswerSheetActivity2 to the
 * next question, or reveals the answer card on the last one. Every click refreshes the activity's
 * answer card adapter.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Option;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.activity.AnswerSheetActivity2;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.TimerUtils;

import java.util.Arrays;
import java.util.Map;

public class OptionsAdapter2 extends SetBaseAdapter<Option> {

	private Context mContext;
	private Question mQuestion; // 问题
	/**
	 * Overwritten on every getView call, so it holds the last bound item, not the clicked one; the
	 * click handler derives its letter from position instead.
	 */
	private Option option;
	private int mQuesType = 0;
	/**
	 * Re-read from the question on each bind; the multiple-choice click handler mutates this same
	 * map, so toggles persist across rebinds.
	 */
	private Map<String, Option> optionMap;
	private int mQuestionTotal;

	public OptionsAdapter2(Context context, int quesType, Question question,
			int questionTotal) {
		mContext = context;
		mQuesType = quesType;
		mQuestion = question;
		mQuestionTotal = questionTotal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView inflates a new row and stores its holder as the tag; a recycled row
		// reuses the holder and is fully restyled below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.option_item, null);
			viewHolder.optionsView = (Button) convertView
					.findViewById(R.id.optionsView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		option = getItem(position);
		optionMap = mQuestion.multipleOptionsMap;

		viewHolder.optionsView.setText(option.getmOptionName());

		switch (mQuesType) {
		case 1:// 单选
			String optionStr = mQuestion.getmUserAnswer();
			Option userSingleOption = mQuestion.getmUserOption();
			// The saved answer must be non-null here. When it equals this option's name, a fresh
			// Option wrapping this row's button becomes the question's single option, so a later
			// click can reset this button's style.
			if (mQuestion.getmUserAnswer().equals(option.getmOptionName())) {
				Option lastOption = new Option(viewHolder.optionsView,
						mQuestion.getmUserAnswer(), null);
				mQuestion.setmUserSingleOption(lastOption);
			}

			if (userSingleOption != null
					&& userSingleOption.getmOptionName().equals(
							option.getmOptionName())
					|| optionStr.equals(viewHolder.optionsView.getText())) {

				viewHolder.optionsView
						.setBackgroundResource(R.drawable.single_checked);
				viewHolder.optionsView.setTextColor(Color.WHITE);
			} else {
				viewHolder.optionsView.setTextColor(Color.GRAY);
				viewHolder.optionsView
						.setBackgroundResource(R.drawable.single_btn_style_option);
			}
			break;
		case 2: // 多选
			// 按optionMap中用户已选的选项上色
			if (optionMap != null && optionMap.size() > 0) {
				viewHolder.optionsView
						.setBackgroundResource(R.drawable.multi_tocheck);
				viewHolder.optionsView.setTextColor(Color.GRAY);
				// A key equal to this option's name switches the default unchecked style to
				// checked.
				for (String key : optionMap.keySet()) {
					if (key.equals(option.getmOptionName())) {

						viewHolder.optionsView
								.setBackgroundResource(R.drawable.multi_checked);
						viewHolder.optionsView.setTextColor(Color.WHITE);
					}
				}
			} else { // optionMap为空时按用户已存的答案显示上次的选择
				// contains is a substring test on the saved answer. For example, "A,C" highlights
				// A and C. The saved letters all go into the question's own map, so a later toggle
				// keeps the other letters.
				String multiAnswer = mQuestion.getmUserAnswer();
				Map<String, Option> multipleOptionsMap = optionMap;
				// The empty case is handled separately because "".split(",") yields one empty
				// string, not an empty array.
				for (String letter : multiAnswer.isEmpty() ? new String[0] : multiAnswer.split(",")) {
					multipleOptionsMap.put(letter, option);
				}
				if (multiAnswer.contains(option.getmOptionName())) {
					multipleOptionsMap.put(option.getmOptionName(), option);
					viewHolder.optionsView
							.setBackgroundResource(R.drawable.multi_checked);
					viewHolder.optionsView.setTextColor(Color.WHITE);
				} else {
					viewHolder.optionsView
							.setBackgroundResource(R.drawable.multi_tocheck);
					viewHolder.optionsView.setTextColor(Color.GRAY);

				}
			}
			break;
		case 3:// 判断题
			// True/false answers are stored as "1" for the "√" option and "0" for any other
			// option.
			String optionNameId = "0";

			if (option.getmOptionName().equals("√")) {
				optionNameId = "1";
			}
			String userOption = mQuestion.getmUserAnswer();

			if (userOption != null && userOption.equals(optionNameId)) {

				viewHolder.optionsView
						.setBackgroundResource(R.drawable.options_selected);
				viewHolder.optionsView.setTextColor(Color.WHITE);
			} else {
				viewHolder.optionsView.setTextColor(Color.GRAY);
				viewHolder.optionsView
						.setBackgroundResource(R.drawable.btn_style_option);
			}

			break;
		}
		// The tag is the button itself, which the listener casts to TextView, a superclass of
		// Button.
		viewHolder.optionsView.setTag(viewHolder.optionsView);
		viewHolder.optionsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mQuesType == 1
						|| mQuesType == 3) {
					// The stored answer is chosen by the question's type string, not by mQuesType.
					// For type "3", the "X" button gives "0" and any other gives "1". Otherwise
					// the letter comes from position: position 2 gives 'A' + 2 = 'C'.
					Option lastOption = mQuestion.getmUserOption();
					String index = "";
					if (mQuestion.getmQuestionType().equals("3")) {
						Button optionBtn = (Button) v;
						if (optionBtn.getText().equals("X")) {
							index = "0";
						} else {
							index = "1";
						}
					} else {
						index = ((char) ('A' + position)) + "";
					}

					// Only the previously stored view is restyled as unselected, before the
					// clicked view is marked.
					if (lastOption != null) {
						if (mQuesType == 1) {
							lastOption
									.getmOptionView()
									.setBackgroundResource(
											R.drawable.single_btn_style_option);
						} else {
							lastOption
									.getmOptionView()
									.setBackgroundResource(
											R.drawable.btn_style_option);
						}
						((Button) lastOption.getmOptionView())
								.setTextColor(Color.GRAY);
					}

					if (mQuestion.getmQuestionType().equals("3")) {
						v.setBackgroundResource(R.drawable.options_selected);

					} else {
						v.setBackgroundResource(R.drawable.single_checked);
					}

					((TextView) v.getTag()).setTextColor(Color.WHITE);
					mQuestion.setmUserAnswer(index + "");
					Option userOption = new Option(v, index, (TextView) v
							.getTag());
					mQuestion.setmUserSingleOption(userOption);

					// 如果没有到达最后一题，页面跳转
					if (AnswerSheetActivity2.mPosition < mQuestionTotal - 1) {
						AnswerSheetActivity2.mTabPager
								.setCurrentItem(
										AnswerSheetActivity2.mPosition + 1,
										true);
					} else if (AnswerSheetActivity2.mPosition == mQuestionTotal - 1) {
						if (AnswerSheetActivity2.mAnswerSheetCardLayout
								.getTop() < 0) {
							AnimationUtils
									.TopVerticalShow(AnswerSheetActivity2.mAnswerSheetCardLayout);
							TimerUtils.isUpdate = false;
						}
					}

				} else {

					// Toggles by letter: an existing key is removed and the button goes gray, a
					// missing key is added and the button goes white.
					int color = Color.GRAY;
					String optionName = ((char) ('A' + position)) + "";

					Option userOptions = new Option(v, optionName,
							(TextView) v.getTag());

					if (optionMap.containsKey(userOptions.getmOptionName())) {
						v.setBackgroundResource(R.drawable.multi_tocheck);
						((TextView) v.getTag()).setTextColor(color);
						optionMap.remove(userOptions.getmOptionName());
					} else {
						color = Color.WHITE;
						v.setBackgroundResource(R.drawable.multi_checked);
						((TextView) v.getTag()).setTextColor(color);
						optionMap
								.put(userOptions.getmOptionName(), userOptions);
					}

					// The keys are concatenated, sorted and joined with commas, so keys {C, A}
					// give "CA", then "AC", then "A,C". An empty map saves "".
					String multipleOptionsValue = "";
					for (Map.Entry<String, Option> entry : optionMap.entrySet()) {
						multipleOptionsValue = multipleOptionsValue
								+ entry.getKey();
					}
					// 对多选答案进行排序
					char[] c = multipleOptionsValue.toCharArray();
					Arrays.sort(c);
					int size = c.length;
					String userMultipleStr = "";
					if (size > 0) {
						for (int i = 0; i < size - 1; i++) {
							userMultipleStr = userMultipleStr + c[i] + ",";
						}
						userMultipleStr = userMultipleStr + c[size - 1];
					}
					// 将每次操作的答案记录下来。
					mQuestion.setmUserAnswer(userMultipleStr);
				}
				AnswerSheetActivity2.mAnswerSheetCardAdapter
						.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Lets holders reach the question this adapter was built for.
	 */
	public class ViewHolder {
		public Button optionsView;

		public Question getCurrentQuestion() {
			return mQuestion;
		}

	}
}
