/*
 * Shows one news item in a WebView, with its URL, title, summary, image and flags taken from
 * intent string extras. The title-bar share button shares through Utils.shareMsg. When the item
 * carries share points, a second button shares straight to WeChat moments, and a successful share
 * claims points through InitUserPointTask, which shows a coin sound and a "+n" animation. Admins
 * get a review toggle that calls the server through AdminCheckTask and flips the label. Fullscreen
 * web video is moved into video_fullView by myWebChromeClient, and the lifecycle methods pause,
 * resume and finally tear down the WebView.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;
import com.sellatec.usersapp.view.CustomDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class News_DetailActivity extends baseActivity {

	public static final String LOGTAG = "WebBroswerActivity";
	/**
	 * Intent extra keys read in onCreate. ISPAGEADMIN "1" marks an admin, NEWSSTATUS is parsed as
	 * an int, and a SHAREPOINT of "0" keeps the points button hidden.
	 */
	public static final String PARAMS_ID   = "id";
	public static final String PARAMS_URL   = "url";
	public static final String PARAMS_TITLE = "title";
	public static final String PARAMS_ZHAIYAO = "zhaiyao";
	public static final String PARAMS_IMG = "img";
	public static final String PARAMS_SHAREPOINT = "sharepoint";
	public static final String ISPAGEADMIN = "ISPAGEADMIN";
    public static final String NEWSSTATUS = "NEWSSTATUS";
	WebView wbContentView;
	LinearLayout layout_btn;
	Button btnShareNews;
	ProgressBar pb;
	WebSettings settings;
	private String goid = "";
	private String gourl = "";
	private String gotitle = "";
	private String gozhaiyao = "";
	private String goimg = "";
	/**
	 * Points granted by the last successful claim, taken from the server's "point" field.
	 */
	int coinCount;
	int getAdLogId;
	private String gosharepoint = "";
	private String ispageadmin;
	 private String newsstatus;
	private TextView mTitleTv;	
	private ImageView right_img,Img_shenghe;
	private TextView right_title;
	private TextView tv_pointadd;
	 private FrameLayout video_fullView;
	 /**
	  * Non-null exactly while a fullscreen custom view is shown; inCustomView and the back key
	  * depend on it.
	  */
	 private View xCustomView;
	 private WebChromeClient.CustomViewCallback xCustomViewCallback;
	 private myWebChromeClient xwebchromeclient;
	 private Animation animation;
	 private int soundId;
	 private SoundPool soundPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		
		// Every extra is read as a string, and onCreate later calls equals and parseInt on several
		// of them.
		goid = this.getIntent().getExtras().getString(PARAMS_ID);
		gourl = this.getIntent().getExtras().getString(PARAMS_URL);
		gotitle = this.getIntent().getExtras().getString(PARAMS_TITLE);
		gozhaiyao = this.getIntent().getExtras().getString(PARAMS_ZHAIYAO);
		goimg = this.getIntent().getExtras().getString(PARAMS_IMG);
		gosharepoint = this.getIntent().getExtras().getString(PARAMS_SHAREPOINT);
		ispageadmin = this.getIntent().getExtras().getString(ISPAGEADMIN);
		newsstatus = this.getIntent().getExtras().getString(NEWSSTATUS);
		Log.e("webbroswer","gourl========="+gourl);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(getResources().getString(R.string.title_newsdetail));
		
		Img_shenghe = (ImageView) findViewById(R.id.Img_shenghe);
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(listener);
		
		right_title=(TextView) findViewById(R.id.right_title);
		layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
		btnShareNews = (Button) findViewById(R.id.btnShareNews);
		tv_pointadd = (TextView) findViewById(R.id.tv_pointadd);
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.nn);
		// 审核
		//只有管理员才有审核功能
		
			right_title.setVisibility(ispageadmin.equals("1") ? View.VISIBLE : View.GONE);
			right_title=(TextView) findViewById(R.id.right_title);
			// The confirm dialog quotes the current label, so the admin sees which action, review
			// or revoke, is about to run; only the positive button starts AdminCheckTask.
			right_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
							News_DetailActivity.this);
					customBuilder1.setMessage("确认此咨询"+right_title.getText().toString()+"么");
						customBuilder1.setPositiveButton(R.string.confirmtext,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										//开始处理审核或者恢复
										new AdminCheckTask().execute();
										 
										 
										dialog.dismiss();
									}
								});


						customBuilder1.setNegativeButton(R.string.canceltext,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					customBuilder1.create().show();
				}
			});
			// The label is chosen from the status: for example, NEWSSTATUS "2" shows "审核" with the
			// badge visible, while "0" or less shows "撤审" and hides the badge. For non-admins only
			// the badge is hidden.
			if(ispageadmin.equals("1")){
				if(Integer.parseInt(newsstatus)>0){
					Img_shenghe.setVisibility(View.VISIBLE);
					right_title.setText("审核");
				}else{
					Img_shenghe.setVisibility(View.GONE);
				    right_title.setText("撤审");
				}
			}else{
				Img_shenghe.setVisibility(View.GONE);
			}
	    // initWebView must run before the block below, because it assigns wbContentView.
	    initWebView(gourl);
		// 如果分享可以加币
		if (!gosharepoint.equals("0")) {
			// The button row is shown, and the web view is resized to full width (-1 is
			// MATCH_PARENT) with pixel margins of 81 at the top and 60 at the bottom.
			layout_btn.setVisibility(View.VISIBLE);
			btnShareNews.setOnClickListener(listener);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, -1);
			params.topMargin = 81;
			params.bottomMargin = 60;
			wbContentView.setLayoutParams(params);
		}

	}

	/**
	 * The button is disabled before the request so a second tap cannot claim points twice. Only a
	 * request that gets no answer enables it again.
	 */
	void getPoint() {
		// 分享成功后向服务器领取积分
		btnShareNews.setEnabled(false);
		// "wx" becomes channel[0] in doInBackground and is sent as the share channel.
		new InitUserPointTask().execute("wx");
	}

	/**
	 * The constructor opens the progress dialog and onPostExecute closes it, so the task must be
	 * built on the UI thread and executed once.
	 */
	class InitUserPointTask extends AsyncTask<String, Void, JSONObject> {

		public InitUserPointTask() {
			
			startProgressDialog(News_DetailActivity.this);
		}

		@SuppressLint("NewApi")
		protected JSONObject doInBackground(String... channel) {

			JSONObject response = null;
			// IO and JSON errors leave the response null, and onPostExecute then enables the button
			// again.
			try {
				response = ApiHelper.UserSharePointAdd(
						getApplicationContext(), goid, gotitle, gosharepoint,
						0, channel[0]);

			} catch (IOException e) {

			} catch (JSONException e) {

			}

			return response;

		}

		protected void onPostExecute(JSONObject result) {
			
			stopProgressDialog();
			super.onPostExecute(result);
			// There are four outcomes. Status "1" with a numeric point plays the animation; status
			// "1" with a bad or missing point shows the none-left toast; any other status shows
			// the server's msg; a null result enables the button again.
			if (result != null) {
				try {
					if (result.getString("status").equals("1")) {
					
						try {							
							// For example, a point of "5" shows "+5". A value that is not an
							// integer falls into the catch below.
							coinCount = Integer.parseInt(result
									.getString("point"));
							playAnim(coinCount);							
						} catch (Exception ex) {
							// 提示没有联动币了
							Utils.toast(
									getApplicationContext(),
									getApplicationContext().getString(R.string.unite_point)
											+ "已经没有了，明天再试试");

						}

						 
					} else {
						// 提示出错
						Utils.toast(getApplicationContext(),
								result.getString("msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else {
				btnShareNews.setEnabled(true);
				Utils.toast(getApplicationContext(), "收取" + getApplicationContext().getString(R.string.unite_point) + "失败，再试试");
			}
		}

	}

	/**
	 * 播放音效和动画
	 */
	void playAnim(int point) {
		// A new pool is built on each call. Loading is asynchronous, so the sound is played from
		// the load-complete callback rather than right after load.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// 载入完成后播放
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Full volume on both channels, priority 1, no loop and normal rate.
				soundPool.play(soundId, 1, 1, 1, 0, 1f);
			}
		});
		soundId = soundPool.load(this, R.raw.diaoluo_da, 1);

		tv_pointadd.setVisibility(View.VISIBLE);
		tv_pointadd.setText("+" + point);
		tv_pointadd.startAnimation(animation);
		// This Handler binds to the calling thread's looper; playAnim is reached from
		// onPostExecute, which runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 显示结束
				tv_pointadd.setVisibility(View.GONE);
			}
		}, 3000); // 3秒后隐藏
	}
	
	/**
	 * Assigns pb, video_fullView and wbContentView, which the rest of the class uses without null
	 * checks, apart from callHiddenWebViewMethod.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initWebView(String url) {
		// 加载需要显示的网页
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		wbContentView = (WebView) findViewById(R.id.webdetail_view);
		settings = wbContentView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false); // 不支持缩放
		// 启用 javascript
		settings.setJavaScriptEnabled(true);
		// 设置cache的模式
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 加快渲染吧
		// 启用 DOM Storage
		settings.setDomStorageEnabled(true);
		// 用透明的背景
		wbContentView.getBackground().setAlpha(0);
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		wbContentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;

			}
		});
		xwebchromeclient = new myWebChromeClient();
		wbContentView.setWebChromeClient(xwebchromeclient);
		wbContentView.setWebViewClient(new webViewClient(
				getApplicationContext()));
		// Downloads are not handled here; the URL is handed to whatever app answers ACTION_VIEW.
		wbContentView.setDownloadListener(new MyWebViewDownLoadListener()); 
		wbContentView.loadUrl(url);
	}
	
	public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Goes through the chrome client so the view and the callback are cleared in its order, then
     * forces portrait.
     */
    public void hideCustomView() {
    	xwebchromeclient.onHideCustomView();
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	/**
	 * One listener serves both share buttons. Only the btnShareNews path can lead to getPoint.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.right_img:
				Utils.shareMsg(News_DetailActivity.this, gotitle, gozhaiyao,
						gourl, goimg);

				break;
			case R.id.btnShareNews:							
				UMImage umImage = new UMImage(getApplicationContext(), goimg);		
					final UMSocialService mController = UMServiceFactory
							.getUMSocialService("com.umeng.share");
					
					
					mController.setShareContent(gozhaiyao);
					mController.setShareMedia(umImage);
					// 以下为微信相关代码
					UMWXHandler wxCircleHandler = new UMWXHandler(
							getApplicationContext(),
							"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
					// setToCircle(true) sends the share to WeChat moments rather than to a chat.
					wxCircleHandler.setToCircle(true);
					wxCircleHandler.addToSocialSDK();
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent(gozhaiyao);
					circleMedia.setTitle(gotitle);
					circleMedia.setShareImage(umImage);
					circleMedia.setTargetUrl(gourl);
					mController.setShareMedia(circleMedia);		
					// directShare skips the platform picker. Only eCode 200 counts as success and
					// leads to getPoint; any other code shows a failure toast and earns nothing.
					mController.directShare(getApplicationContext(),
							SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
									

								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									if (eCode == 200) {
										// 执行服务器加币程序
										getPoint();
									} else {
										Toast.makeText(getApplicationContext(),
												"获取失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				
				
				
				break;
			
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		wbContentView.onResume();
		// WebView timers are global to the process, so this resumes what pauseTimers in onPause
		// stopped for every WebView.
		wbContentView.resumeTimers();
		// The method is looked up by name, and one that does not exist is silently skipped.
		callHiddenWebViewMethod("onResume");
		// Landscape is kept while fullscreen video asked for it; any other orientation is reset to
		// portrait.
		if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wbContentView.onPause();
		 wbContentView.pauseTimers();
	     // When the activity is finishing, the page is blanked and the content view is replaced,
	     // which detaches the WebView before onDestroy destroys it.
	     if(isFinishing()) {
	            wbContentView.loadUrl("about:blank");
	            setContentView(new FrameLayout(this));
	        }
	     callHiddenWebViewMethod("onPause");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		 super.onDestroy();
		    // The teardown order is: empty the video container, blank and stop the page, detach
		    // both clients, destroy, then null the field, which the null check in
		    // callHiddenWebViewMethod relies on.
		    video_fullView.removeAllViews();
	        wbContentView.loadUrl("about:blank");
	        wbContentView.stopLoading();
	        wbContentView.setWebChromeClient(null);
	        wbContentView.setWebViewClient(null);
	        wbContentView.destroy();
	        wbContentView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first leaves fullscreen video if it is shown; otherwise it blanks the page and
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
	            hideCustomView();
	            return true;
	        }
			wbContentView.loadUrl("about:blank");
			News_DetailActivity.this.finish();
		}

		return false;
	}
	
	   // 通过反射调用 WebView 的同名方法
    private void callHiddenWebViewMethod(String name) { 
        if (wbContentView != null) {
            try {
                // getMethod finds only public methods; every lookup or invocation failure is
                // ignored.
                Method method = WebView.class.getMethod(name);
                method.invoke(wbContentView);
            } catch (NoSuchMethodException e) {                
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	} 
	 public class myWebChromeClient extends WebChromeClient {
	        private View xprogressvideo;  
	        /**
	         * A second custom view that arrives while one is shown is dismissed at once through
	         * its own callback, and the first stays in place.
	         */
	        @Override
	        public void onShowCustomView(View view, CustomViewCallback callback) {
	            // if a view already exists then immediately terminate the new one
	        	News_DetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	wbContentView.setVisibility(View.INVISIBLE);
	            if (xCustomView != null) {
	                callback.onCustomViewHidden();
	                return;
	            }
	            video_fullView.addView(view);
	            xCustomView = view;
	            xCustomViewCallback = callback;
	            video_fullView.setVisibility(View.VISIBLE);
	        }
	        @Override
	        public void onHideCustomView() {
	            // The field is cleared before the callback runs, so inCustomView already reports
	            // false when the WebView is told the view is gone.
	            if (xCustomView == null)
	            {
	                return;
	            }
	            	News_DetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                xCustomView.setVisibility(View.GONE);
	                video_fullView.removeView(xCustomView);
	                xCustomView = null;	  
	                video_fullView.setVisibility(View.GONE);
	                xCustomViewCallback.onCustomViewHidden();	                
	                wbContentView.setVisibility(View.VISIBLE);
	        }      
	        
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	        	// Progress runs from 0 to 100, and the bar is hidden once it reaches 100.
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

	    
		/**
		 * The integer params are unused, and only goid is sent. After status "1" the label flips,
		 * so "审核" becomes "撤审" with the badge hidden, and the other way round. The server's msg is
		 * toasted for any status, while a null result shows nothing.
		 */
		class AdminCheckTask extends AsyncTask<Integer, Void, JSONObject> {

			// 审核或撤审当前资讯

			@SuppressLint("NewApi")
			protected JSONObject doInBackground(Integer... params) {
				JSONObject response = null;
				try {

					response = ApiHelper.ExchangeAdmincheck(getApplicationContext(),goid);

				} catch (IOException e) {

				} catch (JSONException e) {

				}
				return response;
			}

			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						if (result.getString("status").equals("1")) {
							if(right_title.getText().toString().equals("审核")){
								    
									right_title.setText("撤审");
								    Img_shenghe.setVisibility(View.GONE);
							}else{
								Img_shenghe.setVisibility(View.VISIBLE);
								right_title.setText("审核");
							}
							toast(result.getString("msg"));
						} else {
							toast(result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
}
