/*
 * Registration takes two requests, each on its own AsyncTask: sendMsg asks for a code and, on
 * success, keeps the SendMsg whose key register posts later. After a successful registration the
 * phone and password are kept in fields and accessNetwork is called. downloadData then logs in
 * with them, and the saveLoginData override stores extra data and sets the result. Every input
 * check runs on the main thread before any request is made.
 */
package com.ixberix.tiku.kjtk.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.Register;
import com.ixberix.tiku.kjtk.SendMsg;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册：手机号获取验证码，再填验证码、昵称和密码，同意用户协议后注册，注册成功即登录。The server checks
 * the code against the key it gave with it; its desc is shown when it refuses.
 */
public class RegisterActivity extends BaseActivity {

	private EditText mPhoneEditText;
	private EditText mAuthCodeEditText;
	private EditText mNickNameEditText;
	private EditText mPwdEditText;
	private CheckBox mAgreementCheckBox;
	private Button mSendMsgBtn;
	private TextView mPhoneNumberView;
	/** 发送验证码的结果，注册时带上其 key */
	private SendMsg mSendMsg;
	/**
	 * Set only after registration succeeds, and read by downloadData for the login that follows.
	 */
	private String mPhone;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		addTextInTitle(R.string.register);
		mPhoneEditText = (EditText) findViewById(R.id.phoneEditText);
		mAuthCodeEditText = (EditText) findViewById(R.id.authCodeEditText);
		mNickNameEditText = (EditText) findViewById(R.id.usercounts);
		mPwdEditText = (EditText) findViewById(R.id.registerPwdEdText);
		mAgreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
		mPhoneNumberView = (TextView) findViewById(R.id.phoneNumberView);
		mSendMsgBtn = (Button) findViewById(R.id.btn_sendmsg);
		mSendMsgBtn.setOnClickListener(this);
		findViewById(R.id.agreement).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		// The phone number is trimmed and read on every click, including clicks on the agreement
		// link.
		String phone = mPhoneEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_sendmsg:
			// The same isCellphone check guards registration, so a code can be requested only for
			// a number that registration would accept.
			if (!isCellphone(phone)) {
				mToastManager.show(R.string.prompt_phone_error);
			} else {
				sendMsg(phone);
			}
			break;
		case R.id.agreement:
			// The dialog's only button just closes it and does not tick the agreement box.
			new AlertDialog.Builder(this).setTitle(R.string.agreement)
					.setMessage(readAgreement())
					.setPositiveButton(R.string.btn_yes, null).show();
			break;
		case R.id.btn_register:
			String code = mAuthCodeEditText.getText().toString().trim();
			String nickName = mNickNameEditText.getText().toString().trim();
			// The password is not trimmed, so spaces count toward its length.
			String password = mPwdEditText.getText().toString();
			if (!isCellphone(phone)) {
				mToastManager.show(R.string.prompt_phone_error);
			} else if (code.length() != 6) {
				mToastManager.show(R.string.authcodelength);
			} else if (nickName.length() == 0 || nickName.length() > 16) {
				mToastManager.show(R.string.prompt_user_nicknamelong);
			} else if (password.length() < 6 || password.length() > 20) {
				mToastManager.show(R.string.prompt_user_passwordlong);
			} else if (!mAgreementCheckBox.isChecked()) {
				mToastManager.show(R.string.argHint);
			} else {
				Register register = new Register(phone, nickName, password);
				register.setmAuthCode(code);
				register(register);
			}
			break;
		default:
			break;
		}
	}

	/** 获取验证码 */
	private void sendMsg(final String phone) {
		mProgressDialog.show();
		new AsyncTask<Void, Void, SendMsg>() {
			// msgDesc is written in doInBackground and read in onPostExecute, which AsyncTask
			// always runs after it.
			private String msgDesc;

			@Override
			protected SendMsg doInBackground(Void... params) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				list.add(map);
				String strRet = DownloadManager.doPost(URLSet.URL_SEND_MSG, list);
				try {
					JSONObject json = new JSONObject(strRet);
					msgDesc = json.getString("desc");
					// ret and desc are required and key is optional, so a reply without ret or
					// desc gives null and the network-error toast.
					return new SendMsg(json.getString("ret"), json.optString("key"));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(SendMsg result) {
				SystemUtils.dismissProgressDialog(mProgressDialog);
				// Null means the post failed or its reply could not be read as JSON.
				if (result == null) {
					mToastManager.show(R.string.no_net_exception);
				} else if (result.getmRet().equals("100")) {
					mSendMsg = result;
					mPhoneNumberView.setText(getString(R.string.didnot_receive_code, phone));
					mPhoneNumberView.setVisibility(View.VISIBLE);
					mSendMsgBtn.setText(R.string.resend_smg);
				} else {
					mToastManager.show(msgDesc);
				}
			}
		}.execute((Void) null);
	}

	/** 注册，成功后用手机号和密码登录 */
	private void register(final Register register) {
		mProgressDialog.show();
		new AsyncTask<Void, Void, String>() {
			// Stays 0 when the reply cannot be parsed, which falls into the failure branch.
			private int ret;

			@Override
			protected String doInBackground(Void... params) {
				List<Map<String, String>> list = register.addPhoneList(register.getmPhone(),
						register.getmNickName(), register.getmPassword(),
						mSendMsg == null ? "" : mSendMsg.getKey());
				// The code travels in a separate map appended after the list that addPhoneList
				// returns.
				Map<String, String> codeMap = new HashMap<String, String>();
				codeMap.put("code", register.getmAuthCode());
				list.add(codeMap);
				String strRet = DownloadManager.doPost(URLSet.URL_REGISTER, list);
				try {
					JSONObject json = new JSONObject(strRet);
					ret = json.getInt("ret");
					return json.getString("desc");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String desc) {
				// On success the progress dialog is left open because the login follows; only the
				// failure branch dismisses it.
				if (ret == 100) {
					mToastManager.show(R.string.register_success);
					mPhone = register.getmPhone();
					mPassword = register.getmPassword();
					accessNetwork();
				} else {
					SystemUtils.dismissProgressDialog(mProgressDialog);
					// desc is null only when the reply could not be parsed.
					mToastManager.show(desc != null ? desc : getString(R.string.no_net_exception));
				}
			}
		}.execute((Void) null);
	}

	@Override
	protected void downloadData() {
		// Logs in with the fields set by register and the stored subject id, or an empty one if
		// none is stored.
		login(mPhone, mPassword, getAESSharedPreData(this, SharedPreferenceManager.SUBJECT_ID, ""),
				this, 0);
	}

	/** Also keeps the phone and the time, and tells the login screen that called this one. */
	@Override
	protected void saveLoginData() {
		// The base class's login data is saved first, then the phone and login time are added.
		super.saveLoginData();
		setAESSharedPreData(this, SharedPreferenceManager.USER_PHONE, mPhone);
		setAESSharedPreData(this, SharedPreferenceManager.LOGIN_DATE, getLocalSystemDate());
		setResult(RESULT_OK);
	}

	private String readAgreement() {
		try {
			// The raw agreement is read in 4096-byte chunks and decoded as UTF-8; any failure
			// leaves the dialog with an empty message.
			InputStream in = getResources().openRawResource(R.raw.agreement);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
