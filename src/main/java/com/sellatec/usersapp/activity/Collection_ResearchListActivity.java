/*
 * Shows the research list page in a WebView, loaded with the user's token as a query parameter,
 * with a loading bar, fullscreen video and downloads handed to other apps. onCreate builds the URL
 * and calls initWebView, which attaches myWebChromeClient for progress and fullscreen video and
 * MyWebViewDownLoadListener for downloads. The chrome client and the back key share xCustomView to
 * tell whether a video is fullscreen. The lifecycle methods pause, resume and finally destroy the
 * WebView, leaving wbContentView null after onDestroy.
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
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Collection_ResearchListActivity extends baseUserActivity {

    public static final String LOGTAG = "Collection_ResearchListActivity";

    private TextView mTitleTv;

    WebView wbContentView;
    WebSettings settings;
    ProgressBar pb;
    /**
     * Base page address; onCreate appends the token query, giving base +
     * "research_list.aspx?token=" + the stored token.
     */
    String gourl=ApiConfig.urlwebappbaseurl+"research_list.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbroswer);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_research));

        // The token is appended as is, without URL encoding.
        String url=gourl+"?token="+ Utils.getToken(getApplicationContext());

        initWebView(url);
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final String url){
        pb=(ProgressBar) findViewById(R.id.pb);
        pb.setMax(100);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        wbContentView=(WebView) findViewById(R.id.webdetail_view);
        settings=wbContentView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        // A color of 0 is fully transparent, and alpha 0 on the background drawable lets the
        // layout behind the page show through.
        wbContentView.setBackgroundColor(0);
        wbContentView.getBackground().setAlpha(0);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // such as text selection never runs.
        wbContentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Kept in a field because hideCustomView calls its onHideCustomView directly when the back
        // key leaves fullscreen video.
        xwebchromeclient = new myWebChromeClient();
        wbContentView.setWebChromeClient(xwebchromeclient);
        wbContentView.setWebViewClient(new webViewClient(getApplicationContext()));
        wbContentView.setDownloadListener(new MyWebViewDownLoadListener());
        wbContentView.loadUrl(url);
    }
    // fullscreen video
    private FrameLayout video_fullView;
    /**
     * Non-null exactly while a fullscreen video view is attached to video_fullView; inCustomView
     * and onHideCustomView both test it.
     */
    private View xCustomView;
    private myWebChromeClient xwebchromeclient;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Nothing is fetched here: the URL is offered to any app that can view it, and a
            // missing handler is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(LOGTAG, "No app can view download: " + uri.getScheme(), e);
            }
        }

    }
    public class myWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            wbContentView.setVisibility(View.INVISIBLE);

            // 如果已有视图，立刻通知其隐藏
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The callback is kept so onHideCustomView can tell the WebView when the video view
            // has been removed.
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;

            video_fullView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (xCustomView == null)
                return;
            // Hide the custom view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            // Remove the custom view from its container.
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            // Show the content view.
            wbContentView.setVisibility(View.VISIBLE);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // At 100 the bar is hidden; nothing in this activity shows it again for later page
            // loads.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
    protected void onResume() {
        super.onResume();
        super.onResume();
        wbContentView.onResume();
        wbContentView.resumeTimers();
        callHiddenWebViewMethod("onResume");
        // Keeps landscape if fullscreen video requested it before the pause; any other requested
        // orientation is reset to portrait.
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void onPause() {
        super.onPause();
        wbContentView.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, which is why
        // onResume calls resumeTimers.
        wbContentView.pauseTimers();
        // When finishing, the page is unloaded and the WebView detached by replacing the content
        // view before onDestroy runs.
        if (isFinishing()) {
            wbContentView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
        callHiddenWebViewMethod("onPause");
    }
    protected void onDestroy() {
        super.onDestroy();
        super.onDestroy();
        // Order: blank and stop the page, drop both clients, then destroy; nulling the field makes
        // callHiddenWebViewMethod skip it afterwards.
        video_fullView.removeAllViews();
        wbContentView.loadUrl("about:blank");
        wbContentView.stopLoading();
        wbContentView.setWebChromeClient(null);
        wbContentView.setWebViewClient(null);
        wbContentView.destroy();
        wbContentView = null;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video and consumes the key; otherwise it blanks the page
        // and finishes. Back without video and every other key return false, reporting the event
        // as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else {
                wbContentView.loadUrl("about:blank");
                finish();
            }
        }
        return false;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on wbContentView; a
     * missing method, denied access or an exception thrown by the method is ignored, and nothing
     * runs once onDestroy has cleared the field.
     */
    private void callHiddenWebViewMethod(String name){
        if( wbContentView != null ){
            try{
                Method method = WebView.class.getMethod(name);
                method.invoke(wbContentView);
            }catch(NoSuchMethodException e){

            }catch(IllegalAccessException e){

            }catch(InvocationTargetException e){

            }
        }
    }

}
