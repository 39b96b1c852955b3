/*
 * Shows the user's daily point-collection limits and remaining counts fetched from the server.
 * onCreate binds the text views and starts the base class's InitAppParamsTask for the ad text.
 * onResume reruns InitCountTask every time the screen comes back, so the counts are refreshed
 * after the user returns from another screen. The task shows a progress dialog until the reply
 * arrives, then fills the views and hides sections that have nothing left.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Collection_OutActivity extends baseUserActivity{
	private static String lOGTAG = "Collection_OutActivity";
	private TextView mTitleTv;
	TextView txt_collection_ad;
	TextView tv_tellimit;
	TextView txt_usercheck_limit;
	TextView txt_newscheck_limit;
	TextView tv_game_limit;
	TextView txt_tel_count;
	TextView txt_usercheck_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_out);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_collection);
		
		txt_collection_ad=(TextView)findViewById(R.id.txt_collection_ad);
		tv_tellimit=(TextView)findViewById(R.id.tv_tellimit);
		txt_usercheck_limit=(TextView)findViewById(R.id.txt_usercheck_limit);
		txt_newscheck_limit=(TextView)findViewById(R.id.txt_newscheck_limit);
		tv_game_limit=(TextView)findViewById(R.id.tv_game_limit);
		txt_tel_count=(TextView)findViewById(R.id.txt_tel_count);
		txt_usercheck_count=(TextView)findViewById(R.id.txt_usercheck_count);
		
		new InitAppParamsTask(txt_collection_ad).execute(lOGTAG);
	}
	@Override
	protected void onResume() {
		super.onResume();
		new InitCountTask().execute();// 获取收取限制
	}
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {
		/**
		 * The progress dialog starts when the task is constructed, on the UI thread in onResume.
		 * onPostExecute stops it on every outcome, including a null reply.
		 */
		public InitCountTask() {
			startProgressDialog(Collection_OutActivity.this);
		}
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject _return = null;
			try {	
				_return = ApiHelper.GetCollectionLimit(getApplicationContext());
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return _return;
		}

		/**
		 * 做后面UI操作
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (result != null) {
				try {
					// Only status "1" updates the views; the limit values arrive as strings and
					// are parsed as ints.
					if (result.getString("status").equals("1")) {
						txt_collection_ad.setText(result.getString("adtext"));
						tv_tellimit.setText("打电话" + result.getString("out_point")+ "个"+getString(R.string.unite_point)+"，接电话" + result.getString("in_point")+ "个"+getString(R.string.unite_point));
						txt_usercheck_limit.setText("每天签到" + result.getString("userscheck_point")+ "个"+getString(R.string.unite_point));
						txt_newscheck_limit.setText("看杂志赠送"+getString(R.string.unite_point));
						tv_game_limit.setText("玩游戏每天获取"+getString(R.string.unite_point));
						txt_tel_count.setText(result.getString("limit_inout"));
						txt_usercheck_count.setText(result.getString("limit_usercheck"));
						// A remaining count of zero or less hides that section and its divider
						// line; for example, limit_inout "0" hides the phone row. Nothing here
						// shows a hidden section again.
						if(Integer.parseInt(result.getString("limit_inout"))<=0)
						{
							((RelativeLayout)findViewById(R.id.tel_layout)).setVisibility(View.GONE);
							findViewById(R.id.tel_layout_line).setVisibility(View.GONE);
						}
						if(Integer.parseInt(result.getString("limit_usercheck"))<=0)
						{
							((RelativeLayout)findViewById(R.id.sign_layout)).setVisibility(View.GONE);
							findViewById(R.id.sign_layout_line).setVisibility(View.GONE);
						}
						if(Integer.parseInt(result.getString("limit_newscheck"))<=0)
						{
							((RelativeLayout)findViewById(R.id.news_layout)).setVisibility(View.GONE);
							findViewById(R.id.news_layout_line).setVisibility(View.GONE);
						}
						Integer.parseInt(result.getString("limit_game"));
					}
				} catch (JSONException e) {
				e.printStackTrace(); }
			}
		}
	}
}
