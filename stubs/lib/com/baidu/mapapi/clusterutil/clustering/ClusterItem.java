// Stand-in for the map demo's ClusterItem: something placed on the map by a ClusterManager.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();

	int getIndex();

	BitmapDescriptor getBitmapDescriptor();
}
