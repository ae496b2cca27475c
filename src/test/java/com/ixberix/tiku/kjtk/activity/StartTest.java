/*
 * Covers the first run from ChooseProjectActivity through ChooseSubjectActivity to
 * MainFragmentActivity, and later starts that skip straight to home. It also covers the home
 * screen's server content, side subject menu, bottom tabs, back key, and what happens when it
 * closes before a reply. Tests seed SharedPreferences through prefs() and may change the test
 * server's data or routes first. They then build activities and poll with waitUntil for replies
 * handled off the main thread. backgroundRes and assertWhole let assertions name the drawable a
 * view was given and check that the view is not clipped.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start: choose project, choose subject, the home screen with its tabs and side menu. */
public class StartTest extends ServerTestCase {

	/**
	 * The same store the app reads through SharedPreferenceManager, so values written here are
	 * what the activities see.
	 */
	private static SharedPreferences prefs() {
		return SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Gives the resource id the background was created from, so assertions can compare it with
	 * R.drawable ids to tell which state image was chosen.
	 */
	private static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * The project grid shows four tiles with backgrounds img1 to img4; choosing the second stores
	 * project 14 and opens its subjects. Removing the server's first subject, then pausing and
	 * resuming, must shrink the list from 2 rows to 1, so the list is replaced, not appended to.
	 * Choosing the remaining row stores subject 142 and its name, which home then shows.
	 */
	@Test
	public void firstStartChoosesProjectThenSubjectAndOpensHome() throws Exception {
		ChooseProjectActivity choose = Robolectric.setupActivity(ChooseProjectActivity.class);
		GridView grid = (GridView) choose.findViewById(R.id.subjectView);
		int[] tiles = { R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4 };
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(tiles[i], backgroundRes(tile.findViewById(R.id.tv_name)));
		}
		// Position 1 is the second tile; no row view is passed to the click.
		grid.performItemClick(null, 1, 1);
		assertEquals("14", prefs().getString(SharedPreferenceManager.PROJECT_ID, null));

		Intent toSubjects = shadowOf(choose).getNextStartedActivity();
		// The intent the project screen started is handed to the subject screen, so it gets the
		// extras the app put there.
		ActivityController<ChooseSubjectActivity> c = Robolectric.buildActivity(ChooseSubjectActivity.class, toSubjects).setup();
		ChooseSubjectActivity subjects = c.get();
		assertEquals("初级会计职称", ((TextView) subjects.findViewById(R.id.tv_title)).getText().toString());
		final ListView lv = (ListView) subjects.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// Coming back lists the server's subjects once, as they are now.
		server.home.project("14").getJSONArray("subjects").remove(0);
		c.pause().resume();
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		assertEquals("142", prefs().getString(SharedPreferenceManager.SUBJECT_ID, null));
		assertEquals("经济法基础", prefs().getString(SharedPreferenceManager.SUBJECT_NAME, null));

		MainFragmentActivity main = next(subjects, MainFragmentActivity.class);
		assertEquals("经济法基础", ((TextView) main.findViewById(R.id.mTVSubjectName)).getText().toString());
	}

	/**
	 * The project id and a name extra are given as the project screen would give them. With the
	 * server down, the no-network toast must appear and the list must stay empty.
	 */
	@Test
	public void subjectListWithServerDownShowsNoNetToast() throws Exception {
		server.setDown(true);
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5").commit();
		ChooseSubjectActivity subjects = Robolectric.buildActivity(ChooseSubjectActivity.class,
				new android.content.Intent().putExtra("name", "会计从业")).setup().get();
		waitForToast(subjects.getString(R.string.no_net_exception));
		assertEquals(0, ((ListView) subjects.findViewById(R.id.lv)).getAdapter().getCount());
	}

