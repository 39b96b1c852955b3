// Stand-in for the Baidu map SDK's BaiduMapNavigation: the map app is not installed here, so app navigation always fails; web navigation and the app download page go to whatever handles the intent.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
	public static void openBaiduMapNavi(NaviPara para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("the map app is not installed");
	}

	/** Shows the route's destination through the device's geo: handler. */
	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		if (para == null || para.endPoint == null)
			return;
		String point = para.endPoint.latitude + "," + para.endPoint.longitude;
		String label = para.endName == null ? "" : "(" + Uri.encode(para.endName) + ")";
		open(context, Uri.parse("geo:" + point + "?q=" + point + label));
	}

	/** Opens the app store's search for the map app. */
	public static void getLatestBaiduMapApp(Context context) {
		open(context, Uri.parse("market://search?q=" + Uri.encode("百度地图")));
	}

	private static void open(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
