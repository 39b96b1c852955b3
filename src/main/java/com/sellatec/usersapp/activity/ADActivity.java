/*
 * Shows a full-screen ad picture for a fifteen-second countdown and then closes itself. onCreate
 * reads the ad fields from the launching intent, loads the picture as the background of ll_adpic,
 * shows or hides the point tip and posts the first tick to handler. Each tick lowers recLen and
 * posts the next one until recLen reaches zero. That last tick, or a tap on the picture, calls
 * close, which starts ADServer with the ad and log ids, refreshes the pending-points notification
 * and finishes.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.ADServer;

/**
 * 此页为广告显示页，显示完毕会自动关闭与上报广告曝光信息
 */
public class ADActivity extends baseActivity   {
	public static final String AD_PIC = "adpic";
	public static final String AD_ID = "adid";
	public static final String AD_LOGID = "adlogid";
	public static final String AD_POINT = "adpoint";

	private  Bitmap bitmapAD;
	RelativeLayout ll_adpic;
	TextView txtCounter;
	TextView txtPointCounter;
	LinearLayout layout_pointtips;

	private String getAdPic = "";
	private String getAdId = "";
	private String getAdLogId = "";
	private String getAdPoint = "-";

	//倒计时秒数，每秒减1
	private int recLen = 15;		
	/**
	 * Set by close so that ADServer is started at most once per instance, even when both a tap and
	 * the final tick reach close.
	 */
	boolean isupload=false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);

		ll_adpic=(RelativeLayout) findViewById(R.id.ll_adpic);
		txtCounter = (TextView) findViewById(R.id.txtCounter);
		txtPointCounter = (TextView) findViewById(R.id.txtPointCounter);
		layout_pointtips = (LinearLayout) findViewById(R.id.layout_pointtips);
		txtCounter.setText(""+recLen); 
		
		getAdPic=getIntentValue(AD_PIC);
		getAdId=getIntentValue(AD_ID);
		getAdLogId=getIntentValue(AD_LOGID);
		getAdPoint=getIntentValue(AD_POINT);
		
		// The callback sets the background whenever it delivers the bitmap, and a non-null bitmap
		// returned directly is applied at once below.
		if (!TextUtils.isEmpty(getAdPic)) {
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
			Bitmap bitmap = null;
			bitmap = asyncBitmapLoader.loadBitmap(ll_adpic, getAdPic, new AsyncBitmapLoader.ViewCallBack() {
	
				public void imageLoad(View view, Bitmap bitmap) {
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
				}
			});
			if (bitmap != null) {
				ll_adpic.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

        //显示积分的说明
		if(!Utils.isNull(getAdPoint)) {
			if(getAdPoint.equals("0")){
				layout_pointtips.setVisibility(View.GONE);
			}else {
				txtPointCounter.setText(getAdPoint);
			}
		}else {
			layout_pointtips.setVisibility(View.GONE);
		}

		ll_adpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		
		// The first tick comes after one second. With recLen at 15 the screen counts 15, 14 and so
		// on, and close runs on the tick that reaches 0, about fifteen seconds in.
		Message message = handler.obtainMessage(1);		
		handler.sendMessageDelayed(message, 1000);
				
		initLocationData(null);
	}

	private void close() {
		if(!isupload){
			// 启动后台任务
			Intent intent = new Intent();
			intent.putExtra("params_adid",getAdId);	
			intent.putExtra("params_adlogid",getAdLogId);	
			intent.setClass(getApplicationContext(),
					ADServer.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			getApplicationContext().startService(intent);
			isupload = true;
			Log.d("", "开启上报广告浏览记录");
		}
		getCount();
		finish();
	}	

    final Handler handler = new Handler() {
    public void handleMessage(Message msg) {
        switch (msg.what) { 
        case 1:
        	recLen--;
        	txtCounter.setText(""+recLen);
            // Posting the next tick only while recLen stays positive ends the chain once close has
            // been called.
            if(recLen > 0){ 
                Message message = handler.obtainMessage(1);     
                handler.sendMessageDelayed(message, 1000);      
            }else{ 
				close();
            }
            break;          
        }
    super.handleMessage(msg);   
    }
    };

    /**
     * Runs only when the receive_collection preference is "1", which is also its default. A
     * positive DMLogCount shows a notification with that count, and zero or less clears it.
     */
    void getCount() {
		//检查上报设置，自动显示积分列表通知
    	String receive_collection=SharePreferenceUtils.getInstance(getApplicationContext()).getValue("receive_collection","1");
		if (receive_collection.equals("1")) {
			int count = DbHelper.getInstance(getApplicationContext()).DMLogCount();
			if (count > 0) {
				Utils.showNotification(getApplicationContext(), "您有" + count + "条广告积分尚未收取", "dm", false);
			} else {
				Utils.clearNotication(getApplicationContext());
			}
		}
    }

	/**
	 * Returns "" only when the intent has no extras at all. A missing key gives null from
	 * getString, so callers test with isNull or TextUtils.isEmpty.
	 */
	private String getIntentValue(String ParamName)
	{		
		Bundle bundle = this.getIntent().getExtras();
 
		String strReturnValue = "";
		if (bundle != null)
		{
			strReturnValue = bundle.getString(ParamName);	
		}
		return strReturnValue;
	}
}
