/*
 * Walks the user down a region tree one level at a time and saves the chosen region. Each level is
 * a RegionFragment that nextRegion puts on the back stack, and each pick is pushed onto
 * regionList, so a back step removes one level and one pick together. When a level has nothing
 * below it or fails to load, onFinish turns the picks into a name and an id and posts them. They
 * are stored locally once the server accepts them.
 */
package cn.velrorix.majorbox.user.profile;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import cn.velrorix.majorbox.Bean.Region;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.base.BaseActivity;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.LogUtils;
import cn.velrorix.majorbox.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class RegionActivity extends BaseActivity implements RegionFragment.OnRegionSelectListener {
    private FragmentManager fm;
    /**
     * Parent id requested for the top level.
     */
    public static final String START_ID = "0";
    /**
     * Picks, newest first, because push inserts at index 0. The list always holds one entry fewer
     * than the fragment back stack, since the top level is added without a pick.
     */
    private LinkedList<Region> regionList = new LinkedList<Region>();
    private String regionId;
    private String regionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        setActionBarTitle(R.string.region_change);
        fm = getFragmentManager();
        // A recreated screen gets its levels back from the fragment manager and its picks from
        // the saved state.
        if (savedInstanceState == null) {
            nextRegion(START_ID);
        } else {
            // The key must match the one written in onSaveInstanceState.
            regionList = (LinkedList<Region>) savedInstanceState.getSerializable("picks");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picks", regionList);
    }

    @Override
    public void onSelect(Region region) {
        // The pick is pushed before the next level is added, so each pick stays paired with its
        // back stack entry.
        regionList.push(region);
        nextRegion(region.getId());
    }

    /**
     * Called when a level has no children or fails to load. With no pick the screen closes without
     * saving. With one pick, that region is used.
     * With more, the name is built from the last two picks as "parent,child" and the id is the
     * parent's (index 1). Example: [C, P] gives name "P,C" and id of P.
     */
    @Override
    public void onFinish() {
        int size = regionList.size();
        LogUtils.d(String.valueOf(size));
        if(size == 0) {
            finish();
            return;
        }
        if(size - 1 == 0) {
            regionName = regionList.get(0).getName();
            regionId = regionList.get(0).getId();
        } else {
            regionName = regionList.get(1).getName() + "," +regionList.get(0).getName();
            regionId = regionList.get(1).getId();
        }
        updateRegion();
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("onBackPressed");
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            default:
                break;
        }
        return true;
    }

    private void nextRegion(String parentId) {
        FragmentTransaction ft = fm.beginTransaction();
        RegionFragment regionFragment = new RegionFragment(parentId, this);
        ft.replace(R.id.container, regionFragment);
        // Each level goes on the back stack so that popBackStack in back() can bring back the
        // level above it.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void back() {
        if(fm != null) {
            // The bottom entry is the top level, which has no pick of its own; when only that
            // entry is left the screen closes instead. Example: after two picks the stack holds
            // three levels, and one back step leaves two levels and one pick.
            if(fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                regionList.pop();
            }else {
                finish();
            }
        }
    }

    private void updateRegion() {
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("region_id", regionId);
        postValues.put("region_name", regionName);
        new HttpAsyncTask<Object>(this, Object.class, HttpUrl.USER_MBUPDATEREGION, postValues) {

            @Override
            public void onFail(int errorCode) {
                Utility.shortToast(R.string.error_fail_update_region);
                // Unlike the other profile screens, a failed region update also closes this
                // screen, so the walk must be started again.
                RegionActivity.this.finish();
            }

            @Override
            public void onSuccess(ArrayList<Object> list) {
                // Name and id are saved together and only on success, so a failed post leaves the
                // old pair in place.
                Utility.saveLocalData(mContext, "region_name", regionName);
                Utility.saveLocalData(mContext, "region_id", regionId);
                RegionActivity.this.finish();
            }
        }.execute(new Boolean[]{true});
    }

}
