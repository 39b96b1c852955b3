/*
 * Loading dialog: createDialog applies the dialog style and the loading layout and centers the
 * window, and setMessage writes into that layout's message view.
 */
package com.sellatec.usersapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_progressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String message) {
		// Call only on a dialog made by createDialog, since the message view comes from the layout
		// that createDialog sets as content.
		TextView msg = (TextView) findViewById(R.id.loadingmsg);
		msg.setText(message);
	}
}
