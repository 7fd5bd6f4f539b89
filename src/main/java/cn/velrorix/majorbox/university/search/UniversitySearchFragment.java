/*
 * Lists universities on the search screen. On resume it fetches a popular list. The keyboard's
 * Done or Enter runs a keyword search, or refetches the popular list when the field is blank. Both
 * requests refill the one list the adapter was built on, notify the adapter and show a "no data"
 * text when the list is empty. Tapping a row opens UniversityActivity with that row's link.
 * onCreate must run before onCreateView because it builds the adapter the ListView receives.
 */
package cn.velrorix.majorbox.university.search;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.MainActivity;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.adapters.UniversityListAdapter;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.university.info.UniversityActivity;
import cn.velrorix.majorbox.utilities.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class UniversitySearchFragment extends Fragment implements AdapterView.OnItemClickListener {

    private EditText searchText;
    private UniversityListAdapter universityAdapter;
    /**
     * Shared with universityAdapter, which is built on this same instance, so requests clear and
     * refill it in place rather than replacing it, and row positions index straight into it.
     */
    private ArrayList<University> list = new ArrayList<University>();
    protected WeakReference<View> mRootView;
    private ListView listView;
    private TextView noDataView;
    /**
     * Stays true until a popular-list response arrives, so each onResume retries the fetch until
     * one succeeds; a successful search does not clear it.
     */
    private boolean isFirstLoad;
    private Context context;

    public UniversitySearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        universityAdapter = new UniversityListAdapter(context, list);
        isFirstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_university_search, container, false);

        ((MainActivity) context).setTitle(R.string.nav_university_search);
        noDataView = (TextView) view.findViewById(R.id.no_data);
        listView = (ListView) view.findViewById(R.id.university_search_list);
        noDataView.setVisibility(View.GONE);
        listView.setAdapter(universityAdapter);
        listView.setOnItemClickListener(this);

        searchText = (EditText) view.findViewById(R.id.search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // Done from the soft keyboard, or an Enter key event from a hardware keyboard,
                // triggers a request; keyEvent is null for plain IME actions, hence the null
                // check.
                if (actionID == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchText.getEditableText().toString().trim();
                    // The text is trimmed first, so a field holding only spaces counts as empty
                    // and brings back the popular list instead of searching.
                    if (!TextUtils.isEmpty(keyword)) {
                        universitySearch(keyword);
                    } else {
                        universityPopular();
                    }
                }
                // Returning true consumes every editor action, including ones that start no
                // request.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("university fragment on resume");
        if (isFirstLoad) {
            universityPopular();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(context, UniversityActivity.class);
        // The intent carries only the link, under the key UniversityActivity reads it back with.
        intent.putExtra(UniversityActivity.UNIVERSITY_LINK, list.get(position).getUniversity_link());
        context.startActivity(intent);
    }

    private void universityPopular() {
        new HttpAsyncTask<University>(context, University.class,
                HttpUrl.UNIVERSITY_POPULAR, null, true) {

            @Override
            public void onNetError() {
            }

            @Override
            public void onFail(int responseCode) {
            }

            @Override
            public void onSuccess(ArrayList<University> responseDatas) {
                // A null response leaves the current list and isFirstLoad untouched; network
                // errors and failures are ignored the same way, so the previous results stay on
                // screen.
                if (responseDatas != null) {
                    list.clear();
                    list.addAll(responseDatas);
                    universityAdapter.notifyDataSetChanged();
                    showNoData();
                    isFirstLoad = false;
                }
            }
        }.execute();
    }

    private void universitySearch(String keyword) {
        HashMap<String, String> postValues = new HashMap<String, String>();
        // The trimmed keyword is posted under the "keyword" field to HttpUrl.UNIVERSITY_SEARCH.
        postValues.put("keyword", keyword);
        new HttpAsyncTask<University>(context, University.class,
                HttpUrl.UNIVERSITY_SEARCH, postValues, true) {

            @Override
            public void onFail(int responseCode) {
            }

            @Override
            public void onSuccess(ArrayList<University> responseDatas) {
                // An empty result still clears the list, and showNoData then reveals the no-data
                // text.
                if (responseDatas != null) {
                    list.clear();
                    list.addAll(responseDatas);
                    universityAdapter.notifyDataSetChanged();
                    showNoData();
                }
            }
        }.execute();
    }

    private void showNoData() {
        // list is never reassigned, so the null test is only a guard; an empty list shows the
        // no-data text and any rows hide it.
        if (list == null || list.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }
}
