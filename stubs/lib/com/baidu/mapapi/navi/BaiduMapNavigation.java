// Stand-in for the map SDK's BaiduMapNavigation: the map app is never installed; web navigation opens a browser.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BaiduMapNavigation {
	private BaiduMapNavigation() {
	}

	public static void openBaiduMapNavi(NaviParaOption option, Context context) {
		// Throws every time without checking the device, whereas the SDK opens the map app when it
		// is installed.
		throw new ActivityNotFoundException("The map app is not installed");
	}

	public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
		String url = "http://api.map.baidu.com/direction?origin=latlng:" + option.startPoint.latitude + "," + option.startPoint.longitude
				+ "|name:" + Uri.encode(option.startName) + "&destination=latlng:" + option.endPoint.latitude + "," + option.endPoint.longitude
				+ "|name:" + Uri.encode(option.endName) + "&mode=driving&output=html";
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
