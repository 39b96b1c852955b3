/*
 * Shows the search layout and sets its title bar text to the search label; nothing else happens on
 * this screen.
 */
package com.sellatec.usersapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;

public class SearchsActivity extends baseActivity {

	private TextView mTitleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchs);
		
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("搜索");
	}

}
