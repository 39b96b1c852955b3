/*
 * Lists a business's news items page by page and opens the item the user taps. onCreate reads the
 * business id, name and page name from the intent, builds the list with a "load more" footer
 * button, and fetches page 1. Each fetch goes through InitNewsClassTask, an AsyncTask that calls
 * ApiHelper.BizNewsList in the background and appends the parsed rows to itemList on the UI
 * thread. pageIndex, maxpage, pagesize and datacount are shared by that task, the footer button
 * and the scroll listener, and together they decide whether another page may be requested. Leaving
 * by the back button or the back key sets Keys.NewsListCode as the result.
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
import com.sellatec.usersapp.adapter.BizNewsListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizNewsListModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Consume_Biz_News_ListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {

	public static String PARAMS_BIZID = "bizid";
	public static String PARAMS_BIZNAME = "bizname";
	public static String PARAMS_PAGENAME = "pagename";

	public static String LOGTAG = "Consume_Biz_News_ListActivity";
	/**
	 * pagesize and datacount hold the values from the latest successful response and gate
	 * loadMoreDate.
	 */
	private int pagesize;
	/**
	 * Position of the last row on screen, updated on every scroll. The footer row sits at position
	 * itemList.size().
	 */
	private int lastVisibleIndex;
	private TextView mTitleTv;
	private ImageView right_img;
	private ListView mListView;
	private BizNewsListAdapter mAdapter;
	private Button btn_loadmore;
	private String ispageadmin;
	ArrayList<BizNewsListModel> itemList;
	private View moreView;// 底部"加载更多"页面

	private String pbizid = "";
	private String pbizname = "";
	private String ppagename = "";

	/**
	 * pageIndex is the last page requested, and maxpage is the page count derived from datacount.
	 */
	private int pageIndex = 1;
	private int datacount = 0;
	private int maxpage = 1;

	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_biz_news_list);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(this.getResources()
				.getString(R.string.title_newslist));

		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.title_bar_action_selector);
		right_img.setVisibility(View.VISIBLE);

		pbizid = this.getIntentValue(PARAMS_BIZID);
		pbizname = this.getIntentValue(PARAMS_BIZNAME);
		ppagename = this.getIntentValue(PARAMS_PAGENAME);

		mTitleTv.setText(pbizname + ppagename);

		initView();
		loadData(pageIndex);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 replaces the business id, empties the list and reloads from page 1.
		// requestCode is not examined.
		if (resultCode == 20) {
			pbizid = (data.getExtras() != null) ? data.getExtras().getString(
					PARAMS_BIZID) : "";

			itemList.clear();
			mAdapter.notifyDataSetChanged();
			loadData(1);
		}
	}

	private void initView() {

		mListView = (ListView) findViewById(R.id.news_list);
		moreView = getLayoutInflater()
				.inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);

		itemList = new ArrayList<BizNewsListModel>();
		mAdapter = new BizNewsListAdapter(this, itemList);

		// The footer is added before setAdapter, which older Android versions require for footers
		// to appear.
		mListView.addFooterView(moreView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		btn_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});

		right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Consume_Biz_News_ListActivity.this,
						PopDialog_NewsTypeActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		right_img.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the footer row arrive with position itemList.size() and are ignored.
				if (position >= itemList.size()) {
					return;
				}

				Utils.DoUrl(getApplicationContext(),
						itemList.get(position).pageurl,
						pbizname + ppagename, itemList.get(position).pic,
						itemList.get(position).zhaiyao, itemList.get(position).pageurl,
						ispageadmin, itemList.get(position).newsstatus,
						itemList.get(position).newsid);
			}
		});
	}

	@Override
	public void back_Click(View v) {
		this.setResult(Keys.NewsListCode);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sets the result and finishes on back, then still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.setResult(Keys.NewsListCode);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 加载数据
	public void loadData(final int pageindex) {
		new InitNewsClassTask(pageindex).execute();
	}

	/*
	 * 加载更多数据
	 */
	private void loadMoreDate() {

		// Proceeds only when datacount has reached pagesize. pageIndex is advanced before the
		// maxpage check, so past the last page it stays above maxpage, which also stops the scroll
		// trigger. Example: with maxpage 3 and pageIndex 3, pageIndex becomes 4, the toast shows
		// and the button is hidden.
		if (datacount >= pagesize) {
			pageIndex = pageIndex + 1;

			if (pageIndex <= maxpage)
				new InitNewsClassTask(pageIndex).execute();
			else {
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);
			}

		}
	}

	// 记录最后一个可见项的位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: if rows 8 to 12 are on screen, firstVisibleItem is 8 and visibleItemCount is 5,
		// so lastVisibleIndex is 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	// 停止滚动且已到列表底部时加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the footer at position getCount(), equality holds only when the footer is the last
		// visible row, meaning the list is scrolled to its end.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()
				&& pageIndex <= maxpage) {
			loadMoreDate();
		}
	}

	/**
	 * Returns "" when the intent carries no extras, but null when extras exist without the key.
	 */
	private String getIntentValue(String paramName) {
		String value = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			value = bundle.getString(paramName);

		return value;
	}

	class InitNewsClassTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex = 1;

		/**
		 * The constructor runs on the calling thread, so the progress dialog and hidden button
		 * appear before the request starts. Both callers construct the task on the UI thread.
		 */
		public InitNewsClassTask(int startindex) {
			super();
			this._startindex = startindex;

			startProgressDialog(Consume_Biz_News_ListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jo = null;
			try {

				// Any of these exceptions leaves jo null. onPostExecute then adds nothing and, for a
				// later page, steps pageIndex back and shows the button again.
				jo = ApiHelper.BizNewsList(getApplicationContext(), pbizid,
						_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return jo;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			stopProgressDialog();
			if (result == null) {
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}

			BizNewsListModel bd;

			try {
				if (result != null
						&& result.getString("status").equals("1")) {

					// The button comes back only for status "1". Any other status leaves it hidden
					// by the constructor and adds no rows.
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize = Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					ispageadmin = result.getString("ispageadmin");

					// When datacount is below pagesize, the button stays hidden and loadMoreDate
					// will not request another page.
					if (datacount < pagesize)
						btn_loadmore.setVisibility(View.GONE);

					// Example: datacount 25 and pagesize 10 give 25/10+1 = 3, because integer
					// division drops the remainder.
					maxpage = datacount / pagesize + 1;

					JSONArray jarray = result.getJSONArray("list");
					// Rows are appended to itemList, which the adapter shares, and a single notify
					// afterwards refreshes the list. Every field is read with getString, so a
					// missing key throws JSONException and ends the loop early.
					for (int i = 0; i < jarray.length(); i++) {

						JSONObject ob = jarray.getJSONObject(i);

						bd = new BizNewsListModel();
						bd.pageurl = ob.getString("pageurl");
						bd.newsid = ob.getString("id");
						bd.pic = ob.getString("pic");
						bd.title = ob.getString("title");
						bd.zhaiyao = ob.getString("zhaiyao");
						bd.addtime = ob.getString("addtime");

						bd.newsstatus = ob.getString("newsstatus");
						itemList.add(bd);
					}

					mAdapter.notifyDataSetChanged();// 刷新
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
