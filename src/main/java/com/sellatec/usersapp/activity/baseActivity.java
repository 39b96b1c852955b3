/*
 * Base class for the app's pages, holding shared helpers for progress dialogs, toasts, list-page
 * failures, location, version checks and page tips. onCreate and onDestroy add and remove each
 * page in ActivityCollector, so subclasses must call super in both. locate and InitAppParamsTask
 * each run one ApiHelper request in an AsyncTask and update views in onPostExecute.
 * getNetVersionJson runs its request on the calling thread; its JSON text is what checkVesion
 * parses.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.collector.ActivityCollector;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.CustomDialog;
import com.sellatec.usersapp.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面基类：加载框、提示、返回、定位、版本检查、页面提示
 */
public class baseActivity extends Activity {
	/**
	 * One dialog per page. It is created on first use and set back to null on dismiss, so the next
	 * start builds a fresh one.
	 */
	private CustomProgressDialog progressDialog = null;
	/** 应用字体 */
	protected Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once per page so subclasses can apply the app font to their views.
		typeface = Utils.getDefaultFontType(this);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/**
	 * The context is used only when a new dialog is built. A repeat call while a dialog exists
	 * just calls show on it again.
	 */
	public void startProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage("");
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second stop a no-op.
			progressDialog = null;
		}
	}

	public void toast(String msg) {
		// Uses the application context, so a toast can still show after the page finishes.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 列表某页加载失败时提示；后面的页再显示加载更多按钮，并返回前一页的页码，下次加载时重新请求这一页
	 */
	protected int pageFailed(int failedPage, int pageIndex, View loadMore) {
		toast("数据加载失败");
		if (failedPage > 1) {
			loadMore.setVisibility(View.VISIBLE);
			return failedPage - 1;
		}
		return pageIndex;
	}

	/**
	 * 标题栏返回按钮
	 */
	public void back_Click(View v) {
		finish();
	}

	/**
	 * The bundle is ignored; this just runs locate without a city label.
	 */
	public void initLocationData(Bundle bundle) {
		locate(null);
	}

	/**
	 * 取最近一次定位，保存经纬度，并向服务端查出所在分站；tv不为空时显示所在城市
	 */
	protected void locate(final TextView tv) {
		// Uses the last known fix from the first enabled provider that has one. No new fix is
		// requested.
		Location location = null;
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				location = lm.getLastKnownLocation(provider);
				if (location != null) {
					break;
				}
			}
		} catch (SecurityException e) {
		}
		if (location == null) {
			if (tv != null) {
				tv.setText("无法获取当前位置");
			}
			return;
		}
		// Latitude and longitude are stored before the server call, so they are kept even if the
		// subsite check fails.
		final String lat = String.valueOf(location.getLatitude());
		final String lng = String.valueOf(location.getLongitude());
		SharePreferenceUtils.getInstance(this).setValue("location_lat", lat);
		SharePreferenceUtils.getInstance(this).setValue("location_lng", lng);
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// Any exception becomes null, and onPostExecute then leaves the stored values
					// and the label untouched.
					return ApiHelper.SubSiteCheck(getApplicationContext(), lat, lng);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					// The site goes into "subsiteidlocataion", a different key from the
					// "subsiteid" that request URLs read. Locating does not change the subsite
					// that requests send.
					if (result != null && result.getString("status").equals("1")) {
						SharePreferenceUtils.getInstance(getApplicationContext()).setValue("subsiteidlocataion",
								result.getString("subsiteid"));
						if (tv != null) {
							tv.setText("当前位置：" + result.getString("cityname"));
						}
					}
				} catch (JSONException e) {
				}
			}
		}.execute();
	}

	/**
	 * 取服务端的应用信息（含最新版本），失败时返回""
	 */
	public String getNetVersionJson() throws JSONException {
		JSONObject result = HttpHelp.getInstance(getApplicationContext()).commonGetUrlRequestDirect(
				ApiConfig.urlAppInfo + "?appid=" + getString(R.string.app_id));
		// Returns the reply serialised as a string, or "" when the request gives null.
		return result == null ? "" : result.toString();
	}

	/**
	 * 有新版本时提示下载；showNoUpdate为true时已是最新版本也提示
	 */
	public void checkVesion(final Activity activity, String json, boolean showNoUpdate) throws JSONException {
		final JSONObject info = new JSONObject(json);
		// Compares the server's appvercode with the installed version code. Server 12 against
		// installed 11 opens the dialog. A non-numeric appvercode throws NumberFormatException.
		if (Integer.parseInt(info.getString("appvercode")) > Utils.getCurrentVersionCode(activity)) {
			new CustomDialog.Builder(activity)
					.setTitle(getString(R.string.update_title) + " v" + info.getString("appver"))
					.setMessage(info.getString("appupdatelog"))
					.setPositiveButton(R.string.down_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							// The service is started by class name with down_url from optString,
							// which is "" when appdownurl is absent.
							intent.setClassName(activity, "com.sellatec.usersapp.service.UpdateService");
							intent.putExtra("down_url", info.optString("appdownurl"));
							activity.startService(intent);
						}
					})
					.setNegativeButton(R.string.down_later, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else if (showNoUpdate) {
			toast("当前已经是最新的版本了");
		}
	}

	/**
	 * 页面提示：取服务端为该页面设置的提示文字，有则显示
	 */
	@SuppressLint("NewApi")
	class InitAppParamsTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Must be non-null whenever the server returns a tip, because onPostExecute writes to it.
		 */
		private TextView tv;

		public InitAppParamsTask(TextView tv) {
			this.tv = tv;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				return ApiHelper.AppParams(getApplicationContext(), params[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null reply or a missing or empty pagetips leaves the view untouched. The view is
			// changed only when a tip exists.
			String tips = result == null ? "" : result.optString("pagetips");
			if (!Utils.isNull(tips)) {
				tv.setText(tips);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
}
