/*
 * Lists the locally stored ad log rows as swipeable pages, each with a button that claims the
 * row's points from the server and plays a falling-coin reward animation. setData reads every row
 * of DbHelper.DMLogSelectAll into itemList, and onCreate inflates one page per item for the
 * ViewPager. A tap runs getPoint, which starts InitUserPointTask. On a server reply, that task
 * deletes the local row, sets coinCount and calls playAnim, which signals mCoinAnimationHandler to
 * spawn coinCount animated coins. It may then chain InitLogSaveTask, which reads the shared
 * getAdLogId field that the InitUserPointTask constructor sets.
 */
package com.sellatec.usersapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.ViewPagerDMAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.CollectionInDetail;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDMActivity extends FragmentActivity {

	public static final String LOGTAG = "CollectionDMActivity";
	/**
	 * Static handle set to the running activity in onCreate.
	 */
	public static CollectionDMActivity instance = null;
	private Context mContext;
	/**
	 * Local row id of the log most recently claimed; written by the InitUserPointTask constructor
	 * and read later by InitLogSaveTask.
	 */
	int getAdLogId;
	private ViewPager mViewPager;
	private ArrayList<LinearLayout> mPageViews;
	private TextView txtPager;
	
	private Animation animation;                     //动画变量
	private TextView tv_pointadd;                    //显示加积分的数值
	private SoundPool soundPool;                     //声音变量
	private int soundId;
	private View btnView;

	//金币变量
	private int mCountCollecting = 0;
	private float mScale;
	private RelativeLayout mRootLayout;
	private final int COIN_RES = R.drawable.collection_coin;
	private final int COIN_ANIMATION_MIN_COUNT = 3;
	private int coinCount;
	/**
	 * Filled from the default display in onCreate; its right and bottom drive coin positions and
	 * travel distance.
	 */
	private Rect mDisplaySize = new Rect();
	private ArrayList<View> mAllImageViews = new ArrayList<View>();
	
	/**
	 * One entry per database row, in cursor order; page index equals list index.
	 */
	ArrayList<CollectionInDetail> itemList;
	boolean misScrolled;
	public CollectionDMActivity() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_dm);

		instance = this;
		mContext = this.getApplicationContext();
		tv_pointadd = (TextView) findViewById(R.id.tv_pointadd);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.nn);

		// 金币配置
		Display d = getWindowManager().getDefaultDisplay();
		d.getRectSize(mDisplaySize);
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		mScale = metrics.density;
		mRootLayout = (RelativeLayout) findViewById(R.id.layout_main);
		
		// setData must run before the page loop, which sizes itself on itemList.
		setData();
		
		//初始化分页动画 ================================
		mPageViews = new ArrayList<LinearLayout>();
		// Every page first gets a listener that passes index 0; onPageSelected replaces it with
		// the page's real index when that page is selected.
		for (int i = 0; i < itemList.size(); i++) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.item_ad_get, null);
			final LinearLayout btnGet = (LinearLayout) v.findViewById(R.id.ll_getadpoint); 
			
			btnGet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPoint(btnGet,0);
				}
			});
			mPageViews.add(v);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		mViewPager.setAdapter(new ViewPagerDMAdapter(
				this.getApplicationContext(), mViewPager, mPageViews,itemList));
		mViewPager.setOnPageChangeListener(new OnPageChange());
		
		txtPager = (TextView) findViewById(R.id.txtPager);
		// The counter starts at page 1 of N; onPageSelected keeps it current.
		txtPager.setText("1/" + mPageViews.size());
	}
	
	/**
	 * 初始化数据库数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void setData(){
		
		Cursor result = DbHelper.getInstance(mContext).DMLogSelectAll();
		itemList = new ArrayList<CollectionInDetail>();
		try {
			if (result != null) {
				itemList.clear();
				while (result.moveToNext()) {
					
					JSONObject ob = new JSONObject(result.getString(result.getColumnIndex("data")));
					
					CollectionInDetail bd = new CollectionInDetail();
					bd.logid = result.getString(result.getColumnIndex("_id"));
					bd.serverlogid = result.getString(result.getColumnIndex("serverlogid"));
					bd.isupload = result.getString(result.getColumnIndex("isupload"));
					bd.adaction = result.getString(result.getColumnIndex("actiontype"));
					bd.adid = result.getString(result
							.getColumnIndex("adid"));
					bd.adtitle = ob.getString("adtitle");
					bd.adsmallpic = ob.getString("adsmallpic");
					bd.adbigpic = result.getString(result
							.getColumnIndex("adpic"));
					// The point value depends on the row's actiontype: "in" takes the JSON pointin
					// field, and any other value takes pointout.
					bd.adpoint = result.getString(result.getColumnIndex("actiontype")).equals("in") ? ob.getString("pointin") : ob.getString("pointout");
					long longTime = result.getLong(result
							.getColumnIndex("gettime"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// gettime holds epoch milliseconds, printed as local date and time.
					bd.adtime = sdf.format(new Date(longTime));
					bd.adzhaiyao = ob.getString("adzhaiyao");
					bd.adweburl = ob.getString("weburl");
					bd.adtel = ob.getString("webtel");
					bd.adweburlname = ob.getString("weburlname");
					bd.adtelname = ob.getString("webtelname");
					
					itemList.add(bd);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class OnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int currentIndex) {
			final LinearLayout btnGet = (LinearLayout)mPageViews.get(currentIndex).findViewById(R.id.ll_getadpoint); 
			
			//绑定点击事件
			btnGet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPoint(btnGet,currentIndex);
				}
			});
			// Shown index is one-based, e.g. selecting index 2 of 5 pages shows "3/5".
			txtPager.setText((currentIndex + 1) + "/" + mPageViews.size());
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d(LOGTAG, "arg0:==================" + arg0);
			Log.d(LOGTAG, "arg1:==================" + arg1);
			Log.d(LOGTAG, "arg2:==================" + arg2);
			
			// arg0 is the page position and arg2 the offset in pixels. The toast fires only while
			// on the last page with an offset above 300 px.
			if(arg0 == mViewPager.getAdapter().getCount() - 1 && arg2 > 300){
				Utils.toast(mContext, "已经是最后一页了");
			}
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * 开始动画
	 * @param point
	 */
	void playAnim(String point)
	{

		// A new SoundPool is built on every call. The sound plays from the load-complete callback
		// because play cannot start before loading finishes.
		soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);//声音池的创建
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
		  soundPool.play(soundId, 1, 1, 1, 0, 1f); //立即播放
		}
		});
		soundId = soundPool.load(this, R.raw.diaoluo_da, 1);
		// Coin count comes from coinCount, which the caller must set before calling playAnim.
		mCoinAnimationHandler.sendEmptyMessage(0);
		tv_pointadd.setVisibility(View.VISIBLE);
		tv_pointadd.setText("+" + point);
		
		tv_pointadd.startAnimation(animation);
		// After 3 seconds the "+point" label is hidden. If no log rows remain, the activity
		// closes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				tv_pointadd.setVisibility(View.GONE);
				Cursor result = DbHelper.getInstance(mContext).DMLogSelectAll();
				if(result.getCount() == 0){
					finish();
				}
			}
		}, 3000);
	}
	
	void getPoint(View v,int position){
		btnView = v;
		// The button stays disabled while the request runs; only a null server reply re-enables
		// it.
		btnView.setEnabled(false);					
		try{
			// Arguments reach doInBackground in this order: adid, serverlogid, point, 1. Any
			// non-numeric field makes parseInt throw, which shows the failure toast instead.
			new InitUserPointTask(Integer.parseInt(itemList.get(position).logid),itemList.get(position).isupload,position).execute(Integer.parseInt(itemList.get(position).adid),Integer.parseInt(itemList.get(position).serverlogid),Integer.parseInt(itemList.get(position).adpoint),1);
		}catch (Exception e) {
			Utils.toast(mContext, "收取" + mContext.getString(R.string.unite_point) + "失败，再试试" );
		}
	}
	
	/**
	 * 查看积分规则
	 * @param v view
	 */
	public void btnShowCollectionMethod_Click(View v) {
		Utils.launchActivity(getApplicationContext(),
				Collection_OutActivity.class);
	}
	
	//分线程1 : 日志保存
	@SuppressLint("NewApi")
	class InitLogSaveTask extends AsyncTask<Integer, Void, JSONObject> {
		/**
		 * Ad id sent to DM_LogSave.
		 */
		int getAdId = 0;
		public InitLogSaveTask(int _getadid){
			this.getAdId = _getadid;
		}
		@Override
		@SuppressLint("NewApi")
		protected JSONObject doInBackground(Integer... params) {
			JSONObject jo = null;
			try {
				// IO and JSON errors leave jo null, so onPostExecute skips the upload mark.
				jo = ApiHelper.DM_LogSave(mContext, String.valueOf(getAdId));
			} catch (IOException | JSONException e) {
				
			}
			return jo;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			super.onPostExecute(result);
			if (result != null) {
				// Marks the row uploaded using the shared getAdLogId, not a value held by this
				// task.
				DbHelper.getInstance(mContext).DMLogUpload(String.valueOf(getAdLogId));
			}
		}
	}
	
	//分线程2 : 增加积分
	@SuppressLint("NewApi")
	class InitUserPointTask extends AsyncTask<Integer, Void, JSONObject> {
		int _point = 0;
		int _adid = 0;
		int viewIndex = 0;
		/**
		 * When this equals "0", a successful claim also starts InitLogSaveTask.
		 */
		String _isupload = "0";
		public InitUserPointTask(int _getAdLogId,String _getisupload,int _viewIndex) {
			getAdLogId = _getAdLogId;
			viewIndex = _viewIndex;
			_isupload = _getisupload;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject jo = null;
			try {
				// Point and ad id are kept in fields for onPostExecute and the chained log-save
				// task.
				_point = params[2];
				_adid = params[0];
				jo = ApiHelper.UserPointAdd(mContext, params[0], params[1], params[2], params[3]);
				
			} catch (IOException | JSONException e) {
				
			}
			return jo;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			super.onPostExecute(result);
			try{
			if (result != null) {
				// Any non-null reply deletes the local row, whether or not the status is "1".
				DbHelper.getInstance(mContext).DMLogDelete(getAdLogId);
				
				//加积分统计
				if(result.getString("status").equals("1")){
					
					try{
						// A non-numeric "point" throws here before playAnim, so the "none left"
						// toast shows instead of the animation.
						coinCount = Integer.parseInt(result.getString("point"));  
						playAnim(result.getString("point"));
						//顺便请求日志记录api
						if(_isupload.equals("0"))
							new InitLogSaveTask(_adid).execute();
						}catch (Exception e) {
							Utils.toast(mContext, mContext.getString(R.string.unite_point) + "已经没有了，明天再试试" );
						}
					 
					
				}
				else
					Utils.toast(mContext, mContext.getString(R.string.unite_point) + "已经没有了，明天再试试" );
				// Advances to the next page after any non-null reply.
				mViewPager.setCurrentItem(viewIndex + 1);
			}
			else {
				btnView.setEnabled(true);
				Utils.toast(mContext, "收取" + mContext.getString(R.string.unite_point) + "失败，再试试" );
			}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//金币动画函数
	@SuppressLint("NewApi")
	public void startCoinAnimation(final ImageView aniView) {

		// Centring the pivot makes the coin spin about its middle.
		aniView.setPivotX(aniView.getWidth() / 2);
		aniView.setPivotY(aniView.getHeight() / 2);

		final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setInterpolator(new AccelerateInterpolator());
		// Each coin falls for 1250 ms with an accelerating interpolator, so it speeds up as it
		// drops.
		animator.setDuration(1250);
		// The delay is always 1 ms, so the 6000 ms cap is never reached.
		long delay = 1;
		if (delay > 6000) {
			delay = 6000;
		}
		animator.setStartDelay(delay);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			// Each coin gets its own random spin target of 50 to 150 degrees, because
			// Math.random()*101 truncates to 0..100.
			int angle = ((int) (Math.random() * (151 - 50))) + 50;
			// Horizontal drift is right/4 up to just under 3*right/4, e.g. 270..809 px on a 1080
			// px wide display. nextInt needs right/2 to be positive.
			int moveX = new Random().nextInt(mDisplaySize.right / 2) + mDisplaySize.right / 4;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float value = (Float) animation.getAnimatedValue();
				aniView.setRotation(angle * value);
				aniView.setTranslationX((moveX - 40) * value);
				// Vertical travel is the display height plus 150 dp, so each coin ends below the
				// bottom edge.
				aniView.setTranslationY((mDisplaySize.bottom + (150 * mScale)) * value);

			}
		});

		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mCountCollecting -= 1;

			}
		});
		animator.start();

	}
	  /**
     * Handler的意义在于异步更新UI
     */
    @SuppressLint("HandlerLeak")
	private Handler mCoinAnimationHandler = new Handler() {

        @SuppressLint("HandlerLeak")
		@Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // The number of coins spawned equals the points just awarded.
            mCountCollecting = coinCount;

            // All coins share one Drawable instance.
            Drawable dc = getResources().getDrawable(COIN_RES);
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            for (int i = 0; i < mCountCollecting; i++) {
                int top = -150;
                int right = mDisplaySize.right / 4;
                // Left margin is right/4 plus 0..49 px. Top is (-150 + 0..49) dp, so coins start
                // above the view, e.g. -300..-202 px at density 2.
                top += new Random().nextInt(50);
                right += new Random().nextInt(50);

                final ImageView aniView = (ImageView) layoutInflater.inflate(R.layout.ani_image_view, null);
                aniView.setImageDrawable(dc);

                mRootLayout.addView(aniView);
                mAllImageViews.add(aniView);
                // Layout params exist only after addView, so the margins and the 60 dp size are
                // set after the view is attached.
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) aniView.getLayoutParams();
                ll.setMargins(right, (int) (top * mScale), 0, 0);  // 设置位置
                ll.width = (int) (60 * mScale); // 设置图片的大小
                ll.height = (int) (60 * mScale); // 设置图片的大小
                startCoinAnimation(aniView);
            }

        }
    };
}
