// Stand-in for the map SDK's GeoCoder (a remote service): answers reverse geocoding on the main thread with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng location = option.location;
		ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
		// Only the street is filled, with text built from the coordinates, whereas the SDK returns
		// a looked-up address in every field.
		address.province = "";
		address.city = "";
		address.district = "";
		address.street = String.format(Locale.US, "Street %.4f%s %.4f%s", Math.abs(location.latitude), location.latitude < 0 ? "S" : "N",
				Math.abs(location.longitude), location.longitude < 0 ? "W" : "E");
		address.streetNumber = "";
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
		result.error = SearchResult.ERRORNO.NO_ERROR;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
