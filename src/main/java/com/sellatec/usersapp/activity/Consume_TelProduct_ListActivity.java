/*
 * Loads product records page by page from ApiHelper.TelProductList into a ListView with a "load
 * more" footer, and opens Consume_TelProduct_DetailActivity when a row is tapped. Each page is
 * fetched by an InitTask, whose response sets the paging fields (pagesize, datacount, maxpage) and
 * appends rows to itemList, the list the adapter displays. onResume restarts at page one, and
 * later pages are requested either by the footer button or by scrolling the footer into view, both
 * through loadMoreDate.
 */
package com.sellatec.usersapp.activity;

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
import com.sellatec.usersapp.adapter.TelProductListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.TelProductListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值中心
 */
public class Consume_TelProduct_ListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {
	public static String LOGTAG = "Consume_TelProduct_ListActivity";
	// listview组件
	ListView mListView;
	/**
	 * Shared by the adapter and the click handler; onResume clears it, and each successful page
	 * appends to it, so it holds every page loaded since the last resume.
	 */
	ArrayList<TelProductListDetail> itemList;
	// 自定义适配器
	private TelProductListAdapter telProductListAdapter;
	// 页头
	private TextView mTitleTv;

	private View moreView; // 加载更多View
	private Button btn_loadmore; // 查看更多
	TextView tv_tellimit; // 限制信息

	private int pageIndex = 1; // 当前页码
	private int pagesize; // 每页行数
	private int datacount = 0; // 数据总条数
	private int maxpage = 1; // 最后页码
	/**
	 * Counts finished InitTask responses, so it is zero only until the first one arrives; the
	 * progress dialog is shown and closed only in that case, and later reloads from onResume run
	 * without it.
	 */
	private int loadFlag = 0; // 启动加载标志位
	private int lastVisibleIndex; // 当前可见的item

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_consume_telproduct_list);

		// 页头标题
		mTitleTv = (TextView) this.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.title_userrecharge);

		tv_tellimit = (TextView) this.findViewById(R.id.tv_tellimit);

		mListView = (ListView) this.findViewById(R.id.telproduct_list);

		// 加载选项页尾
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);

		itemList = new ArrayList<TelProductListDetail>();

		telProductListAdapter = new TelProductListAdapter(
				Consume_TelProduct_ListActivity.this, itemList);

		// 为listview添加页尾
		mListView.addFooterView(moreView, null, false);

		mListView.setAdapter(telProductListAdapter);

		// 为listview添加滚动事件
		mListView.setOnScrollListener(this);

		// 单条项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(
						Consume_TelProduct_ListActivity.this,
						Consume_TelProduct_DetailActivity.class);
				intent.putExtra(Consume_TelProduct_DetailActivity.PARAMS_PROID,
						itemList.get(position).id);
				// The detail screen receives these fields as a positional list, so the meaning of
				// each index depends on this add order.
				ArrayList<String> getproinfo = new ArrayList<String>();
				getproinfo.add(0, itemList.get(position).id);
				getproinfo.add(1, itemList.get(position).proc_name);
				getproinfo.add(2, itemList.get(position).icon);
				getproinfo.add(3, itemList.get(position).proc_img);
				getproinfo.add(4, itemList.get(position).point);
				getproinfo.add(5, itemList.get(position).getcount);
				getproinfo.add(6, itemList.get(position).explain);
				getproinfo.add(7, itemList.get(position).stock);
				getproinfo.add(8, itemList.get(position).changelimit);
				intent.putStringArrayListExtra(
						Consume_TelProduct_DetailActivity.PARAMS_PROINFO, getproinfo);
				startActivity(intent);
			}

		});

		// 查看更多监听
		btn_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});

		// 导航页提示
		new InitAppParamsTask((TextView) this.findViewById(R.id.tv_page_tips))
				.execute(LOGTAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从第一页开始加载数据，传值第一页
		pageIndex = 1;
		itemList.clear();
		telProductListAdapter.notifyDataSetChanged();
		loadData(pageIndex);
	}

	public void loadData(int pageindex) {
		new InitTask(pageindex).execute();
	}

	class InitTask extends AsyncTask<String, Void, JSONObject> {
		int _startindex;

		public InitTask(int startindex) {
			// The constructor runs on the UI thread before execute, hiding the button so it cannot
			// trigger a second request while this one is pending.
			_startindex = startindex;
			if (loadFlag == 0) {
				// 首次加载Dialog提示
				startProgressDialog(Consume_TelProduct_ListActivity.this);
			}
			// 查看更多收起
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				return ApiHelper.TelProductList(getApplicationContext(),
						_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}

			// Null here covers all three caught failures; onPostExecute reports it.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (loadFlag == 0) {
				// 首次加载关闭Dialog提示
				stopProgressDialog();
			}
			loadFlag++;
			if (result == null) {
				// The value from pageFailed replaces pageIndex, letting the failed page number be
				// adjusted before the next request.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}

			try {
				if (result != null) {
					// Anything but status "1" appends nothing and leaves the load-more button
					// hidden, as the constructor set it.
					if (result.getString("status").equals("1")) {
						// 显示查看更多
						btn_loadmore.setVisibility(View.VISIBLE);

						pagesize = Integer.parseInt(result.getString("pagesize"));
						datacount = Integer.parseInt(result.getString("datacount"));

						// 如果小于pagesize，则隐藏查看更多
						if (datacount < pagesize) {
							btn_loadmore.setVisibility(View.GONE);// 隐藏摁钮
						}

						// Example: datacount 25 and pagesize 10 give 25/10+1 = 3; datacount 20
						// with pagesize 10 also gives 3.
						maxpage = datacount / pagesize + 1;

						JSONArray jarray = result.getJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ob = jarray.getJSONObject(i);
							TelProductListDetail bd = new TelProductListDetail();
							bd.id = ob.getString("id");
							bd.proc_name = ob.getString("proc_name");
							bd.point = ob.getString("point");
							bd.icon = ob.getString("icon");
							bd.stock = ob.getString("stock");
							bd.getcount = ob.getString("getcount");
							bd.proc_img = ob.getString("proc_img");
							bd.explain = ob.getString("explain");
							bd.changelimit = ob.getString("changelimit");
							bd.userchecked = ob.getString("userchecked");
							itemList.add(bd);
						}

						// Shown only when status was "1" and no rows exist after appending, that
						// is, an empty first page.
						if (itemList.size() == 0) {
							findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
						}

						// 执行显示刷新
						telProductListAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreDate() {
		// 递增页码
		if (datacount >= pagesize) {
			// pageIndex is incremented before the bound check, so with maxpage 3 a call at page 3
			// leaves it at 4; the scroll handler's pageIndex <= maxpage test then stops further
			// automatic calls.
			pageIndex += 1;
			if (pageIndex <= maxpage) {
				// 执行加载
				new InitTask(pageIndex).execute();
			} else {
				toast("没有更多数据了");
				btn_loadmore.setVisibility(View.GONE);// 隐藏查看更多按钮
			}
		}
	}

	/**
	 * 页面滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见的item索引
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 滚动状态变化
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动状态静止并且最后可见的为最后一个adapter，说明即将移到最底部
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == telProductListAdapter.getCount()
				&& pageIndex <= maxpage) {
			// 开始加载更多
			loadMoreDate();
		}
	}
}
