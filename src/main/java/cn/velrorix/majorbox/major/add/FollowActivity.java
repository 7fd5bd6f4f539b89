/*
 * Hosts the step-by-step follow flow in one container. It starts with the country list, and as
 * each fragment reports a choice it replaces the container with the next step, passing the chosen
 * id in the new fragment's arguments. Every step goes onto the back stack, so back navigation pops
 * one step at a time. Choosing a Major leaves the flow by starting MajorActivity with that Major
 * in the intent. The fragments rely on setActionBarTitle here for their titles.
 */
package cn.velrorix.majorbox.major.add;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.velrorix.majorbox.Bean.Country;
import cn.velrorix.majorbox.Bean.Department;
import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.major.info.MajorActivity;

import java.util.HashMap;

public class FollowActivity extends BaseActivity implements
		CountryFragment.OnCountrySelectedListener,
		DistrictFragment.OnDistrictSelectedListener,
		UniversityFragment.OnUniversitySelectedListener,
		DepartmentFragment.OnDepartmentSelectedListener,
		MajorFragment.OnMajorSelectedListener {

	public String c;
	public String countryId;
	public StringBuffer sb = new StringBuffer();
	public String countryName = null;
	public String universityId;
	public String departmentName = null;
	public String majorName = null;
	public String deadline = null;
	public String majorId = null;
	public String universityName = null;
	public String departmentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		CountryFragment fragment = new CountryFragment();
		ft.add(R.id.container, fragment);
		// The root step also goes on the back stack, so the count is 1 while the country list
		// shows; back() relies on that count to finish instead of popping to an empty container.
		ft.addToBackStack(null);
		ft.commit();

	}

	public void onCountrySelected(Country country) {

		String countryId = country.getCountry_id();
		UniversityFragment fragment = new UniversityFragment();
		Bundle args = new Bundle();
		// The country id is stored under DistrictFragment.IDTAG, the same key onDistrictSelected
		// uses, so the university step gets its id under one key from either path.
		args.putString(DistrictFragment.IDTAG, countryId);
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void onDistrictSelected(HashMap<String, String> district) {
		// Reads the district map with the same IDTAG that DistrictFragment used for its rows.
		String districtId = district.get(DistrictFragment.IDTAG);
		UniversityFragment fragment = new UniversityFragment();
		Bundle args = new Bundle();
		args.putString(DistrictFragment.IDTAG, districtId);
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void onUniversitySelected(University university) {
		String universityId = university.getUniversity_id();
		DepartmentFragment fragment = new DepartmentFragment();
		Bundle args = new Bundle();
		// Must match the key DepartmentFragment reads in onCreate.
		args.putString(DepartmentFragment.CHOOSEID, universityId);
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
		universityName = university.getUniversity_name();
	}

	public void onDepartmentSelected(Department department) {
		String departmentId = department.getDepartment_id();
		MajorFragment fragment = new MajorFragment();
		Bundle args = new Bundle();
		// Plain literal key; the major step has to read this same string.
		args.putString("department_id", departmentId);
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
		departmentName = department.getDepartment_name();

	}

	@Override
	public void onMajorSelected(Major major) {

		Intent intent=new Intent(this,MajorActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable needs the Major to be Serializable, and the receiving side must use this
		// exact key string.
		bundle.putSerializable("cn.velrorix.majorbox.MajorEntry.Serializable", major);
		intent.putExtras(bundle);
		startActivity(intent);
		
		
		
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		case R.id.exit_item:
			finish();
			break;
		}
		// Returns true for every item, including ones that match neither case.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.follow_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The fragments call this from onCreateView; actionBar comes from BaseActivity.
	 */
	public void setActionBarTitle(String title) {

		actionBar.setTitle(title);
	}

	public void back() {
		// More than one entry means a step above the root is showing; at the root, finishing
		// avoids popping the country list and leaving the container empty.
		if (getFragmentManager().getBackStackEntryCount() > 1) {

			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

}
