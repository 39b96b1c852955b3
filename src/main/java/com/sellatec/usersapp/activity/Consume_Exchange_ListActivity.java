/*
 * Lists exchangeable products page by page from ApiHelper.ExchangeList, filtered by category
 * (ptype), point range (ppoint) and sort order (porderby). onCreate wires the views and starts
 * InitClassTask, which fills the left category list and builds the three PopMenu selectors;
 * onResume then fetches the point balance with InitCountTask and reloads the list. Every filter
 * change clears itemList, resets pageIndex to 1 and calls loadData, whose InitExchangeListTask
 * instances append rows to itemList, the list shared with exchangeAdapter. The paging values
 * pagesize, datacount and maxpage come from the latest successful response and drive loadMoreDate.
 * The popup menus and leftListViewAdapter are created only inside InitClassTask.onPostExecute.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.ExchangeListAdapter;
import com.sellatec.usersapp.adapter.LeftListViewAdapter;
import com.sellatec.usersapp.adapter.LeftsubListViewAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.ExchangeListDetail;
import com.sellatec.usersapp.model.ListViewLeftModel;
import com.sellatec.usersapp.model.SubModel;
import com.sellatec.usersapp.view.PopMenu;
import com.sellatec.usersapp.view.PullToRefreshLayout;
import com.sellatec.usersapp.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll listener: the scroll callbacks below record the last visible row
 * and can trigger paging, while the interface onClick at the end has an empty body and real clicks
 * go to anonymous listeners.
 */
