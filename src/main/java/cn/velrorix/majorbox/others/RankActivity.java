package cn.velrorix.majorbox.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

public class RankActivity extends FragmentActivity{
	
	/**
	 * History entries for this screen are stored and read under this id rather than a major id.
	 */
	private static final String DBID = "0";
	public static final int RANK_REQUEST_CODE = 1;
	
	private TextView actionTitle;
	private ImageButton actionLeft;
	
	private RankFragment rankFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		
		 String userId = Utility.getLocalValue(this, "user_id");
		 
		// After a recreation the restored fragment stays on screen: no second one is added.
		if (savedInstanceState != null) {
			rankFragment = (RankFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			return;
		}
		//add fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		// RankFragment.onCreate reads this key from its arguments, so arguments must be set even
		// though no major applies here.
		args.putString("cn.velrorix.majorbox.RecommendFragment.majorid", null);
		rankFragment = new UserRankFragment();
		rankFragment.setArguments(args);
		transaction.add(R.id.container,rankFragment);
		transaction.commit();
	}
	
	// This override fetches the user's overall rank instead of a per-major rank and keeps
	// history under DBID. It also skips the base branch that re-adds the chart header.
	// A public static class: the support FragmentManager refuses to add an anonymous one.
	public static class UserRankFragment extends RankFragment{
		
		@Override
		public void load() {
	        isReloadPage = true;
			loadCounter = 0;
			
			if(rankMap == null){
				String userId = Utility.getLocalValue(context, "user_id");
				RankAsyncTask rankTask = new RankAsyncTask(context, DBID);
		    	rankTask.execute(new String[]{"user/rankbyuser/" + userId});
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Check which request we're responding to
		if (requestCode == RANK_REQUEST_CODE) {
				// Any result code for this request triggers load. A new fetch only happens while
				// the fragment's rankMap is still null.
				Toast.makeText(this, "Re calculate rank for you", Toast.LENGTH_SHORT).show();
				rankFragment.load();
		
    	}
	}

}
