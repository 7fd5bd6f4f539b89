/*
 * Resets a forgotten password in two stages: the user first requests a verification code for the
 * entered account, then submits that code with a new password. The verify button works out whether
 * the account is an email or a phone number and records that in mode. It then disables itself and
 * the account box, starts a 30-second countdown and posts the matching send request. The next
 * button validates all four inputs and calls startReset only once mode has been set. A send
 * failure stops the countdown and re-enables the inputs through resetTimer, and a successful reset
 * closes the screen.
 */
package cn.velrorix.majorbox.user.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.base.RootActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForgetPasswordActivity extends RootActivity implements View.OnClickListener {

    private static final String TAG = "Forget password";

    /**
     * These values are sent to the server as the "mode" field, so they must match what the reset
     * endpoint expects.
     */
    public static final int EMAIL_MODE = 0;

    public static final int PHONE_MODE = 1;

    private InputView accountInput;

    private InputView verifyInput;

    private Button verifyBtn;

    private Button nextBtn;

    private InputView passwordInput;

    private InputView confirmInput;

    /**
     * Stays -1 until a verify request passes validation; the next button refuses to reset while it
     * is -1.
     */
    private int mode = -1;

    /**
     * Shared with the request methods, which read these fields rather than the inputs, so onClick
     * must assign them before calling those methods.
     */
    private String account;

    private String code;

    private String password;

    private String confirm;

    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        accountInput = (InputView) findViewById(R.id.account_input);
        verifyInput = (InputView) findViewById(R.id.verify_input);
        verifyBtn = (Button) findViewById(R.id.verify_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);
        passwordInput = (InputView) findViewById(R.id.password_input);
        confirmInput = (InputView) findViewById(R.id.confirm_input);

        nextBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);

        // Runs 30000 ms with a 1000 ms tick. For example, with 15400 ms left, integer division
        // shows 15 followed by the seconds string on the disabled verify button.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                verifyBtn.setText(millisUntilFinished/1000+getResources().getString(R.string.second));
            }

            @Override
            public void onFinish() {
                // Restores the button when the countdown runs out, so a new code can be requested.
                resetTimer();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_btn: {
                account = accountInput.getValue();
                // Checks run in order: blank first, then email, then phone. An input that matches
                // both patterns is therefore treated as an email.
                if (account.equals("")) {
                    Utility.shortToast(R.string.error_blank_account);
                } else if (Utility.isValidEmail(account)) {
                    //选择邮件验证码的方式
                    mode = EMAIL_MODE;
                    //开始倒计时
                    timer.start();
                    //倒计时的时候，按钮变灰色
                    verifyBtn.setEnabled(false);
                    //获取验证码后，禁用账号输入框
                    accountInput.setEnabled(false);
                    //开始发送验证码
                    sendEmailCode();
                } else if(Utility.isValidPhone(account)) {
                    //选择手机验证码的方式
                    mode = PHONE_MODE;
                    //开始倒计时
                    timer.start();
                    //倒计时的时候，按钮变灰色
                    verifyBtn.setEnabled(false);
                    //获取验证码后，禁用账号输入框
                    accountInput.setEnabled(false);
                    //开始发送验证码
                    sendPhoneCode();
                } else {
                    Utility.shortToast(R.string.error_format_account);
                }
                break;
            }
            // All four inputs are read again here, so any value typed after the code was requested
            // is the one that gets submitted.
            case R.id.next_btn: {
                account = accountInput.getValue();
                code = verifyInput.getValue();
                password = passwordInput.getValue();
                confirm = confirmInput.getValue();
                // Checks stop at the first failure and show a single toast. For example, a blank
                // code reports the blank error before any format check runs.
                if (account.equals("") || code.equals("") || password.equals("") || confirm.equals("")) {
                    Utility.shortToast(R.string.error_blank);
                } else if (!Utility.isValidEmail(account) && !Utility.isValidPhone(account)) {
                    Utility.shortToast(R.string.error_format_account);
                } else if (!Utility.isValidPassword(password)) {
                    Utility.shortToast(R.string.error_format_password);
                } else if (!password.equals(confirm)) {
                    Utility.shortToast(R.string.error_fail_password_confirm);
                } else if (mode == -1) {
                    Utility.shortToast(R.string.error_fail_not_verify);
                } else {
                    startReset();
                }
                break;
            }
        }
    }

    /**
     * 发送邮件验证码
     */
    private void sendEmailCode() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("email", account);
        // Posts the email to the send-code endpoint. onFail receives the server's numeric code:
        // 2024 selects the find-user message, and any other code shows the generic send failure.
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBSENDVERIFYEMAILSMS, postValues) {

            @Override
            public void onFail(int code) {
                switch (code) {
                    case 2024:
                        Utility.shortToast(R.string.error_fail_find_user);
                        break;
                    default:
                        Utility.shortToast(R.string.error_fail_send_sms);
                }
                // Cancelling before resetTimer keeps a pending tick from overwriting the restored
                // button text. The account box is re-enabled so the user can correct it.
                timer.cancel();
                resetTimer();
                accountInput.setEnabled(true);
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                Utility.shortToast(R.string.success_send_sms);
            }
        }.execute();
    }

    /**
     * 发送手机验证码
     */
    private void sendPhoneCode() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("phone", account);
        // Same flow as sendEmailCode, but the account goes under the "phone" key to the phone send
        // endpoint.
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBSENDVERIFYPHONESMS, postValues) {

            @Override
            public void onFail(int code) {
                switch (code) {
                    case 2024:
                        Utility.shortToast(R.string.error_fail_find_user);
                        break;
                    default:
                        Utility.shortToast(R.string.error_fail_send_sms);
                }
                timer.cancel();
                resetTimer();
                accountInput.setEnabled(true);
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                Utility.shortToast(R.string.success_send_sms);
            }
        }.execute();
    }

    /**
     * 开始重置密码操作
     */
    private void startReset() {
        // The account is sent under "account" whichever kind it is; the numeric mode tells the two
        // kinds apart.
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("account", account);
        postValues.put("code", code);
        postValues.put("password", password);
        postValues.put("mode", String.valueOf(mode));
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBRESETPASSWORD, postValues) {

            @Override
            public void onFail(int code) {
                // Only codes 2021, 2022 and 2018 have messages; any other failure code shows
                // nothing.
                switch (code) {
                    case 2021:
                        Utility.shortToast(R.string.error_fail_verify_not_exists);
                        break;
                    case 2022:
                        Utility.shortToast(R.string.error_fail_verify_expired);
                        break;
                    case 2018:
                        Utility.shortToast(R.string.error_fail_account_not_exist);
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                Utility.shortToast(R.string.success_reset_password);
                // Closing this screen returns the user to the screen that opened it.
                finish();
            }
        }.execute();
    }

    /**
     * 重设倒计时
     */
    private void resetTimer() {
        // Shared by the countdown's end and by send failures; it resets only the button and leaves
        // mode and the account box as they are.
        verifyBtn.setEnabled(true);
        verifyBtn.setText(R.string.verify_btn);
    }
}
