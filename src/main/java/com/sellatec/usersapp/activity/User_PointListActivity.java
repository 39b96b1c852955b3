/*
 * Shows a paged list of point records fetched from ApiHelper.UserPointList, filtered by a type
 * string and a get-type number read from the launching intent. onCreate reads both filters, builds
 * the list with a load-more footer and requests page 1. Each InitTask fetches one page off the UI
 * thread and appends its entries to itemList, which the adapter displays. Later pages come from
 * the footer button or from scrolling to a stop with the footer in view; both go through
 * loadMoreDate, which uses pagesize, datacount and maxpage from the last successful reply. Picking
 * a new type in PopDialog_PointTypeActivity clears the list and starts again at page 1.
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
import com.sellatec.usersapp.adapter.PointAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.PointDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class User_PointListActivity extends baseUserActivity implements AbsListView.OnScrollListener{
	
	/**
	 * Intent extra keys; both values are read as strings, and the get-type value is then parsed to
	 * an int.
	 */
	public static String PARAMS_TAG = "ptype";
	public static String PARAMS_GETTYPE = "gettype";
	
	/**
	 * Set to the newest instance in onCreate and not cleared anywhere in this class.
	 */
	public static User_PointListActivity instance = null;
	
	private String ptype="";
	/**
	 * Stays -1 when the get-type extra is absent or empty.
	 */
	private int gettype=-1;
	/**
	 * Number of the last page requested; loadMoreDate raises it before asking, and a failed
	 * request has it replaced via pageFailed.
	 */
	private int pageIndex=1;
	
	private ListView mListView;
	private View moreView;
	/**
	 * lastVisibleIndex is the list position of the lowest visible row and is refreshed on every
	 * scroll callback; pagesize comes from the server reply.
	 */
	private int lastVisibleIndex ,pagesize;
	private Button btn_loadmore;
	private PointAdapter pointAdapter;
	private int datacount=0;
	ArrayList<PointDetail> itemList;

	private TextView mTitleTv;
	private ImageView right_img;
	
	/**
	 * Highest page loadMoreDate may request; each successful page recomputes it.
	 */
	private int maxpage=1;
		
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_point_list);
		instance = User_PointListActivity.this;
		
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.unite_point)+getResources().getString(R.string.title_userpointlist));
		right_img=(ImageView)findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.title_bar_action_selector);
		right_img.setVisibility(View.VISIBLE);
		
		ptype=this.getIntentValue(PARAMS_TAG);
		// An empty get-type value, as judged by Utils.isNull, leaves gettype at -1; any other
		// value must parse as an int.
		gettype=Utils.isNull(this.getIntentValue(PARAMS_GETTYPE))?-1: Integer.parseInt(this.getIntentValue(PARAMS_GETTYPE));
		
		initView();

		// Must follow initView, because the InitTask constructor touches btn_loadmore.
		loadData(pageIndex,gettype,ptype);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 triggers a reload; the chosen type replaces ptype, or empty when the
		// result carries no extras.
		if (resultCode == 20) {

			ptype = data.getExtras() != null?data.getExtras().getString(PARAMS_TAG):"";
			// The list is emptied before pageIndex goes back to 1, so page 1 of the new type
			// replaces the old entries instead of following them.
			itemList.clear();
			pointAdapter.notifyDataSetChanged();
			pageIndex=1;
			loadData(1,gettype,ptype);
		}
	}
	
	private void initView(){
		mListView=(ListView)findViewById(R.id.userpoint_list);
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore=(Button) moreView.findViewById(R.id.btn_loadmore);
    	
		itemList=new ArrayList<PointDetail>();
		pointAdapter=new PointAdapter(this, itemList);
		
		// The footer is added before setAdapter, so the position just past the adapter's items is
		// this footer row, which onScrollStateChanged relies on.
		mListView.addFooterView(moreView);
		mListView.setAdapter(pointAdapter);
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
				Intent intent = new Intent(User_PointListActivity.this, PopDialog_PointTypeActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
    
    public void loadData(int pageindex,int _gettype,String _ptype){    	
    	// The task takes the page and get-type through its constructor and the type string as its
    	// execute argument.
    	new InitTask(_gettype,pageindex).execute(ptype);
    }
    
    private void loadMoreDate(){

    	// A request is made only when the last reply filled at least a full page. Example:
    	// pagesize 10 and datacount 25 give maxpage 3, so pages 2 and 3 load, then the next
    	// attempt moves to 4 and hides the footer.
    	if (datacount >= pagesize) {
    		pageIndex++;
    		if(pageIndex<=maxpage)
    			new InitTask(gettype,pageIndex).execute(ptype);
            else{
            	toast("没有更多数据了");
            	btn_loadmore.setVisibility(View.GONE);
            }  
    	}
 	}
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		  // Example: first visible position 8 with 3 rows visible gives 10, the eleventh row.
		  lastVisibleIndex=firstVisibleItem+visibleItemCount-1;	 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the footer as the lowest visible row; with 10 items the
		// footer sits at position 10, equal to getCount().
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&lastVisibleIndex == pointAdapter.getCount()&&pageIndex<=maxpage) {
			loadMoreDate();	
         }       
	}
	
	/**
	 * Returns an empty string when the intent has no extras; a key missing from existing extras
	 * still yields null from getString.
	 */
	private String getIntentValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras !=null ? extras.getString(paramName):"";
	}
    
    /**
     * Fetches one page. It is built on the UI thread, so the dialog and the hidden footer in the
     * constructor take effect before the request starts.
     */
    class InitTask extends AsyncTask<String, Void, JSONObject> {
    	
    	int _gettype=-1,_startindex;   	
    	
    	public InitTask(int gettype,int startindex) {
    		_startindex=startindex;
    		_gettype=gettype;
    		// show the loading dialog while the list is fetched
    		startProgressDialog(User_PointListActivity.this);
    		btn_loadmore.setVisibility(View.GONE);
    	}

		@Override
        protected JSONObject doInBackground(String... params) {
        	
        	JSONObject object = null;
        	try {
        		object = ApiHelper.UserPointList(getApplicationContext(),params[0],_gettype,_startindex);

        	} catch (Resources.NotFoundException e) {
        		e.printStackTrace();
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	// Any caught failure returns null. onPostExecute then says so and, for a later page,
        	// steps pageIndex back and shows the load-more button again.
        	return object;
        
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
        	super.onPostExecute(result);
        	stopProgressDialog(); 
        	if (result == null) {
        		// The value pageFailed returns becomes the new pageIndex.
        		pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
        		return;
        	}

        	try {
        		if(result != null && result.getString("status").equals("1")) {
        			
        			btn_loadmore.setVisibility(View.VISIBLE);
        			// Counts arrive as strings and are parsed; a short page hides the footer again
        			// right after it was shown.
        			pagesize=Integer.parseInt(result.getString("pagesize"));
        			datacount=Integer.parseInt(result.getString("datacount"));   
        			
        			if(datacount<pagesize)
        				btn_loadmore.setVisibility(View.GONE);
        			
        			// Integer division: datacount 25 and pagesize 10 give 25/10+1 = 3.
        			maxpage=datacount/pagesize+1;
        			JSONArray jarray=result.getJSONArray("list");
        			for(int i=0;i<jarray.length();i++){
        				JSONObject ob=jarray.getJSONObject(i);
            			
            			PointDetail bd=new PointDetail();
            			bd.value=ob.getString("value");
            			bd.remark=ob.getString("remark");
            			bd.addtime=ob.getString("addtime"); 
            			
            			// Entries are appended, so successive pages build up in the order they
            			// were requested.
            			itemList.add(bd);
        			}
    				
    				pointAdapter.notifyDataSetChanged();
    				
        		}
            } catch (JSONException e) {
				e.printStackTrace();
			}
        	
        }
    }
	
}
