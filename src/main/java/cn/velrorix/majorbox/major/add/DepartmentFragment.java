/*
 * Lists the departments of one university and hands the tapped Department to the hosting activity.
 * The university id arrives in the fragment arguments under CHOOSEID and is appended to the
 * department list URL. The fetch runs on the first view creation and again on later ones until
 * some data arrives. Display names and Department objects are stored in matching order, so the
 * clicked position selects the right object.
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

import cn.velrorix.majorbox.Bean.Department;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.FollowListAdapter;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;

public class DepartmentFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "DepartmentFragment";
	public static final String IDTAG = "department_id";
	public static final String NAMETAG = "department_name";
	public static final String MAINTAG = "department";
	public static final String CHOOSEID = "university_id";
	private Context context;
	private ListView listView;
	private String id;
	private boolean isFirstLoad;
	private TextView noDataView;
	private FollowListAdapter adapter;
	private ArrayList<Department> mDepartmentList;
	private ArrayList<String> mDepartmentNameList;

	public interface OnDepartmentSelectedListener {
		public void onDepartmentSelected(Department department);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "on create");
		// Arguments must be set before onCreate; FollowActivity.onUniversitySelected stores the
		// university id under this same key.
		id = getArguments().getString(CHOOSEID);
		context = getActivity();
		mDepartmentNameList = new ArrayList<String>();
		isFirstLoad = true;
	}

	/**
	 * The title is set by casting the host to FollowActivity, so this fragment only works inside
	 * that activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "on create");
		((FollowActivity) context).setActionBarTitle(context.getResources()
				.getString(R.string.departments));
		View rootView = inflater.inflate(R.layout.fragment_follow, container,
				false);
		noDataView = (TextView) rootView.findViewById(R.id.follow_no_data);
		listView = (ListView) rootView.findViewById(R.id.follow_list);
		adapter = new FollowListAdapter(context, mDepartmentNameList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (isFirstLoad) {
			// The id is appended to DEPARTMENT_VIEWALL directly with no separator added here, so
			// an id of "7" simply ends the URL with "7".
			new HttpAsyncTask<Department>(context, Department.class,
					HttpUrl.DEPARTMENT_VIEWALL + id, null, true) {

				@Override
				public void onSuccess(ArrayList<Department> data) {

					if (data == null || data.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					} else {
						mDepartmentList = data;
						for (Department department : data) {
							mDepartmentNameList.add(department
									.getDepartment_name());
						}
						adapter.notifyDataSetChanged();
						// Set only when rows arrive, so returning to this view later keeps the
						// loaded names instead of appending them a second time.
						isFirstLoad = false;
					}

				}

				@Override
				public void onFail(int error) {

				}
			}.execute();
		}
		return rootView;
	}

	/**
	 * Assigned in onAttach, which runs before any click can reach onItemClick.
	 */
	private OnDepartmentSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnDepartmentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCountrySelectedListener");
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Indexes the Department list by row position; both lists were filled in the same loop.
		mCallback.onDepartmentSelected(mDepartmentList.get(position));

	}
}
