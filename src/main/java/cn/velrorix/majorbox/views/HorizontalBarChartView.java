/*
 * Draws one horizontal bar for each entry of a map from category to count, with the label at the
 * left, a translucent bar starting at 20% of the width and the count just past the bar's end. Bar
 * length grows with the count and is capped at 60% of the width. Each row gets a random colour,
 * chosen whenever a map is supplied, so colours change on every setBackgrounds call. Rows follow
 * HashMap iteration order, not insertion order.
 */
package cn.velrorix.majorbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import cn.velrorix.majorbox.R;

import java.util.HashMap;
import java.util.Random;

public class HorizontalBarChartView extends View{

	
	private int barHeight;
	private HashMap<String,String> backgrounds;
	private Context context;
	private Paint paint;
	float temp = 0;
	float textSize,textOffset;
	private int textColor;
	float barWidthRatio = 0.6f;
	float barXStartRatio = 0.2f;
	private float barWidthIndex;
	private RectF rectf;
	private int[] colors;
	
	public HorizontalBarChartView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barHeight = (int) context.getResources().getDimension(R.dimen.bar_chart_height);
		textSize = context.getResources().getDimension(R.dimen.no_data);
		textOffset = context.getResources().getDimension(R.dimen.text_offset);
		textColor = context.getResources().getColor(R.color.gray_bg);
		barWidthIndex =context.getResources().getDimension(R.dimen.bar_chart_width_index);
	}
	public HorizontalBarChartView(Context context,HashMap<String, String> backgrounds) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barHeight = (int) context.getResources().getDimension(R.dimen.bar_chart_height);
		textSize = context.getResources().getDimension(R.dimen.no_data);
		textOffset = context.getResources().getDimension(R.dimen.text_offset);
		textColor = context.getResources().getColor(R.color.gray_bg);
		barWidthIndex =context.getResources().getDimension(R.dimen.bar_chart_width_index);
		this.backgrounds = backgrounds;
		
		// onDraw picks colours by row position, so this array needs one slot per key; colour i
		// goes to the i-th key visited.
		colors = new int[backgrounds.keySet().size()];
		Random r = new Random();
		for(int i=0;i<colors.length;i++){
			// Alpha 100 out of 255 makes every bar partly transparent.
			colors[i] = Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is rows × barHeight + textOffset; 5 rows of 30 give 150 plus the offset. The
		// one-argument constructor leaves the map null, so setBackgrounds must run before layout.
		int height = backgrounds.keySet().size()*barHeight;
		height += textOffset;
		setMeasuredDimension(widthMeasureSpec,height);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i=0;
		int width = getWidth();
		for(String category : backgrounds.keySet()){
			// Every value must parse as an int, or onDraw throws NumberFormatException.
			int number = Integer.parseInt(backgrounds.get(category));
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			// The label's baseline sits half a row below the top of row i, pushed down by
			// textOffset.
			canvas.drawText(category, textOffset, textOffset+barHeight*i+barHeight/2, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors[i]);
			float barWidth = 0;
			// Length is (count + 1) × barWidthIndex, capped at 60% of width; with width 1000 and
			// index 20, count 9 gives 200, while count 40 gives 820, which is capped to 600.
			if((number+1)*barWidthIndex > width*barWidthRatio){
				barWidth = (int)(width*barWidthRatio);
			}else{
				barWidth = (number+1)*barWidthIndex;
			}
			// The bottom edge is raised by 10 px, leaving a gap between neighbouring bars.
			canvas.drawRect((float)width*barXStartRatio, textOffset + (float)barHeight*i, (float)width*barXStartRatio+barWidth, textOffset + (float)barHeight*(i+1)-10, paint);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			canvas.drawText(backgrounds.get(category), width*barXStartRatio+barWidth+textOffset, textOffset+barHeight*i+barHeight/2, paint);
			i++;
		}
		
		
	}
	
	public void setBackgrounds(HashMap<String, String> backgrounds) {
		Log.d("PieChart","invalidate");
		this.backgrounds = backgrounds;

		colors = new int[backgrounds.keySet().size()];
		Random r = new Random();
		for(int i=0;i<colors.length;i++){
			colors[i] = Color.argb(100, r.nextInt(256), r.nextInt(256), r.nextInt(256));
		}
		// requestLayout is needed because the height depends on how many entries there are;
		// invalidate redraws the bars.
		requestLayout();
		invalidate();
	}
	
}
