/*
 * Shows courier tracking for one shipment. The order number and courier arrive as intent extras,
 * InitTask sends both to ApiHelper.ExpressDetail, and a successful reply fills the courier name,
 * state, number, phone and the title/value rows of the list. Tapping the courier name uses the
 * phone number stored by that reply.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserExpressDetailAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserExchangeChangeDetailModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流详情
 */
@SuppressLint("NewApi")
public class User_ExpressDetailActivity extends baseUserActivity {
	
	public static String PARAMS_ORDERNUM="ordernum";
	public static String PARAMS_ORDEREXPRESS="orderexpress";
	public static String LOGTAG="User_ExpressDetailActivity";
	//标题
	private TextView mTitleTv;
	
	/**
	 * Replaced in onCreate by the ordernum extra, which User_ExchangeDetailActivity fills from its
	 * expressnum.
	 */
	private String  getordernum="0";
	private String  getorderexpress="";
	/**
	 * Stays empty until a successful load sets it from expresstel, so a tap before then shows the
	 * toast.
	 */
	private String expressTel="";
	
	private TextView tv_express_com;
	private TextView tv_getstate;
	private TextView tv_express_ordernum;
	
	private ListView mListView;

	private UserExpressDetailAdapter userExpressDetailAdapter;
	ArrayList<UserExchangeChangeDetailModel> itemList;

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_express_detail);	
		getordernum=this.getIntentValue(PARAMS_ORDERNUM);
		getorderexpress=this.getIntentValue(PARAMS_ORDEREXPRESS);		
		initView();
		loadData();
	}
	
	private void initView(){
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_express));		
		tv_express_com=(TextView) findViewById(R.id.tv_express_com);
		tv_getstate=(TextView) findViewById(R.id.tv_getstate);
		tv_express_ordernum=(TextView) findViewById(R.id.tv_express_ordernum);
		
		
		mListView = (ListView) findViewById(R.id.userexpress_list);
		mListView.setDividerHeight(0);		
		itemList = new ArrayList<UserExchangeChangeDetailModel>();	
		userExpressDetailAdapter = new UserExpressDetailAdapter(this, itemList);
		mListView.setAdapter(userExpressDetailAdapter);
		
		// The number from the intent is shown at once, and a successful reply overwrites it with
		// expressnum.
		tv_express_ordernum.setText(getordernum);
		tv_express_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Utils.tel is called only when Utils.isNull does not flag expressTel; otherwise a
				// toast says the courier has no phone number set.
				if(!Utils.isNull(expressTel)){
					Utils.tel(getApplicationContext(), expressTel);
				}else{					
					toast("该快递公司尚未设置电话号码");
				}				
			}
		});

	}
	
	
	
	
	public void loadData(){		
		new InitTask().execute();		
	} 
	
	
	//获取物流详情信息
	class InitTask extends AsyncTask<String, Void, JSONObject> {

		public InitTask() {
			// The dialog is shown here and stopped in onPostExecute whatever the result.
			startProgressDialog(User_ExpressDetailActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Any of the caught exceptions yields null, which onPostExecute skips without a
				// message.
				return ApiHelper.ExpressDetail(getApplicationContext(), getordernum, getorderexpress);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();

			try {

				if (result != null
						&& result.getString("status").equals("1")) {									
					tv_express_com.setText(result.getString("expresscom"));
					tv_getstate.setText(result.getString("expressstate"));
					tv_express_ordernum.setText(result.getString("expressnum"));	
					expressTel=result.getString("expresstel");
					
					JSONArray jarray = result.getJSONArray("list");
					// Each row is appended to the list the adapter already holds, and the adapter
					// is then notified once for all of them.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);

						UserExchangeChangeDetailModel bd = new UserExchangeChangeDetailModel();
						bd.title=ob.getString("title");						
						bd.value=ob.getString("value");						
						itemList.add(bd);
					}
					
					userExpressDetailAdapter.notifyDataSetChanged();				
					
				}else if (result != null){
					// A reply with another status shows its msg and leaves the views as initView
					// set them.
					toast(result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
		}		


	}
	
	
	
	
	
	
	/**
	 * Returns "" when there are no extras; with extras, Bundle.getString gives null for a missing
	 * key.
	 */
	private String getIntentValue(String paramName) {
		String value = "";

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			value = bundle.getString(paramName);
		}

		return value;
	}
	


}
