package cn.velrorix.majorbox.user.profile;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import cn.velrorix.majorbox.Bean.User;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.NavView;
import cn.velrorix.majorbox.views.XCRoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the stored profile: photo, nickname, sex, sign and region. Each text row opens its editor;
 * the editors save the new value locally and finish, so onResume shows it.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	private XCRoundImageView photoView;
	private NavView nickNameView, sexView, signView, regionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setActionBarTitle(R.string.profile);
		photoView = (XCRoundImageView) findViewById(R.id.photo);
		nickNameView = (NavView) findViewById(R.id.nick_name);
		sexView = (NavView) findViewById(R.id.sex);
		signView = (NavView) findViewById(R.id.sign);
		regionView = (NavView) findViewById(R.id.region);
		nickNameView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		signView.setOnClickListener(this);
		regionView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = new User();
		user.getProfileFromLocal();
		nickNameView.setValue(user.getNick_name());
		sexView.setValue(user.getSex());
		// Read from the fields: the getters of sign and region name fail on a value never stored.
		showValue(signView, user.sign);
		showValue(regionView, user.region_name);

		// Same source as MeFragment: the cached file if there is one, else the server's copy.
		File file = new File(Environment.getExternalStorageDirectory(), "majorbox/" + Utility.getLocalStringValue(User.USER_ID));
		if (file.exists()) {
			photoView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			ImageLoader.getInstance().displayImage(HttpUrl.PROFILE_SERVER + user.getPhoto(), photoView, Utility.displayOptions);
		}
	}

	private void showValue(NavView view, String value) {
		view.setValue(TextUtils.isEmpty(value) ? Utility.getStringValue(R.string.novalue) : value);
	}

	@Override
	public void onClick(View v) {
		Class<?> editor;
		switch (v.getId()) {
			case R.id.nick_name:
				editor = NickNameActivity.class;
				break;
			case R.id.sex:
				editor = SexActivity.class;
				break;
			case R.id.sign:
				editor = SignActivity.class;
				break;
			default:
				editor = RegionActivity.class;
				break;
		}
		startActivity(new Intent(this, editor));
	}
}
