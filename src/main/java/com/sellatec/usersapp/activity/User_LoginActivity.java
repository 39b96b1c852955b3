/*
 * Runs the phone-number login screen: the user types an 11-digit number, requests a verification
 * code, enters it, and is logged in by phone number. onCreate wires the views, registers the SMS
 * SDK callback, and goes straight to MainActivity when a stored user name and password both exist;
 * otherwise it starts the update check. The get-code button runs SendVcodeTask, whose reply
 * decides the path: status "1" switches isLocalVcode off, so the SMS SDK checks the code, while
 * other replies leave the local check in place. Either path ends in PageTask, which saves the
 * login result and closes this screen.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.SmsContent;
import com.sellatec.usersapp.common.Utils;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员登录类
 */
public class User_LoginActivity extends baseActivity implements OnClickListener {

    public static String LOGTAG = User_LoginActivity.class.getSimpleName();
    /**
     * Set in onCreate so that PageTask can finish this screen through the static reference once
     * login succeeds.
     */
    public static User_LoginActivity instance = null;

    private TextView mTitleTv; // 导航条标题
    /** 账号 */
    private String Account = "";
    /** 密码 */
    private String PassWord = "";

    EditText Edit_Phone_number, Edit_SMScode;
    Button Rel_login;

    /**
     * Chooses how the login button verifies the code: true means a local check through
     * Utils.checkUserVcode, false means submission to the SMS SDK with the result arriving in
     * mobhandler.
     */
    boolean isLocalVcode = true;

    private TextView txt_tiaokuan;
    /**
     * Seconds left on the get-code countdown; SendVcodeTask resets it to 120 before the first
     * tick, so the starting 61 is not the value shown.
     */
    private int recLen = 61;
    private Button Btn_GetSMS;
    /**
     * FlagSMS drives the enabled state of the get-code button and FlagLogin that of the login
     * button; each is applied through ChangeButtonState or ChangeLoginButtonState.
     */
    private Boolean FlagSMS = false;
    private Boolean FlagLogin = false;

