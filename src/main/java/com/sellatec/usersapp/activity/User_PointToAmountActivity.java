/*
 * Combines a point-to-coin exchange form with a paged FAQ list on one screen. InitCountTask
 * fetches the user's point balance and, depending on whether it reaches startPoint, either fixes
 * the pay field at startPoint or disables the exchange button. The button runs userRecharge, which
 * checks the inputs against startPoint and the shown balance before RechargeTask sends password
 * and amount and, on success, opens User_AmountListActivity. Below the form, InitFaqClassTask
 * loads FAQ pages of category ptype into itemList with the same footer-driven paging as the point
 * list, and tapping an entry opens its page URL in More_FaqDetailActivity.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.FaqFunctionListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.FaqListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_PointToAmountActivity extends baseUserActivity implements AbsListView.OnScrollListener{

	TextView tv_home_point_count;		//当前的金币数
	/**
	 * Serves both as the lowest amount userRecharge accepts and as the value written into the pay
	 * field once the balance reaches it.
	 */
	int startPoint=10000;				//起步价
	EditText txtUserPass,txtUserPayPoint;		//输入支付密码与支付金币的值
	Button btnRecharge;			//确认充值按钮
	
	private ListView mListView;
	private View moreView;
	private int lastVisibleIndex ,pagesize;
	private Button btn_loadmore;
	private FaqFunctionListAdapter faqListAdapter;
	
	/**
	 * FAQ category passed to ApiHelper.FaqList; nothing in this class changes it.
	 */
	private String ptype="43";
	/**
	 * Paging state as in the point list: pageIndex is the last page requested, maxpage the highest
	 * allowed, and datacount comes from the last successful reply.
	 */
	private int pageIndex=1,maxpage=1,datacount=0;
	
	private TextView mTitleTv;

	ArrayList<FaqListDetail> itemList;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_pointtoamount);
		
    	//隐藏软键盘
     	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);     	
     	
     	mTitleTv = (TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.unite_point)+getResources().getString(R.string.title_exchange)+getResources().getString(R.string.unite_coin));
		
     	tv_home_point_count=(TextView)findViewById(R.id.tv_home_point_count);
     	txtUserPass=(EditText)findViewById(R.id.txtUserPass);
     	txtUserPayPoint=(EditText)findViewById(R.id.txtUserPayPoint);
     	btnRecharge=(Button)findViewById(R.id.btnRecharge);
     	btnRecharge.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// userRecharge's IOException and JSONException are only printed here; its input
				// checks report through toast instead.
				try {
					userRecharge();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
     	
		mListView=(ListView)findViewById(R.id.faq_list);
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		btn_loadmore=(Button) moreView.findViewById(R.id.btn_loadmore);		
		itemList=new ArrayList<FaqListDetail>();
		faqListAdapter=new FaqFunctionListAdapter(this, itemList);		
		mListView.addFooterView(moreView);
		mListView.setAdapter(faqListAdapter);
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
				// The footer row's position equals the item count, so a tap on it returns here
				// instead of indexing past itemList.
				if (position >= itemList.size()) {
					return;
				}
				String _pageurl=itemList.get(position).pageurl;
				Intent intent=new Intent(User_PointToAmountActivity.this,More_FaqDetailActivity.class);
				intent.putExtra("url", _pageurl);
    			
	            startActivity(intent);
			}
		});
				
     	// The balance and the first FAQ page are requested separately, and either may finish
     	// first.
     	new InitCountTask().execute();
     	loadData(pageIndex, ptype);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a fresh start sends the balance request
		// twice; returning from User_AmountListActivity refreshes the shown balance.
		new InitCountTask().execute();
	}
	
	private void userRecharge() throws IOException, JSONException {
		String userpass=txtUserPass.getText().toString();
		String userpay=txtUserPayPoint.getText().toString();
		
		// Checks run in order: password present, amount present, amount at least startPoint,
		// amount not above the shown balance. Example: with a balance of 25000, an amount of 10000
		// passes all four.
		if(TextUtils.isEmpty(userpass)){
			toast("密码不能为空");
			return;
		}
		if(TextUtils.isEmpty(userpay)){
			toast("支付"+getString(R.string.unite_point)+"不能为空");
			return;
		}
		if(Integer.parseInt(userpay)<startPoint){
			toast("支付"+getString(R.string.unite_point)+"不能小于起步价");
			return;
		}
		// The balance is read back from the text InitCountTask put into this view, so the check
		// uses the last fetched value.
		if(tv_home_point_count.getText()!=null&&Integer.parseInt(tv_home_point_count.getText().toString())<Integer.parseInt(userpay)){
			toast(getString(R.string.unite_point)+"支付超支了");
			return;
		}
		
		RechargeTask mTask=new RechargeTask();
		// Password and amount travel as execute strings; the amount is parsed again in the
		// background.
		mTask.execute(userpass,userpay);
	}

	public void loadData(int pageindex,String _ptype){    	
    	new InitFaqClassTask(pageindex,_ptype).execute();
    }
    
    /**
     * Same rule as the point list: a request only when the last reply filled a page, and a toast
     * plus hidden footer once pageIndex passes maxpage.
     */
    private void loadMoreDate(){

    	if (datacount >= pagesize) {
    		pageIndex++;
    		if(pageIndex<=maxpage)
    			new InitFaqClassTask(pageIndex,ptype).execute();
            else{
            	toast("没有更多数据了");
            	btn_loadmore.setVisibility(View.GONE);
            }  
    	}
 	}
	
	/**
	 * Fetches the point balance. doInBackground swallows IO and JSON failures and returns null,
	 * which onPostExecute ignores, so the shown balance stays as it was.
	 */
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

        /**
         * This method runs on a background thread. The
         * specified parameters are the parameters passed to execute()
         * by the caller of this task. This method can call
         * publishProgress to publish updates on the UI thread.
         */
        @Override
		@SuppressLint("NewApi")
        protected JSONObject doInBackground(Integer... params) {
			JSONObject result = null;

			try {
				result = ApiHelper.GetUserAmountCount(getApplicationContext());

			} catch (IOException | JSONException e) {

			}
			return result;
        }

        /**
         * This method runs on the UI thread after doInBackground method
         * finishes
         */
        @Override
        protected void onPostExecute(JSONObject result) {
        	super.onPostExecute(result);

			if(result != null) {
				try {
					if (result.getString("status").equals("1")){
						tv_home_point_count.setText(""+result.getString("pointcount"));

						// Below startPoint the button is disabled with a message; otherwise the
						// pay field is set to startPoint and locked. Example: a balance of 9000
						// disables the button, while 12000 fixes the field at 10000.
						if(startPoint>Integer.parseInt(result.getString("pointcount"))) {
							btnRecharge.setEnabled(false);
							btnRecharge.setText("您的"+getString(R.string.unite_point)+"数量不够，继续努力");
						}else{
							txtUserPayPoint.setText(""+startPoint);
							txtUserPayPoint.setEnabled(false);
						}

					}else{
						// Any status other than 1 shows the server's msg text.
						toast(result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
        }
    }
	
	/**
	 * Sends the exchange; the dialog opened in the constructor is closed in onPostExecute whatever
	 * the outcome.
	 */
	@SuppressLint("NewApi")
	class RechargeTask extends AsyncTask<String, String, JSONObject> {

        public RechargeTask() {
            // show the loading dialog while the request is sent
        	startProgressDialog(User_PointToAmountActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// params[0] is the password and params[1] the amount string.
				object = ApiHelper.UserPointToAmount(getApplicationContext(),params[0],Integer.parseInt(params[1]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {            
            stopProgressDialog();
            if (result != null) {
                try {
                	toast(result.getString("msg"));
                	// The server's msg is shown for every parsed reply; only status 1 clears both
                	// fields and moves on to User_AmountListActivity.
                	if (result.getString("status").equals("1")){
                		txtUserPayPoint.setText("");   
                		txtUserPass.setText("");   
                    	Utils.launchActivity(getApplicationContext(), User_AmountListActivity.class);
                    }
				}catch (JSONException e) {
					e.printStackTrace();
				}  
            } else{
            	toast("数据提交失败");
            }
        }        
    }
	
	/**
	 * Fetches one FAQ page of category _ptype, both values captured in the constructor.
	 */
	class InitFaqClassTask extends AsyncTask<String, Void, JSONObject> {
    	
    	String _ptype="";
    	int _startindex;    	
    	
    	/**
    	 * Shows the dialog and hides load-more so a second page request cannot start while one is
    	 * running. A successful response, or a failed later page, shows the button again.
    	 */
    	public InitFaqClassTask(int startindex,String ptype) {
    		_startindex=startindex;
    		_ptype=ptype;
    		// show the loading dialog while the list is fetched
    		startProgressDialog(User_PointToAmountActivity.this);
    		btn_loadmore.setVisibility(View.GONE);
    	}

		@Override
        protected JSONObject doInBackground(String... params) {
        	
        	JSONObject object = null;
        	try {
        		object = ApiHelper.FaqList(getApplicationContext(),"faq",_ptype,_startindex);

        	} catch (Resources.NotFoundException e) {
        		e.printStackTrace();
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	return object;
        
        }
        
        @Override
        protected void onPostExecute(JSONObject result) {
        	super.onPostExecute(result);
        	stopProgressDialog(); 
        	if(result == null) {
        		// The value pageFailed returns becomes the new pageIndex.
        		pageIndex = pageFailed(_startindex, pageIndex, btn_loadmore);
        		return;
        	}

        	try {
        		if(result != null && result.getString("status").equals("1")) {
        			
        			btn_loadmore.setVisibility(View.VISIBLE);
        			pagesize=Integer.parseInt(result.getString("pagesize"));
        			datacount=Integer.parseInt(result.getString("datacount"));        
        			if(datacount<pagesize)
        				btn_loadmore.setVisibility(View.GONE);
        			// Example: datacount 25 and pagesize 10 give 25/10+1 = 3 pages allowed.
        			maxpage=datacount/pagesize+1;
        			JSONArray jarray=result.getJSONArray("list");
        			for(int i=0;i<jarray.length();i++){
        				JSONObject ob=jarray.getJSONObject(i);
            			
        				FaqListDetail bd=new FaqListDetail();
            			bd.faqid=ob.getString("id");
            			bd.title=ob.getString("title");
            			bd.pageurl=ob.getString("pageurl");
            			bd.addtime=ob.getString("addtime"); 
            			
            			// Appended, so each page extends the list that the item click handler
            			// indexes into.
            			itemList.add(bd);
        			}
    				faqListAdapter.notifyDataSetChanged();
    				
        		}
            } catch (JSONException e) {
				e.printStackTrace();
			}
        	
        }
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		  // Position of the lowest visible row, counting the footer.
		  lastVisibleIndex=firstVisibleItem+visibleItemCount-1;	 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the footer as the last visible row, whose
		// position equals getCount().
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&lastVisibleIndex == faqListAdapter.getCount()&&pageIndex<=maxpage) {
			loadMoreDate();	
         }       
	}
	
}
