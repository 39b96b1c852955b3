/*
 * Reports one ad view to the server and records the result locally. onStart reads the ad id and
 * local log id from the start intent, waits three seconds on a Handler, and then, if a network is
 * available and the ad id is non-empty, runs InitLogSaveTask. That task calls ApiHelper.DM_LogSave
 * off the main thread, stores the returned "logid" against the local log row, marks that row
 * uploaded, and stops the service.
 */
package com.sellatec.usersapp.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AD服务
 */
public class ADServer extends Service {
	public static final String LOGTAG = "ADServer";
	public static final String PARAMS_ADID = "params_adid";
	public static final String PARAMS_ADLOGID = "params_adlogid";
	
	/**
	 * Last ids received from a start intent; a start with a null intent leaves them unchanged.
	 */
	String getadid="";
	String getadlogid="";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}


	@Override
	public void onRebind(Intent intent) {
	}


	@Override
	public void onCreate() {
		Log.d(LOGTAG, "服务启动");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation forwards to onStart, which is where the extras are read; without
        // this call no report would be scheduled.
        super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent!=null) {
			getadid = intent.getStringExtra(PARAMS_ADID);
			getadlogid = intent.getStringExtra(PARAMS_ADLOGID);
		}
		Log.d(LOGTAG, "延时3秒执行上报，日志ID:" + getadlogid + ", 广告Id:"
				+ getadid );
		// Final copies let the delayed Runnable use the ids from this start even if a later start
		// overwrites the fields within the three seconds.
		final String adid = getadid, adlogid = getadlogid;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (Utils.isNetWorkAvailable(getApplicationContext()) &&  !Utils.isNull(adid)) {
					// adid must be a decimal integer string; the task turns it back into a string
					// for the API call.
					InitLogSaveTask task = new InitLogSaveTask(Integer.parseInt(adid), adlogid);
					task.execute();
				}

			}
		}, 3000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	@SuppressLint("NewApi")
	class InitLogSaveTask extends AsyncTask<Integer, Void, JSONObject> {
		int getAdId ;
		String getAdLogId;
		public InitLogSaveTask(int _getadid, String _getadlogid) {
			getAdId = _getadid;
			getAdLogId = _getadlogid;
		}
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject object=null;
			try {
				object = ApiHelper.DM_LogSave(getApplicationContext(), String.valueOf(getAdId));
			} catch (IOException | JSONException e) {
				// 失败时返回null
			}
			// null when the request or JSON parsing failed, and onPostExecute then skips both
			// database updates.
			return object;
		}

		// 日志ID赋值
		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			if (object != null) {
				try {
					// If the response has no "logid", the exception is only printed and the row is
					// still marked uploaded below.
					DbHelper.getInstance(getApplicationContext()).DMLogSetServerLogId(getAdLogId, object.getString("logid"));					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 上报日志,不管服务端上报状态是否成功
				DbHelper.getInstance(getApplicationContext()).DMLogUpload(getAdLogId);
			}
			// Runs after every finished attempt, success or failure; stopSelf() without a start id
			// ends the service even if another start is pending.
			stopSelf();
		}

	}


}
