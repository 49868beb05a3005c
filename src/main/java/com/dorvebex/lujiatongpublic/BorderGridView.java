package com.dorvebex.lujiatongpublic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grid that draws the borders of its cells and shows all its rows, for use inside a scroll view.
 */
public class BorderGridView extends NoScrollGridView {

	private Paint paint;

	public BorderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawRect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
		}
	}
}
