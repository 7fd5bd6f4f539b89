/*
 * Activity that finishes right away in onCreate, so it opens and closes without showing any
 * content.
 */
package cn.velrorix.majorbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
