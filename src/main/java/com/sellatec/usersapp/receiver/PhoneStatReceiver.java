/*
 * Tells incoming calls from outgoing ones and, when a call ends, prepares an ad screen intent with
 * a point value. onReceive keeps the context. On an outgoing-call broadcast it marks the direction
 * "out"; on any other broadcast it registers the listener with TelephonyManager. The listener sets
 * the direction on ringing and on going off-hook, and going off-hook also makes InitLocalTask load
 * a random ad record into the ad fields. On idle it uses those fields to log the ad with DbHelper
 * and fill the intent extras. actionType, the ad fields and lastState carry state from one
 * callback to the next, so the off-hook load must come before the idle handling.
 */
package com.sellatec.usersapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sellatec.usersapp.activity.ADActivity;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneStatReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStatReceiver";
    private Context mContext;
    private String actionType = "";
    PhoneStateListener listener = new PhoneStateListener() {
        // -1 means no ringing or off-hook state has been seen since the last completed call.
        int lastState = -1;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {

            case TelephonyManager.CALL_STATE_RINGING: //来电
                actionType = "in";
                lastState = TelephonyManager.CALL_STATE_RINGING;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: //接通(接听打电话//打电话均触发)
                // Ringing followed by off-hook gives "in" (an answered call); off-hook with no
                // ringing before it gives "out" (a call dialed here).
                if (lastState == TelephonyManager.CALL_STATE_RINGING){
                    //如果最近的状态是来电，说明当前为接听的状态
                    actionType = "in";
                }else {
                    //如果最近的状态不是来电，说明当前是本机打电话
                    actionType = "out";
                }
                // Loads the ad while the call is active, so adid and adPic are already set when
                // the idle state arrives.
                InitLocalTask();
                lastState = TelephonyManager.CALL_STATE_OFFHOOK;
                 
                break;
            case TelephonyManager.CALL_STATE_IDLE: //挂断 (本机挂断，对方挂断均触发)
                // The check passes on idle after ringing (so an unanswered incoming call also
                // counts as "in"), after off-hook, or while actionType is "out".
                if (lastState == TelephonyManager.CALL_STATE_RINGING 
                		|| lastState == TelephonyManager.CALL_STATE_OFFHOOK 
                		|| actionType.equals("out")) {
                    //如果最近的状态为来电或接通，则说明此次是一次完整的通话记录
                    lastState = -1;
                    // Stays 0 when no log row is inserted, for example when the point value for
                    // this direction is "0".
                    int adlogid = 0;
                	// Both fields stay empty until InitLocalTask has parsed at least one record.
                	if (!TextUtils.isEmpty(adid) && !TextUtils.isEmpty(adPic)){
    					Intent it = new Intent();
    					it.setClass(mContext, ADActivity.class);
    					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    					it.putExtra("adid", adid);
    					it.putExtra("adpic", adPic);
                        if (actionType.equals("in")){
                        	//接听
                        	if(!adpointin.equals("0") && !Utils.isNull(adpointin)) {
                        		adlogid = DbHelper.getInstance(mContext).DMLoginsert(adid, adPic, actionType, adJson);
                        		it.putExtra("adpoint", adpointin);
                        	}
                        }else{
                        	//打出
                        	if(!adpointout.equals("0") && !Utils.isNull(adpointout)) {
                        		adlogid = DbHelper.getInstance(mContext).DMLoginsert(adid, adPic, actionType, adJson);
                        		it.putExtra("adpoint", adpointout);
                        	}
                        }
						// Sent as a string, so the extra is "0" when no row was inserted.
						it.putExtra("adlogid", String.valueOf(adlogid));

                		Utils.isReceiveDM(mContext);
                   }
                }
                break;
            }
        }
    };

	private String adPic="";
	private String adid="";
	private String adpointin="";
	private String adpointout="";
	private String adJson="";

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        // An outgoing-call broadcast only records the direction and does not register the
        // listener.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            actionType = "out";
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

	/**
	 * Reads a random ad record as a JSON string from DbHelper. An empty result leaves the earlier
	 * values in place. A missing key throws JSONException partway through, so the fields assigned
	 * before it keep their new values, and adJson is set only after all four keys have been read.
	 */
	private void InitLocalTask() {
		String result = DbHelper.getInstance(mContext).DMgetDataRandom(mContext);
		if(!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				adid = obj.getString("adid");
				adPic = obj.getString("adpic");
				adpointin = obj.getString("pointin");
				adpointout = obj.getString("pointout");
				adJson = result;
				AsyncBitmapLoader mImageLoader = new AsyncBitmapLoader(mContext);
				// Starts loading the ad picture ahead of time, before the call ends.
				mImageLoader.loadBitmap(adPic, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
