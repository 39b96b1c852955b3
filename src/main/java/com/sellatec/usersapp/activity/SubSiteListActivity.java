/*
 * Lists the sub-sites fetched from the server and lets the user pick one as the current site.
 * onCreate hides the back icon, sets up the list and calls loadData. loadData asks the base class
 * to fill the tips view with location text and starts InitTask. InitTask shows a progress dialog
 * when constructed, fetches the list off the UI thread and appends parsed entries in
 * onPostExecute. Choosing a row stores its id and city name in shared preferences, calls
 * Utils.selectSubSite and closes the screen.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.SubSiteAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.SubSiteDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SubSiteListActivity extends baseMainActivity {
	
	public static String LOGTAG = "SubSiteListActivity";

	private TextView mTitleTv;
	private TextView tv_page_tips;
	private ListView mListView;
	private SubSiteAdapter mAdapter;
	
	ArrayList<SubSiteDetail> itemList;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subsite_list);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		tv_page_tips = (TextView) findViewById(R.id.tv_page_tips);
		mTitleTv.setText(getResources().getString(R.string.title_subsite));
		ImageView mImageBack = (ImageView) findViewById(R.id.back_img);
      	mImageBack.setVisibility(View.GONE);
      	
      	initView();
      	
      	loadData();
	}
	
	private void initView(){

		mListView = (ListView) findViewById(R.id.subsite_list);
		itemList = new ArrayList<SubSiteDetail>();
		mAdapter = new SubSiteAdapter(this, itemList);
		mListView.setAdapter(mAdapter);
		// The tapped position indexes itemList directly, so the list must stay in step with what
		// the adapter shows.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				//设置站点ID
				SharePreferenceUtils.getInstance(getApplicationContext())
				.setValue("subsiteid", itemList.get(position).id);
				//设置站点名称
				SharePreferenceUtils.getInstance(getApplicationContext())
				.setValue("subsitename", itemList.get(position).cityname);
				//更新下数据库里面的站点参数信息
		  	  	Utils.selectSubSite(getApplicationContext());
				// Closes only after both preferences are written and selectSubSite has run.
				finish();
			}
		});
		
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		//获取当前地理信息,用于显示当前地理信息
		startGPS();
		new InitTask().execute();	
	}
	
	private void startGPS(){
		/**
		 * 调用initLocationData()方法用来获取位置坐标
		 */
		initLocationData(tv_page_tips);
	}
	
	class InitTask extends AsyncTask<String, Void, JSONObject> {
		
		
		/**
		 * The constructor runs on the thread that creates the task, here the UI thread, so the
		 * dialog appears before background work begins.
		 */
		public InitTask() {
			/**
			 * 打开对话框
			 */
			startProgressDialog(SubSiteListActivity.this);
		}

		protected JSONObject doInBackground(String... arg0) {
			
			JSONObject jsonObject = null;
			try {
				// Any of the caught exceptions leaves jsonObject null, which onPostExecute treats
				// as nothing to show.
				jsonObject = ApiHelper.SubSiteList(getApplicationContext());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			/**
			 * 关闭对话框
			 */
			stopProgressDialog();
			
			try {
				// Entries are added only when "status" is the string "1"; a missing "status" or
				// "list" key throws and is caught below.
				if (result != null && result.getString("status").equals("1")) {
					//读取list列表信息
					JSONArray jarray = result.getJSONArray("list");
					//循环list数组内容
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						SubSiteDetail bd = new SubSiteDetail();
						// Each of id, citycode and cityname must be present; one absent key ends
						// the loop through the catch, keeping entries already added but skipping
						// notifyDataSetChanged.
						bd.id = ob.getString("id");
						bd.citycode = ob.getString("citycode");
						bd.cityname = ob.getString("cityname");
						itemList.add(bd);
					}
					//更新adapter
					mAdapter.notifyDataSetChanged();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
