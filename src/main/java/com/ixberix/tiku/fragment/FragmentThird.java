/*
 * Builds the "mine" tab screen and switches it between a logged-in and a logged-out layout.
 * onCreateView inflates the layout and calls initView, which finds the child views and wires the
 * click handlers. onResume reads the login flag and the encrypted user name and avatar from shared
 * preferences, then shows or hides views to match. The logged field is written in onResume and
 * read by the exercise and evaluation handlers. Logout runs from the button through a confirmation
 * dialog to commitLogout, then calls onResume again so the screen redraws as logged out.
 */
package com.ixberix.tiku.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.activity.AbilityAssessActivity;
import com.ixberix.tiku.kjtk.activity.LoginActivity;
import com.ixberix.tiku.kjtk.activity.MainFragmentActivity;
import com.ixberix.tiku.kjtk.activity.MyExerciseActivity;
import com.ixberix.tiku.kjtk.activity.SettingActivity;
import com.ixberix.tiku.kjtk.view.AsyncImageLoader;
import com.ixberix.tiku.kjtk.view.CircleImageView;
import com.ixberix.tiku.kjtk.view.ToastManager;
import com.ixberix.utils.AESEncryptor;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class FragmentThird extends Fragment {

	private Button btn_logout;
	private TextView tv_name;
	private CircleImageView iv_userinfo_head;

	private LinearLayout ll_exercise;
	private LinearLayout ll_evaluation;
	private LinearLayout ll_answer;
	private LinearLayout ll_setting;
	private LinearLayout ll_login;
	private Button btn_login;
	private RelativeLayout viewTitle;
	private ToastManager mToastManager;
	/**
	 * Login flag string from preferences. The exercise and evaluation handlers compare it with
	 * "true" to choose between the feature screen and the login screen.
	 */
	private String logged;

	/**
	 * Root view from onCreateView. initView looks up every child through it, so it must be
	 * assigned before initView runs.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_third, container, false);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		// 可见时触发刷新
		if (MainFragmentActivity.tabIsResume == 2) {
			// Refreshes only when MainFragmentActivity.tabIsResume is 2. A flag that was never
			// stored reads as "false", which selects the logged-out layout.
			logged = getSharedPreData(getActivity(),
					SharedPreferenceManager.LOGGED, "false");
			// The two branches set the same four views to opposite states: logged in shows the
			// user block and logout button and hides the login button and title bar.
			if (logged.equals("true")) {
				ll_login.setVisibility(View.VISIBLE);
				btn_logout.setVisibility(View.VISIBLE);
				btn_login.setVisibility(View.GONE);
				viewTitle.setVisibility(View.GONE);

				// The name is stored encrypted. With a null default, a missing key returns null
				// without any decryption attempt, and the text view then keeps its current text.
				String uString = getAESSharedPreData(getActivity(),
						SharedPreferenceManager.USER_NAME, null);
				if (uString != null) {
					tv_name.setText(uString);
				}

				// ---------------头像-----------------------
				String uImg = getAESSharedPreData(getActivity(),
						SharedPreferenceManager.USER_IMG, null);
				// A new loader is created on each refresh. The avatar URL is read through the same
				// decrypting path as the name.
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				asyncImageLoader.loadDrawable(uImg, iv_userinfo_head,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									CircleImageView iv_user_head,
									String imageUrl) {
								// Sets the drawable as the background of the field's round head
								// view, not its image, and ignores the callback's own view
								// argument.
								iv_userinfo_head
										.setBackgroundDrawable(imageDrawable);
							}
						});
			} else {
				ll_login.setVisibility(View.GONE);
				btn_logout.setVisibility(View.GONE);
				btn_login.setVisibility(View.VISIBLE);
				viewTitle.setVisibility(View.VISIBLE);
			}
		}

		super.onResume();
	}

	private void initView() {
		// Runs from onCreateView after view is assigned, because every lookup below goes through
		// it.
		mToastManager = new ToastManager(getActivity());

		viewTitle = (RelativeLayout) view.findViewById(R.id.viewTitle);
		// The title text view is inflated with no parent, filled with the fragment_3 string in
		// green, and added to fill viewTitle.
		TextView textView = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.title_textview, null);
		textView.setText(getActivity().getString(R.string.fragment_3));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		textView.setTextColor(getActivity().getResources().getColor(
				R.color.text_green));
		viewTitle.addView(textView, lp);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		iv_userinfo_head = (CircleImageView) view
				.findViewById(R.id.iv_userinfo_head);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);

		ll_exercise = (LinearLayout) view.findViewById(R.id.ll_exercise);
		ll_evaluation = (LinearLayout) view.findViewById(R.id.ll_evaluation);
		ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);

		// Exercise entry requires a login. If logged is "true" it opens MyExerciseActivity;
		// otherwise it opens LoginActivity and shows the login_fisrt2 toast. Both paths use the
		// same slide-in animation.
		ll_exercise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (logged.equals("true")) {
					Intent intent = new Intent(getActivity(),
							MyExerciseActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					mToastManager.show(getActivity().getString(
							R.string.login_fisrt2));
				}
			}
		});
		// Same login gate as the exercise entry, but the logged-in target is
		// AbilityAssessActivity.
		ll_evaluation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (logged.equals("true")) {
					Intent intent = new Intent(getActivity(),
							AbilityAssessActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					mToastManager.show(getActivity().getString(
							R.string.login_fisrt2));
				}
			}
		});
		// This entry only shows a toast and opens no screen.
		ll_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mToastManager.show("该模块暂未开放，敬请期待");
			}
		});
		// Settings open without any login check.
		ll_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Logout does not happen directly; it goes through the confirmation dialog first.
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * 获取sharedPreference数据
	 * 
	 * @param context
	 * @param getObj
	 *            the key for which to get its value
	 * @param defaultValue
	 *            defaultValue for key
	 * @return sharedPreference data
	 */
	protected String getSharedPreData(Context context, String getObj,
			String defaultValue) {
		// getString returns defaultValue when the key is absent.
		return SharedPreferenceManager.getSharedPreferences(context)
				.getString(getObj, defaultValue);
	}

	/**
	 * 保存sharePreference数据
	 * 
	 * @param context
	 * @param saveObj
	 *            the saving Data's key
	 * @param value
	 *            the value of saveObj
	 */
	protected void setSharedPreData(Context context, String saveObj,
			String value) {
		// commit() writes before it returns, so the onResume call that follows logout reads the
		// new values.
		SharedPreferenceManager.getSharedPreferences(context).edit()
				.putString(saveObj, value).commit();
	}

	/**
	 * 保存sharePreference数据_密文
	 * 
	 * @param context
	 * @param saveObj
	 *            the saving Data's key
	 * @param value
	 *            the value of saveObj
	 */
	protected void setAESSharedPreData(Context context, String saveObj,
			String value) {
		// If encryption throws, the trace is printed, encrypted stays null, and null is stored
		// under the key.
		String encrypted = null;
		try {
			encrypted = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferenceManager.getSharedPreferences(context).edit()
				.putString(saveObj, encrypted).commit();
	}

	/**
	 * 获取sharedPreference数据_密文
	 * 
	 * @param context
	 * @param getObj
	 *            the key for which to get its value
	 * @param defaultValue
	 *            defaultValue for key
	 * @return sharedPreference data
	 */
	protected String getAESSharedPreData(Context context, String getObj,
			String defaultValue) {
		// The raw stored string is read first. A null result, meaning the key is absent and the
		// default is null, skips decryption. A non-null default is passed to decrypt like a stored
		// value. If decrypt throws, the undecrypted string is returned.
		String result = SharedPreferenceManager.getSharedPreferences(context)
				.getString(getObj, defaultValue);
		if (result != null) {
			try {
				result = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 显示是否确定退出登录AlertDialog
	 */
	private void showConfirmDialog() {
		// The dialog cannot be dismissed by back or an outside tap. Confirm clears the login data
		// and then calls onResume directly, so the layout switches without leaving the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.confirm_logout)
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								commitLogout();
								// The redraw still happens only while tabIsResume is 2.
								FragmentThird.this.onResume();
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

	/**
	 * 保存退出信息于本地
	 */
	private void commitLogout() {
		// ------------save--退出登录状态---------
		setSharedPreData(getActivity(), SharedPreferenceManager.LOGGED, "false");
		// The session id and "studentId" are written as null. The logout time is stored encrypted
		// under LOGIN_DATE.
		setSharedPreData(getActivity(), SharedPreferenceManager.SESSION_ID,
				null);
		setSharedPreData(getActivity(), "studentId", null);
		setAESSharedPreData(getActivity(), SharedPreferenceManager.LOGIN_DATE,
				getLocalSystemDate());
	}

	/**
	 * 将当前系统时间格式化为"yyyy-MM-dd HH:mm:ss"的时间字符串
	 * 
	 * @return 以"yyyy-MM-dd HH:mm:ss"格式保存的当前时间字符串
	 */
	protected String getLocalSystemDate() {
		long date = System.currentTimeMillis();
		// Uses the current wall-clock milliseconds.
		return formatDate(date);
	}

	/**
	 * Formats in the default time zone and locale with a 24-hour clock. For example, 0L gives
	 * "1970-01-01 00:00:00" when the default zone is UTC.
	 */
	protected String formatDate(long date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date dateValue = new Date(date);
		return dateFormat.format(dateValue);
	}
}
