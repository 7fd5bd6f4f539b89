/*
 * Base for every network task in this package: a UI-thread progress spinner around a background
 * call, plus helpers that post a form to the server and turn the JSON reply into lists of string
 * maps. The calls run in a fixed order, as in LoadDataAsyncTask. First onPreExecute shows the
 * spinner and cancels when offline. Then doInBackground calls getJSONString, extractJSONToList and
 * getErrorMsg and returns SUCCESS or FAIL. Finally onPostExecute shows errorMsg on FAIL and hides
 * the spinner. errorMsg and errorCode are shared between the background step that sets them and
 * the UI-thread callbacks that read them, and a cancelled task ends in onCancelled instead.
 */
package cn.velrorix.majorbox.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is a status string, so the shared onPostExecute can tell SUCCESS from FAIL and
 * decide whether to show errorMsg.
 */
public abstract class HttpAsyncTask extends AsyncTask<String, Void, String> {

    public static final String TAG = "HttpAsyncTask";

    /**
     * Status values a subclass returns from doInBackground; onPostExecute compares the result
     * against FAIL.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";

    /**
     * Keys looked for in the first object of a reply array; a non-null error field marks the whole
     * reply as a server error.
     */
    public static final String ERROR = "error";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_msg";

    public static final String ROOT = "http://203.0.113.60/";
    /**
     * Prepended to every path in getJSONString; read from a JVM system property once when the
     * class loads, with a built-in default.
     */
    public static final String SERVER = System.getProperty("majorbox.old.server", "https://server.example/");
    public Context context;
    public ProgressDialog progDialog;
    /**
     * Set by subclasses from getErrorMsg on the worker thread and read on the UI thread in
     * onPostExecute; null means no error.
     */
    public String errorMsg;
    /**
     * getErrorMsg sets this alongside the message; it stays unchanged when there is no error.
     */
    public String errorCode;

    /**
     * Builds one spinner per task. setCancelable(true) lets the back key close it, but no cancel
     * listener is attached, so the task itself keeps running.
     */
    public HttpAsyncTask(Context con) {
        context = con;
        progDialog = new ProgressDialog(context);
        progDialog.setIndeterminate(false);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setCancelable(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("HttpAsyncTask", "pre excecute");
        if (!progDialog.isShowing()) {
            progDialog.show();
        }
        // Cancelling here makes AsyncTask call onCancelled rather than onPostExecute, so the
        // spinner shown above is closed there, along with the connection toast.
        if (!isConnected(context)) {
            this.cancel(true);//execute this method to stop interacting with network when there is no network connection.
        }
    }

    @Override
    protected void onCancelled() {
        if (progDialog.isShowing()) {
            progDialog.dismiss();
        }
        // The same toast is shown for any cancellation, not only the offline case from
        // onPreExecute.
        Toast.makeText(context, R.string.error_fail_connection, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("HttpAsyncTask", result);
        // Only FAIL with a message set shows a toast; SUCCESS or any other string just closes the
        // spinner. LoadDataAsyncTask calls this first, so the dialog closes before its own
        // handling.
        if (result.equals(FAIL)) {
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                Log.e("http error", errorMsg);
            }
        }
        if (progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    //Try to get return string in JSON format from server.
    public String getJSONString(String urlExtension, HashMap<String, String> postValues) {
        // Every request is a POST, even with no form values, in which case no body is attached.
        // Example: urlExtension "prize/viewall" is appended to SERVER.
        String url = SERVER + urlExtension;
        String responseBodyString = null;
        // A new client per call, shut down below once the body is read, so no connections carry
        // over between calls.
        HttpClient myClient = new DefaultHttpClient();
        HttpPost myConnection = new HttpPost(url);
        Log.i(TAG, "URL:" + url);
        try {
            if (postValues != null) {//Read hash map data into post.
                List<NameValuePair> data = new ArrayList<>(postValues.size());
                for (String key : postValues.keySet()) {
                    data.add(new BasicNameValuePair(key, postValues.get(key)));
                    Log.i("key:" + key, "value:" + postValues.get(key));
                }
                // The form body is URL-encoded as UTF-8 key=value pairs joined by &; the map's
                // iteration order decides the field order.
                myConnection.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            }
            HttpResponse myResponse = myClient.execute(myConnection);
            // Reads the whole body as UTF-8 text; this blocks on the network, so the method must
            // run off the UI thread.
            responseBodyString = EntityUtils.toString(myResponse.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        myClient.getConnectionManager().shutdown();
        return responseBodyString;
    }

    //Example of tags:[file_name, first_key, second_key,..., last_key]
    //The method will extract fields according to keys from each JSONObject in the JSONArray,
    //and return them in a list of hashmap.
    public ArrayList<HashMap<String, String>> extractJSONToList(String jsonString, String... tags) {

        LogUtils.i(jsonString);

        ArrayList<HashMap<String, String>> jsonList = new ArrayList<>();
        // Null, empty, "null" and "false" replies skip parsing and return an empty list.
        if (jsonString != null && !jsonString.equals("") && !jsonString.equals("null") && !jsonString.equals("false")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // An empty array (no records) reads as an object without an error: an empty list.
                JSONObject jsObject = jsonArray.length() == 0 ? new JSONObject() : jsonArray.getJSONObject(0);
                // Only the first element is checked for an error field. When present, the result
                // is a single map with error_code and error_msg; if either of those is missing,
                // JSONException is thrown and the server-error map below is returned.
                if (!jsObject.isNull(ERROR)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(ERROR_CODE, jsObject.getString(ERROR_CODE));
                    map.put(ERROR_MSG, jsObject.getString(ERROR_MSG));
                    jsonList.add(map);
                } else if (tags != null && tags.length != 0) {
                    Log.i(TAG, "jsonarraysize:" + String.valueOf(jsonArray.length()));
                    // Example: reply [{"a":"1","b":null},{"a":"2"}] with tags ("x","a","b") gives
                    // [{a=1},{a=2}]. tags[0] is never read, and null or absent fields are left
                    // out. With no tags, a non-error reply yields an empty list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        for (int j = 1; j < tags.length; j++) {
                            if (!jsObject.isNull(tags[j]))//Put the data if it is not null, or just omit it.
                                map.put(tags[j], jsObject.getString(tags[j]));
                        }
                        jsonList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not a JSON array reads as a server error: callers check the list.
                jsonList = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                // This map carries no error_code, so errorCode ends up null when getErrorMsg reads
                // it.
                map.put(ERROR_MSG, context.getResources().getString(R.string.error_server));
                jsonList.add(map);
            }
        }
        return jsonList;
    }

    //Check the list returned from server.
    public String getErrorMsg(ArrayList<HashMap<String, String>> list) {
        String msg = null;
        // An empty list counts as an error. No reply, a skipped reply and an empty array all end
        // here with the no-data message.
        if (list.size() == 0)
            msg = context.getResources().getString(R.string.error_no_data);
        else {
            HashMap<String, String> map = list.get(0);
            // Only the first map is checked, and only a non-empty error_msg counts; returning null
            // means the list holds usable rows.
            if (map.containsKey(ERROR_MSG) && !map.get(ERROR_MSG).equals("")) {
                errorCode = map.get(ERROR_CODE);
                msg = map.get(ERROR_MSG);
            }
        }
        return msg;
    }

    //Check is there Wifi or GPRS connection.
    public static boolean isConnected(Context context) {
        // Static, so it can be checked without a task. Returns true only when an active network
        // exists and reports connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
