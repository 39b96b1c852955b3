/*
 * Shows an order summary built from intent extras and, when the confirm button is tapped, sends
 * one GET request for the order and opens PaySuccessActivity with the server's amounts. onCreate
 * chooses the mode from the ISWHATPAGE extra. Exactly "1" reads the product string list; any other
 * value, a missing extra included, reads the merchant extras through extra(). The fields pname,
 * pbizname and ptotal are filled in onCreate and read again by PostTask, so a PostTask must not be
 * created before onCreate has run. The button stays disabled while a request is in flight.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：兑换商城下单（ISWHATPAGE为"1"）或商圈消费付款（ISWHATPAGE为"2"），确认后打开支付结果页
 * <p>
 * "1"：PARAMS_PROINFO为商品详情页传来的列表（0商品id 1数量 2名称 3库存 4所需铜板 5可用铜板 6领取方式 7单位
 * 8自提地址 9属性id 10属性名 11总计铜板 12总计金额 13可用铜板支付 14可用支付宝 15支付宝密码 16可输入 17标题 18返还铜板），
 * 提交 ichange_post_fb_fb.ashx?proid=&num=&attrid=。
 * <p>
 * "2"：商家详情页传来的 PARAMS_BIZPOINT(铜板) PARAMS_BIZZFB(现金) PARAMS_BIZPOINTUM(消费金额) PARAMS_ISZHI(需付现金)
 * PARAMS_UPOINT(可用铜板) canconsume PARAMS_BIZTAG PARAMS_NAME(商家名)，
 * 提交 biz_offline_confirm.ashx?biztag=&amount=&point=&cashpay=。
 * <p>
 * 两个接口成功时都返回 {status:"1",msg,point(实付铜板),cashpay(实付现金),backpoint(返还铜板)}，否则提示msg。
 */
public class Consume_Exchange_ChangeDetailActivity extends baseUserActivity {
	/**
	 * Holds two keys at once: the key the product list arrives under, and the key of the result
	 * list handed to PaySuccessActivity.
	 */
	public static String PARAMS_PROINFO = "proinfo";
	/**
	 * Compared as PAGE_EXCHANGE.equals(isWhatPage), so a null ISWHATPAGE falls into the merchant
	 * branch instead of throwing.
	 */
	private static final String PAGE_EXCHANGE = "1";

