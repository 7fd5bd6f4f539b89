/*
 * Abstract task with helpers for major lists. recommend and search post form values to a given
 * path and return the raw reply. loadMajors turns such reply text into MajorEntry objects appended
 * to majorList. majorList is the caller's list handed in through the constructor; loadMajors adds
 * to it without clearing, so repeated loads accumulate.
 */
package cn.velrorix.majorbox.network;

import android.content.Context;

import cn.velrorix.majorbox.entries.MajorEntry;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MajorAsyncTask extends HttpAsyncTask {

    public ArrayList<MajorEntry> majorList;

    public MajorAsyncTask(Context context, ArrayList<MajorEntry> majorList) {
        super(context);
        this.majorList = majorList;
    }

    /**
     * fileName is parsed as the JSON reply text itself. Returns FAIL with errorMsg set on an empty
     * or error reply. Otherwise every row becomes an entry, and absent fields are passed as null.
     */
    public String loadMajors(String fileName) {
        //tags indicate which information to extract. Just the most important information can show on the listview.
        ArrayList<HashMap<String, String>> list = extractJSONToList(fileName, "major", "major_id", "university_id", "major_name", "department_name", "university_name", "deadline", "university_link", "followers");
        errorMsg = getErrorMsg(list);
        if (errorMsg == null) {
            for (HashMap<String, String> majorMap : list) {
                MajorEntry majorEntry = new MajorEntry(majorMap.get("major_id"), majorMap.get("university_id"),
                        majorMap.get("major_name"), majorMap.get("department_name"), majorMap.get("university_name"), majorMap.get("deadline"));
                majorEntry.setFollowers(majorMap.get("followers"));
                majorList.add(majorEntry);
            }
            return SUCCESS;
        } else
            return FAIL;
    }

    public String recommend(String urlExtension, String index, String step) {
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("index", index);
        postValues.put("step", step);
        return getJSONString(urlExtension, postValues);
    }

    public String search(String URL, HashMap<String, String> postValues) {
        return getJSONString(URL, postValues);
    }
}
