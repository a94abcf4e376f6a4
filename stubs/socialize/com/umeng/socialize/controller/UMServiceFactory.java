/*
 * Stand-in for the social share SDK, which no registry serves: sharing to these networks is a
 * sign-in service and is not rebuilt. Written from this app's calls only; nothing is sent anywhere.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	/** The one service for that name. */
	public static synchronized UMSocialService getUMSocialService(String name, RequestType type) {
		UMSocialService service = SERVICES.get(name);
		if (service == null) {
			service = new UMSocialService();
			SERVICES.put(name, service);
		}
		return service;
	}
}
