/*
 * Shows a product that can be claimed with points after sharing. Initial values come from a
 * nine-entry string list extra and fill the views in loadData. Each onResume refreshes the detail
 * from the server and re-reads the user's balance. The claim button stays disabled until the
 * detail task succeeds. It then either opens the list of claimed items or calls duihuan. duihuan
 * checks stock and points, asks for confirmation, shares to the circle platform, and posts the
 * claim only when the share returns code 200. A successful post runs the detail task again, which
 * switches the button once the server reports the item as bought.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.CustomDialog;
import com.sellatec.usersapp.view.MyScrollView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Consume_TelProduct_DetailActivity extends baseUserActivity {
	/**
	 * This key is used only when no list extra is present, because entry 0 of the list overwrites
	 * getproid.
	 */
	public static String PARAMS_PROID = "proid";
	public static String PARAMS_PROINFO = "proinfo";
	public static String LOGTAG = Consume_TelProduct_DetailActivity.class.getSimpleName();
	private ImageView iv_telproduct_img;
	private LinearLayout layout_float_info;
	private LinearLayout layout_telproduct_img;
	private MyScrollView layout_details_scroll;
	RelativeLayout layout_telproduct_changetips;
	RelativeLayout layout_telproduct_recommend;
	TextView tv_telproduct_changetips_content;
	TextView tv_telproduct_recommend_content;
	TextView tv_needpoint;
	TextView tv_stock_changed;
	TextView tv_stock_remain;
	private TextView tv_exchange;
	private TextView mTitleTv;
	private String getproid = "";
	private ArrayList<String> getproinfo = null;
	private long userValidPoint = 0;
	String getproc_name = "";
	String geticon = "";
	String getproc_img = "";
	/**
	 * These numeric strings stay as text and are parsed with Integer.parseInt in duihuan.
	 */
	String getpoint = "0";
	String getgetcount = "0";
	String getexplain = "";
	String getstock = "0";
	String getchangelimit = "1";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_consume_telproduct_detail);

		initViews();
		getproid = getIntentValue(PARAMS_PROID);
		getproinfo = getIntentListValue(PARAMS_PROINFO);
		// The list must have at least nine entries in the order id, name, icon, image, points,
		// claimed count, explanation, stock, limit.
		if (getproinfo != null) {
			getproid = getproinfo.get(0);
			getproc_name = getproinfo.get(1);
			geticon = getproinfo.get(2);
			getproc_img = getproinfo.get(3);
			getpoint = getproinfo.get(4);
			getgetcount = getproinfo.get(5);
			getexplain = getproinfo.get(6);
			getstock = getproinfo.get(7);
			getchangelimit = getproinfo.get(8);
			mTitleTv.setText(getproc_name);
		}
		loadData();
	}

	void initViews() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		layout_float_info = (LinearLayout) findViewById(R.id.layout_float_info);
		layout_telproduct_img = (LinearLayout) findViewById(R.id.layout_telproduct_img);
		iv_telproduct_img = (ImageView) findViewById(R.id.iv_telproduct_img);
		layout_details_scroll = (MyScrollView) findViewById(R.id.layout_details_scroll);

		layout_telproduct_recommend = (RelativeLayout) findViewById(R.id.layout_telproduct_recommend);
		layout_telproduct_changetips = (RelativeLayout) findViewById(R.id.layout_telproduct_changetips);
		tv_telproduct_changetips_content = (TextView) findViewById(R.id.tv_telproduct_changetips_content);
		tv_needpoint = (TextView) findViewById(R.id.tv_needpoint);
		tv_stock_changed = (TextView) findViewById(R.id.tv_stock_changed);
		tv_stock_remain = (TextView) findViewById(R.id.tv_stock_remain);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);
		// The button stays disabled until InitDetailTask gets status "1", so duihuan cannot run
		// before the server detail arrives.
		tv_exchange.setEnabled(false);

		tv_telproduct_recommend_content = (TextView) findViewById(R.id.tv_telproduct_recommend_content);

		// InitDetailTask later replaces this listener, depending on isbuyed.
		tv_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				duihuan();
			}
		});

	}

	protected void loadData() {

		// The image row is hidden when Utils.isNull reports no image URL; otherwise ImageLoader
		// fills the ImageView.
		if (!Utils.isNull(getproc_img)) {
			layout_telproduct_img.setVisibility(View.VISIBLE);
			new ImageLoader(getApplicationContext()).loadImage(getproc_img, iv_telproduct_img);
		} else {
			layout_telproduct_img.setVisibility(View.GONE);
		}
		if (!Utils.isNull(getexplain)) {
			layout_telproduct_recommend.setVisibility(View.VISIBLE);
			// The explanation is rendered as HTML markup.
			tv_telproduct_recommend_content.setText(Html.fromHtml(getexplain));
		} else {
			layout_telproduct_recommend.setVisibility(View.GONE);
		}

		// These show the intent values until InitDetailTask overwrites the two counts with server
		// values.
		tv_needpoint.setText(getpoint);
		tv_stock_changed.setText(getgetcount);
		tv_stock_remain.setText(getstock);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// These run on every resume, including the first one after onCreate and each return from
		// another screen, so the counts and balance stay current.
		new InitDetailTask().execute();
		new InitCountTask().execute();
	}

	@SuppressLint("UseSparseArrays")
	public void duihuan() {
		// Stock is checked first, then cost against balance. For example, getpoint "50" with a
		// balance of 30 gives the not-enough-points toast. Both checks use the intent's getstock
		// and getpoint, not the server counts shown later. The balance is 0 if InitCountTask has
		// not finished.
		if (Integer.parseInt(getstock) <= 0)
			toast("库存不足，无法兑换");
		else if (Integer.parseInt(getpoint) > userValidPoint)
			toast("您的铜板数不够哦，继续努力");
		else {

			// The same text serves as the dialog message, the share text and the circle title.
			final String content = "我在《MT管家》用了" + getpoint + "铜板抢了" + getproc_name + ",你也来试试吧";
			final UMImage umImage = new UMImage(getApplicationContext(), getproc_img);

			final String url = Utils.getAppDownUrl(getApplicationContext());

			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("分享成功后可抢购");
			customBuilder.setMessage(content);
			customBuilder.setPositiveButton(R.string.sharetext, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sharing is set up only on confirmation; the handler is added with
					// setToCircle so directShare targets the circle platform.
					UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					mController.setShareContent(content);
					mController.setShareMedia(umImage);
					UMWXHandler wxCircleHandler = new UMWXHandler(Consume_TelProduct_DetailActivity.this
							.getApplicationContext(), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

					wxCircleHandler.setToCircle(true);
					wxCircleHandler.addToSocialSDK();
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent(content);
					// 设置朋友圈title
					circleMedia.setTitle(content);
					circleMedia.setShareImage(umImage);
					circleMedia.setTargetUrl(url);
					mController.setShareMedia(circleMedia);
					mController.directShare(Consume_TelProduct_DetailActivity.this.getApplicationContext(),
							SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
									// Only callback code 200 counts as a successful share and
									// triggers the claim post with the current getproid.
									if (eCode == 200) {
										new InitExchangePostkTask().execute(getproid);
									} else {
										Toast.makeText(getApplicationContext(), "分享失败，抢购失败", Toast.LENGTH_SHORT).show();
									}

								}
							});
					// The dialog closes as soon as the share starts, without waiting for
					// onComplete.
					dialog.dismiss();
				}
			});
			customBuilder.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			customBuilder.create().show();
		}
	}

	private ArrayList<String> getIntentListValue(String paramName) {
		Bundle data = getIntent().getExtras();
		ArrayList<String> value = null;
		if (data != null) {
			value = data.getStringArrayList(paramName);
		}
		return value;
	}

	private String getIntentValue(String paramName) {
		Bundle data = getIntent().getExtras();
		String value = null;
		if (data != null) {
			// 返回一个和key值相匹配的参数值
			value = data.getString(paramName);
		}
		return value;
	}

	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject result = null;
			try {

				// Failures give null, so the balance keeps its previous value.
				result = ApiHelper.GetUserAmountCount(getApplicationContext());

			} catch (IOException | JSONException e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					if (result.getString("status").equals("1")) {

						// On success, the balance later read by duihuan is updated. Otherwise the
						// server's "msg" is shown.
						userValidPoint = Long.parseLong(result.getString("pointcount"));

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
	class InitDetailTask extends AsyncTask<String, Void, JSONObject> {

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject result = null;
			try {

				result = ApiHelper.TelProducDetail(getApplicationContext(), getproid);

			} catch (IOException | JSONException e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// This closes the progress dialog, if one is showing, before the result is checked.
			stopProgressDialog();
			if (result != null) {
				try {
					if (result.getString("status").equals("1")) {

						// The counts shown come from the server, but getstock and getpoint are
						// left unchanged.
						tv_exchange.setEnabled(true);
						tv_stock_changed.setText(result.getString("getcount"));
						tv_stock_remain.setText(result.getString("stock"));

						// For isbuyed "1", the button opens the claimed-items list, and the
						// changed-tips HTML is shown only when it is non-empty.
						if (result.getString("isbuyed").equals("1")) {
							tv_exchange.setText("查看我抢到的");
							tv_exchange.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.launchActivity(getApplicationContext(), User_TelProductListActivity.class);

								}
							});

							if (!Utils.isNull(result.getString("changedtips"))) {
								layout_telproduct_changetips.setVisibility(View.VISIBLE);
								tv_telproduct_changetips_content.setText(Html.fromHtml(result.getString("changedtips")));
							} else {
								layout_telproduct_changetips.setVisibility(View.GONE);
							}
							// 不显示分享按钮调整成查看我抢购得到的按钮

						} else {
							// Otherwise the button is relabelled and wired back to duihuan, so a
							// refreshed detail can switch the mode either way.
							tv_exchange.setText("立即抢");
							tv_exchange.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									duihuan();
								}
							});

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@SuppressLint("NewApi")
	class InitExchangePostkTask extends AsyncTask<String, Void, JSONObject> {

		public InitExchangePostkTask() {
			// The progress dialog starts when the task is constructed, inside the share callback,
			// and is stopped in onPostExecute.
			startProgressDialog(Consume_TelProduct_DetailActivity.this);
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject result = null;
			try {

				// param[0] is the product id passed in the share callback.
				result = ApiHelper.TelProducPost(getApplicationContext(), param[0]);

			} catch (IOException | JSONException e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			if (result != null) {
				try {

					// The server message is shown whatever the status. Status "1" then reloads the
					// detail so the button can switch to the claimed-items view.
					toast(result.getString("msg"));

					if (result.getString("status").equals("1")) {
						new InitDetailTask().execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
