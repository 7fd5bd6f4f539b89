/*
 * Draws a single pie slice over a full gray disc, with the slice's sweep given in degrees through
 * setValues. Each instance picks its own random semi-transparent colour once, at construction.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.velrorix.majorbox.R;

import java.util.Random;

public class PieChartView extends View {
	private Context context;
	private RectF rectf;
	private Paint paint;
	float temp = 0f;
	private int color;
	private float value_degree;

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Random r = new Random();
		// Alpha 100 out of 255 lets the gray background show through the slice.
		color = Color.argb(100,r.nextInt(256),r.nextInt(256),r.nextInt(256));
		Log.d("PieChart","piechart draw");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width= this.getWidth();
		int height = this.getHeight();
		Log.i("width, height", width+":"+height);
		// Fits the largest centred square into the view, for example 300x200 gives the rectangle
		// from 50,0 to 250,200, so the circle stays round.
		if(width>=height){
			rectf=new RectF((width-height)/2,0, (width+height)/2, height);
		}else{
			rectf=new RectF(0,(height-width)/2, width, (height+width)/2);
		}
		// full gray circle as the background
		paint.setColor(context.getResources().getColor(R.color.gray_bg));
		canvas.drawArc(rectf, 0, 360, true, paint);
		paint.setColor(color);
		// The sweep starts at 0 degrees, the three o'clock position, and runs clockwise; a value
		// of 90 fills a quarter.
		canvas.drawArc(rectf, 0, value_degree, true, paint);
		Log.d("PieChart","on draw");
	}
	public void setValues(float value){
		Log.d("PieChart","invalidate");
		value_degree = value;
		// Schedules a redraw so onDraw uses the new angle.
		invalidate();
	}
}
