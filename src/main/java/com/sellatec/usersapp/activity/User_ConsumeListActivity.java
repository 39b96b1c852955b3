/*
 * Shows a paged list of the user's consumption records with three money totals, filtered by an
 * "ischeck" value from the launching intent or from a result returned by another screen. Each load
 * runs an InitTask, which calls ApiHelper.UserConsumeList off the main thread and then, on the
 * main thread, updates the shared itemList, the paging fields and the totals before refreshing the
 * adapter. onResume resets to page 1 and reloads, so the list is fetched again whenever the screen
 * comes back to the foreground. Later pages come from the footer button or from scrolling to the
 * footer, and both go through loadMoreDate. Tapping a row opens User_ConsumeDetailActivity with
 * that record's id.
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
import com.sellatec.usersapp.adapter.UserConsumeListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserConsumeListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_ConsumeListActivity extends baseUserActivity implements AbsListView.OnScrollListener{
	
	public static String LOGTAG="User_ConsumeListActivity";
	private TextView mTitleTv;
	private ListView mListView;
	/**
	 * Set in onCreate to the most recently created instance; nothing here clears it.
	 */
	public static User_ConsumeListActivity instance = null;
	
	public static String PARAMS_ISCHECK="ischeck"; //传入页面参数
	/**
	 * Sent as the filter argument of every request; it is "" when the intent has no extras and
	 * null when the extras lack the key.
	 */
	private String pischeck=""; 
	ArrayList<UserConsumeListModel> itemList;
	private UserConsumeListAdapter userConsumeListAdapter;
	private View moreView;
	private Button btn_loadmore;
	
	TextView txt_moneytotal; 
	TextView txt_moneypay; 
	TextView txt_pointpay; 
	
	/**
	 * Position of the last visible row, updated on every scroll callback and compared with the
	 * adapter count to detect that the footer has been reached.
	 */
	private int lastVisibleIndex;
	private int pagesize;
	private int pageIndex=1;
	private int datacount=0;
	private int maxpage=1;
	
	/**
	 * Counts finished loads, so the progress dialog is shown and dismissed only around the first
	 * request; later pages and reloads run without it.
	 */
	private int loadFlag=0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consume_list);
		
		instance=this;
		
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_userconsumelist));
		
		pischeck=getIntentValue(PARAMS_ISCHECK);
		
		initView();

		new InitAppParamsTask((TextView)findViewById(R.id.tv_page_tips)).execute(LOGTAG); 
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only result code 20 changes the filter; Android then calls onResume, which clears the
    	// list and requests page 1 again.
    	if (resultCode == 20) {  
    		pischeck=data.getExtras()!=null?data.getExtras().getString(PARAMS_ISCHECK):"";
    		itemList.clear();
    		loadData(1,pischeck);
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and notifying before the request empties the screen at once, and pageIndex goes
		// back to 1 so paging restarts from the first page.
		itemList.clear();
		userConsumeListAdapter.notifyDataSetChanged();
		pageIndex=1;
    	loadData(pageIndex,pischeck);
	}
	

	private void initView()
	{	
		mListView=(ListView)findViewById(R.id.userconsume_list);
        		
		// Added as a footer before setAdapter, which older Android versions require for footer
		// views.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore=(Button)moreView.findViewById(R.id.btn_loadmore);
		
		itemList=new ArrayList<UserConsumeListModel>();   
		userConsumeListAdapter=new UserConsumeListAdapter(this,itemList);
		mListView.addFooterView(moreView);
		mListView.setAdapter(userConsumeListAdapter);
		mListView.setOnScrollListener(this);
		
		//跳转消费详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	
            	// Positions at or beyond itemList.size() belong to the footer, so taps on it are
            	// ignored.
            	if(position>=itemList.size())
            		return;
            	Intent intent = new Intent(User_ConsumeListActivity.this,User_ConsumeDetailActivity.class);
            	intent.putExtra(User_ConsumeDetailActivity.PARAMS_LOGID, itemList.get(position).id);
				startActivity(intent);
            }               
        });
		
		btn_loadmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});
		
		txt_moneytotal=(TextView)findViewById(R.id.txt_moneytotal);
		txt_moneypay=(TextView)findViewById(R.id.txt_moneypay);
		txt_pointpay=(TextView)findViewById(R.id.txt_pointpay);
	}
	
	
	/**
	 * The request uses the pischeck field, not _ptype; callers here pass that same field.
	 */
	public void loadData(int pageindex,String _ptype){
		new InitTask(pageindex).execute(pischeck);
    }
	
	private void loadMoreDate() {  
        // Runs only if the last response reported at least a full page. pageIndex is advanced
        // first, so with maxpage 3 and pageIndex 3 it becomes 4, the toast shows and the button
        // hides, and the pageIndex<=maxpage check in onScrollStateChanged then blocks further
        // calls.
        if(datacount>=pagesize) { 
        	pageIndex=pageIndex+1;
        	if(pageIndex<=maxpage)
        		new InitTask(pageIndex).execute(pischeck);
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
		// The adapter count excludes the footer, so the footer's position equals the count; the
		// test holds when scrolling stops with the footer as the last visible row.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == userConsumeListAdapter.getCount()) {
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
	 * Fetches one page; _startindex is the page number requested and decides whether the list is
	 * replaced or extended.
	 */
	class InitTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex=1;
		
		public InitTask(int startindex)
		{
			_startindex=startindex;
			// The constructor runs on the calling main thread, so the dialog and button change
			// happen before execute starts the background work.
			if(loadFlag==0)
				startProgressDialog(User_ConsumeListActivity.this);
			
			// Hidden while the request runs, so it cannot be tapped again until a successful
			// response, or a failed later page, shows it.
			btn_loadmore.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(String... str) {
			try {
				return ApiHelper.UserConsumeList(getApplicationContext(),str[0],_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any of the three caught exceptions ends here with null, and onPostExecute then
			// shows the list as it is and a toast, leaving the totals untouched.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if(loadFlag==0)
				stopProgressDialog();
			
			loadFlag++;
			if(result==null){
				userConsumeListAdapter.notifyDataSetChanged();
				toast("网络连接失败");
				// A failed later page steps pageIndex back so the next loadMoreDate asks for it
				// again: a failure on page 3 sets pageIndex to 2, and the next load requests 3.
				if(_startindex>1){
					pageIndex=_startindex-1;
					btn_loadmore.setVisibility(View.VISIBLE);
				}
			}
			try {
				// A status other than "1" changes nothing and leaves the load-more button hidden.
				if(result!=null)
				if(result.getString("status").equals("1"))
				{
					btn_loadmore.setVisibility(View.VISIBLE);
					
					pagesize=Integer.parseInt(result.getString("pagesize"));
					datacount=Integer.parseInt(result.getString("datacount"));
					
					txt_moneytotal.setText(result.getString("moneytotal"));
					txt_moneypay.setText(result.getString("moneypay"));
					txt_pointpay.setText(result.getString("pointpay"));

					// Fewer records in total than one page means no later page exists, so the
					// button stays hidden.
					if(datacount<pagesize)
						btn_loadmore.setVisibility(View.GONE);
					
					// Integer division plus one: datacount 25 with pagesize 10 gives 3; an exact
					// 20 with pagesize 10 also gives 3, one page past the data.
					maxpage=(datacount/pagesize)+1;

					JSONArray jarray = result.getJSONArray("list"); 
					// Page 1 replaces the list, later pages append to it.
					if(_startindex==1)
						itemList.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						
						UserConsumeListModel bd=new UserConsumeListModel();  
						
						bd.moneytotal=ob.getString("moneytotal");
						bd.moneypay=ob.getString("moneypay");
						bd.pointpay=ob.getString("pointpay");
						bd.id=ob.getString("id");
						bd.ischeck=ob.getString("ischeck");
						bd.ischeckstr=ob.getString("ischeckstr");
						bd.bizname=ob.getString("bizname");
						bd.addtime=ob.getString("addtime");
						
						itemList.add(bd);
			        }
					
					// The "none" layout shows only when no records are held after this page.
					if(itemList.size()==0)
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.layout_none).setVisibility(View.GONE);
					
					userConsumeListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
