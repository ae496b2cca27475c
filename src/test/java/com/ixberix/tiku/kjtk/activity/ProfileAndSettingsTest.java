/*
 * Drives the profile tab of MainFragmentActivity, SettingActivity and the screens it opens under
 * Robolectric against the test server. Each test checks views, started intents, toasts, dialogs
 * and stored preferences. Starting state is set through prefs() and register(...) from
 * AccountTestCase before an activity is built. Views are then clicked, and the main looper is
 * flushed with idle(), or waitUntil polls where work finishes off the main thread. Started
 * activities are popped from the shadow's queue, so each started() or next() call consumes one
 * intent, and the order of clicks and reads matters.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.utils.SystemUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile tab, settings, account security, feedback and the recommended apps. */
public class ProfileAndSettingsTest extends AccountTestCase {

	/**
	 * A missing view or one that is not a TextView makes this throw, which fails the test instead
	 * of returning a value.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the app name label of one recommended-app grid cell as built by the adapter's getView.
	 */
	private static String text(View item) {
		return ((TextView) item.findViewById(R.id.tv_app_name)).getText().toString();
	}

	/**
	 * Runs the tasks already posted to the main looper, so work that a click posts to the main
	 * thread has run before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses OK on the most recent AlertDialog, then flushes the looper so work posted by its
	 * click handler has run; with no alert shown, getLatestAlertDialog gives null and this throws.
	 */
	private static void confirmLatestAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Pops the next started intent, so each call consumes one; a screen that started nothing makes
	 * this throw.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Logged out, the profile tab offers login, and My Exercise redirects to LoginActivity with a
	 * toast. After register(...), pause and resume make the tab show the user, the avatar and
	 * working exercise and evaluation links. Logout asks for confirmation before LOGGED becomes
	 * the string "false".
	 */
	@Test
	public void profileTabAsksToLogInThenShowsUserAndLogsOut() throws Exception {
		// The project and subject are stored before the home screen is built, so it opens with a
		// subject already chosen.
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = c.get();
		// rl_third is the bottom tab for the profile; idle() lets the fragment switch finish
		// before visibility is checked.
		main.findViewById(R.id.rl_third).performClick();
		idle();
		assertTrue(main.findViewById(R.id.btn_login).isShown());
		main.findViewById(R.id.ll_exercise).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		assertEquals(main.getString(R.string.login_fisrt2), ShadowToast.getTextOfLatestToast());

		register(PHONE, "小会", PASSWORD);
		// The account is registered outside the activity, so the pause and resume cycle is what
		// makes the tab read the new user.
		c.pause().resume();
		assertEquals("小会", text(main, R.id.tv_name));
		assertTrue(main.findViewById(R.id.btn_logout).isShown());
		assertFalse(main.findViewById(R.id.btn_login).isShown());
		final View head = main.findViewById(R.id.iv_userinfo_head);
		// The avatar loads off the main thread, so the test polls until the background is a bitmap
		// and then expects it to be 48 pixels wide.
		waitUntil(() -> head.getBackground() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) head.getBackground()).getBitmap().getWidth());
		main.findViewById(R.id.ll_exercise).performClick();
		assertEquals(MyExerciseActivity.class.getName(), started(main));
		main.findViewById(R.id.ll_evaluation).performClick();
		assertEquals(AbilityAssessActivity.class.getName(), started(main));

		main.findViewById(R.id.btn_logout).performClick();
		// Only after OK does LOGGED change, the login button return and the logged-in block
		// ll_login hide.
		confirmLatestAlert();
		assertEquals("false", prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertTrue(main.findViewById(R.id.btn_login).isShown());
		assertFalse(main.findViewById(R.id.ll_login).isShown());
	}

	/**
	 * Settings shows the logged-in name and hides the login row. Account security shows the phone,
	 * a strength of 中 for PASSWORD, an empty mail and a timestamped last login. Logging out from
	 * settings needs no confirmation: it clears LOGGED, opens LoginActivity and finishes the
	 * screen.
	 */
	@Test
	public void settingsShowUserAndAccountSecurityThenLogOut() throws Exception {
		register(PHONE, "小会", PASSWORD);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("小会", text(settings, R.id.userAccounts));
		assertFalse(settings.findViewById(R.id.accountsManagerView).isShown());

		settings.findViewById(R.id.accountSecurityView).performClick();
		AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);
		assertEquals(PHONE, text(security, R.id.userPhoneNumber));
		assertEquals("中", text(security, R.id.userPwdStrengthen));
		assertEquals("", text(security, R.id.userMail));
		// The pattern requires a four-digit year, two-digit month and day, a space, then two-digit
		// hours, minutes and seconds joined by colons.
		assertTrue(text(security, R.id.userLoginLastTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		settings.findViewById(R.id.btn_LogOut).performClick();
		assertEquals("false", prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertEquals(LoginActivity.class.getName(), started(settings));
		assertTrue(settings.isFinishing());
	}

	/**
	 * Logged out, the account row leads to login, the version reads V1.0 and the update check
	 * reports the newest version. The hotline fetched in the background is dialled after a
	 * confirmation. The WeChat item copies text ending in cpa to the clipboard.
	 */
	@Test
	public void settingsLoggedOutOfferLoginUpdateHotlineAndWeChat() throws Exception {
		SettingActivity first = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(first.findViewById(R.id.accountsManagerView).isShown());
		first.findViewById(R.id.accountsManagerView).performClick();
		assertEquals(LoginActivity.class.getName(), started(first));
		assertEquals("当前版本 V1.0", text(first, R.id.tv_new_version));
		// lastClickTime is a static field that outlives a single test; setting it to 0 keeps an
		// earlier click from deciding whether this click is handled.
		ReflectionHelpers.setStaticField(SystemUtils.class, "lastClickTime", 0L);
		first.findViewById(R.id.updateVersionView).performClick();
		idle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// The number fetched while the first screen opened is used by screens opened later.
		waitUntil(() -> "4008001234".equals(prefs().getString(SharedPreferenceManager.SCHOOLE_PHONE_NUM, "")));
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.hotLine).performClick();
		confirmLatestAlert();
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected URI keeps a space after tel:, matching exactly what the screen builds.
		assertEquals("tel: 4008001234", dial.getData().toString());

		settings.findViewById(R.id.xeixin3).performClick();
		confirmLatestAlert();
		ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the end of the copied text is pinned; what comes before cpa is not checked.
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("cpa"));
	}

	/**
	 * An empty submit only shows the opinion prompt. With text entered, the screen finishes and
	 * thanks the user. The server must then hold exactly one feedback record, carrying that text
	 * and the registered account's studentId.
	 */
	@Test
	public void feedbackGoesToServerAndEmptyTextIsPrompted() throws Exception {
		register(PHONE, "小会", PASSWORD);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.ReportProblemView).performClick();
		final FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		feedback.findViewById(R.id.mBtnFeedBackCommit).performClick();
		assertEquals(feedback.getString(R.string.opinion), ShadowToast.getTextOfLatestToast());

		type(feedback.getWindow().getDecorView(), R.id.feedEditText, "希望增加夜间模式");
		feedback.findViewById(R.id.mBtnFeedBackCommit).performClick();
		// Submitting runs off the main thread, so the test polls for finishing instead of checking
		// it at once.
		waitUntil(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.account.feedback.size());
		assertEquals("希望增加夜间模式", server.account.feedback.get(0).getString("content"));
		assertEquals(server.account.byAccount(PHONE).getString("studentId"),
				server.account.feedback.get(0).getString("studentId"));
	}

	/**
	 * Project 5 lists three recommended apps in a fixed order; project 29 lists four, laid out so
	 * the second row is not clipped. The CPA app is installed, so tapping it opens its launcher
	 * activity after a dialog. Tapping the uninstalled app downloads the served APK into external
	 * storage plus Cosnt.FILE_URL and starts the package installer, leaving the progress bar at
	 * 100.
	 */
	@Test
	public void recommendedAppsOpenInstalledOneAndDownloadAnother() throws Exception {
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5").commit();
		ComponentName cpa = new ComponentName("com.ixberix.tiku.cpa", "com.ixberix.tiku.cpa.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a MAIN/LAUNCHER activity for com.ixberix.tiku.cpa makes the package manager
		// report that app as installed and launchable.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cpa);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cpa, launcher);

		final SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		GridView grid = (GridView) settings.findViewById(R.id.recAppView);
		// Cells are built straight from the adapter, so the names can be read before the grid lays
		// out any children.
		String[] names = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = text(grid.getAdapter().getView(i, null, grid));
		}
		assertArrayEquals(new String[] { "远航网校", "会计职称题库", "CPA题库" }, names);
		// 中级会计职称 recommends all four apps: two rows, each shown whole.
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "29").commit();
		// A new SettingActivity is built so the changed PROJECT_ID is read; idle() then lets the
		// grid lay out its children before they are counted.
		GridView all = (GridView) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.recAppView);
		idle();
		assertEquals(4, all.getChildCount());
		// Child 3 is the last cell; its bottom staying within the grid's height shows the second
		// row is whole.
		assertTrue(all.getChildAt(3).getBottom() <= all.getHeight());

		grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_app_name).performClick();
		// This confirmation is a custom Dialog with dialog_button_ok, not an AlertDialog, so
		// confirmLatestAlert would not reach its button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(cpa, shadowOf(settings).getNextStartedActivity().getComponent());

		grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_app_name).performClick();
		confirmLatestAlert();
		// The bar is taken from the download dialog now, so its final value can still be read
		// after the download ends.
		final ProgressBar bar = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.pb_update_progress);
		// peek leaves the intent queued, so the next getNextStartedActivity still returns the
		// install intent.
		waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory().getPath() + Cosnt.FILE_URL),
				apk.getParentFile());
		assertTrue(apk.getName().endsWith("kjzc.apk"));
		// The saved file must match, byte for byte, a fresh download of /download/tiku.apk from
		// the test server.
		try (java.io.InputStream served = new URL(server.baseUrl() + "/download/tiku.apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertEquals(100, bar.getProgress());
	}

	/**
	 * A FeedBackActivity closed with back and destroyed must leave the application's activitys
	 * list, while the open settings screen stays. exit() must then finish that settings screen.
	 * exitMessage runs the call, as the double-back test also does for its exit 0.
	 */
	@Test
	public void aClosedScreenLeavesTheAppListAndExitFinishesTheOpenOnes() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
		feedback.get().onBackPressed();
		feedback.pause().stop().destroy();
		// activitys is a private field read by reflection, so renaming it in
		// GdwxQuestionApplication breaks this lookup.
		List<?> screens = ReflectionHelpers.getField(GdwxQuestionApplication.getInstance(), "activitys");
		assertFalse(screens.contains(feedback.get()));
		assertTrue(screens.contains(settings));

		exitMessage(() -> GdwxQuestionApplication.getInstance().exit());
		assertTrue(settings.isFinishing());
	}
}
