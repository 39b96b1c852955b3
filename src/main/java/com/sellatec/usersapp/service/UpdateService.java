/*
 * Downloads a file from a URL given in the start intent, shows progress in a notification, and
 * opens it when done. onCreate prepares the cache directory path and a notification whose custom
 * view holds a progress bar and text. onStart reads the URL and runs DownLoadTask, which streams
 * the response into a file named after the URL's last path segment and publishes progress in 5%
 * steps. On success the notification is pointed at the file, a view intent with the MIME type from
 * Utils is launched, and the service stops.
 */
package com.sellatec.usersapp.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.activity.MainActivity;
import com.sellatec.usersapp.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {
	public static final String LOGTAG = "UpdateService";
	public static final String DOWN_URL_KEY = "down_url";
	private NotificationManager mNMgr;
	private Notification mNotification;
	private String mUrl;
	
	/**
	 * Download directory, set in onCreate from Utils.Cache_PATH and read by both the worker thread
	 * and onPostExecute.
	 */
	public String SAVE_PATH = "";
	RemoteViews mContentView;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so on
	 * success it is set before use.
	 */
	private String mFileName;
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOGTAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOGTAG, "onCreate");
		SAVE_PATH = Utils.Cache_PATH(getApplicationContext());
		mNMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		mNotification = new Notification(
				R.drawable.app_icon, getResources().getString(R.string.app_name)+"正在更新"
				, System.currentTimeMillis());
		mContentView = new RemoteViews(getPackageName(), R.layout.loading_bar);
		// Indeterminate (last argument true) until the first progress update switches it to a
		// determinate bar out of 100.
		mContentView.setProgressBar(R.id.loading_bar, 100, 0, true);
		mNotification.contentView = mContentView;
		// While downloading, tapping the notification opens MainActivity; onPostExecute replaces
		// this with the file's view intent.
		Intent notificationIntent = new Intent(this,MainActivity.class);
		//注意 这个intent是只有你在点击notification后才生效的
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		mNotification.contentIntent = contentIntent;
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
	public void onStart(Intent intent,int startId) {
		// With a null intent no download starts and nothing here stops the service.
		if (intent != null) {
			mUrl = intent.getStringExtra(DOWN_URL_KEY);
			DownLoadTask task = new DownLoadTask();
			task.execute();
		}
		Log.d(LOGTAG, "onStart url =" + mUrl);
	}

	@SuppressLint("NewApi")
	class DownLoadTask extends AsyncTask<Integer, Integer, Boolean>{
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d(LOGTAG, "download progress = " + values[0]);
			mContentView.setProgressBar(R.id.loading_bar, 100, values[0], false);
			String content = String.format(getResources().getString(R.string.down_percenet), values[0]+"%");
			mContentView.setTextViewText(R.id.loading_text, content);
			// Reusing id 0 updates the same notification instead of posting new ones.
			mNMgr.notify(0, mNotification);
			
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				Log.d(LOGTAG, "mUrl = " + mUrl);
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(SAVE_PATH);
				Log.d(LOGTAG, "SAVE_PATH = " + SAVE_PATH);
				if (!file.exists()) {
					// mkdir creates only the last directory level; its result is only logged.
					boolean status = file.mkdir();
					Log.d(LOGTAG, "mkdir  " + status);
				}
				// For a URL ending in /app.apk the saved name is app.apk.
				mFileName = mUrl.substring(mUrl.lastIndexOf("/")+1);
				File apkFile = new File(SAVE_PATH, mFileName);
				if (apkFile.exists()) {
					// Removes a leftover copy so the download writes into a fresh file.
					apkFile.delete();
				}
				Log.d(LOGTAG, "apkFile = " + apkFile.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int oldProcess = 0;
				while (true) {
					int numread = is.read(buf);
					count += numread;
					// Float division keeps fractions; e.g. count 10240 of length 200000 gives
					// 5.12, cast to 5.
					int progress = (int)((float)count/length*100);
					// read returns -1 at end of stream; both streams are closed and success is
					// reported.
					if (numread <= 0) {
						fos.close();
						is.close();
						return true;
					}
					fos.write(buf, 0, numread);
					// Publishes only when the percentage changes and lands on a multiple of 5, so
					// the notification is not redrawn for every 1 KB buffer.
					if (oldProcess != progress ) {
						if (progress % 5 ==0) {
							publishProgress(progress);
						}
						
					}
					oldProcess = progress;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
					
			// Reached only after an exception; onPostExecute then skips the open step and just
			// stops the service.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				mContentView.setProgressBar(R.id.loading_bar, 100, 100, false);
				String content = getResources().getString(R.string.down_over);
				mContentView.setTextViewText(R.id.loading_text, content);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(SAVE_PATH, mFileName);
				if (file.exists()) {
					Log.d(LOGTAG, "file name =" + file.getAbsolutePath());
				}else{
					Log.d(LOGTAG, "file not exsits");
					Log.d(LOGTAG, "file name =" + file.getAbsolutePath());
				}
				intent.setDataAndType(Uri.fromFile(file),
						Utils.getMIMEType(mFileName));
				PendingIntent contentIntent = PendingIntent.getActivity(
						UpdateService.this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				mNotification.contentIntent = contentIntent;
				mNMgr.notify(0, mNotification);
				// Opens the file at once as well as attaching it to the notification;
				// FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context.
				startActivity(intent);
			}
			// Runs on failure too, so the service ends after every download attempt.
			stopSelf();
		}
	}
}
