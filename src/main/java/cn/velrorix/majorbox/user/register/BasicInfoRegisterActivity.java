/*
 * Final step of registration: it takes the account, password and mode passed by
 * AccountRegisterActivity, asks for a nickname, and registers. A tap on the next button validates
 * the nickname locally and then checks it with the server. Only if that check succeeds does
 * toRegister post all four values. A successful registration opens RegisterResultActivity and
 * finishes this screen. The nickname is kept in a field between the two requests, so both use the
 * same value.
 */
package cn.velrorix.majorbox.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.OSS.OSS;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.RootActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BasicInfoRegisterActivity extends RootActivity implements View.OnClickListener{

    /**
     * Either EMAIL_REGISTER or PHONE_REGISTER as received in the extras, posted to the server as a
     * decimal string.
     */
    private int mode;
    private OSS oss;
    private Button button;
    private File photoFile;
    private String photoName;
    private String account, password, nickName;

    private InputView nicknameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_basic_info_register);

        // Reads the three extras put by AccountRegisterActivity.toBasicInfoRegisterActivity.
        account = getIntent().getExtras().getString(AccountRegisterActivity.REGISTER_ACCOUNT);
        password = getIntent().getExtras().getString(AccountRegisterActivity.REGISTER_PASSWORD);
        mode = getIntent().getExtras().getInt(AccountRegisterActivity.REGISTER_MODE);

        nicknameInput = (InputView) findViewById(R.id.nickname_input);

        button = (Button) findViewById(R.id.next_btn);
        button.setOnClickListener(this);

        oss = new OSS(this);
        photoFile = new File(Environment.getExternalStorageDirectory(), "majorbox_profile.png");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.next_btn:

                nickName = nicknameInput.getValue();

                // An empty nickname and a badly formatted one get separate messages; the server is
                // asked only when both checks pass.
                if (nickName.equals("")) {

                    Utility.shortToast(R.string.error_blank_nickname);
                    return;
                } else if (!Utility.isValidNickname(nickName)) {

                    Utility.shortToast(R.string.error_format_nickname);
                    return;
                } else {

                    checkNickName();
                }

            default:
                break;
        }
    }

    private void checkNickName() {

        HashMap<String, String> postValue = new HashMap<>();

        postValue.put("nick_name", nickName);

        // The request runs asynchronously and its callbacks fire later, so the registration call
        // is chained from onSuccess rather than placed after execute().
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.LOGIN_MBCHECKNICKNAME, postValue) {

            @Override
            public void onFail(int code) {

                switch (code) {

                    // Server code 2012 means the nickname is taken; any other failure code shows
                    // nothing here.
                    case 2012:

                        Utility.shortToast(R.string.error_fail_reg_nickname_exists);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {

                toRegister();
            }
        }.execute();
    }

    private void toRegister() {

        HashMap<String, String> postValues = new HashMap<>();

        postValues.put("account", account);
        // Mode goes as text, for example "1" for a phone account.
        postValues.put("mode", String.valueOf(mode));
        postValues.put("password", password);
        postValues.put("nick_name", nickName);

        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.LOGIN_MBREGISTER, postValues) {

            @Override
            public void onFail(int code) {

                switch (code) {

                    // Only code 2019 gets a message; other failure codes are silent here.
                    case 2019:
                        Utility.shortToast(R.string.error_fail_reg);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {

                // Opens the result screen and finishes this one, so Back does not return to the
                // nickname form.
                Intent intent = new Intent(mContext, RegisterResultActivity.class);
                mContext.startActivity(intent);
                BasicInfoRegisterActivity.this.finish();
            }
        }.execute();
    }
}
