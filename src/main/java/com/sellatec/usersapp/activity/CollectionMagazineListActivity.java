/*
 * Lists magazines in a pull-to-refresh list, fetched one page at a time from the server. Resuming
 * clears the list and reloads from page one; pulling down clears it and reloads every page up to
 * the current one, while pulling up or reaching the list's end when idle asks for the next page.
 * Each page request runs in InitMagazineClassTask, which appends parsed items to the shared
 * itemList and updates pagesize, datacount and maxpage from the response. Those fields decide
 * whether more pages are requested and whether the load-more button shows.
 */
package com.sellatec.usersapp.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.MagazineListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.MagazineListDetail;
import com.sellatec.usersapp.view.PullToRefreshLayout;
import com.sellatec.usersapp.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionMagazineListActivity extends baseActivity implements AbsListView.OnScrollListener {

    public static final String LOGTAG = "CollectionMagazineListActivity";
    private PullableListView mListView;
    /**
     * One-based number of the latest page requested; reset to 1 on resume and stepped back when
     * that page fails to load.
     */
    private int pageIndex = 1;
    private int pagesize;
    private int datacount = 0;
    /**
     * Derived in onPostExecute as datacount / pagesize + 1.
     */
    private int maxpage = 1;
    private View moreView;
    private int lastVisibleIndex;
    private Button btn_loadmore;
    private TextView mTitleTv;

    /**
     * Counts finished page tasks; the progress dialog is shown and hidden only while it is still
     * 0.
     */
    private int loadFlag = 0;

    ArrayList<MagazineListDetail> itemList;

    private PullToRefreshLayout refresh_view;
    private MagazineListAdapter magazineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_magazine_list);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("商讯杂志");

        // 下拉刷新区
        moreView = getLayoutInflater().inflate(R.layout.moredata_wood, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new MyListener());

        mListView = (PullableListView) findViewById(R.id.magazine_list);

        itemList = new ArrayList<MagazineListDetail>();

        magazineAdapter = new MagazineListAdapter(this, itemList, this);
        mListView.setAdapter(magazineAdapter);

        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute("CollectionMagazineListActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting over from page one on each resume keeps the list from holding duplicate
        // entries.
        pageIndex = 1;
        itemList.clear();
        magazineAdapter.notifyDataSetChanged();

        loadData(pageIndex);

    }

    /**
     * Page 1 needs one task; a higher page starts one task per page at once, for example 3 starts
     * tasks for pages 1, 2 and 3, and each appends its items when it finishes.
     */
    public void loadData(int pageindex) {
        Log.d(LOGTAG, pageindex + "");

        // 第1页不用循环
        if (pageindex == 1) {
            InitMagazineClassTask magazineclasstask = new InitMagazineClassTask(pageindex);
            magazineclasstask.execute();
        } else {
            // 加载前面的页面数据
            for (int i = 1; i < pageindex + 1; i++) {
                InitMagazineClassTask magazineclasstask = new InitMagazineClassTask(i);
                magazineclasstask.execute();
            }
        }
    }

    /**
     * Advances only when the last response's datacount is at least its pagesize. For example
     * pagesize 10 and datacount 25 give maxpage 3, so stepping from page 3 to 4 shows the
     * no-more-data toast and hides the button.
     */
    private void loadMoreData() {
        if (datacount >= pagesize) {
            pageIndex++;
            if (pageIndex <= maxpage) {
                InitMagazineClassTask magazineclasstask = new InitMagazineClassTask(pageIndex);
                magazineclasstask.execute();
            } else {
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example first visible row 5 with 10 rows visible gives index 14.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested only once scrolling stops and the last visible index equals
        // the adapter count.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == magazineAdapter.getCount()) {
            if (pageIndex <= maxpage) {
                loadMoreData();
            }
        }
    }

    class InitMagazineClassTask extends AsyncTask<String, Void, JSONObject> {
        int _startindex;

        /**
         * Runs on the caller's thread, so the dialog shows before the request is sent.
         */
        public InitMagazineClassTask(int startindex) {
            _startindex = startindex;
            if (loadFlag == 0)
                startProgressDialog(CollectionMagazineListActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return ApiHelper.MagazineList(getApplicationContext(), _startindex);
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

            if (loadFlag == 0)
                stopProgressDialog();
            // Counted whether the request succeeded or failed.
            loadFlag++;
            if (result == null) {
                toast("数据加载失败");
                // Stepping back only when this task was for the latest requested page above 1 lets
                // the next load-more ask for that page again; for example page 3 failing sets
                // pageIndex to 2.
                if (_startindex > 1 && _startindex == pageIndex) {
                    pageIndex = _startindex - 1;
                }
                return;
            }
            try {
                if (result != null) {
                    // Only a status of "1" changes the list; any other status is ignored without a
                    // message.
                    if (result.getString("status").equals("1")) {
                        btn_loadmore.setVisibility(View.VISIBLE);
                        pagesize = Integer.parseInt(result.getString("pagesize"));
                        datacount = Integer.parseInt(result.getString("datacount"));
                        if (datacount < pagesize) {
                            // 数据量小于分页数，不显示更多按钮
                            btn_loadmore.setVisibility(View.GONE);
                        }
                        // For example datacount 25 and pagesize 10 give 25 / 10 + 1 = 3 pages.
                        maxpage = datacount / pagesize + 1;

                        JSONArray jarray = result.getJSONArray("list");
                        // Items are appended in response order; a missing key throws a
                        // JSONException, caught below, and items added before it stay in the list.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject ob = jarray.getJSONObject(i);
                            MagazineListDetail bd = new MagazineListDetail();
                            bd.subtitle = ob.getString("subtitle");
                            bd.addtime = ob.getString("addtime");
                            bd.id = ob.getString("id");
                            bd.logo = ob.getString("logo");
                            bd.title = ob.getString("title");
                            bd.pagesurl = ob.getString("pagesurl");
                            bd.shareurl = ob.getString("shareurl");
                            bd.pointcount = ob.getString("pointcount");
                            bd.istag = ob.getString("istag");
                            bd.linkurl = ob.getString("linkurl");
                            bd.subcount = ob.getInt("subcount");

                            itemList.add(bd);
                        }
                        // The empty placeholder is made visible here but never hidden again in
                        // this class.
                        if (itemList.size() == 0) {
                            findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
                        }
                        magazineAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            itemList.clear();
            magazineAdapter.notifyDataSetChanged();
            loadData(pageIndex);
            refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // loadmoreFinish is likewise reported right away, whether or not a page request was
            // started.
            loadMoreData();
            refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }
}
