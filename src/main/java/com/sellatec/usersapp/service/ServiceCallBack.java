/*
 * Keeps a screen-state receiver and a periodic check running. onCreate registers for screen off,
 * screen on and user present broadcasts, starts PhoneStatusService, and starts a timer that, when
 * the network is available, counts the ad-point log rows not yet collected and shows or clears a
 * notification. Screen off picks a random ad and preloads its image into this service's own
 * fields, and unlocking starts PhoneStatusService again.
 */
package com.sellatec.usersapp.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏监听与广告积分提醒
 * 
 */
public class ServiceCallBack extends Service {
	public static final String LOGTAG = "ServiceCallBack";
	public static final Intent ACTION_START = null;
	NotificationManager notificationManager;
	/**
	 * Interval in minutes; log() converts it to milliseconds, 10 * 60 * 1000 = 600000.
	 */
	private int callbackTime = 10;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

    private BroadcastReceiver MyLockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d(LOGTAG, "screen is off...");
				InitLocalTask();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.d(LOGTAG, "screen is unlock...");
				Intent i = new Intent(context, PhoneStatusService.class);
				// Starting a running service only delivers another start command, so this brings
				// PhoneStatusService back if the system stopped it and otherwise leaves its
				// listener as is.
				context.startService(i);
            }
        }
    };

	@Override
	public void onCreate() {

		IntentFilter filter = new IntentFilter();
		// Screen on and off broadcasts reach only receivers registered in code, as here.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(MyLockScreenReceiver, filter);
		Intent intent = new Intent(this, PhoneStatusService.class);
		startService(intent);
		log();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

	}
	
	public void log() {  
		// Delay 0 runs the first check right away, then it repeats on the Timer's own background
		// thread every callbackTime minutes.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i(LOGTAG, "心跳");
				if(Utils.isNetWorkAvailable(getApplicationContext())){			
					getCount();//查看是否有未收取的广告积分
			    }
			}
		}, 0, callbackTime * 60 * 1000);
	}

	/**
	 * 消息通知
	 */
	@SuppressWarnings("deprecation")
	void getCount() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences(
				"mt_sharepreferences",
				Context.MODE_MULTI_PROCESS);
		// Defaults to "1", so the check runs until the preference holds another value;
		// MODE_MULTI_PROCESS makes the read see values written by other processes.
		String receive_collection = settings.getString("receive_collection", "1");
		Log.e(LOGTAG, "receive_collection===========================" + receive_collection);
		if(receive_collection.equals("1")){

		// A positive count, e.g. 3, shows a notification with that number in its text; zero clears
		// the app's notification.
		int i = DbHelper.getInstance(getApplicationContext()).DMLogCount();
		if(i > 0){
			Utils.showNotification(getApplicationContext(), "您有" + i + "条广告积分尚未收取", "dm", false);
		}else{
			Utils.clearNotication(getApplicationContext());
		}
		}
	}
	
	void showNotification(String msgcontent,String notifiType) {
		Utils.showNotification(getApplicationContext(), msgcontent, notifiType, false);
	}

	/**
	 * 用户停止使用手机广告
	 */
	private String adPic = "";
	private String adid = "";
	private String adpointin = "";
	private String adpointout = "";
	private String actionType = "out";
	private String adJson = "";
	/**
	 * Same random selection and image preload as PhoneStatusService.InitLocalTask, stored in this
	 * instance's fields; an empty result keeps the previous values.
	 */
	private void InitLocalTask() {
		String result = DbHelper.getInstance(getApplicationContext()).DMgetDataRandom(this);
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				adid = jsonObject.getString("adid");
				adPic = jsonObject.getString("adpic");
				adpointin = jsonObject.getString("pointin");
				adpointout = jsonObject.getString("pointout");
				adJson = result;
				AsyncBitmapLoader loader = new AsyncBitmapLoader(getApplicationContext());
				loader.loadBitmap(adPic, true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
}
