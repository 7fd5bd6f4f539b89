/*
 * Last screen of registration: both the start button and the action bar's home item open
 * PreActivity and finish this activity.
 */
package cn.velrorix.majorbox.user.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.RootActivity;

public class RegisterResultActivity extends RootActivity implements View.OnClickListener{

    private Button button;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_result);

        button = (Button) findViewById(R.id.start_btn);
        button.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                toFinish();
                break;

            default:
                break;
        }
        // Returns true for every item, home or not, so no selection is passed on to other
        // handlers.
        return true;
    }

    @Override
    public void onClick(View view) {

        toFinish();
    }

    /**
     * 返回主页面
     */
    private void toFinish() {

        // Finishing after the start leaves this screen off the back stack once PreActivity is
        // shown.
        Intent intent = new Intent(this, PreActivity.class);
        startActivity(intent);
        finish();
    }
}
