// Stand-in for the Umeng community SDK's CommConfig: the community's one configuration, holding its login manager.
package com.umeng.comm.core.beans;

import com.umeng.comm.core.sdkmanager.LoginSDKManager;

public class CommConfig {
	private static final CommConfig config = new CommConfig();

	private final LoginSDKManager loginSDKManager = new LoginSDKManager();

	public static CommConfig getConfig() {
		return config;
	}

	public LoginSDKManager getLoginSDKManager() {
		return loginSDKManager;
	}
}
