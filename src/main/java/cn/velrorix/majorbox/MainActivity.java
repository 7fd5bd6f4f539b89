/*
 * Hosts the app's four main screens behind a bottom tab bar built in code. onCreate reuses any
 * fragments the fragment manager kept under each tab's title string, adds one clickable view per
 * tab and opens the deadline tab. Each click passes the view's id and its tagged fragment to
 * updateTab, which swaps the icons and, in one transaction, hides all four fragments, adds the
 * chosen one on first use and shows it. Startup also pushes JPush data and sets the alarm manager.
 */
package cn.velrorix.majorbox;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.velrorix.majorbox.JPush.JPush;
import cn.velrorix.majorbox.article.list.ArticleFragment;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.major.deadline.DeadlineFragment;
import cn.velrorix.majorbox.network.HttpAsyncTask;
import cn.velrorix.majorbox.university.search.UniversitySearchFragment;
import cn.velrorix.majorbox.user.me.MeFragment;
import cn.velrorix.majorbox.utilities.Utility;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
{
	private LinearLayout tabLayout;
	private FrameLayout container;
	private FragmentTabHost mTabHost;
	private ArrayList<Fragment> mFragmentList;
	private FragmentManager fm;
	
	public final static String MESSAGE_RECEIVED_ACTION="cn.velrorix.majorbox.MESSAGE_RECEIVED_ACTION";
	
	private static final int TAB_COUNT=4;
	
	/**
	 * Indexed by tab position, so both arrays must follow the order of the addTab calls and of
	 * mFragmentList.
	 */
	private static final int[] ACTIVATE_ICONS={
		R.drawable.guanzhuzhuanye,
		R.drawable.yuanxiaosousuo_xuanzhong,
		R.drawable.xinxizixun_xuanzhong,
		R.drawable.geren_xuanzhong
		};
	private static final int[] NONE_ACTIVATE_ICONS={
		R.drawable.guanzhuzhuanye_moren,
		R.drawable.yuanxiaosousuo_moren,
		R.drawable.xinxizixun_moren,
		R.drawable.geren_moren
		};
	
	public static final String TAG = "MainActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		getActionBar().setIcon(android.R.color.transparent);
		
		container=(FrameLayout) findViewById(R.id.container);
		tabLayout=(LinearLayout) findViewById(R.id.tab);
		fm=this.getFragmentManager();
	
		// Each tab's fragment tag is the text of its title string resource, so the same id finds,
		// adds and titles a tab.
		DeadlineFragment deadlineFragment=(DeadlineFragment) restored(R.string.deadline,new DeadlineFragment());
		UniversitySearchFragment universitySearchFragment=(UniversitySearchFragment) restored(R.string.nav_university_search,new UniversitySearchFragment());
		ArticleFragment articleFragment=(ArticleFragment) restored(R.string.nav_article,new ArticleFragment());
		MeFragment meFragment=(MeFragment) restored(R.string.me,new MeFragment());
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(deadlineFragment);
		mFragmentList.add(universitySearchFragment);
		mFragmentList.add(articleFragment);
		mFragmentList.add(meFragment);
		
		// The article tab gets its infoid argument of "1" before it is first shown.
		Bundle bundle=new Bundle();
		bundle.putString("cn.velrorix.majorbox.article.infoid", "1");
		articleFragment.setArguments(bundle);
		
		// Call order sets both the tab order on screen and the index updateTab uses for icons.
		addTab(R.string.deadline,R.drawable.guanzhuzhuanye_moren,deadlineFragment);
		addTab(R.string.nav_university_search,R.drawable.yuanxiaosousuo_moren,universitySearchFragment);
		addTab(R.string.nav_article,R.drawable.xinxizixun_moren,articleFragment);
		addTab(R.string.me,R.drawable.geren_moren,meFragment);
		
		//默认打开tab
		updateTab(R.string.deadline, deadlineFragment);
		// The connection check only logs; startup continues either way.
		if(HttpAsyncTask.isConnected(this)){
			Log.i(this.TAG, "is Connected");
		}else{
			Log.w(this.TAG, "is not Connected");
		}
		//update jpushid
		if((!Utility.getLocalBoolean(this, "jpush_is_update_id"))&&(!TextUtils.isEmpty(JPushInterface.getRegistrationID(this)))){//没有更新过&&jpushid不为空
			// Runs only while the stored flag is false and JPush already has an id, saving the id
			// locally before the update call.
			Utility.saveLocalData(this,"jpush_id",JPushInterface.getRegistrationID(this));
			JPush.updateJPushId(this);
		}
		// The alias is set from the stored user id on every creation, not just the first.
		JPush.setAlias(Utility.getLocalValue(this, "user_id"));
		Utility.setAlarmManager(this);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Both image caches are emptied whenever this activity is destroyed, so images load again
		// afterwards.
		ImageLoader.getInstance().clearMemoryCache();//清除内存中的图片
		ImageLoader.getInstance().clearDiskCache();//清除磁盘上的图片
	}
	
	// After a recreation the fragment restored under the tab's tag stands for the new one, so that
	// show and hide act on the fragment on screen.
	private Fragment restored(int id,Fragment fragment){
		Fragment old=fm.findFragmentByTag(getResources().getString(id));
		return old!=null?old:fragment;
	}
	
	//添加tab
	private void addTab(int id,int icon,Fragment fragment){
	    LayoutInflater layoutInflater= LayoutInflater.from(this);

		View view = layoutInflater.inflate(R.layout.item_tab_main, tabLayout,false);

		// Zero width with weight 0.25 splits the bar into four equal parts.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 0.25f;
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		// The title resource id doubles as the view id, which updateTab compares against the
		// selected id.
		view.setId(id);
		// The tag carries the fragment instance, so the click handler hands updateTab the same
		// object held in mFragmentList.
		view.setTag(fragment);
		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		imgView.setImageResource(icon);
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				updateTab(v.getId(),(Fragment)v.getTag());
			}
		});
		tabLayout.addView(view);
	}
	
	//更改tab
	private void updateTab(int id,Fragment selectedFragment){
		// Tapping the third tab, for example, gives children 0, 1 and 3 their plain icons and
		// child 2 its selected icon.
		for(int i=0;i<tabLayout.getChildCount();i++){
			View childView=tabLayout.getChildAt(i);
			ImageView imageView=(ImageView) childView.findViewById(R.id.img);
			TextView textView=(TextView) childView.findViewById(R.id.title);
			if(childView.getId()!=id){
				imageView.setImageResource(NONE_ACTIVATE_ICONS[i]);
			}else{
				imageView.setImageResource(ACTIVATE_ICONS[i]);
			}
		}
		FragmentTransaction ft=fm.beginTransaction();
		// Hiding every fragment first leaves only the selected one visible, whatever was showing
		// before.
		for(Fragment fragment:mFragmentList){
			ft.hide(fragment);
		}
		// The fragment is added to the container only the first time; later selections just show
		// it, keeping its state.
		if(fm.findFragmentByTag(getResources().getString(id))==null){
		    ft.add(R.id.container, selectedFragment, getResources().getString(id));
		}
	    ft.show(selectedFragment);
	    setTitle(id);
	    ft.commit();
	}

	@Override
	public void setTitle(int titleId) {
		actionBar.setTitle(titleId);
	}
}
