/*
 * Application subclass that holds app-wide state. Static fields carry the current subject, login
 * mode, user key, webview target and the paper in progress; instance fields hold per-process data
 * such as the subject list and APK names. onCreate records the instance and initialises JPush and
 * the image loader. Screens register in a list through addActivity and removeActivity, and exit
 * finishes them all and ends the process.
 */
package com.ixberix.tiku.kjtk;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GdwxQuestionApplication extends Application {

    /** 当前科目及其子科目(一级目录到二级目录) */
    public static String subjectId;

    /**
     * Set in onCreate to the instance the system created. getInstance returns it and constructs
     * one with new only while it is still null.
     */
    private static GdwxQuestionApplication sInstance = null;
    /**
     * Created in the constructor. addActivity and exit read it and removeActivity removes from it.
     */
    private List<Activity> activitys = null;
    private List<Subject> subjectList = null;
    /**
     * 免费请求参数 -1,0,1
     * 
     */
    private String trial = "-1";
    /**
     * 0为手机登录，1为第三方登录
     */
    private static int state;

    /** 登录用户ID和手机IMEI的联合加密 */
    private static String userMd5UidMIEI;

    private String name;
    private String qqid;
    private String weibokey;
    public static String webviewUrl = "";
    public static String webviewTitle = "";

    public static String platfrom;
    /**
     * Static and shared by every screen, so whatever writes last wins.
     */
    public static Paper p;// 当前做的试卷的对象，便于解析时做特殊处理
    public static boolean welcomeActivity = true;// welcome是否启动，用来判断是否进入首页

    private int width;
    private int height;
    private String apkName;
    private String listPointNodes;
    private String recDownApkName;

    public String getRecDownApkName() {
        return recDownApkName;
    }

    public void setRecDownApkName(String recDownApkName) {
        this.recDownApkName = recDownApkName;
    }

    public String getListPointNodes() {
        return listPointNodes;
    }

    public void setListPointNodes(String listPointNodes) {
        this.listPointNodes = listPointNodes;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public GdwxQuestionApplication() {
        activitys = new ArrayList<Activity>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 极光推送
        sInstance = this;
        // sInstance is assigned before JPush starts, so getInstance already returns this object
        // during init.
        JPushInterface.init(this);

        // AsyncImageLoader获取缓存图片用
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // Initialises the shared ImageLoader singleton with default settings; it must run before
        // any ImageLoader use.
        ImageLoader.getInstance().init(configuration);

    }

    /**
     * Static int that starts at 0, which the field comment calls phone login, until setState
     * changes it.
     */
    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        GdwxQuestionApplication.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQQId() {
        return qqid;
    }

    public void setQQId(String qqid) {
        this.qqid = qqid;
    }

    public String getWeiboKey() {
        return weibokey;
    }

    public void setWeiboKey(String weibokey) {
        this.weibokey = weibokey;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        this.subjectList = subjectList;
    }

    /**
     * @return trial 免费申请 -1 未申请；0 申请失败; 1 申请成功
     */
    public String getTrial() {
        return trial;
    }

    /**
     * 申请申请领取试用
     * 
     * @param trial
     *            the trial to set
     */
    public void setTrial(String trial) {
        this.trial = trial;
    }

    public static String getUserMd5UidMIEI() {
        return userMd5UidMIEI;
    }

    public static void setUserMd5UidMIEI(String userMd5UidMIEI) {
        GdwxQuestionApplication.userMd5UidMIEI = userMd5UidMIEI;
    }

    public static GdwxQuestionApplication getInstance() {
        if (sInstance == null) {
            sInstance = new GdwxQuestionApplication();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // Both branches add. The contains check keeps each activity in the list at most once.
        if (activitys == null || activitys.size() == 0) {
            activitys.add(activity);
        } else if (!activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    /**
     * Called from onDestroy, so the list holds only screens that are still alive.
     */
    public void removeActivity(Activity activity) {
        // Removes the first matching entry and does nothing if the activity is absent.
        activitys.remove(activity);
    }

    // 卸载所有activity
    public void exit() {
        // Calls finish on every registered screen, then System.exit(0) ends the process straight
        // away.
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
        System.exit(0);
    }

}
