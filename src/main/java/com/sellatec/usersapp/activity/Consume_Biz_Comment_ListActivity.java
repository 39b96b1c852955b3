/*
 * Lists a business's comments page by page and offers actions on each comment through a popup
 * menu. onCreate reads the business id, name and audio settings from the intent.
 * InitCommentListTask then fetches a page, appends its JSON list to itemList as
 * BizCommentListModel items, and updates pagesize, datacount and maxpage; loadMoreDate and the
 * scroll listener use these values to request further pages. Tapping a row opens initPop. Its
 * delete and "good" entries run CommentOperTask, which on success clears the list and reloads page
 * 1, and its reply entry opens the post screen.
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

@SuppressLint("NewApi")
public class Consume_Biz_Comment_ListActivity extends baseUserActivity implements
		AbsListView.OnScrollListener {

	public static String PARAMS_BIZID = "bizid";
	public static String PARAMS_BIZNAME = "bizname";
	public static String PARAMS_AUDIOMAX = "audiomax" ;
	public static String PARAMS_AUDIOTIPS = "audiotips" ;
	public static String LOGTAG = "Consume_Biz_Comment_ListActivity";

	/**
	 * These four values come from the launching intent and are passed unchanged to the post
	 * screen.
	 */
	private String pbizid = "" ;
	private String pbizname = "";
	private int paudiomax= 0 ;
	private String paudiotips = "";
	
	private ListView mListView;
	private View moreView;
	private Button btn_loadmore;
	private BizCommentListAdapter mAdapter;
	
	private TextView mTitleTv;
	/**
	 * Position of the last visible row, footer included, updated by onScroll.
	 */
	private int lastVisibleIndex;
	ArrayList<BizCommentListModel> itemList;

	private PopupWindow pw;

	private LinearLayout layout_float_info ;
	
	/**
	 * pagesize and datacount are taken from the last successful response, and maxpage is derived
	 * from them.
	 */
	private int pagesize ;
	private int pageIndex = 1 ;
	private int datacount = 0 ;
	private int maxpage = 1 ;
	/**
	 * Overwritten with each parsed item's flag, so the last item of the most recent page decides
	 * the popup's layout.
	 */
	private int isadmin  = 0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_biz_comment_list);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(this.getResources().getString(R.string.title_newslist));
		
		pbizid = getIntentValue(PARAMS_BIZID);
		pbizname = getIntentValue(PARAMS_BIZNAME);
		paudiomax = getIntentIntValue(PARAMS_AUDIOMAX);
		paudiotips = getIntentValue(PARAMS_AUDIOTIPS);
		mTitleTv.setText(pbizname+"评论");
		 
		 
		initView();			 
		loadData(pageIndex) ;		
	 
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result code 20, the business id comes from the returned extras (empty if there are
		// none), and page 1 is loaded into a cleared list.
		if(resultCode==20){
			pbizid = data.getExtras() !=null ? data.getExtras().getString(PARAMS_BIZID) : "";
			itemList.clear();
			loadData(1) ;
		}
	}
	private void initView() {
		
		mListView = (ListView) findViewById(R.id.comment_list);
		// The load-more footer is added before setAdapter, which older Android versions require.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);

		itemList = new ArrayList<BizCommentListModel>();
		mAdapter = new BizCommentListAdapter(this, itemList);
		
		mListView.addFooterView(moreView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				initPop(arg1, position,isadmin) ;
			}			 
		});
		btn_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});		
		
		layout_float_info = (LinearLayout) findViewById(R.id.layout_float_info) ;
		layout_float_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Consume_Biz_Comment_ListActivity.this, Consume_Biz_Comment_PostActivity.class);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZID, pbizid);															 
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZNAME, pbizname);															 															 
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOMAX, paudiomax);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOTIPS, paudiotips);
				// The reply id is "0" here, whereas the reply action passes the chosen comment's
				// id.
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_REPLYID, "0");
				startActivity(intent);
			}
			
		});
		
		
	}
	 
	/*弹出功能菜单*/
	private void initPop(View v,final int position,int isadmin){
		

		LinearLayout pv = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.pop_comment_oper, null);
		pw = new PopupWindow(getApplicationContext());
		
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setContentView(pv);	
		
		LinearLayout popu_oper = (LinearLayout) pv.findViewById(R.id.popu_oper) ;
		TextView popu_del = (TextView) pv.findViewById(R.id.popu_del) ;
		TextView popu_red = (TextView) pv.findViewById(R.id.popu_red) ;
		TextView popu_reply = (TextView) pv.findViewById(R.id.popu_reply) ;
		TextView popu_audio = (TextView) pv.findViewById(R.id.popu_audio) ;
		
		// For an admin the popup is wider and shows the operations section: on a screen 1080 px
		// wide, that is 940 px instead of 540 px.
		if(isadmin==1){
			popu_oper.setVisibility(View.VISIBLE);
			pw.setWidth(this.getWindowManager().getDefaultDisplay().getWidth()-140);
		}
		else{
			pw.setWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
		}
		 
		// The play-audio entry appears only for comments that have an audio value.
		if(!Utils.isNull(itemList.get(position).audio)){			 
			popu_audio.setVisibility(View.VISIBLE);
		}		
		pw.setHeight(100);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// x is a quarter of the screen width, and y is the status bar height plus the row height
		// times (position+1). For example, a 50 px bar, 120 px rows and position 2 give y = 410.
		pw.showAtLocation(v, Gravity.LEFT|Gravity.TOP, this.getWindowManager().getDefaultDisplay().getWidth()/4, getStateBar()+v.getHeight()*(position+1));
		 
		
		//删除
		popu_del.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pw.dismiss();
				// The popup is dropped after each choice; every row tap builds a new one.
				pw=null ;
				CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
						Consume_Biz_Comment_ListActivity.this);
				customBuilder1.setMessage("确定要删除，此操作不可恢复");
				customBuilder1.setPositiveButton(R.string.confirmtext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete request is sent only after confirmation, using the id
								// at this position in itemList at that moment.
								new CommentOperTask("del").execute(itemList.get(position).id);
								dialog.dismiss();
								
							}
						});

				customBuilder1.setNegativeButton(R.string.canceltext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								
							}
						});

				customBuilder1.create().show();				
			}
		});
		
		popu_red.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw=null ;
				new CommentOperTask("good").execute(itemList.get(position).id);
				
			}
		});		
		
		popu_reply.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pw.dismiss();
				pw=null ;
				
				Intent intent = new Intent(Consume_Biz_Comment_ListActivity.this, Consume_Biz_Comment_PostActivity.class);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZID, pbizid);															 
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_BIZNAME, pbizname);											
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_REPLYID, itemList.get(position).id);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOMAX, paudiomax);		
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_AUDIOTIPS, paudiotips);
				intent.putExtra(Consume_Biz_Comment_PostActivity.PARAMS_REPLYTIPS, ("@"+itemList.get(position).username));
				startActivity(intent);
				
				// This list is finished once the reply screen has been started.
				Consume_Biz_Comment_ListActivity.this.finish();
			}
		});	
		
		popu_audio.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Consume_Biz_Comment_ListActivity.this, Consume_MusicPlayerActivity.class);
				intent.putExtra(Consume_MusicPlayerActivity.PARAMS_FILEPATH, itemList.get(position).audio) ;
				intent.putExtra(Consume_MusicPlayerActivity.PARAMS_FILECONTENT, itemList.get(position).content) ;
				startActivity(intent);
				
			}
		});		 
		
	}
	 
	
	/**
	 * Takes the status bar height as the top of the window's visible frame, and prints it to
	 * standard output.
	 */
	private int getStateBar(){
		Rect frame = new Rect();  
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top;  
		System.out.println("---------------------->"+statusBarHeight);
		return statusBarHeight;
	}
 
	public void back_Click(View v){
		this.setResult(Keys.NewsListCode);
		this.finish();
	}
	/**
	 * The result is set only on the key-down event, and the key is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(Keys.NewsListCode);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void loadData(int pageindex) {		
		new InitCommentListTask(pageindex).execute();
	}
 
	/**
	 * Stops when the last response reported fewer items than a page. Otherwise pageIndex advances
	 * first and is then checked: with datacount 25 and pagesize 10, maxpage is 3, so the next call
	 * after page 3 makes pageIndex 4, which shows the toast and hides the button.
	 */
	private void loadMoreDate() {
		if (datacount < pagesize)
			return;
		pageIndex++;
		if (pageIndex <= maxpage) {
			new InitCommentListTask(pageIndex).execute();
		} else {
			toast("没有更多数据了");
			btn_loadmore.setVisibility(View.GONE);			
		}

	}
 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging on scroll fires only once the list comes to rest with the last visible position
		// equal to the adapter count, and only while pageIndex has not passed maxpage;
		// loadMoreDate checks again.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()) {
			if (pageIndex <= maxpage) {
				loadMoreDate();
			}
		}
	}
	
	/**
	 * Returns "" when the intent has no extras; Bundle.getString returns null when the key is
	 * missing.
	 */
	private String getIntentValue(String paramName) {
		String ret = "";
		Bundle extras = getIntent().getExtras();
		ret = extras !=null ?  extras.getString(paramName) : "";
		return ret;
	}
	/**
	 * Returns 0 when there are no extras or the key is missing.
	 */
	private int getIntentIntValue(String paramName) {
		int ret = 0;
		Bundle extras = getIntent().getExtras();
		ret = extras !=null ?  extras.getInt(paramName) : 0;
		return ret;
	}
	
	@SuppressLint("NewApi")
	class CommentOperTask extends AsyncTask<String, String, JSONObject> {

		private String action = "" ;
		
		/**
		 * The progress dialog starts in the constructor, on the UI thread before execute, and
		 * onPostExecute stops it.
		 */
		public CommentOperTask(String _action){
			action = _action ;
			Consume_Biz_Comment_ListActivity.this.startProgressDialog(Consume_Biz_Comment_ListActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// params[0] is the comment id. Any exception caught here leaves the result null,
				// which onPostExecute reports as a failed submission.
				return ApiHelper.BizCommentOper(getApplicationContext(), action, pbizid,params[0]);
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

			Consume_Biz_Comment_ListActivity.this.stopProgressDialog();
			if(result!=null){			
				try {
					toast(result.getString("msg"));
					// The server message is shown in either case. Status "1" clears the list and
					// resets paging to page 1 before reloading.
					if(result.getString("status").equals("1")){
						itemList.clear();
						mAdapter.notifyDataSetChanged();
						pageIndex = 1;
						loadData(1) ;						
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			else
			{
				toast("数据提交失败");
			}

		 }

	}
 
	/* 请求获取评论列表   */
	class InitCommentListTask extends AsyncTask<String, Void, JSONObject> {		 
		int _startindex = 1;

		/**
		 * Hides the load-more button until the response decides whether to show it again.
		 */
		public InitCommentListTask(int startindex) {
			_startindex = startindex;
			Consume_Biz_Comment_ListActivity.this.startProgressDialog(Consume_Biz_Comment_ListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
 
				return ApiHelper.BizCommentList(getApplicationContext(),
						pbizid, _startindex);
			} catch (Resources.NotFoundException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;

		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Consume_Biz_Comment_ListActivity.this.stopProgressDialog();
			if (result == null) {
				// pageIndex is replaced by whatever pageFailed returns for the failed request.
				pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
				return;
			}

			try {

				if (result !=null && result.getString("status").equals("1")) {
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize = Integer.parseInt(result.getString("pagesize"));
					datacount = Integer.parseInt(result.getString("datacount"));
					if (datacount < pagesize)
						btn_loadmore.setVisibility(View.GONE);

					// Integer division: 25/10+1 gives 3, and 20/10+1 also gives 3.
					maxpage = datacount / pagesize + 1;

					JSONArray jarray = result.getJSONArray("list");
					JSONObject ob;
					// A missing field throws JSONException, which ends parsing of this page at
					// that item.
					for (int i = 0; i < jarray.length(); i++) {
						ob = jarray.getJSONObject(i);
						BizCommentListModel bd = new BizCommentListModel();

						bd.city = ob.getString("city");
						bd.content = ob.getString("content");
						bd.pic = ob.getString("pic");
						bd.audio = ob.getString("audio");
						bd.id = ob.getString("id");
						bd.isgood = ob.getString("isgood");
						bd.addtime = ob.getString("addtime") ;
						bd.useravatar = ob.getString("useravatar") ;
						bd.userid = ob.getString("userid") ;
						bd.username = ob.getString("username") ;
						bd.isadmin = ob.getInt("isadmin") ;
						bd.replylist = ob.getJSONArray("replylist") ;
						
						isadmin =bd.isadmin ;											 							
						
						itemList.add(bd);
					}

					mAdapter.notifyDataSetChanged();
					// The empty state replaces the list only when a successful response leaves
					// itemList empty.
					if(itemList.size()==0){
						mListView.setVisibility(View.GONE);
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);		
					}					

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}
	 
	
}
