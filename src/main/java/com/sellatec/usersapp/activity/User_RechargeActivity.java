/*
 * Lets the logged-in user spend card points on a recharge, with a paged help list under the form.
 * onCreate fills the mobile field from the stored login name and locks it. It then starts
 * InitCountTask for the point balance and requests the first list page. The balance decides
 * whether the recharge button works and fixes the amount at startPoint. userRecharge checks the
 * form against that balance before RechargeTask posts it. The list pages through InitFaqClassTask,
 * started from the footer button or by scrolling onto the footer. pageIndex, pagesize, datacount
 * and maxpage are shared between those tasks and the scroll callbacks.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.FaqFunctionListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.FaqListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll listener, so onScroll and onScrollStateChanged can drive
 * loadMoreDate from the list.
 */
public class User_RechargeActivity extends baseUserActivity implements AbsListView.OnScrollListener {
    TextView tv_home_point_count;
    EditText txtUserRechargeMobile;
    EditText txtUserPass;
    EditText txtUserPayPoint;

    Button btnRecharge;

    private ListView mListView;

    private TextView mTitleTv;
    //起始充值点数
    int startPoint = 10000;

    private Button btn_loadmore;
    private View moreView;
    private FaqFunctionListAdapter faqListAdapter;
    /**
     * Index of the last visible list row, footer included, written by onScroll and read by
     * onScrollStateChanged.
     */
    private int lastVisibleIndex;
    ArrayList<FaqListDetail> itemList;
    /**
     * Category sent with the "faq" argument on every help-list page request.
     */
    private String ptype = "49";
    private int pagesize;
    /**
     * 1-based number of the page most recently requested; loadMoreDate raises it before requesting
     * the next page.
     */
    private int pageIndex = 1;
    private int datacount = 0;//服务器端数据总数
    /**
     * Recomputed on each successful page as datacount / pagesize + 1; no page beyond it is
     * requested.
     */
    private int maxpage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //标题
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.unite_point) + getResources().getString(R.string.title_userrecharge));
        //消费卡点数
        tv_home_point_count = (TextView) findViewById(R.id.tv_home_point_count);
        txtUserRechargeMobile = (EditText) findViewById(R.id.txtUserRechargeMobile);
        txtUserPass = (EditText) findViewById(R.id.txtUserPass);
        txtUserPayPoint = (EditText) findViewById(R.id.txtUserPayPoint);
        // If reading the login config throws, setEnabled(false) is skipped. The field then stays
        // empty and editable, so the user has to type the number.
        try {
            txtUserRechargeMobile.setText(FileService.readLoginConfig(this, "uname"));
            txtUserRechargeMobile.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        btnRecharge = (Button) findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    userRecharge();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mListView = (ListView) findViewById(R.id.faq_list);
        //初始化加载更多数据项视图
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
        //列表默认项
        itemList = new ArrayList<FaqListDetail>();
        faqListAdapter = new FaqFunctionListAdapter(this, itemList);
        // The footer is added before setAdapter, because ListView on older Android versions
        // rejects addFooterView once an adapter is set.
        mListView.addFooterView(moreView);
        mListView.setAdapter(faqListAdapter);
        //设置滚动监听事件
        mListView.setOnScrollListener(this);
        //更多按钮绑定事件
        btn_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreDate();
            }
        });

        //每条单据点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row takes position itemList.size(). For example, with 10 items the
                // footer is position 10, so a tap on it opens nothing.
                if (position >= itemList.size()) {
                    return;
                }
                String _pageurl = itemList.get(position).pageurl;
                Intent intent = new Intent(User_RechargeActivity.this, More_FaqDetailActivity.class);
                //给跳转后的页面传递参数
                intent.putExtra("url", _pageurl);
                //启动intent对应的Activity
                User_RechargeActivity.this.startActivity(intent);

            }
        });

        //消费卡点数
        new InitCountTask().execute();
        //列表数据加载
        loadData(pageIndex, ptype);
    }


    @SuppressLint("NewApi")
    class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Failures are swallowed and return null, in which case onPostExecute changes nothing
            // and the count view keeps its layout text.
            JSONObject object = null;
            try {
                object = ApiHelper.GetUserAmountCount(getApplicationContext());
            } catch (IOException e) {

            } catch (JSONException e) {

            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (result.getString("status").equals("1")) {
                        //消费卡数量
                        tv_home_point_count.setText("" + result.getString("pointcount"));
                        // Example: a pointcount of "8000" is below 10000, so the button is
                        // disabled with the shortfall message. A pointcount of "12000" instead
                        // puts 10000 into the pay field and locks it.
                        if (startPoint > Integer.parseInt(result.getString("pointcount"))) {
                            //点数小于起步，无法充值
                            btnRecharge.setEnabled(false);
                            btnRecharge.setText("您的" + getString(R.string.unite_point) + "数量不够，继续努力");
                        } else {
                            txtUserPayPoint.setText("" + startPoint);
                            txtUserPayPoint.setEnabled(false);
                        }
                    } else {
                        // Any status other than "1" only shows the server's msg and leaves the
                        // button enabled.
                        toast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /*
    * 账单金额充值
    * */
    private void userRecharge() throws IOException, JSONException {
        String userpaymobile = txtUserRechargeMobile.getText().toString();
        String userpass = txtUserPass.getText().toString();
        String userpay = txtUserPayPoint.getText().toString();
        // The checks run in this order, and the first that fails shows its toast and stops. Only
        // input that passes all of them reaches RechargeTask.
        if (TextUtils.isEmpty(userpaymobile)) {
            toast("手机号不能为空");
            return;
        }
        if (!Utils.isMobile(userpaymobile)) {
            toast("手机号不是有效手机号码");
            return;
        }
        if (TextUtils.isEmpty(userpass)) {
            toast("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(userpay)) {
            toast("支付" + getString(R.string.unite_point) + "不能为空");
            return;
        }
        if (Integer.parseInt(userpay) < startPoint) {
            toast("支付" + getString(R.string.unite_point) + "不能小于起步价");
            return;
        }
        // Compares the amount with the balance text that InitCountTask displayed. For example,
        // with a balance of 12000 a payment of 10000 passes.
        if (tv_home_point_count.getText() != null && Integer.parseInt(tv_home_point_count.getText().toString()) < Integer.parseInt(userpay)) {
            toast(getString(R.string.unite_point) + "支付超支了");
            return;
        }
        // The argument order (mobile, password, points) matches params[0], params[1] and params[2]
        // in doInBackground.
        new RechargeTask().execute(userpaymobile, userpass, userpay);
    }

    @SuppressLint("NewApi")
    class RechargeTask extends AsyncTask<String, String, JSONObject> {

        public RechargeTask() {

            // The task is constructed on the UI thread inside the click handler, so the dialog is
            // showing before the background call starts.
            startProgressDialog(User_RechargeActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // The points travel to the task as a string and are parsed back to an int here for
                // the API call.
                return ApiHelper.UserRechargeAdd(getApplicationContext(),
                        params[0], params[1], Integer.parseInt(params[2]));
            } catch (NumberFormatException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // Reached whenever one of the caught exceptions occurred; onPostExecute reports null
            // as a failed submission.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();

            if (result != null) {
                try {
                    // The server's msg is shown on both success and failure; only status "1" moves
                    // on to the recharge records screen.
                    toast(result.getString("msg"));
                    if (result.getString("status").equals("1")) {
                        //成功后跳转充值记录
                        Utils.launchActivity(getApplicationContext(), User_RechargeListActivity.class);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                toast("数据提交失败");
            }
        }

    }


    /**
     * Each call builds a new task because an AsyncTask instance can execute only once.
     */
    public void loadData(int pageindex, String _ptype) {
        new InitFaqClassTask(pageindex, _ptype).execute();
    }

    //加载更多数据
    private void loadMoreDate() {
        // Example: pagesize 10 and datacount 25 give maxpage 3. Starting from page 1, two calls
        // request pages 2 and 3. The next call raises pageIndex to 4, which exceeds maxpage, so it
        // toasts and hides the button. When datacount is below pagesize the call does nothing.
        if (datacount >= pagesize) {//有数据返回时执行加载更多数据
            pageIndex++;
            if (pageIndex <= maxpage) {
                new InitFaqClassTask(pageIndex, ptype).execute();
            } else {
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each task keeps the page number it asked for, so a failed response can be matched to that
     * page when pageIndex is adjusted.
     */
    class InitFaqClassTask extends AsyncTask<String, Void, JSONObject> {
        int _startindex;
        String _ptype;

        public InitFaqClassTask(int startindex, String ptype) {
            _startindex = startindex;
            _ptype = ptype;
            // The constructor runs on the UI thread. Hiding the footer button here blocks repeat
            // taps until a status "1" response shows it again; a failed later page shows it again
            // too.
            startProgressDialog(User_RechargeActivity.this);
            btn_loadmore.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return ApiHelper.FaqList(getApplicationContext(), "faq", _ptype, _startindex);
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
            if (result == null) {
                // pageFailed receives the task's own page and the current pageIndex, and its
                // return value becomes the new pageIndex.
                pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
                return;
            }
            try {
                if (result != null) {
                    if (result.getString("status").equals("1")) {
                        // The button is shown first and hidden again just below when this response
                        // signals there is nothing further to load.
                        btn_loadmore.setVisibility(View.VISIBLE);
                        pagesize = Integer.parseInt(result.getString("pagesize"));
                        datacount = Integer.parseInt(result.getString("datacount"));
                        if (datacount < pagesize) {//没有更多数据了
                            btn_loadmore.setVisibility(View.GONE);
                        }
                        // Example: datacount 25 and pagesize 10 give 25 / 10 + 1 = 3; datacount 20
                        // also gives 3.
                        maxpage = datacount / pagesize + 1;
                        //帮助列表
                        JSONArray jarray = result.getJSONArray("list");
                        //转换为FaqListDetail对象集合
                        for (int i = 0; i < jarray.length(); i++) {
                            //数组里面的对象
                            JSONObject ob = jarray.getJSONObject(i);
                            FaqListDetail bd = new FaqListDetail();
                            bd.faqid = ob.getString("id");
                            bd.title = ob.getString("title");
                            bd.pageurl = ob.getString("pageurl");
                            bd.addtime = ob.getString("addtime");
                            // Rows are appended rather than replaced, so itemList accumulates
                            // every loaded page in request order.
                            itemList.add(bd);
                        }
                        //通知listview刷新数据
                        faqListAdapter.notifyDataSetChanged();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 3 with 8 rows visible gives 3 + 8 - 1 = 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    //    自定义列表更多按钮触发方法
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断滑动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleIndex == faqListAdapter.getCount()) && pageIndex <= maxpage) {

            // This runs when scrolling stops with the footer as the last visible row. With 10
            // adapter items the footer is row 10, so lastVisibleIndex must equal getCount(); the
            // footer is the reason it is not getCount() - 1.
            loadMoreDate();
        }
    }

}
