/*
 * Plots up to ten history averages as points above an x-axis marked 1 to 10, and joins them with a
 * filled path. The width is split into 11 equal steps, and entry i sits at x = (i + 1) steps.
 * setHistoryValues supplies the entries and the min and max used to scale averages vertically, and
 * it picks a random line colour. The gray base colour is set only there, so until it runs
 * baseColor is 0, which is transparent, and max and min are both 0.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.velrorix.majorbox.R;
import cn.velrorix.majorbox.entries.HistoryEntry;

import java.util.ArrayList;
import java.util.Random;

public class LineChartView extends View{

	
	private int barHeight;
	private ArrayList<HistoryEntry> historys;
	private Context context;
	private Paint paint;
	float temp = 0;
	float textSize;
	private RectF rectf;
	private int[] colors;
	private int color;
	private int baseColor;
	/**
	 * Set only by setHistoryValues; onDraw divides by max − min.
	 */
	private float max,min;
	
	public LineChartView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barHeight = 10;
		textSize = context.getResources().getDimension(R.dimen.no_data);
		historys = new ArrayList<HistoryEntry>();
	}
	public LineChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barHeight = 10;
		textSize = context.getResources().getDimension(R.dimen.no_data);
		historys = new ArrayList<HistoryEntry>();
	}
	public LineChartView(Context context,ArrayList<HistoryEntry> historys) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barHeight = 10;
		textSize = context.getResources().getDimension(R.dimen.no_data);
		this.historys = historys;
		
		colors = new int[historys.size()];
		Random r = new Random();
		for(int i=0;i<colors.length;i++){
			colors[i] = Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
		}
		
		color = Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
	}

	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		paint.setColor(baseColor);
		// Eleven steps give ten tick positions; a width of 1100 gives 100 px per step, with ticks
		// at 100 through 1000.
		int segVertical = 11;
		float xUnitDistance = width/segVertical;
		float xAxisYposition = height-context.getResources().getDimension(R.dimen.line_chart_xaxis_height);
		//X轴
		canvas.drawLine(0, xAxisYposition, width, xAxisYposition, paint);
		// The axis line is drawn before this call, so it uses whatever width the paint already
		// held, which is 2 from the path after the first frame.
		paint.setStrokeWidth(context.getResources().getDimension(R.dimen.canvas_stroke_width));
		// Holds ten tick points as (x, y) pairs; the path's start and end points are taken from
		// here.
		float[] xAxisPoints = new float[20];
		int xAxisOffsetX = (int) context.getResources().getDimension(R.dimen.line_chart_xaxis_x_offset);
		int xAxisOffsetY = (int) context.getResources().getDimension(R.dimen.line_chart_xaxis_y_offset);
		for(int j=0;j<segVertical-1;j++){
			xAxisPoints[2*j] = xUnitDistance*(j+1);
			xAxisPoints[2*j+1] = xAxisYposition;
			canvas.drawPoint(xUnitDistance*(j+1), xAxisYposition, paint);
			canvas.drawText(String.valueOf(j+1), xUnitDistance*(j+1)-xAxisOffsetX, xAxisOffsetY+xAxisYposition, paint);
		}
		
		// Averages are mapped into a band that starts xAxisOffsetY above the axis and ends
		// xAxisOffsetY below the top of the view.
		float minYposition = xAxisYposition - xAxisOffsetY;
		float maxYposition = 0+xAxisOffsetY;
		
		int num = historys.size();
		float[] yAxisPoints = new float[2*num];
		
		for(int i=0;i<num;i++){
			HistoryEntry history = historys.get(i);
			// on the axis until the average gives the point a height
			yAxisPoints[2*i] = (i+1)*xUnitDistance;
			yAxisPoints[2*i+1] = xAxisYposition;
			if(history.avg != null){
			// A non-numeric average throws NumberFormatException here.
			float avg = Float.parseFloat(history.avg);
			// With min 0, max 100 and a band from 400 to 20, avg 75 maps to 400 + 0.75 × (20 −
			// 400) = 115. max must differ from min. A null average draws a dot on the axis, an
			// average below min draws nothing, and in both cases its path point stays on the axis.
			if(avg-min>=0){
				// map the average linearly between min (bottom) and max (top)
				float avgYposition = minYposition+((avg-min)/(max-min))*(maxYposition-minYposition);
				Log.i("avgYposition&avg", String.valueOf(avgYposition)+"and"+String.valueOf(avg));
				yAxisPoints[2*i] = (i+1)*xUnitDistance;
				yAxisPoints[2*i+1] = avgYposition;
				paint.setColor(color);
				canvas.drawPoint(yAxisPoints[2*i], yAxisPoints[2*i+1], paint);
				paint.setColor(baseColor);
				// The value label sits half an offset above its point.
				canvas.drawText(String.valueOf(avg), (i+1)*xUnitDistance - xAxisOffsetX, avgYposition - xAxisOffsetY/2, paint);
			}
			}else{
				paint.setColor(color);
				canvas.drawPoint((i+1)*xUnitDistance, xAxisYposition, paint);
			}
			
		}
		paint.setColor(color);
		paint.setStrokeWidth(2);
		Path path = new Path();
		// The path runs from the first tick on the axis, through each entry's point and back down
		// to the tick under the last entry; the paint keeps its default FILL style, so the
		// enclosed area is filled.
		path.moveTo(xAxisPoints[0], xAxisPoints[1]);
		for(int i=0;i<num;i++){
			path.lineTo(yAxisPoints[i*2],yAxisPoints[i*2+1]);
		}
		if(num > 0){
			// For three entries this uses pair index 4 and 5, which is tick 3 on the axis.
			path.lineTo(xAxisPoints[(num-1)*2], xAxisPoints[(num-1)*2+1]);
		}
		path.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(path, paint);
		
		
	}
	
	/**
	 * Replaces the data and the scale, draws new random colours and sets the gray base colour,
	 * then redraws; call it before the first draw to get a visible axis and a valid scale.
	 */
	public void setHistoryValues(ArrayList<HistoryEntry> historys,float max,float min) {
		Log.d("PieChart","invalidate");
		this.historys = historys;
		this.max = max;
		this.min = min;
		colors = new int[historys.size()];
		Random r = new Random();
		for(int i=0;i<colors.length;i++){
			colors[i] = Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
		}
		color =Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
		baseColor = context.getResources().getColor(R.color.gray_bg);
		invalidate();
	}

	
}
