/*
 * Shows one exchange record and lets a merchant confirm pickup with a password; the record is
 * fetched by the log id passed in as an intent extra. onCreate binds the views, reads the id and
 * starts InitTask, whose reply fills the fields, the title/value rows of the list and the state
 * area. The confirm button runs confirmChange, which starts InitConfirmTask. That task sends the
 * log id together with the bizid stored by the last successful detail load, and on success it
 * reloads the details. Both tasks show the progress dialog from their constructor and stop it when
 * they finish.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserExchangeDetailAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserExchangeChangeDetailModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换详情
 */
@SuppressLint("NewApi")
public class User_ExchangeDetailActivity extends baseUserActivity {
	public static String PARAMS_LOGID="logid";
	public static String LOGTAG="User_ExchangeDetailActivity";
	//标题
	private TextView mTitleTv;
	
	
	/**
	 * Replaced in onCreate by the logid extra before either task reads it.
	 */
	private String  getlogid="0";
	/**
	 * Server state strings read in InitTask.onPostExecute: isget picks the state display and
	 * getmethod picks between the password form and the express link.
	 */
	private String  isget="0";
	/**
	 * Set only by a successful detail load, so a confirm sent before that sends "0".
	 */
	private int bizid=0;
	private String bizname="";
	private String  getmethod="1";
	private String  changedtips="";
	/**
	 * Kept for the tv_getstate click handler, which passes expressnum and expresscom on to
	 * User_ExpressDetailActivity.
	 */
	private String  expressnum="";
	private String  expresscom="";

	
	private TextView tv_bizname;
	private TextView tv_getstate;
	
	private LinearLayout layout_exchange_confirm;
	private Button btnConfirm;
	private EditText txtBizPass;
	private TextView tv_changetips;
	private LinearLayout layout_exchange_tips;
	private ListView mListView;
	
	

