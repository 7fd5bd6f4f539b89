/*
 * Picker for one of four filters, chosen by the int stored under SEARCH_TAG in the launching
 * intent. onCreate records the current selection from selectInfo and fetches the matching list.
 * Universities are scoped by appending the chosen country id to the URL, departments by the chosen
 * university id. The callback fills mItemList with an "all" row of id "0" followed by the server
 * items, and the adapter ticks the row whose id equals the current selection. Tapping a row writes
 * its id and name into selectInfo, clears dependent filters when country or university changes,
 * and finishes.
 */
package cn.velrorix.majorbox.major.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Country;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.Department;
import cn.velrorix.majorbox.Bean.Subject;
import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final int COUNTRY_TAG = 0;
	public static final int UNIVERSITY_TAG = 1;
	public static final int DEPARTMENT_TAG = 2;
	public static final int SUBJECT_TAG = 3;

	/**
	 * Extra key shared with MajorSearchActivity for the filter type.
	 */
	public static String SEARCH_TAG = "SearchSelectActivity";

	private Context context;
	private ListView listView;

	public ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
	private SelectItemAdapter adapter;
	/**
	 * Which filter this screen edits; read in onCreate and again in onItemClick.
	 */
	private int key;
	/**
	 * Selection at the time the screen opened; drives the tick and lets onItemClick tell whether
	 * the choice changed.
	 */
	private String selectId;

	/**
	 * Filled only by the fetch callbacks; a row position is the index into this list.
	 */
	private ArrayList<Item> mItemList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_select);

		listView = (ListView) findViewById(R.id.search_select_list);
		context = this;
		adapter = new SelectItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// A missing value reads as 0, which is COUNTRY_TAG.
		key = bundle.getInt(SEARCH_TAG);
		switch (key) {
		case COUNTRY_TAG:
			selectId = MajorSearchActivity.selectInfo.country_id;
			setActionBarTitle(R.string.nav_search_country);
			getCountryList();
			break;
		case UNIVERSITY_TAG:
			selectId = MajorSearchActivity.selectInfo.university_id;
			setActionBarTitle(R.string.nav_search_university);
			getUniversityList();
			break;
		case DEPARTMENT_TAG:
			selectId = MajorSearchActivity.selectInfo.department_id;
			setActionBarTitle(R.string.nav_search_department);
			getDepartmentList();
			break;
		case SUBJECT_TAG:
			selectId = MajorSearchActivity.selectInfo.subject_id;
			setActionBarTitle(R.string.nav_search_subject);
			getSubjectList();
			break;

		default:
			break;
		}

	}

	/**
	 * One row: the id written into selectInfo and the name shown.
	 */
	class Item {
		public String name;
		public String id;

		public Item(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	class Tag {
		public String title;
		public String url;
		public String selectedId;
		public String mainTag;
		public String idTag;
		public String nameTag;

		public Tag(String title, String selectId, String url, String mainTag,
				String idTag, String nameTag) {
			this.mainTag = mainTag;
			this.selectedId = selectId;
			this.url = url;
			this.title = title;
			this.idTag = idTag;
			this.nameTag = nameTag;
		}
	}

	public class SelectItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList == null ? 0 : mItemList.size();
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
			ViewHolder holder = null;
			// A row is inflated once and its child views are kept in the tag, so recycled rows
			// skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.item_select, parent, false);
				holder.textView = (TextView) convertView
						.findViewById(R.id.title);
				holder.tickView = (ImageView) convertView
						.findViewById(R.id.tick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Item item = mItemList.get(position);

			holder.textView.setText(item.name);

			// Example: on first open selectId is "0", so the "all" row is ticked.
			if (item.id.equals(selectId)) {
				holder.tickView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the tick's space, so every row has the same
				// layout whether ticked or not.
				holder.tickView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView tickView;
		}

	}

	private void getSubjectList() {
		new HttpAsyncTask<Subject>(context, Subject.class,
				HttpUrl.SUBJECT_VIEWALL, null, true) {

			@Override
			public void onFail(int errCode) {

			}

			@Override
			public void onSuccess(ArrayList<Subject> list) {
				if (list != null) {
					// The "all" row comes first with id "0", matching the defaults set by
					// MajorSearchActivity.initValues.
					mItemList.add(new Item("0", getResources().getString(
							R.string.all)));
					for (Subject item : list) {
						mItemList.add(new Item(item.getSubject_id(), item
								.getSubject_name()));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	private void getDepartmentList() {
		// The chosen university id is appended to the URL to scope the list.
		new HttpAsyncTask<Department>(context, Department.class,
				HttpUrl.DEPARTMENT_VIEWALL
						+ MajorSearchActivity.selectInfo.university_id, null, true) {

			@Override
			public void onFail(int errCode) {

			}

			@Override
			public void onSuccess(ArrayList<Department> list) {
				if (list != null) {
					mItemList.add(new Item("0", getResources().getString(
							R.string.all)));
					for (Department item : list) {
						mItemList.add(new Item(item.getDepartment_id(), item
								.getDepartment_name()));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	private void getUniversityList() {
		// The chosen country id is appended to the URL, which is why MajorSearchActivity blocks
		// this picker while it is "0".
		new HttpAsyncTask<University>(context, University.class,
				HttpUrl.UNIVERSITY_VIEWALL
						+ MajorSearchActivity.selectInfo.country_id, null, true) {

			@Override
			public void onFail(int errCode) {

			}

			@Override
			public void onSuccess(ArrayList<University> list) {
				if (list != null) {
					mItemList.add(new Item("0", getResources().getString(
							R.string.all)));
					for (University item : list) {
						mItemList.add(new Item(item.getUniversity_id(), item
									.getUniversity_name()));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	private void getCountryList() {
		new HttpAsyncTask<Country>(context, Country.class,
				HttpUrl.COUNTRY_VIEWALL, null, true) {

			@Override
			public void onFail(int errCode) {

			}

			@Override
			public void onSuccess(ArrayList<Country> list) {
				if (list != null) {
					mItemList.add(new Item("0", getResources().getString(
							R.string.all)));
					for (Country item : list) {
						mItemList.add(new Item(item.getCountry_id(), item
								.getCountry_name()));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list has no header rows, so position maps one-to-one onto mItemList.
		Item item = mItemList.get(position);

		switch (key) {
		case COUNTRY_TAG:
			// Universities and departments belong to a country. A change, e.g. from "3" to "5",
			// resets both to "0" and "all"; picking the same country keeps them.
			if (!item.id.equals(selectId)) {
				MajorSearchActivity.selectInfo.university_id = "0";
				MajorSearchActivity.selectInfo.university_name = getResources()
						.getString(R.string.all);

				MajorSearchActivity.selectInfo.department_id = "0";
				MajorSearchActivity.selectInfo.department_name = getResources().getString(
						R.string.all);
			}
			MajorSearchActivity.selectInfo.country_id = item.id;
			MajorSearchActivity.selectInfo.country_name = item.name;
			break;
		case UNIVERSITY_TAG:
			// A new university invalidates the chosen department, so it falls back to "all".
			if (!item.id.equals(selectId)) {
				MajorSearchActivity.selectInfo.department_id = "0";
				MajorSearchActivity.selectInfo.department_name = getResources().getString(
						R.string.all);
			}
			MajorSearchActivity.selectInfo.university_id = item.id;
			MajorSearchActivity.selectInfo.university_name = item.name;
			break;
		case DEPARTMENT_TAG:
			// Department and subject have no dependent filters and are simply overwritten.
			MajorSearchActivity.selectInfo.department_id = item.id;
			MajorSearchActivity.selectInfo.department_name = item.name;
			break;
		case SUBJECT_TAG:
			MajorSearchActivity.selectInfo.subject_id = item.id;
			MajorSearchActivity.selectInfo.subject_name = item.name;
			break;

		default:
			break;
		}

		// Returns to MajorSearchActivity, whose onResume shows the value just written.
		this.finish();

	}

}
