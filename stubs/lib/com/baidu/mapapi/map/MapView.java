// Stand-in for the map SDK's MapView: a plain view group holding its BaiduMap and the views shown on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	private final BaiduMap map;
	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only stores the flag; no zoom buttons are drawn, unlike the SDK.
	 */
	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	// Nothing is rendered here, so there is no drawing to pause or resume.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Children go at the top left, not at their map position as in the SDK.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}
}
