/*
 * Adds nothing to ViewPagerAdapter: its pages are the given views.
 */
package com.ixberix.tiku.kjtk.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the analysis views; same paging as ViewPagerAdapter.
 */
public class ViewAnalysisAdapter extends ViewPagerAdapter {

	public ViewAnalysisAdapter(List<View> views) {
		super(views);
	}
}
