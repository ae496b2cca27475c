/*
 * Shows account details kept in preferences at login: the last login time, email and phone from
 * the AES-protected store, and the password strength from the plain one.
 */
package com.ixberix.tiku.kjtk.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;

/**
 * 账户安全：显示登录时保存的邮箱、密码强度、手机号和上次登录时间。
 */
public class AccountSecurityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_activity);
		addTextInTitle(R.string.account);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	protected void onResume() {
		// Read in onResume rather than onCreate, so values saved while another screen was on top
		// appear when the user returns.
		super.onResume();
		((TextView) findViewById(R.id.userLoginLastTime)).setText(
				getAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, ""));
		((TextView) findViewById(R.id.userMail)).setText(
				getAESSharedPreData(this, SharedPreferenceManager.USER_MAIL, ""));
		// An empty stored phone, or none stored at all, shows the null_phone text instead of a
		// blank.
		String phone = getAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, "");
		((TextView) findViewById(R.id.userPhoneNumber)).setText(
				phone.length() == 0 ? getString(R.string.null_phone) : phone);
		((TextView) findViewById(R.id.userPwdStrengthen)).setText(
				getSharedPreData(this, SharedPreferenceManager.PWD_STRENGTH, ""));
	}
}
