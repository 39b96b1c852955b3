package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import cn.smssdk.SMSSDK;
import stubserver.StubServer;

/** Helpers of the account and More tests. */
public abstract class AccountTestCase extends AppTestCase {

	/** Screens of earlier tests stay registered with the SMS SDK (the app never unregisters them). */
	@Before
	public void forgetSmsHandlers() throws Exception {
		Field f = SMSSDK.class.getDeclaredField("handlers");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
	}

	/** Clicks the visible view that shows the text (rows wired by android:onClick have no id). */
	protected static void clickText(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the confirm button of the app's CustomDialog in front. */
	protected static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	protected static String started() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	protected static JSONObject user(String mobile) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("users"), "mobile", mobile);
	}

	/** The text of the QR code that an ImageView shows. */
	protected static String qr(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}
}
