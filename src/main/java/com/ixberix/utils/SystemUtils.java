/*
 * Static helpers shared across screens: dialog dismissing, MD5, shared-preference access with
 * optional AES encryption, date text, screen size, a double-click guard and input checks. The AES
 * pair wraps the plain get and set, which both use the preferences SharedPreferenceManager
 * returns, so encrypted and plain values sit side by side under ordinary keys.
 */
package com.ixberix.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixberix.tiku.kjtk.SharedPreferenceManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 系统工具类
 */
public class SystemUtils {

	/** The key BaseActivity uses for its encrypted preferences. */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	/** Two clicks closer than this count as one. */
	private static final long DOUBLE_CLICK_MS = 800;
	/**
	 * Shared by every caller in the process, so a click on one button can block a click on another
	 * inside the window.
	 */
	private static long lastClickTime;

	/** Null-safe: dismisses the dialog only when it is showing. */
	public static void dismissProgressDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 32 lowercase hex digits of the MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// & 0xff makes the byte unsigned and %02x pads it, so 0x0a gives "0a" and every
				// digest has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** As BaseActivity.getAESSharedPreData: a value that does not decrypt is returned as stored. */
	public static String getAESSharedPreData(Context context, String key, String defaultValue) {
		// A missing key gives defaultValue, which is decrypted too; a plain default comes back
		// unchanged through the catch.
		String value = getSharedPreData(context, key, defaultValue);
		if (value != null) {
			try {
				value = AESEncryptor.decrypt(AES_KEY, value);
			} catch (Exception e) {
				// stored in plain text
			}
		}
		return value;
	}

	/** As BaseActivity.setAESSharedPreData: if encryption fails the key is removed. */
	public static void setAESSharedPreData(Context context, String key, String value) {
		String encrypted = null;
		try {
			// A null value throws inside encrypt, so storing null also removes the key.
			encrypted = AESEncryptor.encrypt(AES_KEY, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSharedPreData(context, key, encrypted);
	}

	public static String getSharedPreData(Context context, String key, String defaultValue) {
		return SharedPreferenceManager.getSharedPreferences(context).getString(key, defaultValue);
	}

	/** A null value removes the key. */
	public static void setSharedPreData(Context context, String key, String value) {
		SharedPreferenceManager.getSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getLocalSystemDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** True when called again within DOUBLE_CLICK_MS of the previous call. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// The first call compares with 0 and is never fast; every call restarts the window, so
		// calls at 500 and 1000 ms after a first give true, true.
		boolean fast = now - lastClickTime < DOUBLE_CLICK_MS;
		lastClickTime = now;
		return fast;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/** A mobile number: 1 followed by ten digits, as BaseActivity.isCellphone. */
	public static boolean Cellphone(String str) {
		return str != null && Pattern.matches("1[0-9]{10}", str);
	}

	/** True when the name holds anything but letters (Chinese included), digits and spaces. */
	public static boolean isIllegalChar(String str) {
		// An empty string passes, as * allows zero characters; null throws from Pattern.matches.
		return !Pattern.matches("[\\p{L}\\p{N} ]*", str);
	}
}
