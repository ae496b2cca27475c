/*
 * Gives every screen that extends it a common base: registration with the application, a title bar
 * with an optional back button, a waiting dialog, toasts, encrypted preference access, login and
 * logout, and handling of server error codes. onCreate runs the onCreateAttribute hook and reads
 * the project id, session id and school phone number. setContentView then builds the waiting
 * dialog and the title bar from the options that hook set, so a subclass must call it after
 * super.onCreate. Network work goes through accessNetwork into the subclass's downloadData. Error
 * replies go through getWrongLoginInfo, which can log out, go back or show the service-expired
 * dialog. login runs on a background task and, on success, saves the user through saveLoginData
 * into encrypted preferences.
 */
package com.ixberix.tiku.kjtk.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.User;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyDialog;
import com.ixberix.tiku.kjtk.view.MyWatingDialog;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.AESEncryptor;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.Md5Encrypt;
import com.ixberix.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 界面基类，初始化一些基类，
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** ProgressDialog */
	protected MyWatingDialog mProgressDialog;

	protected String desc;
	/**
	 * Filled by login's background task only when the reply has ret 100, and read by
	 * saveLoginData. A failed login leaves any earlier value in place.
	 */
	protected User user;

	// 学校电话号码
	protected String gdwxPhoneNumber;

	/** ToastManager */
	protected ToastManager mToastManager;

	/** RelativeLayout - 自定义标题 */
	protected RelativeLayout mRelativeLayoutTitle;
	/** 后退按钮 */
	protected ImageButton mBackButton;
	/**
	 * Decrypted copies of the stored session and project ids. They are read again on every
	 * onResume, so a login made in another screen is picked up when the user returns here.
	 */
	protected String sessionId;
	protected String projectId;

	// 服务到期
	private MyDialog expireDialog;
	/**
	 * Set to true only when getWrongLoginInfo handles a ret of 108. It is never reset in this
	 * class.
	 */
	protected boolean isExpire;

	/**
	 * Created in onCreate and handed to onCreateAttribute before setContentView reads
	 * mAddBackButton. Calling setContentView before super.onCreate would find it null.
	 */
	private BaseAttribute mBaseAttribute;

	/**
	 * Sends the title back button through onBackPressed, so it gets the same dialog dismissal and
	 * slide-right animation as the hardware back key.
	 */
	private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list holds only live
		// screens.
		GdwxQuestionApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs the hook before any layout exists, so a subclass can turn on mAddBackButton before
		// setContentView reads it.
		onCreateAttribute(mBaseAttribute = new BaseAttribute());
		mToastManager = new ToastManager(getApplicationContext());
		gdwxPhoneNumber = SharedPreferenceManager.getSharedPreferences(this)
				.getString(SharedPreferenceManager.SCHOOLE_PHONE_NUM,
						"4000000001");
		projectId = getAESSharedPreData(this,
				SharedPreferenceManager.PROJECT_ID, "");
		// The server is asked only while the stored number is still the read default. The fetch
		// stores either the reply or a different fixed value, so later launches skip it even after
		// a failure. This instance keeps the default, because the task does not update the field.
		if (gdwxPhoneNumber.equals("4000000001")) {
			// 从服务器读取学校电话号码
			getSchoolePhoneNum();
		}
		sessionId = getAESSharedPreData(this,
				SharedPreferenceManager.SESSION_ID, "");

		// Built once, with the phone number read at this moment formatted into its message. Its
		// confirm button opens the dialer and then leaves the screen.
		expireDialog = new MyDialog(this, R.style.dialog,
				new MyDialog.OnConfirmClickListener() {
					@Override
					public void confirm() {
						callPhone();
						onBackPressed();
					}
				}, getString(R.string.btn_call), getString(R.string.btn_cancel),
				String.format(getString(R.string.show_sorry), gdwxPhoneNumber),
				true);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The waiting dialog is created here rather than in onCreate. accessNetwork and
		// onBackPressed use it, so both need setContentView to have run first.
		mProgressDialog = new MyWatingDialog(this);
		mProgressDialog.setIndeterminate(false);
		// 不可取消
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The layout must contain a view with id viewTitle. The back button, addTextInTitle and
		// addImgButtonInTitleRight all add their views to it.
		mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.viewTitle);
		if (mBaseAttribute.mAddBackButton) {
			ImageButton btn = (ImageButton) LayoutInflater.from(this).inflate(
					R.layout.title_backbutton, null);
			btn.setOnClickListener(backButtonClickListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_LEFT);
			mRelativeLayoutTitle.addView(btn, lp);
			this.mBackButton = btn;
		}
	}

	/**
	 * 错误信息提示和处理
	 * 
	 * @param strRet
	 */
	protected void getWrongLoginInfo(String strRet) {// 请求的错误码
		try {
			if (strRet != null) {
				// Expects JSON with an int "ret" and an optional "desc". If "ret" is missing, a
				// JSONException is caught and printed, and no toast is shown. For example
				// {"ret":107,"desc":"x"} toasts x and goes back.
				JSONObject json = new JSONObject(strRet);
				int ret = json.getInt("ret");
				String desc = null;
				if (!json.isNull("desc")) {
					desc = json.getString("desc");
				}
				switch (ret) {
				// Another login took this account: the stored login state is cleared, the login
				// screen opens, and desc is shown, which may be null when the reply had none.
				case 105:// 挤号
					Intent i = new Intent();
					commitLoginOut();
					startActivity(i, LoginActivity.class);
					mToastManager.show(desc);
					break;
				case 106:
					break;
				case 107:
					mToastManager.show(desc);
					onBackPressed();// 直接返回上一界面
					break;
				// Marks the service as expired and shows the dialog. The screen is finished and
				// the main screen opened unless the local class name equals the given string.
				case 108:// 服务到期
					isExpire = true;
					showExpire();
					if (!getLocalClassName().equals(
							"com.ixberix.tiku.library.activity.ChooseQuestionTypeActivity")) {
						finish();
						Intent intent = new Intent();
						startActivity(intent, MainFragmentActivity.class);
					}
					break;
				default:
					mToastManager.show(getString(R.string.no_net_exception));// 假数据返回错误
					break;
				}
			} else {
				mToastManager.show(getString(R.string.no_net_exception));// 网络出错
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void showExpire() {
		// Keeps repeated expiry replies from stacking several copies of the same dialog.
		if (!expireDialog.isShowing()) {
			expireDialog.show();
		}
	}

	/**
	 * Options a subclass sets inside onCreateAttribute. The back-button flag is the only one, and
	 * it is off by default.
	 */
	protected static class BaseAttribute {
		/** 是否添加后退按钮 */
		boolean mAddBackButton = false;
	}

	protected void onCreateAttribute(BaseAttribute attribute) {

	}

	/**
	 * Called by accessNetwork after the waiting dialog is shown. An override is expected to start
	 * its own request and dismiss that dialog when done.
	 */
	protected void downloadData() {

	}

	protected void showData() {

	}

	protected void accessNetwork() {
		// When offline, only a toast is shown: neither the dialog nor downloadData runs.
		if (DownloadManager.isNetworkAvailable(getApplicationContext())) {
			mProgressDialog.show();
			downloadData();
		} else {
			mToastManager.show(R.string.no_net);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		projectId = getAESSharedPreData(this,
				SharedPreferenceManager.PROJECT_ID, "");
		sessionId = getAESSharedPreData(this,
				SharedPreferenceManager.SESSION_ID, "");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the waiting dialog before the window goes away, then leaves the application's
		// activity list.
		SystemUtils.dismissProgressDialog(mProgressDialog);
		GdwxQuestionApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 重新登录
	 * 
	 * @param accounts
	 * @param password
	 * @param subjectId
	 * @param context
	 * @param isTrial
	 */
	public void login(final String accounts, final String password,
			final String subjectId, final Context context, final int isTrial) {
		// ret starts at 0 and is set back to 0 on any parse failure, so a null response or a bad
		// reply ends in the default branch. There, a null loginDesc gives the generic network
		// message.
		new AsyncTask<Void, Void, String>() {

			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
			// background work completes.
			private int ret;
			private String loginDesc;

			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> eMap = new HashMap<String, String>();
				// 登录参数：act，account，password，source
				eMap.put("act", "login");
				eMap.put("account", accounts);
				eMap.put("password", password);
				eMap.put("source", "15");
				list.add(eMap);
				// Blocking POST made on the background thread. A null reply skips parsing, so ret
				// stays 0.
				String strRet = DownloadManager.doPost(URLSet.URL_LOGIN, list);
				String result = "";
				if (strRet != null) {
					try {
						JSONObject jsonObject = new JSONObject(strRet);
						ret = jsonObject.getInt("ret");
						// getString throws when "desc" is absent. Even a ret 100 reply then falls
						// into the catch, which resets ret to 0 and shows the network error.
						loginDesc = jsonObject.getString("desc");
						if (ret == 100) {
							String data = jsonObject.getString("data");
							JSONObject subObject = new JSONObject(data);
							String userInfo = subObject.getString("userInfo");
							JSONObject userObject = new JSONObject(userInfo);
							user = new User(userObject.getString("nickname"),
									userObject.getInt("studentId"),
									userObject.getString("sessionId"),
									userObject.getString("uid"),
									userObject.getString("email"),
									userObject.getString("img"));
							// The optional "ishowtk" flag sits at the top level of the reply and
							// is stored without encryption.
							if (!jsonObject.isNull("ishowtk")) {
								String ishowtk = jsonObject
										.getString("ishowtk");
								setSharedPreData(context,
										SharedPreferenceManager.IS_SHOW_TK,
										ishowtk);
							}
						}
						result = loginDesc;
					} catch (Exception e) {
						ret = 0;
						loginDesc = null;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				switch (ret) {
				// Success path: hides the keyboard, saves the user, sets application state 5, and
				// stores the mail (encrypted) and the password strength label (plain).
				case 100:
					hiddenInputMethod();
					mToastManager.show(getString(R.string.login_success));
					if (user != null) {
						saveLoginData();
					}
					// 登陆成功设置状态模式
					GdwxQuestionApplication.setState(5);

					setAESSharedPreData(context, "mail", user.getmMail());
					// The label comes from the plain password, e.g. "abc123" gives 中, as traced in
					// checkPassword.
					String strength = checkPassword(password);
					setSharedPreData(context, "pwdStrength", strength);
					// With isTrial -1 the main screen opens with subjectId as an extra. Any other
					// value just finishes, returning to the previous screen.
					if (isTrial == -1) {
						Intent i = new Intent();
						i.putExtra("subjectId", subjectId);
						i.setClass(context, MainFragmentActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.push_right_out,
								R.anim.push_right_in);
					} else {
						finish();
					}

					break;
				default:
					if (loginDesc == null) {
						mToastManager.show(getString(R.string.no_net_exception));// 网络出错
					} else {
						mToastManager.show(loginDesc);
					}
					break;
				}
				SystemUtils.dismissProgressDialog(mProgressDialog);
			}
		}.execute(new Void[] { null });
	}

	/**
	 * 保存数据
	 */
	protected void saveLoginData() {
		// LOGGED is stored as the plain string "true", while the identity values below are stored
		// encrypted.
		setSharedPreData(this, SharedPreferenceManager.LOGGED, "true");
		String sessionId = user.getmSessionId();
		String userName = user.getmUserName();
		String uid = user.getmUid();
		int userId = user.getmUserId();
		String userImg = user.getmUserImg();
		String userid = String.valueOf(userId);
		setAESSharedPreData(this, "studentId", userid);
		setAESSharedPreData(this, SharedPreferenceManager.UID, String.valueOf(uid));
		setAESSharedPreData(this, SharedPreferenceManager.SESSION_ID, sessionId);
		setAESSharedPreData(this, SharedPreferenceManager.USER_NAME, userName);
		setAESSharedPreData(this, SharedPreferenceManager.USER_IMG, userImg);
		// Hashes the user id followed by the device id from getMIEI. For user 42 and device id
		// "abc" the input is "42abc". The hash goes to the application and to plain preferences.
		String userMd5 = Md5Encrypt.getMD5Str(new StringBuilder(String.valueOf(userId))
				.append(getMIEI()).toString());
		GdwxQuestionApplication.setUserMd5UidMIEI(userMd5);
		SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.USERID_MD5UID, userMd5).commit();
	}

	/**
	 * Sets the target class on the given intent so extras put on it beforehand are kept. Forward
	 * moves slide left, and back moves in this class slide right.
	 */
	protected void startActivity(Intent intent, Class<?> cls) {
		intent.setClass(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 设置EditText清空按钮出现消失
	 * 
	 * @param userAccounts
	 * @param userPassword
	 */
	protected void setEditTextClear(final EditText userAccounts, final EditText userPassword) {
		// The layout must hold image_clear, and also pwd_clear when a password field is given.
		// Each clear icon follows its field's text while typing and on focus changes, and clicks
		// on it go to this activity's onClick.
		userAccounts.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if(userPassword != null){
			userPassword.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (TextUtils.isEmpty(s)) {
						findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.pwd_clear).setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
					}else{
						// On focus a field shows its own clear icon only if it has text, and hides
						// the other field's icon.
						if(((EditText) v).getText().length() > 0){
							findViewById(R.id.pwd_clear).setVisibility(View.VISIBLE);
						}
						findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
					}
				}
			});
			((ImageView) findViewById(R.id.pwd_clear)).setOnClickListener(this);
		}
		userAccounts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
				}else{
					if(((EditText) v).getText().length() > 0){
						findViewById(R.id.image_clear).setVisibility(View.VISIBLE);
					}
					if(userPassword != null){
					
						findViewById(R.id.pwd_clear).setVisibility(View.INVISIBLE);
					}else{
						findViewById(R.id.image_clear).setVisibility(View.INVISIBLE);
					}
					
				}
			}
		});
		((ImageView) findViewById(R.id.image_clear)).setOnClickListener(this);

	}

	/**
	 * 关闭输入法
	 */
	protected void hiddenInputMethod() {
		// 关闭输入法
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and printed, and the keyboard is left as it is.
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取学校电话号码
	 */
	protected void getSchoolePhoneNum() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The reply is only persisted: the surrounding quotes are stripped, e.g. "\"123\""
				// becomes 123, and onPostExecute does nothing.
				String phoneNumber = DownloadManager.doGet(
						String.format(URLSet.URL_GET_PHONE), null);
				if (phoneNumber != null) {
					String phone = phoneNumber.replace("\"", "");
					SharedPreferenceManager
							.getSharedPreferences(getApplicationContext())
							.edit()
							.putString(SharedPreferenceManager.SCHOOLE_PHONE_NUM,
									phone).commit();
				} else {
					SharedPreferenceManager
							.getSharedPreferences(getApplicationContext())
							.edit()
							.putString(SharedPreferenceManager.SCHOOLE_PHONE_NUM,
									"4000000002").commit();
				}
				return phoneNumber;
			}

			@Override
			protected void onPostExecute(String result) {

			}
		}.execute(new Void[] { null });
	}

	/**
	 * 获取当前设备的系统日期 包括日期和时间
	 * 
	 * @return
	 */
	protected String getLocalSystemDate() {
		long date = System.currentTimeMillis();
		return formatDate(date);
	}

	protected String formatDate(long date){
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. The output uses
		// the device's default time zone, e.g. 2020-01-02 03:04:05.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date dateObj = new Date(date);
		return dateFormat.format(dateObj);
	}
	/**
	 * 拨打电话
	 * 
	 * @param context
	 * @param gdwxPhoneNumber
	 */
	protected void callPhone(final Context context, final String gdwxPhoneNumber) {
		// The dialog cannot be dismissed with the back key. Confirm calls the no-argument
		// callPhone, which dials the gdwxPhoneNumber field rather than this method's parameter.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.callPhone)
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callPhone();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	protected void callPhone() {
		try {
			// ACTION_DIAL opens the dialer with the number filled in and places no call. If no
			// activity can start, a toast is shown instead.
			final Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel: " + gdwxPhoneNumber));
			BaseActivity.this.startActivity(phoneIntent);
		} catch (Exception e) {
			mToastManager.show("暂时无法播出电话");
		}
	}

	/**
	 * 添加自定义标题
	 * 
	 * @param nResId
	 * @return
	 */
	protected TextView addTextInTitle(int nResId) {
		TextView textView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.title_textview, null);
		textView.setText(nResId);
		// The text fills the whole title bar in green. The String overload below does the same for
		// literal text.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		textView.setTextColor(getResources().getColor(R.color.text_green));
		mRelativeLayoutTitle.addView(textView, lp);
		return textView;
	}

	protected TextView addTextInTitle(String name) {
		TextView textView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.title_textview, null);
		textView.setText(name);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		textView.setTextColor(getResources().getColor(R.color.text_green));
		mRelativeLayoutTitle.addView(textView, lp);
		return textView;
	}

	@Override
	public void onBackPressed() {
		// Dismisses a showing waiting dialog before finishing, then plays the slide-right
		// animation that mirrors the forward transition.
		if (mProgressDialog.isShowing()) {
			SystemUtils.dismissProgressDialog(mProgressDialog);
		}
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	/**
	 * 添加标题中右边按钮
	 * 
	 * @param imgbutton
	 * @param nWidth
	 *            宽
	 * @param nHeight
	 *            高
	 * @param nTopMargin
	 * @param nRightMargin
	 * @return
	 */
	protected ImageButton addImgButtonInTitleRight(ImageButton imgbutton,
			int nWidth, int nHeight, int nTopMargin, int nRightMargin) {
		// Width, height and margins are taken as pixels by RelativeLayout.LayoutParams. The button
		// is pinned to the right edge of the title bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				nWidth, nHeight);
		lp.topMargin = nTopMargin;
		lp.rightMargin = nRightMargin;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mRelativeLayoutTitle.addView(imgbutton, lp);
		return imgbutton;
	}

	/**
	 * 判断是否为手机号（1开头的11位数字）
	 * 
	 * @param str
	 * @return
	 */
	protected boolean isCellphone(String str) {
		// matches requires the whole string to fit: "13800000000" gives true, while
		// "+8613800000000" or a 10-digit number gives false. A null str throws from matcher.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	protected void setAESSharedPreData(Context context, String saveObj, String value){
		String encrypted = null;
		try {
			// If encryption throws, null is stored, and putString with null removes the key from
			// SharedPreferences.
			encrypted = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferenceManager
				.getSharedPreferences(context).edit().putString(saveObj, encrypted)
				.commit();
	}
	
	protected String getAESSharedPreData(Context context, String getObj, String defaultValue){
		String value = SharedPreferenceManager.getSharedPreferences(
				context)
				.getString(getObj, defaultValue);
		// When the key is absent, the default value is passed to decrypt as well. If decryption
		// throws, the raw stored text is returned unchanged.
		if(value != null){
			try {
				value = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	protected void setSharedPreData(Context context, String saveObj, String value){
		 // Stores plain text. A null value removes the key, which commitLoginOut relies on.
		 SharedPreferenceManager
		.getSharedPreferences(context).edit().putString(saveObj, value)
		.commit();
	}
	
	protected String getSharedPreData(Context context, String getObj, String defaultValue){
		 return SharedPreferenceManager.getSharedPreferences(
				context).getString(getObj,defaultValue);
	}
	
	protected void commitLoginOut() {
		// Logout marks LOGGED false, removes the session and studentId keys, and records the
		// logout time encrypted under LOGIN_DATE.
		setSharedPreData(this, SharedPreferenceManager.LOGGED, "false");
		setSharedPreData(this, SharedPreferenceManager.SESSION_ID, null);
		setSharedPreData(this, "studentId", null);
		setAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, getLocalSystemDate());
	}
	
	protected String getMIEI(){
		TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// From Android 10 on only privileged apps may read the device id; ANDROID_ID stands in.
		try {
			return telephonemanage.getDeviceId();
		} catch (SecurityException e) {
			return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}
	
	/**
	 * 查看当前的服务
	 *
	 * @param context
	 * @return
	 */
	protected String getRunningServicesInfo(Context context) {
		StringBuffer serviceInfo = new StringBuffer();
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 100 running services.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).process.equals("com.xbcx.gdwx")) {
				;
			}
		}
		// Writes one block per service: pid, process, service, crash count and client count, with
		// a blank line between blocks.
		for (Iterator<ActivityManager.RunningServiceInfo> iterator =
				runningService.iterator();
			 iterator.hasNext(); ) {
			ActivityManager.RunningServiceInfo si = iterator.next();
			serviceInfo.append("pid: ").append(si.pid);
			serviceInfo.append("\nprocess: ").append(si.process);
			serviceInfo.append("\nservice: ").append(si.service);
			serviceInfo.append("\ncrashCount: ").append(si.crashCount);
			serviceInfo.append("\nclientCount: ").append(si.clientCount);
			serviceInfo.append("\n\n");

		}
		return serviceInfo.toString();
	}

	protected void setSingleView(String id, final Class<?> cls) {
		setSingleView(id, cls);
	}

	protected void setView(String id, final Class<?> cls) {
		setView(id, cls);
	}

	protected void setParameterView(Intent i, String id) {
		setParameterView(i, id);
	}

	/**
	 * Empty default that receives the clear-icon clicks registered in setEditTextClear. Subclasses
	 * override it to act on them.
	 */
	@Override
	public void onClick(View v) {

	}

	public String checkPassword(String passwordStr){
		String regexZ = "\\d*";
		String regexS = "[a-zA-Z]+";
		String  regexT = "\\W+$";
		String  regexZT = "\\D*";
		String regexST = "[\\d\\W]*";
		String regexZS = "\\w*";
		String  regexZST = "[\\w\\W]*";
		// Tests run in order and the first match wins. Digits only, letters only, or symbols only
		// give 弱. Otherwise no digits, or only digits and symbols, or only word characters give 中,
		// and anything else gives 强. So "abc123" gives 中 and "abc12!" gives 强, while an empty
		// string matches the first pattern and gives 弱.
		if (passwordStr.matches(regexZ)) {
			passwordStr = "弱";
		} else if (passwordStr.matches(regexS)) {
			passwordStr = "弱";
		} else if (passwordStr.matches(regexT)) {
			passwordStr = "弱";
		} else if (passwordStr.matches(regexZT)) {
			passwordStr = "中";
		} else if (passwordStr.matches(regexST)) {
			passwordStr = "中";
		} else if (passwordStr.matches(regexZS)) {
			passwordStr = "中";
		} else if (passwordStr.matches(regexZST)) {
			passwordStr = "强";
		}
		return passwordStr;
	}
}
