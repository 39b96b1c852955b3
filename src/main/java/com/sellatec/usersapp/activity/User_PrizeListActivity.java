/*
 * Shows the user's prizes as a paged list, filtered by the "isget" value passed in the intent.
 * InitTask fetches one page at a time through ApiHelper.UserPrizeList and records pagesize,
 * datacount and maxpage from each reply. loadMoreDate uses those values when the footer button is
 * tapped or the list comes to rest with the footer in view. onResume resets to page 1 and reloads
 * every time the screen returns, including right after onCreate. Tapping a row opens
 * User_PrizeDetailActivity for that row's id. loadFlag counts finished requests, so only the first
 * load shows the progress dialog.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserPrizeListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserPrizeListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_PrizeListActivity extends baseUserActivity implements AbsListView.OnScrollListener {
	public static String PARAMS_ISGET = "isget";  
	
	/**
	 * The filter sent with every page request. It stays "" until the intent or a returned result
	 * sets it, and may become null when the extras lack the key.
	 */
	private String pisget = "";
	 

	private TextView mTitleTv; 
	private ListView mListView; 
	//加载更多
	private View moreView; 
	private Button btn_loadmore; 
	
	
	/**
	 * Position of the last visible row, footer included, as last reported by onScroll.
	 */
	private int lastVisibleIndex; 
	/**
	 * Zero until the first successful reply sets it.
	 */
	private int pagesize;   
	private int pageIndex = 1;
	private int datacount = 0;
	private int maxpage = 1;
	/**
	 * Number of InitTask replies received so far, successful or not.
	 */
	private int loadFlag = 0;
	
    public static String LOGTAG = "User_PrizeListActivity";  
    public static User_PrizeListActivity instance = null;
    
  //列表适配器
 	private  UserPrizeListAdapter userPrizeListAdapter;
 	ArrayList<UserPrizeListModel> itemList;
 	
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_user_prize_list);
        // Static reference to the most recently created instance.
        instance = this;
        
        this.mTitleTv = (TextView) findViewById(R.id.title_tv); 
        this.mTitleTv.setText(getResources().getString(R.string.title_userprizelist)); 
         
        pisget = getIntentValue(PARAMS_ISGET); 
        
         
        initView();
        
        //初始化参数配置信息
 		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(  LOGTAG );
    } 
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Only a result code of 20 triggers a reload. The filter is reset, taken from the returned
    	// extras, and page 1 is fetched into an emptied list.
    	if(resultCode==20){
    		pisget = "";
    		if (data.getExtras()!=null) {
    			pisget = data.getExtras().getString(PARAMS_ISGET);
    		}
    		itemList.clear(); //先清空
    		loadData(1,pisget);
    	}
    }
    
    
    @Override
    protected void onResume() { 
    	super.onResume();
    	// Because this runs after onCreate too, it makes the first page request, and returning
    	// from the detail screen refreshes the list from page 1.
    	itemList.clear(); //先清空
    	userPrizeListAdapter.notifyDataSetChanged();
    	pageIndex=1;
		loadData(pageIndex,pisget);
    }
    
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.userprize_list);
		
		// The footer is inflated without a parent; it becomes part of the list only through
		// addFooterView.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null); 
    	btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		
    	itemList = new ArrayList<UserPrizeListModel>();
		userPrizeListAdapter = new UserPrizeListAdapter(this, itemList);
		
		mListView.addFooterView(moreView);//添加脚部 ,必须在添加setadapter之前添加
		mListView.setAdapter(userPrizeListAdapter); 
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long arg3) { 
					// The footer holds the position just after the last item, so taps on it land
					// here and are ignored.
					if (position >= itemList.size()) {
						return;
					}
					Intent intent = new Intent(User_PrizeListActivity.this,User_PrizeDetailActivity.class);
					// The row's id is sent as the log id extra that the detail screen reads in its
					// onCreate.
					intent.putExtra(User_ExchangeDetailActivity.PARAMS_LOGID, itemList.get(position).id); 
					startActivity(intent);
				}
			});
		
		
		btn_loadmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {  
				loadMoreDate();
			}
        });
	}
	 
	
	/**
	 * The request always uses the field pisget; the task's page comes from pageindex.
	 */
	public void loadData(int pageindex,String _ptype) {
		new InitTask(pageindex).execute(pisget); 
	}
	
	/*
	 * 加载更多
	 * */
	private void loadMoreDate(){
		// Nothing happens until a reply has shown at least a full page of data. The index then
		// advances, and a request is sent only while it stays within maxpage. Example: datacount
		// 25 and pagesize 10 give maxpage 3, so pages 2 and 3 load and the next attempt shows the
		// toast and hides the button.
		if(this.datacount>=this.pagesize){
			
			pageIndex++;
			if(pageIndex<=maxpage){
				//有分页下的分页数据
				new InitTask(pageIndex).execute(pisget);
			}
			else{
				//隐藏分页按钮
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) { 
        // For example, with items 0–9 on screen and the footer at position 10, this yields 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1; 
    }
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { 
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == userPrizeListAdapter.getCount()) { 
        	if(pageIndex<=maxpage){
        		loadMoreDate();
        	}
        } 
    } 
    
	
	/**
     * 接收参数
     * @param paramName
     * @return
     */ 
	private String getIntentValue(String paramName){
		Bundle bundle = getIntent().getExtras(); 
		if(bundle!=null){
			return bundle.getString(paramName);
		}
		else{
			return "";
		}
	}
	
	
	
	class InitTask extends AsyncTask<String, Void, JSONObject>  {
    	
		/**
		 * The 1-based page this task requests.
		 */
		int _startindex = 1;
		/**
		 * Only the first task made by this screen starts the progress dialog. The footer stays
		 * hidden until a successful response decides whether to show it, or a failed later page
		 * shows it again.
		 */
		public InitTask(int startindex) {
			_startindex = startindex;
			if(loadFlag==0){
				startProgressDialog(User_PrizeListActivity.this);  
			}
        	btn_loadmore.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(String... arg0) { 
			try { 
					// The single argument is the filter string.
					return ApiHelper.UserPrizeList(getApplicationContext(), arg0[0],_startindex); 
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
			
			if(loadFlag==0){
				stopProgressDialog();  
			}
			// Counted even on failure, so a failed first load still stops later tasks from opening
			// the dialog.
			loadFlag++;
			if (result == null) {
				// On a failed request, pageFailed receives this task's page, the current index and
				// the footer button, and its return value replaces pageIndex.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}
			
			
			try {
				//结果不为空并且状态为 1   
				if (result != null && result.getString("status").equals("1")){   
					
					// The button is shown first and hidden again when the data fits on a single
					// page.
					btn_loadmore.setVisibility(View.VISIBLE);
	 
					pagesize =   Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					if(datacount<pagesize){
						btn_loadmore.setVisibility(View.GONE);
					}
					// Integer division plus one, for example 25 / 10 + 1 = 3. An exact multiple
					// such as 20 / 10 + 1 also gives 3.
					maxpage = datacount / pagesize + 1;
					
					JSONArray jarray = result.getJSONArray("list");
					// A page-1 reply replaces the list rather than adding to it, so a refresh
					// never duplicates rows.
					if(_startindex==1)
						itemList.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						UserPrizeListModel bd = new UserPrizeListModel();
						bd.prizeid = (ob.getString("prizeid"));
						bd.prizename = (ob.getString("prizename"));
						bd.id =  (ob.getString("id"));
						bd.isget = (ob.getString("isget"));
						bd.isgetstr = (ob.getString("isgetstr"));
						bd.addtime = (ob.getString("addtime"));
						itemList.add(bd); 
					}
					
					// The empty placeholder appears only after a successful response leaves the
					// list empty, and is hidden again once rows arrive.
					if(itemList.size()==0){
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.layout_none).setVisibility(View.GONE);
					}
					
					userPrizeListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	 
	
}
