package com.ixberix.tiku.kjtk.activity;

public class LoginActivity extends BaseActivity {

	public static String mOpenId;
	public static String mAccessToken;
}
