/*
 * Email tab of the registration screen: it collects an email and password, checks them locally,
 * then asks the server about the email. The two values are stored in fields at click time. Only
 * when the server call succeeds are they handed to the listener, which is the hosting activity.
 */
package cn.velrorix.majorbox.user.register;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailRegisterFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private InputView emailInput, passwordInput;
	/**
	 * Set only by the one-argument constructor; AccountRegisterActivity passes itself.
	 */
	private EmailRegisterOnNextListener listener;
    private Button button;

    /**
     * Captured on click and read again in the async success callback, so what reaches the listener
     * is what was validated, even if the fields change meanwhile.
     */
    private String email;
    private String password;
	
	public EmailRegisterFragment() {
	}

	public EmailRegisterFragment(EmailRegisterOnNextListener listener) {

		this.listener = listener;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_email_register, container, false);

		emailInput = (InputView) view.findViewById(R.id.email_input);
		passwordInput = (InputView) view.findViewById(R.id.password_input);
		button = (Button) view.findViewById(R.id.next_btn);
		button.setOnClickListener(this);

        LogUtils.d("emailInput:" + emailInput.getValue());
        LogUtils.d("passwordInput empty:" + passwordInput.getValue().isEmpty());

        return view;
	}

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        emailInput.getValue();
        // Both fields are cleared each time the tab's view is built, so switching back to this tab
        // shows an empty form, while returning from another app keeps it.
        emailInput.setValue("");
        passwordInput.setValue("");
    }

    @Override
    public void onClick(View view) {

        email = emailInput.getValue();
        password = passwordInput.getValue();

        // Checks run in order: either field blank, then email format, then password format. The
        // first failure shows its toast and stops, so each tap shows at most one message.
        if (email.equals("") || password.equals("")) {

            Utility.shortToast(R.string.error_blank);
            return;

        } else if (!Utility.isValidEmail(email)) {

            Utility.shortToast(R.string.error_format_email);
            return;
        } else if (!Utility.isValidPassword(password)) {

            Utility.shortToast(R.string.error_format_password);
            return;
        } else {

            checkEmail();
        }
    }

    private void checkEmail() {

        HashMap<String, String> postValue = new HashMap<>();

        // Only the email is sent for this check; the password stays local until the registration
        // step.
        postValue.put("email", email);

        new HttpAsyncTask<Object>(context, Object.class, HttpUrl.LOGIN_MBCHECKEMAIL, postValue) {

            @Override
            public void onFail(int code) {

                switch (code) {

                    // Code 2004 gets the email-exists message; other failure codes show nothing.
                    case 2004:

                        Utility.shortToast(R.string.error_fail_reg_email_exists);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {

                // Hands both values to the host, which moves on to the basic-info step.
                listener.emailToRegister(email, password);
            }
        }.execute();
    }

	/**
	 * Implemented by AccountRegisterActivity to move on once the email is accepted.
	 */
	public interface EmailRegisterOnNextListener {

		public void emailToRegister(String email, String password);
	}
}
