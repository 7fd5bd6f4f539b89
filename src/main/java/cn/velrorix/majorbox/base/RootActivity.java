package cn.velrorix.majorbox.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of every screen: keeps the action bar and the activity as a Context. The action bar shows
 * the up arrow, and the up arrow closes the screen unless a subclass handles android.R.id.home
 * itself; screens that are a root (MainActivity) turn the arrow off.
 */
public class RootActivity extends Activity {

	public ActionBar actionBar;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	public void setActionBarTitle(int titleId) {
		actionBar.setTitle(titleId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
