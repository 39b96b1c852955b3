/*
 * Catches each link the WebView tries to open. Links that start with a known custom scheme go to
 * the matching WebViewService action, and every other URL loads in the same view. Each handler
 * removes its prefix and passes on the rest; all but tel also URL-decode that rest. A failed page
 * load is replaced with a local error page from the assets.
 */
package com.sellatec.usersapp.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

public class webViewClient extends WebViewClient{
	Context mContext;

	public webViewClient(Context context) {
		mContext = context;
	}
	
	@SuppressLint("ShowToast")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if (url.startsWith("tel://")) {
			String value = url.replace("tel://","");				
			new WebViewService(mContext).tel(value);
		} else if (url.startsWith("sms:?body=")) {
			String value = URLDecoder.decode(url.replace("sms:?body=",""));					
			// The recipient argument is empty, so only the decoded body from the URL is passed on.
			new WebViewService(mContext).sms("",value);
		} else if (url.startsWith("getmagazinepoint://")) {
			String value = URLDecoder.decode(url.replace("getmagazinepoint://",""));					
			new WebViewService(mContext).getmagazinepoint(value);
		} else if (url.startsWith("toast://")) {
			String value = URLDecoder.decode(url.replace("toast://",""));					
			new WebViewService(mContext).toast(value);
		} else if (url.startsWith("activity://")) {
			String value = URLDecoder.decode(url.replace("activity://",""));					
			new WebViewService(mContext).activity(value);
		} else if (url.startsWith("app://")) {			
			String value = URLDecoder.decode(url.replace("app://",""));					
			new WebViewService(mContext).app(value);
			
		} else {
			// Any other URL is loaded explicitly here, because the true returned below stops the
			// WebView from loading it by itself.
			view.loadUrl(url);
		}
		
		return true;
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {		
		super.onPageStarted(view, url, favicon);
	}

	public void onPageFinished(WebView view, String url) {		
		super.onPageFinished(view, url);
	}
		
	/**
	 * Stops the failed load and clears what was drawn, then shows the error page bundled in the
	 * app's assets.
	 */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.stopLoading();
		view.clearView();		
		view.loadUrl("file:///android_asset/404/404.html");
	}
}
