// Stand-in for the map demo's Cluster: items close together on the map, shown as one marker at their centre.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Cluster<T extends ClusterItem> {
	private final LatLng position;
	final List<T> items;

	Cluster(List<T> items) {
		double latitude = 0;
		double longitude = 0;
		for (T item : items) {
			latitude += item.getPosition().latitude;
			longitude += item.getPosition().longitude;
		}
		this.position = new LatLng(latitude / items.size(), longitude / items.size());
		this.items = items;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getSize() {
		return items.size();
	}
}
