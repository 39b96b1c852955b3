/*
 * Shows the consume screen and starts two background loads. InitCountTask fetches consume-limit
 * data to fill the advert text, and InitAppParamsTask receives the same view with this class's tag
 * as its page key.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费
 */
public class Tab_ConsumeActivity extends baseActivity {
	
	/**
	 * Besides naming the class, this string is the page key passed to InitAppParamsTask.
	 */
	private static String lOGTAG = "Tab_ConsumeActivity"; 

	private TextView mTitleTv;

	TextView txt_collection_ad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_consume);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_consume);

		txt_collection_ad = (TextView) this.findViewById(R.id.txt_collection_ad);
		
		//调用获取消费记录广告内容
		new InitCountTask().execute();
		//按页面标识加载参数内容
		new InitAppParamsTask(txt_collection_ad).execute(lOGTAG);
	}
	
	@SuppressLint("NewApi") 
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		@SuppressLint("NewApi") 
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject jsonObject = null;
			try {
				// Both exceptions are swallowed without logging, leaving jsonObject null so
				// nothing is displayed.
				jsonObject = ApiHelper.GetConsumeLimit(getApplicationContext());
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if(result != null)
			{
				try {
					// Only a status of "1" updates the text; a missing "adtext" key throws and
					// leaves the view as it was.
					if (result.getString("status").equals("1")) {
						//广告内容显示至txt_collection_ad
						txt_collection_ad.setText(result.getString("adtext"));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
