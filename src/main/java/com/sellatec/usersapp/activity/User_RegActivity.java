/*
 * Runs the phone-number sign-up screen. The code button asks ApiHelper.IsUser whether the number
 * is free, saves a code locally, sends it through ApiHelper.SMSService and starts a 120-second
 * countdown on the button. The register button validates the form and compares the typed code with
 * the saved one through Utils.checkUserVcode. It then posts the account with RegTask, and on
 * success saves the login through FileService with autologin and replaces this screen with
 * MainActivity. An inviter number or a merchant tag can come from the app's channel name.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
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

public class User_RegActivity extends baseActivity {
	public static String LOGTAG = User_RegActivity.class.getSimpleName();
	
	private TextView mTitleTv;
	EditText txtUserName;
	EditText txtUserPass;
	EditText txtUserVcode;
	EditText txtUserInvite;
	TextView btnGetVcode;
	private TextView txt_tiaokuan;
	/**
	 * Seconds left in the resend countdown; SendVcodeTask sets it to 120 and the handler lowers it
	 * by one per message.
	 */
	private int recLen; // 计时器
	Button btnReg;
	/**
	 * Sent as the last argument of ApiHelper.UserReg on every registration; it stays empty unless
	 * the channel name has a "biz_" part.
	 */
	String getbiztag = "";// 商家渠道号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_reg);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.user_reg);
		
		txt_tiaokuan = (TextView) findViewById(R.id.txt_tiaokuan);
		txt_tiaokuan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(User_RegActivity.this,
						Collection_fuwutiaokuanActivity.class));
			}
		});
		
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtUserPass = (EditText) findViewById(R.id.txtUserPass);		
		txtUserVcode = (EditText) findViewById(R.id.txtUserVcode);	
		txtUserInvite = (EditText) findViewById(R.id.txtUserInvite);
		
		btnGetVcode = (TextView) findViewById(R.id.btnGetVcode);
		btnGetVcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					getVcode();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					userReg();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		

		// The channel name is split on "-" and its second piece is checked for "user_" and "biz_"
		// prefixes; for example "abc-biz_42" leaves getbiztag as "42", and a name without "-"
		// changes nothing.
		String qudaohao = Utils.get_channelname(this);
		if (qudaohao.contains("-")) {
			String qudaovalue = qudaohao.split("\\-")[1].toString();

			if (qudaovalue.contains("user_")) {
				
				// A valid mobile after "user_" is filled in as the inviter and locked against
				// editing.
				String recMobile = qudaovalue.split("\\_")[1].toString();
				if (Utils.isMobile(recMobile)) {
					txtUserInvite.setText(recMobile);
					txtUserInvite.setEnabled(false);
				}				
			}
			if (qudaovalue.contains("biz_")) {
				getbiztag = qudaovalue.split("\\_")[1].toString();
			}
		}
		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
	}
		
	/**
	 * Only a non-empty, valid mobile number reaches IsUserTask; otherwise a toast explains why and
	 * no request is made.
	 */
	private void getVcode() throws IOException, JSONException{
		String username = txtUserName.getText().toString();	
		if (TextUtils.isEmpty(username)) {
			toast("手机号不能为空");						
		} else if (!Utils.isMobile(username)) {
			toast("手机号不是有效手机号码");						
		} else {
			new IsUserTask().execute(username);
		}
	}
	private void userReg() throws IOException, JSONException{
		String username = txtUserName.getText().toString();	
		String userpass = txtUserPass.getText().toString();
		String uservcode = txtUserVcode.getText().toString();
		String userinvite = txtUserInvite.getText().toString();
		if (TextUtils.isEmpty(username)) {
			toast("手机号不能为空");	
		} else if (!Utils.isMobile(username)) {
			toast("手机号不是有效手机号码");	
		} else if (TextUtils.isEmpty(userpass)) {
			toast("密码不能为空");							
		} else if (TextUtils.isEmpty(uservcode)) {
			toast("验证码不能为空");							
		} else if (!TextUtils.isEmpty(userinvite) && !Utils.isMobile(userinvite)) {
			toast("邀请人手机号不是有效手机号码");
		} else if (!Utils.checkUserVcode(getApplicationContext(),uservcode)) {
			toast("验证码输入不正确");							
		} else {	
			new RegTask().execute(username,userpass,userinvite);
		}
	}
	
	/**
	 * Asks the server whether the number is already registered; "0" means it is free and leads on
	 * to sending the code.
	 */
	class IsUserTask extends AsyncTask<String, String, String> {
		@SuppressLint("NewApi")
		public IsUserTask() {
			startProgressDialog(User_RegActivity.this);
		}
		@Override
		protected String doInBackground(String... paramsStrings) {

			// If IsUser throws, this default "0" is returned, so onPostExecute treats the number
			// as free.
			String result = "0";
			try {
				result = ApiHelper.IsUser(getApplicationContext(),paramsStrings[0]);
			} catch (IOException e) {
			} catch (JSONException e) {
			} 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("0")){
				try {
					// The code is saved first so that readVcode below and checkUserVcode later
					// both see it.
					Utils.saveUserVcode(User_RegActivity.this);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				btnGetVcode.setEnabled(false);		
				
				String encodeVcodeString = null;
				try {
					encodeVcodeString = FileService.readVcode(getApplicationContext());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
							
				// The progress dialog stays open here; SendVcodeTask opens its own and closes it
				// when it finishes.
				new SendVcodeTask().execute("vcode",txtUserName.getText().toString(),encodeVcodeString);
			}else{
				
				stopProgressDialog();
				toast("该手机号码已经注册过了");
			}
		}
	}
	class RegTask extends AsyncTask<String, String, JSONObject> {
		@SuppressLint("NewApi")
		public RegTask() {
			startProgressDialog(User_RegActivity.this);
		}
		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			return ApiHelper.UserReg(getApplicationContext(), paramsStrings[0], paramsStrings[1], paramsStrings[2], getbiztag);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			stopProgressDialog();
			if (result != null) {					
				try {
					toast(result.getString("msg"));					
					if(result.getString("status").equals("1")){
						// Saving the password with autologin "true" lets a later start sign in
						// without this form.
						FileService.saveLoginConfig(
								User_RegActivity.this,
								new JSONObject()
										.put("uid", result.getString("uid"))
										.put("uname", txtUserName.getText().toString())
										.put("upass", txtUserPass.getText().toString())
										.put("autologin", "true").toString());
						
						Intent intent = new Intent();
						intent.setClass(User_RegActivity.this, MainActivity.class);
						startActivity(intent);
						User_RegActivity.this.finish();
					}					
				} catch (JSONException e) {
					e.printStackTrace();					 
				} catch (IOException e) {				
					e.printStackTrace();
				}	
			} else {
				toast("数据提交失败");				
			}
		}

	}
	
	/**
	 * Sends an SMS request of type "vcode" with the number and the stored encoded code. Status "1"
	 * starts the countdown and SMS watching, and "99" fills the code field from local storage. Any
	 * other status, or a null reply, re-enables the button.
	 */
	class SendVcodeTask extends AsyncTask<String, String, JSONObject> {
		@SuppressLint("NewApi")
		public SendVcodeTask() {
			startProgressDialog(User_RegActivity.this);
		}
		@Override
		protected JSONObject doInBackground(String... paramsStrings) {

			JSONObject result = null;
			try {
				result = ApiHelper.SMSService(getApplicationContext(),paramsStrings[0], paramsStrings[1],paramsStrings[2]);
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return	result;	
		}

		@Override
		protected void onPostExecute(JSONObject result) {		
			stopProgressDialog();
			if (result != null) {		
				String flag;
				try {
					flag = result.getString("status");
					Log.d("flag", flag);							
					if(flag.equals("1")){
						// The first tick comes after one second and shows 119, so the button
						// unlocks after about 120 seconds.
						recLen = 120;
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000); // send message
						txtUserVcode.setHint(result.getString("msg"));	
						SmsContent content = new SmsContent(User_RegActivity.this, new Handler(),txtUserVcode);
						getApplicationContext().getContentResolver().registerContentObserver(
								Uri.parse("content://sms/"), true,content);	
					}else if(flag.equals("99")){
						txtUserVcode.setText(Utils.getUserVcode(getApplicationContext()));
					}else{
						btnGetVcode.setEnabled(true);
						toast(result.getString("msg"));		
					}
				} catch (JSONException e) {				
					e.printStackTrace();
				} catch (IOException e) {				
					e.printStackTrace();
				}				
			} else {
				btnGetVcode.setEnabled(true);
				toast("获取验证码失败");
			}
		}
	}

	/**
	 * Each what=1 message lowers recLen, shows the seconds left and reposts itself after one
	 * second until recLen reaches 0, which restores the label and enables the button.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
			case 1:
				recLen--;
												
				btnGetVcode.setText(recLen+"秒");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000); // send message
				} else {
					
					btnGetVcode.setEnabled(true);
					btnGetVcode.setText("获取");
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
}
