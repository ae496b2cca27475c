/*
 * Lets a user who signed in through a third-party platform link that login to an account, either
 * by entering an existing email or phone number with a password, or by going to registration. Two
 * panels share the screen: bindOrRegLayoutView offers the choice and bindLayoutView holds the
 * form, and the buttons and the back key swap their visibility. Confirming the form validates the
 * input, shows mAccountProgressDialog and runs bindAccount, which posts the credentials with
 * LoginActivity's openid and token. When the server's description is "success", it saves the login
 * data and returns to SettingActivity.
 */
package com.ixberix.tiku.kjtk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixberix.tiku.kjtk.GdwxQuestionApplication;
import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.User;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**********************************************
 * @Title: 绑定账号Activity
 *
 * @Description:  第三方登录时，用户填写账号和密码进行绑定，
 * 				 或者注册新的账号进行绑定登录。
 ******************************************/
public class BindAccountActivity extends BaseActivity implements View.OnClickListener{
	private View bindLayoutView, bindOrRegLayoutView;
	private Button bindConfimBtn;			// 绑定确定按钮
	private Button registed_bind;			// 已注册，去绑定按钮
	private Button unregister_bind;			// 未注册，去注册按钮
	private EditText rBindAccountsTextView;	// 绑定帐号输入框
	private EditText rBindPwdTextView;		// 绑定密码输入框
	/** 绑定成功后置为 0 */
	int state = 1;
	private LinearLayout ll;
	private InputMethodManager imm;
	/** 帐户绑定进度对话框  */
	protected ProgressDialog mAccountProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account);
		init();
		// imm is assigned after init, but the background listener in init only reads it when
		// tapped, by which time it is set.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/*************************************************
	 *  @descripton 初始化控件
	 ***********************************************/
	private void init() {
		registed_bind = (Button) findViewById(R.id.registed_bind);
		registed_bind.setOnClickListener(this);
		bindConfimBtn = (Button) findViewById(R.id.bindConfimBtn);
		bindConfimBtn.setOnClickListener(this);
		unregister_bind = (Button) findViewById(R.id.unregister_bind);
		unregister_bind.setOnClickListener(this);
		addTextInTitle(R.string.bind_account);
		rBindAccountsTextView = (EditText) findViewById(R.id.bindAccountsText);
		rBindPwdTextView = (EditText) findViewById(R.id.bindPwdText);
		bindOrRegLayoutView =  findViewById(R.id.bindOrRegLayoutView);
		bindLayoutView =  findViewById(R.id.bindLayoutView);
		SystemUtils.dismissProgressDialog(mProgressDialog);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Tapping the background layout hides the soft keyboard.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	/*************************************************
	 *  @descripton  帐号绑定
	 ***********************************************/
	private void bindAccount( final String account, final String username, 
 			final String pwd,final String openid, final String accesstoken, final String platfrom,
			final String registered) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Stays null unless the reply parses and has a "desc" field; onPostExecute treats
				// null as a network failure.
				String str = null;
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> eMap = new HashMap<String, String>();
				eMap.put("email", account);
				list.add(eMap);
				Map<String, String> pMap = new HashMap<String, String>();
				pMap.put("pwd", pwd);
				list.add(pMap);
				Map<String, String> oiMap = new HashMap<String, String>();
				pMap.put("openid", openid);
				list.add(oiMap);				
				Map<String, String> atMap = new HashMap<String, String>();
				pMap.put("accesstoken", accesstoken);
				list.add(atMap);
				Map<String, String> pftMap = new HashMap<String, String>();
				pMap.put("platfrom", platfrom);
				list.add(pftMap);
				Map<String, String> rMap = new HashMap<String, String>();
				pMap.put("registered", registered);
				list.add(rMap);
				// The platform is recorded application-wide before the request is sent, whatever
				// its outcome.
				GdwxQuestionApplication.platfrom = platfrom;
				String strRet = DownloadManager.doPost(URLSet.URL_ACCOUNTBOUND, list);
				if (strRet != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strRet);
						int ret = jsonObject.getInt("ret");
						// ret 100 only decides whether user is built from username, userid and
						// sessionid; what counts as success for the screen is decided by desc
						// below.
						if (ret == 100) {
							user = new User(jsonObject.getString("username"), jsonObject.getInt("userid"),
									jsonObject.getString("sessionid"),
									null, null, null);
						}
						// A reply without "desc" throws here and is caught, so str stays null and
						// the network error is shown even when ret was 100.
						str = jsonObject.getString("desc"); // 获取描述
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return str;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					// Only the exact description "success" counts; any other text is shown to the
					// user as the error message.
					if(result.equals("success")){
						saveLoginData();
						mToastManager.show(R.string.bind_success);
						state = 0;
						SystemUtils.dismissProgressDialog(mProgressDialog);
						finish();
						Intent i = new Intent();
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing SettingActivity in the task
						// forward and clears the activities above it.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i, SettingActivity.class);
					}else {
						mToastManager.show(result);// 显示错误信息
					}
				}else{
					mToastManager.show(getString(R.string.no_net_exception));
				}
				// Runs on every outcome, so the dialog opened in onClick never stays up.
				SystemUtils.dismissProgressDialog(mAccountProgressDialog);
			}
		}.execute((Void) null);
	}

	@Override
	public void onBackPressed() {
		SystemUtils.dismissProgressDialog(mAccountProgressDialog);
		hiddenInputMethod();
		// A GONE form means the user is on the choice panel, so back leaves the screen; otherwise
		// back returns from the form to the choice panel instead of closing.
		if (bindLayoutView.getVisibility() == View.GONE) {
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
		} else {
			bindOrRegLayoutView.setVisibility(View.VISIBLE);
			bindLayoutView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreateAttribute(BaseActivity.BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	/*************************************************
	 *  @descripton 点击事件
	 * 		绑定、去注册、绑定确定 
	 ***********************************************/
	@Override
	public void onClick(View v) {
		//判断网络是否连接
		if (!DownloadManager.isNetworkAvailable(BindAccountActivity.this)) {
			mToastManager.show(R.string.check_net);
			return;
		}
		int vId = v.getId();
		//判断输入法是否处于激活状态, 是的话就隐藏输入法
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(ll.getWindowToken(), 0); //强制隐藏键盘
		}
		
		bindOrRegLayoutView =  findViewById(R.id.bindOrRegLayoutView);
		bindLayoutView =  findViewById(R.id.bindLayoutView);
		//“已注册，去绑定”按钮
		if (vId == R.id.registed_bind) {
			bindOrRegLayoutView.setVisibility(View.GONE);
			bindLayoutView.setVisibility(View.VISIBLE);
			//“未注册，去注册”按钮
		} else if (vId == R.id.unregister_bind) {
			GdwxQuestionApplication.setState(3);
			Intent i = new Intent();
			startActivity(i, RegisterActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			//“绑定确定”按钮	
		} else if(vId == R.id.bindConfimBtn) {
			String accounts = rBindAccountsTextView.getEditableText().toString().trim();
			String password = rBindPwdTextView.getEditableText().toString().trim();
			if(TextUtils.isEmpty(accounts) || TextUtils.isEmpty(password)) {
				mToastManager.show(R.string.prompt_info_unfilled);
			} else {
				// Checks run in order: both fields filled, account at most 32 characters, account
				// a phone number or email, password 6 to 20 characters; the first failure shows
				// its prompt and stops.
				if(accounts.length() > 32){//帐号以32为上限
					mToastManager.show(R.string.prompt_user_mailboxlong);
				} else if(isCellphone(accounts) || SystemUtils.isEmail(accounts)){//判断帐号为 邮箱地址或者手机号码
					// The account is stored under USER_PHONE as soon as its format passes, before
					// the password length is checked, so it is kept even when binding never
					// starts.
					setAESSharedPreData(BindAccountActivity.this, SharedPreferenceManager.USER_PHONE, accounts);
					if(password.length() > 20 || password.length() < 6) {//密码为 6-20字符
						mToastManager.show(R.string.prompt_user_passwordlong);
					} else {
						//显示进度条对话框
						mAccountProgressDialog = ProgressDialog.show(this, null, 
								getString(R.string.loging), true, true);
						//执行绑定帐号
						bindAccount(accounts, "", password, LoginActivity.mOpenId, LoginActivity.mAccessToken,
								GdwxQuestionApplication.platfrom, "1");
					}
				} else {
					mToastManager.show(R.string.prompt_email_error);
				}
			}
				
		}
	}

	/**
	 * 判断是否为 1 开头的 11 位手机号码
	 */
	@Override
	public boolean isCellphone(String str) {
		// matches() needs the whole string to fit: "12345678901", a 1 followed by ten digits,
		// passes, while a 12-digit string or one starting with 2 fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
