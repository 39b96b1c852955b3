/*
 * Lets the logged-in user set a new password after proving control of the phone number by a
 * verification code. The number is prefilled from the saved login config and locked. Pressing the
 * get-code button runs IsUserTask and then SendVcodeTask, which either switches to SMS mode
 * (SMSSDK code, 120-second countdown, SMS observer) or fills in a locally stored code. On submit,
 * local mode checks the code directly, while SMS mode submits it to SMSSDK and lets mobhandler
 * start FindPassTask. isLocalVcode is shared between SendVcodeTask and userFindPass, and SDK
 * callbacks reach the UI only through mobhandler.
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.SmsContent;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class User_ModifyPassActivity extends baseActivity {
    /**
     * Tag used by mobhandler for its event and error logs.
     */
    public static String LOGTAG = User_ModifyPassActivity.class.getSimpleName();
    private TextView mTitleTv;
    EditText txtUserName,txtUserNewPass,txtUserVcode;
    TextView btnGetVcode;
    Button btnFindPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modifypass);

        // Registers the SMSSDK event handler before the views are wired, so callbacks from a later
        // get-code press have a receiver; mobhandler itself is a field and already exists at this
        // point.
        InitMobEventHandler();
        initViews();
    }

    private void initViews(){
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.user_findpass);

        txtUserName = (EditText) findViewById(R.id.txtUserName);
        try {
            // Fills the number from the saved "uname" entry and then locks it. If reading throws,
            // setEnabled is skipped, so the field stays empty and editable.
            txtUserName.setText(FileService.readLoginConfig(this,"uname"));
            txtUserName.setEnabled(false);
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }

        txtUserNewPass = (EditText) findViewById(R.id.txtUserNewPass);

        txtUserVcode = (EditText) findViewById(R.id.txtUserVcode);
        btnGetVcode = (TextView) findViewById(R.id.btnGetVcode);
        btnGetVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // getVcode returns early after a toast on bad input; exceptions are only
                    // printed, so the button just does nothing visible.
                    getVcode();
                }catch (IOException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        btnFindPass = (Button) findViewById(R.id.btnFindPass);
        btnFindPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    userFindPass();
                }catch (IOException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    //获取验证码,如果验证码超时，无法发送至手机，则使用本地验证码。
    private void getVcode() throws IOException,JSONException{
        // The same empty and format checks as userFindPass, run before asking the server whether
        // the number is registered.
        String username = txtUserName.getText().toString();
        if(TextUtils.isEmpty(username)){
            toast("手机号不能为空");
            return;
        }
        if(!Utils.isMobile(username)){
            toast("手机号不是有效手机号码");
            return;
        }
        // The network check runs off the main thread; the rest of the code flow continues in
        // IsUserTask.onPostExecute.
        new IsUserTask().execute(username);
    }

    private void userFindPass() throws IOException,JSONException{
        String username = txtUserName.getText().toString();
        String userpass = txtUserNewPass.getText().toString();
        String uservcode = txtUserVcode.getText().toString();
        if(TextUtils.isEmpty(username)){
            toast("手机号不能为空");
            return;
        }
        if(!Utils.isMobile(username)){
            toast("手机号不是有效手机号码");
            return;
        }
        if(TextUtils.isEmpty(userpass)){
            toast("密码不能为空");
            return;
        }
        if(TextUtils.isEmpty(uservcode)){
            toast("验证码不能为空");
            return;
        }
        // isLocalVcode starts true and becomes false only when SendVcodeTask gets status "1", so
        // without a successful SMS request the code is checked against the locally saved one.
        if(isLocalVcode) {
            if(!Utils.checkUserVcode(this.getApplicationContext(),uservcode)){
                toast("验证码输入不正确");
                return;
            }
        }else{
            //短信验证码通过后才修改密码（见mobhandler）
            SMSSDK.submitVerificationCode("86",username,uservcode);
            // Ends here in SMS mode; FindPassTask is started by mobhandler only after SMSSDK
            // reports EVENT_SUBMIT_VERIFICATION_CODE complete.
            return;
        }
        // Argument order matters: doInBackground reads strings[0] as the number and strings[1] as
        // the new password.
        new FindPassTask().execute(username,userpass);
    }

    @SuppressLint("NewApi")
    class FindPassTask extends AsyncTask<String,String,JSONObject> {

        public FindPassTask(){
            // The progress dialog opens when the task object is created, on the caller's thread,
            // and is closed in onPostExecute.
            startProgressDialog(User_ModifyPassActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // A null response closes the dialog in onPostExecute with no message.
            return ApiHelper.UserFindPass(getApplicationContext(),strings[0],strings[1]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if(result!=null) {
                try {
                    toast(result.getString("msg"));
                    // Only status "1" counts as success; any other status just shows the server's
                    // msg and leaves the screen open.
                    if (result.getString("status").equals("1")) {
                        //保存登录记录
                        String loginconfig = "{\"uid\":\"" + result.getString("uid") + "\",\"uname\":\"" + txtUserName.getText().toString() + "\",\"upass\":\"" + txtUserNewPass.getText().toString() + "\",\"autologin\":\"true\"}";
                        // Stores the uid from the response plus the number and new password from
                        // the fields, with autologin set to "true".
                        FileService.saveLoginConfig(User_ModifyPassActivity.this, loginconfig);

                        //转向主页面
                        Intent intent = new Intent();
                        // Opens MainActivity and then finishes this screen, so Back does not
                        // return to the reset form.
                        intent.setClass(User_ModifyPassActivity.this, MainActivity.class);
                        startActivity(intent);

                        //关闭当前页面
                        finish();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断该手机号是否已经注册过
     */
    @SuppressLint("NewApi")
    class IsUserTask extends AsyncTask<String,String,String>{

        public IsUserTask(){
            startProgressDialog(User_ModifyPassActivity.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Result codes for onPostExecute: IsUser's own string on success, "-1" when it throws.
            // "0" means not registered, and any other value is treated as registered.
            String json ="0";
            try{
                json = ApiHelper.IsUser(getApplicationContext(),strings[0]);
            } catch (IOException e){
                json = "-1";
            } catch (JSONException e){
                json = "-1";
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog stays open in the registered branch; SendVcodeTask opens its own dialog
            // in its constructor and calls stopProgressDialog when done.
            if(result.equals("0")){
                stopProgressDialog();
                toast("该手机号码尚未注册");
            }else if(result.equals("-1")){
                stopProgressDialog();
                toast("网络访问发生错误");
            }else{
                //保存本地验证码
                try {
                    // A local code is saved before the server is asked, so status "99" in
                    // SendVcodeTask has something to display and local mode has something to check
                    // against.
                    Utils.saveUserVcode(User_ModifyPassActivity.this);
                }catch (IOException e){
                    e.printStackTrace();
                }
                // Blocks repeat requests; it is enabled again when SendVcodeTask fails or the
                // countdown reaches zero.
                btnGetVcode.setEnabled(false);
                try {
                    FileService.readVcode(getApplicationContext());
                }catch (IOException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                new SendVcodeTask().execute(txtUserName.getText().toString());
            }
        }
    }

    //检测用户网络返回本地验证码
    boolean isLocalVcode = true;
    @SuppressLint("NewApi")
    class SendVcodeTask extends AsyncTask<String,String,JSONObject>{

        public SendVcodeTask(){
            startProgressDialog(User_ModifyPassActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try{
                // Either exception leaves json null, which onPostExecute reports as a failed
                // request and re-enables the button.
                json = ApiHelper.getLocalVcode(getApplicationContext(),params[0]);
            }catch (IOException e){
            }catch (JSONException e){
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if(result!=null) {
                try {
                    String flag = result.getString("status");
                    Log.d("flag", flag);
                    // Status "1" selects SMS mode, "99" shows the local code in the field, and
                    // anything else re-enables the button and shows the server's msg.
                    if (flag.equals("1")) {
                        isLocalVcode = false;
                        //验证码倒计时
                        recLen = 120;
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                        txtUserVcode.setHint(result.getString("msg"));
                        // Asks SMSSDK to send a code; its success or failure comes back through
                        // the EventHandler into mobhandler.
                        SMSSDK.getVerificationCode("86",txtUserName.getText().toString().trim());
                        //截取验证码
                        SmsContent content = new SmsContent(User_ModifyPassActivity.this, new Handler(), txtUserVcode);
                        Uri uri = Uri.parse("content://sms/");
                        // Registers the observer on the application context, with descendant URIs
                        // included, and passes it the code field.
                        getApplicationContext().getContentResolver().registerContentObserver(uri, true, content);
                    } else if (flag.equals("99")) {
                        //显示本地验证码
                        txtUserVcode.setText(Utils.getUserVcode(getApplicationContext()));
                    } else {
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
     * Seconds left in the countdown; written by SendVcodeTask and decremented only by handler.
     */
    private int recLen;//验证码倒计时秒数

    /**
     * Created during activity construction, so it runs on the main thread and may update the
     * button. Only message what == 1 is handled.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen--;
                    btnGetVcode.setText(recLen+"秒");
                    // The next tick is scheduled only while time remains, so the chain stops by
                    // itself at zero.
                    if (recLen > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }else{
                        btnGetVcode.setEnabled(true);
                        btnGetVcode.setText("获取");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //手机验证码
    Handler mobhandler = new Handler() {
        // Receives SMSSDK events relayed by the EventHandler: arg1 is the event, arg2 the result
        // and obj the data.
        public void handleMessage(android.os.Message msg) {
            try {
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e(LOGTAG, "event=" + event);
                Log.e(LOGTAG, "result=" + result);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Log.d(LOGTAG,""+event);
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        // Skips starting the reset if the activity is already closing.
                        if (!isFinishing())
                            new FindPassTask().execute(txtUserName.getText().toString(), txtUserNewPass.getText().toString());
                    } else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){//获取验证码成功
                        toast("验证码发送成功");
                    } else {//回调
                        ((Throwable) data).printStackTrace();
                    }

                } else if(result == SMSSDK.RESULT_ERROR) {
                    // On error, a failed submit reports a verification failure and every other
                    // event reports a send failure.
                    if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                        Utils.toast(getApplicationContext(),"验证失败");
                    }else{
                        Utils.toast(getApplicationContext(),"发送失败");
                    }
                }
            }catch (Exception e){
                // Catches everything thrown while handling an event, including a failed cast of
                // data to Throwable, and only logs the message.
                Log.d(LOGTAG,""+e.getMessage());
            }
        }
    };

    private void InitMobEventHandler() {
        // The SDK is initialised with this activity before the handler is registered.
        SMSSDK.initSDK(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        EventHandler eh = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {

                // Copies the callback values into a Message so mobhandler handles them on its own
                // thread, where toasts and new tasks can be started.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                mobhandler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }
}
