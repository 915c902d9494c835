/*
 * Custom view that draws count dots in a horizontally centred row, four radii apart, with the dot
 * at index in a highlight colour. Each setter triggers a redraw; a count of 0 draws nothing, and
 * an index outside 0..count-1 highlights no dot.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: one per page in a centred row, the current page's dot in another colour.
 */
public class PointsView extends View {

	private int count;
	private int index;
	private Paint paint = new Paint();

	public PointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 3 dp turned into pixels, so the dots keep their size across screen
		// densities.
		float radius = 3 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		// For example, with density 2 the radius is 6 and the step 24; with count 3 and width 200,
		// x starts at (200 - 48) / 2 = 76, giving centres at 76, 100 and 124.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == index ? 0xFFFF6600 : 0xFFBBBBBB);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
