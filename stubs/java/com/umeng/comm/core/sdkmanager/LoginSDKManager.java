// Stand-in for the Umeng community SDK's LoginSDKManager: keeps the login implementations by key.
package com.umeng.comm.core.sdkmanager;

import com.umeng.login.controller.UMAuthService;

import java.util.HashMap;
import java.util.Map;

public class LoginSDKManager {
	private final Map<String, UMAuthService> impls = new HashMap<String, UMAuthService>();

	public synchronized void addImpl(String key, UMAuthService impl) {
		impls.put(key, impl);
	}
}
