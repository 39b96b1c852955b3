/*
 * Watches the phone's call state and shows an ad once a call ends. When a call goes off-hook, the
 * listener records whether it is incoming or outgoing and picks a random ad from the local
 * database, preloading its image. When the state returns to idle after ringing or off-hook, it
 * launches ADActivity with that ad and, if the matching point value is set, a new local log id.
 * The ad fields are shared between InitLocalTask and the listener, which is registered in onCreate
 * and removed in onDestroy.
 */
package com.sellatec.usersapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sellatec.usersapp.activity.ADActivity;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话状态监听服务
 *
 */
public class PhoneStatusService extends Service {

    private static String TAG = "PhoneStatusService";
	int phoneStatusNotication = 9;
    TelephonyManager tm;
	private String adPic = "";
	private String adid = "";
	private String adpointin = "";
	private String adpointout = "";
	/**
	 * "in" or "out"; decides whether adpointin or adpointout is used when the ad is shown.
	 */
	private String actionType = "out";
	private String adJson = "";
	private Context mContext;
	private MyPhoneStatusLinstener mListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
	}

    @Override
    public void onCreate() {
        super.onCreate();
		mContext = this;
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mListener = new MyPhoneStatusLinstener();
        // From here on onCallStateChanged receives every call state change until onDestroy
        // unregisters the listener.
        tm.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

	/**
	 * 随机取一条广告并预加载图片
	 */
	private void InitLocalTask() {
		// The result is a JSON string with adid, adpic, pointin and pointout; an empty result
		// leaves the previous ad's fields in place, so that ad can be shown again.
		String result = DbHelper.getInstance(mContext).DMgetDataRandom(mContext);
		Log.d(TAG, result);
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				adid = jsonObject.getString("adid");
				adPic = jsonObject.getString("adpic");
				adpointin = jsonObject.getString("pointin");
				adpointout = jsonObject.getString("pointout");
				adJson = result;
				AsyncBitmapLoader loader = new AsyncBitmapLoader(mContext);
				// Loads the image now so it is ready when the call ends and ADActivity opens.
				loader.loadBitmap(adPic, true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        tm.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 通话状态监听
     */
    private class MyPhoneStatusLinstener extends PhoneStateListener {
        /**
         * -1 means no call has been seen, which separates a real hang-up from an IDLE report with
         * no call before it.
         */
        int lastState = -1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    //挂机
                    case TelephonyManager.CALL_STATE_IDLE:
					    // A ringing call that goes straight back to idle (missed or rejected) also
					    // shows an ad as "in", using whichever ad was picked last, because OFFHOOK
					    // never ran for it.
					    if (lastState == TelephonyManager.CALL_STATE_RINGING || lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            lastState = -1;
							// 展示广告
							int logid = 0;
							if(!TextUtils.isEmpty(adid) && !TextUtils.isEmpty(adPic)){
								Intent intent = new Intent();
								intent.setClass(mContext, ADActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("adid", adid);
								intent.putExtra("adpic", adPic);
								if (actionType.equals("in")) {
									if (!adpointin.equals("0") && !Utils.isNull(adpointin)) {
										logid = DbHelper.getInstance(mContext).DMLoginsert(adid, adPic, actionType, adJson);
										intent.putExtra("adpoint", adpointin);
									}
								} else {
									if (!adpointout.equals("0") && !Utils.isNull(adpointout)) {
										logid = DbHelper.getInstance(mContext).DMLoginsert(adid, adPic, actionType, adJson);
										intent.putExtra("adpoint", adpointout);
									}
								}
								intent.putExtra("adlogid", String.valueOf(logid));
								// The log row is inserted before this check, so it exists even
								// when Utils.isReceiveDM returns false and the activity is not
								// launched.
								if(Utils.isReceiveDM(mContext))
									mContext.startActivity(intent);
							}

						}
						break;
					
					case TelephonyManager.CALL_STATE_RINGING:
						actionType = "in";
						lastState = TelephonyManager.CALL_STATE_RINGING;
						break;

                    //接通或拨出
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// A call answered after ringing is "in"; any other off-hook, such as
						// dialling out, is "out".
						if (lastState == TelephonyManager.CALL_STATE_RINGING) {
						    actionType = "in";
						} else {
							actionType = "out";
						}
						// 随机选取广告
						InitLocalTask();
						lastState = TelephonyManager.CALL_STATE_OFFHOOK;
						break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions from the database or the launch are printed so later state changes
                // are still handled.
                e.printStackTrace();
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
