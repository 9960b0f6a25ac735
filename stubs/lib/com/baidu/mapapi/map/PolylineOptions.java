// Stand-in for the map SDK's PolylineOptions: width, colour and points of a line to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/**
	 * Gives a plain Overlay, where the SDK gives a Polyline.
	 */
	@Override
	Overlay newOverlay() {
		return new Overlay();
	}
}
