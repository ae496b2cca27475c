/*
 * checkUpdateVersion posts an empty form to the version URL in an AsyncTask and compares the
 * answer's versionCode with the installed one. DownloadApkDialog shows a confirm dialog;
 * confirming opens a non-cancellable progress dialog and starts an AsyncTask that streams the file
 * to external storage and reports percent. On the main thread it then dismisses the dialog and
 * either starts the installer or, unless cancelled, toasts a failure. mProgressBar,
 * mDownloadDialog and mCancelled are shared by the dialog callbacks and that task.
 */
package com.ixberix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixberix.tiku.kjtk.Cosnt;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新与推荐应用下载。DownloadApkDialog asks first, then downloads the APK with a progress bar
 * into the folder Cosnt.FILE_URL on external storage and hands it to the package installer.
 * checkUpdateVersion asks the server for the latest version and sets isNewVersion.
 */
public class UpdateManager {

	/** The server has a version above this app's versionCode (set by checkUpdateVersion). */
	public static boolean isNewVersion;

	private Context mContext;
	private ProgressBar mProgressBar;
	private AlertDialog mDownloadDialog;
	/** 取消下载 */
	private volatile boolean mCancelled;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Asks the server for the latest versionCode in the background and compares it with this
	 * app's. No answer leaves isNewVersion as it was.
	 */
	public void checkUpdateVersion() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// doPost gives null on any failure, which the check below skips.
				return DownloadManager.doPost(URLSet.URL_CHECK_VERSION, new ArrayList<Map<String, String>>());
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (result != null) {
						JSONObject o = new JSONObject(result);
						// ret 100 marks a usable answer; missing fields or bad JSON throw and are
						// caught below, also leaving isNewVersion unchanged.
						if (o.getInt("ret") == 100) {
							int current = mContext.getPackageManager()
									.getPackageInfo(mContext.getPackageName(), 0).versionCode;
							// Server 12 against installed 11 sets true; 11 or lower sets it back
							// to false.
							isNewVersion = o.getInt("versionCode") > current;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute((Void) null);
	}

	/**
	 * 询问是否下载应用，确定后下载并安装
	 * 
	 * @param url APK 地址
	 * @param apkFileName 保存的文件名，不含 ".apk"
	 */
	public void DownloadApkDialog(final String url, final String apkFileName) {
		new AlertDialog.Builder(mContext).setTitle("下载应用")
				.setMessage("该应用尚未安装，是否下载并安装？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(url, apkFileName);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showDownloadDialog(final String url, final String apkFileName) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_prgress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		// Reset for each download, since the flag stays true after a cancelled one.
		mCancelled = false;
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(v)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancelled = true;
					}
				}).show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + Cosnt.FILE_URL);
				File apk = new File(dir, apkFileName + ".apk");
				try {
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// -1 when the server sends no length; progress then stays at 0.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					// The flag is checked before every read, so a cancel stops the copy before the
					// next block.
					while (!mCancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// Computed as long so large files cannot overflow int: 3 MB of 6 MB gives
						// 50.
						publishProgress(total > 0 ? (int) (count * 100L / total) : 0);
					}
					out.close();
					in.close();
					conn.disconnect();
					if (!mCancelled) {
						return apk;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after a cancel or any exception, removing the partial file; delete
				// returns false without throwing when no file exists.
				apk.delete();
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgressBar.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				mDownloadDialog.dismiss();
				if (apk != null) {
					installApk(apk);
				} else if (!mCancelled) {
					Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute((Void) null);
	}

	/** 交给系统安装程序 */
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