	private UserExchangeDetailAdapter userExchangeDetailAdapter;
	ArrayList<UserExchangeChangeDetailModel> itemList;

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_exchange_detail);			
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_userexchangedetail));	
		tv_getstate=(TextView) findViewById(R.id.tv_getstate);
		tv_bizname=(TextView) findViewById(R.id.tv_bizname);
		layout_exchange_confirm=(LinearLayout) findViewById(R.id.layout_exchange_confirm);
		layout_exchange_tips=(LinearLayout) findViewById(R.id.layout_exchange_tips);
		tv_changetips=(TextView) findViewById(R.id.tv_changetips);
		txtBizPass=(EditText) findViewById(R.id.txtBizPass);
		btnConfirm=(Button) findViewById(R.id.btnConfirm);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmChange();
				
			}
		});
		
		
		// getIntentValue returns "" when there are no extras; otherwise it returns what
		// Bundle.getString gives, which is null for a missing key.
		getlogid=this.getIntentValue(PARAMS_LOGID);
		initView();	
		loadData();
		
		
	}
	

	
	
	
	private void initView(){		
		mListView = (ListView) findViewById(R.id.userexchangedetail_list);
		// The adapter holds this same list instance, so the tasks add to or clear itemList and
		// then call notifyDataSetChanged rather than replacing the list.
		itemList = new ArrayList<UserExchangeChangeDetailModel>();	
		userExchangeDetailAdapter = new UserExchangeDetailAdapter(this, itemList);
		mListView.setAdapter(userExchangeDetailAdapter);

	}
	
	
	//商家确认领取信息
	private void confirmChange(){
		
		String _txtBizPass=txtBizPass.getText().toString();
		
		// Input that Utils.isNull flags stops here with a toast, and no request is sent.
		if(Utils.isNull(_txtBizPass)){
			toast("商家确认密码不能为空");
			return;
		}
		
		new InitConfirmTask().execute(_txtBizPass);
		
	}

	//确认领取
	class InitConfirmTask extends AsyncTask<String, Void, JSONObject> {

		public InitConfirmTask() {
			// The task is created on the click thread, so the dialog appears before the request
			// starts.
			startProgressDialog(User_ExchangeDetailActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// params[0] is the password passed to execute. Any of the three caught exceptions
				// becomes a null result, and onPostExecute then shows nothing.
				return ApiHelper.ExchangeConfirm(getApplicationContext(), getlogid,String.valueOf(bizid),params[0]);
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
				if (result != null) {
					// The server message is shown for any non-null reply, whether it succeeded or
					// not.
					toast(result.getString("msg"));
				}
				if (result != null
						&& result.getString("status").equals("1")) {	
					// On status "1" the password is cleared and the list emptied before loadData,
					// because InitTask only appends rows; without the clear every row would appear
					// twice.
					txtBizPass.setText("");					
					itemList.clear();
					userExchangeDetailAdapter.notifyDataSetChanged();
					loadData();
							
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
		}
		
		


	}
	
	
	public void loadData(){		
		new InitTask().execute();		
	} 
	
	
	//获取兑换详情信息
	class InitTask extends AsyncTask<String, Void, JSONObject> {

		public InitTask() {
			startProgressDialog(User_ExchangeDetailActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				return ApiHelper.UserExchangeDetail(getApplicationContext(), getlogid);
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

				// A null result only stops the dialog, and a reply with another status shows its
				// msg.
				if (result != null
						&& result.getString("status").equals("1")) {
					
					isget=result.getString("isget");
					bizid=Integer.parseInt(result.getString("bizid"));
					bizname=result.getString("bizname");
					getmethod=result.getString("getmethod");
					changedtips=result.getString("changedtips");
					expresscom=result.getString("expresscom");
					expressnum=result.getString("expressnum");
					
					tv_bizname.setText(bizname);
					
					
					JSONArray jarray = result.getJSONArray("list");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);

						UserExchangeChangeDetailModel bd = new UserExchangeChangeDetailModel();
						bd.title=ob.getString("title");						
						bd.value=ob.getString("value");						
						itemList.add(bd);
					}
					
					
					userExchangeDetailAdapter.notifyDataSetChanged();
					
					// Tips are rendered as HTML, and the tips block is hidden when Utils.isNull
					// flags the text.
					if(!Utils.isNull(changedtips)){
						layout_exchange_tips.setVisibility(View.VISIBLE);
						tv_changetips.setText(Html.fromHtml(changedtips));						
					}else{						
						layout_exchange_tips.setVisibility(View.GONE);						
					}

					
					
					// Example: isget "0" with getmethod "1" shows the password form. isget "0"
					// with getmethod "2" hides the form and turns tv_getstate into a link showing
					// expressstate with a right arrow. isget "1" shows the claimed text with an
					// icon, and any other value shows the revoked text.
					if(isget.equals("0")){
						if(getmethod.equals("1")){
							layout_exchange_confirm.setVisibility(View.VISIBLE);
						}else{					
							tv_getstate.setText(result.getString("expressstate"));
							tv_getstate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_deal_arrow_right, 0);
							tv_getstate.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The extras are read when the view is tapped, so the link
									// uses the values from the most recent load.
									Intent intent = new Intent(User_ExchangeDetailActivity.this,
											User_ExpressDetailActivity.class);
									intent.putExtra(User_ExpressDetailActivity.PARAMS_ORDERNUM,
											expressnum);
									intent.putExtra(User_ExpressDetailActivity.PARAMS_ORDEREXPRESS,
											expresscom);

									
									startActivity(intent);
								}
							});
							
							layout_exchange_confirm.setVisibility(View.GONE);	
						}
					}else if(isget.equals("1")){
						
						layout_exchange_confirm.setVisibility(View.GONE);
						// setCompoundDrawables needs the bounds set beforehand, so they are taken
						// from the drawable's minimum size.
						Drawable drawable = getResources().getDrawable(R.drawable.icon_right);  
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_getstate.setCompoundDrawables(drawable, null, null, null);  
		                tv_getstate.setText("已领取");  
						
					}else{
						layout_exchange_confirm.setVisibility(View.GONE);	
						tv_getstate.setText("已撤销");
					}
					
					
				}else if (result != null){
					toast(result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
		}		


	}
	
 	
	private String getIntentValue(String paramName) {
		String value = "";

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			value = bundle.getString(paramName);
		}

		return value;
	}

	

	
	


}
