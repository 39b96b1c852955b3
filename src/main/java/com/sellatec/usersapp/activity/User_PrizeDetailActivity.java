/*
 * Shows the detail rows for one prize log entry and lets a merchant confirm that the prize was
 * handed over. onCreate reads the log id from the intent, and InitTask fetches the detail through
 * ApiHelper.UserPrizeDetail on a background thread. It fills itemList and the merchant name, and
 * stores bizid for later use. The confirm button sends the typed password, the log id and that
 * bizid through InitConfirmTask to ApiHelper.UserPrizeConfirm. A status of "1" clears the list and
 * runs the detail load again.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserPrizeDetailAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserPrizeDetailModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_PrizeDetailActivity extends baseUserActivity {
	/**
	 * Replaced in onCreate by the intent extra. It becomes "" when there are no extras at all, and
	 * null when extras exist but lack the key.
	 */
	private String getlogid = "0";
	private String isget = "0";
	/**
	 * Set only by a successful detail load, so a confirm sent before that response arrives carries
	 * 0.
	 */
	private int bizid = 0;
	private String bizname = "";
	
	public static String PARAMS_LOGID = "logid";
	public static String LOGTAG = "User_PrizeDetailActivity";
	private TextView mTitleTv; 
	private ListView mListView; 
	/**
	 * Shared with the adapter, which reads it directly, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<UserPrizeDetailModel> itemList;
	private UserPrizeDetailAdapter userPrizeDetailAdapter;
	
	private TextView tv_getstate; //领取状态
	
	private TextView tv_bizname; 
	private EditText txtBizPass; 
	private Button btnConfirm; 
	private LinearLayout layout_exchange_confirm;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_user_prize_detail);
		
		this.mTitleTv = (TextView) findViewById(R.id.title_tv); 
        this.mTitleTv.setText(getResources().getString(R.string.title_userprizelist)); 
        
        tv_getstate = (TextView) findViewById(R.id.tv_getstate);
        
        tv_bizname = (TextView) findViewById(R.id.tv_bizname);
        layout_exchange_confirm = (LinearLayout) findViewById(R.id.layout_exchange_confirm);
        txtBizPass = (EditText) findViewById(R.id.txtBizPass);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmChange();
			}
        });
        
        // Must run before loadData, because InitTask reads getlogid when it builds its request.
        getlogid = getIntentValue(PARAMS_LOGID); 
        
         
        // initView creates itemList and the adapter, which InitTask's onPostExecute writes to, so
        // it has to come before loadData.
        initView();
		loadData();
	}
 
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.userprizedetail_list);
		itemList = new ArrayList<UserPrizeDetailModel>();
		userPrizeDetailAdapter = new UserPrizeDetailAdapter(this, itemList);
		mListView.setAdapter(userPrizeDetailAdapter); 
	}
	 
	
	private void confirmChange(){ 
		String _txtBizPass = txtBizPass.getText().toString(); 
 
		// A blank password only shows a toast and sends nothing; otherwise the text is passed to
		// the task as its single argument.
		if(Utils.isNull(_txtBizPass))
		{
			toast("商家确认密码不能为空");
    	}
    	else{ 
    		new InitConfirmTask().execute(_txtBizPass); 
    	}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		new InitTask().execute(); 
	}
	
	
	/**
     * 接收参数
     * @param paramName
     * @return
     */ 
	private String getIntentValue(String paramName){
		// Bundle.getString returns null for a missing key, so callers can get null as well as "".
		Bundle bundle = getIntent().getExtras(); 
		if(bundle!=null){
			return bundle.getString(paramName);
		}
		else{
			return "";
		}
	}
	
	
	
	class InitConfirmTask extends AsyncTask<String, Void, JSONObject>  {
    	
		public InitConfirmTask() {
        	// The dialog starts when the task object is built, on the caller's thread, and is
        	// stopped in onPostExecute whether or not the call succeeded.
        	startProgressDialog(User_PrizeDetailActivity.this); 
		}
		
		@Override
		protected JSONObject doInBackground(String... arg0) { 
			try { 
					return ApiHelper.UserPrizeConfirm(getApplicationContext(),getlogid,String.valueOf(bizid),arg0[0]); 
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 
			// Reached after any of the three caught exceptions; onPostExecute then only stops the
			// dialog, with no message.
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			stopProgressDialog();
			
			try { 
				
				if(result!=null){
					// The server message is shown for every non-null reply, on success and on
					// failure alike.
					toast(result.getString("msg"));
				}
				
				// On success the list is emptied before reloading, because InitTask appends rows
				// without clearing; otherwise the old rows would appear twice.
				if(result!=null && result.getString("status").equals("1")){

					txtBizPass.setText("");
					itemList.clear();
					userPrizeDetailAdapter.notifyDataSetChanged();
					loadData();
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	@SuppressWarnings("static-access")
	class InitTask extends AsyncTask<String, Void, JSONObject>  {
    	
		public InitTask() {
        	startProgressDialog(User_PrizeDetailActivity.this); 
		}
		
		@Override
		protected JSONObject doInBackground(String... arg0) { 
			try { 
					// Only the log id is sent here; bizid and the claimed state come back in the
					// response.
					return ApiHelper.UserPrizeDetail(getApplicationContext(),getlogid); 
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
				//结果不为空并且状态为 1   
				if (result != null && result.getString("status").equals("1")){   
					
					isget = result.getString("isget");
					bizid =   Integer.parseInt(result.getString("bizid"));
					bizname = result.getString("bizname");
					tv_bizname.setText(bizname);
					
					// Rows are appended to whatever itemList already holds, so a repeat load
					// relies on the caller having cleared it.
					JSONArray jarray = result.getJSONArray("list");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						UserPrizeDetailModel bd = new UserPrizeDetailModel();
						bd.title = (ob.getString("title"));
						bd.value = (ob.getString("value"));
						itemList.add(bd);  
					}
					userPrizeDetailAdapter.notifyDataSetChanged();
					
					// "0" keeps the confirmation form visible. Any other value hides it and marks the
					// prize as claimed.
					if(isget.equals("0")){
						layout_exchange_confirm.setVisibility(View.VISIBLE);
					}else{
						layout_exchange_confirm.setVisibility(View.GONE);
						Drawable drawable = getResources().getDrawable(R.drawable.icon_right);
						// setCompoundDrawables draws nothing unless the drawable has bounds, so
						// the bounds are set to its minimum size first.
						drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						tv_getstate.setCompoundDrawables(drawable, null,null,null);
						tv_getstate.setText("已领取");
					}
					 
				}
				else if(result!=null){
					toast(result.getString("msg"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	 
	
}
