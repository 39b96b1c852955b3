// Stand-in for the Umeng social SDK's UMSocialService: there is no WeChat here, so a share goes to Android's share chooser (when given an activity) and is kept as the last share.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class UMSocialService {
	private static final int CODE_OK = 200;
	private static final int CODE_NO_PLATFORM = 400;

	private static volatile String lastSharedText;
	private static volatile SHARE_MEDIA lastSharedPlatform;

	private final SocializeEntity entity;
	private String shareContent;
	private UMImage shareImage;
	private CircleShareContent circleContent;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(CircleShareContent content) {
		circleContent = content;
	}

	/**
	 * Shares the set content to the platform. The platform needs an added handler (UMWXHandler),
	 * otherwise the listener gets code 400. The result comes on the main looper.
	 */
	public void directShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null)
			listener.onStart();
		final int code;
		if (UMWXHandler.isRegistered(platform)) {
			String text = shareText(platform);
			lastSharedText = text;
			lastSharedPlatform = platform;
			if (context instanceof Activity) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				try {
					context.startActivity(Intent.createChooser(send, null));
				} catch (ActivityNotFoundException e) {
				}
			}
			code = CODE_OK;
		} else {
			code = CODE_NO_PLATFORM;
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(platform, code, entity);
				}
			});
		}
	}

	/** The text of the last successful share, or null. */
	public static String getLastSharedText() {
		return lastSharedText;
	}

	/** The platform of the last successful share, or null. */
	public static SHARE_MEDIA getLastSharedPlatform() {
		return lastSharedPlatform;
	}

	private String shareText(SHARE_MEDIA platform) {
		StringBuilder sb = new StringBuilder();
		if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && circleContent != null) {
			append(sb, circleContent.title);
			if (circleContent.content != null && !circleContent.content.equals(circleContent.title))
				append(sb, circleContent.content);
			append(sb, circleContent.targetUrl);
			if (circleContent.image != null)
				append(sb, circleContent.image.url);
		} else {
			append(sb, shareContent);
			if (shareImage != null)
				append(sb, shareImage.url);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String part) {
		if (part == null || part.length() == 0)
			return;
		if (sb.length() > 0)
			sb.append('\n');
		sb.append(part);
	}
}
