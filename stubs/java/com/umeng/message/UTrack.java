// Stand-in for the Umeng push SDK's UTrack: records which pushed messages were opened.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
	private static UTrack instance;

	private final List<UMessage> clicks = new ArrayList<UMessage>();

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null)
			instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		synchronized (clicks) {
			clicks.add(msg);
		}
	}

	/** The messages tracked as opened so far, oldest first. */
	public List<UMessage> getTrackedClicks() {
		synchronized (clicks) {
			return new ArrayList<UMessage>(clicks);
		}
	}
}
