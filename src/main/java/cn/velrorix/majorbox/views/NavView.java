/*
 * Navigation row with a title, value text, optional icon and a trailing arrow, configured from XML
 * attributes in its single constructor. setValue colours the text by comparing it with the app's
 * no-value string, and setExpandable shows or hides the arrow afterwards.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.utilities.Utility;

public class NavView extends LinearLayout{
	private TextView nameView;
	private TextView valueView;
	private ImageView icon;
	private ImageView next;
	private EditText inputText;

	public NavView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NavView);
		// Attributes are read by position: 0 title, 2 weight, 3 expandable with default true, 4
		// icon resource.
		String name = typedArray.getString(0);
		boolean expandable = typedArray.getBoolean(3, true);
		int iconId = typedArray.getResourceId(4, 0);
		float weight = typedArray.getFloat(2, 0.5f);

		LayoutInflater.from(context).inflate(R.layout.item_nav, this, true);

		nameView = (TextView) findViewById(R.id.title);
		valueView = (TextView) findViewById(R.id.value);
		icon = (ImageView) findViewById(R.id.icon);
		next =(ImageView) findViewById(R.id.next);

		nameView.setText(name);
		if (iconId == 0)
			icon.setVisibility(GONE);
		else
			icon.setImageResource(iconId);
		if (expandable == false)
			next.setVisibility(GONE);

		// 0.5 means keep the layout's own weights; any other value splits the row, for example 0.3
		// gives the title 0.3 and the value 0.7.
		if (weight != 0.5f) {
			LayoutParams title = (LayoutParams) nameView.getLayoutParams();
			title.weight = weight;
			LayoutParams value = (LayoutParams) valueView.getLayoutParams();
			value.weight = 1 - weight;
		}
		typedArray.recycle();

	}

	public void setValue(String value) {
		valueView.setText(value);
		// Only an exact match with the resolved no-value string gets the no-value colour; every
		// other text gets the normal value colour.
		if(value.equals(Utility.getStringValue(R.string.novalue))) {
			valueView.setTextColor(Utility.getColorValue(R.color.no_value));
		} else {
			valueView.setTextColor(Utility.getColorValue(R.color.item_nav_value));
		}
	}

	public void setExpandable(boolean expandable) {
		if (expandable)
			next.setVisibility(View.VISIBLE);
		else
			next.setVisibility(View.GONE);
	}

}
