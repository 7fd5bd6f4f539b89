/*
 * Lets the user tick several universities of one country and writes the choice back into an
 * ApplicationInfo. The incoming ApplicationInfo supplies the country, whose universities are
 * fetched into mUniversityList, and also the current choice as a semicolon-separated id string,
 * parsed into mUniversitySelectedList. The selection is kept as ids rather than row positions, so
 * it does not depend on when or in what order the fetched list arrives; tapping a row toggles its
 * id and redraws the ticks. The save menu item joins the ids back into a string and returns the
 * ApplicationInfo as the result under APPLICATIONINFO_KEY.
 */
package cn.velrorix.majorbox.major.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiUniversitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Key for the ApplicationInfo extra, used both when this activity is started and in the result
     * it returns.
     */
    public static String APPLICATIONINFO_KEY = "ApplicationInfo";
    public ArrayList<HashMap<String, String>> dataList;
    public ArrayList<String> idList;
    private String key;
    private ApplicationInfo info;
    private SelectItemAdapter adapter;
    private ListView listView;
    private String countryId;
    private String selectedId;
    /**
     * Rows shown by the adapter; only the network fetch fills it, so it stays empty until that
     * succeeds.
     */
    private ArrayList<University> mUniversityList = new ArrayList<University>();
    /**
     * Ids of ticked universities in the order they were loaded or tapped, which is also the order
     * save writes them in.
     */
    private ArrayList<String> mUniversitySelectedList;
    private SelectItemAdapter mAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_university_select);

        listView = (ListView) findViewById(android.R.id.list);
        mAdapter = new SelectItemAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // 传递过来的申请信息
        Intent intent = getIntent();
        info = (ApplicationInfo) intent.getSerializableExtra(APPLICATIONINFO_KEY);
        countryId = info.getCountry_id();
        String universityIds = info.getUniversity_ids();
        mUniversitySelectedList = new ArrayList<String>();
        if (!TextUtils.isEmpty(universityIds)) {
            // Splitting "12;34;" yields ["12", "34"] because String.split drops trailing empty
            // strings, so the trailing separator written on save round-trips without adding an
            // empty id.
            String[] ids = universityIds.split(";");
            for (int i = 0; i < ids.length; i++) {
                mUniversitySelectedList.add(ids[i]);
            }
        }

        getUniversityAndShow();
    }

    private void getUniversityAndShow() {
        // The country id is appended to the URL path, and no post values are sent.
        new HttpAsyncTask<University>(MultiUniversitySelectActivity.this, University.class, HttpUrl.UNIVERSITY_VIEWALL + countryId, null, true) {

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onSuccess(ArrayList<University> resultList) {
                // A null or empty result leaves rows already shown in place instead of clearing
                // them.
                if (resultList != null && resultList.size() != 0) {
                    mUniversityList.clear();
                    mUniversityList.addAll(resultList);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }.execute();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_university_select_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.save_item:
                // Each id is followed by a semicolon, e.g. ["12", "34"] becomes "12;34;"; with
                // nothing selected the field is set to an empty string.
                if (mUniversitySelectedList.size() != 0) {
                    StringBuffer sb = new StringBuffer();
                    for (String universityId : mUniversitySelectedList) {
                        sb.append(universityId);
                        sb.append(";");
                    }
                    info.setUniversity_ids(sb.toString());
                } else {
                    info.setUniversity_ids("");
                }

                Intent intent = new Intent();
                intent.putExtra(APPLICATIONINFO_KEY, info);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mUniversityList directly, matching the order in which getView draws
        // the rows.
        University university = mUniversityList.get(position);
        String universityId = university.getUniversity_id();
        // Toggles by String equality; an id is only added when absent, so taps never create
        // duplicates.
        if (mUniversitySelectedList.contains(universityId)) {
            mUniversitySelectedList.remove(universityId);
        } else {
            mUniversitySelectedList.add(universityId);
        }

        mAdapter.notifyDataSetChanged();
    }


    public class SelectItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUniversityList.size();
        }

        /**
         * Rows are resolved by position in mUniversityList, not through getItem or getItemId.
         */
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
            ViewHolder holder;
            // Recycles row views: a newly inflated row stores a ViewHolder as its tag, so later
            // calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_select, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                holder.tickView = (ImageView) convertView.findViewById(R.id.tick);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            University university = mUniversityList.get(position);

            holder.textView.setText(university.getUniversity_name());
            if (mUniversitySelectedList.contains(university.getUniversity_id())) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so titles stay aligned
                // whether or not a row is selected.
                holder.tickView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView tickView;
        }

    }
}
