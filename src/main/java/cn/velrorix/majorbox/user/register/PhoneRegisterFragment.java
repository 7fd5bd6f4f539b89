/*
 * Phone tab of the registration screen, with two actions on one form. The SMS button validates the
 * phone number, disables itself and starts a 30-second countdown shown on its label, then asks the
 * server to send a code. The button comes back when the countdown ends or the request fails. The
 * next button validates phone, code and password, asks the server to verify the code, and on
 * success hands phone and password to the listener. The timer is shared by the click handler, the
 * SMS request callback and onDestroy.
 */
package cn.velrorix.majorbox.user.register;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneRegisterFragment extends Fragment implements View.OnClickListener {

	private Button smsButton, nextButton;
	private InputView phoneInput, verifyInput, passwordInput;
	private String password;
	private Context context;
	/**
	 * Created in onCreateView and cancelled in onDestroy; start() is called only after a valid
	 * phone number.
	 */
	private CountDownTimer timer;
	private PhoneRegisterOnNextListener listener;

    /**
     * phone and verify are captured, along with password, when next is tapped; phone and password
     * are read again in the verify success callback.
     */
    private String phone;
    private String verify;
	
	public interface PhoneRegisterOnNextListener {

		public void phoneToRegister(String phoneNumber, String password);
	}
	
	public PhoneRegisterFragment() {
	}

	public PhoneRegisterFragment(PhoneRegisterOnNextListener listener) {

		this.listener = listener;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_register, container, false);
		
		phoneInput = (InputView) view.findViewById(R.id.phone_input);
        passwordInput = (InputView) view.findViewById(R.id.password_input);
		verifyInput = (InputView) view.findViewById(R.id.verify_input);


        smsButton = (Button) view.findViewById(R.id.sms_btn);
        nextButton = (Button) view.findViewById(R.id.next_btn);
		smsButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

        // Runs 30000 ms with a tick every 1000 ms; for example, 12500 ms left shows 12 followed by
        // the text of R.string.second.
        timer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {


                smsButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
            }

            public void onFinish() {
                // When the countdown ends the button is re-enabled and its label restored.
                resetVerify();
            }
        };

		return view;
	}

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The fields are cleared every time the tab's view is built, so a half-filled form is not
        // kept across tab switches, but is kept while the user is away in another app.
        phoneInput.setValue("");
        passwordInput.setValue("");
        verifyInput.setValue("");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so they no longer update the button once the fragment is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
	public void onClick(View view) {

        switch (view.getId()) {

            case R.id.sms_btn:

                String smsPhone = phoneInput.getValue();
                // Blank and malformed numbers are rejected before the button is disabled, so the
                // countdown only runs for a number that is actually sent.
                if (smsPhone.equals("")) {

                    Utility.shortToast(R.string.error_blank_phone);
                    return;
                } else if (!Utility.isValidPhone(smsPhone)) {

                    Utility.shortToast(R.string.error_format_phone);
                    return;
                } else {

                    // Disabling first blocks repeat taps while the request and countdown run.
                    smsButton.setEnabled(false);
                    timer.start();

                    getSMSCode();
                }

                break;

            case R.id.next_btn:

                phone = phoneInput.getValue();
                password = passwordInput.getValue();
                verify = verifyInput.getValue();

                // Blank checks come first in the order phone, code, password, then the formats of
                // phone and password; the code's content is checked only by the server.
                if (phone.equals("")) {

                    Utility.shortToast(R.string.error_blank_phone);
                    return;
                } else if (verify.equals("")) {

                    Utility.shortToast(R.string.error_blank_verify);
                    return;
                } else if (password.equals("")) {

                    Utility.shortToast(R.string.error_blank_password);
                    return;
                } else if (!Utility.isValidPhone(phone)) {

                    Utility.shortToast(R.string.error_format_phone);
                    return;
                } else if (!Utility.isValidPassword(password)) {

                    Utility.shortToast(R.string.error_format_password);
                    return;
                } else {

                    startVerify();
                }

                break;

            default:
                break;
        }
	}

    private void getSMSCode() {

        HashMap<String, String> postValues = new HashMap<>();

        // The number is read from the field again at request time.
        postValues.put("phone", phoneInput.getValue());

        new HttpAsyncTask<Object>(context, Object.class, HttpUrl.LOGIN_MBSENDREGISTERPHONESMS, postValues) {

            @Override
            public void onFail(int code) {

                // On any failure the countdown stops and the button is restored at once, so the
                // user can retry without waiting out the 30 seconds.
                timer.cancel();
                resetVerify();

                switch (code) {

                    // Codes 2014 and 2020 each get their own message; other codes only reset the
                    // button.
                    case 2014:
                        Utility.shortToast(R.string.error_fail_reg_phone_exists);
                        break;

                    case 2020:
                        Utility.shortToast(R.string.error_fail_send_sms);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {

                Utility.shortToast(R.string.success_send_sms);
            }
        }.execute();
    }

    private void startVerify() {

        HashMap<String, String> postValues = new HashMap<>();

        // The phone number goes as "account", alongside the code typed into the verify field.
        postValues.put("account", phoneInput.getValue());
        postValues.put("code", verifyInput.getValue());

        new HttpAsyncTask<Object>(context, Object.class, HttpUrl.LOGIN_MBVERIFYCODE, postValues) {

            @Override
            public void onFail(int code) {

                switch (code) {

                    case 2021:

                        Utility.shortToast(R.string.error_fail_verify_not_exists);
                        break;

                    case 2022:
                        Utility.shortToast(R.string.error_fail_verify_expired);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayList<Object> data) {

                // Uses the phone and password captured in onClick.
                listener.phoneToRegister(phone, password);
            }
        }.execute();
    }

	/**
	 * Restores the SMS button after a finished countdown or a failed send.
	 */
	private void resetVerify() {

		smsButton.setEnabled(true);
		smsButton.setText(R.string.verify_btn);
	}
}
