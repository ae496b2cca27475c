/*
 * Collects registration input and turns it into a list of single-entry maps, one key per map. Each
 * instance keeps one phonelist that every add method appends to and returns, so calls accumulate.
 * For example, calling the three-argument addPhoneList and then addKeyList yields four maps, in
 * call order.
 */
package com.ixberix.tiku.kjtk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Register{

	// 验证码
	private String mAuthCode;
	// 手机号
	private String mPhone;
	// 昵称
	private String mNickName;
	// 密码
	private String mPassword;
	// 注册参数list
	private List<Map<String, String>> phonelist = new ArrayList<Map<String, String>>();

	/**
	 * Leaves every field null. Only mAuthCode can be filled afterwards, through its setter.
	 */
	public Register() {}
	
	public Register(String phone, String nickName, String password) {
		this.mPhone = phone;
		this.mNickName = nickName;
		this.mPassword = password;
	}

	public String getmAuthCode() {
		return mAuthCode;
	}

	public void setmAuthCode(String authCode) {
		this.mAuthCode = authCode;
	}

	public String getmPhone() {
		return mPhone;
	}

	public String getmNickName() {
		return mNickName;
	}

	public String getmPassword() {
		return mPassword;
	}

	/**
	 * Appends three maps in a fixed order (phone, username, pwd) and returns the same list object.
	 * Fields set by the constructor are not read here.
	 */
	public List<Map<String, String>> addPhoneList(String phone, String nickName,
			String password) {
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put("phone", phone);
		phonelist.add(map);
		Map<String, String> mapone;
		mapone = new HashMap<String, String>();
		mapone.put("username", nickName);
		phonelist.add(mapone);
		Map<String, String> maptwo;
		maptwo = new HashMap<String, String>();
		maptwo.put("pwd", password);
		phonelist.add(maptwo);
		
		return phonelist;
	}

	/**
	 * Appends one map under "key". The returned list is the one the other add methods also append
	 * to.
	 */
	public List<Map<String, String>> addKeyList(String key){
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put("key", key);
		phonelist.add(map);
		return phonelist;
	}

	/**
	 * Adds the same three entries as the three-argument form followed by a "key" map, so the list
	 * grows by four per call.
	 */
	public List<Map<String, String>> addPhoneList(String phone, String nickName, String password, String key) {
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put("phone", phone);
		phonelist.add(map);
		Map<String, String> mapone;
		mapone = new HashMap<String, String>();
		mapone.put("username", nickName);
		phonelist.add(mapone);
		Map<String, String> maptwo;
		maptwo = new HashMap<String, String>();
		maptwo.put("pwd", password);
		phonelist.add(maptwo);

		Map<String, String> mapthree;
		mapthree = new HashMap<String, String>();
		mapthree.put("key", key);
		phonelist.add(mapthree);

		return phonelist;
	}

}
