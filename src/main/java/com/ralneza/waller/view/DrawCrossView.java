/*
 * Animates a circle drawn over about 100 frames, followed by two diagonal strokes that grow one
 * pixel per frame into a cross. Each onDraw advances the frame state kept in the fields and asks
 * for another draw 5 ms later, so the animation runs while the view keeps drawing. All geometry is
 * taken from the width alone.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralneza.waller.R;

/**
 * custom view drawing an animated circle with a cross
 * 
 * 
 */

public class DrawCrossView  extends View {
	
	/**
	 * Counts onDraw calls; the arc sweeps -360 × progress / 100 degrees, so progress 50 gives a
	 * half circle drawn counterclockwise from 235°.
	 */
	private int progress = 0;
	
	private int strokeOneX = 0;
	private int strokeOneY = 0;
	
	private int strokeTwoX = 0;
	private int strokeTwoY = 0;
	
	public DrawCrossView(Context context) {
		super(context);
	}

	public DrawCrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DrawCrossView(Context context, AttributeSet attrs ,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		progress++;
		
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.theme_assist_normal_color));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		int wHalf = getWidth()/2;
		// With width 200: wHalf is 100, wBewHalf is 60, and strokeRectDi is 95.
		int wBewHalf = wHalf - (getWidth()/5);
		int strokeRectDi = (getWidth()/2) - 5; 
		canvas.drawArc(new RectF(wHalf-strokeRectDi-1, wHalf-strokeRectDi-1, wHalf+strokeRectDi+1, wHalf+strokeRectDi+1), 235, -360*progress/100, false, paint);
		
		if (progress >= 100) {
			int strokeHalf = getWidth()/5;
			// With width 200, strokeEnd is (100 + 40) - 60 = 80, so the first stroke runs from
			// (60,60) to (140,140).
			int strokeEnd = (wHalf+strokeHalf) - wBewHalf;
			if (strokeOneX < strokeEnd) {
				strokeOneX ++;
				strokeOneY ++;
				
			}
			canvas.drawLine(wBewHalf, wBewHalf, wBewHalf+strokeOneX, wBewHalf+strokeOneY, paint);
			
			// Once the first stroke is complete, it is pushed one step past the end so this branch
			// runs only once, and the second stroke restarts from zero.
			if (strokeOneX == strokeEnd) {
				strokeTwoX = 0;
				strokeTwoY = 0;
				strokeOneX ++;
				strokeOneY ++;
			}

			if (strokeOneX >= strokeEnd && strokeTwoX <= strokeEnd) {
				strokeTwoX ++;
				strokeTwoY ++;
			}
			// The second stroke starts at the bottom-left corner (60,140) and grows toward the top
			// right.
			canvas.drawLine(wBewHalf, wBewHalf+strokeEnd, wBewHalf+strokeTwoX, wBewHalf+strokeEnd-strokeTwoY, paint);
			
		}
		
		// Schedules the next frame, which makes onDraw run again about every 5 ms.
		postInvalidateDelayed(5);
	}
}
