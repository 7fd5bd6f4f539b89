/*
 * Checks a locally stored token each time an activity built on this class starts; if "token" is
 * empty or missing, it shows a dialog that sends the user back to PreActivity.
 */
package cn.velrorix.majorbox.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

public class BaseActivity extends RootActivity {

    @Override
    protected void onStart() {
        super.onStart();
        String token = Utility.getLocalStringValue("token");
        if (TextUtils.isEmpty(token)) {
            showLogoutDialog(context);
        }

    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out; it starts PreActivity
     * with NEW_TASK and CLEAR_TASK, which removes every activity in the current task.
     */
    private void showLogoutDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Utility.getStringValue(R.string.login_again));
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context, PreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        // Shown as a system alert window, which Android allows only when the app holds the overlay
        // permission.
        alert.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        alert.show();
    }
}
