/*
 * Shows one message fetched by the id passed in the starting Intent, filling the sender, time and
 * HTML content once InitMessageDetailTask returns. The reply area opens User_MessageReplyActivity
 * addressed to the displayed sender, and it is hidden for type "1" messages or when the sender
 * equals the user's own mobile. Leaving through the back button or back key sets result code 20
 * before finishing.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_MessageDetailActivity extends baseUserActivity {

    /**
     * Intent extra key under which callers pass the message id.
     */
    public static String PARAMS_MESSAGEID = "pmessageid";

    public static String LOGTAG = User_MessageDetailActivity.class.getSimpleName();

    private TextView mTitleTv;

    private String pmessageid = "";

    TextView tv_postusername, tv_posttime, tv_postcontent;
    LinearLayout layout_btnsend;

    String messageType = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message_detail);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_usermessage));

        // Stays "" when the Intent has no extras, but is null when extras exist without this key,
        // since Bundle.getString returns null for a missing key.
        pmessageid = getIntentValue(PARAMS_MESSAGEID);

        initView();
        loadData(pmessageid);
    }

    private void initView() {

        tv_postusername = (TextView) findViewById(R.id.tv_postusername);
        tv_posttime = (TextView) findViewById(R.id.tv_posttime);
        tv_postcontent = (TextView) findViewById(R.id.tv_postcontent);

        layout_btnsend = (LinearLayout) findViewById(R.id.layout_btnsend);
        layout_btnsend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(User_MessageDetailActivity.this, User_MessageReplyActivity.class);
                // The sender name is read from the TextView, so before the detail has loaded the
                // reply screen receives an empty name.
                intent.putExtra(User_MessageReplyActivity.PARAMS_ACCEPTUSERNAME, tv_postusername.getText().toString());
                startActivity(intent);
            }
        });

    }

    @Override
    public void back_Click(View v) {
        // Result code 20 is what the calling activity sees in onActivityResult, whether the user
        // leaves by this button or by the back key.
        setResult(20);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back-key down the result is set and finish is called, and the event is still passed
        // on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(20);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadData(String _pid) {
        new InitMessageDetailTask(_pid).execute();
    }

    class InitMessageDetailTask extends AsyncTask<String, Void, JSONObject> {

        String _pid;

        int _startindex;

        public InitMessageDetailTask(String pid) {
            _pid = pid;
            startProgressDialog(User_MessageDetailActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Any of the three caught exceptions makes the task return null, which onPostExecute
            // reports with an "error" toast.
            try {
                return ApiHelper.UserMessageDetail(getApplicationContext(), _pid);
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
                    if (result.getString("status").equals("1")) {
                        tv_postusername.setText(result.getString("post_user_name"));
                        tv_posttime.setText(result.getString("post_time"));
                        tv_postcontent.setText(Html.fromHtml(result.getString("content")));
                        messageType = result.getString("type");
                        // The reply area is hidden if either condition holds; a type "1" message
                        // hides it even when it comes from another user.
                        if (messageType.equals("1") || result.getString("post_user_name").equals(Utils.get_usermobile(getApplicationContext()))) {
                            layout_btnsend.setVisibility(View.GONE);
                        }
                    } else {
                        toast(result.getString("msg"));
                    }
                } else {
                    toast("error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private String getIntentValue(String paramName) {
        Bundle extras = getIntent().getExtras();
        String value = "";
        if (extras != null) {
            value = extras.getString(paramName);
        }
        return value;
    }

}
