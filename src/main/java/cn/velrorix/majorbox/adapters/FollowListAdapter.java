package cn.velrorix.majorbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velrorix.majorbox.R;

import java.util.ArrayList;

/**
 * Rows of names (countries, universities, departments) leading to the next level: the name and
 * the arrow of item_follow, without its follow button. The caller fills the list and notifies.
 */
public class FollowListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;

	public FollowListAdapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, parent, false);
			convertView.findViewById(R.id.add_view).setVisibility(View.GONE);
			convertView.findViewById(R.id.next_view).setVisibility(View.VISIBLE);
		}
		((TextView) convertView.findViewById(R.id.follow_view)).setText(names.get(position));
		return convertView;
	}
}
