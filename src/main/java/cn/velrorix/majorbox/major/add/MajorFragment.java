/*
 * Shows the majors of one department, fetched from the server, and lets the user follow or
 * unfollow each one from its row. The department id comes from the fragment arguments and is
 * appended to the list URL. The server rows fill mMajorList, which the inner adapter renders. The
 * followed ids are read from MajorsDao on each resume and decide each row's icon. A follow or
 * unfollow posts to the server first, and only on success updates the database, the id list and
 * the icon. Tapping a row hands the Major to the host activity, which must implement
 * OnMajorSelectedListener and be a FollowActivity for the title call.
 */
package cn.velrorix.majorbox.major.add;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MajorFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	
	public static final String TAG = "MajorFragment";
	public static final String CHOOSEID = "department_id";
	public static final boolean HASFOLLOWED = true;
	public static final boolean NOTFOLLOWED = false;
	 
	 
	private Context context;
	private String id;
	
	private MajorsDao dao;
	private ArrayList<Major> mMajorList;
	private ArrayList<Integer> mAllMajorIds;
	
	private boolean isFirstLoad;
	
	private TextView noDataView;
	private ListView listView;
	
	private FollowMajorListAdapter adapter;
	
	/**
	 * Implemented by the host activity; it receives the Major at the tapped row's position.
	 */
	public interface OnMajorSelectedListener{
		public void onMajorSelected(Major major);
	}
	
	OnMajorSelectedListener mCallback;
	
	/**
	 * 重写onAttach为了报保证所在activity实现了回调接口
	 */
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			// The cast runs at attach time, before onCreate, so a host without the interface fails
			// at once rather than on the first row tap.
			mCallback = (OnMajorSelectedListener)activity;
		} catch(ClassCastException  e ){
			throw new ClassCastException(activity.toString() + " must implement OnCountrySelectedListener");
		}
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create"); 
       
        // The fragment must be created with an arguments bundle; without one getArguments returns
        // null and this line throws.
        Bundle mBundle = getArguments() ;
        id = mBundle.getString(CHOOSEID);
        context = getActivity();
        
        dao = new MajorsDao(context);
        mMajorList = new ArrayList<Major>();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		/**
		 * 设置actionbar的标题
		 */
		((FollowActivity)context).setActionBarTitle(context.getResources().getString(R.string.major));
		/**
		 * 布局的view
		 */
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        noDataView = (TextView) view.findViewById(R.id.follow_no_data);
        listView = (ListView) view.findViewById(R.id.follow_list);
        adapter = new FollowMajorListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list is requested again each time the view is created; earlier rows are replaced
        // only by a non-empty response.
        getMajorListFromRemote();
        return view;
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-reading on every resume makes the icons follow the database as it is now; until the
		// first resume this list is null, which getView treats as nothing followed.
		mAllMajorIds = dao.getAllMajorIds();
		adapter.notifyDataSetChanged();
	}
	@Override 
	public void onDestroy() {
		 super.onDestroy();
	     dao.close();
	}

	/**
	 * 从服务器获取所有专业
	 */
	private void getMajorListFromRemote(){
		 new HttpAsyncTask<Major>(context,Major.class,HttpUrl.MAJOR_VIEWALL+id,null,true){
			@Override
			public void onSuccess(ArrayList<Major> data) {
				// A null or empty response leaves the old rows in place and only shows the
				// empty-data label.
				if(data != null && data.size() != 0){
					noDataView.setVisibility(View.GONE);
					mMajorList.clear();
					mMajorList.addAll(data);
					adapter.notifyDataSetChanged();
				}else{
					noDataView.setVisibility(View.VISIBLE);
					
				}
			}
			@Override
			public void onFail(int errorCode) {
				
				
			}
		}.execute();
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mMajorList, the same list getCount and getView read, so the tapped
		// row and the Major match.
		mCallback.onMajorSelected(mMajorList.get(position));
		
	}
	
	public class FollowMajorListAdapter extends BaseAdapter{
		
		/**
		 * Shared by all rows: while one follow or unfollow request is pending, taps on every icon
		 * are ignored. The success, fail and network-error callbacks each reset it.
		 */
		boolean isFollowClick = false;

		@Override
		public int getCount() {
			return mMajorList == null ? 0 : mMajorList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, parent, false);
				holder.followView = (TextView) convertView.findViewById(R.id.follow_view);
				holder.addView = (ImageView) convertView.findViewById(R.id.add_view);
				holder.nextView = (ImageView) convertView.findViewById(R.id.next_view);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so visibility and icon are set on every bind, not only when the
			// row is inflated.
			holder.addView.setVisibility(View.VISIBLE);
			holder.nextView.setVisibility(View.GONE);
			final Major major = mMajorList.get(position);
			
			holder.followView.setText(major.getMajor_name());
			final int id = major.getMajor_id();
			if(mAllMajorIds != null && mAllMajorIds.contains(id)){
				holder.addView.setImageResource(R.drawable.xin_zhuanye_shoucangzhuangtai);
			}else{
				holder.addView.setImageResource(R.drawable.weishoucang_da);
			}
			holder.addView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isFollowClick == false){
						isFollowClick = true;
						// The branch is picked at tap time: a major whose id is in the list is
						// unfollowed, any other is followed.
						if(mAllMajorIds !=  null && mAllMajorIds.contains(id)){
							Map<String,String> postValues = new HashMap<String, String>();
							postValues.put("major_id",String.valueOf(major.getMajor_id()));
							new HttpAsyncTask<Object>(context,Object.class,HttpUrl.FOLLOW_DELETE,postValues){
								@Override
								public void onNetError() {
									super.onNetError();
									isFollowClick = false;
								}
								
								@Override
								public void onSuccess(ArrayList<Object> data) {
									isFollowClick = false;
									dao.deleteMajorById(major.getMajor_id());
									holder.addView.setImageResource(R.drawable.weishoucang_da);
									// indexOf returns an int, so remove(int) deletes that
									// position; passing the id itself to remove would treat it as
									// an index.
									mAllMajorIds.remove(mAllMajorIds.indexOf(major.getMajor_id()));
									Utility.shortToast(R.string.success_unfollow);
								}
								
								
								@Override
								public void onFail(int errorCode) {
									isFollowClick = false;
									Utility.shortToast(R.string.error_fail_unfollow);
								}
								
							}.execute(HASFOLLOWED);
						}else{
							Map<String,String> postValues = new HashMap<String, String>();
							postValues.put("major_id",String.valueOf(major.getMajor_id()));
							new HttpAsyncTask<Object>(context,Object.class,HttpUrl.FOLLOW_ADD,postValues){
								@Override
								public void onNetError() {
									super.onNetError();
									isFollowClick = false;
								}
								
								@Override
								public void onSuccess(ArrayList<Object> data) {
									isFollowClick = false;
									// The follower count is raised before storing, so a count of
									// 12 becomes 13 in both the Major and its database row.
									int mFollowers = major.getFollowers();
									major.setFollowers(mFollowers+1);
									dao.addMajor(major);
									holder.addView.setImageResource(R.drawable.xin_zhuanye_shoucangzhuangtai);
									 // The list is created here if it was never loaded, so the new
									 // id can still be recorded.
									 if(mAllMajorIds == null){
										 mAllMajorIds = new ArrayList<Integer>();
									 }
									mAllMajorIds.add(major.getMajor_id());
									Utility.shortToast(R.string.success_follow);
								}
								
								
								@Override
								public void onFail(int errorCode) {
									isFollowClick = false;
									Utility.shortToast(R.string.error_fail_follow);
								}
								
							}.execute(MajorFragment.HASFOLLOWED);
						}
					}
					
				}

			});
			
			
			return convertView;
		}
		
		class ViewHolder{
			TextView followView;
			ImageView addView;
			ImageView nextView;
		}
		
	}

	
}
