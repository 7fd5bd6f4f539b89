/*
 * Compact row showing an optional icon and a value text, configured from XML attributes at
 * construction and updated afterwards through setIcon and setValue. Construction reads the
 * attributes first and then inflates the layout, because initView decides visibility, text and
 * colour from the fields initAttrs fills.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.R;

public class MyApplicationItemInfoView extends LinearLayout {
	
	private ImageView iconView;
	private TextView valueView;
	
	private int iconId;
	private String value;
	private int valueColor;

	public MyApplicationItemInfoView(Context context) {
		this(context, null);
	}
	
	/**
	 * Reads the attributes and inflates the layout; setIcon and setValue use the views it finds.
	 */
	public MyApplicationItemInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAttrs(context, attrs);
		initView(context);
	}

	public MyApplicationItemInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initView(context);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by position, so indices 0, 1 and 2 must follow the order of the
		// attributes in the styleable array.
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.MyApplicationItemInfoView);
		
		iconId = types.getResourceId(0, 0);
		value = types.getString(1);
		// Stored as a colour resource id, not a colour value; initView resolves it through
		// getResources().getColor only when it is non-zero.
		valueColor = types.getResourceId(2, 0);
		types.recycle();
	}
	
	private void initView(Context context) {
		View.inflate(context, R.layout.item_myapplicationinfo, this);
		iconView = (ImageView)findViewById(R.id.myapplicationinfo_icon);
		valueView = (TextView)findViewById(R.id.myapplicationinfo_value);
		
		if(iconId != 0) {
			iconView.setImageResource(iconId);
		} else {
			// Without an icon the image is removed from layout, and setIcon only swaps the image,
			// so it does not make the icon visible again.
			iconView.setVisibility(View.GONE);
		}
		
		if(value != null) {
			valueView.setText(value);
		} else {
			valueView.setText("");
		}
		
		if(valueColor != 0) {
			valueView.setTextColor(getResources().getColor(valueColor));
		} else {
			valueView.setTextColor(Color.RED);
		}
	}
	
	public void setIcon(int id) {
		iconView.setImageResource(id);
	}
	
	public void setValue(String value) {
		valueView.setText(value);
	}

}
