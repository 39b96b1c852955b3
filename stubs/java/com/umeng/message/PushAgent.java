// Stand-in for the Umeng push SDK's PushAgent: one agent per app that keeps the handlers and aliases and lets the push service's side deliver messages.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static PushAgent instance;

	private Context context;
	private boolean debugMode;
	private boolean enabled;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private final Map<String, String> aliases = new HashMap<String, String>();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null)
			instance = new PushAgent(app);
		else
			instance.context = app;
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void enable() {
		enabled = true;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	/** Binds an alias of the given type to this device; an empty alias is refused. */
	public boolean addAlias(String alias, String type) {
		if (TextUtils.isEmpty(alias))
			return false;
		synchronized (aliases) {
			aliases.put(type, alias);
		}
		return true;
	}

	/** The alias last bound for the type, or null. */
	public String getAlias(String type) {
		synchronized (aliases) {
			return aliases.get(type);
		}
	}

	/**
	 * The push service's side: delivers a custom message to the stored message handler, on the
	 * calling thread. Nothing is delivered while the agent is not enabled or has no handler.
	 */
	public boolean deliverCustomMessage(String custom) {
		UmengMessageHandler handler = messageHandler;
		if (!enabled || handler == null)
			return false;
		handler.dealWithCustomMessage(context, new UMessage(custom));
		return true;
	}

	/**
	 * The push service's side: the user clicked a notification carrying this custom action; it goes
	 * to the stored click handler, on the calling thread.
	 */
	public boolean clickNotification(String custom) {
		UmengNotificationClickHandler handler = notificationClickHandler;
		if (!enabled || handler == null)
			return false;
		handler.dealWithCustomAction(context, new UMessage(custom));
		return true;
	}
}
