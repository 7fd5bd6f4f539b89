package cn.velrorix.majorbox.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velrorix.majorbox.Bean.Major;
import cn.velrorix.majorbox.database.MajorsDao;
import cn.velrorix.majorbox.views.DeadlineItemView;

import java.util.ArrayList;

/**
 * Majors shown as DeadlineItemView rows. Deletable rows (the followed majors) offer unfollow on a
 * long press; after it the row calls refreshList.
 */
public class MajorListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Major> majors;
	private boolean deletable;

	public MajorListAdapter(Context context, ArrayList<Major> majors, boolean deletable) {
		this.context = context;
		this.majors = majors;
		this.deletable = deletable;
	}

	/**
	 * Reloads the list in place from the local database of followed majors.
	 */
	public void refreshList() {
		MajorsDao dao = new MajorsDao(context);
		majors.clear();
		majors.addAll(dao.getAllMajors());
		dao.close();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return majors.size();
	}

	@Override
	public Object getItem(int position) {
		return majors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeadlineItemView itemView;
		if (convertView instanceof DeadlineItemView) {
			itemView = (DeadlineItemView) convertView;
		} else {
			itemView = new DeadlineItemView(context, deletable, false);
			itemView.setAdapter(this);
		}
		itemView.setValues(majors.get(position));
		return itemView;
	}
}
