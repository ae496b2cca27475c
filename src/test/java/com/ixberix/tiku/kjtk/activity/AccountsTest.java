/*
 * Drives the login, register and bind-account screens against the stub server and checks three
 * things after each click. These are the toast shown, the preferences saved (some read back
 * decrypted through SystemUtils), and the accounts and sessions the server then holds. Field
 * checks happen synchronously on the click, while server replies are awaited with waitForToast or
 * waitUntil.
 */
package com.ixberix.tiku.kjtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.stub.StubServer;
import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.utils.Md5Encrypt;
import com.ixberix.utils.SystemUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, bind an account. */
public class AccountsTest extends AccountTestCase {

	/**
	 * Reads a preference the app stores encrypted, giving null when the key is absent.
	 */
	private static String aes(String key) {
		return SystemUtils.getAESSharedPreData(RuntimeEnvironment.getApplication(), key, null);
	}

	/** Clicks with one field changed, expects the prompt, then puts the field back. */
	private static void expectPrompt(Activity a, int field, String value, int button, String prompt) {
		EditText e = (EditText) a.findViewById(field);
		String before = e.getText().toString();
		e.setText(value);
		a.findViewById(button).performClick();
		assertEquals(prompt, ShadowToast.getTextOfLatestToast());
		e.setText(before);
	}

