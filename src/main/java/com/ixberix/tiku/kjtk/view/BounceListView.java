/*
 * A ListView that always allows overscroll and caps how far it may move past either end at a
 * density-scaled distance; the platform's overscroll handling does the moving and springing back.
 */
package com.ixberix.tiku.kjtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that bounces: dragged or flung past either end it moves on a little and springs back.
 * No header row, so click positions are data positions.
 */
public class BounceListView extends ListView {

	/** How far (dp) the list may move past its ends. */
	private static final int MAX_OVERSCROLL_DP = 60;

	private final int mMaxOverscroll;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp times the display density, e.g. 120 px at density 2.0; the cast drops any
		// fraction.
		mMaxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only the vertical limit is replaced; every other argument passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxOverscroll, isTouchEvent);
	}
}
