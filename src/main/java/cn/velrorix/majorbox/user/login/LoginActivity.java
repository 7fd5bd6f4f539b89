/*
 * Signs a user in with an email or phone number plus a password. The login button's onClick
 * validates the inputs and picks loginByEmail or loginByPhone, each of which posts to its own
 * endpoint. On success, the first returned User is stored through saveToLocal and StartActivity
 * replaces the whole task. The forget link opens ForgetPasswordActivity, and the home action goes
 * to PreActivity.
 */
package cn.velrorix.majorbox.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.StartActivity;
import cn.velrorix.majorbox.base.RootActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends RootActivity implements View.OnClickListener {

	private final String TAG = "LoginActivity";
	/**
	 * 账号输入
	 */
	private InputView accountInput;
	/**
	 * 密码输入
	 */
	private InputView passwordInput;
	/**
	 * 登录按钮
	 */
	private Button loginBtn;
	/**
	 * 忘记?按钮,转为重置密码页面
	 */
	private TextView forgetBtn;
	/**
	 * 账号信息
	 */
	private String account;
	/**
	 * 密码信息
	 */
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		accountInput = (InputView) findViewById(R.id.account);
		passwordInput = (InputView) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		forgetBtn = (TextView) findViewById(R.id.forget_btn);
		loginBtn.setOnClickListener(this);
		// The forget link has its own listener, so the activity-level onClick handles only the
		// login button.
		forgetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as consumed by returning true, but only the home item acts.
		switch (item.getItemId()) {
		case android.R.id.home:
			toFinish();
			break;
		}
		return true;
	}

	/**
	 * Email is tried before phone. In either case the password must also pass isValidPassword,
	 * otherwise only the password error is shown.
	 */
	@Override
	public void onClick(View view) {
		account = accountInput.getValue();
		password = passwordInput.getValue();
		if (account.equals("") || password.equals("")) {
			Utility.shortToast(R.string.error_blank_login);
		} else if (Utility.isValidEmail(account)) {
			if (Utility.isValidPassword(password)) {
				loginByEmail();
			} else {
				Utility.shortToast(R.string.error_format_password);
			}
		} else if (Utility.isValidPhone(account)) {
			if (Utility.isValidPassword(password)) {
				loginByPhone();
			} else {
				Utility.shortToast(R.string.error_format_password);
			}
		} else {
			Utility.shortToast(R.string.error_format_login);
		}
	}

	private void toFinish() {
		// Opens PreActivity and then finishes, so pressing back there does not return to the login
		// screen.
		Intent intent = new Intent(this, PreActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 邮箱登录
	 */
	private void loginByEmail() {
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("email", account);
		postValues.put("password", password);
		// Sends the email and password to the email-login endpoint; the response is parsed into
		// User objects.
		new HttpAsyncTask<User>(this, User.class, HttpUrl.LOGIN_MBEMAILLOGIN, postValues) {

			@Override
			public void onFail(int code) {
				// Only 2007 shows a message; other failure codes show nothing here.
				switch (code) {
				case 2007:
					Utility.shortToast(R.string.error_fail_login);
					break;
				}
			}

			@Override
			public void onSuccess(ArrayList<User> data) {
				// Relies on a successful response holding at least one User.
				User user = data.get(0);
				onSuccessLogin(user);
			}
		}.execute();
	}

	/**
	 * 手机号登录
	 */
	private void loginByPhone() {
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("phone", account);
		postValues.put("password", password);
		new HttpAsyncTask<User>(this, User.class, HttpUrl.LOGIN_MBPHONELOGIN, postValues) {

			@Override
			public void onFail(int code) {
				// The phone endpoint reports bad credentials as 2023 rather than 2007.
				switch (code) {
				case 2023:
					Utility.shortToast(R.string.error_fail_login);
					break;
				}
			}

			@Override
			public void onSuccess(ArrayList<User> data) {
				User user = data.get(0);
				onSuccessLogin(user);
			}
		}.execute();
	}

	/**
	 * 登录成功
	 *
	 * @param user 用户信息
	 */
	private void onSuccessLogin(User user) {
		// The user is stored before StartActivity is launched; if saving throws, navigation does
		// not happen.
		user.saveToLocal();
		LogUtils.d(user.toString());
		toStart();
	}

	/**
	 * 回到主页
	 */
	private void toStart() {
		Intent intent = new Intent(this, StartActivity.class);
		// Together, NEW_TASK and CLEAR_TASK remove every activity in the task, this one included,
		// so this method needs no finish call.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

}
