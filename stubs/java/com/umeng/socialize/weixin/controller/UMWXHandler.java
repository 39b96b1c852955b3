// Stand-in for the Umeng social SDK's UMWXHandler: registers WeChat (or, with setToCircle, WeChat Moments) as a share platform.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class UMWXHandler {
	private static final Set<SHARE_MEDIA> registered = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		registered.add(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}

	/** Whether a handler for the platform was added. */
	public static boolean isRegistered(SHARE_MEDIA platform) {
		return registered.contains(platform);
	}
}
