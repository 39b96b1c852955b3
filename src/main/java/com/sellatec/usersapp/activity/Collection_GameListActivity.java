/*
 * Shows a paged list of games with a banner header and a load-more footer. InitGameTask fetches
 * pages from ApiHelper.GameList and appends them to itemList, which the adapter displays. The
 * fields pagesize, datacount, pageIndex and maxpage are shared by the task's result handler,
 * loadMoreDate and the scroll listener to decide whether another page is requested. Tapping a game
 * opens it in WebBroswerActivity, first through a confirm dialog when the entry has tips.
 */
package com.sellatec.usersapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.GameListAdapter;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.GameListDetail;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection_GameListActivity extends baseUserActivity implements AbsListView.OnScrollListener{
	public static final String LOGTAG = Collection_GameListActivity.class
			.getSimpleName();
	
	private ImageView right_img;
	private View moreView;
	private Button btn_loadmore;
	View title_bar;
	TextView title_tv;
	 LinearLayout layout_gamebanner;
	  ImageView img_gamebanner;
	private View imageView;
	/**
	 * initView only checks that this is non-empty to decide whether the share icon appears; the
	 * share itself passes an empty URL.
	 */
	String gourl=ApiConfig.urlwebappbaseurl+"game_list.aspx";
	
	String shareTitle = "精彩休闲小游戏，有奖赚铜板，你停不下来了吧";
	String shareImg = "http://www.storefront.example/images/home_feature_earn_game_selected.png";
	String shareContent = "精彩休闲小游戏，有奖赚铜板，你停不下来了吧";
	
	String gameBanner="";
	String gameBannerUrl="";
	ArrayList<GameListDetail> itemList ;
	private GameListAdapter mAdapter;
	private ListView mListView;
	
	 //每页显示的条目数
    private int pagesize;
    //数据条目数
    private int datacount;
    //当前页
	private int pageIndex = 1;
	//共计多少页
	private int maxpage = 1;
	//记录最后一个条目数
	private int lastVisibleIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		
		datacount=0;
		
		initView();
		
		new InitAppParamsTask((TextView)findViewById(R.id.tv_page_tips)).execute("Collection_GameListActivity");
		
		// initView has just created itemList, so the list is empty when page 1 is requested.
		itemList.clear();
		
		//进入页面，加载数据
		loadData(1);
	}
	
	 /**
	  * 初始化布局
	  */
	private void initView() {
		title_bar = findViewById(R.id.title_bar);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.home_feature_earn_game));
		
		if(!Utils.isNull(shareTitle) && !Utils.isNull(gourl))
		{
			right_img = (ImageView) findViewById(R.id.right_img);
			right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
			right_img.setVisibility(View.VISIBLE);
			right_img.setOnClickListener(listener);
		}
		
		mListView = (ListView) findViewById(R.id.game_list);
		
		// This view is added as the list header, which shifts every adapter row down one position
		// in both click and scroll indices.
		imageView=this.getLayoutInflater().inflate(R.layout.item_game_image, null);
		layout_gamebanner=(LinearLayout)imageView.findViewById(R.id.layout_gamebanner);
		img_gamebanner=(ImageView)imageView.findViewById(R.id.img_gamebanner);
		
		moreView = getLayoutInflater().inflate(R.layout.moredata,null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<>();
		mAdapter = new GameListAdapter(this, itemList);

		mListView.addHeaderView(imageView);
		
		mListView.addFooterView(moreView);// 设置listView尾部加载条目

		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		/**
		 * 加载更多监听事件
		 */
		btn_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDate();// 加载更多数据
				
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 减去列表头部的横幅
				final int newposition=position-1;
				// 横幅和加载更多不是游戏
				if (newposition < 0 || newposition >= itemList.size()) return;
				
				if(!Utils.isNull(itemList.get(newposition).tips))
				{
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							Collection_GameListActivity.this);
					customBuilder.setMessage(itemList.get(newposition).tips);
					customBuilder.setPositiveButton(R.string.confirmtext, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							toGame(newposition);
							dialog.dismiss();
						}
					});

					customBuilder.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					customBuilder.create().show();
				}else{
					toGame(newposition);
				}
			}
		});
	}
	
	/**
	 * 跳转到游戏
	 * @param position
	 */
	private void toGame(int position)
	{
		Intent intent = new Intent(Collection_GameListActivity.this,
				WebBroswerActivity.class);
		// The click handler has already adjusted the position for the header, so it indexes
		// itemList directly.
		intent.putExtra("url", itemList.get(position).linkurl);
		intent.putExtra("isback", "1");
		intent.putExtra("pagetitle", "gettitle");
		intent.putExtra("img", itemList.get(position).pic);
		intent.putExtra("title", itemList.get(position).title);
		intent.putExtra("zhaiyao", itemList.get(position).zhaiyao);
		intent.putExtra("shareurl", "");
		startActivity(intent);
	}

	/**
	 * 获取分页数据
	 * @param pageindex  要获取的页码
	 */
	public void loadData(int pageindex) {
		// Each call's result is appended to itemList, so each page index should be requested once.
		new InitGameTask(pageindex).execute();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreDate(){
		// Asks for the next page only when the last response reported at least a page's worth of
		// data. Before any response both fields are 0, so the check passes. Example: pageIndex 1
		// with maxpage 3 requests page 2; at pageIndex 3 the next call moves to 4, shows the toast
		// and hides the button.
		if(datacount>=pagesize )
		{
			pageIndex += 1;
			if(pageIndex <= maxpage){
				new InitGameTask(pageIndex).execute();
			}else{
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}
		}
	}
	
	class InitGameTask extends AsyncTask<String,Void,JSONObject>
	{
		/**
		 * Page number to request; doInBackground ignores its params and uses this value.
		 */
		int _startindex;
		public InitGameTask(int startindex)
		{
			_startindex = startindex;
			// The dialog and the hidden button stop repeat taps from asking for the same page
			// twice. The button comes back on a status "1" response, or after a failed later page.
			startProgressDialog(Collection_GameListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject object=null;
			try {
				
				// Exceptions are printed and swallowed. A null result is reported in onPostExecute,
				// which steps a later page back.
				object = ApiHelper.GameList(getApplicationContext(),_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			stopProgressDialog();
			if (result == null) {
				// The return value of pageFailed becomes the new pageIndex, and the pages already
				// shown stay in the list.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}
			
			try {
				// Any other status leaves the load-more button hidden, as the constructor set it,
				// and adds nothing.
				if(result!=null && result.getString("status").equals("1"))
				{
					btn_loadmore.setVisibility(View.VISIBLE);
					// 读取每页条目数
					pagesize = Integer.parseInt(result.getString("pagesize"));
					gameBanner=result.getString("banner_img");
					gameBannerUrl=result.getString("banner_url");
					
					datacount=Integer.parseInt(result.getString("datacount"));
					
					// Fewer entries than one page means there is no later page; e.g. datacount 7
					// with pagesize 10 hides the button.
					if(datacount<pagesize)
					{
						btn_loadmore.setVisibility(View.GONE);
					}
					
					// Integer division plus one: datacount 25 with pagesize 10 gives 3, and
					// datacount 20 also gives 3.
					maxpage=datacount/pagesize + 1;
					
					if(!Utils.isNull(gameBanner)){
						layout_gamebanner.setVisibility(View.VISIBLE);
						(new ImageLoader(getApplicationContext())).loadImage(gameBanner, img_gamebanner);
						if(!Utils.isNull(gameBannerUrl)){
							layout_gamebanner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The token is appended as a query string after a '?' added to
									// banner_url.
									String urlString = gameBannerUrl+"?token="+Utils.getToken(getApplicationContext());
									Utils.DoUrl(getApplicationContext(), urlString,"有奖小游戏","","",urlString);
								}
							});
						}
					}else{
						
						layout_gamebanner.setVisibility(View.GONE);
					}
					
					JSONArray jarray=result.getJSONArray("list");
					// Each response appends its entries, so the list grows page by page, and
					// notifyDataSetChanged below shows the new rows.
					for(int i=0;i<jarray.length();i++){
						JSONObject ob=jarray.getJSONObject(i);
						GameListDetail bd=new GameListDetail();
						
						bd.linkurl = ob.getString("linkurl");
						bd.tips=ob.getString("tips");
						bd.id=ob.getString("id");
						bd.pic = ob.getString("pic");
						bd.usercount = ob.getString("usercount");
						bd.title = ob.getString("title");
						bd.zhaiyao=ob.getString("zhaiyao");
						bd.addtime = ob.getString("addtime");
						
						itemList.add(bd);
						
					}
					
					// The empty-state view is shown only when no entries have been loaded across
					// all pages, and nothing here hides it again.
					if(itemList.size()==0)
					{
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					}
					
					mAdapter.notifyDataSetChanged();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		 // Position of the last visible row, counting the header as 0; e.g. a first position of 5
		 // with 6 visible rows gives 10.
		 lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only once scrolling stops. With the header at position 0, a last visible
		// index equal to the adapter count is the final adapter row; e.g. a count of 10 matches
		// position 10.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == mAdapter.getCount()){
			if(pageIndex<=maxpage)
				loadMoreDate();
		}
	}
	
	View.OnClickListener listener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.right_img:
					// Shares the fixed title, text and image with an empty link.
					Utils.shareMsg(Collection_GameListActivity.this, shareTitle,shareContent, "", shareImg);
					break;
				
				default:
					break;
			}
		}
	};
}
