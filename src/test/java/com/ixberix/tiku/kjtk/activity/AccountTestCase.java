/*
 * Adds account helpers on top of ServerTestCase. It clears the third-party login statics before
 * each test and reads the app's preferences. It also drives the register screen with the code the
 * stub server recorded for the phone, so tests can start from a freshly registered, logged-in
 * user.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.ServerTestCase;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the account tests: a new user registers through the register screen. */
public abstract class AccountTestCase extends ServerTestCase {

	protected static final String PHONE = "13800001111";
	protected static final String PASSWORD = "abc123";

	@Before
	public void resetAccountStatics() {
		LoginActivity.mOpenId = null;
		LoginActivity.mAccessToken = null;
		GdwxQuestionApplication.platfrom = null;
	}

	protected static SharedPreferences prefs() {
		return SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Fills the form after asking for a code; the code is the one the server sent. */
	protected RegisterActivity fillRegisterForm(String phone, String nickName, String password)
			throws Exception {
		final RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		View v = reg.getWindow().getDecorView();
		type(v, R.id.phoneEditText, phone);
		reg.findViewById(R.id.btn_sendmsg).performClick();
		// The code is read from smsCodes only after this view shows, that is, once the send-code
		// step has shown its result on screen.
		waitUntil(() -> reg.findViewById(R.id.phoneNumberView).isShown());
		type(v, R.id.authCodeEditText, server.account.smsCodes.get(phone));
		type(v, R.id.usercounts, nickName);
		type(v, R.id.registerPwdEdText, password);
		((CheckBox) reg.findViewById(R.id.agreementCheckBox)).setChecked(true);
		return reg;
	}

	/** Registers a new user, who ends logged in. */
	protected void register(String phone, String nickName, String password) throws Exception {
		final RegisterActivity reg = fillRegisterForm(phone, nickName, password);
		reg.findViewById(R.id.btn_register).performClick();
		// Finishing is the only sign of success waited for. A rejected form leaves the screen
		// open, and waitUntil then fails after ten seconds.
		waitUntil(reg::isFinishing);
	}
}