    TextWatcher mTextWatcherSMScode = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Enables login once the code has more than two characters. An empty field changes
        // nothing, so deleting from "123" to "12" disables the button and it stays disabled on the
        // way down to "".
        public void afterTextChanged(Editable s) {
            if (!Edit_SMScode.getText().toString().equals("")) {
                if (Edit_SMScode.getText().toString().length() > 2) {
                    FlagLogin = true;
                    ChangeLoginButtonState();
                } else {
                    FlagLogin = false;
                    ChangeLoginButtonState();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The SMS SDK must be initialised and its handler registered before any get-code or submit
        // call can report back.
        InitMobEventHandler();
        instance = this;
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.user_login);
        txt_tiaokuan = (TextView) findViewById(R.id.txt_tiaokuan);
        Btn_GetSMS = (Button) findViewById(R.id.Btn_GetSMS);
        Btn_GetSMS.setOnClickListener(this);
        txt_tiaokuan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User_LoginActivity.this.startActivity(new Intent(User_LoginActivity.this, Collection_fuwutiaokuanActivity.class));
            }
        });

        ImageView mBackImg = (ImageView) findViewById(R.id.back_img);
        TextView mRightTitleTv = (TextView) findViewById(R.id.right_title);
        mRightTitleTv.setText("注册");
        mRightTitleTv.setVisibility(View.GONE);
        mRightTitleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.launchActivity(getApplicationContext(), User_RegActivity.class);
            }
        });

        Edit_Phone_number = (EditText) findViewById(R.id.Edit_Phone_number);
        Edit_Phone_number.addTextChangedListener(mTextWatcherPhoneNumber);
        Edit_SMScode = (EditText) findViewById(R.id.Edit_SMScode);
        Edit_SMScode.addTextChangedListener(mTextWatcherSMScode);
        Rel_login = (Button) findViewById(R.id.Rel_login);
        Rel_login.setOnClickListener(this);
        try {
            // When stored credentials lead to MainActivity this call finishes the screen, but
            // InitAppParamsTask below is still started.
            this.AutoAdminLogin();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(new String[] { LOGTAG });
    }

    public void findpass_Click(View v) {
        Utils.launchActivity(getApplicationContext(), User_FindPassActivity.class);
    }

    private void ChangeButtonState() {
        if (FlagSMS) {
            Btn_GetSMS.setEnabled(true);
        } else {
            Btn_GetSMS.setEnabled(false);
        }
    }

    private void ChangeLoginButtonState() {
        if (FlagLogin) {
            Rel_login.setEnabled(true);
        } else {
            Rel_login.setEnabled(false);
        }
    }

    /**
     * 连接服务器检测用户名密码
     */
    private void Connect(String uName, String uPass) {
        new PageTask().execute(new String[] { uName, uPass });
    }

    /**
     * Both stored values must be non-empty to skip the login screen; if either is missing the user
     * stays here and the update check runs instead.
     */
    private void AutoAdminLogin() throws IOException, JSONException {
        String uName = FileService.readLoginConfig(this, "uname");
        String uPass = FileService.readLoginConfig(this, "upass");
        if (TextUtils.isEmpty(uName) || TextUtils.isEmpty(uPass)) {
            doAutoCheckUpdate();
        } else {
            Intent intent = new Intent();
            /* 指定intent要启动的类 */
            intent.setClass(User_LoginActivity.this, MainActivity.class);
            /* 启动一个新的Activity */
            startActivity(intent);
            /* 关闭当前的Activity */
            User_LoginActivity.this.finish();

        }

    }

    /**
     * Persists the login reply through FileService with the flag argument set to true; the account
     * and password written are the Account and PassWord fields.
     */
    public void saveLoginInfo(String uid, String uName, String uPass, String userAddress, String uTags, String avatar)
            throws ClientProtocolException, IOException, JSONException {
        FileService.saveLoginInfo(this, uid, this.Account, this.PassWord, true, userAddress, uTags, avatar);
    }

    /**
     * 初始化短信验证实例
     */
    private void InitMobEventHandler() {

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        // 返回值触发事件
        EventHandler eventHandler = new EventHandler() {
            // afterEvent is not assumed to run on the UI thread, so the event, result and data are
            // packed into a Message (arg1, arg2, obj) and handed to mobhandler.
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                mobhandler.sendMessage(msg);
            }
        };

        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * processes messages on the main thread, where views and toasts can be touched.
     */
    Handler mobhandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // 事件
                int event = msg.arg1;
                // 记录执行
                int result = msg.arg2;
                // 接收返回结果
                Object data = msg.obj;

                Log.e(LOGTAG, "event=" + event);
                Log.e(LOGTAG, "result=" + result);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Log.d(LOGTAG, "" + event);
                    // A confirmed code only starts the login when data is non-null and this screen
                    // is not finishing, so a closed login page does not act on another page's
                    // submission.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功（已关闭的登录页不再处理别的页面提交的验证码）
                        if (data != null && !isFinishing()) {
                            new PageTask().execute();
                        }
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        toast("验证码发送成功");
                    } else {
                        ((Throwable) data).printStackTrace();
                    }

                } else {
                    // Only RESULT_ERROR produces a toast; the event decides whether it reads as a
                    // failed check or a failed send. Any other result is ignored, and exceptions
                    // in this method are only logged.
                    if (result == SMSSDK.RESULT_ERROR) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            Utils.toast(getApplicationContext(), "验证失败");
                        } else {
                            Utils.toast(getApplicationContext(), "发送失败");
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(LOGTAG, "" + ex.getMessage());
            }
        }
    };

    /** * 发送验证码 */
    private void getVcode() throws IOException, JSONException {
        // Validation order matters: an empty number gives the "cannot be empty" message before the
        // mobile-format check runs.
        String username = Edit_Phone_number.getText().toString();
        // 验证手机号是否为空
        if (TextUtils.isEmpty(username)) {
            toast("手机号不能为空");
        } else if (!Utils.isMobile(username)) {
            toast("手机号不是有效手机号码");
        } else {
            try {
                Utils.saveUserVcode(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The button is disabled before the request so repeated taps cannot start several
            // requests; SendVcodeTask re-enables it when the server refuses or cannot be reached.
            Btn_GetSMS.setEnabled(false);
            try {
                FileService.readVcode(getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new SendVcodeTask().execute(new String[] { Edit_Phone_number.getText().toString() });
        }
    }

    /**
     * 自动升级检测并提升
     */
    private void doAutoCheckUpdate() {
        // 更多页检查更新时改过的全局设置恢复为自动提示
        UmengUpdateAgent.setUpdateListener(null);
        // Resets the global update settings to the automatic prompt on any network before asking
        // for an update.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    /**
     * Fetches the version JSON in the background and passes a non-empty reply to checkVesion on
     * the UI thread; a JSONException leaves the empty string, so nothing is checked.
     */
    @SuppressLint("NewApi")
    @TargetApi(3)
    class autoupdateappPageTask extends AsyncTask<String, String, String> {
        public autoupdateappPageTask() {
        }

        @Override
        protected String doInBackground(String... paramsStrings) {
            String jsonString = "";
            try {
                jsonString = getNetVersionJson();
            } catch (JSONException e) {
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    checkVesion(User_LoginActivity.this, result, false);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * 用户登陆异步请求数据
     */
    @SuppressLint("NewApi")
    class PageTask extends AsyncTask<String, String, JSONObject> {
        /**
         * The progress dialog opens in the constructor, on the thread that creates the task, and
         * closes first thing in onPostExecute.
         */
        public PageTask() {
            startProgressDialog(User_LoginActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... paramsStrings) {
            // Only the trimmed phone number is sent; the execute arguments are not read.
            return ApiHelper.UserLoginfb(getApplicationContext(), Edit_Phone_number.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if (result != null)

                try {
                    String flag = result.getString("status");
                    // Status "1" stores the account and reply fields, selects the sub-site and
                    // closes the screen; "0" and "-1" show messages, while any other status or a
                    // null reply just closes the dialog.
                    if (flag.equals("1")) {
                        Account = Edit_Phone_number.getText().toString();
                        saveLoginInfo(result.getString("userid"), Account, PassWord, result.getString("useraddress"), result.getString("usertags"), result.getString("avatar"));
                        Utils.selectSubSite(getApplicationContext());
                        /* 关闭当前的Activity */
                        User_LoginActivity.instance.finish();
                    } else if (flag.equals("0")) {
                        toast("用户名密码错误！");
                    } else if (flag.equals("-1")) {
                        toast("网络访问发生错误");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * 获取本地验证码异步请求数据
     */
    @SuppressLint("NewApi")
    class SendVcodeTask extends AsyncTask<String, String, JSONObject> {
        public SendVcodeTask() {
            startProgressDialog(User_LoginActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... paramsStrings) {
            JSONObject jo = null;
            try {
                // IOException and JSONException are swallowed, so the task returns null and
                // onPostExecute takes its network-error branch.
                jo = ApiHelper.getLocalVcode(getApplicationContext(), paramsStrings[0]);
            } catch (IOException | JSONException e) {
            }
            return jo;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if (result != null) {
                try {
                    String flag = result.getString("status");
                    Log.d("flag", flag);
                    // Status "1" means the SMS SDK handles verification: local checking is turned
                    // off and the server's msg becomes the input hint.
                    if (flag.equals("1")) {
                        isLocalVcode = false;
                        recLen = 120;
                        // Starts the countdown: the first tick comes after one second and drops
                        // recLen from 120 to 119.
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                        Edit_SMScode.setHint(result.getString("msg"));
                        // "86" is passed as the country-code argument together with the trimmed
                        // number.
                        SMSSDK.getVerificationCode("86", Edit_Phone_number.getText().toString().trim());

                        SmsContent content = new SmsContent(User_LoginActivity.this, new Handler(), Edit_SMScode);
                        getApplicationContext().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

                    } else if (flag.equals("99")) {
                        // Status "99" fills the code field from Utils.getUserVcode and leaves the
                        // get-code button disabled.
                        Edit_SMScode.setText(Utils.getUserVcode(getApplicationContext()));
                    } else {
                        // Any other status re-enables the button so the user can retry, and shows
                        // the server's msg.
                        Btn_GetSMS.setEnabled(true);
                        toast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                Btn_GetSMS.setEnabled(true);
                toast("网络访问发生错误");
            }
        }
    }

    /**
     * Ticks once per second while recLen is above zero. From 120 the label runs "119秒" down to
     * "0秒", and on that last tick the button is re-enabled and relabelled "获取" after 120 ticks.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                recLen--;
                Btn_GetSMS.setText(recLen + "秒");
                if (recLen > 0) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);// send message
                } else {
                    Btn_GetSMS.setEnabled(true);
                    Btn_GetSMS.setText("获取");
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.Btn_GetSMS:
            // Checks the trimmed number here, while getVcode checks the untrimmed text again
            // before requesting.
            if (!Utils.isMobile(Edit_Phone_number.getText().toString().trim())) {
                toast("手机号不是有效号码");
            } else {
                FlagSMS = false;
                try {
                    getVcode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;
        case R.id.Rel_login:

            if (isLocalVcode) {
                try {
                    // Local path: the login task starts only when the entered code matches
                    // according to Utils.checkUserVcode.
                    if (Utils.checkUserVcode(getApplicationContext(), Edit_SMScode.getText().toString().trim())) {
                        new PageTask().execute();
                    } else {
                        toast("验证码输入不正确");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // SMS SDK path: no login happens here; mobhandler starts PageTask when the SDK
                // confirms the code.
                SMSSDK.submitVerificationCode("86", Edit_Phone_number.getText().toString().trim(), Edit_SMScode.getText().toString().trim());
            }

            break;
        default:
            break;
        }

    }

    TextWatcher mTextWatcherPhoneNumber = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // An empty field leaves FlagSMS as it was; otherwise exactly 11 characters enable the
        // get-code button and fewer disable it.
        public void afterTextChanged(Editable s) {
            if (!Edit_Phone_number.getText().toString().equals("")) {

                if (Edit_Phone_number.getText().toString().length() > 11) {
                    // The watcher is detached around setText because setText would otherwise call
                    // afterTextChanged again from inside itself. Typing a 12th digit removes the
                    // last character, bringing the length back to 11 with the cursor at the end.
                    Edit_Phone_number.removeTextChangedListener(this);
                    Edit_Phone_number.setText(Edit_Phone_number.getText().toString().substring(0, Edit_Phone_number.getText().toString().length() - 1));
                    Edit_Phone_number.setSelection(Edit_Phone_number.getText().toString().length());
                    Edit_Phone_number.addTextChangedListener(this);
                } else {
                    if (Edit_Phone_number.getText().toString().length() == 11) {
                        FlagSMS = true;
                        ChangeButtonState();
                    } else {
                        FlagSMS = false;
                        ChangeButtonState();
                    }
                }

            }
        }
    };
}
