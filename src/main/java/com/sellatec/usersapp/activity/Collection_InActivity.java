/*
 * Lists locally logged ad entries and lets the user collect points for each one with a coin
 * animation. Rows come from the DbHelper log table, each joined with the JSON text in its data
 * column. Tapping a row's button opens ADGetActivity with the ad details and the button and cart
 * screen positions, and its result (request code 1) comes back to onActivityResult. That result
 * drives playanim, which starts the coin animation and the InitUserPointTask server call; the
 * point task then deletes the local log, raises the badge total and may start InitLogSaveTask. The
 * field getAdLogId is shared by both tasks, and when the animation ends the row is removed and an
 * empty list moves the user on to Collection_OutActivity.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.model.CollectionInDetail;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.viewholder.CollectionInViewHolder;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Collection_InActivity extends baseUserActivity {
	private static String lOGTAG = "Collection_InActivity";
	private Context mContext;

	private TextView mTitleTv;

	private ListView mListView;

	/**
	 * Badge drawn over the cart icon; its text holds the user's current point total, which
	 * InitUserPointTask parses back and adds to.
	 */
	private BadgeView buyNumView;

	private ImageView shopCart;
	private CollectionInAdapter productAdapter;

	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;
	/**
	 * Local log id of the entry being collected. The InitUserPointTask constructor sets it, and
	 * both that task's and InitLogSaveTask's onPostExecute read it, so it holds the value from
	 * whichever point task was created last.
	 */
	int getAdLogId=0;
	private SoundPool soundPool;
	private int soundId;

	/**
	 * Rows shown by the adapter. A row's list index is also its button's id and the adindex passed
	 * through ADGetActivity, so removing an item shifts the indexes of every item after it.
	 */
	ArrayList<CollectionInDetail> itemList;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_in);
		mContext = this;
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_collection);
		initView();
		setAdapterData();
		new InitCountTask().execute();// 获取总点数

	}
	/**
	 * Only request code 1 with a positive result code is handled. Every extra is read as a string
	 * and parsed as an int, so each must hold a decimal integer; the coordinates and index are
	 * written that way by the button handler, and adlogid and adpoint come from the result intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求吗来区别
		if (resultCode >0) {
			switch (requestCode) {
			case 1:
				String _adlogid="";
                if(data.getExtras()!=null)
                _adlogid=data.getExtras().getString("adlogid");
                String _adid="";
                if(data.getExtras()!=null)
                _adid=data.getExtras().getString("adid");
                String _adstartx="";
                if(data.getExtras()!=null)
                _adstartx=data.getExtras().getString("adstart_x");
                String _adstarty="";
                if(data.getExtras()!=null)
                _adstarty=data.getExtras().getString("adstart_y");
                String _adendx="";
                if(data.getExtras()!=null)
                _adendx=data.getExtras().getString("adend_x");
                String _adendy="";
                if(data.getExtras()!=null)
                _adendy=data.getExtras().getString("adend_y");
                String _adindex="";
                if(data.getExtras()!=null)
                _adindex=data.getExtras().getString("adindex");
                String _pointcount="";
                if(data.getExtras()!=null)
                _pointcount=data.getExtras().getString("adpoint");
                
                
                // Example: a button at window (300, 800) and a cart at (50, 100) give start {300,
                // 800} and end {50, 100}, which setAnim turns into the coin's offsets.
                int[] _start_location = new int[]{Integer.parseInt(_adstartx),Integer.parseInt(_adstarty)};
                int[] _end_location = new int[]{Integer.parseInt(_adendx),Integer.parseInt(_adendy)};

                ((RelativeLayout)findViewById(R.id.shopping_cart)).setVisibility(View.VISIBLE);
    			playanim(_start_location,_end_location,Integer.parseInt(_adlogid),Integer.parseInt(_pointcount),Integer.parseInt(_adindex));
                break;
			}
		}
	}

	/**
	 * Creates the badge over the cart image and binds the adapter to itemList. The list is still
	 * empty here; setAdapterData fills it, and onCreate calls that right after. The item click
	 * listener does nothing, so collection starts only from each row's button.
	 */
	private void initView() {
		shopCart = (ImageView) findViewById(R.id.shopping_img_cart);
		buyNumView = new BadgeView(getApplicationContext(), shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12);

		mListView = (ListView) findViewById(R.id.mydm_list);

		itemList = new ArrayList<CollectionInDetail>();
		productAdapter = new CollectionInAdapter();
		mListView.setAdapter(productAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});
	}
	
	/**
	 * Rebuilds itemList from every row of DMLogSelectAll, combining cursor columns with fields
	 * parsed from the JSON text in the row's data column.
	 */
	private void setAdapterData() {
		DbHelper mDbHelper=DbHelper.getInstance(getApplicationContext());
		Cursor result=mDbHelper.DMLogSelectAll();
		try{
			if(result!=null)
			{
				itemList.clear();
				CollectionInDetail bd;
				JSONObject ob;
				while(result.moveToNext())
				{
				    ob = new JSONObject(result.getString(result.getColumnIndex("data")));
				    bd=new CollectionInDetail();
				    bd.logid=result.getString(result.getColumnIndex("_id"));
				    bd.serverlogid=result.getString(result.getColumnIndex("serverlogid"));
				    bd.isupload=result.getString(result.getColumnIndex("isupload"));
				    bd.adaction=result.getString(result.getColumnIndex("actiontype"));
				    bd.adid=result.getString(result.getColumnIndex("adid"));
				    bd.adtitle=ob.getString("adtitle");
				    bd.adsmallpic=ob.getString("adsmallpic");
				    bd.adbigpic=result.getString(result.getColumnIndex("adpic"));
				    // An actiontype of "in" takes pointin from the JSON; any other value takes
				    // pointout.
				    bd.adpoint=result.getString(result.getColumnIndex("actiontype")).equals("in")?ob.getString("pointin"):ob.getString("pointout");						    
				    long longTime=result.getLong(result.getColumnIndex("gettime"));
				    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    // gettime is read as epoch milliseconds and formatted as yyyy-MM-dd HH:mm:ss
				    // in the device's default time zone.
				    bd.adtime=sdf.format(new Date(longTime));
				    bd.adzhaiyao=ob.getString("adzhaiyao");
				    bd.adweburl=ob.getString("weburl");
				    bd.adtel=ob.getString("webtel");
				    bd.adweburlname=ob.getString("weburlname");
				    bd.adtelname=ob.getString("webtelname");
				    itemList.add(bd);
				}
				// The adapter is notified only after all rows parse. A JSONException from any row
				// shows a toast and returns before this point, leaving the rows read so far in
				// itemList.
				productAdapter.notifyDataSetChanged();
			}
		}catch(JSONException e){toast("error:"+e.getMessage());e.printStackTrace();return;}
	}

	/**
	 * Adapter over itemList; getItem and getItemId both return the position itself, not the
	 * CollectionInDetail.
	 */
	private class CollectionInAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CollectionInViewHolder holder;
			// Each row is inflated once and then recycled; the holder kept in the view's tag
			// stores the three child views, so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_collection_in, null);
				holder = new CollectionInViewHolder();
				holder.dm_title = (TextView) convertView.findViewById(R.id.dm_title);
				holder.dm_date = (TextView) convertView.findViewById(R.id.dm_date);
				holder.buyBtn = (TextView) convertView.findViewById(R.id.product_buy_btn);

				convertView.setTag(holder);
			} else {
				holder = (CollectionInViewHolder) convertView.getTag();
			}

			holder.dm_title.setText(itemList.get(position).adtitle);    			
			Resources res=getResources();
			Drawable img_in = res.getDrawable(R.drawable.tel_in);   // 通过res.getDrawable方法得到Drawable对象然后赋值  
			img_in.setBounds(0, 0, img_in.getMinimumWidth(), img_in.getMinimumHeight());			    		
			Drawable img_out = res.getDrawable(R.drawable.tel_out);
			img_out.setBounds(0, 0, img_out.getMinimumWidth(), img_out.getMinimumHeight());	
		    // Entries whose action is "in" get the tel_in icon on the left of the title; all
		    // others get tel_out. Bounds were set above because setCompoundDrawables draws nothing
		    // without them.
		    if(itemList.get(position).adaction.equals("in"))
		    {
		    	holder.dm_title.setCompoundDrawables(img_in, null, null, null); 
		    }
		    else
		    {
		    	holder.dm_title.setCompoundDrawables(img_out, null, null, null); 
		    }


			holder.dm_date.setText(itemList.get(position).adtime);

			// The button's view id is overwritten with the row position so the shared click
			// handler can find its row through v.getId(). A recycled row gets its new position
			// here on every bind.
			holder.buyBtn.setId(position);
			holder.buyBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                    // Both positions are window coordinates taken at click time. They travel
                    // through ADGetActivity as strings and come back in onActivityResult as the
                    // animation's start and end.
                    v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
                    int[] end_location = new int[2];// 一个整型数组，用来存储购物车在屏幕的X、Y坐标
                    shopCart.getLocationInWindow(end_location);// 这是获取购物车在屏幕的X、Y坐标（这也是动画结束后的坐标）

                    Intent mIntent = new Intent(getApplicationContext(),ADGetActivity.class);
                    mIntent.putExtra("adlogid",itemList.get(v.getId()).logid);
                    mIntent.putExtra("adid",itemList.get(v.getId()).adid);
                    mIntent.putExtra("adpic",itemList.get(v.getId()).adbigpic);
                    mIntent.putExtra("adpoint",itemList.get(v.getId()).adpoint);
                    mIntent.putExtra("adtel",itemList.get(v.getId()).adtel);
                    mIntent.putExtra("adurl",itemList.get(v.getId()).adweburl);
                     
                    mIntent.putExtra("adtelname",itemList.get(v.getId()).adtelname);
                    mIntent.putExtra("adurlname",itemList.get(v.getId()).adweburlname);
                    
                    mIntent.putExtra("adstart_x",String.valueOf(start_location[0]));
                    mIntent.putExtra("adstart_y",String.valueOf(start_location[1]));
                    mIntent.putExtra("adend_x",String.valueOf(end_location[0]));
                    mIntent.putExtra("adend_y",String.valueOf(end_location[1]));
                    mIntent.putExtra("adindex",String.valueOf(v.getId()));
                    startActivityForResult(mIntent, 1);//启动另外一个窗口，并请求回调结果
				}
			});
			return convertView;
		}

	}
	/**
	 * Sends the entry's ad id to DM_LogSave in the background; an IOException or JSONException
	 * yields null. A non-null reply marks the local log as uploaded, keyed by the activity's
	 * getAdLogId field.
	 */
	@SuppressLint("NewApi")
	class InitLogSaveTask extends AsyncTask<Integer, Void, JSONObject> {
		int getAdId;
		public InitLogSaveTask(int _getadid) {
			getAdId=_getadid;
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject _return = null;
			try {
				_return = ApiHelper.DM_LogSave(getApplicationContext(),String.valueOf(getAdId));
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return _return;
		}
		/**
		 * 做后面UI操作
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				DbHelper.getInstance(getApplicationContext()).DMLogUpload(String.valueOf(getAdLogId));
			}

		}
	}
	
	/**
	 * Adds points on the server for one collected entry, then updates local state. execute takes
	 * four ints in order: ad id, server log id, point count, and a fourth value that playanim
	 * passes as 1. The ad id and point count are kept for onPostExecute, and construction sets the
	 * activity-wide getAdLogId.
	 */
	@SuppressLint("NewApi")
	class InitUserPointTask extends AsyncTask<Integer, Void, JSONObject> {
		int _point=0;
		int _adid=0;
		String _isupload="0";
		
		public InitUserPointTask(int _getAdLogId,String _getisupload) {
			getAdLogId=_getAdLogId;
			_isupload=_getisupload;
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject _return = null;
			try {
			    _point=params[2];
			    _adid=params[0];
				_return = ApiHelper.UserPointAdd(getApplicationContext(),params[0],params[1],params[2],params[3]);
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return _return;
		}
		/**
		 * 做后面UI操作
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Any non-null reply deletes the local log entry, whatever its status.
					DbHelper.getInstance(getApplicationContext()).DMLogDelete(getAdLogId);
					if (result.getString("status").equals("1")) {
						try {
							// The new badge total is the shown total plus this entry's points,
							// e.g. 120 + 5 = 125. Any exception in this block, such as badge text
							// that is not a number, shows the "none left" toast instead.
							int i = (Integer.parseInt(buyNumView.getText().toString())+_point);
							showBuyView(i);
							toast("收取"+getString(R.string.unite_point)+"成功");
							// The log is sent to the server only when the entry's isupload flag is
							// "0".
							if(_isupload.equals("0"))
							{
								new InitLogSaveTask(_adid).execute();
							}
						}   
					    catch (Exception e) { 
					        toast(getString(R.string.unite_point)+"已经没有了，明天再试试");
					    }							

					}

					else {
						toast(getString(R.string.unite_point)+"已经没有了，明天再试试");
					}
				} catch (JSONException e) {
				e.printStackTrace(); }
			}
		}
	}
	/**
	 * Fetches the user's point total once at start and shows it in the badge when status is "1"; a
	 * null reply or any other status leaves the badge as it is.
	 */
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject _return = null;
			try {	
				_return = ApiHelper.GetUserAmountCount(getApplicationContext());
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return _return;
		}

		/**
		 * 做后面UI操作
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("status").equals("1")) {
						showBuyView(Integer.parseInt(result
								.getString("pointcount")));
					}
				} catch (JSONException e) {
				e.printStackTrace(); }
			}
		}
	}

	/**
	 * Each call adds a new full-screen transparent LinearLayout with id Integer.MAX_VALUE to the
	 * window's decor view, so the coin can move over the whole window, title and list included.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the given window coordinates by using them as its left and top margins
	 * inside the full-screen overlay. The caller must already have added the view.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Shows buyNum as the badge text at the cart's top right; callers read this text back as the
	 * current total.
	 */
	private void showBuyView(int buyNum) {
		buyNumView.setText(buyNum + "");
		buyNumView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		buyNumView.setBadgeMargin(0, 0);
		buyNumView.show();
	}

	/**
	 * Does nothing when point is zero or less. Otherwise it starts the coin animation and then the
	 * server call for the entry at viewindex. If logid, adid or serverlogid is not numeric,
	 * parsing throws and the failure toast is shown instead of starting the task, though the
	 * animation is already running.
	 */
	private void playanim(final int[] start_location,final int[] end_location,int adlogid,int point,int viewindex)
	{
		if(point>0)
		{
            buyImg = new ImageView(mContext);
            buyImg.setImageResource(R.drawable.collection_coin);
            setAnim(buyImg, start_location,end_location,point,viewindex);
            try
            {
            	new InitUserPointTask(Integer.parseInt((itemList.get(viewindex).logid)),itemList.get(viewindex).isupload).execute(Integer.parseInt(itemList.get(viewindex).adid),Integer.parseInt(itemList.get(viewindex).serverlogid),point,1);
            }
            catch(Exception e)
            {
            	toast("收取"+getString(R.string.unite_point)+"失败，再试试");
            }
		}
	}

	/**
	 * Creates a new SoundPool on each call and plays coin_drop once it finishes loading, at rate
	 * 1.2, repeating loopnum extra times; loopnum 2 plays it three times. The listener reads
	 * soundId, which is assigned when load returns.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void playSound(int loopnum)
	{
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
 			@SuppressLint("NewApi")
			@TargetApi(8) 
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
                soundPool.play(soundId, 1, // 设置左声道音量
                        1, // 设置右声道音量
                        1, // 设置优先级，0为最低
                        loopnum, // 设置循环播放，-1为无限循环
                        1.2f);	// 设置播放速率	2.0f最快，0.5f最慢		
			}
		});
		soundId = soundPool.load(getApplicationContext(), R.raw.coin_drop, 1);
	}
	/**
	 * Moves the coin from start_location. Horizontally it moves at a steady speed to x = 40, and
	 * vertically it accelerates across the gap to the cart's y, over 600 ms, with each translation
	 * set to repeat point-1 times. Example: start (300, 800) and end (50, 100) give endX = -300 +
	 * 40 = -260 and endY = 100 - 800 = -700.
	 */
	private void setAnim(final View v, int[] start_location,int[] end_location,final int point,final int viewindex)// 动画设置
	{
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int endX=(0-start_location[0])+ 40;
		int endY=(end_location[1] - start_location[1]);

		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX,0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(point-1);//设置重复次数 

		translateAnimationX.setFillAfter(true);

		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(point-1);//设置重复次数 
		translateAnimationX.setFillAfter(true);
        
        AnimationSet animationSet =new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimationY);
        animationSet.addAnimation(translateAnimationX);
		animationSet.setDuration(600);
		view.startAnimation(animationSet);	
		animationSet.setAnimationListener(new AnimationListener() {
			@SuppressLint("NewApi")
			@Override
			public void onAnimationStart(Animation animation) {
				// The sound starts with the animation and loops point-1 extra times, one play per
				// point.
				v.setVisibility(View.VISIBLE);	
				playSound(point-1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The row at viewindex is removed once the coin lands; any exception from remove
				// is ignored.
				try{itemList.remove(viewindex);}catch(Exception e)
				{
					
				}
				// When the last row is gone, the user is sent to Collection_OutActivity and this
				// activity finishes. NEW_TASK is set because the activity is started through the
				// application context.
				if(itemList.size()==0)
				{
    				Intent in = new Intent(getApplicationContext(),Collection_OutActivity.class);
    				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				getApplicationContext().startActivity(in);
    				finish();
				}
				productAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Returns the named string extra of the launching intent, or an empty string when the intent
	 * has no extras.
	 */
	private String getIntentValue(String paramName) {// 获取传递值
		String paramValue = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			paramValue = bundle.getString(paramName);
		return paramValue;
	}
}
