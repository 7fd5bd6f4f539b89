/*
 * Shows one level of the region tree: it loads the children of parentId from the server and lists
 * their names. A tap hands the matching Region to the listener, which opens the next level. An
 * empty or failed load tells the listener the walk is over. The listener is either passed to the
 * constructor or, after the system recreates the fragment, taken from the host activity.
 */
package cn.velrorix.majorbox.user.profile;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velrorix.majorbox.Bean.Region;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpAsyncTask;
import cn.velrorix.majorbox.utilities.LogUtils;

import java.util.ArrayList;

public class RegionFragment extends Fragment implements AdapterView.OnItemClickListener{
    private Context context;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Region objects from the last load, in the same order as the names in list, so one list
     * position indexes both.
     */
    private ArrayList<Region> regionList;
    /**
     * Names backing the adapter, kept in a field so that a rebuilt view shows them again without
     * another request.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private String parentId;

    /**
     * Used when the system recreates this level: parentId comes back from the arguments and the
     * listener is the host activity.
     */
    public RegionFragment() {
    }

    public RegionFragment(String parentId, OnRegionSelectListener regionSelectListener) {
        this.parentId = parentId;
        this.listener = regionSelectListener;
        Bundle args = new Bundle();
        args.putString("parent_id", parentId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        // Read back from the arguments even when the constructor already set it, so both ways of
        // building the fragment end with the same value.
        this.parentId = getArguments().getString("parent_id");
        if (this.listener == null) {
            // The host activity must implement OnRegionSelectListener, or this cast throws.
            this.listener = (OnRegionSelectListener) this.context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_region, container, false);
        this.listView = (ListView)mView.findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(this);
        this.adapter = new ArrayAdapter<String>(context, R.layout.item_follow, R.id.follow_view, list);
        this.listView.setAdapter(this.adapter);
        // Loads only when no names are held yet, so a level shown again from the back stack does
        // not fetch twice.
        if(list == null || list.size() == 0) {
            getRegionList();
        }
        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Null until the first load succeeds, so taps before then are ignored.
        if(regionList != null) {
            Region region = regionList.get(position);
            listener.onSelect(region);
        }
    }

    private void getRegionList() {
        new HttpAsyncTask<Region>(context, Region.class, HttpUrl.REGION_MBVIEWALL+this.parentId, null, true) {

            @Override
            public void onFail(int errorCode) {
                // A failed load ends the walk with the picks made so far.
                listener.onFinish();
            }

            @Override
            public void onSuccess(ArrayList<Region> list) {
                // No child regions means the current level is the final choice
                if(list == null || list.size() == 0) {
                    listener.onFinish();
                }  else {
                    regionList = list;
                    for(int i=0;i<list.size();i++) {
                        // Names are added in response order, which keeps each position aligned
                        // with regionList.
                        RegionFragment.this.list.add(list.get(i).getName());
                    }
                    LogUtils.d(RegionFragment.this.list.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private OnRegionSelectListener listener;

    public interface OnRegionSelectListener {
        void onSelect(Region region);
        void onFinish();
    }
}
