/*
 * Dialog-style picker for the amount list. Tapping the "in" or "out" row returns result code 20
 * with that word under User_AmountListActivity.PARAMS_TAG. Any other view, or a touch the activity
 * receives, closes it without setting a result.
 */
package com.sellatec.usersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sellatec.usersapp.R;

/**
 * 积分明细类别选择
 * 
 */
public class PopDialog_AmountTypeActivity extends baseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popdialog_point_type);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close it at once.
		finish();
		return true;
	}
	
	public void point_Click(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_pointtype_in:
	        	intent.putExtra(User_AmountListActivity.PARAMS_TAG, "in");
	            setResult(20, intent);
			break;
		case R.id.layout_pointtype_out:
	        	intent.putExtra(User_AmountListActivity.PARAMS_TAG, "out");
	            setResult(20, intent);
			break;
		default:
			break;
		}
        finish();
	}
	
}
