// Stand-in for the map SDK's Projection: converts metres to screen pixels at the map's zoom.
package com.baidu.mapapi.map;

public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / BaiduMap.metersPerPixel(map.getMapStatus().zoom));
	}
}
