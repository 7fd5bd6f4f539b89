/*
 * Abstract task with blocking prize helpers that return raw reply text or null: viewing all prizes
 * or one user's, and accepting or discarding a prize. User and prize ids go into the path; only
 * acceptPrize sends a form body, carrying phone and address.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

import java.util.HashMap;

public abstract class PrizeAsyncTask extends HttpAsyncTask {

    public PrizeAsyncTask(Context context) {
        super(context);
    }

    public String viewAllPrize() {
        String URL = "prize/viewall";

        return getJSONString(URL, null);
    }

    public String viewPrize(String userID) {
        String URL = "prize/view/" + userID;

        return getJSONString(URL, null);
    }

    public String acceptPrize(String userID, String prizeID, String phone, String address) {
        String URL = "prize/accept/" + userID + "/" + prizeID;
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("phone", phone);
        postValues.put("address", address);

        return getJSONString(URL, postValues);
    }

    public String discardPrize(String userID, String prizeID) {
        String URL = "prize/discard/" + userID + "/" + prizeID;

        return getJSONString(URL, null);
    }

}
