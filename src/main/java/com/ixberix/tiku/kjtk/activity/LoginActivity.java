/*
 * Logs in with a trimmed account and an untrimmed password. The login button checks that both are
 * filled and calls accessNetwork. downloadData then passes them, the stored subject id and mTrial
 * to login(). saveLoginData stores the phone and login time after the base class's save, and the
 * register link opens RegisterActivity for a result.
 */
package com.ixberix.tiku.kjtk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

/**
 * 登录：账号（手机号或邮箱）和密码。The extra "trial" comes as an int (FragmentFirst) or as a String
 * ("-1", "1"); login() opens the main screen for -1 and otherwise closes this screen. A
 * registration started here that ends logged in closes this screen too.
 */
public class LoginActivity extends BaseActivity {

	/** 第三方登录的 openid 和 access token，绑定账号时使用 */
	public static String mOpenId;
	public static String mAccessToken;

	/**
	 * Request code that onActivityResult matches to pick out the registration result.
	 */
	private static final int REQUEST_REGISTER = 1;

	private EditText mAccountsEditText;
	private EditText mPasswordEditText;
	private int mTrial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		addTextInTitle(R.string.login);
		Object trial = getIntent().getExtras() == null ? null : getIntent().getExtras().get("trial");
		// Going through toString and parseInt accepts both the int form and the String form, e.g.
		// 1 or "-1". No extra gives 0, and a non-numeric String throws here.
		mTrial = trial == null ? 0 : Integer.parseInt(trial.toString());
		mAccountsEditText = (EditText) findViewById(R.id.usercounts);
		mPasswordEditText = (EditText) findViewById(R.id.userPassword);
		setEditTextClear(mAccountsEditText, mPasswordEditText);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register_new_account_textView).setOnClickListener(this);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each clear icon empties only its own field.
		case R.id.image_clear:
			mAccountsEditText.setText("");
			break;
		case R.id.pwd_clear:
			mPasswordEditText.setText("");
			break;
		case R.id.btn_login:
			if (TextUtils.isEmpty(account()) || TextUtils.isEmpty(password())) {
				mToastManager.show(R.string.prompt_info_unfilled);
			} else {
				mProgressDialog.setMessage(getString(R.string.loging));
				accessNetwork();
			}
			break;
		case R.id.btn_register_new_account_textView:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void downloadData() {
		String subjectId = getAESSharedPreData(this, SharedPreferenceManager.SUBJECT_ID, "");
		login(account(), password(), subjectId, this, mTrial);
	}

	/** Also keeps the phone number logged in with and the time, for the account security screen. */
	@Override
	protected void saveLoginData() {
		super.saveLoginData();
		// The account is stored as the phone only when isCellphone accepts it, so an email login
		// keeps any phone stored earlier.
		if (isCellphone(account())) {
			setAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, account());
		}
		// Saved on every login; the account security screen shows it as the last login time.
		setAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, getLocalSystemDate());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			finish();
		}
	}

	private String account() {
		// Trimmed, unlike the password, whose spaces are sent as typed.
		return mAccountsEditText.getText().toString().trim();
	}

	private String password() {
		return mPasswordEditText.getText().toString();
	}
}
