/*
 * Holds a signed-in user's account and profile values as public strings, and copies them to and
 * from local storage keyed by the string constants below. saveToLocal writes all fifteen fields.
 * getProfileFromLocal reloads only photo, nick name, sign, sex and both region fields, and
 * getSettingFromLocal reloads only phone, email and reg mode, so each loader leaves the other
 * fields as they were. Several getters return display text in place of an empty value, so the
 * public fields hold the raw stored values while those getters may not.
 */
package cn.velrorix.majorbox.Bean;

import android.content.Context;
import android.text.TextUtils;

import cn.velrorix.majorbox.MajorboxApplication;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

public class User {
	
	public String user_id; 
	public String token; 
	public String role;          
	public String session_id;
	public String photo;
	public String nick_name;
	public String sex;
	public String sign;
	public String phone;
	public String email;
	public String wechat_id;
	public String sina_id;
	public String region_name;
	public String region_id;
	public String reg_mode;
	
	/**
	 * Codes kept in the sex field; getSex compares against them to pick the female or male label.
	 */
	public static final String FEMALE = "1";
	public static final String MALE = "0";
	
	/**
	 * Storage keys shared by saveToLocal and the two loaders; renaming one leaves values saved
	 * under the old key unread.
	 */
	public static final String ROLE = "role";
	public static final String TOKEN = "token";
	public static final String USER_ID = "user_id";
	public static final String SESSION_ID = "session_id";
	public static final String PHOTO = "photo";
	public static final String NICK_NAME = "nick_name";
	public static final String SEX = "sex";
	public static final String SIGN = "sign";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String WECHAT_ID = "wechat_id";
	public static final String SINA_ID = "sina_id";
	public static final String REGION_NAME = "region_name";
	public static final String REGION_ID = "region_id";
	public static final String REG_MODE = "reg_mode";
	
	/**
	 * Values the reg_mode field is expected to hold, "0" for email sign-up and "1" for phone.
	 */
	public static final String EMAIL_REG_MODE = "0";
	public static final String PHONE_REG_MODE = "1";
	
	/**
	 * An empty or null name yields the error_fill_blank text, not the novalue text the other
	 * getters use.
	 */
	public String getRegion_name() {
		return TextUtils.isEmpty(region_name)?MajorboxApplication.getContext().getResources().getString(R.string.error_fill_blank)
				:region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	public String getRegion_id() {
		return region_id;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	/**
	 * An empty or null photo yields the file name "default.jpg" rather than null.
	 */
	public String getPhoto() {
		return TextUtils.isEmpty(photo)?"default.jpg":photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getNick_name() {
		return TextUtils.isEmpty(nick_name)?Utility.getStringValue(R.string.novalue):nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	/**
	 * Maps the stored code to a label: "1" gives the female text, "0" the male text, and empty,
	 * null or any other code such as "2" gives the novalue text. The result is a label, not a
	 * code, so passing it back to setSex would store the label.
	 */
	public String getSex() {
		return TextUtils.isEmpty(sex)?Utility.getStringValue(R.string.novalue)
				:sex.equals(FEMALE)?Utility.getStringValue(R.string.female):sex.equals(MALE)?Utility.getStringValue(R.string.male)
						:Utility.getStringValue(R.string.novalue);
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSign() {
		return TextUtils.isEmpty(sign)?Utility.getStringValue(R.string.novalue):sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getPhone() {
		// Returns the novalue text when unset, so callers that need to know whether a phone exists
		// must read the field, not this getter.
		return TextUtils.isEmpty(phone)?Utility.getStringValue(R.string.novalue):phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return TextUtils.isEmpty(email)?Utility.getStringValue(R.string.novalue):email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWechat_id() {
		return wechat_id;
	}
	public void setWechat_id(String wechat_id) {
		this.wechat_id = wechat_id;
	}
	public String getSina_id() {
		return sina_id;
	}
	public void setSina_id(String sina_id) {
		this.sina_id = sina_id;
	}
	public String getReg_mode() {
		return reg_mode;
	}
	public void setReg_mode(String reg_mode) {
		this.reg_mode = reg_mode;
	}
	
	/**
	 * Writes the raw fields, not the getter results, so an empty nick name is saved as empty
	 * rather than as the novalue text.
	 */
	public void saveToLocal(){
		Context context = MajorboxApplication.getContext();
		Utility.saveLocalData(context, USER_ID, user_id);
		Utility.saveLocalData(context, TOKEN, token);
		Utility.saveLocalData(context, ROLE, role);
		Utility.saveLocalData(context, SESSION_ID, session_id);
		Utility.saveLocalData(context, PHOTO, photo);
		Utility.saveLocalData(context, NICK_NAME, nick_name);
		Utility.saveLocalData(context, SIGN, sign);
		Utility.saveLocalData(context, SEX, sex);
		Utility.saveLocalData(context, PHONE, phone);
		Utility.saveLocalData(context, EMAIL, email);
		Utility.saveLocalData(context, WECHAT_ID, wechat_id);
		Utility.saveLocalData(context, SINA_ID, sina_id);
		Utility.saveLocalData(context, REGION_NAME, region_name);
		Utility.saveLocalData(context, REGION_ID, region_id);
		Utility.saveLocalData(context, REG_MODE, reg_mode);
	}
	
	/**
	 * Overwrites the six profile fields with whatever the storage returns for their keys, leaving
	 * the id, token, role, session and contact fields untouched.
	 */
	public void getProfileFromLocal(){
		Context context = MajorboxApplication.getContext();
		photo = Utility.getLocalValue(context, PHOTO);
		nick_name = Utility.getLocalValue(context, NICK_NAME);
		sign = Utility.getLocalValue(context, SIGN);
		sex = Utility.getLocalValue(context, SEX);
		region_name = Utility.getLocalValue(context, REGION_NAME);
		region_id = Utility.getLocalValue(context, REGION_ID);
	}
	
	/**
	 * Loads only the contact fields and the sign-up mode; the identity and profile fields keep
	 * their current values.
	 */
	public void getSettingFromLocal(){
		Context context = MajorboxApplication.getContext();
		phone = Utility.getLocalValue(context, PHONE);
		email = Utility.getLocalValue(context, EMAIL);
		reg_mode = Utility.getLocalValue(context, REG_MODE);
	}
	
	
	/**
	 * Prints the raw fields rather than the getters' substituted text, so an unset field shows as
	 * null.
	 */
	@Override
	public String toString() {
		return "User [user_id=" + user_id + ", token=" + token + ", role="
				+ role + ", session_id=" + session_id + ", photo=" + photo
				+ ", nick_name=" + nick_name + ", sex=" + sex + ", sign="
				+ sign + ", phone=" + phone + ", email=" + email
				+ ", wechat_id=" + wechat_id + ", sina_id=" + sina_id
				+ ", region_name=" + region_name + ", region_id=" + region_id
				+ "]";
	}

}
