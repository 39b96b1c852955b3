/*
 * Shows one coupon record identified by the "logid" intent extra and lets a merchant enter a
 * confirmation password to mark it used. loadData runs InitTask, which fetches the detail through
 * ApiHelper.UserCouponDetail, stores the business id, name, title and picture, and shows either
 * the confirm form or a used state depending on "ischeck". confirmChange runs InitConfirmTask,
 * which sends the log id, the stored business id and the password to ApiHelper.UserCouponCheck. On
 * status "1" it clears the password and reloads the detail, so the form is hidden through the same
 * detail path. A confirm sent before any detail load completes carries bizid 0.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_CouponDetailActivity extends baseUserActivity {
	
	public static String PARAMS_LOGID="logid"; //传入页面参数
	public static String LOGTAG="User_CouponDetailActivity";
	private TextView mTitleTv;
	
	private TextView tv_bizname;
	private ImageView img_coupon_img;
	private TextView tv_coupon_desc;
	private TextView tv_getstate;

	private LinearLayout layout_coupon_confirm;
	private EditText txtBizPass;
	private Button btnConfirm;
	
	WebSettings settings;
	
	/**
	 * Replaced in onCreate by the intent value, which is "" when the intent has no extras.
	 */
	private String getlogid="0";
	
	/**
	 * Compared with the exact string "False"; any other value from the server is shown as used.
	 */
	private String ischeck="False";
	
	/**
	 * Parsed from the detail response and sent back with each confirmation request.
	 */
	private int bizid=0;
	private String bizname="";
	private String couponname="";
	private String couponpic="";
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_coupon_detail);
		
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_usercouponlist));
		
		img_coupon_img=(ImageView)findViewById(R.id.img_coupon_img);
		tv_coupon_desc=(TextView)findViewById(R.id.tv_coupon_desc);
		tv_getstate=(TextView)findViewById(R.id.tv_getstate);
		tv_bizname=(TextView)findViewById(R.id.tv_bizname);
		
		layout_coupon_confirm=(LinearLayout)findViewById(R.id.layout_coupon_confirm);
		txtBizPass=(EditText)findViewById(R.id.txtBizPass);
		btnConfirm=(Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				confirmChange();
			}});
		
		getlogid=getIntentValue(PARAMS_LOGID);
		
		loadData();
	}
	
	private void confirmChange()
	{
		String _txtBizPass=txtBizPass.getText().toString();
		
		// A password that Utils.isNull rejects stops here with a toast, and no request is sent.
		if(Utils.isNull(_txtBizPass))
		{
			toast("商家确认密码不能为空");
			return;
		}
			
		new InitConfirmTask().execute(_txtBizPass);
	}
	
	public void loadData(){
		new InitTask().execute();
    }
	
	private String getIntentValue(String paramName)
	{
		Bundle bundle = getIntent().getExtras();

		String sret="";
		if(bundle!=null)
		{
			sret=bundle.getString(paramName);
		}
		
		return sret;
	}
	
	class InitConfirmTask extends AsyncTask<String, Void, JSONObject> {
		public InitConfirmTask()
		{
			// Each confirmation shows its own dialog, which onPostExecute dismisses whatever the
			// outcome.
			startProgressDialog(User_CouponDetailActivity.this);
		}
		
		@Override
		protected JSONObject doInBackground(String... str) {
			try {
				return ApiHelper.UserCouponCheck(getApplicationContext(),getlogid,String.valueOf(bizid),str[0]);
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
				
				// The server's message is shown for both success and failure; a null result shows
				// nothing.
				if(result!=null)
					toast(result.getString("msg"));
				
				if(result!=null)
				if(result.getString("status").equals("1"))
				{
					//刷新页面
					txtBizPass.setText("");
					
					// Reloading re-reads "ischeck", which is what hides the confirm form and marks
					// the coupon used.
					loadData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class InitTask extends AsyncTask<String, Void, JSONObject> {
		public InitTask()
		{
			startProgressDialog(User_CouponDetailActivity.this);
		}
		
		@Override
		protected JSONObject doInBackground(String... str) {
			try {
				return ApiHelper.UserCouponDetail(getApplicationContext(),getlogid);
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
				// A null result leaves the screen unchanged without a message; any other status
				// shows the server's "msg".
				if(result!=null)
				if(result.getString("status").equals("1"))
				{
					ischeck=result.getString("ischeck");
					
					bizid=Integer.parseInt(result.getString("bizid"));
					bizname=result.getString("bizname");
					couponname=result.getString("title");
					couponpic=result.getString("pic");
					
					tv_bizname.setText(bizname);
					// The explanation text is HTML and is rendered with its markup.
					tv_coupon_desc.setText(Html.fromHtml(result.getString("explain")));
					
					new ImageLoader(getApplicationContext()).loadImage(couponpic,img_coupon_img);
					
					if(ischeck.equals("False"))
					{
						layout_coupon_confirm.setVisibility(View.VISIBLE);
					}
					else
					{
						layout_coupon_confirm.setVisibility(View.GONE);
						
						Drawable drawable = getResources().getDrawable(R.drawable.icon_right); 
						// setCompoundDrawables draws with the drawable's own bounds, so they are
						// set to its minimum size first or the icon would not appear.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
						tv_getstate.setCompoundDrawables(drawable, null, null, null); 
						
						tv_getstate.setText("已使用");
						
					}
					
					
				}
				else
				{
					toast(result.getString("msg"));
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
