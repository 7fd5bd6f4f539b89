/*
 * Shows a list of subjects fetched from the server. When one is tapped, its id and name are copied
 * into the locally stored ApplicationInfo, the subject id is posted to the server, and only the
 * success callback saves the record locally and closes the screen. subjectList is filled by the
 * fetch callback, read by the adapter by position and indexed by the tap handler, so rows and list
 * entries line up one to one. If the update fails, a toast is shown and the screen stays open.
 */
package cn.velrorix.majorbox.user.application;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.Subject;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Rows come from subjectList only; getItem and getItemId are not used to resolve a tap.
     */
    private SubjectAdapter adapter;
    private ListView listView;
    private ArrayList<Subject> subjectList;
    private ApplicationInfo applicationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        listView = (ListView) findViewById(R.id.select_list);
        subjectList = new ArrayList<Subject>();
        adapter = new SubjectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // One-off fetch of every subject. onFail does nothing, so after a failed fetch the list
        // simply stays empty.
        new HttpAsyncTask<Subject>(this, Subject.class, HttpUrl.SUBJECT_VIEWALL, null, true) {

            @Override
            public void onSuccess(ArrayList<Subject> data) {
                // A null or empty result leaves subjectList untouched, so there is nothing to
                // redraw.
                if (data == null || data.size() == 0) {
                    return;
                }
                // Appending and then notifying must happen in this order, or the adapter would
                // report a stale count.
                subjectList.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code) {
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored record is reloaded on each tap, so the edit starts from the latest saved
        // copy. The setters below change only this in-memory copy until saveToRemote's success
        // callback calls saveToLocal.
        applicationInfo = ApplicationInfo.getFromLocal();
        // position indexes subjectList directly, which matches the adapter because getCount and
        // getView read the same list.
        Subject subject= subjectList.get(position);
        applicationInfo.setSubject_id(subject.getSubject_id());
        applicationInfo.setSubject_name(subject.getSubject_name());
        saveToRemote();
    }

    /**
     * Only subject_id is sent; the subject name is kept locally and written along with the id once
     * the server accepts.
     */
    private void saveToRemote() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("subject_id", applicationInfo.getSubject_id());
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATESUBJECT, postValues){

            @Override
            public void onSuccess(ArrayList<Object> data) {
                applicationInfo.saveToLocal();
                // Closing here means the screen returns only after both the remote and local
                // copies hold the new subject.
                finish();
            }

            @Override
            public void onFail(int code) {
                Utility.shortToast("资料更新失败");
            }
        }.execute(true);
    }

    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count tracks subjectList.size(), so the list shows nothing until the fetch adds
            // rows.
            return subjectList == null ? 0 : subjectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because onItemClick reads subjectList itself rather than asking the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to recycle. Its ViewHolder is stored
            // in the tag, so findViewById runs once per row view rather than once per bind.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),R.layout.item_select,null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(subjectList.get(position).getSubject_name());
            return convertView;
        }

        /**
         * Caches the title and tick views of one row, found once when the row is inflated.
         */
        private class ViewHolder {
            public TextView text;
            public ImageView tick;

            public ViewHolder(View convertView) {
                text = (TextView) convertView.findViewById(R.id.title);
                tick = (ImageView) convertView.findViewById(R.id.tick);
            }
        }
    }
}
