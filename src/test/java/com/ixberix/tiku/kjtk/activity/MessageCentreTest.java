package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.utils.AESEncryptor;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Message centre: the system-message tab, a message's page and the home badge. */
public class MessageCentreTest extends ServerTestCase {

	private static SharedPreferences prefs() {
		return SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** MyInfoActivity on its system tab, once the list has loaded. */
	private static MyInfoActivity systemTab() throws Exception {
		final MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
		info.findViewById(R.id.rl_system).performClick();
		final ListView lv = (ListView) info.findViewById(R.id.lv_message);
		waitUntil(() -> lv.getAdapter().getCount() > 0 || info.findViewById(R.id.rl_empty).isShown());
		return info;
	}

	/** Opens row i of the system tab as the user does: the row marks it read and opens its page. */
	private static MyInfoDetailActivity open(MyInfoActivity info, int i) throws Exception {
		((ListView) info.findViewById(R.id.lv_message)).performItemClick(null, i, i);
		final MyInfoDetailActivity detail = next(info, MyInfoDetailActivity.class);
		waitUntil(() -> text(detail, R.id.tv_detail).length() > 0);
		return detail;
	}

	@Test
	public void systemTabListsNewestFirstAndRowShowsMessage() throws Exception {
		MyInfoActivity info = systemTab();
		ListView lv = (ListView) info.findViewById(R.id.lv_message);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新增2015年真题", text(row, R.id.tv_title));
		assertEquals("2015-03-05 09:30:00", text(row, R.id.tv_time));
		assertEquals("14", ((HashMap<?, ?>) lv.getAdapter().getItem(2)).get("id"));

		MyInfoDetailActivity detail = open(info, 1);
		assertEquals("系统维护通知", text(detail, R.id.tv_title));
		assertEquals("2015-03-01 10:00:00", text(detail, R.id.tv_time));
		assertEquals("3月3日凌晨2:00至4:00系统维护，期间暂停做题与交卷，请提前保存答案。", text(detail, R.id.tv_detail));
		assertEquals(",12,", prefs().getString(SharedPreferenceManager.MESSAGE_IDS, null));
	}

	@Test
	public void noMessagesShowsEmptyPage() throws Exception {
		server.data.put("sysMessages", new JSONArray());
		MyInfoActivity info = systemTab();
		assertEquals(View.GONE, info.findViewById(R.id.lv_message).getVisibility());
		assertEquals(info.getString(R.string.empty_message), text(info, R.id.tv_empty));
		assertEquals(R.drawable.empty_message, backgroundRes(info.findViewById(R.id.iv_empty)));
	}

	@Test
	public void listOrMessageFailingToastsNoNet() throws Exception {
		MyInfoDetailActivity unknown = Robolectric.buildActivity(MyInfoDetailActivity.class,
				new android.content.Intent().putExtra("id", "99")).setup().get();
		waitForToast(unknown.getString(R.string.no_net_exception));
		assertEquals("", text(unknown, R.id.tv_title));

		server.setDown(true);
		MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
		info.findViewById(R.id.rl_system).performClick();
		waitForToast(info.getString(R.string.no_net_exception));
	}

	@Test
	public void homeBadgeShowsNewUntilEveryMessageIsRead() throws Exception {
		prefs().edit().putString(SharedPreferenceManager.PROJECT_ID, "5")
				.putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();
		// What the home settings icon stores when a logged-in user opens the message centre.
		prefs().edit().putString(SharedPreferenceManager.LAST_TIME, AESEncryptor.encrypt(
				"AES_KEY_PLACEHOLDER", String.valueOf(System.currentTimeMillis() / 1000))).commit();
		MyInfoActivity info = systemTab();
		open(info, 0);
		open(info, 1);

		ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		final View badge = home.get().findViewById(R.id.setImg);
		waitUntil(() -> backgroundRes(badge) == R.drawable.set_button_style_new);

		open(info, 2);
		home.pause().resume();
		waitUntil(() -> backgroundRes(badge) == R.drawable.set_button_style);
	}
}
