/*
 * onTouchEvent turns vertical drags, divided by OFFSET_RATIO, into header height or footer bottom
 * margin, and on release decides whether to refresh or load more. mRefreshing and mLoading make
 * each listener call happen once until stopRefresh or stopLoadMore clears it. The header is a
 * LinearLayout holding a container whose layout height is the pulled distance; its content's fixed
 * layout height is the refresh threshold.
 */
package com.ixberix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;

/**
 * 下拉刷新、上拉加载的列表。The first row is a header that grows while the top of the list is
 * dragged down; released past its full height it calls onRefresh and stays open until
 * stopRefresh. The last row is a footer: tapped, or dragged up far enough and released, it calls
 * onLoadMore and shows progress until stopLoadMore. Callers' click positions count the header.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Drag distance is divided by this, so the header and footer follow the finger slowly. */
	private static final float OFFSET_RATIO = 1.8f;
	/** How far (px) the footer must be pulled up before a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * Raw Y of the last touch event, or -1 between gestures.
	 */
	private float mLastY = -1;

	private final LinearLayout mHeaderView;
	private final View mHeaderContainer;
	private final View mHeaderContent;
	private final View mHeaderArrow;
	private final View mHeaderProgressBar;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private boolean mRefreshing;

	private final View mFooterContent;
	private final View mFooterProgressBar;
	private final TextView mFooterHint;
	private boolean mPullLoadEnable;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header's visible part is its container, whose height follows the drag.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Neither row can be clicked as an item, so item clicks always reach list data.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(true);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows or hides the load-more footer; it is shown until this turns it off. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			// Resets hint and progress even during a load; mLoading is left alone, so stopLoadMore
			// still ends it.
			setFooterState(false, false);
		}
	}

	/** Ends the refresh and closes the header. */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Cleared first so the normal hint shows and resetHeaderHeight closes the header
			// rather than keeping it open.
			setHeaderState(false);
			resetHeaderHeight();
		}
	}

	/** Ends loading more and shows the footer's normal hint. */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(false, false);
		}
	}

	/** The time shown as the last refresh. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move with no preceding down here gets a zero first delta instead of jumping by the
		// whole raw Y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward drags shrink it as well as downward ones growing it.
			if (getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				// A 90 px drag adds 50 px (90 / 1.8).
				setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RATIO));
				// keeps the growing header in view instead of scrolling the list
				setSelection(0);
			} else if (atBottom() && (footerPull() > 0 || deltaY < 0)) {
				// A drag up has negative deltaY, so subtracting grows the pull: 36 px up adds 20
				// px of margin.
				setFooterPull(footerPull() - (int) (deltaY / OFFSET_RATIO));
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release beyond the full height starts one refresh; a running refresh is not
				// restarted.
				if (!mRefreshing && headerHeight() > fullHeaderHeight()) {
					mRefreshing = true;
					setHeaderState(false);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Runs after the flag is set, so a new refresh leaves the header at full height.
				resetHeaderHeight();
			}
			if (atBottom()) {
				// Read before setFooterPull(0) clears the margin: a 60 px pull loads, 40 px
				// springs back.
				boolean load = footerPull() > PULL_LOAD_MORE_DELTA;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atBottom() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	private int fullHeaderHeight() {
		// Needs a fixed size in the layout; WRAP_CONTENT would read as a negative number.
		return mHeaderContent.getLayoutParams().height;
	}

	private int headerHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped so an upward drag cannot give a negative height.
		height = Math.max(height, 0);
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
		if (!mRefreshing) {
			setHeaderState(height > fullHeaderHeight());
		}
	}

	/** Closes the header, or leaves it fully open while refreshing. */
	private void resetHeaderHeight() {
		setHeaderHeight(mRefreshing ? fullHeaderHeight() : 0);
	}

	/** Normal (pull to refresh), ready (release to refresh) or, while refreshing, loading. */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(mRefreshing ? INVISIBLE : VISIBLE);
		// Turned 180 degrees once a release would refresh.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgressBar.setVisibility(mRefreshing ? VISIBLE : INVISIBLE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private int footerPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		// No pull while the footer is off or loading, so a release cannot start a second load.
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(pull, 0);
		mFooterContent.setLayoutParams(lp);
		setFooterState(lp.bottomMargin > PULL_LOAD_MORE_DELTA, false);
	}

	private void startLoadMore() {
		// Taps and releases both pass here, so onLoadMore runs once per load until stopLoadMore.
		if (mPullLoadEnable && !mLoading) {
			mLoading = true;
			setFooterState(false, true);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/** Normal (tap for more), ready (release to load) or loading (progress only). */
	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
		mFooterHint.setVisibility(loading ? INVISIBLE : VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
}
