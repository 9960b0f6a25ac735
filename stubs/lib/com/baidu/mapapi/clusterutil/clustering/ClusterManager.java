// Stand-in for the map demo's ClusterManager: groups nearby items into one marker per group or lone item and routes taps on those markers to its listeners.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Regroups on cluster() and when a map status change ends at another zoom. */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
	// Items within this many screen pixels of a group's first item at the map's zoom join that group.
	private static final int CLUSTER_PIXELS = 100;

	private final BaiduMap map;
	private final List<T> items = new ArrayList<T>();
	private final Map<Marker, Cluster<T>> markers = new HashMap<Marker, Cluster<T>>();
	private float clusteredZoom = Float.NaN;
	private OnClusterClickListener<T> onClusterClickListener;
	private OnClusterItemClickListener<T> onClusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

	/**
	 * The context is ignored here; the library's manager passes it to its default renderer, which
	 * draws the markers.
	 */
	public ClusterManager(Context context, BaiduMap map) {
		this.map = map;
	}

	public void addItems(Collection<T> items) {
		this.items.addAll(items);
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Groups the items and adds their markers at once, on the calling thread; the library's
	 * manager runs clustering as a background task and renders the result afterwards.
	 */
	public void cluster() {
		for (Marker marker : markers.keySet()) {
			marker.remove();
		}
		markers.clear();
		clusteredZoom = map.getMapStatus().zoom;
		double maxDistance = CLUSTER_PIXELS / map.getProjection().metersToEquatorPixels(1);
		List<T> left = new ArrayList<T>(items);
		while (!left.isEmpty()) {
			T first = left.get(0);
			List<T> group = new ArrayList<T>();
			for (T item : left) {
				if (DistanceUtil.getDistance(first.getPosition(), item.getPosition()) <= maxDistance) {
					group.add(item);
				}
			}
			left.removeAll(group);
			Cluster<T> cluster = new Cluster<T>(group);
			MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
			options.icon(group.size() == 1 ? first.getBitmapDescriptor() : BitmapDescriptorFactory.fromBitmap(countIcon(group.size())));
			markers.put((Marker) map.addOverlay(options), cluster);
		}
	}

	/** A filled circle with the number of items in a group. */
	private static Bitmap countIcon(int count) {
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		canvas.drawCircle(30, 30, 30, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(count), 30, 38, paint);
		return bitmap;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		onClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		onClusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		onClusterItemInfoWindowClickListener = listener;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = markers.get(marker);
		if (cluster == null) {
			return false;
		}
		if (cluster.getSize() == 1) {
			return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
		}
		return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if (!Float.isNaN(clusteredZoom) && status.zoom != clusteredZoom) {
			cluster();
		}
	}

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}
}
