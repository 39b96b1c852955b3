// Stand-in for the Umeng push SDK's UmengMessageHandler: receives the custom messages that the push service delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
