/*
 * Draws one question's options as buttons and turns taps into the question's stored answer.
 * mQuesType picks the behaviour: type 1 keeps a single letter, type 2 keeps a set of letters in
 * the question's multipleOptionsMap, and type 3 keeps "1" for the "√" option and "0" otherwise.
 * Binding reads the saved answer back to style each button. A tap restyles the previous and new
 * buttons and writes the answer into the Question. For single-answer types it also moves
 * AnswerSheetActivity's pager to the next question, or shows the answer card after the last one.
 * Every tap ends by refreshing AnswerSheetActivity.mAnswerSheetCardAdapter.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Option;
import com.ixberix.tiku.kjtk.Question;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.activity.AnswerSheetActivity;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.TimerUtils;

import java.util.Arrays;
import java.util.Map;

public class OptionsAdapter extends SetBaseAdapter<Option> {

    private Context mContext;
    private Question mQuestion;
    /**
     * Only 1, 2 and 3 get styling at bind time; in the click handler, 1 and 3 take the
     * single-answer path and every other value takes the multi-select path.
     */
    private int mQuesType = 0;
    /**
     * 用户选择的所有答案
     */
    private Map<String, Option> optionMap;
    /**
     * Overwritten on each getView, so it holds the last bound option; the click handler works from
     * position and the clicked view instead.
     */
    private Option option;
    /**
     * Used only to detect the last question, whose tap shows the answer card instead of paging on.
     */
    private int mQuestionTotal = 0;

    public OptionsAdapter(Context context, int quesionType, Question question,
                          int questionTotal) {
        mContext = context;
        mQuesType = quesionType;
        mQuestion = question;
        mQuestionTotal = questionTotal;
    }

    /**
     * Holds the option button; getCurrentQuestion returns the adapter's question, which is the
     * same for every row.
     */
    public class ViewHolder {
        public Button optionsView;

        public Question getCurrentQuestion() {

            return mQuestion;
        }

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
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
        // Re-read on every bind so multi-select taps edit the question's own map rather than a
        // copy kept by the adapter.
        optionMap = mQuestion.multipleOptionsMap;
        viewHolder.optionsView.setText(option.getmOptionName());
        switch (mQuesType) {
            case 1:
                // The saved answer must be non-null for type 1, because equals is called on it
                // directly.
                String optionStr = mQuestion.getmUserAnswer();
                Option userSingleOption = mQuestion.getmUserOption();
                // When the saved answer names this row, the button being bound becomes the stored
                // user option, so the next tap can reset this button's style.
                if (mQuestion.getmUserAnswer().equals(option.getmOptionName())) {
                    Option lastOption = new Option(viewHolder.optionsView, mQuestion.getmUserAnswer(), null);
                    mQuestion.setmUserSingleOption(lastOption);
                }
                // A row shows as checked if it matches either the stored option or the saved
                // answer text.
                if ((userSingleOption != null && userSingleOption.getmOptionName().equals(option.getmOptionName()))
                        || optionStr.equals(viewHolder.optionsView.getText())) {
                    viewHolder.optionsView
                            .setBackgroundResource(R.drawable.single_checked);
                    viewHolder.optionsView.setTextColor(Color.WHITE);
                } else {
                    //非已经选中的选项
                    viewHolder.optionsView.setTextColor(Color.GRAY);
                    viewHolder.optionsView.setBackgroundResource(R.drawable.single_btn_style_option);
                }
                break;
            case 2:
                // With a non-empty map, the map keys decide; each button is first reset to
                // unchecked because a recycled view may still look checked.
                if (optionMap != null && optionMap.size() > 0) {
                    viewHolder.optionsView
                            .setBackgroundResource(R.drawable.multi_tocheck);
                    viewHolder.optionsView
                            .setTextColor(Color.GRAY);
                    for (String s : optionMap.keySet()) {
                        if (s.equals(option.getmOptionName())) {
                            viewHolder.optionsView
                                    .setBackgroundResource(R.drawable.multi_checked);
                            viewHolder.optionsView.setTextColor(Color.WHITE);
                        }
                    }
                } else {
                    String multiAnswer = mQuestion.getmUserAnswer();
                    // A reopened answer's letters all go into the question's own map, so a later
                    // toggle keeps the other letters.
                    Map<String, Option> multipleOptionsMap = optionMap;
                    // Splits the saved answer on commas, e.g. "A,C" puts A and C; an empty answer
                    // is skipped because "".split(",") would give one empty key.
                    for (String letter : multiAnswer.isEmpty() ? new String[0] : multiAnswer.split(",")) {
                        multipleOptionsMap.put(letter, option);
                    }
                    // Substring test on the saved answer, e.g. "A,C" contains "C", so row C draws
                    // as checked.
                    if (multiAnswer.contains(option.getmOptionName())) {
                        multipleOptionsMap.put(option.getmOptionName(), option);
                        viewHolder.optionsView.setBackgroundResource(R.drawable.multi_checked);
                        viewHolder.optionsView.setTextColor(Color.WHITE);
                    } else {
                        viewHolder.optionsView
                                .setBackgroundResource(R.drawable.multi_tocheck);
                        viewHolder.optionsView
                                .setTextColor(Color.GRAY);
                    }
                }
                break;
            case 3:
                String optionNameId = "0";
                // "√" maps to "1" and any other option name to "0", matching the values the click
                // handler stores.
                if (option.getmOptionName().equals("√")) {
                    optionNameId = "1";
                }
                String userOption = mQuestion.getmUserAnswer();
                if (userOption != null && userOption.equals(optionNameId)) {
                    viewHolder.optionsView.setBackgroundResource(R.drawable.options_selected);
                    viewHolder.optionsView.setTextColor(Color.WHITE);
                } else {
                    viewHolder.optionsView.setTextColor(Color.GRAY);
                    viewHolder.optionsView.setBackgroundResource(R.drawable.btn_style_option);
                }
                break;
        }
        // The button tags itself, so the handler's (TextView) v.getTag() casts back to the same
        // button, since Button extends TextView.
        viewHolder.optionsView.setTag(viewHolder.optionsView);
        viewHolder.optionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQuesType == 1 || mQuesType == 3) {

                    Option lastOption = mQuestion.getmUserOption();
                    String optionText;

                    // This tests the question's own type string, not mQuesType; a button reading
                    // "X" stores "0" and any other text stores "1".
                    if (mQuestion.getmQuestionType().equals("3")) {
                        Button optionBtn = (Button) v;
                        if (optionBtn.getText().equals("X")) {
                            optionText = "0";
                        } else {
                            optionText = "1";
                        }
                    } else {
                        // Builds the letter from the row index: 0 gives 'A', 2 gives 'C'.
                        optionText = ((char) (65 + position)) + "";
                    }

                    // The previously chosen button is turned back to grey with the unselected
                    // drawable of the current type before the new one is highlighted.
                    if (lastOption != null) {
                        // last option change color
                        if (mQuesType == 1) {
                            lastOption.getmOptionView().setBackgroundResource(
                                    R.drawable.single_btn_style_option);
                        } else {
                            lastOption.getmOptionView().setBackgroundResource(
                                    R.drawable.btn_style_option);
                        }
                        ((Button) lastOption.getmOptionView()).setTextColor(Color.GRAY);
                    }

                    // current option
                    if (mQuestion.getmQuestionType().equals("3")) {
                        v.setBackgroundResource(R.drawable.options_selected);
                    } else {
                        v.setBackgroundResource(R.drawable.single_checked);
                    }
                    ((TextView) v.getTag()).setTextColor(Color.WHITE);
                    mQuestion.setmUserAnswer(optionText + "");
                    Option userOption = new Option(v, optionText + "",
                            (TextView) v.getTag());
                    mQuestion.setmUserSingleOption(userOption);
                    // Pages forward unless on the last question, e.g. with 10 questions a tap at
                    // position 8 moves to 9; at position 9 the answer card is animated in if its
                    // top is above the screen, and TimerUtils.isUpdate is cleared.
                    if (AnswerSheetActivity.mPosition < mQuestionTotal - 1) {
                        AnswerSheetActivity.mTabPager.setCurrentItem(
                                AnswerSheetActivity.mPosition + 1, true);
                    } else if (AnswerSheetActivity.mPosition == mQuestionTotal - 1) {
                        if (AnswerSheetActivity.mAnswerSheetCardLayout.getTop() < 0) {
                            AnimationUtils
                                    .TopVerticalShow(AnswerSheetActivity.mAnswerSheetCardLayout);
                            TimerUtils.isUpdate = false;
                        }
                    }

                } else {
                    String multipleOptionsValue = "";
                    String optionName = ((char) (65 + position)) + "";
                    Option userMultipleOption = new Option(v, optionName,
                            (TextView) v.getTag());
                    // Tapping a letter already in the map removes it, and tapping any other letter
                    // adds it, so each tap toggles one option.
                    if (optionMap
                            .containsKey(userMultipleOption.getmOptionName())) {
                        v.setBackgroundResource(R.drawable.multi_tocheck);
                        ((TextView) v.getTag()).setTextColor(Color.GRAY);
                        optionMap.remove(userMultipleOption.getmOptionName());
                    } else {
                        v.setBackgroundResource(R.drawable.multi_checked);
                        ((TextView) v.getTag()).setTextColor(Color.WHITE);
                        optionMap.put(userMultipleOption.getmOptionName(),
                                userMultipleOption);
                    }

                    // Concatenates the keys, sorts the characters and joins them with commas, e.g.
                    // keys C and A give "CA", then "AC", then "A,C"; an empty map stores "". This
                    // relies on every key being one character.
                    for (Map.Entry<String, Option> entry : optionMap.entrySet()) {
                        multipleOptionsValue += entry.getKey();
                    }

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
                    mQuestion.setmUserAnswer(userMultipleStr);
                }
                // Runs on every tap in both paths so the answer card reflects the new answer.
                AnswerSheetActivity.mAnswerSheetCardAdapter.notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
