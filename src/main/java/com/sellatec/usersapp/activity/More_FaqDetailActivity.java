/*
 * Shows one FAQ answer page in a WebView, using the address passed in the "url" extra, with a load
 * progress bar, full-screen video support and downloads handed to other apps. onCreate reads the
 * address, sets the title and hides the share icon, then initWebView configures the WebView,
 * attaches the chrome client, page client and download listener, and loads the page. The chrome
 * client, inCustomView, hideCustomView and onKeyDown share xCustomView and xCustomViewCallback to
 * know whether a video is full screen. The lifecycle methods pause and resume the WebView, and
 * onDestroy tears it down and clears wbContentView.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.service.webViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 描述:常见问题详细页面
 * <p>
 */
public class More_FaqDetailActivity extends baseUserActivity {

    /**
     * Intent extra key for the page address; More_FaqListActivity puts the chosen entry's pageurl
     * under this key.
     */
    public static final String URL = "url";
    public static final String LOGTAG = "More_FaqDetailActivity";
    private TextView mTitleTv;
    private ImageView right_img;
    WebView wbContentView;
    ProgressBar pb;
    /**
     * Read in onCreate without a null check on the extras, so callers must start this activity
     * with the URL extra set.
     */
    private String gourl = "";
    private FrameLayout video_fullView;// 放置视频的PANEL

    WebSettings settings; // webview工具
    /**
     * The video view currently shown full screen, or null when none is; this null test is the only
     * full-screen flag.
     */
    private View xCustomView;
    /**
     * Kept from onShowCustomView so the WebView can be told when the full-screen view goes away.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Kept in a field so hideCustomView calls onHideCustomView on the same client the WebView uses
     * and sees its state.
     */
    private myWebChromeClient xwebchromeclient;

    private String APP_CACAHE_DIRNAME = "/webcache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_faq_detail);

        gourl = getIntent().getExtras().getString(URL);
        Log.e("webbroswer", "gourl=========" + gourl);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_faqlist));

        right_img = (ImageView) findViewById(R.id.right_img);
        right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
        // The share drawable is set but the icon stays hidden on this page.
        right_img.setVisibility(View.GONE);

        initWebView(gourl);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView(String url) {
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setMax(100);

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView); //全屏时视频播放的设置的布局容器

        wbContentView = (WebView) findViewById(R.id.webdetail_view);
        settings = wbContentView.getSettings();
        settings.setDefaultTextEncodingName("utf-8"); // 使用默认编码

        settings.setSupportZoom(false); // 禁止webview进行人为的缩放
        settings.setJavaScriptEnabled(true); // 启用js脚本支持
        wbContentView.setBackgroundColor(0); // 背景完全透明
        wbContentView.getBackground().setAlpha(0);
        // 屏蔽长按事件
        wbContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the WebView's own long-press
                // handling does not run.
                return true;
            }
        });

        xwebchromeclient = new myWebChromeClient();
        wbContentView.setWebChromeClient(xwebchromeclient);
        wbContentView.setWebViewClient(new webViewClient(getApplicationContext()));

        wbContentView.setDownloadListener(new MyWebViewDownLoadListener());
        // Loaded last, after all clients are attached, so progress and full-screen callbacks reach
        // this activity from the first load.
        wbContentView.loadUrl(url);
    }

    public class myWebChromeClient extends WebChromeClient {
        //播放网络视频时全屏会被调用的方法
        public void onShowCustomView(View view, CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            wbContentView.setVisibility(View.INVISIBLE);
            // 如果一个视图已经存在，那么立刻终止新的视图
            if (xCustomView != null) {
                // A second full-screen request while one is showing is dismissed at once, so only
                // one custom view is kept.
                callback.onCustomViewHidden();
                return;
            }
            // The video view goes into the separate full-screen container, and the state is
            // recorded for onHideCustomView and the back key.
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);

        }


        //视频播放退出全屏会被调用的
        public void onHideCustomView() {
            if (xCustomView == null)//不是全屏播放状态
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //隐藏全屏的视频，同时移除视频界面
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            // Called after the view is removed and the field cleared, so the WebView learns
            // full-screen has ended.
            xCustomViewCallback.onCustomViewHidden();
            //显示 webview
            wbContentView.setVisibility(View.VISIBLE);

        }

        //设置网页加载的进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs 0 to 100 against the max set in initWebView; at 100 the bar is hidden,
            // and no code here shows it again.
            pb.setProgress(newProgress);
            if (newProgress == 100)
                pb.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    // 判断视频加载的View是否可见
    public boolean inCustomView() {
        // onKeyDown uses this to choose between leaving full-screen video and closing the page.
        return (xCustomView != null);
    }

    // 全屏播放退出
    public void hideCustomView() {
        // onHideCustomView does nothing when no video is full screen, but portrait is still
        // requested on the next line.
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖向显示
    }

    @Override
    protected void onResume() {
        super.onResume();// 激活WebView为活跃状态，能正常执行网页的响应
        super.onResume();
        // Undoes onPause: pauseTimers is process-wide for WebViews, so resumeTimers must follow to
        // restart JavaScript timers.
        wbContentView.onResume();
        wbContentView.resumeTimers();
        callHiddenWebViewMethod("onResume");
        // Keeps landscape if a full-screen video asked for it; otherwise the page is held in
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();// 当页面被失去焦点被切换到后台不可见状态，需要执行onPause // 通过onPause动作通知内核暂停所有的动作，比如DOM的解析、plugin的执行、JavaScript执行。
        wbContentView.onPause();
        wbContentView.pauseTimers();
        // When closing, a blank page stops the content and a new empty content view detaches the
        // WebView from the layout.
        if (isFinishing()) {
            wbContentView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
        callHiddenWebViewMethod("onPause");
    }

    protected void onDestroy() {
        super.onDestroy();
        super.onDestroy();
        // Order matters: clear video views, blank and stop loading, detach both clients so no
        // callbacks reach this activity, then destroy.
        video_fullView.removeAllViews();
        wbContentView.loadUrl("about:blank");
        wbContentView.stopLoading();
        wbContentView.setWebChromeClient(null);
        wbContentView.setWebViewClient(null);
        wbContentView.destroy();
        // Cleared so callHiddenWebViewMethod skips any later call.
        wbContentView = null;
    }

    // 回退键退出全屏播放或关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video and consumes the key; otherwise it blanks the page
        // and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            wbContentView.loadUrl("about:blank");
            finish();
        }
        return false;
    }

    /**
     * 监听下载事件，会自动调用外部浏览器下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download address is opened by whatever app handles ACTION_VIEW for it; if none
            // does, only the scheme is logged and the page stays open.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(LOGTAG, "No app can view download: " + uri.getScheme(), e);
            }
        }
    }

    // 反射调用onPause/onResume
    private void callHiddenWebViewMethod(String name) {
        // Null after onDestroy, when the method is skipped.
        if (wbContentView != null) {
            try {
                // getMethod finds public no-argument methods only; every failure is swallowed, so
                // a missing method leaves nothing to report.
                Method method = WebView.class.getMethod(name);
                method.invoke(wbContentView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
