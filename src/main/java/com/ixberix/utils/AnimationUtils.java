/*
 * Both public methods go through slide, which sets the top margin to its target at once and then
 * plays a translate animation from the old offset to zero, so the view appears to glide. The view
 * must have MarginLayoutParams.
 */
package com.ixberix.utils;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.TranslateAnimation;

/**
 * 答题卡滑入滑出. The view moves by its top margin, so its top tells shown (0) from hidden (minus
 * its height) right after the call; the slide itself is an animation on top of that.
 */
public class AnimationUtils {

	private static final int DURATION = 300;

	public static void TopVerticalShow(View view) {
		slide(view, 0);
	}

	public static void TopVerticalHiddent(View view) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		// A fixed layout height is used as is; MATCH_PARENT and WRAP_CONTENT are negative, so the
		// measured height is taken instead.
		slide(view, -(lp.height > 0 ? lp.height : view.getHeight()));
	}

	private static void slide(View view, int top) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		// Already there: nothing is replayed on repeated calls.
		if (lp.topMargin == top) {
			return;
		}
		// Hiding a 200 px view shown at 0 starts the animation at +200, where it was, and ends at
		// 0, its new place 200 px higher.
		TranslateAnimation animation = new TranslateAnimation(0, 0, lp.topMargin - top, 0);
		animation.setDuration(DURATION);
		lp.topMargin = top;
		view.setLayoutParams(lp);
		// The top changes at once, before the next layout pass puts the view at the same place.
		view.offsetTopAndBottom(top - view.getTop());
		view.startAnimation(animation);
	}
}
