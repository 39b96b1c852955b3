/*
 * Fetches JSON over HttpURLConnection and caches replies in DbHelper, keyed by the exact URL
 * string. The commonGetUrlRequest overloads fill a URL template, taken from a string resource or
 * given directly, with String.format and the params. They then end in commonGetUrlRequest(String,
 * int): TYPE_DATABASE reads only the cache, and any other type fetches over the network when Wi-Fi
 * or mobile is connected, stores a reply that parses, and otherwise falls back to the cache. The
 * Direct overloads never read or write the cache, and uploadPostUrlRequest posts raw bytes. A
 * lazily made single instance keeps the Context from the first getInstance call for resource,
 * service and cache access.
 */
package com.sellatec.usersapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据请求
 */
public class HttpHelp {
	public static final String LOGTAG = "HttpHelp";
	public static int TYPE_DATABASE = 1;
	public static int TYPE_NETWORK = 2;
	private Context mContext;
	private static HttpHelp mHelp = null;
	private  HttpHelp(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The instance is created on the first call only; a context passed on any later call is
	 * ignored.
	 */
	public static HttpHelp getInstance(Context context){
		if(mHelp == null){
			mHelp = new HttpHelp(context);
		}
		return mHelp;
	}

	/**
	 * 从数据库缓存请求json
	 */
	public JSONObject commonGetUrlRequest(int urlID, String... params)
			throws KukaException, JSONException {
		String originUrl = mContext.getResources().getString(urlID);
		// Example: a template ending in id=%s with param "7" becomes one ending in id=7. A literal
		// percent sign in the template is read as a format specifier.
		String url = String.format(originUrl, params);
		// With one String argument this call resolves to the non-varargs
		// commonGetUrlRequest(String), so the formatted URL is only looked up in the cache and
		// never fetched.
		return commonGetUrlRequest(url);
	}

	/**
	 * 直接从网络请求json
	 */
	public JSONObject commonGetUrlRequestDirect(int urlID, String... params) throws KukaException, JSONException{
		String originUrl = mContext.getResources().getString(urlID);
		String url = String.format(originUrl, params);
		// This likewise resolves to the non-varargs commonGetUrlRequestDirect(String), which never
		// touches the cache.
		return commonGetUrlRequestDirect(url);
	}

	public JSONObject commonGetUrlRequest(String originUrl, String... params)
			throws KukaException, JSONException {
		String url = String.format(originUrl, params);
		return commonGetUrlRequest(url);
	}
	
	public JSONObject commonGetUrlRequestDirect(String originUrl, String... params) throws KukaException, JSONException{
		String url = String.format(originUrl, params);
		return commonGetUrlRequestDirect(url);
	}
	
	/**
	 * 直接从网络获取数据，不读写数据库
	 */
	public JSONObject commonGetUrlRequestDirect(String url){
		Log.d(LOGTAG, "url =" + url);
		JSONObject object = null;
		StringBuilder tolLine = new StringBuilder("");
		try {
			URL Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setRequestProperty("content-type",
					"application/x-www-form-ulrencoded");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			BufferedReader in = null;
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				// readLine strips line breaks, so the body is joined into a single line.
				tolLine.append(line);
			}
			in.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		// A body of zero or one character counts as no data, so null is returned. Null is also
		// returned after any connection, read or parse failure, since those are only logged.
		if(tolLine.length() > 1){
			try {
				JSONObject data = new JSONObject(tolLine.toString());
				object = data;				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	/**
	 * 从数据库缓存请求数据
	 */
	public JSONObject commonGetUrlRequest(String url) throws KukaException,
			JSONException {
		// This always takes the cache path: it returns null when nothing is stored for url and
		// never goes to the network.
		return commonGetUrlRequest(url, TYPE_DATABASE);
	}

	/**
	 * 通过请求方式获取数据/type = 1为数据库请求，type=2为网络请求
	 */
	public JSONObject commonGetUrlRequest(String url, int type)
			throws KukaException, JSONException {
		Log.d(LOGTAG, "url########" + url);
		JSONObject object = null;
		StringBuilder tolLine = new StringBuilder("");
		// Only TYPE_DATABASE reads the cache directly; every other value, TYPE_NETWORK included,
		// takes the network branch.
		if (type == TYPE_DATABASE) {
			byte[] bt = DbHelper.getInstance(mContext).getData(url);
			if (bt != null) {
				// Bytes are decoded with the platform default charset, the same one getBytes uses
				// when storing. A stored body that fails to parse throws JSONException to the
				// caller.
				JSONObject data = new JSONObject(new String(bt));
				object = data;
			}
		} else {
			// With neither Wi-Fi nor mobile connected, the method returns null without consulting
			// the cache.
			if (checkNetIsAvailable()) {
				try {
					URL Url = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) Url
							.openConnection();
					conn.setRequestProperty("content-type",
							"application/x-www-form-ulrencoded");
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(15 * 1000);
					BufferedReader in = null;
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					String line = null;
					while ((line = in.readLine()) != null) {
						tolLine.append(line);
					}
					in.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d(LOGTAG, "tolLine########" + tolLine);
				if (tolLine.length() <= 1) {
					// 网络无数据时回退到数据库缓存
					byte[] data = DbHelper.getInstance(mContext).getData(url);
					if (data != null) {
						object = new JSONObject(new String(data));
						Log.d(LOGTAG, "object########" + object.toString());
					}
				} else {
					try {
						object = new JSONObject(tolLine.toString());
						Log.d(LOGTAG, "object########" + object.toString());
						// Only a reply that parses replaces the stored one.
						DbHelper.getInstance(mContext).insert(url,
								tolLine.toString().getBytes());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d(LOGTAG, "initial jsonobject fail");
						// On a malformed reply, the previously stored body, if any, is returned
						// instead; if that body also fails to parse, JSONException reaches the
						// caller.
						byte[] data = DbHelper.getInstance(mContext).getData(
								url);
						if (data != null) {
							object = new JSONObject(new String(data));
							Log.d(LOGTAG, "object########"
									+ object.toString());
						}
					}
				}
			}
		}
		// Null when neither the network nor the cache yielded a usable body.
		return object;
	}

	/**
	 * 以 POST 方式上传数据
	 */
	public JSONObject uploadPostUrlRequest(int urlID, byte[] buffer,
			String... params) throws MalformedURLException, IOException,
			JSONException {
		JSONObject ob;
		String originUrl = mContext.getResources().getString(urlID);
		String url = String.format(originUrl, params);
		ob = uploadPostUrlRequest(url, buffer);
		return ob;
	}

	/**
	 * Unlike the GET helpers, this method catches nothing. Connection, write and read errors reach
	 * the caller as IOException, and a body that is not a JSON object throws JSONException. The
	 * reply is never cached.
	 */
	public JSONObject uploadPostUrlRequest(String url, byte[] buffer)
			throws MalformedURLException, IOException, JSONException {
		URL uploadUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
		conn.setRequestProperty("Content-Type", "text/plain");
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(true);
		// Both limits are 5 * 60 * 1000 = 300000 ms, five minutes.
		conn.setConnectTimeout(5 * 60 * 1000);
		conn.setReadTimeout(5 * 60 * 1000);
		conn.connect();
		OutputStream os = conn.getOutputStream();
		os.write(buffer, 0, buffer.length);
		os.flush();
		os.close();
		String tolLine = "";
		InputStream is_text = conn.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(is_text));
		String line = "";
		while ((line = in.readLine()) != null) {
			tolLine += line;
		}
		in.close();
		conn.disconnect();
		Log.d(LOGTAG, "@@@@@@@@@@@@@@@@@@@@@" + tolLine);
		return new JSONObject(tolLine);
	}
	
	/**
	 * 角度转弧度
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Radius in kilometres, so GetDistance returns kilometres.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * 根据经纬度计算两点之间的距离（公里，保留四位小数）
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians.
		// Example: (0,0) to (1,0) gives s = π/180 ≈ 0.0174533 rad, times 6378.137 ≈ 111.3195 km.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, e.g. 1.23456789 becomes round(12345.6789) = 12346, then 1.2346.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	/**
	 * 检查网络是否可用
	 */
	public boolean checkNetIsAvailable(){
		boolean checkNet = false;
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi and mobile are checked, so any other connected network type still yields
		// false.
		NetworkInfo wifiNetInfo  = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo  = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if((mobNetInfo != null && mobNetInfo.getState().equals(NetworkInfo.State.CONNECTED)) ||  
				(wifiNetInfo != null && wifiNetInfo.getState().equals(NetworkInfo.State.CONNECTED))){
			checkNet = true;
		}
		return checkNet;
	}

	/**
	 * 根据文件名判断MIME类型
	 */
	public static String getMIMEType(String name){
		String type = "*";
		String fName = name;
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
				end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
			type = "audio";
		}else if(end.equals("3gp") || end.equals("mp4")){
			type = "video";
		}else if(end.equals("jpg") || end.equals("gif") || end.equals("png") ||
				end.equals("jpeg") || end.equals("bmp")){
			type = "image";
		}else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else{
			type = "*";
		}
		if(end.equals("apk")){
			return type;
		}else{
			return type +"/*";
		}
	}
	
	/**
	 * Cancels with interruption only when the task exists and has not already been cancelled.
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	public static void cancelTask(AsyncTask task){
		if(task != null){
			if(!task.isCancelled())
				task.cancel(true);
		}
	}
	
	/**
	 * As a non-static inner class, it needs an enclosing HttpHelp instance to be created; mState
	 * carries a code such as INTERNET_ACCESS_EXCEPTION.
	 */
	public class KukaException extends Exception {
		public static final int INTERNET_ACCESS_EXCEPTION = 1;
		public int mState;
		public KukaException(int state) {
			mState = state;
		}
	}
}
