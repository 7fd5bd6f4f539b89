/*
 * Concrete task that loads rows from a server path. doInBackground fetches and parses the reply
 * with the given tags and filters the rows. onPostExecute then appends them to the caller's list
 * and refreshes the adapter. On failure the base class shows errorMsg and this class adds its own
 * short toast.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.velrorix.majorbox.adapters.FollowListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadDataAsyncTask extends HttpAsyncTask {

    public HashMap<String, String> postValues;
    public ArrayList<HashMap<String, String>> list;
    public FollowListAdapter adapter;
    public String[] tags;
    // Filled in the background; added to the adapter's list on the UI thread in onPostExecute.
    private ArrayList<HashMap<String, String>> loaded = new ArrayList<>();

    /**
     * tags follows extractJSONToList's layout and needs at least two entries, because tags[1] is
     * also the filter key in doInBackground.
     */
    public LoadDataAsyncTask(Context context, ArrayList<HashMap<String, String>> ls, FollowListAdapter adp, String... tags) {
        super(context);
        this.list = ls;
        this.adapter = adp;
        this.tags = tags;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //input is an url of unique action identification for the specific server-side method.
    @Override
    protected String doInBackground(String... inputUrl) {
        Log.i(TAG, "do in background");
        // Only the first argument is used, as a path after SERVER; the request carries no form
        // body.
        String url = inputUrl[0];
        Log.d("url", url);

        String jsonString = getJSONString(url, null);
        ArrayList<HashMap<String, String>> jsonList = extractJSONToList(jsonString, tags);
        errorMsg = getErrorMsg(jsonList);

        if (errorMsg == null) {
            for (HashMap<String, String> map : jsonList) {
                // Example: with tags ("t","major_id"), a row with major_id "0" is dropped while
                // one with "5" is kept.
                if (!map.get(tags[1]).equals("0"))//skip entries whose value for tags[1] is "0".
                    loaded.add(map);
            }
            return SUCCESS;
        } else return FAIL;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equals(SUCCESS)) {
            list.addAll(loaded);
            adapter.notifyDataSetChanged();
            Log.d(TAG, "notifydatasetchanged");
        }
        if (result.equals(FAIL)) {
            Toast.makeText(context, "load data fail", Toast.LENGTH_SHORT).show();
        }
    }
}
