/*
 * Lists the majors matching the filters in MajorSearchActivity.selectInfo, paging with the list's
 * pull-to-load-more. Each loadMore posts every filter id, the keyword and an index/step window to
 * the search endpoint. A non-empty page is appended and index advances by STEP. An empty page ends
 * paging and, if nothing was ever loaded, shows the no-data view.
 */
package cn.velrorix.majorbox.major.search;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.MajorListAdapter;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener {

	public static final String TAG = "cn.velrorix.majorbox.resultactivity";

	public LinearLayout footerView;
	private boolean isLoadMore;
	/**
	 * Offset of the next page sent as "index"; it is 0, then 20, 40 and so on after each non-empty
	 * page.
	 */
	public int index = 0;
	public boolean isAbleToLoadMore = true;
	public static final int STEP = 20;
	

	public ArrayList<Major> majorList;
	public XListView listView;
	public TextView noDataView;
	public MajorListAdapter majorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_result);
		noDataView = (TextView) findViewById(R.id.no_data);
		listView =(XListView)findViewById(R.id.search_result_lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(SearchResultActivity.this);
		
		majorList = new ArrayList<Major>();
		majorAdapter = new MajorListAdapter(this, majorList, false);
		listView.setAdapter(majorAdapter);

		// index is always 0 on creation, so the first page loads without waiting for a pull.
		if (index == 0) {
			loadMore();
		}
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		loadMore();
	}
	
	private void refreshDone() {
		listView.stopLoadMore();
	}
	

	public void loadMore() {
		// Taken before the request, because index changes only inside onSuccess.
		final boolean isFirstPage = index == 0;
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("country_id", MajorSearchActivity.selectInfo.country_id);
		postValues.put("university_id", MajorSearchActivity.selectInfo.university_id);
		postValues.put("department_id", MajorSearchActivity.selectInfo.department_id);
		postValues.put("subject_id", MajorSearchActivity.selectInfo.subject_id);
		postValues.put("keyword", MajorSearchActivity.selectInfo.keyword);
		postValues.put("index", String.valueOf(index));
		postValues.put("step", String.valueOf(STEP));
		new HttpAsyncTask<Major>(this, Major.class,
				HttpUrl.MAJOR_SEARCH, postValues,
				isFirstPage) {

			@Override
			public void onNetError() {
				super.onNetError();
				refreshDone();
			}

			@Override
			public void onFail(int errCode) {
				refreshDone();
			}

			@Override
			public void onSuccess(ArrayList<Major> list) {

				// setNoMoreData stops further pulls. An empty first page shows the no-data view;
				// an empty later page only toasts, so loaded rows stay visible.
				if (list == null || list.size() == 0) {
					listView.setNoMoreData();
					if (majorList == null || majorList.size() == 0) {
						noDataView.setVisibility(View.VISIBLE);
					} else {
						Utility.shortToast(R.string.error_no_data);
					}

				} else {
					refreshDone();
					majorList.addAll(list);
					majorAdapter.notifyDataSetChanged();
					// Example: after two pages of 20, index is 40, so the next request sends
					// index=40.
					index = index + STEP;
				}
			}// end of onSuccess
		}.execute();

	}

}
