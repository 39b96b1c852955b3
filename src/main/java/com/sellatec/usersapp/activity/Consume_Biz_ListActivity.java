/*
 * Shows a paged list of businesses fetched through ApiHelper, with three drop-down filters for
 * category, special and sort order, pull-to-refresh and a load-more button. onCreate wires the
 * views and starts the category request and the first page request. Each InitBizListTask appends
 * parsed rows to itemList, the list the adapter was built on, then notifies the adapter. Choosing
 * a filter empties itemList and reloads page 1 with the current ptype or psubtype, pspecial and
 * porderby. The paging fields pageIndex, pagesize, datacount and maxpage are shared by every task
 * and by the load-more paths.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.BizListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizListDetail;
import com.sellatec.usersapp.view.PopMenu;
import com.sellatec.usersapp.view.PullToRefreshLayout;
import com.sellatec.usersapp.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the list's scroll listener, so onScroll and onScrollStateChanged drive the
 * scroll-to-end load-more check.
 */
public class Consume_Biz_ListActivity extends baseActivity implements AbsListView.OnScrollListener
{
    
	private static final String TAG = "Consume_Biz_ListActivity";
	public static String LOGTAG = "Consume_Biz_ListActivity";
	// mListView可见项List的最后一个Item的索引值
	private int lastVisibleIndex;
	
	/**
	 * JSON arrays from the category response that the three PopMenus are built from; until that
	 * response arrives they stay empty.
	 */
	private JSONArray jsonArray_class;
	private JSONArray jsonArray_special;
	private JSONArray jsonArray_orderby;
	
	private Context context;
	/**
	 * Null until InitClassTask succeeds, which is why each header click checks for null before
	 * showing its menu.
	 */
	private PopMenu popMenu_class;
	private PopMenu popMenu_special;
	private PopMenu popMenu_orderby;
	
