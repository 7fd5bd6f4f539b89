/*
 * Abstract task with blocking helpers for following majors. follow and unfollow post the user and
 * major ids as form fields, and viewUpdates puts the user id in the path. Each returns the raw
 * reply text, or null if the request fails.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

import java.util.HashMap;

public abstract class FollowAsyncTask extends HttpAsyncTask {

    public FollowAsyncTask(Context context) {
        super(context);
    }

    public String follow(String userID, String majorID) {
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("user_id", userID);
        postValues.put("major_id", majorID);
        String URL = "follow/add";

        return getJSONString(URL, postValues);
    }

    public String unfollow(String userID, String majorID) {
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("user_id", userID);
        postValues.put("major_id", majorID);
        String URL = "follow/delete";

        return getJSONString(URL, postValues);
    }

    public String viewUpdates(String userID) {
        String URL = "follow/viewupdates/" + userID;

        return getJSONString(URL, null);
    }

}
