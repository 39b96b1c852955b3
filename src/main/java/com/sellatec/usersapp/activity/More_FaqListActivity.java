/*
 * Shows a paged list of FAQ entries for the type in the "ptype" extra and opens the chosen entry's
 * page in More_FaqDetailActivity. initView builds the list with a load-more footer, and onCreate
 * starts the first page through InitFaqClassTask. The task fetches a page in the background and,
 * on the UI thread, appends its entries and updates pagesize, datacount and maxpage. Later pages
 * come from the footer button or from scrolling to the footer, both through loadMoreDate. A result
 * code of 20 from another screen changes the type, clears the list and reloads page 1.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.FaqListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.FaqListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:常见问题列表页面
 * <p>
 */
@SuppressLint("NewApi")
public class More_FaqListActivity extends baseUserActivity implements AbsListView.OnScrollListener {

    private ListView mListView;
    private View moreView;
    private Button btn_loadmore;
    private FaqListAdapter faqListAdapter;
    ArrayList<FaqListDetail> itemList;
    /**
     * Position of the last visible row, footer included, as set by onScroll.
     */
    private int lastVisibleIndex;
    private TextView mTitleTv;
    private ImageView right_img;

    /**
     * One-based number of the last page requested; loadMoreDate advances it before each further
     * fetch.
     */
    private int pageIndex = 1;
    private int pagesize;
    private int datacount = 0;
    /**
     * Derived in onPostExecute from datacount and pagesize; it bounds how far loadMoreDate and the
     * scroll handler page.
     */
    private int maxpage = 1;

    public static String PARAMS_TAG = "ptype";
    private String ptype = "";
    public static String LOGTAG = "More_FaqListActivity";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_faq_list);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_faqlist));

        right_img = (ImageView) findViewById(R.id.right_img);
        right_img.setBackgroundResource(R.drawable.title_bar_action_selector);
        right_img.setVisibility(View.VISIBLE);

        // An empty string when the activity has no extras.
        ptype = getIntentValue(PARAMS_TAG);

        initView();
        loadData(pageIndex, ptype);
        // Started after the first page load; it is given the page tips text view and this screen's
        // log tag.
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 20) {
            // The new type comes from the returned extras, or is empty without them; the list is
            // emptied before page 1 is fetched for it.
            ptype = data.getExtras() != null ? data.getExtras().getString(PARAMS_TAG) : "";
            itemList.clear();
            faqListAdapter.notifyDataSetChanged();
            loadData(1, ptype);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.faq_list);
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
        itemList = new ArrayList<FaqListDetail>();

        faqListAdapter = new FaqListAdapter(this, itemList);
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        mListView.addFooterView(moreView);
        mListView.setAdapter(faqListAdapter);
        mListView.setOnScrollListener(this);

        btn_loadmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadMoreDate();
            }
        });

        // 右侧图标点击事件
        right_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent popNewsIntent = new Intent(More_FaqListActivity.this, PopDialog_NewsTypeActivity.class);
                startActivityForResult(popNewsIntent, 100);
            }
        });
        // Overrides the VISIBLE set in onCreate, so the icon and its type picker stay hidden.
        right_img.setVisibility(View.GONE);
        //查看faq信息
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Positions at or past the entry count belong to the footer row and are ignored.
                if (position >= itemList.size()) {
                    return;
                }
                String _pageurl = itemList.get(position).pageurl;
                Intent intent = new Intent(More_FaqListActivity.this, More_FaqDetailActivity.class);
                intent.putExtra(More_FaqDetailActivity.URL, _pageurl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void back_Click(View v) {
        // The caller gets Keys.FaqListCode as the result on both the title-bar back and the
        // hardware back key.
        setResult(Keys.FaqListCode);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action finishes; the event is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(Keys.FaqListCode);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadData(int pageindex, String _ptype) {
        new InitFaqClassTask(pageindex, _ptype).execute();
    }

    private void loadMoreDate() {
        // Paging continues only if the last page reported datacount of at least pagesize. Example:
        // with maxpage 3 and pageIndex 3, pageIndex becomes 4, which exceeds 3, so the
        // no-more-data message shows and the footer is hidden.
        if (datacount >= pagesize) {
            pageIndex++;
            if (pageIndex <= maxpage) {
                new InitFaqClassTask(pageIndex, ptype).execute();
            } else {
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 5 with 6 rows on screen gives 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The footer sits at position getCount(), one past the last adapter row, so this fires
            // when scrolling stops with the footer on screen.
            if (lastVisibleIndex == faqListAdapter.getCount() && pageIndex <= maxpage) {
                loadMoreDate();
            }
        }
    }

    private String getIntentValue(String paramName) {
        Bundle extras = getIntent().getExtras(); //Bundle是一个数据的载体，它做为Intent的一部分，在两个组件之前传递数据
        // A Bundle without the key yields null, not the empty string.
        return extras != null ? extras.getString(paramName) : "";
    }

    /**
     * The constructor runs on the calling UI thread, showing the progress dialog and hiding the
     * footer before the background fetch starts.
     */
    class InitFaqClassTask extends AsyncTask<String, Void, JSONObject> {

        int _startindex;
        String _ptype;

        public InitFaqClassTask(int startindex, String ptype) {
            _startindex = startindex;
            _ptype = ptype;
            startProgressDialog(More_FaqListActivity.this);
            btn_loadmore.setVisibility(View.GONE);
        }

        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            try {
                // Any of the three caught exceptions is printed and leaves the result null for
                // onPostExecute.
                result = ApiHelper.FaqList(getApplicationContext(), "faq", _ptype, _startindex);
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
                // A failed fetch goes to the base class's pageFailed, whose return value becomes
                // the new pageIndex.
                pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
                return;
            }
            try {
                // Only status "1" is handled; on any other status the button stays hidden and
                // the list is unchanged.
                if (result != null && result.getString("status").equals("1")) {
                    btn_loadmore.setVisibility(View.VISIBLE);

                    // Both values must parse as integers, and pagesize must be nonzero for the
                    // division below; neither ArithmeticException nor NumberFormatException is
                    // caught here.
                    pagesize = Integer.parseInt(result.getString("pagesize"));
                    datacount = Integer.parseInt(result.getString("datacount"));
                    if (datacount < pagesize) {// 关闭加载按钮
                        btn_loadmore.setVisibility(View.GONE);
                    }
                    // Integer division plus one: datacount 25 and pagesize 10 give 25 / 10 + 1 =
                    // 3.
                    maxpage = datacount / pagesize + 1;

                    // A non-empty type name from the server replaces the default title.
                    if (!Utils.isNull(result.getString("typename"))) {
                        mTitleTv.setText(result.getString("typename"));
                    }

                    JSONArray jarray = result.getJSONArray("list");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject ob = jarray.getJSONObject(i);
                        FaqListDetail bd = new FaqListDetail();
                        // Each entry needs all four keys; a missing key throws JSONException,
                        // which keeps the entries already added but skips the adapter refresh.
                        bd.faqid = ob.getString("id");
                        bd.title = ob.getString("title");
                        bd.pageurl = ob.getString("pageurl");
                        bd.addtime = ob.getString("addtime");
                        itemList.add(bd);
                    }
                    faqListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
