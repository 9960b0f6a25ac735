// Stand-in for the panorama SDK's PanoramaView: a plain view keeping the position of the panorama asked for.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
	private double longitude;
	private double latitude;

	public PanoramaView(Context context) {
		this(context, null);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setPanorama(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
