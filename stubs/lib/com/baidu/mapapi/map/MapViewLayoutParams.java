// Stand-in for the map SDK's MapViewLayoutParams: layout of a view added to a MapView at a map position.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	final ELayoutMode layoutMode;
	final LatLng position;
	final int yOffset;

	MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position, int yOffset) {
		super(width, height);
		this.layoutMode = layoutMode;
		this.position = position;
		this.yOffset = yOffset;
	}

	/**
	 * Only the map-position mode exists here; the SDK also offers absoluteMode, which places views
	 * at screen points.
	 */
	public enum ELayoutMode {
		mapMode
	}

	public static final class Builder {
		private ELayoutMode layoutMode;
		private LatLng position;
		private int width = WRAP_CONTENT;
		private int height = WRAP_CONTENT;
		private int yOffset;

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(width, height, layoutMode, position, yOffset);
		}
	}
}
