/*
 * Shows a paged list of messages fetched through ApiHelper.UserMessageList, appending each page's
 * items to itemList above a load-more footer. loadData and loadMoreDate both start an
 * InitUserMessageTask, whose onPostExecute updates pagesize, datacount and maxpage on the UI
 * thread; loadMoreDate reads those values to decide whether another page exists. Tapping an item
 * opens the detail screen for a result, and a result code of 20 clears the list and reloads page
 * 1. Back, by button or key, finishes with Keys.NewsListCode as the result.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserMessageListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.model.UserMessageListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的信息列表
@SuppressLint("NewApi")
public class User_MessageListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {
	public static String LOGTAG = "User_MessageListActivity";
	private TextView mTitleTv;
	private ListView mListView;
	private LinearLayout layout_btnsendmessage;
	ArrayList<UserMessageListDetail> itemList;
	private UserMessageListAdapter userMessageListAdapter;
	private Button btn_loadmore;
	private View moreView;
	/**
	 * Adapter position of the last row on screen, refreshed on every scroll; compared against the
	 * adapter count to detect when the footer comes into view.
	 */
	private int lastVisibleIndex;
	private int pageIndex = 1;// 当前页
	private int pagesize;// 每页显示的数据量
	private int datacount = 0;// 总数据量
	private int maxpage = 1;// 总页数

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message_list);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(
				R.string.title_usermessage));

		layout_btnsendmessage = (LinearLayout) findViewById(R.id.layout_btnsendmessage);
		layout_btnsendmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(User_MessageListActivity.this,
						User_MessageReplyActivity.class);
				startActivity(intent);
			}
		});
		initView();
		loadData(pageIndex);

		// 初始化应用参数
		InitAppParamsTask task = new InitAppParamsTask(
				(TextView) findViewById(R.id.tv_page_tips));
		task.execute(LOGTAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// A result code of 20 resets paging whatever the request code was; the list is cleared and
		// notified first so stale rows are not shown while page 1 reloads.
		case 20: {
			itemList.clear();
			userMessageListAdapter.notifyDataSetChanged();
			pageIndex = 1;
			loadData(1);
			break;
		}
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.message_list);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);// 加载底部刷新布局
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);// 获取底部加载按钮

		itemList = new ArrayList<UserMessageListDetail>();
		userMessageListAdapter = new UserMessageListAdapter(this, itemList);
		// Once the footer is added, its position in the ListView equals the adapter's count, which
		// onScrollStateChanged and onItemClick rely on.
		mListView.addFooterView(moreView);
		mListView.setAdapter(userMessageListAdapter);// 设置Adapter
		mListView.setOnScrollListener(this);

		btn_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Positions at or past itemList.size() belong to the footer, so tapping it opens
				// nothing.
				if (position >= itemList.size()) {
					return;
				}
				Intent intent = new Intent(User_MessageListActivity.this,
						User_MessageDetailActivity.class);
				intent.putExtra(User_MessageDetailActivity.PARAMS_MESSAGEID,
						itemList.get(position).id);
				startActivityForResult(intent, 20);
			}
		});
	}

	public void back_Click(View v) {
		setResult(Keys.NewsListCode);
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Keys.NewsListCode);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按页加载我的消息
	 */
	public void loadData(int pageindex) {
		new InitUserMessageTask(pageindex).execute();

	}

	/**
	 * 加载下一页消息数据
	 */
	private void loadMoreDate() {
		// Paging applies only when the last response reported at least a full page; before any
		// response both counts are 0, so the check passes.
		if (datacount >= pagesize) {
			// pageIndex advances before the range check. Example: with maxpage 3 and pageIndex 3
			// it becomes 4, so the toast shows, the button hides, and pageIndex stays at 4.
			pageIndex++;
			if (pageIndex <= maxpage) {
				// 如果总数据量大于每页的数据量，则可以分页
				new InitUserMessageTask(pageIndex).execute();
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
		// More data loads only once scrolling stops with the footer as the last visible row, that
		// is, at the end of the list.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == userMessageListAdapter.getCount()) {

			if (pageIndex <= maxpage) {
				loadMoreDate();
			}

		}

	}

	class InitUserMessageTask extends AsyncTask<String, Void, JSONObject> {

		int _startindex;

		/**
		 * Runs on the caller's thread, so the progress dialog shows and the load-more button hides
		 * before the request starts; onPostExecute decides whether to show the button again.
		 */
		public InitUserMessageTask(int startindex) {
			_startindex = startindex;
			startProgressDialog(User_MessageListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {

				// Caught failures leave json null, and onPostExecute then offers a retry.
				json = ApiHelper.UserMessageList(getApplicationContext(),
						_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (result == null) {
				// Rolls pageIndex back so the next loadMoreDate retries the same page. Example: a
				// failed first load leaves pageIndex 0 with pagesize and datacount still 0, so the
				// next tap passes the datacount check, raises pageIndex to 1 and fetches page 1
				// again.
				pageIndex = _startindex - 1;
				userMessageListAdapter.notifyDataSetChanged();
				btn_loadmore.setVisibility(View.VISIBLE);
				toast("加载失败，请重试");
				return;
			}

			try {
				if (result != null) {
					// Any status other than "1" leaves the list and counts unchanged and keeps the
					// load-more button hidden.
					if (result.getString("status").equals("1")) {
						btn_loadmore.setVisibility(View.VISIBLE);
						pagesize = Integer.parseInt(result.getString("pagesize"));
						datacount = Integer
								.parseInt(result.getString("datacount"));
						
						// Fewer items in total than fit on one page means there is nothing more to
						// load.
						if (datacount < pagesize) {
							btn_loadmore.setVisibility(View.GONE);
						}

						// Example: datacount 25 and pagesize 10 give 25 / 10 + 1 = 3 pages.
						maxpage = datacount / pagesize + 1;

						JSONArray jarray = result.getJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ob = jarray.getJSONObject(i);

							UserMessageListDetail bd = new UserMessageListDetail();
							bd.id = ob.getString("id");
							bd.is_read = ob.getString("is_read");
							bd.post_time = ob.getString("post_time");
							bd.post_user_name = ob.getString("post_user_name");
							bd.title = ob.getString("title");
							bd.type = ob.getString("type");

							// Items are appended, so earlier pages stay above the new one.
							itemList.add(bd);
						}
						userMessageListAdapter.notifyDataSetChanged();

					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}

}
