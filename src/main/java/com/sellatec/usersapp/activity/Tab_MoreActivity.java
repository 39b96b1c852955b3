/*
 * Builds the "more" tab: one click listener handles every settings row, a QR image of the app
 * download link is shown, and two checkboxes are bound to stored "1"/"0" preference flags. Red
 * badges on the feedback and FAQ rows are recomputed from DbHelper messages on every resume.
 * Opening either of those rows deletes its messages first, so its badge is gone when the user
 * comes back. Slower work such as the update check, cache clearing or the version fetch opens the
 * base activity's progress dialog, and a callback closes it.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.view.CustomDialog;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.login.controller.UMAuthService;
import com.umeng.login.controller.UMLoginServiceFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class Tab_MoreActivity extends baseActivity {
	private TextView mTitleTv;
	private RelativeLayout mAppCheckNewVerstionLayout;// 检查新版本更新按钮
	ImageView img_qrdown;
	CheckBox check_receive_collection;
	CheckBox check_receive_dm;
	private RelativeLayout mFeedbackLayout;// 意见反馈
	private RelativeLayout mRecommondToFrientLayout;// 推荐给好友
	private RelativeLayout mAboutUsLayout;// 关于我们
	private RelativeLayout mFaqLayout;// 常见问题
	private RelativeLayout mClearCacheLayout;// 清空缓存
	private RelativeLayout appinfo_layout;// 友盟社区
	TextView tv_appinfo;
	public String[] MODULES;
	public BadgeView[] badgeViews;
	BadgeView badgeViewFeedback;
	BadgeView badgeViewFaq;
 
	// 当前页面名称
	public String PAGENAME = "more";

	/**
	 * Every view used later by the listener, tipsUpdate or the tasks is looked up here, so each id
	 * must exist in activity_tab_more.
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_more);
		img_qrdown = (ImageView) findViewById(R.id.img_qrdown);
		check_receive_collection = (CheckBox) findViewById(R.id.check_receive_collection);
		check_receive_dm=(CheckBox) findViewById(R.id.check_receive_dm);
		mRecommondToFrientLayout = (RelativeLayout) findViewById(R.id.recommond_to_frient_layout);
		mFeedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);

		mAboutUsLayout = (RelativeLayout) findViewById(R.id.about_us_layout);
		mFaqLayout = (RelativeLayout) findViewById(R.id.faq_layout);

		mAppCheckNewVerstionLayout = (RelativeLayout) findViewById(R.id.app_checkverstion_layout);
		mClearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
		appinfo_layout = (RelativeLayout) findViewById(R.id.appinfo_layout);
		tv_appinfo = (TextView) findViewById(R.id.tv_appinfo);

		// listener is a field initializer, so it already exists when onCreate runs. All rows share
		// it and are told apart by view id in its switch.
		mRecommondToFrientLayout.setOnClickListener(listener);
		mFeedbackLayout.setOnClickListener(listener);
		mAboutUsLayout.setOnClickListener(listener);

		mFaqLayout.setOnClickListener(listener);

		mAppCheckNewVerstionLayout.setOnClickListener(listener);
		mClearCacheLayout.setOnClickListener(listener);
		appinfo_layout.setOnClickListener(listener);

		// 小红点
		badgeViewFeedback = new BadgeView(getApplicationContext(),
				findViewById(R.id.txt_feedback));
		// The badges attach to the row text views; tipsUpdate shows or hides them later.
		badgeViewFaq = new BadgeView(getApplicationContext(),
				findViewById(R.id.txt_faq));
		// qr stays null if encoding throws. layout_qrdown then keeps whatever visibility the
		// layout gives it.
		Bitmap qr = null;
		try {
			// Encodes the download URL into a 200 by 200 pixel bitmap.
			qr = Utils.Create2DCode(Utils.getAppDownUrl(getApplicationContext()),200, 200);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if(qr!=null){
			((LinearLayout)findViewById(R.id.layout_qrdown)).setVisibility(View.VISIBLE);
			img_qrdown.setImageBitmap(qr);
		}
		// A missing key defaults to "1", so a fresh install starts checked. Only the exact string
		// "0" leaves the box unchecked.
		String receive_collection=SharePreferenceUtils.getInstance(getApplicationContext()).getValue("receive_collection", "1");
		check_receive_collection.setChecked(receive_collection.equals("0") ? false : true);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // the preference back.
        check_receive_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharePreferenceUtils.getInstance(
							getApplicationContext()).setValue("receive_collection",
							"1");
				} else {
					SharePreferenceUtils.getInstance(
							getApplicationContext()).setValue("receive_collection",
							"0");
				}
			}
		});
        // Same rule as receive_collection: absent or any value but "0" means checked.
        String receive_dm=SharePreferenceUtils.getInstance(getApplicationContext()).getValue("receive_dm", "1");
        check_receive_dm.setChecked(receive_dm.equals("0") ? false : true);
        check_receive_dm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharePreferenceUtils.getInstance(
							getApplicationContext()).setValue("receive_dm",
							"1");
				} else {
					SharePreferenceUtils.getInstance(
							getApplicationContext()).setValue("receive_dm",
							"0");
				}
			}
		});
        // Produces app name, then the channel in full-width parentheses, then " v" with the
        // version code, a space and the version name.
        tv_appinfo.setText(getResources().getString(R.string.app_name)+"（"+Utils.get_channelname(this)+"）"+" v"+Utils.getCurrentVersionCode(this)+" "+Utils.getCurrentVersionName(this));
        // Runs only here, so the color reflects Utils.isReceiveDM at the time the activity is
        // created.
        updateAppInfoTextViewColor();
	}

	/**
	 * onResume also follows onCreate, so badges are set on first show and refreshed after
	 * returning from the feedback or FAQ screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tipsUpdate();
	}
	
	/**
	 * Gray when isReceiveDM is false, black otherwise.
	 */
	private void updateAppInfoTextViewColor() {
		Resources resource = getBaseContext().getResources();
		if (!Utils.isReceiveDM(this.getApplicationContext())) {
			tv_appinfo.setTextColor(resource
					.getColorStateList(R.color.gray_white));
		} else {
			tv_appinfo.setTextColor(resource.getColorStateList(R.color.black));
		}
	}

	/**
	 * 更新小红点
	 */
	protected void tipsUpdate() {
		// The feedback lookup is filtered by page, type, 0 and the current user id; the FAQ lookup
		// below uses only page and type. PAGENAME must stay "more" to match the literal used by
		// MessageDelete in the listener.
		boolean hasFeedback = DbHelper.getInstance(getApplicationContext())
				.MessageSelectAll(
						PAGENAME,
						"feedback",
						0,
						Utils.get_userid(getApplicationContext()));
		if (hasFeedback) {
			Utils.showBadgeView(badgeViewFeedback, 0, 20);
		} else {
			Utils.hideBadgeView(badgeViewFeedback);
		}
		boolean hasFaq = DbHelper.getInstance(getApplicationContext())
				.MessageSelectAll(PAGENAME, "faq");
		if (hasFaq) {
			Utils.showBadgeView(badgeViewFaq, 0, 20);
		} else {
			Utils.hideBadgeView(badgeViewFaq);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommond_to_frient_layout:// 分享给好友
				Utils.RecommentFrient(Tab_MoreActivity.this);
				break;
			case R.id.feedback_layout:// 意见反馈
				// Deleting before launching means that, when onResume runs tipsUpdate on return,
				// no feedback message is found and the badge hides.
				DbHelper.getInstance(getApplicationContext()).MessageDelete(
						"more", "feedback");
				Utils.launchActivity(getApplicationContext(),
						More_FeedBackActivity.class);
				break;
			case R.id.about_us_layout:// 关于我们
				Intent intentaboutme = new Intent();
				intentaboutme.setClass(getApplicationContext(),
						WebBroswerActivity.class);
				// The about page is a plain URL handed to WebBroswerActivity under the "url"
				// extra.
				intentaboutme.putExtra("url", ApiConfig.urlAboutme);
				startActivity(intentaboutme);
				break;
			
			case R.id.faq_layout:// 常见问题
				// Same delete-then-open order as feedback, so the FAQ badge clears on return.
				DbHelper.getInstance(getApplicationContext()).MessageDelete(
						"more", "faq");
				Utils.launchActivity(getApplicationContext(),
						More_FaqClassListActivity.class);
				break;
			
			case R.id.app_checkverstion_layout:// 检查新版本
				CheckUpdate();
				break;
			case R.id.clear_cache_layout:// 清空缓存
				// Nothing is cleared until the user confirms. Cancel only dismisses the dialog.
				CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
						Tab_MoreActivity.this);
				customBuilder1.setTitle("确定要清除缓存么？");
				customBuilder1
						.setMessage("清除缓存后需要重新打开APP，否则将导致您无法收取广告积分");

				customBuilder1.setPositiveButton(R.string.confirmtext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The task runs on its own, so dismissing right after starting it
								// does not wait for the clearing.
								new InitClearCacheTask().execute();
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
				break;
			case R.id.appinfo_layout:// 友盟社区
				// The login implementation is registered under "umeng_login" before openCommunity,
				// on every tap.
				LoginSDKManager manager = CommConfig.getConfig()
						.getLoginSDKManager();
				UMAuthService mLogin = UMLoginServiceFactory
						.getLoginService("umeng_login_impl");
				manager.addImpl("umeng_login", mLogin);

				CommunitySDK mCommSDK = CommunityFactory
						.getCommSDK(getApplicationContext());
				mCommSDK.openCommunity(getApplicationContext());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 检查更新
	 */
	private void CheckUpdate() {
		// The progress dialog opens first, and every branch of the listener closes it, including
		// unknown statuses.
		startProgressDialog(Tab_MoreActivity.this);
		// Auto popup is off so that the listener decides what to show; the update dialog appears
		// only for status 0.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener must be set before update() is called so that it receives this check's
		// result.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					stopProgressDialog();
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(),
							updateInfo);
					break;
				case 1: // has no update
					stopProgressDialog();
					toast("当前已经是最新的版本了");
					break;
				case 3: // time out
					stopProgressDialog();
					toast("连接超时了");
					break;
				default:
					stopProgressDialog();
					break;
				}
			}
		});
		// Starts the check; the result arrives later in onUpdateReturned.
		UmengUpdateAgent.update(Tab_MoreActivity.this);
	}

	@SuppressLint("NewApi")
	@TargetApi(3)
	class InitClearCacheTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			startProgressDialog(Tab_MoreActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Utils.ClearCache(getApplicationContext());
			// The result is always true, and onPostExecute does not look at it, so the success
			// toast follows every run.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so closing the dialog and the toast are
			// UI-safe here.
			stopProgressDialog();
			toast("清除缓存成功！");
		}
	}

	/**
	 * 获取最新版本信息并检查app版本
	 */
	@SuppressLint("NewApi")
	@TargetApi(3)
	class autoupdateappPageTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			startProgressDialog(Tab_MoreActivity.this);
		}

		public autoupdateappPageTask() {
		}

		/**
		 * Fetches the version JSON in the background. A JSONException leaves msg as the empty
		 * string.
		 */
		@Override
		protected String doInBackground(String... paramsStrings) {
			String msg = "";
			try {
				msg = getNetVersionJson();
			} catch (JSONException e1) {
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// An empty result skips checkVesion entirely, so nothing is shown beyond closing the
			// progress dialog.
			if (!TextUtils.isEmpty(result)) {
				try {
					// The fetched string goes to checkVesion with true as its last argument.
					checkVesion(Tab_MoreActivity.this, result, true);// 检查app版本
				} catch (JSONException e) {
				}
			}
		}
	}
}
