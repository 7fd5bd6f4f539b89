/*
 * Shows one major, passed in the intent as a serialized Major, with a header view, a follow menu
 * item and two tabs: details (DetailFragment) and recommendations (RecommendFragment). onCreate
 * reads the followed state from the local MajorsDao, gives both fragments the major id and builds
 * tab views that carry their fragment as the tag. It then opens the details tab. updateTab
 * restyles the tabs, hides every fragment, adds the chosen one on first use and shows it.
 * Following or unfollowing posts to the server and, on success, updates the count, the local
 * database, the icon and the header, while isClickable blocks repeat taps until the request ends.
 */
package cn.velrorix.majorbox.major.info;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.DeadlineItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示专业的介绍信息以及推荐专业的界面
 */
public class MajorActivity extends BaseActivity{

	/**
	 * DetailFragment reads the id under its own constant, so this string must equal
	 * DetailFragment.MAJOR_ID_KEY.
	 */
	public static final String MAJOR_ID_KEY = "cn.velrorix.majorbox.RecommendFragment.majorid";
	private static final String MAJOR_KEY = "majorInfo";
	private static final int TAB_NUM = 2;
	
	/**
	 * Extra under which the caller puts the Major; onCreate assumes it is present and reads its id
	 * straight away.
	 */
	public static final String MAJORENTRY_SER_KEY = "cn.velrorix.majorbox.MajorEntry.Serializable";

	private Major mMajor;
	private Context mContext;
	private FragmentManager fm;
	private MajorsDao dao;
	
	private LinearLayout titleLayout; 
	private LinearLayout tabLayout;
	private ArrayList<Fragment> mFragmentList;
	
