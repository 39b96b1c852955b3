/*
 * Shows a paged, pull-to-refresh list of news items for the type given by the launching intent's
 * "ptype" extra, with a cycling banner of focus images above it. onResume clears the list and
 * calls loadData. loadData starts one InitNewsClassTask for each page from 1 to pageIndex, plus
 * one InitGalleryTask. Each news task appends its page to itemList, which NewsListAdapter shares,
 * and refreshes pagesize, datacount, maxpage and ispageadmin from the response. Loading more, by
 * pulling up, pressing the button or scrolling to the end, goes through loadMoreDate, which
 * advances pageIndex. Tapping an item opens News_DetailActivity.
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
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.NewsListAdapter;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.HomeViewFlowModel;
import com.sellatec.usersapp.model.NewsListDetail;
import com.sellatec.usersapp.view.ImageCycleView;
import com.sellatec.usersapp.view.PullToRefreshLayout;
import com.sellatec.usersapp.view.PullableListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻案类别列表
 * 
 */
@SuppressLint({ "NewApi", "NewApi" })
public class News_ListActivity extends baseActivity implements AbsListView.OnScrollListener {

	private TextView mTitleTv;
	private ImageView right_img;
	private PullToRefreshLayout refresh_view;
	private PullableListView mPointListView;
	private NewsListAdapter pointAdapter;
	// Backing list held by reference by pointAdapter, so it is cleared in place rather than
	// replaced, and every change is followed by notifyDataSetChanged.
	ArrayList<NewsListDetail> itemList;
	// Type filter sent with both the news request and the banner request; onActivityResult
	// replaces it when a type dialog returns a choice.
	private String ptype = "";
	// Extra key read both from the launching intent and from the type dialog's result data.
	public static String PARAMS_TAG = "ptype";
	public static String LOGTAG = News_ListActivity.class.getSimpleName();
	// Zero-based index of the last visible row, written by onScroll and compared in
	// onScrollStateChanged.
	private int lastVisibleIndex;
	private View moreView;
	private Button btn_loadmore;
	// pageIndex is the highest page requested so far; datacount is the total the last successful
	// response reported.
	private int pageIndex = 1, datacount = 0;
	// Both stay at their initial values until the first successful response sets them.
	private int maxpage = 1, pagesize; 
	private String ispageadmin;
	
