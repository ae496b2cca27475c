/*
 * Shows a study-information item for the current project and lets the user submit a name, phone
 * number and email for it. init wires up the form and calls accessNetwork; downloadData then runs
 * getDataList. getDataList finds the entry whose project_id equals the stored PROJECT_ID, shows
 * its name and content, and keeps its gid in give_id. The submit button runs check, which
 * validates the fields and stores them in name, phone and mail; only if every field passes does
 * submitData post them together with give_id. The focus listener hides each hint while its field
 * is focused and restores it, recoloured, afterwards.
 */
package com.ixberix.tiku.kjtk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyEditText;
import com.ixberix.utils.DownloadManager;
import com.ixberix.utils.MyLog;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoAccessActy extends BaseActivity {

	private String projectId;
	private TextView info_title;
	private TextView info_content;
	/**
	 * Dialog for the submit request only; the download dismisses the base class's mProgressDialog
	 * instead.
	 */
	private ProgressDialog progressDialog;
	private MyEditText etName;
	private MyEditText etPhone;
	private MyEditText etMail;
	/**
	 * Set by check and read by submitData, so they hold the last values that passed validation.
	 */
	private String name;
	private String phone;
	private String mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_access);

		init();
	}

  

	/**初始化EditText的焦点事件
	 * 
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			// On focus, the hint is saved in the view's tag and cleared; on blur it is restored
			// from the tag. The tag's toString drops the red span, so setHintColor runs again.
			EditText textView = (EditText) v;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);
				setHintColor(textView);
			}
		}
	};

	/**初始化控件
	 * 
	 */
	private void init() {
		addTextInTitle(getString(R.string.info_access));
		etName = (MyEditText) findViewById(R.id.etName);
		etPhone = (MyEditText)findViewById(R.id.etPhone);
		etMail = (MyEditText) findViewById(R.id.etMail);
		etName.setOnFocusChangeListener(mOnFocusChangeListener);
		etPhone.setOnFocusChangeListener(mOnFocusChangeListener);
		etMail.setOnFocusChangeListener(mOnFocusChangeListener);
		setHintColor(etName);
		setHintColor(etPhone);
		setHintColor(etMail);

		info_title = (TextView) findViewById(R.id.info_title);
		info_content = (TextView) findViewById(R.id.info_content);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// check returns -1 after showing a toast for the first bad field, and 0 when every
				// field passes.
				if(-1 != check()){
					//提交数据
					submitData();
				}
			}
		});
		// 获取数据
		accessNetwork();
	}

	/**设置Hint得颜色
	 * @param editText
	 */
	private void setHintColor(EditText editText) {
		// Colours the sixth character of the hint (index 5) red, so each hint must be at least six
		// characters long or setSpan throws.
		SpannableStringBuilder builder = new SpannableStringBuilder(editText.getHint().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(builder);
	}

	@Override
	protected void downloadData() {
		getDataList();
	}

	/**
	 * 编辑信息合法性验证
	 */
	private int check() {
		// 姓名的检查
		name = etName.getText().toString().trim();
		// Name is checked first, then phone, then email, and only the first failure is reported.
		if (TextUtils.isEmpty(name)) {
			mToastManager.show(R.string.name_not_empty);
			return -1;
		}else if (SystemUtils.isIllegalChar(name)) {
			mToastManager.show(R.string.name_illegal);
			return -1;
		}

		// 手机号检查
		phone = etPhone.getText().toString().trim();
		if (!SystemUtils.Cellphone(phone)) {
			mToastManager.show(R.string.prompt_phone_error);
			return -1;
		}

		// 邮箱检查
		mail = etMail.getText().toString().trim();
		if (!SystemUtils.isEmail(mail)) {
			mToastManager.show(R.string.please_input_correct_email);
			return -1;
		}

		return 0;
	}


	/**
	 * 获取信息列表
	 */
	private void getDataList() {
		// Read again on each download, so the stored id compared in the reply is the same one sent
		// in the request.
		projectId = getSharedPreData(this,
				SharedPreferenceManager.PROJECT_ID, "");
		final List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectId", projectId);
		map.put("pagenum", "1");
		postList.add(map);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String downloadStr = DownloadManager.doPost(
						URLSet.URL_DATA_LIST, postList);
				MyLog.showLog(postList, URLSet.URL_DATA_LIST, "");
				return downloadStr;
			};

			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						if (ret.equals("100")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject infoObject = jsonArray
										.getJSONObject(i);
								// Takes the first entry whose project_id equals the stored id. If
								// none match, the views keep their text and give_id keeps its
								// earlier value.
								if (projectId.equals(infoObject
										.getString("project_id"))) {
									info_title.setText(infoObject
											.getString("name"));
									info_content.setText(infoObject
											.getString("content"));
									give_id = infoObject.getString("gid");
									break;
								}
							}
						} else if (ret.equals("104")) {
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
							mToastManager.show(desc);
						} else if(ret.equals("101")){
							// ret 101 means there is no entry for this project.
							mToastManager.show(R.string.no_study_info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}

				SystemUtils.dismissProgressDialog(mProgressDialog);
			};
		}.execute((Void) null);
	};

	/**
	 * Server id of the shown entry, sent as give_id on submit; it stays empty until getDataList
	 * finds a match.
	 */
	private String give_id = "";

	/**
	 * 提交数据
	 */
	private void submitData() {
		// Not indeterminate and can be cancelled by the user; onPostExecute dismisses it whatever
		// the outcome.
		progressDialog = ProgressDialog.show(this, "", "正在上传...", false, true);
		List<Map<String, String>> postList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("tel", phone);
		map.put("email", mail);
		map.put("give_id", give_id);
		postList.add(map);

		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return DownloadManager.doPost(
						URLSet.URL_SUBMIT_DATA, postList);
			};

			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String ret = jsonObject.getString("ret");
						if (ret.equals("100")) {
							mToastManager.show(R.string.upload_success);
						} else if (ret.equals("104")) {
							Intent i = new Intent();
							commitLoginOut();
							startActivity(i, LoginActivity.class);
							mToastManager.show(desc);
						}
					} catch (JSONException e) {
						// A malformed reply is reported with the same no-network message as a
						// missing one.
						e.printStackTrace();
						mToastManager.show(getString(R.string.no_net_exception));
					}

				} else {
					mToastManager.show(getString(R.string.no_net_exception));
				}
				progressDialog.dismiss();
			};
		}.execute((Void) null);
	}

	@Override
	protected void onCreateAttribute(BaseAttribute attribute) {
		attribute.mAddBackButton = true;
	}
}