	private int followers;//用于记录该专业的关注人数
	private DeadlineItemView majorView;
	/**
	 * Starts from the local database and is flipped only when the server confirms a follow or
	 * unfollow.
	 */
	private boolean isFollowed;//用于记录该专业是否已被当前用户收藏
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major);
		
		mContext = this;
		fm = getFragmentManager(); 
		
		dao = new MajorsDao(mContext);
		
		Bundle bundle = getIntent().getExtras();
		mMajor = (Major) bundle.getSerializable(MAJORENTRY_SER_KEY);
		// The follow icon's starting state comes from the local table, not from the server.
		isFollowed = dao.hasMajor(mMajor.getMajor_id());

		titleLayout = (LinearLayout) findViewById(R.id.major_layout);
		tabLayout = (LinearLayout) findViewById(R.id.tab);
		
		Bundle tabBundle = new Bundle();
		tabBundle.putString(MAJOR_ID_KEY, String.valueOf(mMajor.getMajor_id()));
		// The tag looked up is the tab's title string, the same tag updateTab uses when it adds
		// the fragment.
		DetailFragment detailFragment=(DetailFragment) restored(R.string.detail, new DetailFragment());
		detailFragment.setArguments(tabBundle);
		RecommendFragment recommendFragment = (RecommendFragment) restored(R.string.recommend, new RecommendFragment());
		recommendFragment.setArguments(tabBundle);
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(detailFragment);
		mFragmentList.add(recommendFragment);
		
		addTab(R.string.detail, detailFragment);
		addTab(R.string.recommend, recommendFragment);
		
		majorView = new DeadlineItemView(this, false, true);
		majorView.setValues(mMajor);
		titleLayout.addView(majorView);

		followers = 0;
		// The details tab is selected and shown first; the recommend fragment is added only when
		// its tab is first tapped.
		updateTab(R.string.detail, detailFragment);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dao.close();
	}
	
	private MenuItem followItem;
	/**
	 * False while a follow or unfollow request is running; every callback of those requests sets
	 * it back to true.
	 */
	private boolean isClickable = true;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.major_activity_menu, menu);
		followItem = menu.findItem(R.id.follow_item);
		// The icon mirrors isFollowed; the success callbacks switch it directly through
		// followItem.
		if(isFollowed)
			followItem.setIcon(R.drawable.xin_zhuanye_shoucangzhuangtai);
		else followItem.setIcon(R.drawable.weishoucang_da);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.follow_item:
			// A tap made while a request is still running is ignored, which keeps two requests
			// from changing the count twice.
			if(isClickable){
				isClickable = false;
				if(isFollowed)
					followDelete();
				else followAdd();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * After a recreation the fragment restored under the tab's tag stands for the new one, so that
	 * show and hide act on the fragment on screen.
	 */
	private Fragment restored(int strId, Fragment fragment){
		Fragment old = fm.findFragmentByTag(getResources().getString(strId));
		return old != null ? old : fragment;
	}
	
	private void addTab(int strId, Fragment fragment){
		View view = LayoutInflater.from(this).inflate(R.layout.item_tab_major, tabLayout, false);
		// Zero width with weight 0.5 each lets the two tabs split the row equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 0.5f;
		view.setLayoutParams(params);
		// The view id is the title's string resource id, which updateTab compares with currentId;
		// the tag carries the fragment to show.
		view.setId(strId);
		view.setTag(fragment);
		TextView title=(TextView) view.findViewById(R.id.title);
		title.setText(strId);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateTab(view.getId(), (Fragment) view.getTag());
			}
		});
		tabLayout.addView(view);
	}
	
	/**
     * 收藏
     */
    private void followAdd(){
    	Map<String, String> postValues = new HashMap<String, String>();
    	postValues.put("major_id", String.valueOf(mMajor.getMajor_id()));
    	new HttpAsyncTask<Object>(mContext, Object.class, HttpUrl.FOLLOW_ADD, postValues) {
			
			@Override
			public void onSuccess(ArrayList<Object> data) {
				// The count is changed locally by one rather than read back from the server, and
				// the header is redrawn from mMajor.
				mMajor.setFollowers(mMajor.getFollowers() + 1);
				dao.addMajor(mMajor);
				followItem.setIcon(R.drawable.xin_zhuanye_shoucangzhuangtai);
				majorView.setValues(mMajor);
				Utility.shortToast(R.string.success_follow);
				isClickable = true;
				isFollowed = true;
			}
			
			@Override
			public void onNetError() {
				super.onNetError();
				// A network error changes no follow state and only allows tapping again.
				isClickable = true;
			}
			
			@Override
			public void onFail(int code) {
				Utility.shortToast(R.string.error_fail_follow);
				isClickable = true;
			}
		}.execute(true);
    }
    
    private void followDelete(){
    	Map<String, String> postValues = new HashMap<String, String>();
    	postValues.put("major_id", String.valueOf(mMajor.getMajor_id()));
    	new HttpAsyncTask<Object>(mContext, Object.class, HttpUrl.FOLLOW_DELETE, postValues) {
			
			@Override
			public void onSuccess(ArrayList<Object> data) {
				mMajor.setFollowers(mMajor.getFollowers() - 1);
				dao.deleteMajorById(mMajor.getMajor_id());
				followItem.setIcon(R.drawable.weishoucang_da);
				majorView.setValues(mMajor);
				Utility.shortToast(R.string.success_unfollow);
				isClickable = true;
				isFollowed = false;
			}
			
			@Override
			public void onNetError() {
				super.onNetError();
				isClickable = true;
			}
			
			@Override
			public void onFail(int code) {
				Utility.shortToast(R.string.error_fail_unfollow);
				isClickable = true;
			}
		}.execute(true);
    }
	
    /**
     * 更新选项卡的状态
     * @param currentId 当前选项卡的id
     * @param fragment 与选项卡对应的fragment
     */
	private void updateTab(int currentId, Fragment fragment){
		for(int i=0; i<tabLayout.getChildCount(); i++){
			View view = tabLayout.getChildAt(i);
			TextView textView = (TextView) view.findViewById(R.id.title);
			// Tabs that are not chosen are drawn plain and grey; the chosen one gets a white title
			// and a background that depends on whether it is the details tab.
			if(view.getId() != currentId){
				textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				textView.setTextColor(getResources().getColor(R.color.double_controller_btn_text_gray));
			} else{
				if(currentId == R.string.detail)
					textView.setBackgroundResource(R.drawable.kuang_zhuanye_xiangxixinxi_xuanzhongzhuangtai);
				else textView.setBackgroundResource(R.drawable.kuang_zhuanye_leisizhuanye_right);
				textView.setTextColor(getResources().getColor(R.color.double_controller_btn_text_white));
			}
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// Every fragment is hidden before the chosen one is shown, so only one is visible at a
		// time.
		for(Fragment f : mFragmentList)
			transaction.hide(f);
		// A fragment is added once under its title tag; after that it is only shown or hidden, so
		// its view and loaded data are kept between tab switches.
		if (fm.findFragmentByTag(getResources().getString(currentId)) == null) {
			transaction.add(R.id.container, fragment, getResources().getString(currentId));
		}
		transaction.show(fragment);
		transaction.commit();
	}
	
	/**
	 * Called by DetailFragment with the count from its reply, so the header and mMajor take the
	 * server's value.
	 */
	public void setFollows(int follows){
		majorView.setFollowers(follows);
		mMajor.setFollowers(follows);
	}
	
}
