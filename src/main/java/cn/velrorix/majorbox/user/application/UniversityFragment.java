/*
 * Shows one level of a drill-down region picker. It loads the children of parentId from the
 * server, lists their names, and reports a tapped Region through onSelect, or calls onFinish when
 * the level comes back empty. Two lists run in parallel: list holds the display names the
 * ArrayAdapter shows and regionList holds the Region objects, both filled in the same order so a
 * tapped position maps to the right region. parentId travels in the fragment arguments so that a
 * recreated instance can read it back.
 */
package cn.velrorix.majorbox.user.application;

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

import java.util.ArrayList;

public class UniversityFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Used when the system recreates this level: parentId comes back from the arguments and the
     * listener is the host activity.
     */
    public UniversityFragment() {
    }

    /**
     * Stores parentId in a field and in the arguments as well; onCreate reads it back from the
     * arguments, which is the copy that a recreated fragment still has.
     */
    public UniversityFragment(String parentId, OnRegionSelectListener listener) {
        this.parentId = parentId;
        this.listener = listener;
        Bundle args = new Bundle();
        args.putString("parent_id", parentId);
        setArguments(args);
    }

    private ListView listView;
    private Context context;
    private OnRegionSelectListener listener;
    private ArrayAdapter<String> adapter;
    /**
     * The names list outlives the fragment's view, so coming back to this level from the back
     * stack keeps its loaded rows.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ArrayList<Region> regionList;
    private String parentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Requires arguments to be set, as the two-argument constructor does; otherwise
        // getArguments() returns null here.
        parentId = getArguments().getString("parent_id");
        if (listener == null) {
            // Falls back to the host activity, which must implement OnRegionSelectListener or this
            // cast throws ClassCastException.
            listener = (OnRegionSelectListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<String>(context, R.layout.item_follow, R.id.follow_view, list);
        listView.setAdapter(adapter);
        // Fetches only when nothing has been loaded yet. A view rebuilt for a fragment returning
        // from the back stack reuses the names already in list.
        if (list.size() == 0) {
            getRegionList();
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that come before the data has arrived are ignored, because regionList is still null
        // then.
        if (regionList != null) {
            Region region = regionList.get(position);
            listener.onSelect(region);
        }
    }

    private void getRegionList() {
        // The request URL is the list endpoint with the parent id appended; the first level uses
        // the host's start id.
        new HttpAsyncTask<Region>(context, Region.class, HttpUrl.UNIVERSITY_MBVIEWUNIVLIST + parentId, null,
                true) {

            @Override
            public void onSuccess(ArrayList<Region> data) {
                // An empty level means the last pick has no children, so the host is told the
                // drill-down is complete instead of showing an empty list.
                if (data == null || data.size() == 0) {
                    listener.onFinish();
                    return;
                }
                regionList = data;
                // Names are added in data order so that list and regionList stay index-aligned for
                // onItemClick.
                for (int i = 0; i < data.size(); i++) {
                    list.add(data.get(i).getName());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code) {

            }
        }.execute();
    }

    public interface OnRegionSelectListener {
        public void onSelect(Region region);

        public void onFinish();
    }

}
