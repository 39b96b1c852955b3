/*
 * Two initLocationData overloads that run locate, one of them also filling a city label.
 */
package com.sellatec.usersapp.activity;

import android.widget.TextView;

/**
 * 启动、引导、分站选择和首页的基类
 */
public class baseMainActivity extends baseActivity {

	public void initLocationData() {
		locate(null);
	}

	public void initLocationData(TextView tv) {
		locate(tv);
	}
}