	/**
	 * With project and subject already stored, the project screen forwards to home and finishes
	 * itself at once.
	 */
	@Test
	public void laterStartGoesStraightToHome() {
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		ChooseProjectActivity choose = Robolectric.setupActivity(ChooseProjectActivity.class);
		assertTrue(choose.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	/** A later start: the launcher stores the screen width and opens the home screen. */
	private MainFragmentActivity home(String projectId, String subjectId, String name) {
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, projectId)
				.putString(SharedPreferenceManager.SUBJECT_ID, subjectId)
				.putString(SharedPreferenceManager.SUBJECT_NAME, name).commit();
		// Each call builds a new ChooseProjectActivity, so calling home twice in one test opens a
		// second home screen.
		return next(Robolectric.setupActivity(ChooseProjectActivity.class), MainFragmentActivity.class);
	}

	/** The colour of each ad page's picture from the server (not the default image). */
	private static Set<Integer> adColours(ViewGroup pager) {
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.iv)).getDrawable();
			// Only 64-pixel-wide bitmaps count as server pictures; the colour of pixel (0, 0)
			// identifies each one, and two pages with the same colour count once because a set is
			// used.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64) {
				colours.add(((BitmapDrawable) d).getBitmap().getPixel(0, 0));
			}
		}
		return colours;
	}

	/** The view shows whole in the window, not cut by a parent. */
	private static void assertWhole(View v) {
		Rect shown = new Rect();
		assertTrue(v.getGlobalVisibleRect(shown));
		assertEquals(v.getHeight(), shown.height());
		assertEquals(v.getWidth(), shown.width());
	}

	/**
	 * With LOGGED "true", home shows two hotspots, two groups in ll_group, two distinct server ad
	 * pictures and four unclipped practice buttons. Unread messages give setImg its new style and
	 * knowledge is open. The grey past-exam button only toasts no_question and starts nothing.
	 * NATIVE graphics mode supplies the real bitmap pixels and laid-out sizes that these checks
	 * read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeTabShowsServerContentAndGreysClosedPractice() throws Exception {
		// Logged in, so the practice buttons reach their status check.
		prefs().edit().putString(SharedPreferenceManager.LOGGED, "true").commit();
		final MainFragmentActivity main = home("5", "51", "会计基础");
		final ListView hotspots = (ListView) main.findViewById(R.id.lv_message);
		waitUntil(() -> hotspots.getAdapter().getCount() == 2);
		assertEquals("会计基础", ((TextView) main.findViewById(R.id.mTVSubjectName)).getText().toString());
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_group)).getChildCount());
		final ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp);
		waitUntil(() -> adColours(pager).size() == 2);
		for (int id : new int[] { R.id.knowledgeImg, R.id.noopsycheImg, R.id.pastExamPaperImg, R.id.groupPaperImg }) {
			assertWhole(main.findViewById(id));
		}
		// The seeded system messages are unread.
		assertEquals(R.drawable.set_button_style_new, backgroundRes(main.findViewById(R.id.setImg)));
		assertEquals(R.drawable.btn_type_knowledge, backgroundRes(main.findViewById(R.id.knowledgeImg)));
		View past = main.findViewById(R.id.pastExamPaperImg);
		assertEquals(R.drawable.button_past_exam_paper_gray1, backgroundRes(past));
		past.performClick();
		assertEquals(main.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
		// A null next intent proves the click started no screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The test waits for both the menu's four project groups and the knowledge button's state,
	 * since each comes from its own reply. Opening the menu must hide the ticks on project rows
	 * and show the current subject's tick left of the slid content. Choosing group 1, child 0 then
	 * stores project 14 and subject 141, closes the menu, renames the title and greys the
	 * knowledge button.
	 */
	@Test
	public void sideMenuChangesSubjectAndRefreshesHome() throws Exception {
		final MainFragmentActivity main = home("5", "51", "会计基础");
		final ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.subjectListView);
		final View knowledge = main.findViewById(R.id.knowledgeImg);
		waitUntil(() -> menu.getExpandableListAdapter().getGroupCount() == 4
				&& backgroundRes(knowledge) == R.drawable.btn_type_knowledge);
		assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(1));
		main.findViewById(R.id.showSubjectImg).performClick();
		assertTrue(menu.isShown());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Project rows have no tick; the chosen subject's shows whole, left of the slid content.
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.iv_select).getVisibility());
		// Row 1 belongs to the current subject, so its tick must show.
		View tick = menu.getChildAt(1).findViewById(R.id.iv_select);
		assertWhole(tick);
		int[] tickAt = new int[2], contentAt = new int[2];
		tick.getLocationInWindow(tickAt);
		main.findViewById(R.id.title).getLocationInWindow(contentAt);
		// The stub SlidingMenu shifts the content right by the menu width when open, so the tick's
		// right edge must not pass the content's left edge.
		assertTrue(tickAt[0] + tick.getWidth() <= contentAt[0]);

		// performItemClick counts group and child rows together, so the packed child position is
		// turned into a flat list position first.
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		menu.performItemClick(null, flat, 0);
		assertFalse(menu.isShown());
		assertEquals("14", prefs().getString(SharedPreferenceManager.PROJECT_ID, null));
		assertEquals("141", prefs().getString(SharedPreferenceManager.SUBJECT_ID, null));
		assertEquals("初级会计实务", ((TextView) main.findViewById(R.id.mTVSubjectName)).getText().toString());
		waitUntil(() -> backgroundRes(knowledge) == R.drawable.button_knowledge_gray1);
	}

	@Test
	public void bottomTabsSwitchBetweenHomeAndProfile() throws Exception {
		MainFragmentActivity main = home("5", "51", "会计基础");
		main.findViewById(R.id.rl_third).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.title).getVisibility());
		assertTrue(main.findViewById(R.id.btn_login).isShown());
		assertFalse(main.findViewById(R.id.knowledgeImg).isShown());
		assertEquals(R.drawable.fragment_btn_setting_selected, backgroundRes(main.findViewById(R.id.btn_third)));

		main.findViewById(R.id.rl_first).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.knowledgeImg).isShown());
		assertFalse(main.findViewById(R.id.btn_login).isShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title).getVisibility());

		// opened again while the profile tab was the last chosen, the home shows its main tab
		main.findViewById(R.id.rl_third).performClick();
		// The home screen opened afresh must start on its main tab, even though profile was the
		// last tab chosen.
		assertTrue(home("5", "51", "会计基础").findViewById(R.id.knowledgeImg).isShown());
	}

	/**
	 * The route answers act:listHomeSubject with one project that has no id or name. The menu must
	 * still list that one group, and a count of 1 means its subject row is not expanded.
	 */
	@Test
	public void subjectMenuWithFewerProjectsShowsThoseRead() throws Exception {
		server.route("act:listHomeSubject", p -> "{\"ret\":\"100\",\"data\":{\"listProject\":"
				+ "[{\"listSubject\":[{\"subjectId\":\"51\",\"subjectName\":\"会计基础\"}]}]}}");
		final ExpandableListView menu = (ExpandableListView) home("5", "51", "会计基础").findViewById(R.id.subjectListView);
		waitUntil(() -> menu.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(1, menu.getCount());
	}

	/**
	 * The requests are queued rather than run, so the screen can be destroyed before any reply
	 * arrives. The queued requests then run against a down server, and ten seconds pass on the
	 * looper. Afterwards the fragment's tickHandler must hold no message with what 0.
	 */
	@Test
	public void homeClosedBeforeItsReplyIgnoresItAndStopsItsTicker() throws Exception {
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		List<Runnable> requests = new ArrayList<Runnable>();
		// AsyncTask.execute now adds the task's runnable to this list instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// tickHandler is a private field of the fragment in R.id.content; it is read by reflection
		// before the activity is destroyed.
		Handler ticker = ReflectionHelpers.getField(c.get().getSupportFragmentManager().findFragmentById(R.id.content),
				"tickHandler");
		c.pause().stop().destroy();
		server.setDown(true);
		for (Runnable request : requests) {
			request.run();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(ticker.hasMessages(0));
	}

	/**
	 * The first back returns true and shows the exit hint; a second back right after reaches exit,
	 * which exitMessage reports as exit 0.
	 */
	@Test
	public void doubleBackExitsAndSingleBackHints() {
		MainFragmentActivity main = home("5", "51", "会计基础");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals("exit 0", exitMessage(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
	}
}
