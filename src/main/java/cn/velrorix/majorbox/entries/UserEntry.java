/*
 * Wraps a string map of user profile values with typed getters and setters keyed by the JSON key
 * constants. It also saves and restores a chosen subset of those keys through Utility's local
 * storage. The Context is used only to resolve the sex display strings and to reach local storage.
 * profileKeySet decides which keys writeToLocalDB saves and readFromLocalDB restores, and it holds
 * just the email key.
 */
package cn.velrorix.majorbox.entries;

import android.content.Context;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.HashMap;

/**
 * User基本资料类，包括记录用户的登录信息
 * 
 * 
 */
public class UserEntry {

	/**
	 * 存储数值的Map
	 */
	private HashMap<String, String> userValues;

	/**
	 * 通过Json请求需要上传的数据Key,建议均为补充key-value value为null
	 */
	public static final String PASSWORDKEY = "password";
	public static final String NICKNAMEKEY = "nick_name";
	public static final String ADDRESSKEY = "address";
	public static final String EMAILKEY = "email";
	public static final String WECHATIDKEY = "wechat_id";

	/**
	 * Json获取数据的tag
	 */
	public static final String USERKEY = "user";
	public static final String USERIDKEY = "user_id";
	public static final String SEXKEY = "sex";
	public static final String HOMETOWNKEY = "home_town";
	public static final String USERNAMEKEY = "user_name";
	public static final String PHONEKEY = "phone";
	public static final String STATUSKEY = "status";
	public static final String TOKENKEY = "token";
	
	/**
	 * 需要写入或者读取本地数据库的key
	 */
	public static final String[] profileKeySet = {
			EMAILKEY
	};
	
	private Context context;

	/**
	 * Stores the caller's map itself, not a copy, so later changes through either reference are
	 * seen by both.
	 */
	public UserEntry(Context context, HashMap<String, String> userValues) {

		this.context = context;
		this.userValues = userValues;

	}

	public UserEntry(Context context) {

		this.context = context;
		userValues = new HashMap<String, String>();
	}
	/**
	 * 设置用户基本信息，包括User ID，昵称，性别，地址。。。
	 */

	public void setUserId(String userId) {

		// An empty id is replaced by Utility.NONE before it is stored, so this setter never stores
		// an empty string as the id.
		if (userId.equals("")) {
			userId = Utility.NONE;
		}
		userValues.put(USERIDKEY, userId);
	} 
	public void setPassword(String password) {
		userValues.put(PASSWORDKEY, password);
	}
	public void setUserName(String userName) {

		userValues.put(USERNAMEKEY, userName);
	}

	public void setNickName(String nickName) {
		userValues.put(NICKNAMEKEY, nickName);
	}

	public void setPhone(String phone) {
		userValues.put(PHONEKEY, phone);
	}

	public void setAddress(String address) {
		userValues.put(ADDRESSKEY, address);
	}

	public void setEmail(String email) {
		userValues.put(EMAILKEY, email);
	}

	public void setWechatId(String wechat) {
		userValues.put(WECHATIDKEY, wechat);
	}
	
	public void setStatus(String status) {
		userValues.put(STATUSKEY, status);
	}
	/**
	 * 得到用户基本信息，包括ID，昵称、电话等
	 */
	public String getUserId() {
		return userValues.get(USERIDKEY);
	}
	
	public String getPassword() {
		return userValues.get(PASSWORDKEY);
	}
	
	public String getWechatId() {
		return userValues.get(WECHATIDKEY);
	}

	public String getSex() {
		// Only the exact string "1" maps to the male resource string; any other stored value, such
		// as "0" or "2", shows as female.
		return userValues.get(SEXKEY).equals("1") ? context.getResources().getString(R.string.male) : context.getResources().getString(R.string.female);
	}


	public String getHomeTown() {
		return userValues.get(HOMETOWNKEY);
	}

	public String getUserName() {
		return userValues.get(USERNAMEKEY);
	}

	public String getNickName() {
		return userValues.get(NICKNAMEKEY);
	}

	public String getPhone() {

		return userValues.get(PHONEKEY);
	}

	public String getAddress() {
		return userValues.get(ADDRESSKEY);
	}

	public String getEmail() {
		return userValues.get(EMAILKEY);
	}

	public String getStatus() {
		return userValues.get(STATUSKEY);
	}
	
	/**
	 * Generic access for keys that have no dedicated accessor; setValue is its counterpart and
	 * stores any key as given.
	 */
	public String getValue(String key) {
		return userValues.get(key);
	}
	
	public void setValue(String key, String value) {
		userValues.put(key, value);
	}
	
	/**
	 * 将用户的邮箱写入本地
	 */
	public boolean writeToLocalDB() {

		// Saves each profile key's current value, which is null if it was never set; the method
		// reports true whatever the saves do.
		for (String key : profileKeySet) {
			Utility.saveLocalData(context, key, userValues.get(key));
		}
		return true;
	}
	
	public boolean readFromLocalDB() {
		// Stops at the first key with no local value and returns false. Keys earlier in
		// profileKeySet have already been copied into the map by then, so a failed read can leave
		// the map partly updated.
		for (String key : profileKeySet) {
			String value = Utility.getLocalValue(context, key);
			if (value == null) {
				return false; // 若有key value为null，则返回false
			}
			userValues.put(key, Utility.getLocalValue(context, key));	
		}
		return true;
	}
	
	/**
	 * Replaces the whole map, dropping every earlier value including the user id, and keeps the
	 * given map rather than a copy.
	 */
	public void setValues(HashMap<String, String> values) {
		this.userValues = values;
	}

}
