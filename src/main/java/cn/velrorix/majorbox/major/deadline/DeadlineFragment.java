/*
 * Shows the user's followed majors with their deadlines and keeps the local MajorsDao in step with
 * the server. The first resume and each pull to refresh fetch the followed list, merge it into the
 * database and rebuild the list from the database; later resumes only reload from the database.
 * The isFirst flag ties these together: it picks remote or local loading, and on a failed first
 * load it makes the fragment show stored data. The options menu opens the follow, search and
 * recommendation screens.
 */
package cn.velrorix.majorbox.major.deadline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.JPush.JPush;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.MainActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.MajorListAdapter;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.major.add.FollowActivity;
import cn.velrorix.majorbox.major.recommend.RecommendConditionActivity;
import cn.velrorix.majorbox.major.search.MajorSearchActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.views.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeadlineFragment extends Fragment implements XListView.IXListViewListener{

	private Context context;

	private RelativeLayout searchBtn;

	private XListView listView;

	private MajorListAdapter majorAdapter;

	private ArrayList<Major> majorList;
	
	private RelativeLayout addBtn;
	
	private RelativeLayout recommendBtn;
	
	private MajorsDao mMajorsDao;
	
	private TextView deadlineNoData;
	
	/**
	 * Stays true until the first successful response, so failed loads try the server again on each
	 * resume.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mMajorsDao = new MajorsDao(context);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_deadline, container, false);
		((MainActivity)context).setTitle(R.string.deadline);
		deadlineNoData = (TextView) view.findViewById(R.id.no_data);
		listView = (XListView) view.findViewById(android.R.id.list);
		listView.setPullRefreshEnable(true);
		// Only pull down refresh is turned on; onLoadMore has no body.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		majorList = new ArrayList<Major>();
		majorAdapter = new MajorListAdapter(context, majorList, true);
		listView.setAdapter(majorAdapter);
		((MainActivity)context).setTitle(R.string.deadline);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			getDataFromRemote();
		} else {
			getDataFromDatabase();
		}
	}

	@Override
	public void onRefresh() {
		getDataFromRemote();
	}

	@Override
	public void onLoadMore() {
		
	}

	private void refreshDone() {
		listView.stopRefresh();
	}

	private void getDataFromDatabase() {
		majorList.clear();
		majorList.addAll(mMajorsDao.getAllMajors());
		majorAdapter.notifyDataSetChanged();
		hideNoData();
	}

	private void getDataFromRemote() {
		new HttpAsyncTask<Major>(context, Major.class, HttpUrl.FOLLOW_VIEWMAJOR, null, isFirst) {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(ArrayList<Major> data) {
				if (data != null && data.size() != 0) {
					deadlineNoData.setVisibility(View.GONE);
					ArrayList<Integer> idList = new ArrayList<Integer>();
					// A major already stored only gets its deadline updated, while an unknown one
					// is inserted whole.
					for(Major major:data){
						int mid = major.getMajor_id();
						idList.add(mid);
						if(mMajorsDao.hasMajor(mid)){
							mMajorsDao.updateDeadline(mid, major.getDeadline());
						}else{
							mMajorsDao.addMajor(major);
						}
					}
					
					// Stored ids missing from the response are deleted. Example: stored 1, 2, 3
					// and a response of 2 and 4 updates 2, adds 4, then removes 1 and 3.
					ArrayList<Integer> ids = mMajorsDao.getAllMajorIds();
					ids.removeAll(idList);
					for(Integer id : ids){
						mMajorsDao.deleteMajorById(id);
					}
					
					// The list shown is rebuilt from the database rather than from the response,
					// so it holds the merged rows.
					majorList.clear();
					majorList.addAll(mMajorsDao.getAllMajors());
					majorAdapter.notifyDataSetChanged();
					hideNoData();
					// The refresh time is stamped only on non-empty responses, as hours, minutes
					// and seconds of now.
					SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
					listView.setRefreshTime(df.format(new Date()));
				}else{
					// A null or empty response counts as following nothing, so every stored major
					// is removed.
					mMajorsDao.deleteAllMajors();
					majorList.clear();
					majorAdapter.notifyDataSetChanged();
					deadlineNoData.setVisibility(View.VISIBLE);
				}
				// Runs after either branch, once the database matches the response.
				JPush.setTags();
				isFirst = false;
				refreshDone();
			}
			
			@Override
			public void onFail(int errorCode) {
				// Before any load has succeeded, the stored majors are shown; after that, the rows
				// already on screen are kept.
				if (isFirst) {
					getDataFromDatabase();
					// A pull down may have started this request before any load succeeded.
					refreshDone();
				} else {
					refreshDone();
				}

			}

			@Override
			public void onNetError() {
				// After the base implementation runs, this is handled the same way as onFail.
				super.onNetError();
				if (isFirst) {
					getDataFromDatabase();
					// A pull down may have started this request before any load succeeded.
					refreshDone();
				} else {
					refreshDone();
				}
			}
		}.execute(true);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mMajorsDao.close();
	}
	
	private void hideNoData(){
		// Only hides the label; the empty-response branch is what shows it.
		if(majorList.size() != 0 && deadlineNoData.getVisibility() == View.VISIBLE){
			deadlineNoData.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_deadline_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     Intent intent = null;
   	 // Any other item leaves intent null and starts nothing; every item still returns the base
   	 // implementation's result.
   	 switch (item.getItemId()) {
        case R.id.add_item:
        	intent = new Intent(context,FollowActivity.class);
            break;
        case R.id.search_item:
        	intent = new Intent(context,MajorSearchActivity.class);
            break;
        case R.id.recommend_item:
        	intent = new Intent(context,RecommendConditionActivity.class);
        
     }
    if(intent != null){
    	 context.startActivity(intent);
    }
    return super.onOptionsItemSelected(item);
        
    }
}
