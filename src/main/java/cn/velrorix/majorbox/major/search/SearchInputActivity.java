/*
 * Edits the search keyword: the field opens prefilled from MajorSearchActivity.selectInfo, and
 * confirming writes the text back there and closes.
 */
package cn.velrorix.majorbox.major.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.views.InputView;

public class SearchInputActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String KEY_TAG = "keyworld";
	
	private InputView inputView = null;
	private Button confirmButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		
		inputView = (InputView) findViewById(R.id.input_view);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		
		actionBar.setTitle(R.string.nav_search_keyword);
		
		inputView.setHint(R.string.keyword_intro);
		
		inputView.setValue(MajorSearchActivity.selectInfo.keyword);
		
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			String value = inputView.getValue();
			boolean isValid = true;
			if (!isValid) {
				Toast.makeText(this, R.string.error_format_input, Toast.LENGTH_SHORT).show();
				break;
			}
			// Written before finish(), so the value is already in place when
			// MajorSearchActivity.onResume repaints its rows.
			MajorSearchActivity.selectInfo.keyword = value;
			finish();
			break;

		default:
			break;
		}
		
	}
}
