/*
 * Shows a screen titled with the collection label, reusing the consume-exchange list layout; no
 * data is loaded here.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;

public class Tab_CollectionActivity extends baseUserActivity {

	private TextView mTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_exchange_list);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_collection);
	}

}
