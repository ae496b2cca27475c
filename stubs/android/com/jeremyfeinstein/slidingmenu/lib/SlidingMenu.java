/*
 * Small working replacement for the SlidingMenu UI library (com.jeremyfeinstein.slidingmenu.lib),
 * written from the app's calls only: a left menu behind the activity's content, as wide as the
 * open menu (the width less the behind offset). attachToActivity moves the content into this
 * view, inside the window, so findViewById still finds both the content and the menu. toggle()
 * opens and closes the menu; a horizontal swipe does the same while sliding is enabled and the
 * touch does not start in an ignored view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private boolean mSlidingEnabled = true;
	private boolean mOpen;
	private int mBehindOffset;
	private float mFadeDegree;
	private float mDownX;
	private boolean mIgnoreGesture;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only a left menu exists. */
	public void setMode(int mode) {
	}

	/** The whole content area takes the swipe. */
	public void setTouchModeAbove(int mode) {
	}

	/** How much of the content stays visible beside the open menu, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	/** How far the content dims while the menu is open, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	public void toggle() {
		setOpen(!mOpen);
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void addIgnoredView(View view) {
		mIgnoredViews.add(view);
	}

	/**
	 * Unlike the library's toggle(), which animates by default, the menu here jumps open or shut
	 * at once. Its width is taken from the view's width at that moment.
	 */
	private void setOpen(boolean open) {
		mOpen = open;
		mBehind.setVisibility(open ? View.VISIBLE : View.GONE);
		int menuWidth = Math.max(getWidth() - mBehindOffset, getMinimumWidth());
		mBehind.setLayoutParams(new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
		mAbove.setTranslationX(open ? menuWidth : 0);
		mAbove.setAlpha(open ? 1f - mFadeDegree : 1f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mIgnoreGesture = !mSlidingEnabled || inIgnoredView(ev);
			return false;
		}
		if (mIgnoreGesture || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		return Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& (dx > 0) != mOpen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mIgnoreGesture = !mSlidingEnabled || inIgnoredView(ev);
			return !mIgnoreGesture;
		}
		if (!mIgnoreGesture && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& (dx > 0) != mOpen) {
				toggle();
			}
		}
		return !mIgnoreGesture;
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		int[] here = new int[2];
		getLocationOnScreen(here);
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getX() + here[0], (int) ev.getY() + here[1])) {
				return true;
			}
		}
		return false;
	}
}
