// Stand-in for the Umeng login SDK's UMLoginServiceFactory: hands out one login service per name.
package com.umeng.login.controller;

import java.util.HashMap;
import java.util.Map;

public class UMLoginServiceFactory {
	private static final Map<String, UMAuthService> services = new HashMap<String, UMAuthService>();

	public static synchronized UMAuthService getLoginService(String name) {
		UMAuthService service = services.get(name);
		if (service == null) {
			service = new UMAuthService(name);
			services.put(name, service);
		}
		return service;
	}
}
