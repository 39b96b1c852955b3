/*
 * Lists the user's items page by page from ApiHelper.UserTelProductList, filtered by the isget
 * extra. Each InitTask fetches one page: page 1 replaces the list and later pages append. The
 * reply's pagesize and datacount set maxpage and decide whether the footer load-more button shows.
 * More pages load from that button or when scrolling stops at the end. Every onResume reloads page
 * 1, result code 20 reloads with a new filter, and tapping an item whose isget is "True" opens
 * User_TelProductDetailActivity with its title and content.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserTelProductListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserTelProductListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_TelProductListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {
	public static String LOGTAG = User_TelProductListActivity.class
			.getSimpleName();
	public static String PARAMS_ISGET = "isget";
	/**
	 * Set in onCreate to the most recently created screen.
	 */
	public static User_TelProductListActivity instance = null;
	
	private TextView mTitleTv;
	private ListView mListView;
	ArrayList<UserTelProductListModel> itemList;
	private UserTelProductListAdapter userTelProductListAdapter;

	private View moreView;
	private Button btn_loadmore;
	private int lastVisibleIndex;
	
	private String pisget  = "";
	LayoutInflater inflater = null;
	private int pageIndex = 1; // 初始化加载页码
	private int pagesize;// 单页数据量
	private int datacount = 0;// 总数据量
	private int maxpage = 1; // 总页数
	/**
	 * Counts finished loads; only the first load, while this is still 0, opens and closes the
	 * progress dialog.
	 */
	private int loadFlag = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_telproduct_list);
		instance = this;
		mTitleTv = (TextView) findViewById(R.id.title_tv);	
		mTitleTv.setText(getResources().getString(
				R.string.title_usertelproductlist));
		pisget = this.getIntentValue(PARAMS_ISGET);
		initView();

		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips))
				.execute(LOGTAG);
	}

	// 回调刷新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result code 20 reloads; the new filter comes from the returned extras, or "" when
		// there are none.
		switch (resultCode) {
		case 20:
			pisget = intent.getExtras() != null ? intent.getExtras().getString(
					PARAMS_ISGET) : "";			
			itemList.clear();
			loadData(1,pisget);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and redrawing before the request keeps stale rows from showing while page 1
		// reloads.
		itemList.clear();
		userTelProductListAdapter.notifyDataSetChanged();
		pageIndex=1;
		loadData(pageIndex,pisget);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.userexchange_list);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<UserTelProductListModel>();
		userTelProductListAdapter = new UserTelProductListAdapter(this,
				itemList);
		mListView.addFooterView(moreView);
		mListView.setAdapter(userTelProductListAdapter);
		mListView.setOnScrollListener(this); // 注册滚动事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past itemList.size() belong to the footer, so clicks there are
				// ignored.
				if (position >= itemList.size()) {
					return;
				}
				if (itemList.get(position).isget.equals("True")) {
					Intent intent = new Intent(User_TelProductListActivity.this,
							User_TelProductDetailActivity.class);
					// Order matters: the detail screen reads index 0 as the title and index 1 as
					// the tips.
					ArrayList<String> getproinfo = new ArrayList<String>();
					getproinfo.add(0,
							itemList.get(position).protitle);
					getproinfo.add(1,
							itemList.get(position).content);
					
					intent.putExtra(
							User_TelProductDetailActivity.PARAMS_PROINFO,
							getproinfo);
					startActivity(intent);
				}
			}
		});
		btn_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});
	}

	public void loadData(int pageindex,String ptype) {
		new InitTask(pageindex).execute(pisget);
	}

	private void loadMoreDate() {
		// Paging applies only when the total is at least one page. pageIndex is raised before the
		// check, so past maxpage it stays one above the last page while a toast shows and the
		// button hides.
		if (datacount >= pagesize) {
			pageIndex = pageIndex + 1;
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
		// Index of the last visible row, footer included; for example, a first row of 3 with 8
		// visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once scrolling stops with the last visible row index equal to the
		// adapter's count.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == userTelProductListAdapter.getCount()
				&& pageIndex <= maxpage) {
			loadMoreDate();
		}
	}

	class InitTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex = 1;

		/**
		 * The footer button is hidden while the page loads and shown again by onPostExecute when
		 * more data may exist.
		 */
		public InitTask(int startindex) {
			this._startindex = startindex;
			if (loadFlag == 0) {
				startProgressDialog(User_TelProductListActivity.this);
			}
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			try {
				return ApiHelper.UserTelProductList(getApplicationContext(),paramsStrings[0],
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
			loadFlag += 1;
			if (result == null) {
				// On a failed request, pageIndex takes the value pageFailed returns for this page.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}
			try {
				if (result != null&&result.getString("status").equals("1")) {					
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize = Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					if (datacount < pagesize) {
						btn_loadmore.setVisibility(View.GONE);
					}
					// With integer division, datacount 25 and pagesize 10 give 25 / 10 + 1 = 3.
					maxpage = datacount / pagesize + 1;
					JSONArray jarray = result.getJSONArray("list"); 
					// Page 1 replaces the list, so a reload after onResume or a filter change does
					// not duplicate rows.
					if (_startindex == 1)
						itemList.clear();
					for(int i = 0; i < jarray.length(); i++){
						JSONObject ob = jarray.getJSONObject(i);
					
						UserTelProductListModel bd = new UserTelProductListModel();
						bd.protitle = ob.getString("protitle");
						bd.content = ob.getString("content");
						bd.id = ob.getString("id");
						bd.isget = ob.getString("isget");
						bd.isgetstr = ob.getString("isgetstr");
						bd.point = ob.getString("point");
						bd.addtime = ob.getString("addtime");							
						itemList.add(bd);						
					}
					if (itemList.size() == 0) {						
						inflater = (LayoutInflater) User_TelProductListActivity.this
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						View nonelayout = inflater
								.inflate(R.layout.layout_none, null);
						nonelayout.findViewById(R.id.layout_none).setVisibility(
								View.VISIBLE);
						
					}
					userTelProductListAdapter.notifyDataSetChanged();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String getIntentValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getString(paramName) : "";
	}
}
