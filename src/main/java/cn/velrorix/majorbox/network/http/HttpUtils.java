/*
 * Sends one synchronous form-encoded POST and returns the response body as a string, or null on
 * failure. The caller's map is optionally given the stored token, and the stored session id is
 * sent as a PHPSESSID cookie, so the server can tie the request to the logged-in session. The call
 * blocks, so it belongs on a background thread, as in HttpAsyncTask.doInBackground.
 */
package cn.velrorix.majorbox.network.http;

import android.text.TextUtils;

import cn.velrorix.majorbox.MajorboxApplication;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    public static String post4String(String url, Map<String, String> postValues, boolean needVerify) {
        String resultStr = null;
        HttpClient myClient = new DefaultHttpClient();
        // The connect timeout is 10000 ms; no read timeout is set here.
        myClient.getParams().setParameter("http.connection.timeout", 10000);
        HttpPost myConnection = new HttpPost(url);
        if (needVerify) {
            if (postValues == null) {
                // A null map is replaced so the token can still be sent when the caller passed no
                // fields.
                postValues = new HashMap<String, String>();
            }
            // Writes into the caller's map, so a map that is reused keeps the token entry after
            // this call.
            postValues.put("token", Utility.getLocalValue(MajorboxApplication.getContext(), "token"));
        }

        String PHP_SESS_ID = Utility.getLocalValue(MajorboxApplication.getContext(), "session_id");
        if (!TextUtils.isEmpty(PHP_SESS_ID)) {
            myConnection.setHeader("Cookie", "PHPSESSID=" + PHP_SESS_ID);
            LogUtils.e("PHP_SESS_ID:set");
        } else {
            LogUtils.e("PHP_SESS_ID:null");
        }

        // With a null or empty map no entity is set, and the POST goes out with an empty body.
        if (postValues != null && postValues.size() != 0) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(postValues.size());
            for (String key : postValues.keySet()) {
                pairs.add(new BasicNameValuePair(key, postValues.get(key)));
                LogUtils.d(key);
            }
            try {
                myConnection.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        try {
            HttpResponse response = myClient.execute(myConnection);
            // The body is decoded as UTF-8. Any protocol or I/O failure is only printed, which
            // leaves resultStr null for the caller to handle.
            resultStr = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shuts down the connection manager of this one-off client after each request, whether or
        // not it succeeded.
        myClient.getConnectionManager().shutdown();
        return resultStr;
    }
}
