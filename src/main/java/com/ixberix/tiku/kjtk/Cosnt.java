/*
 * App-wide constants: string keys and actions passed between screens, int codes naming screens and
 * buttons, question-type codes, and short status strings compared with values from elsewhere.
 */
package com.ixberix.tiku.kjtk;

public class Cosnt {

	/**
	 * Free-text keys. Each is compared by its exact string value, so renaming a value changes
	 * which receivers match.
	 */
	public static final String EXIT = "exitApp";
	public static final String MAKING_A_CALL = "call";
	public static final String DOWNLOAD_BUTTON = "downloadButton";
	public static final String DOWNLOAD_CONDITION = "downloadCondition";
	/**
	 * Screen and button codes from here through VIEW_EXERCISE_HISTORY take the distinct values 1
	 * to 19. QT_ and download codes below reuse 0 to 5, so an int only has meaning together with
	 * the constant group it is checked against.
	 */
	public static final int NOOPSYCHE_ACTIVITY = 1;
	public static final int KNOWLEDGE_POINT_ACTIVITY = 2;
	public static final int PASTEXAM_ACTIVITY = 3;
	public static final int GROUP_ACTIVITY = 4;
	public static final int BTN_EXAM_ALL = 8;
	public static final int BTN_EXAM_ERROR = 7;
	public static final int ATV_CORRECT = 6;
	public static final int ATV_CHOOSE_QUESTION_TYPE = 5;
	public static final int ATV_HISTORY_ANALYSIS = 10;
	public static final int ATV_EX_REPORT = 13;
	public static final int BTN_CONTINUE = 11;
	public static final int BTN_AGAIN = 12;
	public static final int BTN_MOLD_ERROR = 15;
	public static final int BTN_MOLD_ALL = 16;
	public static final int VIEW_ERROR_EXER = 14;
	public static final int VIEW_COLLECT_FIF = 19;
	public static final int VIEW_COLLECT = 17;
	public static final int VIEW_ERROR_FIF = 18;
	public static final int VIEW_EXERCISE_HISTORY = 9;
	
	/**
	 * Download state codes 0 and 1.
	 */
	public static final int DOWNLOADING = 0;// 是否在下载中
	public static final int IS_DOWNLOAD = 1;// 是否暂停下载

	// 题的类型
	public static final int QT_SINGLE = 1;// 单选
	/**
	 * Question-type codes run from 1 to 5 in the order single, multiple, judge, short answer,
	 * comprehensive.
	 */
	public static final int QT_MULTIPLE = 2;// 多选
	public static final int QT_JUDGE = 3;// 判断
	public static final int QT_SHORT_ANSWER = 4;// 简答
	public static final int QT_COMPREHENSIVE = 5;// 综合

	/**
	 * Existence flags "0" and "1" match the type codes in CollectionAndErrorExercises.
	 */
	public static final String TYPE_IS_EXIST = "0";// 是否存在
	public static final String TYPE_INEXISTENCE = "1";// 不存在
	public static final String TYPE_NONE_CLASS = "2";//无课程类型

	/**
	 * String codes repeat across groups: "2" is used for collect folder, wrong-question download,
	 * phone edit and wrong. A value must be compared with the constant from its own group.
	 */
	public static final String MY_EXER_COLLECT = "2";// 标识收藏题文件夹
	public static final String MY_EXER_ERROR = "3";// 标识错题文件夹
	public static final String WRONG_QUESTION = "2";// 标识下载错题
	public static final String EDIT_PWD = "1";// 标识修改密码
	public static final String EDIT_PHONE_NUMBER = "2";// 标识微信啊登录后修改绑定手机号
	public static final String OTHER_LOGIN = "OtherLogin";
	public static final String REG_BTN = "register";
	public static final String COURSE_COMMENT = "courseComment";//课程评论
	
	/**
	 * Answer states "0" to "3". COLLECT shares "3" with SUBJECTIVE, and COLLECT_DO_NOT shares "1"
	 * with RIGHT.
	 */
	public static final String WRONG = "2";
	public static final String RIGHT = "1";
	public static final String SUBJECTIVE = "3";
	public static final String NO_DOES = "0";
	public static final String COLLECT = "3";
	public static final String COLLECT_DO_NOT = "1";

	public static final String REG_SUCCEED = "registerSucceed";
	public static final String LOGIN = "login";
	public static final String COURSE_SERIES = "courseSeries";// 课程列表
	public static final String EDIT_BTN = "editBtn";
	public static final String UPDATE_NEW_VERSION = "updateNewVersion";// 升级新版本
	public static final String FEED_BACK = "feedBack";// 意见反馈

	/**
	 * FILE_URL starts with a slash, but IMG_CATCH_URL does not, so a base directory must be joined
	 * to it with a separator.
	 */
	public static final String FILE_URL = "/Android/data/Gdwx/";// 要下载放的地址

	public static final String IMG_CATCH_URL = "Android/data/com.ixberix.tiku/ImgCache"; // 图片要处放的地址
	// 是否完成考试
	public static final String FINISH_EXAM = "1";

	/*
	 * 视频状态分类
	 */
	public static final String CONTINUE_COURSE = "continueCourse";// 继续缓存
	public static final String WRONG_QUESTION_CANCLE = "1";// 取消错题下载

	/* 试听界面 */
	public static final String TEST_COURSE = "testListenCourse";// 试听界面
	public static final String NONSUPPORT_TESTING = "nonsupportTesting";
}
