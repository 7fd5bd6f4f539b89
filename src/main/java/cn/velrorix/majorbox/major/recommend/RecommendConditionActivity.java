/*
 * Builds the conditions for a recommendation by editing one ApplicationInfo, starting from the
 * stored profile with country and universities cleared. Country and subject come from server lists
 * shown in a dialog. Universities and scores are edited in other activities, which receive the
 * current info and return an edited copy; that copy replaces the field and showValues redraws it.
 * The start button passes the current info to RecommendActivity, and nothing here calls
 * saveToLocal, so the edits stay with this screen.
 */
package cn.velrorix.majorbox.major.recommend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.Bean.Country;
import cn.velrorix.majorbox.Bean.Subject;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.NavView;

import java.util.ArrayList;

/**
 * Collects the conditions of a recommendation in an ApplicationInfo: country, universities,
 * subject and five scores, then opens RecommendActivity with it. It starts from the stored
 * application profile, so its scores and subject are filled in; nothing chosen here is stored.
 */
public class RecommendConditionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A single request code serves every child editor, because each one returns the same extra.
	 */
	private static final int REQUEST_CONDITION = 1;

	/**
	 * This is the only condition state. Every picker changes it, and showValues redraws all rows
	 * from it together with countryName.
	 */
	private ApplicationInfo info;
	/**
	 * Kept separately because ApplicationInfo holds only the country id. It stays null, shown as
	 * no value, until a country is picked.
	 */
	private String countryName;
	private NavView countryView, universityView, subjectView;
	private NavView toeflView, ieltsView, greView, gmatView, gpaView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_condition);
		setActionBarTitle(R.string.recommend_condition);

		info = ApplicationInfo.getFromLocal();
		// Clears the country and universities so each visit starts with neither, while the stored
		// scores and subject are kept.
		info.setCountry_id("0");
		info.setUniversity_ids("");

		countryView = findRow(R.id.country);
		universityView = findRow(R.id.university);
		subjectView = findRow(R.id.subject);
		toeflView = findRow(R.id.toefl);
		ieltsView = findRow(R.id.ielts);
		greView = findRow(R.id.gre);
		gmatView = findRow(R.id.gmat);
		gpaView = findRow(R.id.gpa);
		findViewById(R.id.start_btn).setOnClickListener(this);
		showValues();
	}

	private NavView findRow(int id) {
		NavView row = (NavView) findViewById(id);
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.country:
				pickCountry();
				break;
			case R.id.university:
				// Universities belong to a country, and "0" means no country has been picked yet.
				if ("0".equals(info.getCountry_id())) {
					Utility.shortToast(R.string.error_country_not_select);
				} else {
					Intent intent = new Intent(this, MultiUniversitySelectActivity.class);
					intent.putExtra(MultiUniversitySelectActivity.APPLICATIONINFO_KEY, info);
					startActivityForResult(intent, REQUEST_CONDITION);
				}
				break;
			case R.id.subject:
				pickSubject();
				break;
			case R.id.toefl:
				inputScore(InputActivity.TOEFL_TAG);
				break;
			case R.id.ielts:
				inputScore(InputActivity.IELTS_TAG);
				break;
			case R.id.gre:
				inputScore(InputActivity.GRE_TAG);
				break;
			case R.id.gmat:
				inputScore(InputActivity.GMAT_TAG);
				break;
			case R.id.gpa:
				inputScore(InputActivity.GPA_TAG);
				break;
			case R.id.start_btn:
				Intent intent = new Intent(this, RecommendActivity.class);
				intent.putExtra(RecommendActivity.APPLICATIONINFO_TAG, info);
				startActivity(intent);
				break;
		}
	}

	private void inputScore(String tag) {
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra(InputActivity.INPUT_KEY, tag);
		// The whole info is passed so the editor can show the current value and return the full
		// object.
		intent.putExtra(InputActivity.ORIGINAL_VALUE_KEY, info);
		startActivityForResult(intent, REQUEST_CONDITION);
	}

	/**
	 * InputActivity and MultiUniversitySelectActivity both return the edited info under
	 * "ApplicationInfo", with RESULT_CANCELED; Back returns no data and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only data is checked, not resultCode, so the returned info is accepted whatever result
		// code the editor set.
		if (requestCode == REQUEST_CONDITION && data != null) {
			// Replaces info with the returned copy, so later picks apply to that copy; countryName
			// is not touched.
			info = (ApplicationInfo) data.getSerializableExtra(MultiUniversitySelectActivity.APPLICATIONINFO_KEY);
			showValues();
		}
	}

	private void pickCountry() {
		// The country list is fetched from the server again each time the row is tapped.
		new HttpAsyncTask<Country>(this, Country.class, HttpUrl.COUNTRY_VIEWALL, null, true) {
			@Override
			public void onSuccess(final ArrayList<Country> list) {
				// A null or empty list shows a toast and opens no dialog.
				if (list == null || list.size() == 0) {
					Utility.shortToast(R.string.error_no_data);
					return;
				}
				// Names keep the list order, so the dialog's which index points back to the same
				// Country.
				String[] names = new String[list.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = list.get(i).getCountry_name();
				}
				showChoices(R.string.nav_country, names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Country country = list.get(which);
						// Universities chosen before belong to the old country.
						if (!country.getCountry_id().equals(info.getCountry_id())) {
							info.setCountry_id(country.getCountry_id());
							info.setUniversity_ids("");
						}
						// Set even when the same country is picked again, which is harmless
						// because the name is unchanged.
						countryName = country.getCountry_name();
						showValues();
					}
				});
			}

			@Override
			public void onFail(int errorCode) {
				Utility.shortToast(R.string.error_load_fail);
			}
		}.execute();
	}

	private void pickSubject() {
		new HttpAsyncTask<Subject>(this, Subject.class, HttpUrl.SUBJECT_VIEWALL, null, true) {
			@Override
			public void onSuccess(final ArrayList<Subject> list) {
				// As with countries, an empty or null subject list ends with a toast and no
				// dialog.
				if (list == null || list.size() == 0) {
					Utility.shortToast(R.string.error_no_data);
					return;
				}
				String[] names = new String[list.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = list.get(i).getSubject_name();
				}
				showChoices(R.string.nav_subject, names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						info.setSubject_id(list.get(which).getSubject_id());
						info.setSubject_name(list.get(which).getSubject_name());
						showValues();
					}
				});
			}

			@Override
			public void onFail(int errorCode) {
				Utility.shortToast(R.string.error_load_fail);
			}
		}.execute();
	}

	private void showChoices(int titleId, String[] names, DialogInterface.OnClickListener listener) {
		// Tapping an item closes the dialog and calls the listener with that item's index.
		new AlertDialog.Builder(this).setTitle(titleId).setItems(names, listener).show();
	}

	private void showValues() {
		String none = Utility.getStringValue(R.string.novalue);
		countryView.setValue(countryName == null ? none : countryName);
		int count = 0;
		// Counts the non-empty pieces. For example, "12;7;" gives 2, and "" gives one empty piece,
		// so 0.
		for (String id : info.getUniversity_ids().split(";")) {
			if (!TextUtils.isEmpty(id)) {
				count++;
			}
		}
		universityView.setValue(count == 0 ? none : getString(R.string.intent_university_num, count));
		String subject = info.getSubject_name();
		// "none" is the subject_name default that marks no subject.
		subjectView.setValue("none".equals(subject) ? none : subject);
		showScore(toeflView, info.getTOEFL(), none);
		showScore(ieltsView, info.getIELTS(), none);
		showScore(greView, info.getGRE(), none);
		showScore(gmatView, info.getGMAT(), none);
		showScore(gpaView, info.getGPA(), none);
	}

	/**
	 * "0" means no score.
	 */
	private void showScore(NavView view, String score, String none) {
		// Any string that parses to zero, such as "0" or "0.0", shows as no value; "3.5" shows as
		// is. A non-numeric score throws NumberFormatException.
		view.setValue(Float.valueOf(score) == 0 ? none : score);
	}
}