	/**
	 * Built from the given intent so each test can pass its own trial extra, then filled in.
	 */
	private LoginActivity loginScreen(Intent intent, String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login.getWindow().getDecorView(), R.id.usercounts, account);
		type(login.getWindow().getDecorView(), R.id.userPassword, password);
		return login;
	}

	@Test
	public void registerWithCodeFromServerLogsInAndClosesLogin() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_register_new_account_textView).performClick();
		// The link starts the register screen, but fillRegisterForm builds its own
		// RegisterActivity. The intent is kept so the result can be fed back later.
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

		RegisterActivity reg = fillRegisterForm(PHONE, "小会", PASSWORD);
		assertTrue(((TextView) reg.findViewById(R.id.phoneNumberView)).getText().toString().contains(PHONE));
		reg.findViewById(R.id.btn_register).performClick();
		waitUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("小会", server.account.byAccount(PHONE).getString("nickname"));
		assertEquals("true", prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertEquals("小会", aes(SharedPreferenceManager.USER_NAME));

		// Delivering RESULT_OK for the register intent is what makes the login screen close
		// itself.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksItsFieldsAndShowsServerDescForWrongCode() throws Exception {
		RegisterActivity reg = fillRegisterForm(PHONE, "小会", PASSWORD);
		int go = R.id.btn_register;
		// Each prompt comes from one bad field: a 10-digit phone, a 5-digit code, an empty
		// nickname, and passwords of 5 and 21 characters. The 6-character PASSWORD passes.
		expectPrompt(reg, R.id.phoneEditText, "2380000111", go, reg.getString(R.string.prompt_phone_error));
		expectPrompt(reg, R.id.authCodeEditText, "12345", go, reg.getString(R.string.authcodelength));
		expectPrompt(reg, R.id.usercounts, "", go, reg.getString(R.string.prompt_user_nicknamelong));
		expectPrompt(reg, R.id.registerPwdEdText, "12345", go, reg.getString(R.string.prompt_user_passwordlong));
		expectPrompt(reg, R.id.registerPwdEdText, "123456789012345678901", go,
				reg.getString(R.string.prompt_user_passwordlong));
		((CheckBox) reg.findViewById(R.id.agreementCheckBox)).setChecked(false);
		reg.findViewById(go).performClick();
		assertEquals(reg.getString(R.string.argHint), ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.agreementCheckBox)).setChecked(true);

		String code = server.account.smsCodes.get(PHONE);
		// Picks a code that differs from the one sent: if the server sent 000000, 111111 is typed,
		// otherwise 000000.
		type(reg.getWindow().getDecorView(), R.id.authCodeEditText, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(go).performClick();
		// The toast is the server's own description, and afterwards no account exists for the
		// phone.
		waitForToast("验证码错误");
		assertNull(server.account.byAccount(PHONE));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginChecksPasswordOnServerAndOpensMainForStringTrial() throws Exception {
		register(PHONE, "小会", PASSWORD);
		JSONObject user = server.account.byAccount(PHONE);
		String oldSession = user.getString("sessionId");
		// Only the subject id is kept, so the login has to succeed from the server alone, and the
		// main screen gets its subject from this preference.
		prefs().edit().clear().putString(SharedPreferenceManager.SUBJECT_ID, "51").commit();

		// Here trial is the String "-1"; the int-trial test passes the int 2 instead.
		LoginActivity login = loginScreen(new Intent().putExtra("trial", "-1"), PHONE, "");
		// With an account typed the clear icon is shown, and an empty password fails locally
		// before any request.
		assertEquals(View.VISIBLE, login.findViewById(R.id.image_clear).getVisibility());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.prompt_info_unfilled), ShadowToast.getTextOfLatestToast());

		type(login.getWindow().getDecorView(), R.id.userPassword, "wrong99");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("账号或密码错误");
		assertNull(prefs().getString(SharedPreferenceManager.LOGGED, null));

		type(login.getWindow().getDecorView(), R.id.userPassword, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The main screen starts only after the reply, so the test peeks until it appears and then
		// takes it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("51", main.getStringExtra("subjectId"));
		assertEquals("true", prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertEquals(user.getString("studentId"), aes("studentId"));
		assertEquals(user.getString("img"), aes(SharedPreferenceManager.USER_IMG));
		assertEquals("中", prefs().getString(SharedPreferenceManager.PWD_STRENGTH, null));
		// Logging in issues a new session: the stored one is known to the server, and the one from
		// registration no longer is.
		assertNotNull(server.sessionUser(aes("studentId"), aes(SharedPreferenceManager.SESSION_ID)));
		assertNull(server.sessionUser(aes("studentId"), oldSession));
	}

	@Test
	public void successReplyWithoutUserIsShownAsFailure() throws Exception {
		// A success code whose data holds no user must not count as a login. The app shows its
		// network-error text, saves nothing and opens no screen.
		server.route("act:login", p -> StubServer.ret(100, "登录成功").put("data", "{}").toString());
		LoginActivity login = loginScreen(new Intent().putExtra("trial", "-1"), PHONE, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast(login.getString(R.string.no_net_exception));
		assertNull(prefs().getString(SharedPreferenceManager.LOGGED, null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginWithIntTrialClosesEvenWhenTheDeviceIdIsDenied() throws Exception {
		register(PHONE, "小会", PASSWORD);
		prefs().edit().clear().commit();
		Context app = RuntimeEnvironment.getApplication();
		// The login must still succeed with the phone-state permission denied; the id hash checked
		// below is built from studentId and ANDROID_ID.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);

		LoginActivity login = loginScreen(new Intent().putExtra("trial", 2), PHONE, PASSWORD);
		login.findViewById(R.id.image_clear).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.usercounts)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.usercounts, PHONE);
		login.findViewById(R.id.btn_login).performClick();
		// With an int trial the login screen closes instead of opening the main screen, and the
		// app state becomes 5.
		waitUntil(login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(5, GdwxQuestionApplication.getState());
		String studentId = server.account.byAccount(PHONE).getString("studentId");
		String androidId = android.provider.Settings.Secure.getString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The stored USERID_MD5UID is the MD5 of studentId followed directly by the ANDROID_ID
		// string.
		assertEquals(Md5Encrypt.getMD5Str(studentId + androidId),
				prefs().getString(SharedPreferenceManager.USERID_MD5UID, null));
	}

	@Test
	public void bindRegisteredAccountLogsInAndOpensSettings() throws Exception {
		register(PHONE, "小会", PASSWORD);
		prefs().edit().clear().commit();
		// The bind request carries these statics, as the openid and platform on the server record
		// checked below show.
		LoginActivity.mOpenId = "openid-7";
		LoginActivity.mAccessToken = "token-7";
		GdwxQuestionApplication.platfrom = "weixin";

		BindAccountActivity bind = Robolectric.setupActivity(BindAccountActivity.class);
		bind.findViewById(R.id.registed_bind).performClick();
		// Choosing to bind an existing account hides the choice layout and leaves the account
		// form.
		assertEquals(View.GONE, bind.findViewById(R.id.bindOrRegLayoutView).getVisibility());
		type(bind.getWindow().getDecorView(), R.id.bindAccountsText, PHONE);
		type(bind.getWindow().getDecorView(), R.id.bindPwdText, PASSWORD);
		bind.findViewById(R.id.bindConfimBtn).performClick();
		waitForToast(bind.getString(R.string.bind_success));

		// The bind screen then opens settings, which shows the nickname given at registration.
		SettingActivity settings = next(bind, SettingActivity.class);
		assertEquals("小会", ((TextView) settings.findViewById(R.id.userAccounts)).getText().toString());
		JSONObject user = server.account.byAccount(PHONE);
		assertEquals("openid-7", user.getString("openid"));
		assertEquals("weixin", user.getString("platform"));
		// The app's stored session is the one the server now holds for the user.
		assertEquals(user.getString("sessionId"), aes(SharedPreferenceManager.SESSION_ID));
	}

	@Test
	public void bindChecksItsFieldsAndShowsServerDesc() throws Exception {
		BindAccountActivity bind = Robolectric.setupActivity(BindAccountActivity.class);
		bind.findViewById(R.id.registed_bind).performClick();
		int go = R.id.bindConfimBtn;
		type(bind.getWindow().getDecorView(), R.id.bindPwdText, PASSWORD);
		// The checks run in order. Blank spaces count as unfilled, a 34-character address is too
		// long, and an 11-digit number is not accepted as an address. The field is then set to a
		// valid address before the password check.
		expectPrompt(bind, R.id.bindAccountsText, "  ", go, bind.getString(R.string.prompt_info_unfilled));
		expectPrompt(bind, R.id.bindAccountsText, "a234567890123456789012@example.com", go,
				bind.getString(R.string.prompt_user_mailboxlong));
		expectPrompt(bind, R.id.bindAccountsText, "23800001111", go, bind.getString(R.string.prompt_email_error));
		type(bind.getWindow().getDecorView(), R.id.bindAccountsText, "me@example.com");
		expectPrompt(bind, R.id.bindPwdText, "12345", go, bind.getString(R.string.prompt_user_passwordlong));

		// All fields now pass, but no user has that address, so the server refuses and nothing is
		// logged in.
		bind.findViewById(go).performClick();
		waitForToast("账号或密码错误");
		assertNull(prefs().getString(SharedPreferenceManager.LOGGED, null));
		// Back from the form returns to the choice layout instead of closing the screen.
		bind.onBackPressed();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.bindOrRegLayoutView).getVisibility());
		assertFalse(bind.isFinishing());
	}
}
