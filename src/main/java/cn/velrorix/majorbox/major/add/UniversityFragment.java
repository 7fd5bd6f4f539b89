/*
 * Lists the universities of one district, fetched from the server, and passes the tapped
 * University to the host activity. The district id is read from the arguments under CHOOSEID and
 * appended to the list URL. The names go to FollowListAdapter through mUniversityNameList, while
 * the full objects stay in mUniversityList at matching positions. The host must implement
 * OnUniversitySelectedListener and be a FollowActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.FollowListAdapter;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;

public class UniversityFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	public static final String TAG = "UniversityFragment";
	public static final String CHOOSEID = "district_id";
	public static final String IDTAG = "university_id";
	public static final String NAMETAG = "university_name";
	public static final String MAINTAG = "university";
	
	private Context context;
	private String id;
	/**
	 * Kept in the same order as mUniversityNameList, so one list position selects both the shown
	 * name and its University.
	 */
	private ArrayList<University> mUniversityList;
	private ArrayList<String> mUniversityNameList;
	
	private boolean isFirstLoad;
	
	private ListView listView;
	private TextView noDataView;
	private FollowListAdapter adapter;
	
	public interface OnUniversitySelectedListener{
		public void onUniversitySelected(University university);
	}
	
	private OnUniversitySelectedListener mCallback;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create"); 
        
        Bundle mBundle = getArguments() ;
        id = mBundle.getString(CHOOSEID);
        context = getActivity();
        // Created once per fragment, so each new view's adapter is given this same list object.
        mUniversityNameList = new ArrayList<String>();
        // Set only here, so a later onCreateView reuses the names already loaded instead of asking
        // again.
        isFirstLoad = true;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Log.i(TAG, "on create"); 
		/**
		 * 设置actionbar的标题
		 */
		((FollowActivity)context).setActionBarTitle(context.getResources().getString(R.string.universitys));
		/**
		 * 布局的view
		 */
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        noDataView = (TextView) view.findViewById(R.id.follow_no_data);
        listView = (ListView) view.findViewById(R.id.follow_list);
       
        adapter = new FollowListAdapter(context,mUniversityNameList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(UniversityFragment.this);
        if(isFirstLoad){
        	 new HttpAsyncTask<University>(context,University.class,HttpUrl.UNIVERSITY_VIEWALL+id,null,true){
 	 			@Override
 	 			public void onSuccess(ArrayList<University> data) {
 	 				if(data != null && data.size() != 0){
 	 					mUniversityList = data;
 	 					mUniversityNameList.clear();
 	 					for(University university : data){
 	 						mUniversityNameList.add(university.getUniversity_name());
 	 					}
 	 					adapter.notifyDataSetChanged();
 	 					// Cleared only after a non-empty response; an empty or failed load leaves
 	 					// it set, so the next view creation requests the list again.
 	 					isFirstLoad = false;
 	 				}else{
 	 					// An empty response shows the label, and the old names are left as they
 	 					// were.
 	 					noDataView.setVisibility(View.VISIBLE);
 	 				}
 	 				
 	 			
 	 			}
 	 			@Override
 	 			public void onFail(int errorCode) {
 	 				
 	 				
 	 			}
 	 		}.execute();
        }
       
       return view;
    }
	
	/**
	 * 重写onAttach为了报保证所在activity实现了回调接口
	 */
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			mCallback = (OnUniversitySelectedListener)activity;
		} catch(ClassCastException  e ){
			throw new ClassCastException(activity.toString() + " must implement OnCountrySelectedListener");
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Rows exist only after a non-empty load, which also assigns mUniversityList, so the
		// position indexes it in step with the names.
		mCallback.onUniversitySelected(mUniversityList.get(position));
		
	}
	

}
