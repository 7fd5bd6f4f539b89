/*
 * Shows a paged list of recommended majors fetched from the server, STEP items per request, in an
 * XListView that loads more on pull-up but has pull-down refresh turned off. The arguments pick
 * the query: a non-empty major id asks for majors related to that one, and otherwise a non-null
 * ApplicationInfo posts the applicant's countries, universities, subject and scores. The shared
 * index field is the offset of the next page; each non-empty response is appended to majorList,
 * which the adapter displays, and index then grows by STEP. Every response path calls refreshDone
 * so the footer stops its loading state.
 */
package cn.velrorix.majorbox.major.info;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.MajorListAdapter;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;
import cn.velrorix.majorbox.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendFragment extends ListFragment implements XListView.IXListViewListener {
    public static final String APPLICATIONINFO_KEY = "cn.velrorix.majorbox.RecommendFragment.applicationinfo";
    public static final String MAJOR_ID_KEY = "cn.velrorix.majorbox.RecommendFragment.majorid";

    public static final String TAG = "RecommandFragment";

    /**
     * Page size sent as "step", and also the amount index advances after each non-empty page.
     */
    public static final int STEP = 20;
    /**
     * Offset of the next page, e.g. 40 after two non-empty pages. It stays 0 until the first
     * non-empty page arrives, and onResume and the waiting dialog both read 0 as nothing loaded
     * yet.
     */
    public int index = 0;


    public String majorId;
    public ApplicationInfo applicationInfo;

    public Context context;
    public MajorListAdapter majorAdapter;
    public ArrayList<Major> majorList;
    public XListView listView;
    public LinearLayout footerView;
    public boolean isAbleToLoadMore = true;
    public TextView noDataView;


    /**
     * The list is created here, before onCreate, so the adapter built there wraps this same
     * instance and later appends appear after notifyDataSetChanged.
     */
    public RecommendFragment() {
        majorList = new ArrayList<Major>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // A missing key reads as null, and loadMore picks the request by which of the two
        // arguments is set.
        majorId = getArguments().getString(MAJOR_ID_KEY);
        applicationInfo = (ApplicationInfo) getArguments().getSerializable(APPLICATIONINFO_KEY);
        majorAdapter = new MajorListAdapter(context, majorList, false);
        setListAdapter(majorAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        listView = (XListView) view.findViewById(android.R.id.list);
        // 设置加载方式
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // 空数据提示
        noDataView = (TextView) view.findViewById(R.id.no_data);


        return view;
    }

    public void onResume() {
        super.onResume();
        // Coming back to the fragment after a page has loaded does not append a duplicate first
        // page; if the first request failed or came back empty, index is still 0 and resuming
        // tries again.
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

    /**
     * A major id takes precedence over application info; with neither set, nothing is requested.
     */
    public void loadMore() {
        if (!TextUtils.isEmpty(majorId)) {
            recommendByMajorId();
        } else if (applicationInfo != null) {
            recommendByApplicationInfo();
        }
    }

    private void recommendByMajorId() {
        // Only the first page blocks with a waiting dialog; later pages are requested without one.
        boolean showWaitingDialog = (index == 0);

        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("index", String.valueOf(index));
        postValues.put("step", String.valueOf(STEP));

        // The major id is appended to the URL path, while the offset and page size go as post
        // values.
        new HttpAsyncTask<Major>(getActivity(), Major.class, HttpUrl.MAJOR_RECOMMENDBYMAJOR + majorId, postValues, showWaitingDialog) {

            public void onNetError() {
                super.onNetError();
                refreshDone();
            }

            @Override
            public void onFail(int errorCode) {
                Toast.makeText(context, getResources().getString(R.string.error_load_fail), Toast.LENGTH_SHORT).show();
                refreshDone();
            }

            @Override
            public void onSuccess(ArrayList<Major> resultList) {
                refreshDone();
                // A non-empty page is appended and advances the offset. An empty one means the end
                // was reached when earlier pages exist, or that there are no recommendations at
                // all when the list is still empty, which shows the no-data view.
                if (resultList != null && resultList.size() != 0) {
                    majorList.addAll(resultList);
                    majorAdapter.notifyDataSetChanged();
                    index += STEP;
                } else {
                    if (majorList != null && majorList.size() != 0) {
                        // On this path the list is also marked as having no more data; the
                        // application-info path only shows a toast.
                        listView.setNoMoreData();
                        Utility.shortToast(R.string.error_no_data);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }

            }

        }.execute();
    }

    private void recommendByApplicationInfo() {
        boolean showWaitingDialog = (index == 0);

        HashMap<String, String> postValues = new HashMap<String, String>();
        // The applicant's stored values are posted unchanged, alongside the same index and step
        // paging as the major path.
        postValues.put("country_id", applicationInfo.getCountry_id());
        postValues.put("university_ids", applicationInfo.getUniversity_ids());
        postValues.put("subject_id", applicationInfo.getSubject_id());
        postValues.put("TOEFL", applicationInfo.getTOEFL());
        postValues.put("IELTS", applicationInfo.getIELTS());
        postValues.put("GRE", applicationInfo.getGRE());
        postValues.put("GMAT", applicationInfo.getGMAT());
        postValues.put("GPA", applicationInfo.getGPA());
        postValues.put("index", String.valueOf(index));
        postValues.put("step", String.valueOf(STEP));


        new HttpAsyncTask<Major>(context, Major.class, HttpUrl.MAJOR_RECOMMENDBYUSER, postValues, showWaitingDialog) {

            @Override
            public void onNetError() {
                super.onNetError();
                refreshDone();
            }

            @Override
            public void onFail(int errorCode) {
                Utility.shortToast(R.string.error_load_fail);
                refreshDone();
            }

            @Override
            public void onSuccess(ArrayList<Major> resultList) {
                refreshDone();
                if (resultList != null && resultList.size() != 0) {
                    majorList.addAll(resultList);
                    majorAdapter.notifyDataSetChanged();
                    index += STEP;
                } else {
                    if (majorList != null && majorList.size() != 0) {
                        Toast.makeText(context, getResources().getString(R.string.error_no_data), Toast.LENGTH_SHORT).show();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }.execute(true);
    }


}
