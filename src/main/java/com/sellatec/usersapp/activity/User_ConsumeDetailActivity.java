/*
 * Shows one consume record and takes it through merchant confirmation. InitTask either fetches an
 * existing record by getlogid or, when there is none, posts a new consume from the intent's money,
 * point and biz tag values. The response fills the detail list and shows either a QR code to scan,
 * a password form, or the confirmed state. A Timer started by loadData polls every five seconds
 * through InitIsCheckTask until the record is confirmed, and InitConfirmTask sends the merchant
 * password and reloads on success. The Timer is cancelled in onDestroy, and the saved logid lets a
 * recreated screen fetch the record rather than post it again.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserPointConsumeDetailAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserExchangeChangeDetailModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_ConsumeDetailActivity extends baseUserActivity {
	public static String PARAMS_LOGID="logid";
	public static String PARAMS_BIZTAG="biztag";
	public static String PARAMS_MONEY="moneytotal";
	public static String PARAMS_POINT="pointpay";

	public static String LOGTAG="User_PointConsumeDetailActivity";
	ArrayList<UserExchangeChangeDetailModel> itemList;
	
	private TextView mTitleTv;
	private ListView mListView;
	private UserPointConsumeDetailAdapter userConsumeDetailAdapter; 
	private ImageView img_qr;
	private Button btnConfirm,btnShowMyCoupon;
	private LinearLayout layout_consume_confirm_scan,layout_consume_confirm_input,layout_consume_success,tv_moneypay_tips;
	private EditText txtBizPass;
	private TextView tv_state,tv_bizname,tv_moneypay;
	/**
	 * Record id used for loading and confirming; it comes from the intent or saved state and is
	 * replaced by the logid of each successful InitTask response.
	 */
	private String getlogid="0";
	private String getbiztag="";
	private String getmoneytotal="0";
	private String getpointpay="0";
	/**
	 * Record id from the last InitTask response; while it is "0" the timer does not poll.
	 */
	private String logid="0";
	private String couponid="0";
	/**
	 * "1" once the record is confirmed, "0" otherwise; a "1" stops the polling.
	 */
	private String ischeck="0";
	/**
	 * "scan" shows the QR panel and "input" the password panel; other values leave the panels as
	 * they are.
	 */
	private String validmethod="scan";
	private int bizid=0;
	private String bizname="";
	private String moneyPay="";
	private Timer timer;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consume_detail);
		mTitleTv=(TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_userconsumedetail));
		
		tv_state=(TextView) findViewById(R.id.tv_state);
		tv_bizname=(TextView) findViewById(R.id.tv_bizname);
		tv_moneypay=(TextView) findViewById(R.id.tv_moneypay);
		layout_consume_confirm_scan=(LinearLayout) findViewById(R.id.layout_consume_confirm_scan);
		layout_consume_confirm_input=(LinearLayout) findViewById(R.id.layout_consume_confirm_input);
		layout_consume_success=(LinearLayout) findViewById(R.id.layout_consume_success);
		tv_moneypay_tips=(LinearLayout) findViewById(R.id.tv_moneypay_tips);
		btnShowMyCoupon=(Button) findViewById(R.id.btnShowMyCoupon);
		btnShowMyCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(User_ConsumeDetailActivity.this,User_CouponListActivity.class);
				startActivity(intent);
			}
		});
		txtBizPass=(EditText) findViewById(R.id.txtBizPass);
		btnConfirm=(Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmConsume();
			}
		});
		
		getlogid=getIntentValue(PARAMS_LOGID);
		// A logid kept in saved state wins over the intent, so recreating the activity after a new
		// consume was posted reloads that record instead of posting again.
		if(savedInstanceState!=null && savedInstanceState.getString(PARAMS_LOGID)!=null){
			getlogid=savedInstanceState.getString(PARAMS_LOGID);
		}
		getbiztag=getIntentValue(PARAMS_BIZTAG);
		getmoneytotal=getIntentValue(PARAMS_MONEY);
		getpointpay=getIntentValue(PARAMS_POINT);
		initView();
		loadData();
	}
	
	private void initView(){
		mListView = (ListView)findViewById(R.id.userconsumedetail_list);
		itemList = new ArrayList<UserExchangeChangeDetailModel>();
		userConsumeDetailAdapter = new UserPointConsumeDetailAdapter(this, itemList);
		mListView.setAdapter(userConsumeDetailAdapter);
		img_qr=(ImageView) findViewById(R.id.img_qr);
	}
	
	private void confirmConsume(){
		String _txtBizPass=txtBizPass.getText().toString();
		// An empty password is rejected locally and no request is sent.
		if(Utils.isNull(_txtBizPass)){
			toast("商家确认密码不能为空");
		}else{
			new InitConfirmTask().execute(_txtBizPass);
		}
	}
	
	public void loadData() {
		new InitTask().execute();
		// poll every 5 seconds until the consume has been confirmed
		if(timer!=null){
			// Cancelling the earlier timer keeps a reload after confirmation from leaving two
			// pollers running.
			timer.cancel();
		}
		timer = new Timer();
	    TimerTask task = new TimerTask() {
	        public void run() {
	            // Runs on the Timer thread and reads the fields that InitTask sets, so nothing is
	            // polled before the first response or after ischeck turns "1", though the timer
	            // keeps firing until onDestroy.
	            if(!logid.equals("0") && ischeck.equals("0")){
	            	new InitIsCheckTask().execute();
	            }
	        }
	    };
	    // The first run is immediate, then it repeats every 5000 ms.
	    timer.schedule(task, 0, 5 * 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the record id is saved; everything else is fetched again by InitTask.
		outState.putString(PARAMS_LOGID, getlogid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭页面时停止查询确认状态
		timer.cancel();
	}

	private String getIntentValue(String paramName){
		Bundle getBundle = this.getIntent().getExtras();  
		return getBundle!=null?getBundle.getString(paramName):"";
	}
	
	class InitTask extends AsyncTask<String,Void,JSONObject>{
		public InitTask(){
			startProgressDialog(User_ConsumeDetailActivity.this);
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// An empty or "0" logid means no record exists yet, so a new consume is posted;
				// otherwise the existing one is fetched.
				if(getlogid!=null && !getlogid.equals("") && !getlogid.equals("0")){
					result = ApiHelper.UserConsumeDetail(getApplicationContext(),getlogid);
				}else{
					result = ApiHelper.UserConsumePost(getApplicationContext(),getmoneytotal,getpointpay,getbiztag);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			try {
				if(result!=null && result.getString("status").equals("1")){
					ischeck=result.getString("ischeck");
					logid=result.getString("logid");
					// Storing the returned logid in getlogid makes later reloads, confirmation and
					// saved state use the record just created.
					getlogid=result.getString("logid");
					couponid=result.getString("couponid");
					validmethod=result.getString("validmethod");
					moneyPay=result.getString("moneypay");
					// bizid goes into the QR text and the confirm request.
					bizid=Integer.parseInt(result.getString("bizid"));
					bizname=result.getString("bizname");
					tv_bizname.setText(bizname);
					
					JSONArray jarray = result.getJSONArray("list");
					for(int i=0;i<jarray.length();i++){
						JSONObject ob=jarray.getJSONObject(i);
						UserExchangeChangeDetailModel bd=new UserExchangeChangeDetailModel();
						bd.title=ob.getString("title");
						bd.value=ob.getString("value");
						// Rows are appended to itemList; InitConfirmTask clears the list before
						// reloading, so rows are not doubled.
						itemList.add(bd);
				    }
					userConsumeDetailAdapter.notifyDataSetChanged();
					
					// The money tip shows only for a non-empty amount other than "0".
					if(!moneyPay.equals("") && !moneyPay.equals("0")){
						tv_moneypay_tips.setVisibility(View.VISIBLE);
						tv_moneypay.setText(moneyPay);
					}else{
						tv_moneypay_tips.setVisibility(View.GONE);
					}
					
					if(ischeck.equals("0")){
						if(validmethod.equals("scan")){
							layout_consume_confirm_scan.setVisibility(View.VISIBLE);
							layout_consume_confirm_input.setVisibility(View.GONE);
							layout_consume_success.setVisibility(View.GONE);
							Bitmap userQr=null;
							try {
								// Example: bizid 12 and logid "345" encode
								// "bizcheckconsume:12|345" in a 200 by 200 image; if encoding
								// fails, the old image stays.
								userQr=Utils.Create2DCode("bizcheckconsume:"+bizid+"|"+getlogid, 200, 200);
							} catch (WriterException e) {
								e.printStackTrace();
							}
							if(userQr!=null){
								img_qr.setImageBitmap(userQr);
							}
						}else if(validmethod.equals("input")){
							layout_consume_confirm_scan.setVisibility(View.GONE);
							layout_consume_confirm_input.setVisibility(View.VISIBLE);
							layout_consume_success.setVisibility(View.GONE);
						}
					}else{
						// The coupon button is not changed here; only InitIsCheckTask shows or
						// hides it.
						layout_consume_confirm_scan.setVisibility(View.GONE);
						layout_consume_confirm_input.setVisibility(View.GONE);
						layout_consume_success.setVisibility(View.VISIBLE);
						
						Drawable drawable= getResources().getDrawable(R.drawable.icon_right);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_state.setCompoundDrawables(drawable, null, null, null);
						tv_state.setText("已确认");
					}
				}else{
					// A null result, left by a caught exception, only closes the dialog.
					if(result!=null){
						toast(result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class InitConfirmTask extends AsyncTask<String,Void,JSONObject>{
		public InitConfirmTask(){
			startProgressDialog(User_ConsumeDetailActivity.this);
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Sends the record id, the biz id and the typed password.
				result = ApiHelper.UserConsumeCheck(getApplicationContext(),getlogid,String.valueOf(bizid),params[0]);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			try {
				// The server message is shown whether or not the confirmation succeeded.
				if(result!=null){
					toast(result.getString("msg"));
				}
				if(result!=null && result.getString("status").equals("1")){
					txtBizPass.setText("");
					itemList.clear();
					userConsumeDetailAdapter.notifyDataSetChanged();
					// Reloading after a success fetches the record again and restarts the timer.
					loadData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the plain string from UserConsumeIsCheck instead of JSON, and shows no progress
	 * dialog because it runs every five seconds.
	 */
	class InitIsCheckTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = ApiHelper.UserConsumeIsCheck(getApplicationContext(),logid);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only "1" counts as confirmed; a null from a failed request falls into the
			// unconfirmed branch.
			if("1".equals(result)){
				ischeck="1";
				layout_consume_confirm_scan.setVisibility(View.GONE);
				layout_consume_confirm_input.setVisibility(View.GONE);
				layout_consume_success.setVisibility(View.VISIBLE);
				
				Drawable drawable= getResources().getDrawable(R.drawable.icon_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_state.setCompoundDrawables(drawable, null, null, null);
				tv_state.setText("已确认");
				// A couponid other than "0" means the consume earned a coupon, so the coupon list
				// button and the prize toast are shown.
				if(!couponid.equals("0")){
					btnShowMyCoupon.setVisibility(View.VISIBLE);
					Utils.toastCustom(R.layout.custom_prize_toast,getApplicationContext(),"");
					toast("成功获得礼券");
				}else{
					btnShowMyCoupon.setVisibility(View.GONE);
				}
			}else{
				// Each unconfirmed poll shows the panel matching validmethod again and marks the
				// state as not confirmed.
				ischeck="0";
				if(validmethod.equals("scan")){
					layout_consume_confirm_scan.setVisibility(View.VISIBLE);
					layout_consume_confirm_input.setVisibility(View.GONE);
					layout_consume_success.setVisibility(View.GONE);
				}else if(validmethod.equals("input")){
					layout_consume_confirm_scan.setVisibility(View.GONE);
					layout_consume_confirm_input.setVisibility(View.VISIBLE);
					layout_consume_success.setVisibility(View.GONE);
				}
				
				Drawable drawable= getResources().getDrawable(R.drawable.icon_error);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_state.setCompoundDrawables(drawable, null, null, null);
				tv_state.setText("尚未确认");
			}
		}
	}


}
