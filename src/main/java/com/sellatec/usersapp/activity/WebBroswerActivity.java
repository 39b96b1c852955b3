/*
 * Shows a web page in a WebView, using the URL, title, back-key mode, admin and share values
 * passed as Intent extras. onCreate sets up the title bar, share button and review toggle from
 * those extras, then initWebView loads the page. myWebChromeClient swaps the page for a
 * full-screen video container in landscape, reports load progress, and fills the title bar when
 * the title extra is "gettitle". The Back key walks page history, leaves full-screen video, or
 * finishes with a result code. AdminCheckTask sends the page id to ApiHelper in the background and
 * flips the review label on success, while the lifecycle methods pause, resume and tear down the
 * WebView.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBroswerActivity extends baseUserActivity {
	public static final String LOGTAG = "WebBroswerActivity";
	public static final String PAGE_URL = "url";

	public static final String PAGE_TITLE = "pagetitle";
	public static final String PAGE_ISBACK = "isback";
	public static final String ISPAGEADMIN = "ispageadmin";
	public static final String NEWSSTATUS = "newsstatus";
	public static final String ID = "id";

	public static final String SHARE_TITLE = "title";
	public static final String SHARE_ZHAIYAO = "zhaiyao";
	public static final String SHARE_IMG = "img";
	public static final String SHARE_URL = "shareurl";

	WebSettings settings;
	WebView wbContentView;
	ProgressBar pb;

	private String gourl = "";
	private String gopagetitle = "";
	private String goisback = "1";
	private String ispageadmin, newsstatus, id;
	private String gotitle = "", gozhaiyao = "", goimg = "", goshareurl = "";// 分享用

	private myWebChromeClient xwebchromeclient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout video_fullView;

	private ImageView right_img, Img_shenghe;
	private TextView right_title;
	View title_bar;
	TextView title_tv;

	/**
	 * Share button handler, attached only when a share title was passed; it shares the fields read
	 * in onCreate, with goshareurl already cut before its token parameter.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_img:
				Utils.shareMsg(WebBroswerActivity.this, gotitle, gozhaiyao, goshareurl, goimg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webbroswer);

		// 需要获取的参数
		gourl = getIntent().getExtras().getString(PAGE_URL);
		// When Utils.isNull reports isback missing, it falls back to "1", which turns on history
		// walking in onKeyDown.
		goisback = !Utils.isNull(getIntent().getExtras().getString(PAGE_ISBACK))
				? getIntent().getExtras().getString(PAGE_ISBACK) : "1";
		gopagetitle = getIntent().getExtras().getString(PAGE_TITLE);
		ispageadmin = getIntent().getExtras().getString(ISPAGEADMIN);
		newsstatus = getIntent().getExtras().getString(NEWSSTATUS);
		id= getIntent().getExtras().getString(ID);

		gotitle = getIntent().getExtras().getString(SHARE_TITLE);
		gozhaiyao = getIntent().getExtras().getString(SHARE_ZHAIYAO);
		goimg = getIntent().getExtras().getString(SHARE_IMG);
		goshareurl = getIntent().getExtras().getString(SHARE_URL);
		if (!Utils.isNull(goshareurl) && goshareurl.indexOf("token=") > -1) {
			goshareurl = goshareurl.substring(0, goshareurl.indexOf("token=") - 1);
		}

		title_bar = findViewById(R.id.title_bar);
		title_tv = (TextView) findViewById(R.id.title_tv);

		right_title = (TextView)findViewById(R.id.right_title);
		// Review toggle: asks for confirmation quoting the current label, and only the positive
		// button starts AdminCheckTask; the label itself is switched later, in onPostExecute.
		right_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(WebBroswerActivity.this);
				customBuilder1.setMessage("确认此物品" + right_title.getText().toString() + "么");
				customBuilder1.setPositiveButton(R.string.confirmtext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AdminCheckTask().execute();
						dialog.dismiss();
					}
				});
				customBuilder1.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				customBuilder1.create().show();
			}
		});
		Img_shenghe= (ImageView)findViewById(R.id.Img_shenghe);

		// -----------------------------------判断是否特殊功能-----------------------------//
		// 管理员打开的页面显示审核按钮：newsstatus大于0为待审核
		if ("1".equals(ispageadmin)) {
			right_title.setVisibility(View.VISIBLE);
			// newsstatus must parse as an integer here; e.g. "2" shows the label 审核 with the
			// badge, "0" shows 撤审 without it.
			right_title.setText(Integer.parseInt(newsstatus) > 0 ? "审核" : "撤审");
			Img_shenghe.setVisibility(Integer.parseInt(newsstatus) > 0 ? View.VISIBLE : View.GONE);
		}

		// -----------------------------------分享功能-----------------------------//
		if (!Utils.isNull(gotitle)) {
			right_img = (ImageView) findViewById(R.id.right_img);
			right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
			right_img.setVisibility(View.VISIBLE);
			right_img.setOnClickListener(listener);
		}

		// 标题处理
		if (!Utils.isNull(gopagetitle)) {
			// The value "gettitle" leaves the bar's visibility as the layout sets it until
			// onReceivedTitle shows it with the page's own title.
			if (!gopagetitle.equals("gettitle")) {
				// 显示标题
				title_bar.setVisibility(View.VISIBLE);
				title_tv.setText(gopagetitle);
			}
		} else {
			// 不显示标题栏
			title_bar.setVisibility(View.GONE);
		}

		// 日志中不输出token参数
		Log.e(LOGTAG, gourl != null && gourl.indexOf("token=") > -1 ? gourl.substring(0, gourl.indexOf("token=")) : gourl);
		initWebView(gourl);
	}

	/**
	 * Binds the progress bar, video container and WebView, then configures the WebView with
	 * JavaScript and DOM storage on, no cache and no zoom; all clients are set before loadUrl, so
	 * the first load already reports progress and title.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final String url) {
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		wbContentView = (WebView) findViewById(R.id.webdetail_view);
		settings = wbContentView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDomStorageEnabled(true);

		// 设置webview本身透明
		wbContentView.getBackground().setAlpha(0);
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		wbContentView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				return true;
			}
		});
		// 设置WebChromeClient（全屏视频、进度、标题）
		xwebchromeclient = new myWebChromeClient();
		wbContentView.setWebChromeClient(xwebchromeclient);
		// 设置详细的网页WEBClient
		wbContentView.setWebViewClient(new webViewClient(this.getApplicationContext()));
		// 下载监听
		wbContentView.setDownloadListener(new MyWebViewDownLoadListener());
		// 加载请求的URL
		wbContentView.loadUrl(url);
	}

	/**
	 * A non-null xCustomView means full-screen video is showing; onKeyDown uses this to choose
	 * between walking history and leaving the video.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Delegates to the chrome client, which does nothing when no video is shown, then forces
	 * portrait either way.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		// 默认竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		wbContentView.onResume();
		// resumeTimers undoes the pauseTimers from onPause, which is process-wide and affects
		// every WebView, not only this one.
		wbContentView.resumeTimers();
		callHiddenWebViewMethod("onResume");
		// Keeps the landscape set by onShowCustomView while a video is full screen; any other
		// requested orientation is reset to portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wbContentView.onPause();
		wbContentView.pauseTimers();
		// When finishing, the page is blanked and the layout replaced by an empty frame before
		// onDestroy destroys the WebView.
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

		// Teardown order: empty the video container, blank and stop the page, drop both clients,
		// then destroy; wbContentView is nulled, so callHiddenWebViewMethod skips any later call.
		video_fullView.removeAllViews();
		wbContentView.loadUrl("about:blank");
		wbContentView.stopLoading();
		wbContentView.setWebChromeClient(null);
		wbContentView.setWebViewClient(null);
		wbContentView.destroy();
		wbContentView = null;
	}

	// 按键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With isback "1", Back first walks the page history (unless a video is full screen). With
		// no history left, it sets NewsListCode as the result and falls through into the next block.
		if (goisback.equals("1")
				&& keyCode == KeyEvent.KEYCODE_BACK && !inCustomView()) {
			if (wbContentView.canGoBack()) {
				wbContentView.goBack();
				return true;
			} else {
				this.setResult(Keys.NewsListCode);
				this.finish();
			}
		}
		// Full-screen video is left here; the history check above skips it. Returning false leaves
		// the key to default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			// With isback other than "1", Back comes straight here: no history walk; the page is
			// blanked and the activity finishes without setting a result.
			wbContentView.loadUrl("about:blank");
			finish();
		}
		return false;
	}

	// 通过反射调用WebView的方法，忽略调用失败
	private void callHiddenWebViewMethod(String name) {
		if (wbContentView != null) {
			Method method;
			try {
				// getMethod finds only public no-argument methods, inherited ones included, so
				// name must match such a method to have any effect.
				method = WebView.class.getMethod(name);
				method.invoke(wbContentView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return;
	}

	// ----------------------------------
	// 内部处理类
	// ----------------------------------

	@SuppressLint("NewApi")
	class AdminCheckTask extends AsyncTask<Integer, Void, JSONObject> {
		/**
		 * Runs the review request for the page id off the UI thread; an IOException or
		 * JSONException yields null, which onPostExecute treats as no result and shows nothing.
		 */
		@SuppressLint("NewApi")
		protected JSONObject doInBackground(Integer... params) {
			JSONObject result = null;
			try {
				result = ApiHelper.ExchangeAdmincheck(getApplicationContext(), id);
			} catch (IOException ex) {
			} catch (JSONException e) {
			}
			return result;
		}

		// 成功回来处理
		protected void onPostExecute(JSONObject results) {
			super.onPostExecute(results);
			try {
				if (results != null) {
					// Status "1" flips the label between 审核 and 撤审 and hides or shows the badge to
					// match; any other status only shows the server message. A missing status or
					// msg key throws JSONException, caught below.
					if (results.getString("status").equals("1")) {
						if (right_title.getText().toString().equals("审核")) {
							right_title.setText("撤审");
							Img_shenghe.setVisibility(View.GONE);
						} else {
							Img_shenghe.setVisibility(View.VISIBLE);
							right_title.setText("审核");
						}
						toast(results.getString("msg"));
					} else {
						toast(results.getString("msg"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载监听，交给外部应用打开下载地址
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

			// The download URL is handed to whichever app can view it; when none exists, only the
			// URI scheme is logged and the download is dropped.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(LOGTAG, "No app can view download: " + uri.getScheme(), e);
			}
		}

	}

	// 处理全屏视频、加载进度和网页标题
	public class myWebChromeClient extends WebChromeClient {

		/**
		 * Landscape and the hidden page are applied before the check, so a second video request
		 * while one is showing is refused through its own callback and the current video stays.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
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
			if (xCustomView == null) {
				return;
			}
			// The stored callback is told only after the view is removed and cleared, and the page
			// is shown again last.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			xCustomView.setVisibility(View.GONE);
			video_fullView.removeView(xCustomView);
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			wbContentView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);// 设置当前进度值，可以用于更新UI界面的进度条组件
			// The bar is hidden once progress reaches 100; values below that only move it.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			try {
				// Only the "gettitle" mode copies page titles into the bar, on every title the
				// page reports; a null gopagetitle makes equals throw, which the empty catch
				// absorbs.
				if (gopagetitle.equals("gettitle")) {
					title_bar.setVisibility(View.VISIBLE);// 设置显示标题栏，Webview加载完page之后调用，都会重新设置标题栏
					title_tv.setText(title);
				}
			} catch (Exception e) {
			}
		}
	}
}