	private PullableListView mListView;
	private BizListAdapter bizAdapter;
	private View moreView; // 加载更多页面
	ArrayList<BizListDetail> itemList;
	private View darkView;
	private TextView mTitleTv;
	/**
	 * Page size and total row count as reported by the latest successful list response; both are 0
	 * before any response arrives.
	 */
	private int pagesize;
	LinearLayout layout_class_sel;
	LinearLayout layout_special_sel;
	LinearLayout layout_orderby_sel;
	TextView tv_class_sel;
	TextView tv_special_sel;
	TextView tv_orderby_sel;
	private Button btn_loadmore;
	private PullToRefreshLayout refresh_view; //下拉刷新
	/**
	 * Current filter values passed to ApiHelper.BizList; an empty string means no filter of that
	 * kind has been chosen.
	 */
	private String ptype ="";
	private String psubtype ="";
	private String porderby ="";
	private String pspecial ="";
	private String plisttype ="";	//当前列表的分类，翻页和刷新都按它
	/**
	 * Highest page requested so far, 1-based; loadMoreDate raises it and a failed next-page
	 * response lowers it again.
	 */
	private int pageIndex = 1 ;
	private int datacount = 0;
	private int maxpage = 1; 			//最大页，上拉加载判断是否有数据
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_consume_biz);
        
        // 获得Intent
        String he = getIntent().getStringExtra("he");
        // The "he" extra selects the initial category: any value other than "he" is used as the
        // type for page 1, so a missing extra passes null as the type.
        Log.d(TAG,"xx="+he);
        context=this;
        mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_biz);
		
        mListView = (PullableListView) this.findViewById(R.id.biz_list);
        darkView = this.findViewById(R.id.main_darkview);
        // Footer view holding the load-more button; only the button is looked up and its
        // visibility toggled.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore= (Button) moreView.findViewById(R.id.btn_loadmore);
        
		itemList = new ArrayList<BizListDetail>();
		// The adapter holds this same itemList instance, so every later clear or add on itemList
		// must be followed by notifyDataSetChanged.
		bizAdapter = new BizListAdapter(this, itemList);
		mListView.setAdapter(bizAdapter);
		
		//下拉、加载更多
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(new MyListener());
		
		btn_loadmore.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				loadMoreDate(); 
			}
		});
		
		// A row with a link URL opens the detail screen with the URL, title, zhaiyao and image as
		// extras; otherwise only the tag is passed.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent,View arg1, int position,long arg3)
        	{
        		if(! Utils.isNull(itemList.get(position).linkurl)){
        			Intent intent=new Intent(Consume_Biz_ListActivity.this, Consume_Biz_DetailActivity.class);
        			intent.putExtra("tag", itemList.get(position).tag);
        			intent.putExtra("url", itemList.get(position).linkurl);
        			intent.putExtra("title", itemList.get(position).title);
        			intent.putExtra("zhaiyao", itemList.get(position).zhaiyao);
        			intent.putExtra("img", itemList.get(position).pic);
        			Consume_Biz_ListActivity.this.startActivity(intent);
        		}
        		else{
        			Intent intent=new Intent(Consume_Biz_ListActivity.this, Consume_Biz_DetailActivity.class);
        			intent.putExtra("tag", itemList.get(position).tag);
        			Consume_Biz_ListActivity.this.startActivity(intent);
        		}
        	}
		});
		
	    jsonArray_class = new JSONArray();
	    jsonArray_special = new JSONArray();
	    jsonArray_orderby =new JSONArray();
		
		layout_class_sel=(LinearLayout)findViewById(R.id.layout_class_sel);
		layout_special_sel=(LinearLayout)findViewById(R.id.layout_special_sel);
		layout_orderby_sel=(LinearLayout)findViewById(R.id.layout_orderby_sel);
		tv_class_sel=(TextView)findViewById(R.id.tv_class_sel);
		tv_special_sel=(TextView)findViewById(R.id.tv_special_sel);
		tv_orderby_sel=(TextView)findViewById(R.id.tv_orderby_sel);
		
		// All three headers drop their menu below the same divider view, main_div_line.
		layout_class_sel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popMenu_class != null) {
					popMenu_class.showAsDropDown(findViewById(R.id.main_div_line));
				}
			}
		});
		
		layout_special_sel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popMenu_special != null) {
					popMenu_special.showAsDropDown(findViewById(R.id.main_div_line));
				}
			}
		});
		
		layout_orderby_sel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popMenu_orderby != null) {
					popMenu_orderby.showAsDropDown(findViewById(R.id.main_div_line));
				}
			}
		});

		// The category request and the first list request run independently, so the list can
		// appear before the filter menus exist.
		new InitClassTask().execute();
		
		// Clears the list and resets paging before the first load.
		itemList.clear();
		pageIndex = 1;
		if(!"he".equals(he))
		{
			loadData(1, he, pspecial, porderby);
		}
		else
		{
			loadData(1, ptype, pspecial, porderby); // 第一次加载内容
		}
		
		//显示APP配置信息
	    new InitAppParamsTask((TextView)findViewById(R.id.tv_page_tips)).execute(new String[]{LOGTAG});	
    }
	
	@Override
 	  protected void onResume() {
 	      super.onResume();

 	  }

	/**
	 * For page 1 it resets pageIndex and records the type as plisttype. For a larger pageindex it
	 * starts one task per page from 1 to pageindex, each appending its rows to itemList, and
	 * leaves pageIndex and plisttype as they are. Example: pageindex 3 starts tasks for pages 1, 2
	 * and 3.
	 */
	void loadData(int pageindex,String _ptype, String _special, String _porderby) 
	{
		if (pageindex==1)
		{
			pageIndex = 1;
			plisttype = _ptype;
			new InitBizListTask(pageindex,_ptype, _special, _porderby).execute();
		}
		else
		{
			for (int i=1; i<(pageindex+1); i++)
			{
				new InitBizListTask(i,_ptype, _special, _porderby).execute();
			}
		}
	}

	/**
	 * Runs only when the last response reported at least a full page, or before any response, when
	 * both values are still 0. pageIndex is raised before it is compared with maxpage, so with
	 * maxpage 3 and pageIndex 3 it becomes 4, a toast is shown and the button is hidden.
	 */
	private void loadMoreDate() 
	{   
		if (datacount >= pagesize){
			pageIndex++;
			if(pageIndex<=maxpage){
				new InitBizListTask(pageIndex,plisttype,pspecial,porderby).execute();
			}
			else{
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE); 
			}
			
		}
	 }
	
	@Override
	public void onScroll(AbsListView arg0, int fv, int vc, int itemCount) 
	{
		// Index of the last visible row; with 5 as the first visible index and 8 rows visible,
		// this gives 12.
		lastVisibleIndex = fv + vc - 1;
	}
	
	/**
	 * 滚动停止且最后可见项到达列表末尾时加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Loads the next page when scrolling stops and lastVisibleIndex equals the adapter count,
		// provided pageIndex has not passed maxpage.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == bizAdapter.getCount()) {
			//判断是否还有更多页
			if(pageIndex<=maxpage){
				loadMoreDate();
			}
		}
	}

    /**
     * Returns the named string extra, or an empty string when the Intent carries no extras at all.
     */
    private String getIntentValue(String paramName) 
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null)
        {
            return bundle.getString(paramName);
        }
        return "";
    }
    
  //获取商家列表
    class InitBizListTask extends AsyncTask<String, Void, JSONObject> 
    {
        /**
         * Request parameters captured when the task is created, so a later filter change does not
         * affect a request already started.
         */
        int _startindex;
        String _ptype ="";
        String _porderby ="";
        String _specialSql="";
        /**
         * Runs on the calling thread before execute, showing the progress dialog and hiding the
         * load-more button while the request runs.
         */
        public InitBizListTask(int startindex,String ptype, String specialSql, String porderby) 
        {	
        	_startindex = startindex;
        	_ptype = ptype;
        	_specialSql= specialSql;
        	_porderby = porderby;
            startProgressDialog(Consume_Biz_ListActivity.this);
            btn_loadmore.setVisibility(View.GONE); 
        }
 
        @Override
        protected JSONObject doInBackground(String... arg0) 
        {
            try 
            {
                // Any of the three caught exceptions makes the task return null, and onPostExecute
                // handles null.
                return ApiHelper.BizList(getApplicationContext(),_ptype,_specialSql,_porderby,_startindex);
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
        protected void onPostExecute(JSONObject result) 
        {
            super.onPostExecute(result);
            stopProgressDialog(); // 进度条取消
            try 
            {
            	// A failed request has already been logged in doInBackground and returns null; a
            	// failed next page steps pageIndex back and shows the load-more button again.
            	if(result == null) {
            		if (_startindex > 1 && _startindex == pageIndex) {
            			pageIndex--;
            			btn_loadmore.setVisibility(View.VISIBLE);
            		}
            		return;
            	}
            	// Only status "1" is handled; any other status leaves the list, the paging values
            	// and the button as they were.
            	String status = result.getString("status");
            	if(status.equals("1"))
            	{
            		//显示加载更多按钮
            		btn_loadmore.setVisibility(View.VISIBLE); 
                	pagesize = Integer.parseInt(result.getString("pagesize"));
                	datacount = Integer.parseInt(result.getString("datacount"));
                	//数据量超过每页数据量才显示“加载更多”
                	if (datacount < pagesize){
                		btn_loadmore.setVisibility(View.GONE); 
                	}
                	// Integer division plus one: datacount 25 with pagesize 10 gives maxpage 3.
                	maxpage = datacount / pagesize + 1;
                	
                    // Rows are appended, never replaced, so resets rely on callers clearing
                    // itemList first; every listed field must be present in each row or getString
                    // throws JSONException, and that row and those after it are not added.
                    JSONArray jarray = result.getJSONArray("list");
                    for (int i = 0; i < jarray.length(); i++) 
                    {
                        JSONObject ob = jarray.getJSONObject(i);
                        BizListDetail bd = new BizListDetail();
                        
                        bd.address   = ob.getString("address");
                        bd.tag      = ob.getString("tag");
                        bd.canconsume  = ob.getString("canconsume");
                        bd.id     = ob.getString("id");
                        bd.pic 		  = ob.getString("pic");
                        bd.title 	  = ob.getString("title");
                        bd.zhaiyao = ob.getString("zhaiyao");
                        bd.addtime 	  = ob.getString("addtime");
                        bd.click 	  = ob.getString("click");
                        bd.linkurl = ob.getString("linkurl");
                        bd.tel = ob.getString("tel");
                        bd.bizstatus = ob.getString("bizstatus");                        
                       
                        
                        itemList.add(bd);
                    }
                    // The empty-state view reflects the whole accumulated list, not just this
                    // page.
                    if (itemList.size()==0){
                    	findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
                    } else {
                    	findViewById(R.id.layout_none).setVisibility(View.GONE);
                    }
                    bizAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
            	}
            } catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    
    //获取分类列表
    class InitClassTask extends AsyncTask<String, Void, JSONObject> 
    {
        public InitClassTask() 
        {	
 
        }
 
        @Override
        protected JSONObject doInBackground(String... arg0) 
        {
            try 
            {
                // Returns one response holding the category list, the special list and the order
                // list; on failure it returns null and no menus are built.
                return ApiHelper.BizClassList(getApplicationContext());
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
        protected void onPostExecute(JSONObject result) 
        {
            super.onPostExecute(result);
            
            try 
            {
            	// With no response the menus stay null and the header clicks do nothing.
            	if(result == null) return;
            	String status = result.getString("status");
            	if(status.equals("1"))
            	{
                    // The category menu alone gets a sub-item listener, since categories can have
                    // a second level.
                    jsonArray_class = result.getJSONArray("list");
                    popMenu_class = new PopMenu(context,"list", jsonArray_class, darkView);
                    popMenu_class.setOnItemClickListener(popMenu_classItemClickListener);
                    popMenu_class.setOnSubItemClickListener(popMenu_classSubItemClickListener);
                    
                    // A JSONException at any step skips building the menus that come after that
                    // step.
                    jsonArray_special = result.getJSONArray("speciallist");
                    popMenu_special = new PopMenu(context,"speciallist", jsonArray_special, darkView);
                    popMenu_special.setOnItemClickListener(popMenu_specialItemClickListener);
                  
                    
                    jsonArray_orderby = result.getJSONArray("orderlist");
                    popMenu_orderby = new PopMenu(context,"orderlist", jsonArray_orderby, darkView);
                    popMenu_orderby.setOnItemClickListener(popMenu_orderbyItemClickListener);
            	}
            } catch (JSONException e) 
            {
                e.printStackTrace();
            }
            
        }
    }


	AdapterView.OnItemClickListener popMenu_orderbyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Selection updates porderby, the menu's own highlight and the header text, then
			// closes the menu before reloading.
			porderby =popMenu_orderby.getItemTitleValue(position);
			popMenu_orderby.setItemPosition(position);
			popMenu_orderby.setItemTitleText(tv_orderby_sel, position);
			popMenu_orderby.dismiss();
			// Each filter change empties the list and loads page 1 with the current plisttype,
			// pspecial and porderby.
			itemList.clear();
			bizAdapter.notifyDataSetChanged();
			loadData(1, plisttype,pspecial, porderby);
		}
	};
	
	AdapterView.OnItemClickListener popMenu_specialItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Reloads with plisttype, which may be a subcategory chosen earlier, rather than
			// ptype.
			pspecial =popMenu_special.getItemTitleValue(position);
			popMenu_special.setItemPosition(position);
			popMenu_special.setItemTitleText(tv_special_sel, position);
			popMenu_special.dismiss();
			itemList.clear();
			bizAdapter.notifyDataSetChanged();
			loadData(1, plisttype,pspecial, porderby);
		}
	};

	AdapterView.OnItemClickListener popMenu_classItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{         	
			// ptype is set even when the item has subcategories, because the sub-item listener
			// later parses it as the parent position.
			ptype =popMenu_class.getItemTitleValue(position);
			Log.d(TAG,ptype);
			int subCount =popMenu_class.getItemSubTitleCount(position);
			// A category with subcategories opens its right-hand list and keeps the menu open
			// without reloading; only a leaf category is applied and loaded.
			if (subCount>0){
				popMenu_class.setRightListVisible(position, View.VISIBLE);
			}
			else{
				popMenu_class.setRightListVisible(position, View.GONE);
				popMenu_class.setItemPosition(position);
				popMenu_class.setItemTitleText(tv_class_sel, position);
				popMenu_class.dismiss();
				itemList.clear();
				bizAdapter.notifyDataSetChanged();
				loadData(1, ptype,pspecial, porderby);
			}	
		}
    };
    
    AdapterView.OnItemClickListener popMenu_classSubItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// ptype must hold an integer string here, since it is parsed to mark the parent
			// category when the sub-position is set.
			psubtype =popMenu_class.getItemSubTitleValue(position);
			popMenu_class.setItemSubPosition(Integer.parseInt(ptype),position);
			popMenu_class.setItemSubTitleText(tv_class_sel, position);
			popMenu_class.dismiss();
			itemList.clear();
			bizAdapter.notifyDataSetChanged();
			// Loads page 1 with the subcategory as the type, so plisttype becomes psubtype and
			// later paging and refreshes use it.
			loadData(1, psubtype,pspecial, porderby);
		}
	};
	
	
	/**
	 * Handles both pull gestures of PullToRefreshLayout and reports success to it as soon as the
	 * tasks are started, not when their responses arrive.
	 */
	class MyListener  implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {	
			itemList.clear();
			bizAdapter.notifyDataSetChanged();
			// Reloads every page up to pageIndex with the type of the list shown, so the list is
			// rebuilt to the depth already scrolled.
			loadData(pageIndex, plisttype, pspecial, porderby);
			// 千万别忘了告诉控件刷新完毕了哦！
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		   // Takes the same path as the load-more button, so the datacount and maxpage checks
		   // apply here too.
		   loadMoreDate();
	  	   // 千万别忘了告诉控件加载完毕了哦！
		   refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}
	
	
}
