/*
 * Central list of preference key names plus one helper that opens the app's private preferences
 * file. Code reads and writes values by passing these constants as keys to the returned
 * SharedPreferences. Two places share a value only when they use the same constant.
 */
package com.ixberix.tiku.kjtk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreferecnce管理类
 * 
 *
 * 
 */
public class SharedPreferenceManager {
	// 常量
	public static final String SP_NAME = "gdwx";
	/**
	 * Unlike SP_NAME and the final constants further down, these keys are not final. Any code can
	 * reassign one at run time, and later lookups will then use the new key.
	 */
	public static String UID = "uid";
	public static String SESSION_ID = "sessionId";
	public static String SESSION_ID_MD5 = "sessionIdMd5";
	public static String LOGGED = "logged";
	public static String USER_NAME = "userName";
	public static String USER_IMG = "userImg";
	public static String WIFI_STATE = "wifi_STATE";
	public static String USERID_MD5UID = "UserMd5UidMIEI";
	public static String UPDATE_MESSAGE = "updateMessage";
	public static String SCHOOLE_PHONE_NUM = "schoolePhoneNum";
	public static String LOGIN_DATE = "login_date";
	public static String USER_PHONE = "user_phone";
	public static String MY_COURSE_ID = "myCourseIdList";
	public static String SUBJECT_ID = "subjectId";
	public static String SUBJECT_NAME = "subjectName";
	public static String PROJECT_ID = "projectId";
	public static String HELP = "help";
	public static String SUBJECT_LIST = "subject_list";
	public static String IS_SHOW_TK="ishowtk";
	public static String SCREEN_WIDTH="screen_width";
	public static String SCREEN_HIGHT="screen_height";
	public static String LAST_TIME="last_time";
	public static String MESSAGE_IDS = "message_ids";

	public static final String GdwxUid="gaodunUid";//用户uid
	public static final String USER_MAIL="mail";//保存用户邮箱到客户端
	public static final String PWD_STRENGTH="pwdStrength";//密码强度
	public static final String STUDENT_ID = "studentId";
	public static String IS_SHOW_COLLECT_GUIDE = "is_show_collect_guide";

	/**
	 * Every call asks for the same file name in MODE_PRIVATE, so all callers see one store that
	 * only this app can read.
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		return context.getSharedPreferences(SharedPreferenceManager.SP_NAME, Context.MODE_PRIVATE);
	}
}
