/*
 * Hosts the two-tab entry screen of registration, where one tab collects an email and password and
 * the other a phone number, SMS code and password. Each tab is a header view inflated into the tab
 * strip. It carries its title string resource as its view id and its fragment as its tag, and
 * tapping it restyles every header and swaps that fragment into the container. The fragments call
 * back through their listener interfaces once the server accepts their input. The activity then
 * forwards account, password and mode to the basic-info step and closes itself.
 */
package cn.velrorix.majorbox.user.register;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.PreActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.RootActivity;

public class AccountRegisterActivity extends RootActivity implements EmailRegisterFragment.EmailRegisterOnNextListener,
		PhoneRegisterFragment.PhoneRegisterOnNextListener {
	/**
	 * Mode values put in the REGISTER_MODE extra and later posted to the server by the next step:
	 * email is 0, phone is 1.
	 */
	public static final int EMAIL_REGISTER = 0;
	public static final int PHONE_REGISTER = 1;
    /**
     * Intent extra keys that BasicInfoRegisterActivity.onCreate reads back.
     */
    public static final String REGISTER_MODE = "account.register.activity.register_mode";
	public static final String REGISTER_ACCOUNT = "account.register.activity.register_account";
	public static final String REGISTER_PASSWORD = "account.register.activity.register_password";

	/**
	 * Used to split the strip width evenly, so each header gets weight 1/2 = 0.5.
	 */
	private static final int TAB_NUM = 2;

	private LinearLayout tabLayout;
	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register);
		fm = getFragmentManager();

		tabLayout = (LinearLayout) findViewById(R.id.tab);

		// Both fragments are built once, with this activity as listener, and are then reached only
		// through the tab views' tags, so switching tabs reuses the same instances.
		EmailRegisterFragment erf = new EmailRegisterFragment(this);
		PhoneRegisterFragment prf = new PhoneRegisterFragment(this);

		addTab(R.string.fragment_email_register, erf);
		addTab(R.string.fragment_phone_register, prf);
		// The email tab is selected at start; this must come after both addTab calls so updateTab
		// finds both headers to restyle.
		updateTab(R.string.fragment_email_register, erf);
	}

	@Override
	public void phoneToRegister(String phone, String password) {

        // Reached from PhoneRegisterFragment only after the server has accepted the SMS code.
        toBasicInfoRegisterActivity(phone, password, PHONE_REGISTER);
	}

	@Override
	public void emailToRegister(String email, String password) {

		// Reached from EmailRegisterFragment only after the server's email check succeeds.
		toBasicInfoRegisterActivity(email, password, EMAIL_REGISTER);
	}

	/**
	 * 返回程序主页面
	 */
	private void toFinish(){
		Intent intent = new Intent(this, PreActivity.class);
		startActivity(intent);
		finish();
	}

    /**
     * Passes the credentials on as extras and finishes this activity, so Back from the next screen
     * does not return to the tabs.
     */
    private void toBasicInfoRegisterActivity(String account, String password, int mode) {

        Intent intent = new Intent(this, BasicInfoRegisterActivity.class);

        intent.putExtra(REGISTER_MODE, mode);
        intent.putExtra(REGISTER_ACCOUNT, account);
        intent.putExtra(REGISTER_PASSWORD, password);

        startActivity(intent);
        finish();
    }

	private void addTab(int strId, Fragment fragment) {

		// Inflated with attachToRoot false so its layout params can be replaced before addView.
		View view = LayoutInflater.from(this).inflate(R.layout.item_tab_major, tabLayout, false);

		// A width of 0 with a weight lets LinearLayout divide the width by weight alone.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1f / TAB_NUM;
		view.setLayoutParams(params);

		// The string resource id doubles as the view id; updateTab compares against it both to
		// find the selected header and to choose its drawable.
		view.setId(strId);
		view.setTag(fragment);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(strId);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				updateTab(view.getId(), (Fragment) view.getTag());
			}
		});

		tabLayout.addView(view);
	}

	private void updateTab(int currentId, Fragment fragment) {

		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View view = tabLayout.getChildAt(i);

			TextView textView = (TextView) view.findViewById(R.id.title);

			// Headers other than the current one get a transparent background and gray text.
			if (view.getId() != currentId) {

				textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				textView.setTextColor(getResources().getColor(R.color.double_controller_btn_text_gray));
			} else {
				// The email header uses a different selected drawable from the phone header.
				if (currentId == R.string.fragment_email_register) {

					textView.setBackgroundResource(R.drawable.kuang_zhuanye_xiangxixinxi_xuanzhongzhuangtai);
				} else {

					textView.setBackgroundResource(R.drawable.kuang_zhuanye_leisizhuanye_right);
				}
				textView.setTextColor(getResources().getColor(R.color.double_controller_btn_text_white));
			}
		}

		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment is in the container, so only the chosen tab's fragment
		// is shown.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}
}
