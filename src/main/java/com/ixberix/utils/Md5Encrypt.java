package com.ixberix.utils;

/**
 * MD5摘要: 32 lowercase hex digits of the UTF-8 bytes, as SystemUtils.MD5.
 */
public class Md5Encrypt {

	public static String getMD5Str(String str) {
		return SystemUtils.MD5(str);
	}
}
