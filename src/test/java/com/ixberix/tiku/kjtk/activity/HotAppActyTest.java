/*
 * Robolectric tests drive HotAppActy against the `server` stub that ServerTestCase provides. They
 * wait for the list to fill, then add an app to the server's `hotApps` data and fake a pull-down
 * with raw touch events to check that the refresh replaces the rows. A tapped row must start a
 * view intent for its page. Taking the server down then checks that a failed refresh still resets
 * the header. Loads run in the background, so every check on loaded data comes after `waitUntil`
 * or `waitForToast`.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.utils.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The hot-app list of another version: rows from the server, pull to refresh, a row's page. */
public class HotAppActyTest extends ServerTestCase {

	private static int rows(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter, whose count includes the header
		// and footer, so data rows are counted on the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Only y matters to the pull gesture; x stays at 100, and the event goes back to the pool
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void listsAppsRefreshReloadsFirstPageAndRowOpensItsPage() throws Exception {
		HotAppActy hot = Robolectric.setupActivity(HotAppActy.class);
		final XListView list = (XListView) hot.findViewById(R.id.xlv_hotapp);
		waitUntil(() -> rows(list) == 3);
		// Position 0 of the wrapping adapter is the pull header, so the first app is at position
		// 1.
		android.view.View first = list.getAdapter().getView(1, null, list);
		assertEquals("会计从业题库", text(first, R.id.app_name));
		assertEquals("会计从业资格考试真题与模拟题", text(first, R.id.app_introduce));

		// The new app is added before the pull so the refresh picks it up; the expected count of 4
		// rather than 7 is what shows the rows were replaced.
		server.data.getJSONArray("hotApps").put(new JSONObject().put("img", "icons/new.png")
				.put("name", "中级会计职称题库").put("info", "三科练习").put("url", "apps/new.html"));
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// Dragging from y 10 to 300 pulls the header far enough to reach its ready hint, which the
		// next assertion checks before release.
		touch(list, MotionEvent.ACTION_MOVE, 300);
		final TextView hint = (TextView) hot.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals(hot.getString(R.string.xlistview_header_hint_ready), hint.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals(hot.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		// the refreshed page replaces the rows instead of adding to them
		waitUntil(() -> rows(list) == 4 && hint.getText().toString()
				.equals(hot.getString(R.string.xlistview_header_hint_normal)));
		// With the header at 0, position 4 is the fourth data row, the app just added.
		assertEquals("中级会计职称题库", text(list.getAdapter().getView(4, null, list), R.id.app_name));
		// Only the length of the last-refresh time is checked, so the test does not depend on the
		// clock.
		assertEquals(19, ((TextView) hot.findViewById(R.id.xlistview_header_time)).getText().length());

		list.performItemClick(first, 1, 1);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.baseUrl() + "/apps/app1.html", open.getDataString());

		// a refresh that fails stops its header too
		server.setDown(true);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		// The no-net toast marks the end of the failed load; the hint is only checked after it.
		waitForToast(hot.getString(R.string.no_net_exception));
		assertEquals(hot.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
	}

	@Test
	public void serverDownShowsNoNetAndLeavesListEmpty() throws Exception {
		server.setDown(true);
		HotAppActy hot = Robolectric.setupActivity(HotAppActy.class);
		waitForToast(hot.getString(R.string.no_net_exception));
		assertEquals(0, rows((XListView) hot.findViewById(R.id.xlv_hotapp)));
	}
}
