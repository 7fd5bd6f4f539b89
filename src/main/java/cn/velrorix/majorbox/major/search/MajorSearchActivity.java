/*
 * Collects five search filters (country, university, department, subject, keyword) into the static
 * selectInfo, which the picker, keyword and result screens read and write directly. Each row opens
 * a picker activity; when it finishes, onResume repaints the rows from selectInfo. An id of "0"
 * means no filter, and the university and department pickers open only after the level above has a
 * real id. Search opens SearchResultActivity, which reads the same static object instead of intent
 * extras.
 */
package cn.velrorix.majorbox.major.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.NavView;

import java.util.HashMap;

public class MajorSearchActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "Search Fragment";

	public static HashMap<String, String> searchMap = new HashMap<>();

	/**
	 * Static, so every activity in this package shares this one instance without passing it
	 * through intents; ids are strings and "0" stands for "all".
	 */
	public static SelectInfo selectInfo = new SelectInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_search);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		searchBtn = (Button) findViewById(R.id.search_btn);
		countryView = (NavView) findViewById(R.id.country);
		universityView = (NavView) findViewById(R.id.university);
		departmentView = (NavView) findViewById(R.id.department);
		subjectView = (NavView) findViewById(R.id.subject);
		keywordView = (NavView) findViewById(R.id.keyword);

		countryView.setOnClickListener(this);
		universityView.setOnClickListener(this);
		departmentView.setOnClickListener(this);
		subjectView.setOnClickListener(this);
		keywordView.setOnClickListener(this);

		resetBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		// Runs on every creation, so entering this screen again clears earlier choices even though
		// selectInfo is static. It must run before any click or onResume, because onClick calls
		// equals on the id fields and setViewValues shows the names.
		initValues();
		
	}
	
	

	@Override
	public void onClick(View v) {
		// Stays null for the reset button and unknown views, so the check at the end starts
		// nothing for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.country:
			intent = new Intent(MajorSearchActivity.this,
					SearchSelectActivity.class);
			intent.putExtra(SearchSelectActivity.SEARCH_TAG, SearchSelectActivity.COUNTRY_TAG);
			break;

		case R.id.university:
			// A "0" country is the "all" default from initValues or the picker's first row; the
			// university list is fetched per country id, so that picker is blocked until a
			// specific country is chosen.
			if (selectInfo.country_id.equals("0")) {
				Utility.shortToast(R.string.error_country_not_select);
				return;
			}
			intent = new Intent(MajorSearchActivity.this,
					SearchSelectActivity.class);
			intent.putExtra(SearchSelectActivity.SEARCH_TAG, SearchSelectActivity.UNIVERSITY_TAG);
			break;

		case R.id.department:
			// Department lists are fetched per university id, so the same rule applies one level
			// down.
			if (selectInfo.university_id.equals("0")) {
				Utility.shortToast(R.string.error_university_not_select);
				return;
			}
			intent = new Intent(MajorSearchActivity.this,
					SearchSelectActivity.class);
			intent.putExtra(SearchSelectActivity.SEARCH_TAG, SearchSelectActivity.DEPARTMENT_TAG);
			break;

		case R.id.subject:
			intent = new Intent(MajorSearchActivity.this,
					SearchSelectActivity.class);
			intent.putExtra(SearchSelectActivity.SEARCH_TAG, SearchSelectActivity.SUBJECT_TAG);
			break;

		case R.id.keyword:
			intent = new Intent(MajorSearchActivity.this,
					SearchInputActivity.class);
			intent.putExtra(MAJOR_SEARCH_KEY, "keyword");
			break;

		case R.id.reset_btn:
			// No activity starts here and onResume will not run, so the defaults are pushed to the
			// rows at once.
			initValues();
			setViewValues();
			break;

		case R.id.search_btn:
			// No extras are needed, since the result screen takes every filter from selectInfo.
			intent = new Intent(MajorSearchActivity.this,
					SearchResultActivity.class);
			break;

		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A picker or keyword editor writes into selectInfo and finishes, which resumes this
		// activity, so repainting here shows the new choice.
		setViewValues();
		LogUtils.d(selectInfo.toString());
	}

	public static final String COUNTRY_NAME = "country_name";
	public static final String COUNTRY_ID = "country_id";
	public static final String UNIVERSITY_NAME = "university_name";
	public static final String UNIVERSITY_ID = "university_id";
	public static final String DEPARTMENT_NAME = "department_name";
	public static final String DEPARTMENT_ID = "department_id";
	public static final String SUBJECT_NAME = "subject_name";
	public static final String SUBJECT_ID = "subject_id";
	public static final String KEYWORD = "keyword";

	public static final String SEARCH_COUNTRY = "search_country";
	public static final String SEARCH_UNIVERSITY = "search_university";
	public static final String SEARCH_DEPARTMENT = "search_department";
	public static final String SEARCH_SUBJECT = "search_subject";

	/**
	 * Used as the extra key when opening the keyword editor.
	 */
	public static final String MAJOR_SEARCH_KEY = "cn.velrorix.majorbox.major.search";

	private Button resetBtn;
	private Button searchBtn;
	private NavView countryView, universityView, departmentView, subjectView,
			keywordView;

	/**
	 * Pairs of id and display name per filter: ids are posted to the server, names are shown in
	 * the rows.
	 */
	public static class SelectInfo {
		public String country_id;
		public String country_name;
		public String university_id;
		public String university_name;
		public String department_id;
		public String department_name;
		public String subject_id;
		public String subject_name;
		public String keyword;

		@Override
		public String toString() {
			return "SelectInfo [country_id=" + country_id + ", country_name="
					+ country_name + ", university_id=" + university_id
					+ ", university_name=" + university_name
					+ ", department_id=" + department_id + ", department_name="
					+ department_name + ", subject_id=" + subject_id
					+ ", subject_name=" + subject_name + ", keyword=" + keyword
					+ "]";
		}

	}

	/**
	 * Every id becomes "0" with the localized "all" name, and the keyword becomes empty.
	 * SearchSelectActivity puts an "all" row with id "0" first, so these defaults match that row
	 * and it shows ticked.
	 */
	public void initValues() {
		selectInfo.country_id = "0";
		selectInfo.country_name = getResources().getString(R.string.all);
		selectInfo.university_id = "0";
		selectInfo.university_name = getResources().getString(R.string.all);
		selectInfo.department_id = "0";
		selectInfo.department_name = getResources().getString(R.string.all);
		selectInfo.subject_id = "0";
		selectInfo.subject_name = getResources().getString(R.string.all);
		selectInfo.keyword = "";
		
	}

	/**
	 * Needs the views found in onCreate; only reads selectInfo.
	 */
	public void setViewValues() {
		countryView.setValue(selectInfo.country_name);
		universityView.setValue(selectInfo.university_name);
		departmentView.setValue(selectInfo.department_name);
		subjectView.setValue(selectInfo.subject_name);
		keywordView.setValue(selectInfo.keyword);
	}
}
