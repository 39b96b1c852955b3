/*
 * Shows a paged list of the user's coupons, filtered by an "isget" value from the launching intent
 * or from a result returned by another screen. Each load runs an InitTask, which calls
 * ApiHelper.UserCouponList off the main thread and then, on the main thread, updates the shared
 * itemList and paging fields before refreshing the adapter. onResume clears the list and requests
 * page 1, so the data is fetched again whenever the screen comes back to the foreground. Later
 * pages come from the footer button or from scrolling to the footer, both through loadMoreDate.
 * Tapping a row opens User_CouponDetailActivity with that coupon record's id.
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
import com.sellatec.usersapp.adapter.UserCouponListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserCouponListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_CouponListActivity extends baseUserActivity implements AbsListView.OnScrollListener{
	
	public static String LOGTAG="User_CouponListActivity";
	private TextView mTitleTv;
	private ListView mListView;
	/**
	 * Set in onCreate to the most recently created instance; nothing here clears it.
	 */
	public static User_CouponListActivity instance = null;
	
	public static String PARAMS_ISGET="isget"; //传入页面参数
	/**
	 * Sent as the filter of every request; it is "" without intent extras and null when the extras
	 * lack the key.
	 */
	private String pisget=""; 
	ArrayList<UserCouponListModel> itemList;
	private UserCouponListAdapter userCouponListAdapter;
	private View moreView;
	private Button btn_loadmore;
	
	/**
	 * Position of the last visible row, compared with the adapter count to detect that the footer
	 * is in view.
	 */
	private int lastVisibleIndex;
	private int pagesize;
	private int pageIndex=1;
	private int datacount=0;
	private int maxpage=1;
	
	/**
	 * Counts finished loads, so only the first request shows and dismisses the progress dialog.
	 */
	private int loadFlag=0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_coupon_list);
		
		instance=this;
		
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_usercouponlist));
		
		pisget=getIntentValue(PARAMS_ISGET);
		
		initView();

		new InitAppParamsTask((TextView)findViewById(R.id.tv_page_tips)).execute(LOGTAG); 
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only result code 20 changes the filter; Android then calls onResume, which clears the
    	// list and requests page 1 again.
    	if (resultCode == 20) {  
    		pisget=data.getExtras()!=null?data.getExtras().getString(PARAMS_ISGET):"";
    		itemList.clear();
    		loadData(1,pisget);
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the request empties the screen at once, and pageIndex returns to 1 so
		// paging restarts.
		itemList.clear();
		userCouponListAdapter.notifyDataSetChanged();
		pageIndex=1;
    	loadData(pageIndex,pisget);
	}
	

	private void initView()
	{	
		mListView=(ListView)findViewById(R.id.usercoupon_list);
        		
		// The footer is added before setAdapter, which older Android versions require.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore=(Button)moreView.findViewById(R.id.btn_loadmore);
		
		itemList=new ArrayList<UserCouponListModel>();   
		userCouponListAdapter=new UserCouponListAdapter(this,itemList);
		mListView.addFooterView(moreView);
		mListView.setAdapter(userCouponListAdapter);
		mListView.setOnScrollListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	
            	// Positions at or beyond itemList.size() belong to the footer, so taps on it do
            	// nothing.
            	if(position>=itemList.size())
            		return;
            	Intent intent = new Intent(User_CouponListActivity.this,User_CouponDetailActivity.class);
            	intent.putExtra(User_CouponDetailActivity.PARAMS_LOGID, itemList.get(position).id);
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
	 * The request uses the pisget field rather than _ptype; callers here pass that same field.
	 */
	public void loadData(int pageindex,String _ptype){
		new InitTask(pageindex).execute(pisget);
    }
	
	private void loadMoreDate() {  
        // Runs only after a response with at least a full page. pageIndex is advanced before the
        // check, so with maxpage 2 and pageIndex 2 it becomes 3, the toast shows and the button
        // hides, and onScrollStateChanged's pageIndex<=maxpage test then stops further calls.
        if(datacount>=pagesize) { 
        	pageIndex=pageIndex+1;
        	if(pageIndex<=maxpage)
        		new InitTask(pageIndex).execute(pisget);
        	else
        	{
        		toast("没有更多数据了");
        		btn_loadmore.setVisibility(View.GONE);
        	}
        }
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at a position equal to the adapter count, since the count excludes it.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == userCouponListAdapter.getCount()) {
			if(pageIndex<=maxpage)
				loadMoreDate();
        }
	}

	
	private String getIntentValue(String paramName)
	{
		Bundle bundle = getIntent().getExtras();

		String sret="";
		if(bundle!=null)
		{
			sret=bundle.getString(paramName);
		}
		
		return sret;
	}
	
	
	/**
	 * Fetches one page; _startindex is the requested page and decides between replacing and
	 * extending the list.
	 */
	class InitTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex=1;
		
		public InitTask(int startindex)
		{
			_startindex=startindex;
			if(loadFlag==0)
				startProgressDialog(User_CouponListActivity.this);
			
			// Keeps the button hidden until a successful response, or a failed later page, makes
			// it visible again.
			btn_loadmore.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(String... str) {
			try {
				return ApiHelper.UserCouponList(getApplicationContext(),str[0],_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A caught failure returns null, and onPostExecute then says so and steps a later
			// page back.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if(loadFlag==0)
				stopProgressDialog();
			
			loadFlag++;
			if (result == null) {
				// On failure the inherited pageFailed is given the failed page, the current
				// pageIndex and the button, its return value becomes pageIndex, and parsing is
				// skipped.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}
			try {
				// A status other than "1" changes nothing and leaves the button hidden as the
				// constructor set it.
				if(result!=null)
				if(result.getString("status").equals("1"))
				{
					btn_loadmore.setVisibility(View.VISIBLE);
					
					pagesize=Integer.parseInt(result.getString("pagesize"));
					datacount=Integer.parseInt(result.getString("datacount"));
					
					// Fewer records in total than one page means there is no next page to offer.
					if(datacount<pagesize)
						btn_loadmore.setVisibility(View.GONE);
					
					// Integer division plus one: datacount 15 with pagesize 10 gives maxpage 2.
					maxpage=(datacount/pagesize)+1;

					JSONArray jarray = result.getJSONArray("list"); 
					// Page 1 replaces the list, later pages append.
					if(_startindex==1)
						itemList.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						
						UserCouponListModel bd=new UserCouponListModel();  
						
						bd.couponid=ob.getString("couponid");
						bd.couponname=ob.getString("couponname");
						bd.id=ob.getString("id");
						bd.isget=ob.getString("isget");
						bd.isgetstr=ob.getString("isgetstr");
						bd.bizname=ob.getString("bizname");
						bd.addtime=ob.getString("addtime");
						
						itemList.add(bd);
			        }
					
					// The "none" layout shows only when the list is empty after this page.
					if(itemList.size()==0)
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.layout_none).setVisibility(View.GONE);
					
					userCouponListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
