/*
 * Downloads each URL in its list on a background thread and stores the raw bytes in the DbHelper
 * cache, keyed by that URL, skipping URLs the cache already holds. Each index that ends up cached,
 * whether found or newly stored, goes to publishProgress, which reaches the callback's update on
 * the UI thread. preRun and postRun bracket the whole run. Attach the callback with setCallBack
 * before execute, or these calls are skipped.
 */
package com.sellatec.usersapp.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GetImageTask extends AsyncTask<Void,Integer,Boolean>{
	public final static String LOGTAG = "GetImageTask";
	private ArrayList<String> urls;
	private Context mContext;
	private GetImageCallBack mCallBack;

	public GetImageTask(Context mContext, ArrayList<String> urls) {
		super();
		this.mContext = mContext;
		this.urls = urls;
	}
	
	public GetImageTask(Context mContext, String url){
		urls = new ArrayList<String>();
		this.mContext = mContext;
		urls.add(url);
	}
	
	public interface GetImageCallBack{
		public void postRun();
		public void preRun();
		public void update(int position);
	}
	
	/**
	 * Returns this so the call can be chained between the constructor and execute.
	 */
	public GetImageTask setCallBack(GetImageCallBack callBack){
		this.mCallBack = callBack;
		return this;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(mCallBack != null){
			mCallBack.postRun();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mCallBack != null){
			mCallBack.preRun();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(mCallBack != null){
			// Only the first value is read, since every publishProgress call passes a single
			// index.
			mCallBack.update(values[0]);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// A null or empty list ends the task with false; postRun still fires, but the callback
		// never sees the result.
		if(urls == null || urls.size() == 0){
			return false;
		}
		for (int i = 0; i < urls.size(); i++) {
			// URLs already in the cache report progress without any download.
			if (DbHelper.getInstance(mContext).query(urls.get(i))) {
				publishProgress(i);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Null or empty entries are skipped without a progress report, so update never
				// sees their index.
				if (urls.get(i) != null && !urls.get(i).equals("")) {
					String actionUrl = Utils.enCodeFileUrl(urls.get(i));
					Log.d(LOGTAG, "actionUrl=" + actionUrl);
					InputStream is = null;
					try {
						is = new BufferedInputStream(new URL(actionUrl)
								.openStream(), 8 * 1024);
						byte[] btTmp = new byte[8 * 1024];
						int len;
						while ((len = is.read(btTmp, 0, btTmp.length)) != -1) {
							baos.write(btTmp, 0, len);
						}
						baos.close();
						byte[] bt = baos.toByteArray();
						// The bytes are stored only after the whole stream has been read, so a
						// failed read leaves nothing cached for this URL.
						DbHelper.getInstance(mContext).insert(urls.get(i), bt);
						publishProgress(i);
					} catch (MalformedURLException e) {
						// A failure is only logged; the loop goes on with the next URL, and this
						// index is never reported.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(is != null){
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Returns true even when some downloads failed.
		return true;
	}
}
