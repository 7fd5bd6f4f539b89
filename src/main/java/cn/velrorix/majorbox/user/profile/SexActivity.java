/*
 * Lets the user pick a sex from two entries and saves the choice as its list position in text
 * form: "0" for the first entry and "1" for the second. Picking the value already saved closes the
 * screen at once. Any other pick is posted, then stored locally once the server accepts it.
 */
package cn.velrorix.majorbox.user.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class SexActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private String[] sexArray;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        listView = (ListView)findViewById(android.R.id.list);
        // The order of this array fixes the stored codes, so reordering it would change what "0"
        // and "1" mean wherever the sex key is read.
        sexArray = new String[]{getResources().getString(R.string.male), getResources().getString(R.string.female)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select, R.id.title, sexArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if(String.valueOf(position).equals(Utility.getLocalValue(this, "sex"))) {
            finish();
        } else {
            updateSex(position);
        }
    }

    /**
     * id is the tapped list position; it is final so the success callback can save the same value
     * that was posted.
     */
    private void updateSex(final int id) {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("sex", String.valueOf(id));
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATESEX, postValues) {

            @Override
            public void onFail(int errorCode) {
                // After a failure the screen stays open, so another entry can be tapped.
                Utility.shortToast(R.string.error_fail_update_sex);
            }

            @Override
            public void onSuccess(ArrayList<Object> list) {
                Utility.saveLocalData(mContext, "sex", String.valueOf(id));
                SexActivity.this.finish();
            }
        }.execute(new Boolean[]{true});
    }
}
