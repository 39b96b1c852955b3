/*
 * Shows a business's comments as a paged list loaded from the server, with a footer button and
 * scroll-to-bottom detection for fetching later pages. onCreate reads the business id, name and
 * audio settings from the intent extras. onResume clears the list and reloads page 1 each time the
 * screen comes back. InitCommentListTask appends each page to itemList and updates pagesize,
 * datacount and maxpage, which loadMoreDate and the scroll listener use to decide whether another
 * page exists. CommentOperTask sends a delete or mark-good action for one comment and reloads from
 * page 1 on success, and initPop builds the per-comment popup that starts these tasks or opens the
 * post and player screens.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.BizCommentListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizCommentListModel;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
@SuppressLint("NewApi")
public class Consume_Exchange_Comment_ListActivity extends baseUserActivity implements AbsListView.OnScrollListener {

	/**
	 * Extra keys read in onCreate; bizid and bizname are also forwarded to the post screens, while
	 * audiomax and audiotips go only to the reply screen.
	 */
	public static String PARAMS_BIZID = "bizid";
	public static String PARAMS_BIZNAME = "bizname";
	public static String PARAMS_AUDIOMAX = "audiomax";
	public static String PARAMS_AUDIOTIPS = "audiotips";

	public static String LOGTAG = "Consume_Biz_Comment_ListActivity";

	private TextView mTitleTv;
	private ListView mListView;
	private View moreView;
	private Button btn_loadmore;
	private LinearLayout layout_float_info;
	private BizCommentListAdapter mAdapter;
	
	private PopupWindow pw;
	
	ArrayList<BizCommentListModel> itemList;

	/**
	 * Values from the launching intent; pbizid is sent with every list and comment request and can
	 * be replaced in onActivityResult.
	 */
	private String pbizid = "", pbizname = "";
	private int paudiomax = 0;
	private String paudiotips = ""; 
	/**
	 * Next page to request, starting at 1; loadMoreDate advances it before loading and onResume
	 * resets it.
	 */
	private int pageIndex = 1;
	/**
	 * pagesize, datacount and maxpage come from the last successful list response. Before any
	 * response both counts are 0, so loadMoreDate's guard passes, pageIndex becomes 2, and with
	 * maxpage 1 it only shows a toast and hides the button.
	 */
	private int pagesize, datacount = 0, maxpage = 1,isadmin = 0;
	
	/**
	 * Adapter position of the last visible row, footer included, kept by onScroll for
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_biz_comment_list);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_newslist));

		pbizid = getIntentValue(PARAMS_BIZID);
		pbizname = getIntentValue(PARAMS_BIZNAME);
		paudiomax = getIntentIntValue(PARAMS_AUDIOMAX);
		paudiotips = getIntentValue(PARAMS_AUDIOTIPS);
		
		mTitleTv.setText(pbizname + "评论");
		
		
		// initView must run here because onResume, which follows onCreate, clears itemList and
		// notifies mAdapter, and both are created in initView.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps rows from being duplicated, since every list response is appended
		// to itemList.
		itemList.clear();
		mAdapter.notifyDataSetChanged();
		pageIndex = 1; // 回到此页从第一页重新加载，新评论在第一页
		loadData(pageIndex);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 triggers a reload; the business id comes from the returned intent's
		// extras, or becomes "" when it has none.
		if (resultCode == 20) {
			pbizid = data.getExtras() != null ? data.getExtras().getString(PARAMS_BIZID) : "";
			itemList.clear();
			loadData(1);
		}
	}

	/**
	 * 方法 initView() 说明 初始化view 返回类型 void
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.comment_list);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);

		itemList = new ArrayList<BizCommentListModel>();
		mAdapter = new BizCommentListAdapter(this, itemList);

		// The footer is added before setAdapter, which older ListView versions require. It follows
		// the adapter's rows, so its position equals mAdapter.getCount().
		mListView.addFooterView(moreView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			}
		});
		
		btn_loadmore.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});
		
		layout_float_info = (LinearLayout) findViewById(R.id.layout_float_info);
		layout_float_info.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new comment with reply id "0", where the reply action in initPop passes
				// the chosen comment's id instead.
				Intent intent = new Intent(Consume_Exchange_Comment_ListActivity.this, Consume_Exchange_Comment_PostActivity.class);
				intent.putExtra(Consume_Exchange_Comment_PostActivity.PARAMS_BIZID, pbizid);
				intent.putExtra(Consume_Exchange_Comment_PostActivity.PARAMS_BIZNAME, pbizname);
				intent.putExtra(Consume_Exchange_Comment_PostActivity.PARAMS_REPLYID, "0");
				startActivity(intent);
			}
		});
	}

	/**
	 * 方法 initPop 说明 初始化popMenu 返回类型 void 
	 * @param 	v 	View 弹窗定位的view
	 * @param 	position int	评论项位置
	 * @param 	is int	为1时显示管理操作
	 */
	private void initPop(View v, final int position,int is) {
		// The popup content is inflated fresh on each call, and a new PopupWindow replaces pw.
		LinearLayout pv = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_comment_oper, null);
		pw = new PopupWindow(getApplicationContext());
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setContentView(pv);
		
		final LinearLayout popu_oper = (LinearLayout) pv.findViewById(R.id.popu_oper);
		final TextView popu_del = (TextView) pv.findViewById(R.id.popu_del);
		final TextView popu_red = (TextView) pv.findViewById(R.id.popu_red);
		final TextView popu_reply = (TextView) pv.findViewById(R.id.popu_reply);
		final TextView popu_audio = (TextView) pv.findViewById(R.id.popu_audio);
		
		if(is == 1){
			popu_oper.setVisibility(View.VISIBLE);
			// On a 1080-pixel-wide display the popup is 940 wide here when is is 1, and 540 wide
			// otherwise.
			pw.setWidth(getWindowManager().getDefaultDisplay().getWidth() - 140);
		} else {
			pw.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		}
		
	//	评论录音
		if(!Utils.isNull(itemList.get(position).audio)) {
			popu_audio.setVisibility(View.VISIBLE);
		}
		
		pw.setHeight(100);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// The popup sits a quarter of the display width from the left, one row height per position
		// below the status bar. With a status bar of 60, rows 150 high and position 2, y is 60 +
		// 150 × 3 = 510.
		pw.showAtLocation(v, Gravity.LEFT | Gravity.TOP, this.getWindowManager().getDefaultDisplay().getWidth() / 4,
				this.getStateBar() + v.getHeight() * (position + 1));
		
	// 删除
		popu_del.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw = null;
				final CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(Consume_Exchange_Comment_ListActivity.this);
				customBuilder1.setMessage("确定要删除，此操作不可恢复");
				// The delete request is sent only after confirmation, and the comment id is read
				// from itemList when the button is pressed.
				customBuilder1.setPositiveButton(R.string.confirmtext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					//确定删除操作
						new CommentOperTask("del").execute(new String[] { itemList.get(position).id });
						dialog.dismiss();
					}
				});
				customBuilder1.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				customBuilder1.create().show();
			}
		});
	
	//标记为优选数据
		popu_red.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw = null;
				// Marking as good runs at once, with no confirmation step; a status "1" reply
				// reloads page 1.
				new CommentOperTask("good").execute(new String[] { itemList.get(position).id });
			}
		});
	
	// 回复
		popu_reply.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw = null;
				Intent intent = new Intent(Consume_Exchange_Comment_ListActivity.this, Consume_Biz_Comment_PostActivity.class);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZID, pbizid);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZNAME, pbizname);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_REPLYID, itemList.get(position).id);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOMAX, paudiomax);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOTIPS, paudiotips);
				// The reply screen gets "@" plus the commenter's name as its tips, along with this
				// screen's audio limits.
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_REPLYTIPS, "@"+itemList.get(position).username);
				
				startActivity(intent);
				// After launching the reply screen this list closes. The new-comment path instead
				// stays on the back stack and reloads through onResume.
				finish();
			}
		});
	
	//录音播放
		popu_audio.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other popup actions, playback leaves the popup open and pw set.
				Intent intent = new Intent(Consume_Exchange_Comment_ListActivity.this,Consume_MusicPlayerActivity.class);
				intent.putExtra(Consume_MusicPlayerActivity.PARAMS_FILEPATH, itemList.get(position).audio);
				intent.putExtra(Consume_MusicPlayerActivity.PARAMS_FILECONTENT,itemList.get(position).content);
				startActivity(intent);
			}
		});
	}
	
	

	/**
	 * 方法 getStateBar() 说明 获取状态栏的高度 返回类型 int
	 */
	@SuppressWarnings("deprecation")
	private int getStateBar() {
		Rect frame = new Rect();
		// 获取状态栏高度
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 状态栏的高度
		int statusBarHeight = frame.top;
		System.out.println("---------------------->" + statusBarHeight);
		return statusBarHeight;
	}

	@Override
	public void back_Click(View v) {
		// Both back paths report Keys.NewsListCode as the result code to the caller.
		setResult(Keys.NewsListCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Keys.NewsListCode);
			finish();
		}
		// The key event still reaches super after finish.
		return super.onKeyDown(keyCode, event);
	}
	
	public void loadData(int pageindex) {
		// Requests the given page without changing pageIndex.
		new InitCommentListTask(pageindex).execute();
	}

	private void loadMoreDate() {
		// With datacount 25 and pagesize 10, maxpage is 3. Pages 2 and 3 load, and the next
		// attempt makes pageIndex 4, which exceeds 3, so the toast appears and the button is
		// hidden.
		if (datacount < pagesize) {
			return;
		}
		pageIndex++;
		if (pageIndex <= maxpage) {
			new InitCommentListTask(pageIndex).execute();
		} else {
			toast("没有更多数据了");
			btn_loadmore.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With the first visible item at 5 and 6 items visible, the last visible index is 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 是当屏幕停止滚动时为0；当屏幕滚动时为1；手指不断接触触屏且手指滑动时为2
		// 判断滚动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == mAdapter.getCount()) {
			if (pageIndex <= maxpage) {
				loadMoreDate();
			}
		}
	}
	
	private String getIntentValue(String paramName){
		// Returns "" when there are no extras; Bundle.getString gives null when the key is
		// missing.
		String returnstring = "";
		Bundle extras = getIntent().getExtras(); // if avoid null pointer
			if (extras != null) {
			returnstring = extras.getString(paramName);
		}
		return returnstring;
	}

	private int getIntentIntValue(String paramName){
		// Returns 0 when there are no extras or the key is absent, since Bundle.getInt defaults to
		// 0.
		int returnstring = 0;
		Bundle extras = getIntent().getExtras(); // if avoid null pointer
			if (extras != null) {
				returnstring = extras.getInt(paramName);
		}
		return returnstring;
	}

	// 加载评论列表，构造时显示进度框
		@SuppressLint("NewApi")
		class InitCommentListTask extends AsyncTask<String, Void, JSONObject> {

			/**
			 * Page number requested by this task.
			 */
			int _startindex;

			public InitCommentListTask(int startindex) {
				_startindex = startindex;
				// The constructor runs on the UI thread, so the progress dialog shows and
				// load-more hides before the request starts. The button comes back on a status
				// "1" response, or when a later page fails.
				startProgressDialog(Consume_Exchange_Comment_ListActivity.this);
				btn_loadmore.setVisibility(View.GONE);
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				try {
					// The execute parameters are ignored; the page comes from the constructor.
					return ApiHelper.BizExchangeList(getApplicationContext(), pbizid, _startindex);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Any failure returns null, which onPostExecute reports and, for a later page,
				// steps pageIndex back and shows the button again.
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result == null) {
					pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
					return;
				}
				try {
					// A status other than "1" leaves the list unchanged and load-more hidden.
					if (result != null && result.getString("status").equals("1")) {
						btn_loadmore.setVisibility(View.VISIBLE);
						// pagesize and datacount arrive as strings, and maxpage is datacount /
						// pagesize + 1, so 25 and 10 give 3, and 20 and 10 also give 3.
						pagesize = Integer.parseInt(result.getString("pagesize"));
						datacount = Integer.parseInt(result.getString("datacount"));
						if (datacount < pagesize) {
							btn_loadmore.setVisibility(View.GONE);
						}
						
						maxpage = datacount / pagesize+1;
						JSONArray jarray = result.getJSONArray("list");
						// Rows are appended in response order, which is why reloads of page 1
						// clear itemList first.
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ob = jarray.getJSONObject(i);
							BizCommentListModel bd = new BizCommentListModel();
							
							bd.content = ob.getString("content");
							bd.id = ob.getString("id");
							bd.isgood = ob.getString("isgood");
							bd.addtime = ob.getString("addtime");
							bd.useravatar = ob.getString("useravatar");
							bd.userid = ob.getString("userid");
							bd.username = ob.getString("username");
							
							// Replies are kept as the raw JSON array for the adapter to read.
							bd.replylist = ob.getJSONArray("replylist");
							itemList.add(bd);
						}
						mAdapter.notifyDataSetChanged();
					
						mListView.setVisibility(View.VISIBLE);
						findViewById(R.id.layout_none).setVisibility(View.GONE);
						// The empty-state layout replaces the list only when itemList is still
						// empty after this response.
						if(itemList.size() == 0){
							mListView.setVisibility(View.GONE);
							findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		//评论操作 del / good
		@SuppressLint("NewApi")
		class CommentOperTask extends AsyncTask<String, String, JSONObject> {

			/**
			 * Either "del" or "good", set by the popup action that created the task.
			 */
			private String action = "";

			public CommentOperTask(String _action) {
				action = _action;
				startProgressDialog(Consume_Exchange_Comment_ListActivity.this);
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				try {
					// params[0] is the id of the comment being acted on.
					return ApiHelper.BizCommentOper(getApplicationContext(), action, pbizid, params[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				stopProgressDialog();
				if (result != null) {
					try {
						// The server's message is shown whatever the status.
						toast(result.getString("msg"));
						if (result.getString("status").equals("1")) {
							// On status "1" the list is cleared and page 1 reloaded, so the
							// deleted or marked comment shows its new state.
							itemList.clear();
							mAdapter.notifyDataSetChanged();
							loadData(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null result means the request threw, and only this fixed message is shown.
					toast("数据提交失败");
				}
			}
		}

}