	private ImageCycleView mAdView;
	// Looks up the tapped banner entry by position in viewflowitemList and hands its url, title,
	// picture and summary to Utils.DoUrl, passing the url as both the first and the last argument.
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		public void onImageClick(int position, View imageView) {
			String urlString=viewflowitemList.get(position).adurl;
			Utils.DoUrl(getApplicationContext(), urlString, viewflowitemList.get(position).adtitle,viewflowitemList
					.get(position).adpic, viewflowitemList.get(position).adcontent, urlString);
		}
	};
	// Filled by InitGalleryTask and created in onCreate before any task can run.
	ArrayList<HomeViewFlowModel> viewflowitemList;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_newslist));

		right_img=(ImageView)findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.title_bar_action_selector);
		right_img.setVisibility(View.VISIBLE);
		viewflowitemList= new ArrayList<HomeViewFlowModel>();
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		
		// Empty string when the intent has no extras; Bundle.getString gives null if the extras
		// lack the key.
		ptype=getIntentValue(PARAMS_TAG);
		// Must run after right_img is looked up, because initView attaches its click listener.
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 is the code the type dialogs set when a choice was made. Any other result leaves the
        // list as it is; on 20 it is rebuilt from page 1 with the new type by onResume.
        if(resultCode==20){
            Bundle bundle= null;
            bundle = data.getExtras();
            // Without extras the type falls back to an empty string.
            ptype=bundle!=null?bundle.getString(PARAMS_TAG):"";
            itemList.clear();
            pageIndex = 1;
		}
	}
	
	private void initView() {
		 mPointListView = (PullableListView) findViewById(R.id.news_list);
		 // Inflated only to reach its load-more button; no parent is given.
		 moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		 btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		 itemList = new ArrayList<NewsListDetail>();
		 pointAdapter = new NewsListAdapter(this, itemList);
		 mPointListView.setAdapter(pointAdapter);
		 refresh_view=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		 // Pulling down clears the list and reloads pages 1 to pageIndex. refreshFinish is called
		 // straight away, before the started tasks return.
		 refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					itemList.clear();
					pointAdapter.notifyDataSetChanged();
					loadData(pageIndex,ptype);
					refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					loadMoreDate();
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
			});
			btn_loadmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMoreDate();
				}
			});
		
			right_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(News_ListActivity.this,PopDialog_NewsTypeActivity.class);
			    	// Request code 100; onActivityResult checks only the result code.
			    	startActivityForResult(intent,100);
				}
			});
		// The button is hidden once it is wired; its listener stays attached.
		right_img.setVisibility(View.GONE);
		mPointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Uses the item's linkurl when Utils.isNull reports it non-empty, and falls back
				// to pageurl otherwise. The position indexes itemList directly.
				String linkurl = null;
				linkurl = !Utils.isNull(itemList.get(position).linkurl)?
							itemList.get(position).linkurl:itemList.get(position).pageurl;
				Intent intent=new Intent(News_ListActivity.this,News_DetailActivity.class);
				intent.putExtra("url", linkurl);
				intent.putExtra("id", itemList.get(position).newsid);
				intent.putExtra("title", itemList.get(position).title);
				intent.putExtra("img", itemList.get(position).pic);
				intent.putExtra("zhaiyao", itemList.get(position).zhaiyao);
				intent.putExtra("sharepoint", itemList.get(position).point);
				intent.putExtra("NEWSSTATUS", itemList.get(position).newsstatus);
				intent.putExtra("ISPAGEADMIN", ispageadmin);
				startActivity(intent);
			}
		});

	}

	@Override
	public void back_Click(View v) {
		// Gives the caller Keys.NewsListCode as the result before closing.
		setResult(Keys.NewsListCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key sets the same result, and the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Keys.NewsListCode);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化数据
	 */
	public void loadData(int pageindex,String _ptype) {
		// With pageindex 3, for example, the else branch starts tasks for pages 1, 2 and 3, and
		// each appends its items when it finishes. AsyncTask's default serial executor runs them
		// one after another.
		if(pageindex==1){
			new InitNewsClassTask(pageindex,_ptype).execute();
		} else {
			for (int i = 1; i < pageindex + 1; i++) {
				new InitNewsClassTask(i,_ptype).execute();
			}
		}
		new InitGalleryTask().execute();
	}

	private void loadMoreDate() {
		// Only advances while the last response filled at least a whole page. With pagesize 10 and
		// datacount 25, maxpage is 3: pages 2 and 3 load, and the next call raises pageIndex to 4,
		// shows the no-more-data toast and hides the button.
		if (datacount >= pagesize) {
			pageIndex++;
				if (pageIndex <= maxpage) {
					new InitNewsClassTask(pageIndex,ptype).execute();
				} else {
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
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& (lastVisibleIndex == pointAdapter.getCount())) {
			if (pageIndex <= maxpage) {
				loadMoreDate();
			}
		}
	}

	private String getIntentValue(String paramName) {
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		// Returns "" when there are no extras, and null when the key is absent.
		return bundle != null ? bundle.getString(paramName) : "";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rebuilds the list from the server for pages 1 to pageIndex, including a
		// return from the detail screen or a type dialog.
		itemList.clear();
		pointAdapter.notifyDataSetChanged();
		loadData(pageIndex,ptype);
		super.onResume();
	}
	
	// Fetches a single page. The constructor runs on the calling thread, so each new task shows
	// the progress dialog and hides the load-more button until its onPostExecute.
	class InitNewsClassTask extends AsyncTask<String, Void, JSONObject> {

		int _startindex;
		String _ptype;
		public InitNewsClassTask(int startindex,String ptype) {
			_startindex = startindex;
			_ptype=ptype;
			startProgressDialog(News_ListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				// The first argument is passed as an empty string; the type and page number come
				// from the task's fields.
				return  ApiHelper.NewsList(getApplicationContext(), "",_ptype,_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any resource, JSON or IO failure ends up as null, which onPostExecute reports.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (result == null) {
				toast("数据加载失败");
				// When the failed page is the one load-more just requested, pageIndex steps back
				// so the next load-more retries it. For example, if page 3 fails, pageIndex goes
				// back to 2 and the button reappears. A failure of page 1 changes nothing.
				if (_startindex > 1 && _startindex == pageIndex) {
					pageIndex = _startindex - 1;
					btn_loadmore.setVisibility(View.VISIBLE);
				}
				return;
			}
			try {
				// Only status "1" updates anything; any other status just ends with the dialog
				// closed.
				if (result != null && result.getString("status").equals("1")) {
					btn_loadmore.setVisibility(View.VISIBLE);
					
					pagesize = Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					ispageadmin = result.getString("ispageadmin");
					// A total smaller than one page means there is nothing more to fetch.
					if (datacount <pagesize) {
						btn_loadmore.setVisibility(View.GONE);
					}
					
					// For example, datacount 25 and pagesize 10 give 25 / 10 + 1 = 3. Integer
					// division drops the remainder.
					maxpage = datacount / pagesize + 1;
					
					// A non-empty typename from the server replaces the title.
					if(!Utils.isNull(result.getString("typename"))){
						mTitleTv.setText(result.getString("typename"));
					}
					JSONArray jarray = result.getJSONArray("list");
					// A missing key makes getString throw JSONException, which the catch only
					// logs, so the loop stops at that entry.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);

						NewsListDetail bd = new NewsListDetail();
						bd.linkurl=ob.getString("linkurl");
						bd.pageurl=ob.getString("pageurl");
						bd.newsid=ob.getString("id");
						bd.pic = ob.getString("pic");
						bd.point = ob.getString("point");
						bd.title = ob.getString("title");
						bd.zhaiyao = ob.getString("zhaiyao");
						bd.addtime = ob.getString("addtime");
						bd.newsstatus=ob.getString("newsstatus");
						
						itemList.add(bd);
					}
					
					// The empty-state view appears only when nothing at all has been appended.
					if(itemList.size()==0){
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					}
					
					pointAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Loads the banner entries for the current type and shows or hides mAdView according to how
	// many arrive.
	class InitGalleryTask extends AsyncTask<Integer, Void, Boolean> {


		private int type = 0;
		private String apiUrl="";
		public InitGalleryTask() {
			// The URL is fixed when the task is built, using ptype as the tid query value at that
			// moment.
			this.apiUrl=ApiConfig.urlNewsFocusList+"?tid="+ptype;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean res = false;
			HttpHelp http = HttpHelp.getInstance(News_ListActivity.this.getApplicationContext());
			JSONObject jsonObj;
			try {
				// A non-null response replaces the banner list with its "list" entries and yields
				// true. A JSON error leaves false.
				jsonObj = http.commonGetUrlRequestDirect(this.apiUrl);
				if (jsonObj != null) {
					JSONArray jarray = jsonObj.getJSONArray("list");
					viewflowitemList.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						HomeViewFlowModel bd = new HomeViewFlowModel();
						bd.adpic = ob.getString("pic");
						bd.adurl = ob.getString("pageurl");
						bd.adtitle = ob.getString("title");
						bd.adcontent = ob.getString("zhaiyao");
						viewflowitemList.add(bd);
					}
					res = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result != null) {
				// The banner is shown only when at least one entry was loaded; otherwise it is
				// hidden.
				if (viewflowitemList.size()>0) {
					mAdView.setVisibility(View.VISIBLE);
					mAdView.setImageResources(viewflowitemList,mAdCycleViewListener);
				}else{
					mAdView.setVisibility(View.GONE);
				}
			}
		}
	}
}
