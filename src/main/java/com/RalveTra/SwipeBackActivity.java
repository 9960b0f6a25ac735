package com.RalveTra;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Base screen that closes when a touch starts at the left edge and is dragged to the right by at
 * least a third of the screen width, more sideways than up or down.
 */
public class SwipeBackActivity extends Activity {

	private float downX;
	private float downY;
	private boolean isEdgeTouch = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 左边缘 30dp
			isEdgeTouch = downX < 30 * getResources().getDisplayMetrics().density;
			break;
		case MotionEvent.ACTION_UP:
			float distanceX = ev.getX() - downX;
			// The distance must be over a third of the width (1080 px wide gives 360 px), and the
			// vertical move smaller than the horizontal one.
			if (isEdgeTouch && distanceX > getResources().getDisplayMetrics().widthPixels / 3
					&& Math.abs(ev.getY() - downY) < distanceX) {
				isEdgeTouch = false;
				// The views under the finger get a cancel instead of the up, so nothing is clicked.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				// Children get a cancel so they drop their pressed state.
				super.dispatchTouchEvent(ev);
				finish();
				return true;
			}
			isEdgeTouch = false;
			break;
		}
		// Every other event passes through unchanged, so the screen's own touches still work.
		return super.dispatchTouchEvent(ev);
	}
}
