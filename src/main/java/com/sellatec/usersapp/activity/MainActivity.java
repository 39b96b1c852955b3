/*
 * Builds the app's home screen and keeps it filled from the server. onCreate binds the views and
 * routes most taps through one shared click listener. It hands empty lists to the grid and list
 * adapters, then starts several AsyncTasks. Each task fetches JSON off the main thread and, in
 * onPostExecute on the UI thread, refills its list in place and calls notifyDataSetChanged.
 * onResume and onActivityResult refresh the point total and the collection counter. tipsUpdate
 * shows or hides badges from flags in DbHelper, using the MODULES and badgeViews arrays, which are
 * filled at the end of onCreate.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.BizListAdapter;
import com.sellatec.usersapp.adapter.CommoditRecommendationAdapter;
import com.sellatec.usersapp.adapter.HomeNewsAdapter;
import com.sellatec.usersapp.adapter.bizappindexAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.CalendarUtil;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizListDetail;
import com.sellatec.usersapp.model.CommodityRecommendationModel;
import com.sellatec.usersapp.model.HomeNewsclassDetail;
import com.sellatec.usersapp.model.HomeViewFlowModel;
import com.sellatec.usersapp.model.IappindexbizModel;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.view.ImageCycleView;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.android.agoo.client.BaseRegistrar;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends baseMainActivity{
	
	/**
	 * Set to the most recently created MainActivity in onCreate, so other code can reach the live
	 * home screen; it is never cleared here.
	 */
	public static MainActivity instance = null ;
	ScrollView scrollView1;
    PushAgent mPushAgent;

	private GridView mListView;
	ArrayList<HomeNewsclassDetail> itemList;
	private HomeNewsAdapter newsAdapter;
	
	private GridView Grid_Commodity;
	private CommoditRecommendationAdapter commoditRecommendationAdapter;
	ArrayList<CommodityRecommendationModel> commodityRecommendationModels;
	private LinearLayout LL_Commodity;
	private View VIew_heheheh;

	ArrayList<HomeViewFlowModel> viewflowitemList;
	private ImageCycleView mAdView;

	LinearLayout layout_consume;
	LinearLayout layout_user;
	LinearLayout layout_more;
	LinearLayout LL_User_manager;
	RelativeLayout layout_spring;
	View layout_spring_line;
	View layout_spring_line_h;

	TextView tv_home_point_count;
	TextView tv_scan;
	TextView tv_subname;

	BadgeView badgeViewTelProduct;
	BadgeView badgeViewExchange;
	BadgeView badgeViewGame;
	BadgeView badgeViewMagazine;
	BadgeView badgeViewBiz;

	BadgeView badgeViewMy;
	BadgeView badgeViewMore;
	
	public String[] MODULES ;
	public BadgeView[] badgeViews ;
	/**
	 * Page key passed to DbHelper.MessageSelectAll in tipsUpdate to look up unread flags for the
	 * home page's modules.
	 */
	public String PAGENAME = "home";
		
	TextView txtChineseDate;
	int width;
	/**
	 * Used as the tag for log calls and also as the storage key for Utils.IsUpdate and
	 * FileService.saveDataVer in InitNewsClassTask.
	 */
	public static String LOGTAG = "MainActivity";
	/**
	 * One listener serves the bottom tabs, the collection button and the five feature tiles, and
	 * picks the target by view id. Every branch starts from the application context, which is not
	 * an Activity, so FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.layout_consume:
				intent.setClass(getApplicationContext(), Tab_ConsumeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.layout_user:
				intent.setClass(getApplicationContext(), Tab_UserActivitys.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.layout_more:
				intent.setClass(getApplicationContext(), Tab_MoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.img_collection:
				// Reads the counter written by getCount: a label such as "3" opens the
				// saved-collection screen, while an empty label or "0" opens the empty-collection
				// screen.
				if(!TextUtils.isEmpty(mCollectText.getText().toString()) && !mCollectText.getText().toString().equals("0")){
					intent = new Intent();
					intent.setClass(getApplicationContext(), CollectionDMActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}else{
					intent = new Intent();
					intent.setClass(getApplicationContext(), Collection_OutActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
				break;
			case R.id.feature_consume_mall:
				intent.setClass(getApplicationContext(), Consume_Exchange.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.feature_consume_fee:
				intent.setClass(getApplicationContext(), Consume_TelProduct_ListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.feature_consume_coin:
				intent.setClass(getApplicationContext(), Consume_Biz_ListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.feature_earn_game:
				intent.setClass(getApplicationContext(), Collection_GameListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			case R.id.feature_earn_news:
				intent.setClass(getApplicationContext(), CollectionMagazineListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	private LinearLayout LL_biz;
	private ImageView mCollectBtn;
	private TextView mCollectText;
	private ListView biz_list;
	private BizListAdapter bizAdapter;
	ArrayList<BizListDetail> itemLists;
	private bizappindexAdapter bizappindexAdapter;
	ArrayList<IappindexbizModel> IappindexbizModels; 
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Keeps the soft keyboard closed when the home screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		instance = this;
		
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		/**扫描二维码*/
		tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ScanChartActivity.class);
				startActivity(intent);
			}
		});
		VIew_heheheh = findViewById(R.id.VIew_heheheh);
		LL_Commodity = (LinearLayout) findViewById(R.id.LL_Commodity);
		LL_biz = (LinearLayout) findViewById(R.id.LL_biz);
		tv_home_point_count = (TextView) findViewById(R.id.tv_home_point_count);
		tv_subname = (TextView) findViewById(R.id.tv_subname);
		// If the build has a fixed sub-name string, it is shown as plain text. Otherwise the
		// stored sub-site name is shown, and tapping it opens the sub-site picker and finishes
		// this screen, so the home page is rebuilt after a new choice.
		if (!Utils.isNull(getString(R.string.app_subname))) {
			tv_subname.setText(getString(R.string.app_subname));
		} else {
			tv_subname.setText(SharePreferenceUtils.getInstance(
					getApplicationContext()).getValue("subsitename"));
			tv_subname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.launchActivity(getApplicationContext(), SubSiteListActivity.class);
					finish();
				}
			});
		}
		layout_consume = (LinearLayout)findViewById(R.id.layout_consume);
		layout_user = (LinearLayout)findViewById(R.id.layout_user);
		layout_more = (LinearLayout)findViewById(R.id.layout_more);
		LL_User_manager = (LinearLayout)findViewById(R.id.LL_User_manager);
		mCollectBtn = (ImageView) findViewById(R.id.img_collection);
		mCollectText = (TextView)findViewById(R.id.txt_collection_label);
		
		layout_consume.setOnClickListener(listener);
		layout_user.setOnClickListener(listener);
		layout_more.setOnClickListener(listener);
		mCollectBtn.setOnClickListener(listener);
		findViewById(R.id.feature_consume_mall).setOnClickListener(listener);
		findViewById(R.id.feature_consume_fee).setOnClickListener(listener);
		findViewById(R.id.feature_consume_coin).setOnClickListener(listener);
		findViewById(R.id.feature_earn_game).setOnClickListener(listener);
		findViewById(R.id.feature_earn_news).setOnClickListener(listener);

		mListView = (GridView)findViewById(R.id.news_classlist);
		Grid_Commodity = (GridView)findViewById(R.id.Grid_Commodity);
		// A transparent ColorDrawable(0) replaces the default selector, so pressed cells show no
		// highlight.
		Grid_Commodity.setSelector(new ColorDrawable(0));
		biz_list = (ListView)findViewById(R.id.biz_list);
		
		
		// The lists are created empty and handed to their adapters before any task runs, so the
		// screen starts blank and the tasks later fill these same list objects.
		itemList = new ArrayList<HomeNewsclassDetail>();
		commodityRecommendationModels = new ArrayList<CommodityRecommendationModel>();
		itemLists = new ArrayList<BizListDetail>();
		newsAdapter = new HomeNewsAdapter(this, itemList);
		mListView.setAdapter(newsAdapter);
		
		commoditRecommendationAdapter = new CommoditRecommendationAdapter(this, commodityRecommendationModels);
		Grid_Commodity.setAdapter(commoditRecommendationAdapter);
		
		bizAdapter = new BizListAdapter(this, itemLists);
		biz_list.setAdapter(bizAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// classid must parse as an integer, because its unread-message record is deleted
				// by number before navigating. A non-numeric id throws NumberFormatException here.
				String _tid = itemList.get(position).classid;
                DbHelper.getInstance(getApplicationContext()).MessageDelete("home", "newsclass", Integer.parseInt(_tid));
                // A tile with a link URL opens that URL directly. Otherwise the news list for the
                // class is started for a result, and onActivityResult reloads the tiles if it
                // returns Keys.NewsListCode.
                if(!Utils.isNull(itemList.get(position).linkurl)){
                	Utils.DoUrl(getApplicationContext(), itemList.get(position).linkurl);
                }else{
    				Intent intent = new Intent(MainActivity.this, News_ListActivity.class);
    				intent.putExtra(News_ListActivity.PARAMS_TAG, _tid);
    				startActivityForResult(intent, Keys.HomePageCode);
                }
			}

		});
		mListView.setSelector(new ColorDrawable(0));

		viewflowitemList = new ArrayList<HomeViewFlowModel>();

    	WindowManager manager = this.getWindowManager();
    	DisplayMetrics dm = new DisplayMetrics();
    	manager.getDefaultDisplay().getMetrics(dm);
    	// The ad banner height is a third of the screen width, e.g. 1080 px wide gives a 360 px
    	// tall banner.
    	width = dm.widthPixels / 3;
		mAdView = (ImageCycleView)findViewById(R.id.home_ad_view);
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mAdView.getLayoutParams(); //取控件当前的布局参数
		linearParams.height = width;// 控件的高强制设成屏幕宽度的三分之一
		mAdView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件


        // These tasks run in parallel and finish in any order. Each one writes only its own list
        // and views.
        new InitDMTask().execute();
        new InitGalleryTask().execute();
		// Asks the Umeng update agent to check on any network, not just Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
        
        mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();

        // The alias task reads mPushAgent, so it starts only after the agent has been obtained and
        // enabled on the line above.
        new AddAliasTask().execute();
        String device_token = BaseRegistrar.getRegistrationId(getApplicationContext());
        Log.e(LOGTAG, "devicetoken=======================================:" + device_token);


		layout_spring = (RelativeLayout) findViewById(R.id.layout_spring);
		txtChineseDate = (TextView) findViewById(R.id.txtChineseDate);
		layout_spring_line = findViewById(R.id.layout_spring_line);
		layout_spring_line_h = findViewById(R.id.layout_spring_line_h);

		new InitNewsClassTask().execute();
		new CommodityRecommendationTask().execute();
		new BizTask().execute();
		new UserLoginCheckTask().execute();
		
		setSpringTime();
		// Called after setContentView and after scrollView1 is bound, since it configures that
		// view.
		disableAutoScrollToBottom();
		
		badgeViewTelProduct = new BadgeView(getApplicationContext(), findViewById(R.id.feature_consume_fee));
		badgeViewExchange = new BadgeView(getApplicationContext(), findViewById(R.id.feature_consume_mall));
		badgeViewGame = new BadgeView(getApplicationContext(), findViewById(R.id.feature_earn_game));
		badgeViewMagazine = new BadgeView(getApplicationContext(), findViewById(R.id.feature_earn_news));
		badgeViewBiz = new BadgeView(getApplicationContext(), findViewById(R.id.feature_consume_coin));
		
		badgeViewMy =new BadgeView(getApplicationContext(),
				findViewById(R.id.layout_user));
		badgeViewMore =new BadgeView(getApplicationContext(),
				findViewById(R.id.layout_more));
		
		// MODULES and badgeViews are paired by index, and tipsUpdate relies on that. For example,
		// index 1 pairs "magazine" with the badge on the feature_earn_news tile. Both arrays must
		// keep the same length and order.
		MODULES = new String[]{"telproduct", "magazine", "game", "biz", "exchange"};
		badgeViews = new BadgeView[]{badgeViewTelProduct, badgeViewMagazine, badgeViewGame, badgeViewBiz, badgeViewExchange};
		
		
	}
	
	/**
	 * Without this, a focusable child such as one of the grids can take focus once its data loads
	 * and make the ScrollView jump down to it.
	 */
	private void disableAutoScrollToBottom(){
		//防止ScrollView自动向下滚动
		scrollView1.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView1.setFocusable(true);
		scrollView1.setFocusableInTouchMode(true);
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Each touch moves focus back to the ScrollView. Returning false leaves the event
		        // unconsumed, so normal scrolling still happens.
		        v.requestFocusFromTouch();
		        return false;
		    }
		});
	}
	
	/**
	 * Shows a module's badge when DbHelper reports unread messages for the "home" page and that
	 * module, and hides it otherwise. The "my" and "more" tab badges are checked by page key alone
	 * and shown with extra position arguments.
	 */
	protected void tipsUpdate() {
        for(int i=0;i<MODULES.length;i++){
            if (DbHelper.getInstance(getApplicationContext()).MessageSelectAll(PAGENAME, MODULES[i])) {
                Utils.showBadgeView(badgeViews[i]);
            } else {
                Utils.hideBadgeView(badgeViews[i]);
            }
        }
		if (DbHelper.getInstance(getApplicationContext()).MessageSelectAll("my")) {
			Utils.showBadgeView(badgeViewMy, 18, 0);;
		} else {
			Utils.hideBadgeView(badgeViewMy);
		}
		if (DbHelper.getInstance(getApplicationContext()).MessageSelectAll("more")) {
			Utils.showBadgeView(badgeViewMore, 18, 0);;
		} else {
			Utils.hideBadgeView(badgeViewMore);
		}		
	}

	/**
	 * In the festival period reported by Utils.isChunJie, the banner row is shown with today's
	 * lunar day and weekday, and the two divider lines are hidden. Outside it, the banner is
	 * hidden and the dividers shown.
	 */
	private void setSpringTime() {
		if(Utils.isChunJie()){
			Calendar c = Calendar.getInstance();
			layout_spring.setVisibility(View.VISIBLE);
			layout_spring_line.setVisibility(View.GONE);
			layout_spring_line_h.setVisibility(View.GONE);
			String week = CalendarUtil.getWeek(c);
			CalendarUtil clu = new CalendarUtil(c);
			// Text is a fixed lunar-calendar prefix, then CalendarUtil's day for the current date,
			// then the weekday string.
			String message= " 农历"+clu.getDay()+" "+week;
			txtChineseDate.setText(message);
		}else{
			layout_spring.setVisibility(View.GONE);
			layout_spring_line.setVisibility(View.VISIBLE);
			layout_spring_line_h.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on return from any screen started for a result, so the point total and collection
	 * counter are refreshed every time. The news tiles reload only when the child returned
	 * Keys.NewsListCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new InitCountTask().execute();
		getCount();
		if(resultCode == Keys.NewsListCode){
			new InitNewsClassTask().execute(HttpHelp.TYPE_NETWORK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Unread badges are refreshed only for a logged-in user. The point total and collection
	    // counter are refreshed on every resume.
	    if(Utils.IsLogin(getApplicationContext()))
    		tipsUpdate();
		new InitCountTask().execute();
		getCount();
	}
	 /**
	  * Registers the user's mobile number as a push alias of type "mtuser" off the main thread,
	  * because addAlias may use the network.
	  */
	 class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
	        @Override
	        protected Boolean doInBackground(Void... params) {
	            try {
	                return mPushAgent.addAlias(Utils.get_usermobile(getApplicationContext()), "mtuser");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return false;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {
	            // Boolean.TRUE.equals also handles a null result without throwing.
	            if (Boolean.TRUE.equals(result)) {
	            	Log.e(LOGTAG, "alias was set successfully.");
	            }
	        }
	    }
	
	/**
	 * Public handler taking a View, so it can be wired from a layout. The clicked view must carry
	 * a tag, whose text is passed as the news class id; a view without a tag throws
	 * NullPointerException on getTag().toString().
	 */
	public void news_Click(View v){
		Intent intent = new Intent(MainActivity.this, News_ListActivity.class);
		intent.putExtra(News_ListActivity.PARAMS_TAG, v.getTag().toString());
		startActivity(intent);
	}

	
	/**
	 * Shows the DM log count on the collection label, e.g. 3 shows "3". With none, the text is set
	 * to "0" and hidden, which the collection click branch reads as empty.
	 */
	void getCount(){
		int i = DbHelper.getInstance(getApplicationContext()).DMLogCount();
		  if (i > 0){
			  mCollectText.setVisibility(View.VISIBLE);
			  mCollectText.setText( i + "");
		  }
		  else{
			  mCollectText.setText("0");
			  mCollectText.setVisibility(View.GONE);
		  }
	} 
	private void doAutoCheckUpdate(){
		autoupdateappPageTask pageTask = new autoupdateappPageTask();
		pageTask.execute();
	}
	/**
	 * Fetches version info in the background and, if any text came back, passes it to checkVesion
	 * on the UI thread. JSON errors on either side are swallowed, so a failed check shows nothing.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	class autoupdateappPageTask extends AsyncTask<String, String, String>{
		public autoupdateappPageTask() {
		}
		@Override
		protected String doInBackground(String... paramsStrings) {
			String updateInfo = "";
			try {
				updateInfo = getNetVersionJson();
			} catch (JSONException e) {
			}
			return updateInfo;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!TextUtils.isEmpty(result)){
				try {
					checkVesion(MainActivity.this, result, false);
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Runs a blocking HTTP GET and returns the body only for status 200. Any other status, or a
	 * protocol or I/O error, returns an empty string, so it must be called off the main thread.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * An empty or non-JSON reply makes the JSONObject constructor throw JSONException, which the
	 * caller turns into a null result.
	 */
	private JSONObject GetResult() throws JSONException {
		String StrUrl = "http://www.api.example/app_service/usersapp/appindex.ashx";
		String res = connServerForResult(StrUrl);
		return new JSONObject(res);
	}
	
	/**
	 * Loads the home news tiles. A null result leaves the current tiles untouched.
	 */
	class InitNewsClassTask extends AsyncTask<Integer, Void, JSONObject> {
	@Override
	protected void onPreExecute() {}
	@Override
	protected JSONObject doInBackground(Integer... params) {
		JSONObject object = null;
		try {
			object = GetResult();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return object;
	}
	@Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if(result != null){
			try {
				JSONArray jarray = result.getJSONArray("datalist");
				// The old tiles are cleared only after a reply arrives. If a later entry lacks a
				// key, the entries read so far stay in the list and are still shown.
				itemList.clear();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ob = jarray.getJSONObject(i);
					HomeNewsclassDetail bd=new HomeNewsclassDetail();
					bd.linkurl = ob.getString("linkurl");
					bd.classid = ob.getString("id");
					bd.pic = ob.getString("pic");
					bd.title = ob.getString("title");
					bd.subtitle = ob.getString("subtitle");
					bd.isnew = ob.getString("isnew");
					bd.big_pic= ob.getString("big_pic");
					bd.background_color= ob.getString("background_color");
					itemList.add(bd);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			newsAdapter.notifyDataSetChanged();
			try {
				// When Utils.IsUpdate returns true for this screen's key and version 1, a second
				// load is started and version 1 is saved under LOGTAG.
				if (Utils.IsUpdate(getApplicationContext(), LOGTAG, 1)) {
					new InitNewsClassTask().execute(HttpHelp.TYPE_NETWORK);
					FileService.saveDataVer(getApplicationContext(), LOGTAG, 1);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	}
	/**
	 * Replaces the locally stored DM ad records with the server's list and prefetches each ad
	 * picture into the bitmap cache. All background errors are swallowed and give null, in which
	 * case the stored records are kept.
	 */
	@SuppressLint("NewApi")
	class InitDMTask extends AsyncTask<Integer, Void, JSONObject> {
		public InitDMTask() {
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject object = null;
			try {
				object= ApiHelper.DM_GetAll(getApplicationContext());
			} catch (IOException e) {
			} catch (JSONException e) {
			} catch (HttpHelp.KukaException e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.d(LOGTAG, "" + result);
			try {
				if (result != null) {
					// Every stored record is deleted before inserting. If parsing fails partway,
					// only the entries before the failure are stored.
					DbHelper.getInstance(getApplicationContext()).DMdelAll();
					
						JSONArray jarray = result.getJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ob = jarray.getJSONObject(i);
							// adid must parse as an integer; the full entry JSON is stored with
							// each record.
							DbHelper.getInstance(getApplicationContext()).DMinsert(Integer.parseInt(ob.getString("adid")), ob.getString("pointin"), ob.getString("pointout"),ob.getString("subsiteid"), ob.toString());
							
							new AsyncBitmapLoader(getApplicationContext()).loadBitmap(ob.getString("adpic"),true);
						}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads the rotating ad banner. The constructor runs on the thread that creates the task, here
	 * the UI thread in onCreate, so the progress dialog appears before loading starts and
	 * onPostExecute dismisses it.
	 */
	class InitGalleryTask extends AsyncTask<Integer, Void, JSONObject> {
		public InitGalleryTask() {
			startProgressDialog(MainActivity.this);
		}
		@Override
		protected JSONObject doInBackground(Integer... params) {
			try {
				return ApiHelper.HomeFocusPic(getApplicationContext(),"6");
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
			if (result != null) {
				try {
					JSONArray jarray = result.getJSONArray("list");
					viewflowitemList.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						HomeViewFlowModel bd=new HomeViewFlowModel();
						bd.adpic = ob.getString("adpic");
						bd.adurl = ob.getString("adurl");
						bd.adtitle = ob.getString("adtitle");
						bd.adcontent = ob.getString("adcontent");
						viewflowitemList.add(bd);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The banner is filled only when at least one item parsed, and hidden for an empty
				// list or a null result. This also means mAdCycleViewListener is only given valid
				// positions.
				if(viewflowitemList.size()>0){
					mAdView.setImageResources(viewflowitemList, mAdCycleViewListener);
				}else{
					mAdView.setVisibility(View.GONE);;
				}
			}else{
				mAdView.setVisibility(View.GONE);;
			}
		}
	}
	/**
	 * 图片轮播视图事件监听器
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// position indexes viewflowitemList, the same list handed to setImageResources.
			String urlString = viewflowitemList.get(position).adurl;
			Utils.DoUrl(getApplicationContext(), urlString, "焦点图详情", viewflowitemList.get(position).adpic, viewflowitemList.get(position).adcontent, urlString);
		};
	};
	/**
	 * Fetches the user's point total. Status "1" shows the user panel with the count; any other
	 * status hides it. A null result leaves the panel as it was.
	 */
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject object = null;
			try {
				// I/O and JSON errors are ignored, so a failed request returns null.
				object = ApiHelper.GetUserAmountCount(getApplicationContext());
			} catch (IOException | JSONException e) {
				
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("status").equals("1")){
						LL_User_manager.setVisibility(View.VISIBLE);
						tv_home_point_count.setText(""+result.getString("pointcount"));
					}else{
						LL_User_manager.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks the login session with the server. On status "1", it saves the returned profile
	 * fields with the locally stored user name and password, shows the daily login tip if there is
	 * one, and prefetches the avatar.
	 */
	@SuppressLint("NewApi")
	class UserLoginCheckTask  extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... paramsStrings) {
			JSONObject json = null;
			try {
				json = ApiHelper.UserLoginCheck(getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// Dismisses the progress dialog on every result, including null.
			stopProgressDialog();
			if (result != null) {
				try {
					String flag = result.getString("status");
					Log.d("flag", flag);
					if (flag.equals("1")) {
						// The stored user name and password are read back and saved again, so
						// saveLoginInfo receives them along with the new server fields.
						String uname = FileService.readLoginConfig(getApplicationContext(),"uname");
                        String upass = FileService.readLoginConfig(getApplicationContext(),"upass");

						// getString throws JSONException when a key is missing. That aborts the
						// remaining steps, and the exception is logged.
						FileService.saveLoginInfo(MainActivity.this, result.getString("userid"), uname, upass, true, 
								result.getString("useraddress"), result.getString("usertags"), result.getString("avatar"));
						if(!Utils.isNull(result.getString("daylogintips"))){
							Utils.toastCustom(R.layout.custom_img_toast, getApplicationContext(), result
		                	.getString("daylogintips"));
						}
						if(!Utils.isNull(result.getString("avatar"))){
							new AsyncBitmapLoader(getApplicationContext()).loadBitmap(result.getString("avatar"),true);
						}

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads recommended exchange items. An empty list hides the header, grid and divider; a
	 * non-empty list shows all three.
	 */
	class CommodityRecommendationTask extends AsyncTask<Integer, Void, JSONObject> {
		public CommodityRecommendationTask() {
			startProgressDialog(MainActivity.this);
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			try {
				return ApiHelper.CommodityRecommendation(getApplicationContext());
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
			if (result != null) {
				try {
					JSONArray jarray = result.getJSONArray("Exchangelist");
					if(jarray.length() == 0){
						LL_Commodity.setVisibility(View.GONE);
						Grid_Commodity.setVisibility(View.GONE);
						VIew_heheheh.setVisibility(View.GONE);
					}else{
						LL_Commodity.setVisibility(View.VISIBLE);
						Grid_Commodity.setVisibility(View.VISIBLE);
						VIew_heheheh.setVisibility(View.VISIBLE);
					}
					commodityRecommendationModels.clear();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						CommodityRecommendationModel bd = new CommodityRecommendationModel();
						bd.id = ob.getString("id");
						bd.title = ob.getString("title");
						bd.point = ob.getString("point");
						bd.pic = ob.getString("pic");
						commodityRecommendationModels.add(bd);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				commoditRecommendationAdapter.notifyDataSetChanged();

			}
			// The click listener is attached even when the request failed, so it indexes whatever
			// commodityRecommendationModels holds at the time of the tap.
			Grid_Commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					Intent intent = new Intent(MainActivity.this, Consume_Exchange_DetailActivity.class);
					// The detail screen reads id, title and picture from fixed positions 0, 1 and
					// 2 of this list.
					ArrayList<String> getproinfo = new ArrayList<String>();
					getproinfo.add(0, commodityRecommendationModels.get(position).id);
					getproinfo.add(1, commodityRecommendationModels.get(position).title);
					getproinfo.add(2, commodityRecommendationModels.get(position).pic);
					intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO, getproinfo);
					startActivityForResult(intent, 100);
				}

			});
		}
	}
	/**
	 * Loads the merchant list shown under the home tiles. An empty list hides the header and the
	 * list; a non-empty one shows both.
	 */
	class BizTask extends AsyncTask<Integer, Void, JSONObject> {
		public BizTask() {
			startProgressDialog(MainActivity.this);
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			try {
				return ApiHelper.urlIappindexbiz(getApplicationContext());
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
			if (result != null) {
				try {
					JSONArray jarray = result.getJSONArray("bizlist");
					// Cleared before the loop, so after a parse error the list holds only the
					// entries read before the error.
					itemLists.clear();
					if(jarray.length() == 0){
						LL_biz.setVisibility(View.GONE);
						biz_list.setVisibility(View.GONE);
					}else{
						LL_biz.setVisibility(View.VISIBLE);
						biz_list.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject ob = jarray.getJSONObject(i);
						BizListDetail bd=new BizListDetail();
						bd.address = ob.getString("address");
						bd.tag = ob.getString("tag");
						bd.canconsume = ob.getString("canconsume");
						bd.id = ob.getString("id");
						bd.pic = ob.getString("pic");
						bd.title = ob.getString("title");
						bd.zhaiyao = ob.getString("zhaiyao");
						bd.addtime = ob.getString("addtime");
						bd.click = ob.getString("click");
						bd.linkurl = ob.getString("linkurl");
						bd.tel = ob.getString("tel");
						bd.bizstatus = ob.getString("bizstatus");
						itemLists.add(bd);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				bizAdapter.notifyDataSetChanged();

			}
			// Attached even when the request failed. Each tap passes the tapped merchant's tag,
			// link, title, summary and picture as named extras.
			biz_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					Intent intent = new Intent(MainActivity.this, Consume_Biz_DetailActivity.class);
					intent.putExtra("tag", itemLists.get(position).tag);
					intent.putExtra("url", itemLists.get(position).linkurl);
					intent.putExtra("title", itemLists.get(position).title);
					intent.putExtra("zhaiyao", itemLists.get(position).zhaiyao);
					intent.putExtra("img", itemLists.get(position).pic);
					startActivity(intent);
				}

			});
		}
	}

}