	private String isWhatPage;
	private ArrayList<String> getproinfo;
	/**
	 * pbizname is set only in merchant mode. In exchange mode it stays "", and that empty value
	 * becomes the last entry of the result list.
	 */
	private String pname = "", pbizname = "", ptotal = "";
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_exchange_changedetail);
		((TextView) findViewById(R.id.title_tv)).setText("确认订单");
		btn_confirm = (Button) findViewById(R.id.btn_change_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from starting a second submit.
				// onPostExecute enables it again before it checks the result.
				btn_confirm.setEnabled(false);
				new PostTask().execute();
			}
		});

		isWhatPage = getIntent().getStringExtra("ISWHATPAGE");
		if (PAGE_EXCHANGE.equals(isWhatPage)) {
			// The list must have at least 19 entries, because index 18 is read below. Entries 6,
			// 13, 14 and 18 must be non-null, since equals is called on them.
			getproinfo = getIntent().getStringArrayListExtra(PARAMS_PROINFO);
			// Appends the attribute name in full-width parentheses when entry 10 is not empty. For
			// example, "T-shirt" with "red" becomes "T-shirt（red）".
			pname = getproinfo.get(2) + (Utils.isNull(getproinfo.get(10)) ? "" : "（" + getproinfo.get(10) + "）");
			// Example: total("200", "5.5") gives "200铜板+5.5元", while total("200", "0") gives
			// "200铜板".
			ptotal = total(getproinfo.get(11), getproinfo.get(12));
			setRow(R.id.tv_change_name, pname);
			setRow(R.id.tv_change_num, getproinfo.get(1) + getproinfo.get(7));
			setRow(R.id.tv_change_amount, ptotal);
			// The point row has text only when flag 13 is "1". setRow hides the whole row when the
			// text is "".
			setRow(R.id.tv_change_point, getproinfo.get(13).equals("1") ? getproinfo.get(11) : "");
			setRow(R.id.tv_change_cash, getproinfo.get(14).equals("1") ? getproinfo.get(12) : "");
			setRow(R.id.tv_change_userpoint, getproinfo.get(5));
			// Flag 6 equal to "1" shows the pickup address from entry 8. Any other value shows
			// mail delivery.
			setRow(R.id.tv_change_getmethod, getproinfo.get(6).equals("1") ? "现场领取：" + getproinfo.get(8) : "邮寄");
			// A return of "0" is blanked, so setRow hides that row.
			setRow(R.id.tv_change_backpoint, getproinfo.get(18).equals("0") ? "" : getproinfo.get(18));
			btn_confirm.setText("确认兑换");
		} else {
			// The merchant name serves both as the displayed name and as pbizname, which is passed
			// on to the result page.
			pname = pbizname = extra("PARAMS_NAME");
			// In merchant mode ptotal is the raw PARAMS_BIZPOINTUM text. PostTask sends it as
			// amount, and it is forwarded unchanged to the result page.
			ptotal = extra("PARAMS_BIZPOINTUM");
			setRow(R.id.tv_change_name, pname);
			setRow(R.id.tv_change_num, "");
			setRow(R.id.tv_change_amount, ptotal);
			setRow(R.id.tv_change_point, extra("PARAMS_BIZPOINT"));
			// The cash row shows PARAMS_BIZZFB only when PARAMS_ISZHI is exactly "1".
			setRow(R.id.tv_change_cash, extra("PARAMS_ISZHI").equals("1") ? extra("PARAMS_BIZZFB") : "");
			setRow(R.id.tv_change_userpoint, extra("PARAMS_UPOINT"));
			setRow(R.id.tv_change_getmethod, "");
			setRow(R.id.tv_change_backpoint, "");
			btn_confirm.setText("确认支付");
		}
	}

	/**
	 * Turns a missing extra into "". The equals calls in onCreate and the URL encoding in PostTask
	 * then get a string in merchant mode.
	 */
	private String extra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}

	/** 在行里显示文字，文字为空时整行隐藏 */
	private void setRow(int id, String text) {
		// Visibility is set on the TextView's parent, so each of these TextViews must sit inside
		// its own row container. Otherwise hiding one would hide its neighbours too.
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		((View) tv.getParent()).setVisibility(Utils.isNull(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The cash part is added only when cashpay parses to a number above zero. A non-numeric string
	 * such as "" throws NumberFormatException, which is caught, and the result falls back to
	 * points only.
	 */
	private static String total(String point, String cashpay) {
		try {
			if (Double.parseDouble(cashpay) > 0) {
				return point + "铜板+" + cashpay + "元";
			}
		} catch (NumberFormatException e) {
		}
		return point + "铜板";
	}

	/**
	 * Builds api?appid=…&uid=…&utoken=…&subsiteid=…, then adds the key/value pairs. Values are
	 * UTF-8 URL-encoded and keys are appended as written. Example: url(api, "num", "2") ends in
	 * "&num=2".
	 */
	private String url(String api, String... params) {
		StringBuilder sb = new StringBuilder(api);
		sb.append("?appid=").append(getString(R.string.app_id));
		sb.append("&uid=").append(Utils.get_userid(this));
		sb.append("&utoken=").append(Utils.getUToken(this));
		sb.append("&subsiteid=").append(SharePreferenceUtils.getInstance(this).getValue("subsiteid"));
		try {
			// The i + 1 < length test stops before a trailing key that has no value, so an odd
			// argument count drops the last key.
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	/**
	 * Both the URL and the progress dialog are set up in the constructor, which runs on the UI
	 * thread when the click handler calls new PostTask(). doInBackground only performs the
	 * request.
	 */
	@SuppressLint("NewApi")
	class PostTask extends AsyncTask<Void, Void, JSONObject> {
		private String apiUrl;

		public PostTask() {
			startProgressDialog(Consume_Exchange_ChangeDetailActivity.this);
			if (PAGE_EXCHANGE.equals(isWhatPage)) {
				// Exchange mode sends entries 0, 1 and 9 as proid, num and attrid.
				apiUrl = url(ApiConfig.urlIchangePost, "proid", getproinfo.get(0), "num", getproinfo.get(1),
						"attrid", getproinfo.get(9));
			} else {
				// PARAMS_BIZZFB is sent as cashpay whether or not the cash row was shown.
				apiUrl = url(ApiConfig.urlIshangquancom, "biztag", extra("PARAMS_BIZTAG"), "amount", ptotal,
						"point", extra("PARAMS_BIZPOINT"), "cashpay", extra("PARAMS_BIZZFB"));
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The result of commonGetUrlRequestDirect is passed on as is. onPostExecute treats
			// null as a failed submit.
			return HttpHelp.getInstance(getApplicationContext()).commonGetUrlRequestDirect(apiUrl);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is stopped and the button restored before any branch, so every return
			// path below leaves the page usable.
			stopProgressDialog();
			btn_confirm.setEnabled(true);
			if (result == null) {
				toast("数据提交失败");
				return;
			}
			try {
				// status is compared as the string "1". If any field read here is missing,
				// getString throws JSONException, and the generic failure toast is shown.
				if (!result.getString("status").equals("1")) {
					toast(result.getString("msg"));
					return;
				}
				// The order of the adds sets the positions: 0 points paid, 1 cash paid, 2 total
				// text, 3 name, 4 mode "1"/"2", 5 points returned, 6 merchant name.
				ArrayList<String> payinfo = new ArrayList<String>();
				payinfo.add(result.getString("point")); // 铜板支付
				payinfo.add(result.getString("cashpay")); // 现金支付
				// Exchange mode rebuilds the total from the amounts the server charged. Merchant
				// mode forwards the amount the user submitted.
				payinfo.add(PAGE_EXCHANGE.equals(isWhatPage) ? total(result.getString("point"), result.getString("cashpay")) : ptotal);
				payinfo.add(pname);
				payinfo.add(PAGE_EXCHANGE.equals(isWhatPage) ? "1" : "2");
				payinfo.add(result.getString("backpoint"));
				payinfo.add(pbizname);
				Intent intent = new Intent(Consume_Exchange_ChangeDetailActivity.this, PaySuccessActivity.class);
				intent.putStringArrayListExtra(PARAMS_PROINFO, payinfo);
				startActivity(intent);
				// Finishing removes this confirm page from the back stack, so going back from the
				// result page cannot resubmit.
				finish();
			} catch (JSONException e) {
				toast("数据提交失败");
			}
		}
	}
}
