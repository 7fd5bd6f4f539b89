/*
 * Lets the user bind an email address or a phone number to the account. The mode is taken from the
 * launching intent's extras. The verify button checks the typed account, starts a 30-second
 * countdown that keeps the button disabled, and posts the account to the send-code endpoint for
 * that mode; a failed send cancels the countdown. The bind button posts the account, the typed
 * code and the mode together. On success it stores the account locally under the email or phone
 * key and closes the screen. account and code are fields shared between onClick and the request
 * methods, so they hold the values read at the latest click.
 */
package cn.velrorix.majorbox.user.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class BoundActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Forget password";
    /**
     * Extra key read in onCreate; SettingActivity puts BOUND_EMAIL or BOUND_PHONE under it when
     * opening this screen.
     */
    public static final String BOUND_MODE = "bound.activity.mode";
    public static final int BOUND_EMAIL = 0;
    public static final int BOUND_PHONE = 1;
    /**
     * Selects the hint, validation, send endpoint and local storage key; any value other than the
     * two constants gets no hint, and its verify click sends nothing after the blank check.
     */
    private int mode = BOUND_EMAIL;

    private InputView accountInput;
    private InputView verifyInput;
    private Button verifyBtn;
    private Button boundBtn;

    private CountDownTimer timer;

    /**
     * Filled in onClick right before each request, so the request methods and their callbacks read
     * the value from the latest click.
     */
    private String account;
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra falls back to email
        // mode.
        mode = bundle.getInt(BOUND_MODE);

        accountInput = (InputView) findViewById(R.id.account_input);
        verifyInput  = (InputView) findViewById(R.id.verify_input);

        verifyBtn = (Button) findViewById(R.id.verify_btn);
        boundBtn   = (Button) findViewById(R.id.bound_btn);
        boundBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);

        if(mode == BOUND_EMAIL) {
            accountInput.setHint(R.string.activity_bound_email_hint);
        } else if (mode == BOUND_PHONE) {
            accountInput.setHint(R.string.activity_bound_phone_hint);
        }

        // 定义短信验证计时器，同时阻止用户点击按钮请求多个验证短信
        // 本计时器为倒数 30秒
        timer = new CountDownTimer(30*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 29400 ms left shows 29 followed by the
                // seconds string.
                verifyBtn.setText(millisUntilFinished/1000+getResources().getString(R.string.second));
            }

            @Override
            public void onFinish() {
                // Re-enables the button once the 30 seconds run out, so another code can be
                // requested.
                verifyBtn.setEnabled(true);
                verifyBtn.setText(R.string.verify_btn);
            }
        };
    }

    @Override
    public void onDestroy(){
        // Stops pending ticks so they do not keep updating the button of a destroyed screen.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 启动短信发送
            case R.id.verify_btn:
                account = accountInput.getValue();
                // 检查输入是否为空
                if(account.equals("")) {
                    Utility.shortToast(R.string.error_blank_account);
                    break;
                }

                // The format check matches the mode, and an invalid value only shows a toast
                // without starting the countdown or sending anything.
                if(mode == BOUND_EMAIL) {
                    if (!Utility.isValidEmail(account)) {
                        Utility.shortToast(R.string.error_format_account);
                    } else {
                        // The button is disabled before the request goes out, so repeated taps
                        // cannot send a second code while the countdown runs; onFinish or
                        // cancelTimer enable it again.
                        timer.start();
                        verifyBtn.setEnabled(false);
                        sendEmailCode();
                    }
                } else if(mode == BOUND_PHONE) {
                    if (!Utility.isValidPhone(account)) {
                        Utility.shortToast(R.string.error_format_account);
                    } else {
                        timer.start();
                        verifyBtn.setEnabled(false);
                        sendPhoneCode();
                    }
                }
                break;

            // 提交绑定请求
            case R.id.bound_btn:
                account = accountInput.getValue();
                code    = verifyInput.getValue();

                // Only emptiness is checked here; the account format is not checked again before
                // binding.
                if(account.equals("") || code.equals("")) {
                    Utility.shortToast(R.string.error_blank);
                } else {
                    startBound();
                }

                break;
        }
    }

    /**
     * Posts the account under the email key; the countdown is already running when this is called.
     */
    private void sendEmailCode(){
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("email", account);

        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBSENDBOUNDEMAILSMS, postValues) {

            @Override
            public void onFail(int code){
                switch (code){
                    // 2044 gets its own message; any other failure code shows the generic send
                    // failure.
                    case 2044:
                        Utility.shortToast(R.string.error_fail_email_used);
                        break;

                    default:
                        Utility.shortToast(R.string.error_fail_send_sms);
                        break;
                }
                // Stops the countdown and restores the button, so the user can retry immediately
                // instead of waiting out the 30 seconds.
                cancelTimer();
            }

            @Override
            public void onSuccess(ArrayList<Object> data){
                Utility.shortToast(R.string.success_send_sms);
            }

        }.execute();
    }

    /**
     * Same flow as sendEmailCode, but it posts under the phone key to the phone endpoint, with
     * 2045 as its specific failure code.
     */
    private void sendPhoneCode(){
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("phone", account);

        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBSENDBOUNDPHONESMS, postValues) {
            @Override
            public void onFail(int code){
                switch (code){
                    case 2045:
                        Utility.shortToast(R.string.error_fail_phone_used);
                        break;
                    default:
                        Utility.shortToast(R.string.error_fail_send_sms);
                        break;
                }
                cancelTimer();
            }

            @Override
            public void onSuccess(ArrayList<Object> data){
                Utility.shortToast(R.string.success_send_sms);
            }
        }.execute();
    }

    private void startBound(){
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("account", account);
        postValues.put("code", code);
        // Mode is sent as its number in text, e.g. "1" for phone, so one endpoint serves both
        // kinds.
        postValues.put("mode", String.valueOf(mode));

        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBBOUNDACCOUNT, postValues) {

            @Override
            public void onFail(int code){
                // Only these four codes show a message; other codes pass with no toast, and the
                // countdown is not touched.
                switch (code){
                    case 2021:
                        Utility.shortToast(R.string.error_fail_verify_not_exists);
                        break;
                    case 2022:
                        Utility.shortToast(R.string.error_fail_verify_expired);
                        break;
                    case 2042:
                        Utility.shortToast(R.string.error_fail_bound_email);
                        break;
                    case 2043:
                        Utility.shortToast(R.string.error_fail_bound_phone);
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data){
                // The storage key follows the mode, so an email bind writes "email" and a phone
                // bind writes "phone" before the screen closes.
                if(mode == BOUND_EMAIL){
                    Utility.saveLocalData(mContext, "email", account);
                } else if(mode == BOUND_PHONE){
                    Utility.saveLocalData(mContext, "phone", account);
                }

                Utility.shortToast(R.string.success_bound);
                finish();
            }

        }.execute(true);
    }

    /**
     * Same reset as onFinish, but done early when a send fails; the null check covers a call
     * before onCreate built the timer.
     */
    private void cancelTimer() {
        if(timer != null){
            timer.cancel();
            verifyBtn.setEnabled(true);
            verifyBtn.setText(R.string.verify_btn);
        }
    }

}
