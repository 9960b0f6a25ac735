// Stand-in for the push notification SDK's JPushInterface: alias and on/off state kept in static fields.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;
	private static boolean stopped = true;

	public static void setAlias(Context context, String alias) {
		JPushInterface.alias = alias;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static String getAlias(Context context) {
		return alias;
	}
}
