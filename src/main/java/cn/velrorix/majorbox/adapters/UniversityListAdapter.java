/*
 * Binds a list of University records to item_university rows, reusing each row's views through a
 * ViewHolder stored in the row's tag. The adapter reads the caller's list directly, so changes
 * made to that list appear after notifyDataSetChanged. Each row shows the name, three counts
 * formatted through string resources, and a logo that ImageLoader loads from
 * HttpUrl.UNIVERSITY_LOGO followed by the logo file name.
 */
package cn.velrorix.majorbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velrorix.majorbox.Bean.University;
import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.network.http.HttpUrl;
import cn.velrorix.majorbox.utilities.Utility;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * University rows (item_university): logo, name, and the numbers of departments, majors and
 * followers.
 */
public class UniversityListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's list itself, not a copy; getCount and getView read it on every call.
	 */
	private ArrayList<University> universities;

	public UniversityListAdapter(Context context, ArrayList<University> universities) {
		this.context = context;
		this.universities = universities;
	}

	@Override
	public int getCount() {
		return universities.size();
	}

	@Override
	public Object getItem(int position) {
		return universities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows carry their holder in the tag,
		// so findViewById runs once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_university, parent, false);
			holder = new ViewHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.title);
			holder.departmentCountView = (TextView) convertView.findViewById(R.id.department_count);
			holder.majorCountView = (TextView) convertView.findViewById(R.id.major_count);
			holder.followersView = (TextView) convertView.findViewById(R.id.followers);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		University university = universities.get(position);
		holder.nameView.setText(university.getUniversity_name());
		holder.departmentCountView.setText(context.getString(R.string.department_count_text, university.getDepartment_count()));
		holder.majorCountView.setText(context.getString(R.string.major_count_text, university.getMajor_count()));
		holder.followersView.setText(context.getString(R.string.university_followers_text, university.getFollowers()));
		// This call runs on every bind, including recycled rows, so each row requests the logo of
		// the university at its current position.
		ImageLoader.getInstance().displayImage(HttpUrl.UNIVERSITY_LOGO + university.getUniversity_logo(),
				holder.logoView, Utility.displayOptions, Utility.animateFirstListener);
		return convertView;
	}

	/**
	 * Holds the five child views of one row so that binding a recycled row needs no further
	 * lookups.
	 */
	class ViewHolder {
		ImageView logoView;
		TextView nameView, departmentCountView, majorCountView, followersView;
	}
}
