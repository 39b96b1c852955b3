// Stand-in for the SMS verification SDK's SMSSDK: makes a random code per phone, "sends" it as an SMS into this device's inbox and checks submitted codes.
package cn.smssdk;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** Open codes by "country|phone". */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static Context appContext;

	public static void initSDK(Context context, String appKey, String appSecret) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler))
				handlers.add(handler);
		}
	}

	/** Makes a new 4-6 digit code for the phone, puts it into the SMS inbox and reports the sending. */
	public static void getVerificationCode(final String country, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!validPhone(phone)) {
					report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("invalid phone: " + phone));
					return;
				}
				int digits = 4 + RANDOM.nextInt(3);
				StringBuilder code = new StringBuilder();
				for (int i = 0; i < digits; i++)
					code.append(RANDOM.nextInt(10));
				synchronized (codes) {
					codes.put(key(country, phone), code.toString());
				}
				deliverSms(code.toString());
				report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
			}
		}).start();
	}

	/** Checks the code last made for the phone; a matched code is used up. */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (codes) {
					String expected = codes.get(key(country, phone));
					ok = expected != null && expected.equals(code);
					if (ok)
						codes.remove(key(country, phone));
				}
				if (ok)
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
				else
					report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
			}
		}).start();
	}

	/** The code waiting for the phone (the text of the SMS it was sent), or null. */
	public static String getLastCode(String country, String phone) {
		synchronized (codes) {
			return codes.get(key(country, phone));
		}
	}

	private static boolean validPhone(String phone) {
		return phone != null && phone.matches("\\d{5,20}");
	}

	private static String key(String country, String phone) {
		return country + "|" + phone;
	}

	private static HashMap<String, Object> request(String country, String phone) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		return data;
	}

	/** Inserts the SMS into the inbox so that SMS observers see it; a refused insert is skipped. */
	private static void deliverSms(String code) {
		if (appContext == null)
			return;
		try {
			ContentValues values = new ContentValues();
			values.put("address", "106900000000");
			values.put("body", "您的验证码是" + code + "，请勿告诉他人。");
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			values.put("type", 1);
			appContext.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		} catch (Exception e) {
		}
	}

	private static void report(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy)
			h.afterEvent(event, result, data);
	}
}
