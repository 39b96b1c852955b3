// Stand-in for the Umeng community SDK's CommunitySDK: the community UI can't be had here, so opening it only counts the request.
package com.umeng.comm.core;

import android.content.Context;

public class CommunitySDK {
	private int openCount;

	public synchronized void openCommunity(Context context) {
		openCount++;
	}

	/** How often the community was asked to open. */
	public synchronized int getOpenCount() {
		return openCount;
	}
}
