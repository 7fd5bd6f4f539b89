/*
 * Screen for entering a verification code. The next button checks that the code is non-empty and
 * well formed, then runs CodeAsyncTask on it. The task checks the code in the background through
 * methods inherited from UserAsyncTask and returns "FAIL" if an error message comes back or
 * "SUCCESS" if none does. On success it shows a toast and hands the code to the listener given at
 * construction.
 */
package cn.velrorix.majorbox.user.register;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.UserAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.InputView;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private InputView codeInput;
	private CodeOnNextListener listener;
	
	public CodeFragment() {
	}

	/**
	 * The listener is set only through this constructor; the no-argument one leaves it null.
	 */
	public CodeFragment(CodeOnNextListener listener) {
		this.listener = listener;
		Log.d("code fragment", "construct");
	}
	
	public interface CodeOnNextListener {
		public void toRegister(String code);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as context for the toasts and the async task, and is cast to
        // AccountRegisterActivity to set the title.
        context = getActivity();
        Log.d("code fragment", "on create");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_code, container, false);
		codeInput = (InputView) view.findViewById(R.id.code_input);
		Button button = (Button) view.findViewById(R.id.next_btn);
		button.setOnClickListener(this);
		Log.d("code fragment", "on create view");
		((AccountRegisterActivity)context).setTitle(R.string.code_fragment_title);
		return view;
	}
	
	public class CodeAsyncTask extends UserAsyncTask {

		private String code;

		public CodeAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the code passed to execute(); it is kept in a field so onPostExecute
			// can hand it on.
			code = params[0];
			String result = checkCode(code);
			ArrayList<HashMap<String, String>> list = extractJSONToList(result);
			// errorMsg is taken from the parsed reply, and a null message counts as success.
			this.errorMsg = getErrorMsg(list);
			return errorMsg != null ? "FAIL" : "SUCCESS";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a "SUCCESS" result shows the toast and calls the listener.
			if (result.equals("SUCCESS")) {
				Toast.makeText(context, R.string.success_check_code, Toast.LENGTH_SHORT).show();
				if (code != null) {
					listener.toRegister(code);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		String code = codeInput.getValue();
		// Empty input and bad format get different toasts; only input passing Utility.isValidCode
		// reaches the server.
		if (code.equals("")) {
			Toast.makeText(context, R.string.error_blank_code, Toast.LENGTH_SHORT).show();
		} else {
			if (!Utility.isValidCode(code)) {
				Toast.makeText(context, R.string.error_format_code, Toast.LENGTH_SHORT).show();
			} else {
				new CodeAsyncTask(context).execute(code);
			}
		}
	}
}
