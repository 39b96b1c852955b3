/*
 * Paged list of the user's invitees. InitTask fetches one page through ApiHelper.UserInviteList,
 * appends its entries to itemList and refreshes the adapter; the header text, total count and
 * paging limits come from each response. The footer button and scrolling to the footer both go
 * through loadMoreDate, which advances pageIndex and starts the next InitTask while pages remain.
 * pageIndex, datacount, pagesize and maxpage are shared by the tasks and the scroll callbacks.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserInviteAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.UserInviteModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_InviteListActivity extends baseUserActivity implements AbsListView.OnScrollListener {
	public static String LOGTAG = User_InviteListActivity.class.getSimpleName();
	
	private TextView mTitleTv;
	
	private ListView mListView;
	private View moreView;
	private Button btn_loadmore;
	
	/**
	 * 1-based number of the last requested page; loadMoreDate increments it before requesting.
	 */
	private int pageIndex = 1;
	/**
	 * Total number of invitees reported by the server, not the number loaded so far.
	 */
	private int datacount = 0;
	private int pagesize;
	/**
	 * Highest page number, recomputed in onPostExecute; it starts at 1 so the first page can load.
	 */
	private int maxpage =1;
	
	/**
	 * Adapter position of the last visible row, updated by onScroll; the footer sits at position
	 * userInviteAdapter.getCount().
	 */
	private int lastVisibleIndex;
	
	private UserInviteAdapter userInviteAdapter;
	ArrayList<UserInviteModel> itemList;
	
	LinearLayout layout_myrecommend;
	TextView txt_myinvite;
	String myinvite;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_invite_list);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_userinvite));

		initView();
		loadData(pageIndex);
		
		// The tips TextView is handed to InitAppParamsTask, which runs with this screen's LOGTAG.
		new InitAppParamsTask((TextView)findViewById(R.id.tv_page_tips)).execute(LOGTAG);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.userinvite_list);
		layout_myrecommend = (LinearLayout)findViewById(R.id.layout_myrecommend);
		txt_myinvite = (TextView)findViewById(R.id.txt_myinvite);
		
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<UserInviteModel>();
		userInviteAdapter = new UserInviteAdapter(this, itemList);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(moreView);
		mListView.setAdapter(userInviteAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});
		layout_myrecommend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		btn_loadmore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreDate();
			}
		});
	}

	public void loadData(int pageindex) {
		new InitTask(pageindex).execute();
	}

	private void loadMoreDate() {
		// Nothing is requested when the server's total fits in one page; past maxpage the button
		// is hidden for good.
		if (datacount >= pagesize) {
			pageIndex++;
			if (pageIndex <= maxpage) {
				new InitTask(pageIndex).execute();
			} else {
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}
		}
	}

	class InitTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex;
		
		public InitTask(int startindex) {
			_startindex = startindex;
			// Hides the footer button while the page loads so it cannot be pressed twice.
			startProgressDialog(User_InviteListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				return ApiHelper.UserInviteList(getApplicationContext(), _startindex);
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
			stopProgressDialog();
			if (result == null) {
				// pageFailed gets the requested and current page numbers and the footer button,
				// and its return value replaces pageIndex.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}

			try {
				if (result != null && result.getString("status").equals("1")) {
					// The button is shown, then hidden again below when the total fits in one
					// page.
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize = Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					mTitleTv.setText(getResources().getString(R.string.title_userinvite) +
							"（"+datacount+"）");
					txt_myinvite.setText(result.getString("myinvite"));
					myinvite = result.getString("myinvite_true");
					if (datacount < pagesize) {
						btn_loadmore.setVisibility(View.GONE);
					}
					// Example: datacount 25 and pagesize 10 give 25 / 10 + 1 = 3 pages.
					maxpage = datacount / pagesize + 1;
					JSONArray jarray = result.getJSONArray("list");
					// Entries are appended and itemList is not cleared, so every loaded page stays
					// in the list.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						UserInviteModel bd = new UserInviteModel();
						
						bd.avatar = ob.getString("avatar");
						bd.upoint = ob.getString("upoint");
						bd.uname = ob.getString("uname");
						bd.uname_true = ob.getString("uname_true");
						bd.addtime = ob.getString("addtime");
						itemList.add(bd);
					}
					userInviteAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts the footer as a row, so it reaches the item count when the footer is visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the footer as the last visible row; with 10
		// items the footer is position 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == userInviteAdapter.getCount()) {
			if (pageIndex <= maxpage) {
				loadMoreDate();
			}
		}
	}
}
