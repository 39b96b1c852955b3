/*
 * Shows a business detail page in a WebView and lets the user enter an amount in a bottom popup,
 * which then opens User_ConsumeDetailActivity. onCreate reads the tag, url, title, zhaiyao, img
 * and canconsume extras. A non-empty tag starts InitBizDetailTask, which replaces those fields
 * from the server and then loads the page; otherwise the url extra is loaded directly.
 * InitCountTask runs alongside to fill the popup's point count. One click listener handles share,
 * the exchange button and the popup buttons, and the chrome client swaps the page for a fullscreen
 * custom view that Back and the lifecycle callbacks undo.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Consume_Biz_DetailWebActivity extends baseUserActivity {
	/**
	 * Intent extra keys read in onCreate; the caller must attach an extras bundle, because
	 * getExtras() is dereferenced directly.
	 */
	public static final String PARAMS_TAG= "tag";
	public static final String PARAMS_URL= "url";
	public static final String PARAMS_TITLE= "title";
	public static final String PARAMS_ZHAIYAO= "zhaiyao";
	public static final String PARAMS_IMG= "img";
	
	public static final String PARAMS_CANCONSUME= "canconsume";
    
    Button btnExchange;
    LinearLayout layout_btn;
    
	public static final String LOGTAG = "Consume_Biz_DetailActivity";

	private TextView mTitleTv;
	private ImageView right_img;
    
	/**
	 * These start as empty strings, but onCreate assigns each extra's value, which is null when
	 * that key is absent. InitBizDetailTask may overwrite them again, so share and the consume
	 * intent use the latest values.
	 */
	private String gotag = "";
	private String gourl = "";	
	private String gotitle = "";
	private String gozhaiyao = "";
	private String goimg = "";
    private String gocanconsume = "0";
	WebView wbContentView;
	
	ProgressBar pb;

    WebSettings settings;

    @SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_biz_detailweb);
		gotag = getIntent().getExtras().getString(PARAMS_TAG);
		gourl = getIntent().getExtras().getString(PARAMS_URL);
		gotitle = getIntent().getExtras().getString(PARAMS_TITLE);
		gozhaiyao = getIntent().getExtras().getString(PARAMS_ZHAIYAO);
		goimg = getIntent().getExtras().getString(PARAMS_IMG);
        gocanconsume = getIntent().getExtras().getString(PARAMS_CANCONSUME);

		Log.e("webbroswer","gourl========="+gourl);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(gotitle);
        right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
		right_img.setVisibility(View.VISIBLE);
        // The title bar's right image acts as the share button; its click passes title, zhaiyao,
        // gourl and goimg to Utils.shareMsg.
        right_img.setOnClickListener(listener);


        layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
        btnExchange = (Button) findViewById(R.id.btnExchange);
		btnExchange.setOnClickListener(listener);

		//积分换购窗口
		popView = LayoutInflater.from(this).inflate(R.layout.pop_score_consume,
				null);
		// The popup is inflated once and reused for every open. It is focusable with
		// INPUT_METHOD_NEEDED and ADJUST_RESIZE so the amount EditText can take keyboard input
		// while the popup is shown.
		popupWindow_exchange = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow_exchange.setBackgroundDrawable(new ColorDrawable());
		popupWindow_exchange.setAnimationStyle(0);
		popupWindow_exchange.setFocusable(true);// 允许获得焦点，否则无法点击
		popupWindow_exchange.setOutsideTouchable(true);
		popupWindow_exchange.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_exchange.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popView.findViewById(R.id.pop_exchange_btn_ok).setOnClickListener(listener);
		popView.findViewById(R.id.pop_exchange_close).setOnClickListener(listener);
		
		
		pop_exchange_num = (EditText) popView.findViewById(R.id.pop_exchange_num);
        pop_point_count = (TextView) popView.findViewById(R.id.pop_point_count);

        // The point count is fetched whichever way the page gets loaded, so the popup label is
        // filled before the user opens it.
        new InitCountTask().execute();

		// Example: tag "b1" with url "x" fetches the detail and loads the server's linkurl,
		// ignoring "x"; a tag that Utils.isNull rejects loads "x" at once.
		if(!Utils.isNull(gotag))
		{
			new InitBizDetailTask().execute(gotag);
		}
		else
		{
			initWebView(gourl);
		}
		
	}
	private View popView;
	private PopupWindow popupWindow_exchange;
	OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatch by view id: enable(..., false) shows the popup and enable(..., true) hides
            // it.
            switch (v.getId()) {
                case R.id.right_img:
                    Utils.shareMsg(Consume_Biz_DetailWebActivity.this, gotitle, gozhaiyao, gourl, goimg);
                    break;
                case R.id.btnExchange:
                    enable(popupWindow_exchange, false);
                    break;
                case R.id.pop_exchange_close:
                    enable(popupWindow_exchange, true);
                    break;
                case R.id.pop_exchange_btn_ok:
                    String moneypay = pop_exchange_num.getText().toString();
                    saveConsume(moneypay);
                    break;
                default:
                    break;
            }
        }
    };
	
	private EditText pop_exchange_num;
    private TextView pop_point_count;
    private long userValidPoint =0;	
	
	/**
	 * Rejects an empty amount and the exact string "0"; text such as "00" or "0.0" passes through.
	 * The raw string and gotag go to User_ConsumeDetailActivity unchanged.
	 */
	private void saveConsume(String moneypay)
	{
		if(Utils.isNull(moneypay))
		{
			toast("消费金额不能为空哦");
			return;
		}

        if(moneypay.equals("0"))
        {
            toast("消费金额不能为零哦");

            return;
        }

        // The OK button is disabled before the activity starts and re-enabled when enable(true)
        // dismisses the popup at the end of this method.
        popView.findViewById(R.id.pop_exchange_btn_ok).setEnabled(false);
		Intent itent = new Intent(Consume_Biz_DetailWebActivity.this,User_ConsumeDetailActivity.class);
		itent.putExtra(User_ConsumeDetailActivity.PARAMS_BIZTAG, gotag);
		itent.putExtra(User_ConsumeDetailActivity.PARAMS_MONEY, moneypay);
		startActivity(itent);
		
		enable(popupWindow_exchange,true);
	}
	
	
	/**
	 * onoff true closes the popup and re-enables OK; false shows it anchored at the bottom-right
	 * of the R.id.main view with zero offsets.
	 */
	private void enable(PopupWindow pop,boolean onoff)
	{
		if(onoff)
		{
			pop.dismiss();
            popView.findViewById(R.id.pop_exchange_btn_ok).setEnabled(true);
        }
		else
		{
			pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * Runs either from onCreate or later from InitBizDetailTask, so pb, video_fullView and
	 * wbContentView stay null until then. That is why the lifecycle methods check wbContentView
	 * for null.
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	private void initWebView(String url)
	{
		 pb = (ProgressBar) findViewById(R.id.pb);
		 pb.setMax(100);
		 video_fullView = (FrameLayout) findViewById(R.id.video_fullView);

         wbContentView = (WebView) findViewById(R.id.webdetail_view);
         settings =wbContentView.getSettings();
         settings.setDefaultTextEncodingName("utf-8");
         settings.setSupportZoom(false);
         settings.setJavaScriptEnabled(true);
         // Background colour 0 plus alpha 0 leaves the WebView transparent, so the layout behind
         // it shows until the page paints.
         wbContentView.setBackgroundColor(0);
		 wbContentView.getBackground().setAlpha(0);
		 // Returning true consumes every long press, so the WebView's default long-press handling
		 // never starts.
		 wbContentView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
         xwebchromeclient = new myWebChromeClient();
         wbContentView.setWebChromeClient(xwebchromeclient);

         // Navigation goes to the shared webViewClient, and downloads go to
         // MyWebViewDownLoadListener.
         wbContentView.setWebViewClient(new webViewClient(getApplicationContext()));
         wbContentView.setDownloadListener(new MyWebViewDownLoadListener());
		 wbContentView.loadUrl(url);

	}
	
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout video_fullView ;
	
	/**
	 * Moves a fullscreen view supplied by the page into video_fullView. A non-null xCustomView
	 * marks fullscreen mode; inCustomView reads it.
	 */
	public class myWebChromeClient extends WebChromeClient{

    	@Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);      
            wbContentView.setVisibility(View.INVISIBLE);        
            // A second custom view is refused by calling its callback at once, so at most one is
            // shown.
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
            // The null guard makes repeated hide calls do nothing. The field is cleared before the
            // callback runs, so inCustomView is already false when the page is notified.
            if (xCustomView != null) {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                xCustomView.setVisibility(View.GONE);
                video_fullView.removeView(xCustomView);
                xCustomView = null;
                video_fullView.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
                wbContentView.setVisibility(View.VISIBLE);              
             }
     	}
    	
    	@Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs 0 to 100, and the bar is hidden when a load reaches 100.
            pb.setProgress(newProgress);
            if (newProgress == 100) {
	            pb.setVisibility(View.GONE);   
            }
            super.onProgressChanged(view, newProgress);
        }
    	
    	@Override
        public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
        }
	}

	private myWebChromeClient xwebchromeclient;
	public boolean inCustomView() {
        return (xCustomView != null);
	}
	/**
	 * Called from the Back key only when inCustomView() is true, which needs initWebView to have
	 * run; xwebchromeclient is therefore already set.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void callHiddenWebViewMethod(String name){
		if (wbContentView != null){
		     Method method;
			try {
				method = WebView.class.getMethod(name);
				method.invoke(wbContentView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {	
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		// the web view is only set up once the page URL is known
		if (wbContentView != null) {
			wbContentView.onResume();
			wbContentView.resumeTimers();
		}
		callHiddenWebViewMethod("onResume");
		// Keeps landscape while a fullscreen video has requested it; any other requested
		// orientation is forced to portrait.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (wbContentView != null) {
			wbContentView.onPause();
			wbContentView.pauseTimers();
		}
		// When finishing, the blank page stops the current content. Replacing the content view
		// detaches the WebView from the window before onDestroy tears it down.
		if (isFinishing()) {
			if (wbContentView != null) {
				wbContentView.loadUrl("about:blank");
			}
            setContentView(new FrameLayout(this));
        }
		callHiddenWebViewMethod("onPause");
	}

	@SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		if (video_fullView != null) {
			video_fullView.removeAllViews();
		}
		// Teardown order: blank, stop, drop both clients, destroy, then null the field so later
		// null checks skip it.
		if (wbContentView != null) {
			wbContentView.loadUrl("about:blank");
			wbContentView.stopLoading();
			wbContentView.setWebChromeClient(null);
			wbContentView.setWebViewClient(null);
			wbContentView.destroy();
			wbContentView = null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back first leaves fullscreen video. Otherwise it blanks the page and finishes. Other keys
	// return false without calling super.
	if(keyCode == KeyEvent.KEYCODE_BACK){
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			else
			{
			if (wbContentView != null) {
				wbContentView.loadUrl("about:blank");
			}
			finish();
			return false;
			}
		}
		return false;
	}
	/**
	 * The constructor shows the progress dialog, so it runs on the thread that creates the task.
	 * An IOException or JSONException in the background leaves the result null, and onPostExecute
	 * then only hides the dialog.
	 */
	@SuppressLint("NewApi")
    class InitBizDetailTask extends AsyncTask<String, Void, JSONObject>
	{
		public InitBizDetailTask()
		{
			startProgressDialog(Consume_Biz_DetailWebActivity.this);
		}
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... params) {
				JSONObject resultObject = null;
				try {
					resultObject = ApiHelper.BizDetail(getApplicationContext(),
							params[0]);
				} catch (IOException e) {
				} catch (JSONException e) {
				}
				return resultObject;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result != null) {
					try {
						// Each getString throws if its key is missing. Example: without "pic",
						// tag, url, title and zhaiyao are already replaced, but the title view and
						// the web view are not updated.
						if (result.getString("status").equals("1")) {
							gotag = result.getString("biztag");
							gourl = result.getString("linkurl");
							gotitle = result.getString("title");
                            gozhaiyao = result.getString("zhaiyao");
                            goimg = result.getString("pic");
                            gocanconsume = result.getString("canconsume");
							mTitleTv.setText(gotitle);
							// The response can arrive after the user has left, so the page is not
							// loaded into a finishing activity.
							if (!isFinishing()) {
								initWebView(gourl);
							}
						} else {
							toast(result.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
	}

    @SuppressLint("NewApi")
    class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {
        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... integer) {
            JSONObject resultObject = null;
            try {
                resultObject = ApiHelper.GetUserAmountCount(getApplicationContext());
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getString("status").equals("1")) {

                        userValidPoint = Long.parseLong(result.getString("pointcount"));
                        pop_point_count.setText(userValidPoint + "");


                    } else {
                        toast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	/**
	 * Every download link is handed to an ACTION_VIEW intent for its URL instead of being fetched
	 * inside the app.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
