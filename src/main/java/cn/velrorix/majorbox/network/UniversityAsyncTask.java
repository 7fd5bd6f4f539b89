/*
 * Abstract task with university helpers. view by id and popular fetch with no body, and search
 * posts a lowercased keyword; each returns raw reply text or null.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

import java.util.HashMap;

public abstract class UniversityAsyncTask extends HttpAsyncTask {

    public UniversityAsyncTask(Context context) {
        super(context);
    }

    public String view(String universityID) {
        String URL = "university/view/" + universityID;

        return getJSONString(URL, null);
    }

    public String popular() {
        String URL = "university/popular";

        return getJSONString(URL, null);
    }

    public String search(String keyWord) {
        String URL = "university/search";
        HashMap<String, String> postValues = new HashMap<>();
        // keyWord must be non-null, since toLowerCase is called on it.
        postValues.put("keyword", keyWord.toLowerCase());

        return getJSONString(URL, postValues);
    }

}
