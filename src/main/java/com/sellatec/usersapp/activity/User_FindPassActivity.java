/*
 * Password reset screen: the user enters a mobile number, asks for a verification code, then
 * submits a new password together with that code. Requesting a code runs two background tasks in
 * turn, IsUserTask and then SendVcodeTask, the second started from the first one's onPostExecute.
 * A successful send starts a countdown on the shared handler, which keeps the request button
 * disabled until it ends. Submitting validates the fields locally, checks the code through Utils,
 * and on server success stores login settings and opens MainActivity.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.SmsContent;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class User_FindPassActivity extends baseActivity {
	public static String LOGTAG = User_FindPassActivity.class.getSimpleName();
	
	private TextView mTitleTv;
	
	EditText txtUserName, txtUserNewPass, txtUserVcode;
	TextView btnGetVcode;
	Button btnFindPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_findpass);
		
		initViews();
	}
	
	private void initViews(){
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.user_findpass);
		
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		txtUserNewPass = (EditText)findViewById(R.id.txtUserNewPass);
		txtUserVcode = (EditText)findViewById(R.id.txtUserVcode);
		
		btnGetVcode = (TextView)findViewById(R.id.btnGetVcode);
		btnGetVcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					getVcode();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
		

		btnFindPass = (Button)findViewById(R.id.btnFindPass);
		btnFindPass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					userFindPass();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
	}
	/**
	 * Validation stops at the first failing check and shows a toast; only a non-empty number that
	 * passes Utils.isMobile reaches the registration check.
	 */
	private void getVcode() throws IOException, JSONException{
		String username = txtUserName.getText().toString();
		if(TextUtils.isEmpty(username)){
			toast("手机号不能为空");
		}
		else if(!Utils.isMobile(username)){
			toast("手机号不是有效手机号码");
		}
		else{
			new IsUserTask().execute(username);
		}
	}
	/**
	 * Checks run in order: number present, number valid, password present, code present, code
	 * accepted by Utils.checkUserVcode; the first failure shows a toast and nothing is sent. The
	 * code is checked here, so the server request carries only the number and the new password.
	 */
	private void userFindPass() throws IOException, JSONException{
		String username = txtUserName.getText().toString();
		String userpass = txtUserNewPass.getText().toString();
		String uservcode = txtUserVcode.getText().toString();
		if(TextUtils.isEmpty(username)){
			toast("手机号不能为空");
		}
		else if(!Utils.isMobile(username)){
			toast("手机号不是有效手机号码");
		}
		else if(TextUtils.isEmpty(userpass)){
			toast("密码不能为空");
		}
		else if(TextUtils.isEmpty(uservcode)){
			toast("验证码不能为空");
		}
		else if(!Utils.checkUserVcode(getApplicationContext(),uservcode)){
			toast("验证码输入不正确");
		}
		else{
			new FindPassTask().execute(username,userpass);
		}
	}
	@SuppressLint("NewApi")
	class FindPassTask extends AsyncTask<String, String, JSONObject> {
	    public FindPassTask() {
	    	startProgressDialog(User_FindPassActivity.this);
	    }
	    @Override
	    protected JSONObject doInBackground(String... paramsStrings) {
	    	// paramsStrings[0] is the number and paramsStrings[1] the new password, matching the
	    	// execute call in userFindPass.
	    	JSONObject json = ApiHelper.UserFindPass(getApplicationContext(), paramsStrings[0], paramsStrings[1]);
	    	return json;
	    }
	    @Override
	    protected void onPostExecute(JSONObject result) {
			stopProgressDialog();
			
			// A null result only closes the dialog. Otherwise the server's msg is shown whatever
			// the status.
			if(result != null){
				try {
					toast(result.getString("msg"));
					if (result.getString("status").equals("1")) {
		   				// On status 1 the settings are written as a JSON string holding uid from
		   				// the response, the number and new password read back from the fields, and
		   				// autologin set to true.
		   				FileService.saveLoginConfig(User_FindPassActivity.this, "{\"uid\":\""+ result.getString("uid")+"\",\"uname\":\""+txtUserName.getText().toString()+"\",\"upass\":\""+txtUserNewPass.getText().toString()+"\",\"autologin\":\"true\"}");
						
						Intent intent=new Intent();
						intent.setClass(User_FindPassActivity.this, MainActivity.class);
						startActivity(intent);
				        // finish removes this screen, so Back from MainActivity does not return
				        // here.
				        finish();
		   			}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	   		}
	    }
	}
	@SuppressLint("NewApi")
	class IsUserTask extends AsyncTask<String, String, String> {
	    public IsUserTask() {
	    	startProgressDialog(User_FindPassActivity.this);
	    }
	    @Override
	    protected String doInBackground(String... paramsStrings) {
			// The result is the server flag, or -1 when IsUser throws; onPostExecute treats 0 as
			// unregistered, -1 as a network error and any other value as registered.
			String flag="0";
			try {
				flag = ApiHelper.IsUser(getApplicationContext(), paramsStrings[0]);
			} catch (IOException | JSONException e) {
				flag = "-1";
			}
			return flag;
	    }
	    @Override
	    protected void onPostExecute(String result) {
			if(result.equals("0")){
				stopProgressDialog();
				toast("该手机号码尚未注册");
	   		}
			else if(result.equals("-1")){
				stopProgressDialog();
				toast("网络访问发生错误");
			}
			else{
				try {
					// saveUserVcode runs first, then the code to send is read through
					// FileService.readVcode; if that read throws, vcode stays null and is still
					// passed on.
					Utils.saveUserVcode(User_FindPassActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The button stays disabled until the countdown ends, the send fails or the server
				// returns an unexpected status.
				btnGetVcode.setEnabled(false);
				
				String vcode = null;
				try {
					vcode = FileService.readVcode(getApplicationContext());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The progress dialog is not stopped in this branch; SendVcodeTask's onPostExecute
				// calls stopProgressDialog. The arguments are the service type "vcode", the number
				// and the code.
				new SendVcodeTask().execute("vcode",txtUserName.getText().toString(),vcode);
	   		}
	    }
	}
	@SuppressLint("NewApi")
	class SendVcodeTask extends AsyncTask<String, String, JSONObject> {
	    public SendVcodeTask() {
	    	startProgressDialog(User_FindPassActivity.this);
	    }
	    @Override
	    protected JSONObject doInBackground(String... paramsStrings) {
	    	JSONObject result = null;
			try {
				result = ApiHelper.SMSService(getApplicationContext(), paramsStrings[0], 
											paramsStrings[1], paramsStrings[2]);
			} catch (IOException | JSONException e) {
			}
	    	return result;
	    }
	    @Override
	    protected void onPostExecute(JSONObject result) {
	    	stopProgressDialog();
	    	if(result != null){
	    		try {
	    			String flag = result.getString("status");
	    			Log.d("flag", flag);
	    			if(flag.equals("1")){
	    				// Starts the countdown: recLen becomes 120 and the first tick is posted
	    				// one second later, so the button reads 119 after one second and is
	    				// re-enabled after about 120.
	    				recLen = 120;
	    				Message message = handler.obtainMessage(1);
	    				handler.sendMessageDelayed(message,1000);
	    				
	    				txtUserVcode.setHint(result.getString("msg"));
	    				ContentResolver resolver = getApplicationContext().getContentResolver();
	    		        
	    		        SmsContent content = new SmsContent(User_FindPassActivity.this, new Handler(),
	    		        		txtUserVcode);
	    		        resolver.registerContentObserver(Uri.parse("content://sms/"), true, content);
	    			}
	    			else if(flag.equals("99")){
	    				// Status 99 fills the field with Utils.getUserVcode; in this branch the
	    				// button stays disabled and no countdown starts.
	    				txtUserVcode.setText(Utils.getUserVcode(getApplicationContext()));
	    			}
	    			else{
	    				// Any other status, like a null result below, re-enables the button so the
	    				// user can try again.
	    				btnGetVcode.setEnabled(true);
	    				toast(result.getString("msg"));
	    			}
	    		} catch (JSONException e) {
	    			e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	else{
	    		btnGetVcode.setEnabled(true);
	    		toast("获取验证码失败");
	    	}
	    }
	}
	//验证码的秒数
	private int recLen;
	
	/** 
	 * 定时器要用的handler
	 * **/
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled: each tick decrements recLen, shows it and reposts itself one
			// second later while recLen is above zero; at zero the button is re-enabled and its
			// label reset.
			switch (msg.what) { 
				case 1:
					recLen--;
					btnGetVcode.setText(recLen+"秒");
					if (recLen > 0) {
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message,1000);
					}
					else{
						btnGetVcode.setEnabled(true);
						btnGetVcode.setText("获取");
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
