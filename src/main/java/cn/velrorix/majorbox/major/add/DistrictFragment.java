/*
 * Lists the districts of one country as a ListFragment and reports the tapped district's string
 * map to the hosting activity. It loads through LoadDataAsyncTask, which receives the row list,
 * the adapter and the JSON main, id and name tags, and fills the list of maps. The adapter is
 * built in onCreate over a separate names list, which onPostExecute fills from those maps once the
 * task's own processing is done.
 */
package cn.velrorix.majorbox.major.add;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.FollowListAdapter;
import cn.velrorix.majorbox.network.LoadDataAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DistrictFragment extends ListFragment {
	public static final String TAG = "DistrictFragment";
	public static final String IDTAG = "district_id";
	public static final String NAMETAG = "district_name";
	public static final String MAINTAG = "district";
	public static final String CHOOSEID = "country_id"; 
	private Context context;
	/**
	 * One map per district, read with the IDTAG and NAMETAG strings; the selected map is passed to
	 * the listener whole.
	 */
	private ArrayList<HashMap<String, String>> list;
	private String id;
	private boolean isFirstLoad;
	private TextView noDataView;
	private FollowListAdapter adapter;
	// The rows' names, in the order of list.
	private ArrayList<String> names;

	OnDistrictSelectedListener mCallback;

	// Container Activity must implement this interface
	public interface OnDistrictSelectedListener {
		public void onDistrictSelected(HashMap<String, String> district);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "on create");
		context = getActivity();
		// The country id must be in the arguments under CHOOSEID; it becomes the last path segment
		// of the request.
		id = getArguments().getString(CHOOSEID);
		Log.i(TAG, "choosed country id:" + id);
		list = new ArrayList<HashMap<String, String>>();
		names = new ArrayList<String>();
		adapter = new FollowListAdapter(context, names);
		// The adapter is set here rather than in onCreateView, so it and its names survive view
		// rebuilds.
		setListAdapter(adapter);
		isFirstLoad = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "on create view");
		View view = inflater.inflate(R.layout.fragment_follow, container, false);
		// A ListFragment shows its rows in the list with the id android.R.id.list.
		view.findViewById(R.id.follow_list).setId(android.R.id.list);
		noDataView = (TextView) view.findViewById(R.id.follow_no_data);
		if (isFirstLoad) {
			// The request path is "district/viewall/" plus the country id, for example
			// "district/viewall/3".
			new LoadDataAsyncTask(context, list, adapter, MAINTAG, IDTAG,
					NAMETAG) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// The task fills list on this thread; the rows show its names.
					for (HashMap<String, String> district : list) {
						names.add(district.get(NAMETAG));
					}
					adapter.notifyDataSetChanged();
					// The no-data label shows only when the task produced no rows; isFirstLoad is
					// cleared either way, so an empty result is not fetched again.
					if (list.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					}
					isFirstLoad = false;
				}
			}.execute(new String[] { "district/viewall/" + id });
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnDistrictSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCountrySelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes list directly, which holds because names were appended from list in
		// order.
		mCallback.onDistrictSelected(list.get(position));
	}

}
