/*
 * Shows three contact entries whose values come from string resources, and turns a tap on each
 * into an intent for another app. onCreate fills the three NavView rows and registers the activity
 * itself as their click listener, so onClick picks a branch from the tapped view's id. Each branch
 * builds one intent and shows the same error toast when no activity can receive it.
 */
package cn.velrorix.majorbox.user.contact;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.views.NavView;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout container;

    /**
     * Rows bound to R.id.wechat, R.id.website and R.id.email; onClick relies on those ids to
     * choose a branch.
     */
    private NavView wechatView, websiteView, emailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        wechatView = (NavView) findViewById(R.id.wechat);
        websiteView = (NavView) findViewById(R.id.website);
        emailView = (NavView) findViewById(R.id.email);
        wechatView.setValue(getResources().getString(R.string.majorbox_wechat));
        websiteView.setValue(getResources().getString(R.string.majorbox_website));
        emailView.setValue(getResources().getString(R.string.majorbox_email));
        wechatView.setOnClickListener(this);
        websiteView.setOnClickListener(this);
        emailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views with any other id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.wechat:
                Intent intent = new Intent();
                // The explicit component targets one activity of another package. If that package
                // is absent, startActivity throws ActivityNotFoundException instead of offering a
                // chooser.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Needed so the other app's launcher activity starts in its own task rather than
                // on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_fail_start_activity, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.website:
                Intent action= new Intent();
                action.setAction("android.intent.action.VIEW");
                // The same string shown in the website row is parsed as the target URI, so it must
                // carry a scheme that some browser handles.
                Uri url = Uri.parse(getResources().getString(R.string.majorbox_website));
                action.setData(url);
                try {
                    startActivity(action);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_fail_start_activity, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.email:
                Intent email = new Intent(Intent.ACTION_SENDTO);
                String title = getResources().getString(R.string.advice_from);
                // The email resource string is used unchanged as the SENDTO data URI, so only apps
                // matching its scheme can receive it. The subject line comes from
                // R.string.advice_from.
                email.setData(Uri.parse(getResources().getString(R.string.majorbox_email)));
                email.putExtra(Intent.EXTRA_SUBJECT, title);
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_fail_start_activity, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
