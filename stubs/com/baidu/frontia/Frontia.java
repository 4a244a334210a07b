package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

/**
 * Stand-in for the Baidu Frontia client (com.baidu.frontia.Frontia), an outside service that
 * can't be had here. It replaces only init and getAuthorization and does no real work of that
 * service: it contacts nothing and checks no key; it hands out one in-memory authorization object.
 */
public class Frontia {

	private static final FrontiaAuthorization authorization = new FrontiaAuthorization();

	/** Answers true for a context and a non-empty key; nothing else happens. */
	public static boolean init(Context context, String apiKey) {
		return context != null && apiKey != null && apiKey.length() > 0;
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}
}
