/*
 * First step of the follow flow: it shows a list of countries fetched from the server and hands
 * the tapped Country to the hosting activity. onAttach binds the activity as the listener, and
 * onCreate prepares the name list once per fragment instance. onCreateView builds the list and
 * starts the download, repeating that until one load has returned data. Names for display and
 * Country objects are filled in the same order, so a row position indexes both.
 */
package cn.velrorix.majorbox.major.add;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Country;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.FollowListAdapter;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;

public class CountryFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "CountryFragment";
	public static final String IDTAG = "country_id";
	public static final String NAMETAG = "country_name";
	public static final String MAINTAG = "country";
	private OnCountrySelectedListener mCallback;
	/**
	 * Display names for the adapter; this list outlives the view, so the rows come back without
	 * refetching when the view is rebuilt from the back stack.
	 */
	private ArrayList<String> mCountryNameList;
	private Context context;
	private ListView listView;
	private FollowListAdapter adapter;
	private TextView noDataView;
	private ArrayList<Country> mCountryList;
	/**
	 * Cleared only after a non-empty result, so an empty or unanswered load is tried again the
	 * next time the view is created.
	 */
	private boolean isFirstLoad;

	public interface OnCountrySelectedListener {

		public void onCountrySelected(Country country);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mCountryNameList = new ArrayList<String>();
		isFirstLoad = true;
	}

	/**
	 * Sets the action bar title through the host, which must be a FollowActivity or the cast
	 * throws ClassCastException. It then binds a fresh adapter to the retained name list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((FollowActivity) context).setActionBarTitle(context.getResources()
				.getString(R.string.countrys));
		View rootView = inflater.inflate(R.layout.fragment_follow, container,
				false);
		noDataView = (TextView) rootView.findViewById(R.id.follow_no_data);
		listView = (ListView) rootView.findViewById(R.id.follow_list);
		adapter = new FollowListAdapter(context, mCountryNameList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (isFirstLoad) {
			new HttpAsyncTask<Country>(context, Country.class,
					HttpUrl.COUNTRY_VIEWALL, null, true) {

				@Override
				public void onSuccess(ArrayList<Country> data) {

					// Null or empty data only shows the no-data label and leaves isFirstLoad set.
					if (data == null || data.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					} else {
						mCountryList = data;
						for (Country country : data) {
							mCountryNameList.add(country.getCountry_name());
						}
						adapter.notifyDataSetChanged();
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; otherwise attaching fails with a
			// ClassCastException naming the activity.
			mCallback = (OnCountrySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCountrySelectedListener");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// mCountryList is set only when a load returned data, and rows exist only for those names,
		// so the position selects the matching Country.
		mCallback.onCountrySelected(mCountryList.get(position));

	}
}
