/*
 * Opens the activity_no layout and sets a fixed title on title_tv; it loads no data and wires no
 * other controls.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;

public class Page_NoActivity extends baseUserActivity {

	private TextView mTitleTv;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("程序猿们很努力");

	}

}
