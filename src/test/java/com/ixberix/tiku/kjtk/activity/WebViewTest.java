/*
 * Opens the home screen for project 5 and subject 51 and waits for the two hotspots and two ad
 * pages from the server. It then clicks a hotspot and two ads. assertPage checks each opened
 * WebViewActivity for its title bar text, the URL its WebView last loaded, and that the served
 * page contains the title. An ad whose data has no url must start nothing.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Web pages: a hotspot row or an ad on the home tab opens WebViewActivity. */
public class WebViewTest extends ServerTestCase {

	/** The ad picture whose ad has this title. */
	private static View ad(ViewPager vp, String title) {
		// Each ad picture carries its ad data as a HashMap tag; the title entry picks the view,
		// and an unknown title fails the test.
		for (int i = 0; i < vp.getChildCount(); i++) {
			View iv = vp.getChildAt(i).findViewById(R.id.iv);
			if (title.equals(((HashMap<?, ?>) iv.getTag()).get("title"))) {
				return iv;
			}
		}
		throw new AssertionError("no ad " + title);
	}

	/** Checks the page's title bar and the URL it loads, and that the URL serves that page. */
	private void assertPage(WebViewActivity page, String title, String path) throws Exception {
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.viewTitle);
		// The title text is in the last child of the title bar.
		assertEquals(title, ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + path, url);
		// Fetching the URL confirms that the server serves a page containing the title, read as
		// UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(title));
		}
	}

	@Test
	public void hotspotAndAdOpenTheirPages() throws Exception {
		SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		final ListView hotspots = (ListView) main.findViewById(R.id.lv_message);
		final ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		waitUntil(() -> hotspots.getAdapter().getCount() == 2 && vp.getChildCount() == 2);

		// Position 1 is the second hotspot row.
		hotspots.performItemClick(null, 1, 1);
		assertPage(next(main, WebViewActivity.class), "考试大纲调整说明", "/pages/news8.html");

		ad(vp, "会计从业春季班").performClick();
		assertPage(next(main, WebViewActivity.class), "会计从业春季班", "/pages/ad1.html");

		// An ad without a url opens nothing.
		ad(vp, "考前冲刺").performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