public class Consume_Exchange_ListActivity extends baseActivity implements
        OnScrollListener, OnClickListener {
    public static String LOGTAG = "Consume_Exchange_ListActivity";
    /**
     * Intent extra keys read in onCreate through getIntentValue: the starting category id and a
     * name that replaces the screen title.
     */
    public static final String PARAMS_TYPEID = "type";
    public static final String PARAMS_TYPENAME = "typename";
    
    private PullableListView mListView;
    private Button btn_loadmore;
    private Context context;
    ArrayList<ExchangeListDetail> itemList;
    private ExchangeListAdapter exchangeAdapter;
    private ListView LeftList;
    private LeftListViewAdapter leftListViewAdapter;
    private LeftsubListViewAdapter leftsubListViewAdapter;
    private PullToRefreshLayout refresh_view;
    private ImageView backsub_img;
    LinearLayout layout_point_sel, layout_orderby_sel;
    TextView tv_class_sel, tv_point_sel, tv_orderby_sel;
    private LinearLayout LL_user_manager,LL_left_view;
    private TextView mTitleTv,tv_home_point_count;;
    private View moreView;
    private View darkView;
    ArrayList<ListViewLeftModel> leftModels;
    private PopMenu popMenu_class, popMenu_point, popMenu_orderby;
    private JSONArray jsonArray_class, jsonArray_point, jsonArray_orderby;
    /**
     * Query state sent with each request; ptype goes to both the class and list APIs, psubtype is
     * set only by the sub-category popup, and porderby and ppoint stay empty until an item in
     * their popup is chosen.
     */
    private String ptype = "", ptypename="", psubtype="", porderby = "", ppoint = "";
    /**
     * pageIndex is the 1-based page most recently requested; datacount, pagesize and maxpage are
     * overwritten by every successful list response.
     */
    private int pageIndex = 1;
    private int datacount = 0, maxpage = 1,pagesize;
    private long userValidPoint = 0;
    /**
     * subModels collects every sub-category from the class response with its parentid;
     * subModelssub is refilled in place with the children of the chosen top-level category and
     * backs leftsubListViewAdapter.
     */
    private ArrayList<SubModel> subModels = new ArrayList<SubModel>();
    private ArrayList<SubModel> subModelssub = new ArrayList<SubModel>();
    /**
     * True while LeftList shows top-level categories and false once it has switched to
     * sub-categories; popMenu_classItemClickListener branches on it.
     */
    private Boolean flag = true;
    private int lastVisibleIndex;
	/**
	 * Counts finished list tasks; the progress dialog is started and stopped only while it is 0,
	 * so it appears only for tasks created before the first list response arrives.
	 */
	private int loadFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consume_exchange_list);

        context = this;
        
        // getIntentValue returns "" without extras and Bundle.getString returns null for a missing
        // key; whenever Utils.isNull reports no value, ptype becomes "0", the same value the back
        // button restores.
        ptype = getIntentValue(PARAMS_TYPEID);
        ptypename = getIntentValue(PARAMS_TYPENAME);
        ptype = (!Utils.isNull(ptype)) ? ptype : "0";//默认获取全部,入口根据具体类型加载
       
        LL_user_manager = (LinearLayout) findViewById(R.id.LL_user_manager);
        
        refresh_view = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        refresh_view.setOnRefreshListener(new MyListener());
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.function_exchange);
        backsub_img = (ImageView) findViewById(R.id.backsub_img);
        // Returns from sub-categories to the top level: swaps the top-level adapter back in,
        // selects its first row, resets ptype to "0", reloads page 1 and sets flag so the next
        // left-list tap is treated as a top-level choice again.
        backsub_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftList.setAdapter(leftListViewAdapter);
                leftListViewAdapter.setSelectItem(0);
                leftListViewAdapter.notifyDataSetChanged();

                // The list is cleared before loading because tasks append, so rows of the old
                // category would otherwise stay above the new ones.
                itemList.clear();
                exchangeAdapter.notifyDataSetChanged();
                pageIndex = 1;
                ptype = "0";
                loadData(pageIndex, ptype,ppoint, porderby);

                flag = true;
                backsub_img.setVisibility(View.GONE);
            }
        });
        LL_left_view = (LinearLayout) findViewById(R.id.LL_left_view);
        // subModelssub is filled in place later, so this one adapter shows the children of
        // whichever category is chosen.
        leftsubListViewAdapter = new LeftsubListViewAdapter(context, subModelssub,
                LeftList);

        if(!Utils.isNull(ptypename)){
       	 mTitleTv.setText(ptypename);
        }
        tv_home_point_count = (TextView) findViewById(R.id.tv_home_point_count);
        
        mListView = ((PullableListView) findViewById(R.id.exchange_list));
        LeftList = (ListView) findViewById(R.id.LeftList);
        
        leftModels = new ArrayList<ListViewLeftModel>();
        // LeftList shares its click listener with the class popup, so a position here must index
        // leftModels and the popup's items in the same order; both are built from the same "list"
        // array.
        LeftList.setOnItemClickListener(popMenu_classItemClickListener);

        darkView = findViewById(R.id.main_darkview);
        // btn_loadmore lives in the inflated moredata layout.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
        itemList = new ArrayList<ExchangeListDetail>();
        // The adapter works on itemList itself, so every task that appends to itemList must call
        // notifyDataSetChanged for rows to appear.
        exchangeAdapter = new ExchangeListAdapter(this, itemList);
        mListView.setAdapter(exchangeAdapter);
        btn_loadmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreDate();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(Consume_Exchange_ListActivity.this,
                        Consume_Exchange_DetailActivity.class);

                // The detail screen receives id, title and pic at indices 0, 1 and 2 of one
                // ArrayList under PARAMS_PROINFO.
                ArrayList<String> getproinfo = new ArrayList<String>();
                getproinfo.add(0, itemList.get(position).id);
                getproinfo.add(1, itemList.get(position).title);
                getproinfo.add(2, itemList.get(position).pic);

                intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO,
                        getproinfo);
                startActivityForResult(intent, 100);
            }
        });
        // Empty until InitClassTask replaces them with the arrays from the class response.
        jsonArray_class = new JSONArray();
        jsonArray_point = new JSONArray();
        jsonArray_orderby = new JSONArray();

        layout_point_sel = (LinearLayout) findViewById(R.id.layout_point_sel);
        layout_orderby_sel = (LinearLayout) findViewById(R.id.layout_orderby_sel);
        tv_class_sel = (TextView) findViewById(R.id.tv_class_sel);
        tv_point_sel = (TextView) findViewById(R.id.tv_point_sel);
        tv_orderby_sel = (TextView) findViewById(R.id.tv_orderby_sel);
        // Both selector rows share one listener that dispatches on view id; the popups it opens
        // are null until InitClassTask succeeds.
        layout_point_sel.setOnClickListener(wellClick());
        layout_orderby_sel.setOnClickListener(wellClick());

        //加载分类
        new InitClassTask().execute();
        
        //加载提示信息
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }

    /**
     * Runs after onCreate and again when returning from the detail screen; it reloads with the
     * current pageIndex, so after paging to page 3 it requests pages 1, 2 and 3 again.
     */
    protected void onResume() {
        super.onResume();

        // 获取积分余额
        new InitCountTask().execute();

        itemList.clear();
        exchangeAdapter.notifyDataSetChanged();
        loadData(pageIndex,ptype,ppoint, porderby);
    }
    
    /**
     * Page 1 starts a single task; a larger pageindex starts one task per page from 1 up to
     * pageindex, for example three tasks for pages 1, 2 and 3, and each appends its rows to
     * itemList when it completes.
     */
    void loadData(int pageindex,String _ptype,String _point, String _porderby){    
    	Log.d(LOGTAG,"PageIndex=" + pageindex);
    	if(pageindex==1){
    		new InitExchangeListTask(pageindex,_ptype,_point, _porderby).execute();
    	}else{
    		for (int i = 1; i < pageindex+1; i++) {
    			new InitExchangeListTask(i,_ptype,_point, _porderby).execute();	
			}
    	}    	
    }

    /**
     * Acts only when the last response reported datacount of at least pagesize. Before any
     * response both are 0, so pageIndex goes from 1 to 2, exceeds maxpage of 1, and the button is
     * hidden. With datacount 25 and pagesize 10, maxpage is 3, so pages 2 and 3 load and the next
     * call hides the button.
     */
    private void loadMoreDate() {
        if (datacount >= pagesize) {
            pageIndex++;
            if (pageIndex <= maxpage) {    
                new InitExchangeListTask(pageIndex,ptype,ppoint, porderby).execute();
            } else {        
                toast("没有更多数据了");
                btn_loadmore.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen; onScrollStateChanged compares it with the adapter
        // count.
        this.lastVisibleIndex = (firstVisibleItem + visibleItemCount - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scrollState of 0 is the idle state, so paging is checked only once scrolling stops.
        if ((scrollState == 0)
                && (this.lastVisibleIndex == this.exchangeAdapter.getCount())
                && (pageIndex <= maxpage)) {
            loadMoreDate();
        }
    }

    /**
     * 下拉刷新 上拉加载更多
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            itemList.clear();
            exchangeAdapter.notifyDataSetChanged();
            loadData(pageIndex,ptype,ppoint, porderby);
            refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载更多操作
            loadMoreDate();
            // The load-more gesture uses the same paging rules as the button, and its finish call
            // also runs before the request completes.
            refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    /**
     * 排序设置
     */
    OnItemClickListener popMenu_orderbyItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The popup item's value becomes the sort parameter; the search restarts at page 1
            // with the current category and point filters.
            porderby = popMenu_orderby.getItemTitleValue(position);

            popMenu_orderby.setItemPosition(position);
            popMenu_orderby.setItemTitleText(tv_orderby_sel, position);
            popMenu_orderby.dismiss();
            itemList.clear();
            exchangeAdapter.notifyDataSetChanged();
            pageIndex = 1;
            loadData(1,ptype,ppoint, porderby);
        }
    };

    /**
     * 积分设置
     */
    OnItemClickListener popMenu_pointItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The chosen point range becomes the point parameter, and the list restarts at page 1
            // with the current category and sort.
            ppoint = popMenu_point.getItemTitleValue(position);

            popMenu_point.setItemPosition(position);
            popMenu_point.setItemTitleText(tv_point_sel, position);
            popMenu_point.dismiss();
            itemList.clear();
            exchangeAdapter.notifyDataSetChanged();
            pageIndex = 1;
            loadData(1,ptype,ppoint, porderby);
        }
    };

    /**
     * 分类设置
     */
    OnItemClickListener popMenu_classItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Top-level branch: selects the category and gathers from subModels the children whose
            // parentid equals its id. If any exist, LeftList switches to the sub adapter with the
            // first child highlighted and titled, and flag turns false. The list still loads with
            // the parent's ptype; a child's id is used only after the user taps a child.
            if (flag) {
                backsub_img.setVisibility(View.GONE);

                leftListViewAdapter.setSelectItem(position);
                leftListViewAdapter.notifyDataSetInvalidated();
                mTitleTv.setText(leftModels.get(position).getTitle());

                // Works only after InitClassTask has created popMenu_class, whose positions match
                // leftModels because both come from the "list" array.
                ptype = popMenu_class.getItemTitleValue(position);
                ptypename = popMenu_class.getItemTitleNameValue(position);
                
                popMenu_class.getItemSubTitleCount(position);
                subModelssub.clear();
                for (int i = 0; i < subModels.size(); i++) {

                    if (leftModels.get(position).getId()
                            .equals(subModels.get(i).parentid)) {
                        subModelssub.add(subModels.get(i));
                    }
                }
                if (subModelssub.size() > 0) {
                    backsub_img.setVisibility(View.VISIBLE);

                    LeftList.setAdapter(leftsubListViewAdapter);
                    leftsubListViewAdapter.notifyDataSetChanged();
                    leftsubListViewAdapter.setSelectItem(0);
                    leftsubListViewAdapter.notifyDataSetChanged();
                    mTitleTv.setText(subModelssub.get(0).titles);

                    flag = false;
                }
                popMenu_class.setRightListVisible(position, View.GONE);
                popMenu_class.setItemPosition(position);
                popMenu_class.dismiss();
                itemList.clear();
                exchangeAdapter.notifyDataSetChanged();
                pageIndex = 1;
                loadData(1,ptype,ppoint, porderby);
            } else {
                backsub_img.setVisibility(View.VISIBLE);

                leftsubListViewAdapter.setSelectItem(position);
                leftsubListViewAdapter.notifyDataSetChanged();
                mTitleTv.setText(subModelssub.get(position).titles);
                itemList.clear();
                exchangeAdapter.notifyDataSetChanged();
                ptype = subModelssub.get(position).id;
                pageIndex = 1;
                loadData(1,ptype,ppoint, porderby);
            }
        }
    };

    /**
     * 2级分类弹窗
     */
    OnItemClickListener popMenu_classSubItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The chosen child's value is passed to loadData as the type while ptype keeps the
            // parent; Integer.parseInt throws NumberFormatException if ptype is not numeric.
            psubtype = popMenu_class.getItemSubTitleValue(position);

            popMenu_class.setItemSubPosition(Integer.parseInt(ptype),position);
            popMenu_class.setItemSubTitleText(tv_class_sel, position);
            popMenu_class.dismiss();
            itemList.clear();
            loadData(1,psubtype,ppoint, porderby);
        }
    };

    /**
     * Builds the listener for both selector rows; each popup opens as a dropdown anchored under
     * main_div_line.
     */
    private OnClickListener wellClick() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // 积分选择
                    case R.id.layout_point_sel:
                        popMenu_point.showAsDropDown(findViewById(R.id.main_div_line));
                        break;
                    case R.id.layout_orderby_sel:
                        popMenu_orderby
                                .showAsDropDown(findViewById(R.id.main_div_line));
                        break;
                }
            }
        };
    }

    /**
     * 分类设置
     */
    class InitClassTask extends
            AsyncTask<String, Void, JSONObject> {
		/**
		 * doInBackground sends the current ptype; any caught exception only prints its trace and
		 * leaves the result null, in which case onPostExecute does nothing and the popups stay
		 * null.
		 */
		public InitClassTask() {
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = ApiHelper.ExchangeClassList(getApplicationContext(), ptype);
			} catch (NotFoundException e) {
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
			try {
				if (result != null) {
					// Only status "1" is used. leftModels and subModels are appended to without
					// clearing first, and a JSONException part-way through leaves the entries
					// parsed so far in place.
					if (result.getString("status").equals("1")) {					
		                JSONArray jarrayleft = result.getJSONArray("list");
		                for (int i = 0; i < jarrayleft.length(); i++) {
		                    ListViewLeftModel listm = new ListViewLeftModel();
		                    JSONObject ob = jarrayleft.getJSONObject(i);
		                    listm.setId(ob.getString("id"));
		                    listm.setTitle(ob.getString("title"));
		                    JSONArray subarray = ob.getJSONArray("sub");
		
		                    if (subarray.length() > 0) {
		                        for (int j = 0; j < subarray.length(); j++) {
		                            JSONObject ob_sub = subarray.getJSONObject(j);
		                            subModels.add(new SubModel(ob_sub.getString("parentid"), ob_sub
		                                    .getString("id"), ob_sub.getString("title")));
		                        }
		                    }
		                    leftModels.add(listm);
		                }
		
		                leftListViewAdapter = new LeftListViewAdapter(
		                        Consume_Exchange_ListActivity.this, leftModels, LeftList);
		                leftListViewAdapter.setSelectItem(0);
		                LeftList.setAdapter(leftListViewAdapter);
		                leftListViewAdapter.notifyDataSetChanged();
		                // Exactly one category hides the left panel because there is nothing to
		                // choose; zero or several categories keep it visible.
		                if (leftModels.size() == 1) {
		                    LL_left_view.setVisibility(View.GONE);
		                } else {
		                    LL_left_view.setVisibility(View.VISIBLE);
		                }		           
		                // 分类
		                jsonArray_class = result.getJSONArray("list");
		                // The three popups are built from the "list", "pointlist" and "orderlist"
		                // arrays of the same response, and their listeners are attached here.
		                popMenu_class = new PopMenu(context, "list", jsonArray_class,
		                        darkView);
		                popMenu_class
		                        .setOnItemClickListener(popMenu_classItemClickListener);
		                popMenu_class
		                        .setOnSubItemClickListener(popMenu_classSubItemClickListener);
		
		                // 积分
		                jsonArray_point = result.getJSONArray("pointlist");
		                popMenu_point = new PopMenu(context, "pointlist",
		                        jsonArray_point, darkView);
		                popMenu_point
		                        .setOnItemClickListener(popMenu_pointItemClickListener);
		                // 排序
		                jsonArray_orderby = result.getJSONArray("orderlist");
		                popMenu_orderby = new PopMenu(context, "orderlist",
		                        jsonArray_orderby, darkView);
		                popMenu_orderby
		                        .setOnItemClickListener(popMenu_orderbyItemClickListener);		                
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Fetches the user's point balance. IOException and JSONException are swallowed, giving a null
     * result that leaves the views unchanged.
     */
    @SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject result = null;
            try {
                result = ApiHelper.GetUserAmountCount(getApplicationContext());

            } catch (IOException | JSONException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Status "1" shows the user panel with pointcount, and any other status hides
                    // it; Long.parseLong throws NumberFormatException, which is not caught here,
                    // if pointcount is not a whole number.
                    if (result.getString("status").equals("1")) {
                        LL_user_manager.setVisibility(View.VISIBLE);

                        userValidPoint = Long.parseLong(result.getString("pointcount"));
                        tv_home_point_count.setText(userValidPoint + "");

                    } else {
                        LL_user_manager.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 获取兑换专区产品
     */
    class InitExchangeListTask extends
            AsyncTask<String, Void, JSONObject> {
        /**
         * The query is copied into fields when the task is built, so later filter changes do not
         * alter a request already in flight.
         */
        String _ptype, _pointSql, _porderby;
        int _startindex;

        public InitExchangeListTask(int startindex,String ptype, String pointSql, String porderby) {
            _startindex = startindex;
            _ptype = ptype;
            _pointSql = pointSql;
            _porderby = porderby;
    		// The constructor runs on the thread that creates the task, so the dialog and button
    		// changes happen before the request starts.
    		if (loadFlag == 0) {
    			startProgressDialog(Consume_Exchange_ListActivity.this);
    		}
            // The button stays hidden until a successful response, or a failed later page, shows
            // it again in onPostExecute.
            btn_loadmore.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                // _startindex is sent as the 1-based page number.
                result = ApiHelper.ExchangeList(getApplicationContext(), _ptype,_pointSql, _porderby,_startindex);
            } catch (NotFoundException e) {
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
            // loadFlag is incremented whether or not the request succeeded, so only the first
            // response ever stops the dialog.
            if (loadFlag == 0) {
                stopProgressDialog();
            }
            loadFlag++;
            if (result == null) {
                toast("数据加载失败");
                // If the newest page beyond page 1 fails, pageIndex is rolled back and the button
                // shown so the same page can be retried; for example, a failure of page 3 sets
                // pageIndex to 2 and the next loadMoreDate asks for page 3 again.
                if (_startindex > 1 && _startindex == pageIndex) {
                    pageIndex = _startindex - 1;
                    btn_loadmore.setVisibility(View.VISIBLE);
                }
                return;
            }
            try {
                if (result != null) {
                    // Any status other than "1" leaves itemList unchanged and the load-more button
                    // hidden.
                    if (result.getString("status").equals("1")) {
                        btn_loadmore.setVisibility(View.VISIBLE);
                        pagesize = Integer.parseInt(result.getString("pagesize"));
                        
                        datacount = Integer.parseInt(result.getString("datacount"));       
                        // A datacount below one page means there is nothing more to fetch, so the
                        // button hidden a line earlier is shown again only when datacount is at
                        // least pagesize.
                        if (datacount < pagesize) {
                            btn_loadmore.setVisibility(View.GONE);
                        }
                        // Integer division plus one, for example datacount 25 and pagesize 10 give
                        // 3, and datacount 20 also gives 3.
                        maxpage = datacount / pagesize + 1;
                        

                        JSONArray jarray = result.getJSONArray("list");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject ob = jarray.getJSONObject(i);
                            ExchangeListDetail bd = new ExchangeListDetail();
                            bd.point = ob.getString("point");
                            bd.cashpay = ob.getString("cashpay");
                            bd.id = ob.getString("id");
                            bd.pic = ob.getString("pic");
                            bd.title = ob.getString("title");
                            bd.subtitle = ob.getString("subtitle");
                            bd.stock = ob.getString("stock");
                            bd.validCount = ob.getString("validCount");
                            bd.method = ob.getString("method");
                            bd.istag = ob.getString("istag");
                            bd.changedcount = ob.getString("changedcount");
                            bd.havetao = ob.getString("havetao");
                            bd.prostatus = ob.getString("prostatus");
                            itemList.add(bd);
                        }
                        // The empty-state view is toggled from the accumulated itemList, not from
                        // this page alone, so an empty later page keeps earlier rows visible.
                        if (itemList.size() == 0) {
                            View layout_none = findViewById(R.id.layout_none);
                            layout_none.setVisibility(View.VISIBLE);
                        } else {
                            View layout_none = findViewById(R.id.layout_none);
                            layout_none.setVisibility(View.GONE);
                        }
                        exchangeAdapter.notifyDataSetChanged();
                    } 
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the intent has no extras, and the Bundle's result, which is null for a
     * missing key, otherwise.
     */
    private String getIntentValue(String paramName) {
        Bundle bundle = getIntent().getExtras();
        String value = "";
        if (bundle != null) {
            value = bundle.getString(paramName);

        }
        return value;
    }

	/**
	 * Required by the OnClickListener interface; all clicks are handled by the anonymous listeners
	 * set in onCreate and wellClick.
	 */
	@Override
	public void onClick(View v) {
	}
    
}
