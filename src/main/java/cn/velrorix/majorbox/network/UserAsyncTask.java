/*
 * Abstract task with blocking account helpers. They cover logging in by user name, email or wechat
 * id, registration and code checks, and reading profile, application and followed-major data. They
 * also cover binding or unbinding email and wechat, and password changes. Each builds a path under
 * SERVER, fills a form map when the endpoint takes fields, and returns getJSONString's raw reply
 * text, or null when the request fails. Parsing is left to the caller, for example through
 * extractJSONToList and getErrorMsg.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

import cn.velrorix.majorbox.user.application.ApplicationEntry;

import java.util.HashMap;

public abstract class UserAsyncTask extends HttpAsyncTask {

    public UserAsyncTask(Context context) {
        super(context);
    }

    /**
     * The user name is lowercased before sending, as the email is in loginByEmail,
     * retrievePassword, registerUser, boundMail, verifyMail and unboundMail. Those arguments must
     * be non-null; passwords go as given.
     */
    public String loginByUsername(String userName, String password) {
        String URL = "user/loginbyusername";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("user_name", userName.toLowerCase());
        postValues.put("password", password);

        return getJSONString(URL, postValues);
    }

    public String loginByEmail(String email, String password) {
        String URL = "user/emaillogin";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email.toLowerCase());
        postValues.put("password", password);

        return getJSONString(URL, postValues);
    }

    /**
     * Sends four profile fields along with the id; boundWechat sends the same four and adds the
     * user id to the path.
     */
    public String loginByWechat(String wechatID, String nickName, String sex, String homeTown) {
        String URL = "user/wechatlogin";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("wechat_id", wechatID);
        postValues.put("nick_name", nickName);
        postValues.put("sex", sex);
        postValues.put("home_town", homeTown);

        return getJSONString(URL, postValues);
    }

    public String retrievePassword(String email) {
        String URL = "user/passwordforget/";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email.toLowerCase());

        return getJSONString(URL, postValues);
    }

    /**
     * loadUserInfo, getPersonalInfo, getApplicationInfo and loadFollowedMajors all put the user id
     * in the path and send no form body.
     */
    public String loadUserInfo(String userID) {
        String URL = "user/view/" + userID;

        return getJSONString(URL, null);
    }

    public String getPersonalInfo(String userID) {
        String URL = "user/getPersonalInfo/"+userID;

        return getJSONString(URL, null);
    }

    public String getApplicationInfo(String userID) {
        String URL = "user/getAppInfo/"+userID;

        return getJSONString(URL, null);
    }

    public String updateApplicationInfo(String userID) {
        String URL = "user/updateAppInfo/"+userID;
        HashMap<String, String> postValues = new HashMap<>();
        for (String key : ApplicationEntry.applicationKeySet) {
        }
        return getJSONString(URL, postValues);
    }

    public String loadFollowedMajors(String userID) {
        String URL = "follow/viewmajor/" + userID;

        return getJSONString(URL, null);
    }

    public String checkCode(String code) {
        String URL = "user/checkcode";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("code", code);

        return getJSONString(URL, postValues);
    }

    public String emailRegister(String email, String code) {
        String URL = "user/emailregister";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email);
        postValues.put("code", code);

        return getJSONString(URL, postValues);
    }

    public String registerUser(String email, String nickName, String hometown, String sex)
    {
        String URL = "user/register";
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email.toLowerCase());
        postValues.put("nick_name", nickName);
        postValues.put("home_town", hometown);
        postValues.put("sex", sex);

        return getJSONString(URL, postValues);
    }

    public String boundWechat(String userID, String wechatID, String nickName, String sex, String homeTown){
        String URL ="user/boundwechat/"+userID;
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("wechat_id", wechatID);
        postValues.put("nick_name", nickName);
        postValues.put("sex", sex);
        postValues.put("home_town", homeTown);

        return getJSONString(URL,postValues);
    }

    /**
     * Email and password go in the form body, the user id in the path.
     */
    public String boundMail(String email, String password, String userID){
        String URL ="user/boundMail/"+userID;
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email.toLowerCase());
        postValues.put("password", password);

        return getJSONString(URL,postValues);
    }

    public String verifyMail(String email, String verifyCode, String userID){
        String URL ="user/verifyMail/"+userID;
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("email", email.toLowerCase());
        // The verification code goes under the form key "token".
        postValues.put("token", verifyCode);

        return getJSONString(URL,postValues);
    }

    public String unboundMail(String email, String password, String userID){
        String URL ="user/resetMail/"+userID;
        HashMap<String, String> postValues = new HashMap<>();

        // If both values are non-null, they go as a form body. If either is null, the same path is
        // posted with no body; for example, unboundMail(null, "pw", id) sends nothing but the id
        // in the path.
        if(email!=null&&password!=null) {
            postValues.put("email", email.toLowerCase());
            postValues.put("password", password);

            return getJSONString(URL, postValues);
        }else{
            return getJSONString(URL,null);
        }
    }

    public String resetPassword(String oldPassword, String newPassword, String userID){
        String URL ="user/passwordreset/"+userID;
        HashMap<String, String> postValues = new HashMap<>();

        // Same rule as unboundMail: a body with password_old and password_new only when both are
        // non-null, otherwise a POST with no body.
        if(oldPassword!=null&&newPassword!=null) {
            postValues.put("password_old", oldPassword);
            postValues.put("password_new", newPassword);

            return getJSONString(URL, postValues);
        }else{
            return getJSONString(URL,null);
        }
    }

    /**
     * Sends only the user id, in the path, with no body.
     */
    public String resendMail(String userID){
        String URL ="user/resendMail/"+userID;

        return getJSONString(URL,null);
    }

}
