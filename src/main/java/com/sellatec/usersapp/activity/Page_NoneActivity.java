/*
 * Sets the activity_none layout and puts a fixed title on title_tv. It fetches nothing and handles
 * no input.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 
 * 请求没有数据
 * 
 */
public class Page_NoneActivity extends baseUserActivity {

	private TextView mTitleTv;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_none);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("什么也没有找到");
		

	}

}
