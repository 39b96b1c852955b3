/*
 * Shows the user's profile as a web page: the URL is built from ApiConfig's base address plus the
 * user's token as a query parameter, and is loaded into a WebView with JavaScript enabled.
 * myWebChromeClient handles full-screen video by moving the page's custom view into video_fullView
 * in landscape, and it drives the progress bar. The lifecycle methods pause and resume the WebView
 * and its timers, and onDestroy tears it down. The back key first leaves full screen; only after
 * that does it blank the page and close the screen. Downloads are passed to another app through an
 * ACTION_VIEW intent.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class User_ProfileActivity extends baseUserActivity {

	private ImageView right_img;  
	private TextView mTitleTv;
    public static final String LOGTAG = "User_ProfileActivity";
    String gourl = ApiConfig.urlwebappbaseurl + "userprofile.aspx";
	 
	ProgressBar pb;
	WebView wbContentView;
	WebSettings settings;
	private FrameLayout video_fullView;  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile); 
        mTitleTv = (TextView) findViewById(R.id.title_tv); 
        mTitleTv.setText(getResources().getString(R.string.title_userprofile)); 
        
        
        Log.d(LOGTAG, gourl);
        // The token is added as the utoken query parameter; gourl itself has no query string.
        initWebView(gourl+ "?utoken="+ Utils.getUToken(getApplicationContext()));
    }
     
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		pb = (ProgressBar) findViewById(R.id.pb); 
		// Matches the 0–100 range that WebChromeClient reports to onProgressChanged.
		pb.setMax(100);   
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView); 
		wbContentView = (WebView) findViewById(R.id.webdetail_view);	
		settings = wbContentView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true); 
		// A zero color plus zero alpha on the background lets the layout behind the page show
		// through.
		wbContentView.setBackgroundColor(0);
		wbContentView.getBackground().setAlpha(0);
		
		
		wbContentView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// we are blocking all long click to disable text selection
				return true;
				}
			});
		// Kept in a field because hideCustomView calls its onHideCustomView directly.
		xwebchromeclient = new myWebChromeClient();
		wbContentView.setWebChromeClient(xwebchromeclient);
		wbContentView.setWebViewClient(new webViewClient(
				getApplicationContext()));
		wbContentView.setDownloadListener(new MyWebViewDownLoadListener());

		wbContentView.loadUrl(url);
	}

	public boolean inCustomView() {
		// xCustomView is non-null exactly while a full-screen view is attached to video_fullView.
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	

	private myWebChromeClient xwebchromeclient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	@SuppressLint("NewApi")
	public class myWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			User_ProfileActivity.this
					.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			wbContentView.setVisibility(View.INVISIBLE);

			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);

			}
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no full-screen view is active, so the back key and the WebView can
			// both call it freely.
			if (xCustomView == null)
				return;
			else {
				User_ProfileActivity.this
						.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				xCustomView.setVisibility(View.GONE);
				video_fullView.removeView(xCustomView);
				xCustomView = null;
				video_fullView.setVisibility(View.GONE);
				// The WebView is told the view has gone only after it has been detached and the
				// field cleared.
				xCustomViewCallback.onCustomViewHidden();

				wbContentView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// The bar is hidden at 100, and nothing in this class makes it visible again for later
			// page loads.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	@Override
	protected void onResume() {  
		super.onResume();
		
		super.onResume();
		wbContentView.onResume();
		wbContentView.resumeTimers();
		// Looks up WebView's public no-argument onResume by name and invokes it.
		callHiddenWebViewMethod("onResume"); 
		
		// Landscape is kept while a video is full screen; any other requested orientation is
		// forced back to portrait.
		if(this.getRequestedOrientation()!= android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() { 
		super.onPause();
		wbContentView.onPause();
		wbContentView.pauseTimers();
		// When the screen is closing, the page is blanked and the content view is replaced, which
		// removes the WebView from the window.
		if (isFinishing()) {
			wbContentView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}

		callHiddenWebViewMethod("onPause"); 
   }

   @Override
    protected void onDestroy() {  
		super.onDestroy();    
		super.onDestroy();   
		video_fullView.removeAllViews(); 
		// Teardown order: blank the page, stop loading, drop both clients, then destroy. Nulling
		// the field afterwards makes callHiddenWebViewMethod skip the view.
		wbContentView.loadUrl("about:blank");
		wbContentView.stopLoading();
		wbContentView.setWebChromeClient(null);
		wbContentView.setWebViewClient(null);
		wbContentView.destroy();
		wbContentView = null;
   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a video is full screen, back only exits full screen and the key is consumed.
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				wbContentView.loadUrl("about:blank");
				this.finish();
			}
		}
		// All other keys, and back after finish, return false without calling the superclass.
		return false;
	}
	
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// The download URL is handed to any app that can view it; if none exists, only a
			// warning with the URL scheme is logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(LOGTAG, "No app can view download: " + uri.getScheme(), e);
			}
		}
	}
	
	private void callHiddenWebViewMethod(String name) {
		// Any lookup, access or invocation failure is silently ignored, and a destroyed (null)
		// WebView is skipped.
		if (wbContentView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(wbContentView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}

	}
}
