package com.ixberix.update;

import android.content.Context;

/**
 * 版本更新与推荐应用下载
 */
public class UpdateManager {

	public static boolean isNewVersion;

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateVersion() {
	}

	public void DownloadApkDialog(String url, String apkFileName) {
	}
}
