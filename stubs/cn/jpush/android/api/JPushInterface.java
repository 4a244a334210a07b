package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), an outside service
 * that can't be had here. It replaces only the resume/stop calls the app makes and does no real
 * work of that service: no connection, no messages; it just records whether push is stopped.
 */
public class JPushInterface {

	private static volatile boolean pushStopped = false;

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}
}
