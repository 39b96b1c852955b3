/*
 * Lists the user's exchange records page by page, filtered by the isget value from the intent, and
 * opens User_ExchangeDetailActivity for a tapped row. Each load is an InitTask that fetches one
 * page and appends its rows to itemList, clearing the list first for page 1. More pages come from
 * the footer button, or from scrolling the footer into view; both go through loadMoreDate.
 * loadMoreDate uses pageIndex, pagesize, datacount and maxpage as set by the last successful
 * reply. onResume and a result with code 20 both request page 1 again.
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
import com.sellatec.usersapp.adapter.UserExchangeListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserExchangeListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录列表
 */
@SuppressLint("NewApi")
public class User_ExchangeListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {

	public static User_ExchangeListActivity instance = null;
	public static String PARAMS_ISGET="isget";
	public static String LOGTAG = "User_ExchangeListActivity";
	// 标题
	private TextView mTitleTv;
	// 加载更多按钮
	private Button btn_loadmore;
	private ListView mListView;
	private View moreView;
	private int lastVisibleIndex;

	private String pisget = "";
	/**
	 * 1-based page number. loadMoreDate advances it, a failed later page steps it back, and
	 * onResume sets it back to 1.
	 */
	private int pageIndex = 1;	
	private int pagesize;
	private int datacount = 0;
	/**
	 * Computed as datacount / pagesize + 1 after each successful page, and 1 before the first
	 * reply.
	 */
	private int maxpage = 1;

	private UserExchangeListAdapter userExchangeListAdapter;
	ArrayList<UserExchangeListModel> itemList;
	/**
	 * Counts finished loads. Only a task created before any load has finished shows the progress
	 * dialog, and only the first task to finish stops it.
	 */
	private int loadFlag = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_exchange_list);
		instance=this;
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		
		mTitleTv.setText(getResources().getString(R.string.unite_point)
				+ getResources().getString(R.string.title_userexchangelist));

		pisget=this.getIntentValue(PARAMS_ISGET);

		initView();
		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries a new isget filter, or "" when the extras are missing. The list
		// is cleared and page 1 is requested with that filter.
		if (resultCode == 20) {
			pisget=data.getExtras()!=null?data.getExtras().getString(PARAMS_ISGET):"";
			itemList.clear();
			loadData(1,pisget);			
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Emptied first because InitTask appends. The reload starts again at page 1 with the
		// current filter.
		itemList.clear();
		pageIndex=1;
		loadData(pageIndex,pisget);

	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.userexchange_list);
		moreView = getLayoutInflater()
				.inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<UserExchangeListModel>();
		
		userExchangeListAdapter = new UserExchangeListAdapter(this, itemList);
		mListView.addFooterView(moreView);
		mListView.setAdapter(userExchangeListAdapter);
		mListView.setOnScrollListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past itemList.size() belong to the footer view, so taps there do
				// nothing.
				if (position >= itemList.size()) {
					return;
				}
				Intent intent = new Intent(User_ExchangeListActivity.this,
						User_ExchangeDetailActivity.class);
				intent.putExtra(User_ExchangeDetailActivity.PARAMS_LOGID,
						itemList.get(position).id);
				startActivity(intent);
				
			}
		});
		
		btn_loadmore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreDate();
				
			}
		});
		

	}
	
	public void loadData(int pageindex, String _ptype) {	
		// The filter sent with the request is the current pisget field.
		new InitTask(pageindex).execute(pisget);
	}

	
	//获取兑换列表
	class InitTask extends AsyncTask<String, Void, JSONObject> {

		int _startindex;

		public InitTask(int startindex) {
			_startindex = startindex;
			if (loadFlag == 0) {
				startProgressDialog(User_ExchangeListActivity.this);
			}
			// Hidden during every load. A successful response or a failed later page shows it
			// again; any other failed load leaves it hidden.
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				return ApiHelper.UserExchangeList(getApplicationContext(), params[0],
						_startindex);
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
			if (loadFlag == 0) {
				stopProgressDialog();
			}
			loadFlag++;
			if (result == null) {
				// The value returned by pageFailed becomes the new pageIndex.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}

			try {
				if (result != null
						&& result.getString("status").equals("1")) {
					btn_loadmore.setVisibility(View.VISIBLE);	

					pagesize=Integer.parseInt(result.getString("pagesize"));
					datacount=Integer.parseInt(result.getString("datacount"));
					
					// When datacount is below pagesize, the button shown just above is hidden
					// again.
					if(datacount<pagesize){
						btn_loadmore.setVisibility(View.GONE);
					}
					
					// Example: datacount 25 with pagesize 10 gives 25/10+1 = 3. Datacount 20 also
					// gives 20/10+1 = 3, one page beyond the two full ones.
					maxpage = (datacount / pagesize) + 1;
					

					JSONArray jarray = result.getJSONArray("list");
					// Page 1 replaces the list, which covers the reload started from
					// onActivityResult; later pages append to it.
					if (_startindex == 1) {
						itemList.clear();
					}
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);

						UserExchangeListModel bd = new UserExchangeListModel();
						bd.goodsid=ob.getString("goodsid");
						bd.goodstitle=ob.getString("goodstitle");						
						bd.id=ob.getString("id");
						bd.isget=ob.getString("isget");
						bd.isgetstr=ob.getString("isgetstr");
						bd.point=ob.getString("point");
						bd.addtime=ob.getString("addtime");
						itemList.add(bd);
					}
					
					// layout_none is shown only when the list is still empty after the rows are
					// added.
					if(itemList.size()==0){	
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.layout_none).setVisibility(View.GONE);
					}
					
					userExchangeListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}


	private void loadMoreDate() {		
		// When datacount is below pagesize nothing happens, so a short first page never leads to a
		// request for page 2.
		if (datacount >= pagesize) {

			pageIndex++;
			// pageIndex stays incremented even past maxpage. With maxpage 3, a call at pageIndex 3
			// makes it 4 and shows the no-more toast. From then on onScrollStateChanged skips
			// loadMoreDate until onResume resets the index.
			if (pageIndex <= maxpage) {				
				new InitTask(pageIndex).execute(pisget);

			} else {
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// This index counts the footer, which sits at position userExchangeListAdapter.getCount().
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1; 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == userExchangeListAdapter.getCount()) {
			if (pageIndex <= maxpage) {	
				 loadMoreDate();
			}
		}
	}
	
	
	private String getIntentValue(String paramName) {
		String value = "";

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			value = bundle.getString(paramName);
		}

		return value;
	}

	

}
