/*
 * Lets the user edit the signature text; the field starts with the saved sign value. Confirming
 * posts a changed value and stores it locally once the server accepts it.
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

public class SignActivity extends BaseActivity implements View.OnClickListener {
    private InputView inputView;
    private Button confirmBtn;
    private String sign;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        inputView = (InputView)findViewById(R.id.sign_input);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);
        inputView.setValue(Utility.getLocalValue(this, "sign"));
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        sign = inputView.getValue();
        // Unlike the nickname screen there is no blank or format check, so any text that differs
        // from the saved value is posted.
        if(sign.equals(Utility.getLocalValue(this, "sign"))) {
            finish();
        } else {
            updateSign();
        }
    }

    private void updateSign() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("sign", sign);
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATESIGN, postValues) {

            @Override
            public void onFail(int errorCode) {
                // The screen stays open after a failed post, keeping the edited text for another
                // try.
                Utility.shortToast(R.string.error_fail_update_sign);
            }

            @Override
            public void onSuccess(ArrayList<Object> list) {
                // sign is the field set in onClick, so the value saved locally is exactly the one
                // that was posted.
                Utility.saveLocalData(mContext, "sign", sign);
                SignActivity.this.finish();
            }
        }.execute(new Boolean[]{true});
    }
}
