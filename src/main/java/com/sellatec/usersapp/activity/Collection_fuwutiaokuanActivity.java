/*
 * Shows a fixed web page in a WebView with a progress bar, and lets HTML5 video go full screen in
 * a separate frame. initWebView sets up the view and its clients. myWebChromeClient moves the
 * full-screen view into video_fullView and records it in xCustomView; inCustomView and
 * hideCustomView read and undo that state, and onKeyDown uses them so that Back leaves full screen
 * before it finishes the activity. The lifecycle methods pause and resume the WebView and its
 * timers, and onDestroy tears the WebView down and leaves wbContentView null.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.service.webViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Collection_fuwutiaokuanActivity extends baseActivity {

	public static final String LOGTAG = "Collection_fuwutiaokuanActivity";
	private TextView mTitleTv;
	
	ProgressBar pb;	
	WebSettings settings;
	private myWebChromeClient xwebchromeclient;  
	/**
	 * Non-null exactly while a full-screen view supplied by the WebView is shown; inCustomView and
	 * onHideCustomView test it.
	 */
	private View xCustomView;  
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	WebView wbContentView;
	/**
	 * Hosts the full-screen view; it is made visible when a view is added and hidden again when
	 * that view is removed.
	 */
	private FrameLayout video_fullView;// 全屏时视频加载view
	
	String gourl = ApiConfig.urlwebappbaseurl + "faq_detail.aspx?newsid=838";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webbroswer);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("用户协议");
		
		String url = "http://www.shop-app.example/app_service/webapp/faq_detail.aspx?newsid=838" ;
		
		// wbContentView must be set here, because onResume runs right after onCreate and uses it
		// without a null check.
		initWebView(url);

		new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips))
				.execute(LOGTAG);

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView); 
		
		wbContentView =  (WebView) findViewById(R.id.webdetail_view);
		settings = wbContentView.getSettings();
		
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		
		// Colour 0 with alpha 0 makes the WebView transparent, so the layout behind it shows
		// through.
		wbContentView.setBackgroundColor(0); // 设置背景色 
		wbContentView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255 			
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		wbContentView.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {					
				return true;   
			}   			
		});
		
		xwebchromeclient = new myWebChromeClient();
		wbContentView.setWebChromeClient(xwebchromeclient);
		wbContentView.setWebViewClient(new webViewClient(this.getApplicationContext()) );
		// Downloads are not saved here; they are passed to whatever app handles ACTION_VIEW.
		wbContentView.setDownloadListener(new MyWebViewDownLoadListener());
		wbContentView.loadUrl(url);
	}
	
	
	public boolean inCustomView() { 
		return (xCustomView != null); 
	} 	
	
	
	 /**
	  * Goes through the chrome client, so the cleanup is the same as when the WebView ends full
	  * screen itself. Portrait is requested even if no custom view was shown.
	  */
	 public void hideCustomView() {  
		 xwebchromeclient.onHideCustomView();  
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 }  

	protected void onResume() {
		super.onResume(); 
		super.onResume();  
		wbContentView.onResume();  
		wbContentView.resumeTimers(); 
		callHiddenWebViewMethod("onResume");		
		// Keeps the landscape orientation set by onShowCustomView while a video is full screen;
		// any other orientation is forced back to portrait.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
	}
	
	protected void onPause() {
		super.onPause();
		wbContentView.onPause();
		wbContentView.pauseTimers();  			    
	    // When the activity is finishing, a blank page stops the content, and replacing the
	    // content view takes the WebView out of the window before it is destroyed.
	    if(isFinishing())  
	    {  
	    	wbContentView.loadUrl("about:blank");  
	    	setContentView(new FrameLayout(this));  
	    }  
	    callHiddenWebViewMethod("onPause");
	}	
	
	
	protected void onDestroy() { 
		 super.onDestroy();    	
		 super.onDestroy();   	
    	// Order matters here: the video frame is emptied and the page blanked and stopped, then
    	// the clients are detached so that no callbacks reach this activity, and only then is the
    	// view destroyed. The field is nulled, so callHiddenWebViewMethod does nothing afterwards.
    	video_fullView.removeAllViews();   	
    	wbContentView.loadUrl("about:blank");  	
    	wbContentView.stopLoading();  	
    	wbContentView.setWebChromeClient(null);  	
    	wbContentView.setWebViewClient(null);  	
    	wbContentView.destroy();   	
    	wbContentView = null;    	
	}
	
	/**
	 * Back consumes the key while in full screen; otherwise it blanks the page and finishes. Every
	 * other path returns false, which reports the key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (inCustomView()) {
				
				hideCustomView();
				return true;
			}
					
			wbContentView.loadUrl("about:blank");
			this.finish();
		}
		return false;
	}
 
	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it.
	 * Lookup and invocation failures are caught and ignored, and nothing happens once
	 * wbContentView is null.
	 */
	private void callHiddenWebViewMethod(String name){
    	
	    if( wbContentView != null ){
	       try {
	          Method method = WebView.class.getMethod(name);
	          method.invoke(wbContentView);
	        } catch (NoSuchMethodException e) {
	            
	        }catch(IllegalAccessException e){
	            
	        }catch(InvocationTargetException e){
	            
	        }
	    }
	}
	public class myWebChromeClient extends WebChromeClient {  
		  
		       
		  
		        @Override  
		        public void onProgressChanged(WebView view, int newProgress) { 
		        	
		        	// Progress runs from 0 to 100 to match setMax(100). At 100 the bar is hidden,
		        	// and nothing in this class shows it again.
		        	pb.setProgress(newProgress);  	
		        	if(newProgress == 100){  
		        		
		        		pb.setVisibility(View.GONE);  
		          }  
		            super.onProgressChanged(view, newProgress);  
		        } 
		        
		        @Override  
		        public void onReceivedTitle(WebView view, String title) {  
		            super.onReceivedTitle(view, title);  
		        }  
		          
		        @Override  
		        public void onShowCustomView(View view,CustomViewCallback callback) {  
		        	
		        	// While a view is already shown, a second one is declined at once through its
		        	// own callback. Otherwise the view goes into video_fullView and its callback
		        	// is kept for onHideCustomView.
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
		        	wbContentView.setVisibility(View.INVISIBLE);  
		            if (xCustomView != null) {  
		            	callback.onCustomViewHidden();  
		            }  
		            else  
		            {  
		            	video_fullView.addView(view);
		            	xCustomView = view;  
		            	xCustomViewCallback = callback;  
		            	video_fullView.setVisibility(View.VISIBLE); 
		            }  
		        	 
		        }  
		        @Override  
		        public void onHideCustomView() {  
		        	// Returns early when nothing is shown, so the stored callback is only called
		        	// for a view that was actually added.
		        	if (xCustomView == null)  
		        		return;          	
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);;   
		        	xCustomView.setVisibility(View.GONE);  
		        	video_fullView.removeView(xCustomView);
		        	xCustomView = null ;    
		        	video_fullView.setVisibility(View.GONE);    
		        	xCustomViewCallback.onCustomViewHidden();   
		        	wbContentView.setVisibility(View.VISIBLE);                                   
		        } 
		         
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			
			 // If no app can handle the URL, the failure is only logged with the scheme.
			 Uri uri = Uri.parse(url);
	         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	         try {
	         	startActivity(intent);
	         } catch (ActivityNotFoundException e) {
	         	Log.w(LOGTAG, "No app can view download: " + uri.getScheme(), e);
	         }
		}
	}
	
}
