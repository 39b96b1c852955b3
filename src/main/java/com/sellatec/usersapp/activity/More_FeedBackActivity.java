/*
 * Feedback screen: a form with message and mobile fields and a check-mark submit icon, above a
 * paged list of earlier feedback and replies. init wires the views, prefills the mobile field from
 * the stored login config and loads page 1 through InitFeedbackTask. initEvents then connects the
 * submit icon to onClick, which checks both fields and sends them with FeedbackTask. The list
 * pages the same way as the FAQ list: pageIndex, pagesize, datacount and maxpage are shared by
 * loadMoreDate, the scroll handler and the list task.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.FeedbackListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.FeedbackListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:在线反馈页面
 * <p>
 */
public class More_FeedBackActivity extends baseUserActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * The title-bar right icon, used as the submit button and disabled while a submission is
     * pending.
     */
    private ImageView mOkImg;
    private EditText mContentEdit, mMobileEdit;
    private TextView mTitleTv;
    private ListView mListView;
    private View moreView;
    private Button btn_loadmore;
    private FeedbackListAdapter feedbackListAdapter;
    ArrayList<FeedbackListDetail> itemList;
    private int lastVisibleIndex;

    private int pageIndex = 1;
    private int pagesize;
    private int datacount = 0;
    private int maxpage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_feedback);
        // The keyboard stays hidden when the screen opens, even with text fields present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        initEvents();
    }

    private void init() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.feedback);

        mOkImg = (ImageView) findViewById(R.id.right_img);
        mOkImg.setBackgroundResource(R.drawable.check_mark_btn);
        mOkImg.setVisibility(View.VISIBLE);

        mContentEdit = (EditText) findViewById(R.id.content_edit);
        mMobileEdit = (EditText) findViewById(R.id.mobile_number_edit);

        try {
            // The "uname" value from the stored login config fills the mobile field; read errors
            // are only printed and the field stays as laid out.
            String usermobile = FileService.readLoginConfig(getApplicationContext(), "uname");
            mMobileEdit.setText(usermobile);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        mListView = (ListView) findViewById(R.id.feedback_list);
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
        itemList = new ArrayList<FeedbackListDetail>();

        feedbackListAdapter = new FeedbackListAdapter(this, itemList);
        // The footer is added before setAdapter, which older Android versions require.
        mListView.addFooterView(moreView);
        mListView.setAdapter(feedbackListAdapter);
        mListView.setOnScrollListener(this);

        btn_loadmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadMoreDate();
            }
        });

        // The first page load starts here, before initEvents connects the submit icon.
        loadData(pageIndex);
    }

    private void initEvents() {
        mOkImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                // The message is checked before the mobile number; the first empty field shakes,
                // and only when both are non-empty is anything sent.
                if (Utils.isNull(mContentEdit.getText().toString())) {
                    Utils.startShakeAnim(this, mContentEdit);
                } else if (Utils.isNull(mMobileEdit.getText().toString())) {
                    Utils.startShakeAnim(this, mMobileEdit);
                } else {
                    // The argument order, mobile then message, matches params[0] and params[1] in
                    // doInBackground.
                    new FeedbackTask().execute(mMobileEdit.getText().toString(), mContentEdit.getText().toString());
                }
                break;
        }
    }

    public void loadData(int pageindex) {
        new InitFeedbackTask(pageindex).execute();
    }

    private void loadMoreDate() {
        // Same rule as the FAQ list: continue only after a full page, and stop with a no-more-data
        // message once pageIndex passes maxpage.
        if (datacount >= pagesize) {
            pageIndex++;
            if (pageIndex <= maxpage) {
                new InitFeedbackTask(pageIndex).execute();
            } else {
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row, footer included.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Equal to the adapter count only when the footer row is on screen, so loading starts
            // when scrolling stops at the end.
            if (lastVisibleIndex == feedbackListAdapter.getCount() && pageIndex <= maxpage) {
                loadMoreDate();
            }
        }
    }

    @SuppressLint("NewApi")
    class FeedbackTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Runs on the UI thread before the request, so the submit icon is disabled before a second
         * tap can start another task.
         */
        public FeedbackTask() {
            mOkImg.setEnabled(false);
            startProgressDialog(More_FeedBackActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                // Any of the three caught exceptions leaves the result null, which onPostExecute
                // treats as a failed submission.
                result = ApiHelper.FeedBackAdd(getApplicationContext(), params[0], params[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if (result != null) {
                try {
                    // For any status, the server message is shown and the message field is
                    // cleared; only status "0" re-enables the submit icon.
                    toast(result.getString("msg"));
                    mContentEdit.setText("");

                    if (result.getString("status").equals("0")) {
                        mOkImg.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no response, the icon is re-enabled and a submission-failed message is
                // shown; the text is kept for a retry.
                mOkImg.setEnabled(true);
                toast("数据提交失败");
            }
        }
    }


    class InitFeedbackTask extends AsyncTask<String, Void, JSONObject> {

        int _startindex;

        /**
         * Shows the progress dialog and hides the footer on the UI thread before the page fetch
         * starts.
         */
        public InitFeedbackTask(int startindex) {
            _startindex = startindex;
            startProgressDialog(More_FeedBackActivity.this);
            btn_loadmore.setVisibility(View.GONE);
        }

        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            try {
                // Any caught exception is printed and gives a null result.
                result = ApiHelper.FeedBackList(getApplicationContext(), _startindex);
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
            if (result == null) {
                // A failed fetch goes to the base class's pageFailed, whose return value replaces
                // pageIndex.
                pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
                return;
            }
            if (result != null) {
                try {
                    // On status "1" the page is appended; any other status only shows the server
                    // message.
                    if (result.getString("status").equals("1")) {
                        btn_loadmore.setVisibility(View.VISIBLE);

                        // Both values must parse as integers and pagesize must be nonzero.
                        // Example: datacount 7 and pagesize 10 hide the footer, and 7 / 10 + 1
                        // gives a maxpage of 1.
                        pagesize = Integer.parseInt(result.getString("pagesize"));
                        datacount = Integer.parseInt(result.getString("datacount"));
                        if (datacount < pagesize) {// 关闭加载按钮
                            btn_loadmore.setVisibility(View.GONE);
                        }
                        maxpage = datacount / pagesize + 1;

                        JSONArray jarray = result.getJSONArray("list");

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject ob = jarray.getJSONObject(i);
                            FeedbackListDetail bd = new FeedbackListDetail();

                            // Each entry needs all five keys; a missing one throws JSONException,
                            // which keeps the entries already added but skips the refresh.
                            bd.id = ob.getString("id");
                            bd.content = ob.getString("content");
                            bd.replycontent = ob.getString("replycontent");
                            bd.replytime = ob.getString("replytime");
                            bd.addtime = ob.getString("addtime");
                            itemList.add(bd);
                        }
                        feedbackListAdapter.notifyDataSetChanged();
                    } else {
                        toast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
