/*
 * Static wrappers around android.util.Log that send every message under one shared tag, plus a
 * helper that logs each parameter map with its URL and response text.
 */
package com.ixberix.utils;

import android.util.Log;

import java.util.List;
import java.util.Map;

public class MyLog {

	public static final boolean DEBUG = true;
	static String tag = "gdwx";

	public static void e(String msg) {
		// Appending "" turns a null msg into the text "null".
		Log.e(tag, msg + "");
	}

	public static void w(String msg) {
		Log.w(tag, msg + "");
	}

	public static void w(String msg, Exception e) {
		Log.w(tag, msg + "", e);
	}

	public static void i(String msg) {
		Log.i(tag, msg + "");
	}

	public static void d(String msg) {
		Log.d(tag, msg + "");
	}

	public static void v(String msg) {
		Log.v(tag, msg + "");
	}
	
	public static void showLog(List<Map<String,String>> listMap,String url,String json){
		for(int i=0;i<listMap.size();i++){
			Map<String,String> map=listMap.get(i);
			String tmp="";
			// Each pair adds key=value&, so {a=1} logs "a=1&" with a trailing ampersand.
			for (String string : map.keySet())
				tmp+=string+"="+map.get(string)+"&";
			MyLog.i("URL:"+url+"\n"+tmp+"\n"+json+"\n"+"-------------"+"\n");
		}
	}
}
