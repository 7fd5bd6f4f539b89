/*
 * Shows the start screen, sending users with no stored session id straight to PreActivity, and
 * otherwise opening MainActivity after one second.
 */
package cn.velrorix.majorbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import cn.velrorix.majorbox.base.RootActivity;
import cn.velrorix.majorbox.utilities.Utility;

public class StartActivity extends RootActivity
{
	private CountDownTimer timer;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		//jump to preActivity if not Registered, Login before.
		if ((Utility.getLocalValue(this, "session_id")==null)){
			Intent intent= new Intent(StartActivity.this, PreActivity.class);
			startActivity(intent);
			finish();
			// Returning here keeps the timer from being created after finish, which is why
			// onDestroy checks it for null.
			return;
		}
		// Total and interval are both 1000 ms, so onTick does nothing and onFinish does the
		// launch.
		timer = new CountDownTimer( 1000,1000 ) {
            @Override
            public void onFinish()
            {
            	startUp();
            }
			@Override
			public void onTick(long millisUntilFinished) {
			}
        };
        timer.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Leaving before the second is up opens nothing.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void startUp()
	{
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
	}
}
