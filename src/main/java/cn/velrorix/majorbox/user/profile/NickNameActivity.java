/*
 * Lets the user change the nickname; the field starts with the saved nick_name. Confirming checks
 * the input, posts it to the server, and saves it locally only after the server accepts it.
 */
package cn.velrorix.majorbox.user.profile;

import android.os.Bundle;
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

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    public static final String NICK_NAME_KEY = "cn.velrorix.majorbox.nicknameactivity";
    private InputView inputView;
    private Button confirmBtn;
    /**
     * Set on each confirm and read later by the success callback, so the value saved locally is
     * the one that was posted.
     */
    private String nickName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        inputView = (InputView)findViewById(R.id.nickname_input);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);
        inputView.setValue(Utility.getLocalValue(this, "nick_name"));
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: a blank value first, so it gets its own message, then the
        // format test, then an unchanged name, which just closes the screen without any request.
        nickName = inputView.getValue();
        if(nickName.equals("")) {
            Utility.shortToast(R.string.error_blank);
        } else if(!Utility.isValidNickname(nickName)) {
            Utility.shortToast(R.string.error_format_nickname);
        } else if(nickName.equals(Utility.getLocalValue(this, "nick_name"))) {
            finish();
        } else {
            updateNickName();
        }
    }

    private void updateNickName() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("nick_name", nickName);
        // On failure only a toast is shown and the screen stays open with the input kept, so the
        // user can retry. On success the local copy is updated before the screen closes.
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATENICKNAME, postValues) {

            @Override
            public void onFail(int errorCode) {
                Utility.shortToast(R.string.error_fail_update_nick_name);
            }

            @Override
            public void onSuccess(ArrayList<Object> list) {
                Utility.saveLocalData(mContext, "nick_name", nickName);
                NickNameActivity.this.finish();
            }
        }.execute(new Boolean[]{true});
    }
}
