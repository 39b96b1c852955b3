/*
 * Watches for inbox changes and, on each notification, copies the first four-to-six-digit number
 * from the newest unread message into the verification field.
 */
package com.sellatec.usersapp.common;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收件箱有新短信时取出其中的验证码，填入验证码输入框
 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		// Notifications are delivered on the handler's thread, which is where setText later runs.
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 最新一条未读短信
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, "read=?", new String[] { "0" }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The match is greedy: "code 123456" gives 123456, while an eight-digit run yields
				// its first six digits.
				Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
				if (matcher.find()) {
					verifyText.setText(matcher.group());
				}
			}
		} catch (Exception e) {
			// 没有读短信的权限时由用户自己输入
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
