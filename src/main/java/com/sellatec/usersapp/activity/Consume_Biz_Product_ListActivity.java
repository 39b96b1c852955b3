/*
 * Shows a paged list of a business's products fetched from the server, adding each new page to one
 * list when the user reaches or taps the footer button. onCreate reads the business id and names
 * from the launching intent, builds the list with its footer and requests page 1. Every request
 * runs through InitNewsClassTask, whose onPostExecute parses the JSON reply, updates the paging
 * fields and appends the items. pageIndex, pagesize, datacount and maxpage are shared by that
 * task, loadMoreDate and the scroll callbacks, and together decide whether another page is
 * fetched.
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
import com.sellatec.usersapp.adapter.BizProductListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizProductListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Consume_Biz_Product_ListActivity  extends baseUserActivity implements AbsListView.OnScrollListener{

	private TextView mTitleTv;
	private ImageView right_img;
	private ListView mListView;
	private View moreView;
	private BizProductListAdapter mAdapter;
	private Button btn_loadmore;
	public static String PARAMS_BIZID = "bizid";
	public static String PARAMS_BIZNAME="bizname";
	public static String PARAMS_PAGENAME ="pagename";
	public static String LOGTAG = "Consume_Biz_Product_ListActivity";
	private String pbizid ="";
	private String pbizname ="";
	private String ppagename ="";
	/**
	 * Page last requested; it starts at 1 and is stepped back by one when a request fails, so the
	 * same page is asked for again.
	 */
	private int pageIndex=1;
	private int pagesize;
	private int datacount =0;
	private int maxpage =1;  //最大页数
	/**
	 * Adapter position of the last visible row, updated on every scroll; it equals the product
	 * count when the footer row is the last one shown.
	 */
	private int lastVisibleIndex;	//最后一项Item 		
	ArrayList<BizProductListModel> itemList;
	
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_biz_product_list);
        mTitleTv = (TextView)findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_newslist));
        right_img = (ImageView)findViewById(R.id.right_img);
        right_img.setBackgroundResource( R.drawable.title_bar_action_selector);
        right_img.setVisibility(View.VISIBLE);
        
        pbizid = getIntentValue(PARAMS_BIZID);
        pbizname = getIntentValue(PARAMS_BIZNAME);
        ppagename = getIntentValue(PARAMS_PAGENAME);
        // Replaces the title set above with the business name followed by the page name from the
        // intent.
        mTitleTv.setText(pbizname + ppagename);
        
        initView();
        loadData(pageIndex);
    }
    
  //覆写OnActivityResult 函数来接收过来的值

  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data)
  	{
  		// Result code 20 carries a new business id; the list is emptied and paging restarts at
  		// page 1 for that id.
  		if(resultCode ==20)
  		{
  			  if(data.getExtras()!=null)
  				  pbizid = data.getExtras().getString(PARAMS_BIZID);
  			  else pbizid="";
  			 
			itemList.clear();
			pageIndex = 1;
			loadData(pageIndex);
  		}
  	}
	
    
    private void initView()
    {
    	mListView = (ListView)findViewById(R.id.product_list);
    	moreView = getLayoutInflater().inflate(R.layout.moredata, null);
    	btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<BizProductListModel>();
		mAdapter = new BizProductListAdapter(this,itemList);
		// The footer is added before setAdapter, as older platform versions require, so the
		// load-more button shows as the list's last row.
		mListView.addFooterView(moreView);
		mListView.setAdapter(mAdapter);
    	mListView.setOnScrollListener(this);
    	
    	btn_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});
    	right_img.setVisibility(View.GONE);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Passes the tapped product's page URL (twice), picture and summary, with the
    			// title-bar text, to Utils.DoUrl.
    			Utils.DoUrl(getApplicationContext(),itemList.get(position).pageurl,pbizname+ppagename,itemList.get(position).pic,itemList.get(position).zhaiyao,itemList.get(position).pageurl);	    			
    		}
    	});
    }

    
    @Override
    public void back_Click(View v) {
    	// Reports Keys.NewsListCode as the result code to the launching activity before closing.
    	setResult(Keys.NewsListCode);
    	finish();	
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Keys.NewsListCode);
        	finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    public void loadData(int pageindex)
    {
    	new InitNewsClassTask(pageindex).execute();
    }
    
	private void loadMoreDate() {
		// Loads only after the last reply reported at least a full page; once pageIndex passes
		// maxpage it shows a no-more-data toast and hides the button, leaving pageIndex one past
		// maxpage.
		if(datacount >= pagesize )
		{
			pageIndex +=1;
			if(pageIndex<=maxpage)
				new InitNewsClassTask(pageIndex).execute();
			else
			{
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}
		}
	}
	
	
    class InitNewsClassTask extends AsyncTask<String, Void, JSONObject> {
    	int _startindex;
    	public InitNewsClassTask(int startindex)
    	{
    		_startindex= startindex;
    		// The constructor runs on the caller's thread, so the progress dialog shows and the
    		// load-more button hides before the request starts, and the button cannot start a
    		// second request meanwhile.
    		startProgressDialog(Consume_Biz_Product_ListActivity.this);
    		btn_loadmore.setVisibility(View.GONE);
    		
    	}
		@Override
		protected JSONObject doInBackground(String... params) {
			 try {
				// Fetches the page numbered _startindex for the current pbizid on a background
				// thread.
				return ApiHelper.BizProductList(getApplicationContext(),pbizid, _startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On any failure the result is null, which onPostExecute reports so the page can be
			// requested again.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if(result==null)
			{
				// Steps pageIndex back so that the next increment in loadMoreDate requests this
				// same page again.
				pageIndex = _startindex - 1;
				toast("加载失败，请重试");
				btn_loadmore.setVisibility(View.VISIBLE);
				return;
			}
			try {
				// Only status "1" updates paging and items; any other status leaves the list and
				// paging as they were, with the button still hidden.
				if(result!=null&&result.getString("status").equals("1"))
				{
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize = Integer.parseInt(result.getString("pagesize"));
				    datacount = Integer.parseInt( result.getString("datacount")) ;
				    if(datacount <pagesize){ btn_loadmore.setVisibility(View.GONE);}   //数据不足一页则不显示
				    // For example, datacount 25 and pagesize 10 give 25 / 10 + 1 = 3 pages.
				    maxpage = datacount / pagesize + 1;//根据数据算出最大页数
				    
					JSONArray subnewslistJsonArray = result.getJSONArray(("list"));
					for(int i = 0; i < subnewslistJsonArray.length(); i++){
	                    JSONObject subnews = subnewslistJsonArray.getJSONObject(i);
	                    BizProductListModel bd = new BizProductListModel();
	                    bd.pageurl=subnews.getString("pageurl");
	                    bd.newsid = subnews.getString("id");
	                    bd.pic = subnews.getString("pic");
	                    bd.title=subnews.getString("title");
	                    bd.zhaiyao=subnews.getString("zhaiyao");
	                    bd.addtime = subnews.getString("addtime");
	                    bd.price_market=subnews.getString("price_market");
	                    bd.price_members=subnews.getString("price_members");
	                    
	                    // Items are appended after those of earlier pages, so the list grows one
	                    // page at a time.
	                    itemList.add(bd);     
					}
					mAdapter.notifyDataSetChanged(); //更新列表
			
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}

	private String getIntentValue(String paramName)
	{
		String rs ="";
		Bundle mBundle = getIntent().getExtras();
		// Without any extras the value stays an empty string.
		if(mBundle!=null)
		{rs = mBundle.getString(paramName);}
		return rs;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
				lastVisibleIndex == mAdapter.getCount()){
			if(pageIndex<=maxpage)
				loadMoreDate(); 
		}
	}
    
}
