/*
 * Settings-style row with an optional icon, title, value text and trailing arrow, each taken from
 * XML attributes and hidden when absent. The value sits in a separate container whose clickability
 * follows whether a value was given, and setOnValueClickListener switches it on and reports clicks
 * with the row itself. The setters re-show their views, so an element hidden at construction can
 * be revealed later.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.R;

public class MyApplicationItemView extends RelativeLayout {
	
	private ImageView iconView;
	private TextView titleView;
	private TextView valueView;
	private ImageView arrowView;
	
	private int iconId;
	private String title;
	private String value;
	private int arrowId;
	
	/**
	 * Container around the value text that receives clicks; its clickable flag is set in initView
	 * and again in setOnValueClickListener.
	 */
	private RelativeLayout valueClick;

	public MyApplicationItemView(Context context) {
		this(context, null);
	}
	
	public MyApplicationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAttrs(context, attrs);
		initView(context);
	}

	public MyApplicationItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initView(context);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.MyApplicationItemView);
		
		// Indices 0 to 3 must match the order of the attributes in the styleable array.
		iconId = types.getResourceId(0, 0);
		title = types.getString(1);
		value = types.getString(2);
		arrowId = types.getResourceId(3, 0);
		types.recycle();
	}
	
	private void initView(Context context) {
		View.inflate(context, R.layout.item_myapplication, this);
		iconView = (ImageView)findViewById(R.id.item_myapplication_icon);
		titleView = (TextView)findViewById(R.id.item_myapplication_title);
		valueView = (TextView)findViewById(R.id.item_myapplication_value);
		arrowView = (ImageView)findViewById(R.id.item_myapplication_arrow);
		valueClick = (RelativeLayout)findViewById(R.id.item_myapplication_valueclick);
		
		if(iconId != 0) {
			iconView.setImageResource(iconId);
		} else {
			iconView.setVisibility(View.GONE);
		}
		
		if(title != null) {
			titleView.setText(title);
		} else {
			// INVISIBLE, unlike GONE, keeps the space the title occupies in the layout.
			titleView.setVisibility(View.INVISIBLE);
		}
		
		if(value != null) {
			valueClick.setClickable(true);
			valueView.setText(value);
		} else {
			// With no value the text is removed from layout and the value area ignores touches
			// until a listener is attached.
			valueView.setVisibility(View.GONE);
			valueClick.setClickable(false);
		}
		
		if(arrowId != 0) {
			arrowView.setImageResource(arrowId);
		} else {
			arrowView.setVisibility(View.GONE);
		}
	}
	
	public void setIcon(int id) {
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(id);
	}
	
	public void setValue(String value) {
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(value);
	}
	
	public void setValue(int valueId) {
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(valueId);
	}
	
	public void setOnValueClickListener(final OnValueClickListener onValueClickListener) {
		// Clickability is forced on even when no value came from XML, so the area responds once a
		// listener is set.
		valueClick.setClickable(true);
		valueClick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onValueClickListener != null) {
					// Passes the whole row rather than the clicked container v, so the callback
					// can tell which item fired.
					onValueClickListener.onValueClick(MyApplicationItemView.this);
				}
			}
		});
	}
	
	public interface OnValueClickListener {
		public void onValueClick(View v);
	}

}
