/*
 * Runs a multi-level picker built from UniversityFragment levels. Each pick pushes its Region onto
 * regionList and adds a fragment for that region's children to the back stack; back pops a level
 * and a pick together, so the picks always match the levels shown. When a level loads empty, the
 * newest pick is taken as the department and the one before it as the university. Both are posted
 * to the server and, on success, written into the local ApplicationInfo before the screen closes.
 * Picks survive recreation through the saved instance state, while the fragment manager restores
 * the levels.
 */
package cn.velrorix.majorbox.user.application;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import cn.velrorix.majorbox.Bean.ApplicationInfo;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.Bean.Region;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class UniverstiyActivity extends BaseActivity implements
        UniversityFragment.OnRegionSelectListener {

    /**
     * Parent id used to load the first, top level of the picker.
     */
    public final static String START_ID = "0";
    private FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        fm = getFragmentManager();
        // A recreated screen gets its levels back from the fragment manager and its picks from
        // the saved state.
        if (savedInstanceState == null) {
            nextRegion(START_ID);
        } else {
            // LinkedList is Serializable, so the picks saved in onSaveInstanceState come back as
            // the same type.
            regionList = (LinkedList<Region>) savedInstanceState.getSerializable("picks");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picks", regionList);
    }

    /**
     * Used as a stack: push adds at index 0, so get(0) is the newest pick. For example, picks A,
     * B, C give [C, B, A], which makes C the department and B the university.
     */
    private LinkedList<Region> regionList = new LinkedList<Region>();
    private String departmentId;
    private String departmentName;
    private String universityId;
    private String universityName;
    private String regionId;
    private String regionName;

    @Override
    public void onSelect(Region region) {
        regionList.push(region);
        nextRegion(region.getId());
    }

    @Override
    public void onFinish() {
        // Fewer than two picks cannot supply both a university and a department, so the screen
        // closes without posting. For example, an empty top level gives size 0.
        if (regionList.size() < 2) {
            finish();
            return;
        }
        departmentId = regionList.get(0).getId();
        departmentName = regionList.get(0).getName();
        universityId = regionList.get(1).getId();
        universityName = regionList.get(1).getName();
        updateRemote();
    }

    private void updateRemote() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        // univ_id carries the department's id, and univ_name joins the names as
        // "university,department".
        postValues.put("univ_id", departmentId);
        postValues.put("univ_name", universityName + "," + departmentName);
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATEUNIV, postValues, true) {

            @Override
            public void onSuccess(ArrayList<Object> data) {
                ApplicationInfo applicationInfo = ApplicationInfo.getFromLocal();
                applicationInfo.setUniversity_id(universityId);
                applicationInfo.setUniversity_name(universityName);
                applicationInfo.setDepartment_id(departmentId);
                applicationInfo.setDepartment_name(departmentName);
                // The univ fields repeat exactly what was posted, so the local copy matches the
                // server.
                applicationInfo.setUniv_id(departmentId);
                applicationInfo.setUniv_name(universityName + "," + departmentName);
                applicationInfo.saveToLocal();
                finish();
            }

            @Override
            public void onFail(int code) {
                // On failure the user is told, and the screen still closes without changing the
                // local record.
                Utility.shortToast(R.string.error_fail_update_userinfo);
                finish();
            }
        }.execute(true);
    }

    @Override
    public void onBackPressed() {
        // Routed through back() so that the pick stack is popped together with the fragment level.
        back();
    }

    private void nextRegion(String regionId) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Each level is a new fragment that replaces the current one. It is added to the back
        // stack, including the first level, which is why back() treats a count of 1 as the top.
        UniversityFragment regionFragment = new UniversityFragment(regionId, this);
        transaction.replace(R.id.container, regionFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
        }
        // Returns true for every menu item, so the framework does no further handling of any item.
        return true;
    }

    public void back() {
        if (fm != null) {
            // With two or more levels, one level is popped and its pick is dropped. At the top
            // level the screen finishes instead of popping into an empty container. For example,
            // with a count of 2, the view returns to the top list and the first pick is removed.
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                regionList.pop();
            } else {
                finish();
            }
        }
    }
}
