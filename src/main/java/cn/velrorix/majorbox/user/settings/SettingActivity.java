/*
 * Settings screen listing email, phone, password-reset and contact entries plus a logout button,
 * all routed through one onClick. The email and phone entries open BoundActivity with the matching
 * mode extra. The stored registration mode disables whichever of the two entries matches it.
 * onResume reloads the saved email and phone into the entries every time the screen comes back to
 * the foreground. Password reset runs in a dialog whose cancel and OK buttons also use this
 * onClick; OK validates the inputs before posting the change. Logout posts a request and, on
 * success, clears local data and restarts at PreActivity in a fresh task.
 */
package cn.velrorix.majorbox.user.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.user.contact.ContactActivity;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;
import cn.velrorix.majorbox.views.NavView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    // navigate button for start other activity
    private NavView emailView;
    private NavView phoneView;
    private NavView pwdResetView;
    private NavView contactView;

    // Button
    private Button logoutBtn;
    private Button cancelButton;
    private Button okButton;

    // input view
    private InputView passwordOldInput;
    private InputView passwordNewInput;
    private InputView passwordConfirmInput;

    // alert dialog
    private AlertDialog resetDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        
        // Initial all views and set click listener for them
        phoneView    = (NavView) findViewById(R.id.phone);
        emailView    = (NavView) findViewById(R.id.email);
        pwdResetView = (NavView) findViewById(R.id.reset);

        contactView  = (NavView) findViewById(R.id.contact);
        logoutBtn    = (Button) findViewById(R.id.logout_btn);

        // 仅当用户没有绑定邮箱时，用户才可以绑定邮箱
        String regMode = Utility.getLocalValue(this, "reg_mode");
        // A value of "0" collapses and disables the email entry, and "1" does the same to the
        // phone entry; any other value leaves both entries usable.
        if(regMode.equals("0")){
            emailView.setExpandable(false);
            emailView.setEnabled(false);
        } else if(regMode.equals("1")) {
            phoneView.setExpandable(false);
            phoneView.setEnabled(false);
        }

        emailView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        pwdResetView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // A fresh User is filled from local storage on every resume, not only on creation, so the
        // entries show the latest stored values after returning from another screen.
        User user = new User();
        user.getSettingFromLocal();
        emailView.setValue(user.getEmail());
        phoneView.setValue(user.getPhone());
    }

    // init password reset dialog
    private void showResetPasswordDialog() {
        // Builds a new dialog and view on each call and overwrites the input and button fields, so
        // onClick always reads the inputs of the most recent dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reset_password, null);

        passwordOldInput     = (InputView) dialogView.findViewById(R.id.password_old);
        passwordNewInput     = (InputView) dialogView.findViewById(R.id.password_new);
        passwordConfirmInput = (InputView) dialogView.findViewById(R.id.password_confirm);

        cancelButton = (Button) dialogView.findViewById(R.id.cancle);
        okButton     = (Button) dialogView.findViewById(R.id.ok);
        // The dialog buttons share the activity's onClick, which tells them apart by their ids.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        dialogBuilder.setView(dialogView);
        resetDialog = dialogBuilder.create();
        resetDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the email, phone and contact cases set this; the other cases act in place and leave
        // it null, so nothing is started after the switch.
        Intent intent = null;
        switch (v.getId()){
            case R.id.email:
                intent = new Intent(SettingActivity.this, BoundActivity.class);
                intent.putExtra(BoundActivity.BOUND_MODE, BoundActivity.BOUND_EMAIL);
                break;
            case R.id.phone:
                intent = new Intent(SettingActivity.this, BoundActivity.class);
                intent.putExtra(BoundActivity.BOUND_MODE, BoundActivity.BOUND_PHONE);
                break;
            case R.id.contact:
                intent = new Intent(SettingActivity.this, ContactActivity.class);
                break;
            case R.id.reset:
                showResetPasswordDialog();
                break;
            case R.id.logout_btn:
                toLogout();
                break;
            case R.id.cancle:
                resetDialog.dismiss();
                break;
            // Checks run in order, and the first failing one shows a toast and returns: blank
            // fields, old password format, new password format, then match. For example, if all
            // fields are filled and both formats pass but the confirmation differs by one
            // character, only the mismatch toast shows.
            case R.id.ok:
                String passwordOld = passwordOldInput.getValue();
                String passwordNew = passwordNewInput.getValue();
                String passwordConfirm = passwordConfirmInput.getValue();

                if(passwordOld.equals("") || passwordNew.equals("") || passwordConfirm.equals("")) {
                    Toast.makeText(this, R.string.error_blank_password, Toast.LENGTH_SHORT).show();
                    // return rather than break skips the intent check after the switch; intent is
                    // null on this path anyway.
                    return;
                }

                if (!Utility.isValidPassword(passwordOld)) {
                    Utility.shortToast(R.string.error_format_password_old);
                    return;
                }

                if (!Utility.isValidPassword(passwordNew)) {
                    Utility.shortToast(R.string.error_format_password);
                    return;
                }

                if (!passwordNew.equals(passwordConfirm)) {
                    Utility.shortToast(R.string.error_fail_confirm_notmatch);
                    return;
                }

                // The dialog stays open through a failed check or a failed reply, so the typed
                // values remain for correction.
                ResetPassword(passwordOld, passwordNew);
                break;
            default:
                break;
        }

        if(intent != null) {
            startActivity(intent);
        }
    }

    // ResetPassword 设置新密码
    private void ResetPassword(String passwordOld, String passwordNew){
        // Only the old and new passwords are posted; the confirmation is compared locally and
        // never sent.
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("password_old", passwordOld);
        postValues.put("password_new", passwordNew);

        new HttpAsyncTask<Object>(context, Object.class, HttpUrl.USER_PASSWORDRESET, postValues) {
            @Override
            public void onFail(int code) {
                switch (code) {
                    // 2010 gets its own message; every other failure code shows the generic reset
                    // failure.
                    case 2010:
                        Utility.shortToast(R.string.error_fail_old_password);
                        break;
                    default:
                        Utility.shortToast(R.string.error_fail_reset_password);
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                Utility.shortToast(R.string.success_reset_password);
                // The dialog is dismissed only on a successful reset; cancel is the other way to
                // close it.
                if (resetDialog != null) {
                    resetDialog.dismiss();
                }
            }
        }.execute(true);
    }

    private void toLogout(){
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBLOGOUT, null) {
            @Override
            public void onFail(int code){
                // On failure, local data is kept and the user stays on this screen.
                Utility.shortToast(R.string.error_fail_logout);
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {
                // Local data is cleared before the start screen is launched, so the cleared state
                // is in place when it opens.
                Utility.clearLocalData(mContext);
                // 将用户引导至启动页
                Intent intent = new Intent(mContext, PreActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, this screen
                // included, so back does not return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }.execute(true);
    }
}
