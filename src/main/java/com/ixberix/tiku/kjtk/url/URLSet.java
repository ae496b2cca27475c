/*
 * Builds every server endpoint as a constant from BASE. Because the fields are static final and
 * set when the class loads, changing the "kjtk.server" property afterwards changes none of them.
 * The endpoints are plain strings with no query part, and the request parameters are posted
 * separately by the callers.
 */
package com.ixberix.tiku.kjtk.url;

/**
 * 服务器接口地址。
 * The server root is a setting: the system property "kjtk.server" (for example
 * "http://localhost:8080"), read once when this class is loaded.
 */
public class URLSet {

	/**
	 * With the property missing, the default root is used; with BASE set to some root R,
	 * URL_REPORT is R followed by "/api/report".
	 */
	public static final String BASE = System.getProperty("kjtk.server", "http://localhost:8080");

	/** act=login, listHomeSubject and the other acts of the message centre share one entry */
	public static final String URL_NEW = BASE + "/api/new";
	/**
	 * URL_LOGIN and URL_GET_SUBJECT_LIST are the same string as URL_NEW, so they change together.
	 */
	public static final String URL_LOGIN = URL_NEW;
	public static final String URL_GET_SUBJECT_LIST = URL_NEW;
	public static final String URL_GET_PHONE = BASE + "/api/phone";
	public static final String URL_GET_SUBJECT_TYPE = BASE + "/api/subject_type";
	public static final String URL_GET_CONTINUE_EXAM = BASE + "/api/continue_exam";
	public static final String URL_MOLD_TEST = BASE + "/api/mold_test";
	public static final String URL_CREATE_PAPER = BASE + "/api/create_paper";
	public static final String URL_GET_PAPER = BASE + "/api/get_paper";
	public static final String URL_END_PAPER = BASE + "/api/end_paper";
	public static final String URL_SUBMIT_PAPER = BASE + "/api/submit_paper";
	public static final String URL_ERROR_QUESTION = BASE + "/api/error_question";
	public static final String URL_CANCLE_ERROR = BASE + "/api/cancel_error";
	public static final String URL_COLLECTION_QUESTION = BASE + "/api/collect";
	public static final String URL_ACCOUNTBOUND = BASE + "/api/account_bound";
	public static final String URL_DATA_LIST = BASE + "/api/data_list";
	public static final String URL_SUBMIT_DATA = BASE + "/api/submit_data";
	public static final String URL_HOT_APP_LIST = BASE + "/api/hot_apps";
	/** The upload folder: the home tab's ad pictures (advertPicUrl) are paths under it */
	public static final String URL_UPLOADS = BASE + "/Uploads/";
	/**
	 * Fixed download paths under BASE, not endpoints that take parameters.
	 */
	public static final String DOWN_APK = BASE + "/download/gdwx.apk";
	public static final String UPDATE_APK = BASE + "/download/tiku.apk";
	/** phone -> ret, desc, key: sends a verification code */
	public static final String URL_SEND_MSG = BASE + "/api/send_msg";
	/** phone, username, pwd, key, code -> ret, desc */
	public static final String URL_REGISTER = BASE + "/api/register";
	/** content, studentId, sessionId, source -> ret, desc */
	public static final String URL_FEEDBACK = BASE + "/api/feedback";
	/** The knowledge tree of a subject (chapters, sections, points with their counts) */
	public static final String URL_POINT_NODE = BASE + "/api/point_node";
	/** The report of a submitted paper */
	public static final String URL_REPORT = BASE + "/api/report";
	/** A question-error report (纠错) */
	public static final String URL_CORRECT = BASE + "/api/correct";
	/** -> ret, versionCode: the latest version of the app */
	public static final String URL_CHECK_VERSION = BASE + "/api/version";
	/** The student's papers in a subject, newest first (我的练习) */
	public static final String URL_EXERCISE_HISTORY = BASE + "/api/exercise_history";
	/** The student's wrong or collected questions in a subject by chapter and point, with counts */
	public static final String URL_EXERCISE_TREE = BASE + "/api/exercise_tree";
	/** A fresh unfinished copy of a submitted paper, to answer it again */
	public static final String URL_AGAIN_PAPER = BASE + "/api/again_paper";
	/** The ability assessment from the student's submitted papers in a subject */
	public static final String URL_ABILITY_ASSESS = BASE + "/api/ability_assess";
}
