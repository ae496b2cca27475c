/*
 * Base for the app tests. Before each test it starts and resets the stub server and puts the app's
 * statics back. Its helpers pump the Robolectric main looper until asynchronous work lands, catch
 * a System.exit, and open the next activity another one started.
 */
package com.ixberix.tiku.kjtk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixberix.stub.StubServer;
import com.ixberix.tiku.kjtk.activity.MainFragmentActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	/**
	 * Set afresh before every test; subclasses reach the server's data through it, such as its
	 * accounts and papers.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		// These static fields are not reset with any activity, so they go back to 0 or null here.
		// This keeps one test's tab, subject and state from leaking into the next.
		MainFragmentActivity.tabIsResume = 0;
		GdwxQuestionApplication.subjectId = null;
		GdwxQuestionApplication.setState(0);
	}

	/** Runs the main looper until the condition holds, letting background requests finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline. The condition is checked after every idle, so one already true
		// returns after a single round, and any exception it throws passes straight out.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause gives the app's background threads time to finish before the next idle
			// runs their posted callbacks.
			Thread.sleep(20);
		}
	}

	/** Waits for the text of a toast. */
	protected static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the action, which must end the process; returns "exit " and the status it gave. */
	@SuppressWarnings("removal")
	protected static String exitMessage(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// checkExit turns System.exit into a SecurityException carrying "exit " and the status.
		// The empty checkPermission lets every other check pass, including the restore in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
			// An action that returns normally fails the test; this AssertionError is not a
			// SecurityException, so the catch below does not take it.
			throw new AssertionError("the process did not exit");
		} catch (SecurityException exit) {
			return exit.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The activity the given one started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent also fails here. Each call consumes the intent it checks, so calling next
		// twice needs two started activities.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
