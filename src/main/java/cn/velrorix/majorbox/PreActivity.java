package cn.velrorix.majorbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velrorix.majorbox.base.RootActivity;
import cn.velrorix.majorbox.user.login.LoginActivity;
import cn.velrorix.majorbox.user.register.AccountRegisterActivity;

/**
 * First screen without a session: log in or register. It stays below the screen it opens, so Back
 * from there returns here.
 */
public class PreActivity extends RootActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		if (view.getId() == R.id.login_btn) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, AccountRegisterActivity.class);
		}
		startActivity(intent);
	}
}
