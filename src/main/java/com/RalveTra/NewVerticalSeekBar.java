package com.RalveTra;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/***
 * 竖直方向的SeekBar: a SeekBar turned a quarter turn anticlockwise, 0 at the bottom and the maximum
 * at the top. The range is the layout's android:max.
 */
public class NewVerticalSeekBar extends SeekBar {

	public NewVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The horizontal bar is laid out in the swapped size, then drawn rotated.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measures with width and height specs swapped, then swaps the result back, so the view
		// takes the tall size.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// After turning -90 degrees, shifting by -height brings the drawing back inside the view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// With max 100 and height 400, y = 100 gives 100 - 25 = 75. setProgress clamps a y outside
		// the view to 0..max.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// setProgress tells the OnSeekBarChangeListener; the bottom edge is 0, the top the
			// maximum.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Moves the thumb to the new progress, which the swapped size would otherwise delay.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		// Claims every event, even ones it ignores, so the rest of the gesture keeps arriving. A
		// disabled bar claims none.
		return true;
	}
}
