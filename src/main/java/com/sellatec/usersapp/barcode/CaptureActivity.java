// Stand-in for the camera QR scanner: the camera is a device, so this screen takes the code's text as
// typed (or set by a test) and returns it the way the scanner does, as RESULT_OK with the String extra RESULT.
package com.sellatec.usersapp.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 扫一扫（无摄像头）：输入二维码内容后确定，返回给调用页面
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.title_scanqr);
		final EditText txtScanText = (EditText) findViewById(R.id.txtScanText);
		findViewById(R.id.btnScanOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("RESULT", txtScanText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// 返回扫描历史，不带结果
		findViewById(R.id.tv_showhistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void back_Click(View v) {
		finish();
	}
}
