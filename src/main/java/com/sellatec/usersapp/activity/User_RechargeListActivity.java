/*
 * Shows the user's recharge records as a paged list. onCreate reads the "ptype" extra, builds the
 * list with a load-more footer and requests page 1 through InitTask. It also starts
 * InitAppParamsTask with the tips view and LOGTAG. Each successful InitTask appends its page to
 * itemList and refreshes the adapter. The footer button and scrolling onto the footer both go
 * through loadMoreDate. That method relies on the pageIndex, pagesize, datacount and maxpage
 * values left by the last successful response. A successful response that leaves itemList empty
 * shows the layout_none view.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.RechargeListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.RechargeListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 */
@SuppressLint("NewApi")
public class User_RechargeListActivity extends baseUserActivity implements AbsListView.OnScrollListener {

    public static String LOGTAG = "User_RechargeListActivity";
    /**
     * Extra key read by getIntentValue in onCreate to fill ptype.
     */
    public static String PARAMS_TAG = "ptype";//分类ID

    private String ptype = "";
    //充值记录列表
    private ListView mListView;
    private Button btn_loadmore;
    private View moreView;
    private RechargeListAdapter pointAdapter;
    /**
     * Index of the last visible row, footer included, written by onScroll and compared with the
     * adapter count when scrolling stops.
     */
    private int lastVisibleIndex;
    ArrayList<RechargeListDetail> itemList;
    private TextView mTitleTv;
    private int pagesize;
    private int pageIndex = 1;
    private int datacount = 0;//服务器端数据总数
    /**
     * Set from each successful response as datacount / pagesize + 1; loadMoreDate stops at this
     * page.
     */
    private int maxpage = 1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内容视图
        setContentView(R.layout.activity_user_recharge_list);
        //标题
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_userrechargelist));
        //取母页面参数
        ptype = getIntentValue(PARAMS_TAG);
        //初始化页面
        initView();
        // Only page 1 is requested here; later pages come from loadMoreDate.
        loadData(pageIndex, ptype);

        //提示语
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }

    /*
* 初始化页面
* */
    private void initView() {
        //充值记录列表
        mListView = (ListView) findViewById(R.id.userrecharge_list);
        //初始化加载更多数据项视图
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
        //列表默认项
        itemList = new ArrayList<RechargeListDetail>();
        pointAdapter = new RechargeListAdapter(this, itemList);
        // The footer is added before setAdapter, so it gets the row position just after the last
        // record.
        mListView.addFooterView(moreView);
        mListView.setAdapter(pointAdapter);
        //设置滚动监听事件
        mListView.setOnScrollListener(this);
        //更多按钮绑定事件
        btn_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreDate();
            }
        });
    }

    /*
    * 加载充值记录列表数据
    * */
    public void loadData(int pageindex, String _ptype) {
        new InitTask(pageindex).execute(ptype);
    }


    //加载更多数据
    private void loadMoreDate() {
        // Example: pagesize 20 and datacount 45 give maxpage 3. Calls request pages 2 and 3, and
        // the following call toasts and hides the footer button. A datacount below pagesize makes
        // the call do nothing.
        if (datacount >= pagesize) {//有数据返回时执行加载更多数据
            pageIndex++;
            if (pageIndex <= maxpage) {
                new InitTask(pageIndex).execute(ptype);
            } else {
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row here, so with 10 records and the footer in view this reaches
        // 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    //    自定义列表更多按钮触发方法
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断滑动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lastVisibleIndex == pointAdapter.getCount()) && pageIndex <= maxpage) {

            // Loads the next page only when scrolling has stopped and the footer is the last
            // visible row, that is when lastVisibleIndex equals the adapter count.
            loadMoreDate();
        }
    }

    /*
   * 取母页面参数
   * */
    private String getIntentValue(String paramName) {
        //取父级页面传参值
        Bundle bundle = getIntent().getExtras();
        // Returns "" when the intent carries no extras. Bundle.getString returns null when the
        // extras lack the key.
        return bundle != null ? bundle.getString(paramName) : "";
    }

    /**
     * Each instance remembers which page it fetches, so a null result can be handed to pageFailed
     * together with the current pageIndex.
     */
    class InitTask extends AsyncTask<String, Void, JSONObject> {
        int _startindex;

        public InitTask(int startindex) {
            _startindex = startindex;
            // The constructor runs on the UI thread: it shows the dialog and hides the footer
            // button, which becomes visible again after a status "1" response or a failed later page.
            startProgressDialog(User_RechargeListActivity.this);
            btn_loadmore.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return ApiHelper.UserRechargeList(getApplicationContext(), _startindex);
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
                // The value returned by pageFailed replaces pageIndex, so the next loadMoreDate
                // call counts from it.
                pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
                return;
            }
            try {
                if (result != null) {
                    if (result.getString("status").equals("1")) {
                        btn_loadmore.setVisibility(View.VISIBLE);
                        pagesize = Integer.parseInt(result.getString("pagesize"));
                        datacount = Integer.parseInt(result.getString("datacount"));
                        if (datacount < pagesize) {//没有更多数据了
                            btn_loadmore.setVisibility(View.GONE);
                        }
                        // Example: datacount 45 and pagesize 20 give 45 / 20 + 1 = 3.
                        maxpage = datacount / pagesize + 1;
                        //充值记录列表
                        JSONArray jarray = result.getJSONArray("list");
                        //转换为RechargeListDetail对象集合
                        for (int i = 0; i < jarray.length(); i++) {
                            //数组里面的对象
                            JSONObject ob = jarray.getJSONObject(i);
                            RechargeListDetail bd = new RechargeListDetail();
                            bd.point = ob.getString("point");
                            bd.isrecharge = ob.getString("isrecharge");
                            bd.addtime = ob.getString("addtime");
                            bd.mobile = ob.getString("mobile");
                            // Records are appended, so the list grows page by page in the order
                            // the responses arrive.
                            itemList.add(bd);
                        }
                        // Checked after appending, so layout_none appears only when no record has
                        // been loaded by any successful page.
                        if (itemList.size() == 0) {
                            findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
                        }
                        //通知listview刷新数据
                        pointAdapter.notifyDataSetChanged();

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
}
