/*
 * Hosts FragmentSecond in a bare FragmentActivity and checks that the first view of its page is a
 * shown label carrying the fragment_2 string.
 */
package com.ixberix.tiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The tab page MainFragmentActivity never offers, hosted on its own. */
public class FragmentSecondTest extends ServerTestCase {

	@Test
	public void hostedItShowsItsPage() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		FrameLayout content = new FrameLayout(host);
		// The transaction below adds into R.id.content, so the container must carry that id before
		// it becomes the content view.
		content.setId(R.id.content);
		host.setContentView(content);
		FragmentSecond second = new FragmentSecond();
		host.getSupportFragmentManager().beginTransaction().add(R.id.content, second).commit();
		// commit only schedules the transaction; idling the main looper runs it, so getView no
		// longer returns null.
		ShadowLooper.idleMainLooper();
		// the support library wraps the fragment's own view in a frame
		ViewGroup page = (ViewGroup) ((ViewGroup) second.getView()).getChildAt(0);
		TextView label = (TextView) page.getChildAt(0);
		assertTrue(label.isShown());
		assertEquals(host.getString(R.string.fragment_2), label.getText().toString());
	}
}
