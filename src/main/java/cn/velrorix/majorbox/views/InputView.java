/*
 * Compound input field that inflates a layout holding an optional icon, an optional title and an
 * EditText. The constructor configures it from XML attributes, and the setters change the same
 * parts later. The getters hand out the inner views so callers can adjust them directly.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrorix.majorbox.R;

public class InputView extends LinearLayout {

	private TextView titleView;
	private EditText inputText;
	private LinearLayout itemLayout;
	private ImageView  icon;
	private Button btn;
	public InputView(Context context) {
		// With null attrs, every attribute read below falls back to its default.
		this(context, null);
	}
	public InputView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
		// Attributes are read by position in R.styleable.InputView, so reordering that declaration
		// makes these reads return the wrong attributes.
		String title = typedArray.getString(1);
		String hint = typedArray.getString(0);
		// The default drawable also serves as the "no icon" marker: the check below shows the icon
		// only when a different drawable is given, so naming this one explicitly keeps the icon
		// hidden.
		int iconSrc = typedArray.getResourceId(2, R.drawable.icon_jiazai_xinxizixun);
		boolean hasTitle = typedArray.getBoolean(3, false);
		boolean isPassword = typedArray.getBoolean(4, false);
		boolean hasBg =typedArray.getBoolean(5, false); 
		boolean hasBtn = typedArray.getBoolean(6,false);
		int type = typedArray.getInt(7, 2);
		
		LayoutInflater.from(context).inflate(R.layout.item_input,this,true);
		itemLayout = (LinearLayout)findViewById(R.id.item);
		inputText = (EditText)findViewById(R.id.input);
		icon = (ImageView)findViewById(R.id.icon);
		titleView = (TextView)findViewById(R.id.title);
		inputText.setHint(hint);
		if(isPassword){
			// 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), which
			// masks the typed text.
			inputText.setInputType(129);
		}
		if(hasTitle){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if(hasBg){
			this.setBackgroundResource(R.drawable.baidi);
		}
		if(iconSrc != R.drawable.icon_jiazai_xinxizixun){
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(iconSrc);
		}
		// Recycled after the last read; the TypedArray must not be used after this point.
		typedArray.recycle();
	}
	
	public String getValue(){
		return inputText.getEditableText().toString();
	}
	
	public void setValue(String value){
		inputText.setText(value);
	}
	
	public void setIcon(int icon){
		this.icon.setImageResource(icon);
		this.icon.setVisibility(View.VISIBLE);
	}
	public void setTitle(int title){
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
	public void setTitle(String title){
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
	public void setHint(int hint){
		inputText.setHint(hint);;
	}
	public void setHint(String hint){
		inputText.setHint(hint);;
	}
	public ImageView getIconView(){
		return icon;
	}
	public TextView getTitleView(){
		return titleView;
	}
	public EditText getEditView(){
		return inputText;
	}
	
}
