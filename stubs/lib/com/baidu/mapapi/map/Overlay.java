// Stand-in for the map SDK's Overlay: something kept on a BaiduMap until removed or cleared.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	Overlay() {
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
