/*
 * Shows a paged list of amount records for a type filter held in ptype, loaded through
 * ApiHelper.UserAmountList. InitTask fetches one page off the UI thread and appends its rows to
 * itemList, which the adapter displays. The response's pagesize and datacount decide whether the
 * footer button stays and how far pageIndex may go. More pages are requested either by the footer
 * button or by scrolling until the footer is the last visible row, and both paths go through
 * loadMoreDate. Picking a new type in PopDialog_AmountTypeActivity comes back through
 * onActivityResult, which empties the list and restarts at page 1.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.AmountAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.AmountDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_AmountListActivity extends baseUserActivity implements AbsListView.OnScrollListener{
	public static String LOGTAG="User_AmountListActivity";
	public static String PARAMS_TAG="ptype";

	private TextView mTitleTv;
	private ImageView right_img;
	private ListView mListView;  
	private View moreView;
	private Button btn_loadmore;
	private AmountAdapter amountAdapter;  
	ArrayList<AmountDetail> itemList;
	private String ptype="";
	/**
	 * Page most recently requested; it starts at 1 and is set back to 1 when the filter changes.
	 */
	private int pageIndex=1;
	private int datacount=0;
	private int pagesize;
	/**
	 * Highest page number, recomputed from each successful response; loadMoreDate stops once
	 * pageIndex passes it.
	 */
	private int maxpage=1;
	/**
	 * Adapter position of the last visible row, footer included, kept by onScroll for
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	public static User_AmountListActivity instance=null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_amount_list);
		instance=this;
		mTitleTv=(TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.unite_coin)+getResources().getString(R.string.title_userpointlist));
		
		right_img = (ImageView) findViewById(R.id.right_img);  
        right_img.setBackgroundResource(R.drawable.title_bar_action_selector);  
        right_img.setVisibility(View.VISIBLE);
		
		ptype=getIntentValue(PARAMS_TAG);
		initView();
		loadData(pageIndex,ptype);
		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 is handled, and the request code is not checked. The list is emptied
        // before reloading so rows of the old type are not mixed with the new ones.
        if (resultCode == 20) {
            ptype = data.getExtras()!=null?data.getExtras().getString(PARAMS_TAG):"";
            itemList.clear();
            amountAdapter.notifyDataSetChanged();
            pageIndex=1;
    		loadData(1,ptype);
        }
	}

	private void initView(){
		mListView = (ListView)findViewById(R.id.useramount_list);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore = (Button) moreView.findViewById(R.id.btn_loadmore);
		itemList = new ArrayList<AmountDetail>();
		amountAdapter = new AmountAdapter(this, itemList);
		// The footer is added before setAdapter, so it sits after the last data row at position
		// amountAdapter.getCount().
		mListView.addFooterView(moreView);
		mListView.setAdapter(amountAdapter);
		mListView.setOnScrollListener(this);
		
		btn_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDate();
			}
		});

		
		right_img.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(User_AmountListActivity.this, PopDialog_AmountTypeActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	public void loadData(int pageindex,String _ptype) {
		new InitTask(pageindex).execute(ptype);
	}
	
	 private void loadMoreDate(){
		 // A page shorter than pagesize means nothing is left, so no request is made. Example:
		 // with pagesize 10 and datacount 25, maxpage is 3; from page 3, pageIndex becomes 4 and
		 // the button is hidden.
		 if (datacount >= pagesize) {
			 pageIndex+=1;
			 if(pageIndex > maxpage){
				 toast("没有更多数据了");
				 btn_loadmore.setVisibility(View.GONE);
			 }else{
				 new InitTask(pageIndex).execute(ptype);  
			 }
		 }
	 }
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Example: first visible 5 with 6 rows visible gives 10, which equals getCount() for 10
		// data rows, so the footer at position 10 is on screen.
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Loads the next page only after scrolling stops with the footer as the last visible row.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == amountAdapter.getCount() && pageIndex <= maxpage)
		{
			loadMoreDate();
		}
    }
	
	private String getIntentValue(String paramName){
		Bundle getBundle = this.getIntent().getExtras();  
		return getBundle!=null?getBundle.getString(paramName):"";
	}
	
	/**
	 * Built on the UI thread, so its constructor can show the progress dialog and hide the
	 * load-more button while the page is fetched.
	 */
	class InitTask extends AsyncTask<String,Void,JSONObject>{
		int _startindex=0;
		public InitTask(int startindex){
			_startindex=startindex;
			startProgressDialog(User_AmountListActivity.this);
			btn_loadmore.setVisibility(View.GONE);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any caught exception leaves this null. onPostExecute then says so and, for a later
			// page, steps pageIndex back and shows the button again.
			JSONObject result = null;
			try {
				result = ApiHelper.UserAmountList(getApplicationContext(),params[0],_startindex);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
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
				// Any status other than 1 closes the dialog with no message and leaves the button
				// hidden by the constructor.
				if(result!=null && result.getString("status").equals("1")){
					btn_loadmore.setVisibility(View.VISIBLE);
					pagesize=Integer.parseInt(result.getString("pagesize"));
					datacount=Integer.parseInt(result.getString("datacount"));
					if(datacount<pagesize){
						btn_loadmore.setVisibility(View.GONE);
			        }
					// Example: datacount 25 and pagesize 10 give 25/10+1 = 3; datacount 20 also
					// gives 3.
					maxpage=datacount/pagesize+1;
					
					JSONArray jarray = result.getJSONArray("list");
					for(int i=0;i<jarray.length();i++){
						JSONObject ob=jarray.getJSONObject(i);
						AmountDetail bd=new AmountDetail();
						bd.amount=ob.getString("amount");
						bd.amountid=ob.getString("id");
						bd.biz_type=ob.getString("biz_type");
						bd.bizname=ob.getString("bizname");
						bd.remark=ob.getString("remark");
						bd.addtime=ob.getString("addtime");
						// Rows are appended, so each page adds to the earlier ones; only
						// onActivityResult empties the list.
						itemList.add(bd);
				    }
					// The empty placeholder depends on the whole list, not on this page alone.
					if(itemList.size()==0){
						findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.layout_none).setVisibility(View.GONE);
					}
					amountAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
