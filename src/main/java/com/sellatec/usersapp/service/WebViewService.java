/*
 * Holds actions a web page can trigger through a context: phone calls, maps, SMS, toasts, opening
 * app activities or other apps, checking magazine points and clearing WebView caches. Most methods
 * forward to Utils; activity and app build intents from strings the page passes in, and
 * clearWebViewCache deletes known cache databases and directories recursively.
 */
package com.sellatec.usersapp.service;

import android.content.Context;
import android.content.Intent;

import com.sellatec.usersapp.activity.CollectionMagazineDetailActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.Utils;

import java.io.File;

/**
 * JS服务
 *
 */
public class WebViewService {

	Context mContext;

	public WebViewService(Context context) {
		mContext = context;
	}

    /**
     * 拨打电话
     * @param phoneCode
     */
	public void tel(String phoneCode) {
		Utils.tel(mContext,phoneCode);
	}

	/**
	 * 指定位置
	 * @param lat
	 * @param lnt
	 */
	public void map(String lat,String lnt) {
		Utils.map(mContext,lat,lnt);
	}
	
	/**
	 * 检查杂志页积分
	 * @param msgpoint
	 * @return
	 */
	public boolean getmagazinepoint(String msgpoint){
		// msgpoint needs at least three "|"-separated parts, e.g. "12|3|7" gives magazine 12, page
		// 3, area 7; fewer parts throw ArrayIndexOutOfBoundsException.
		String magazine_id = msgpoint.split("\\|")[0].toString();//杂志
		String pageId = msgpoint.split("\\|")[1].toString();//层
		String areaId = msgpoint.split("\\|")[2].toString();//区域
		
		// Needs CollectionMagazineDetailActivity.instance to be set, since the task is an inner
		// class of that activity; the check runs asynchronously, so true is returned before it
		// finishes.
		CollectionMagazineDetailActivity.InitCheckMagazinePointTask task = CollectionMagazineDetailActivity.instance.new InitCheckMagazinePointTask() ;
		task.execute(new String[]{magazine_id,pageId});
		return true;
	}
	
	/**
	 * 提示信息
	 * @param msg
	 */
	public void toast(String msg) {
		Utils.toast(mContext,msg);
	}


	/**
	 * 打开APP或页面
	 *
	 * @param activityname
	 */
	public void activity(String activityname) {

		Intent intent = new Intent();

		// Example: "DetailActivity?id=5&type=a" opens
		// com.sellatec.usersapp.activity.DetailActivity with string extras id="5" and type="a"; a
		// parameter without "=" throws, skipping the remaining ones, but the class is already set
		// and the activity still starts.
		if (activityname.indexOf('?') > -1) {
			try {
				intent.setClassName(mContext, "com.sellatec.usersapp.activity." + activityname.split("\\?")[0]);
				String[] arrParams = activityname.split("\\?")[1].toString().split("\\&");
				for (String par : arrParams) {
					intent.putExtra(par.split("\\=")[0], par.split("\\=")[1]);
				}
			} catch (Exception e) {

			}
		} else {
			intent.setClassName(mContext, "com.sellatec.usersapp.activity." + activityname);
		}
		// An unknown class name makes startActivity throw, and a toast is shown instead.
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Utils.toast(mContext, "无法找到该APP的安装信息");
		}

	}

	/**
	 * 打开APP
	 *
	 * @param packagename
	 */
	public void app(String packagename) {
		String downUrl = "";
		// Input is "package" or "package|downloadUrl"; the URL is used only when the package can't
		// be launched.
		if (packagename.contains("|")) {
			String[] arrPack = packagename.split("\\|");
			packagename = arrPack[0];
			downUrl = arrPack[1];
		}
		try {
			// getLaunchIntentForPackage returns null for an app that is not installed, so setFlags
			// throws and the catch opens the download URL in WebBroswerActivity or shows a toast.
			Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packagename);
			LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(LaunchIntent);
		} catch (Exception e) {
			if (!Utils.isNull(downUrl)) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebBroswerActivity.class);
				intent.putExtra("url", downUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				Utils.toast(mContext, "无法找到该APP的安装信息");
			}
		}
	}

	public void sms(String mobile,String content){
		Utils.sms(mContext, mobile, content);
	}

	/**
	 * 清空WebView缓存
	 */
	public void clearWebViewCache(){

		//清理Webview缓存数据库  
		try {  
			mContext.deleteDatabase("webview.db");  
			mContext.deleteDatabase("webviewCache.db");  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  

		//WebView 缓存文件  
		File appCacheDir = new File(mContext.getFilesDir().getAbsolutePath()+"/webcache");  

		File webviewCacheDir = new File(mContext.getCacheDir().getAbsolutePath()+"/webviewCache");  

		//删除webview 缓存目录  
		if(webviewCacheDir.exists()){  
			deleteFile(webviewCacheDir);  
		}  
		//删除webview 缓存 缓存目录  
		if(appCacheDir.exists()){  
			deleteFile(appCacheDir);  
		}  
	}  

	/**
	 * Deletes depth-first: a directory's children go before the directory itself, because
	 * File.delete fails on a non-empty directory.
	 */
	private void deleteFile(File file) {  

		if (file.exists()) {  
			if (file.isFile()) {  
				file.delete();  
			} else if (file.isDirectory()) {  
				File files[] = file.listFiles();  
				for (int i = 0; i < files.length; i++) {  
					this.deleteFile(files[i]);  
				}  
			}  
			file.delete();  
		}  
	} 
}
