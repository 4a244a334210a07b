package com.baidu.frontia.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Baidu Frontia authorization object (com.baidu.frontia.api.FrontiaAuthorization),
 * an outside service that can't be had here. It replaces only clearAllAuthorizationInfos and does
 * no real work of that service: it holds an in-memory set of stored authorizations and clears it.
 */
public class FrontiaAuthorization {

	private final Set<String> authorizationInfos = new HashSet<String>();

	public synchronized void clearAllAuthorizationInfos() {
		authorizationInfos.clear();
	}
}
