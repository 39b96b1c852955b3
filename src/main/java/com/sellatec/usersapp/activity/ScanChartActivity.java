/*
 * Opens the barcode capture screen as soon as the activity is created, then acts on the scanned
 * text and keeps a scan history list. A fresh scan arrives in onActivityResult and goes to
 * CheckChart, which logs it to the database, may open a business detail page or an in-app browser,
 * and shows it in the result text. Afterwards loadData reloads the whole history on a background
 * task. Tapping a history row reruns CheckChart without logging, tapping the result text opens it
 * in the browser when it is an http(s) link, and the delete icon clears the stored log and the
 * list after confirmation.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.UserScanListAdapter;
import com.sellatec.usersapp.barcode.CaptureActivity;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.UserScanDetail;
import com.sellatec.usersapp.view.CustomDialog;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * 二维码识别
 */
public class ScanChartActivity extends baseActivity {
	
	private TextView mTitleTv;
	private ImageView iv_del;
	private ListView mListView;
	private TextView tv_scanresult;
	private UserScanListAdapter userScanListAdapter;
	/**
	 * Shared with the adapter, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<UserScanDetail> itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.title_scanqr);

		iv_del = (ImageView) findViewById(R.id.iv_del);
		mListView = (ListView) findViewById(R.id.userscan_list);
		itemList = new ArrayList<UserScanDetail>();
		userScanListAdapter = new UserScanListAdapter(this, itemList);
		mListView.setAdapter(userScanListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
				try {
					// Passing true skips the database insert, so reopening a past scan does not
					// duplicate it in the history.
					CheckChart(itemList.get(position).content, true);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		tv_scanresult = (TextView) findViewById(R.id.tv_scanresult);
		tv_scanresult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String result = tv_scanresult.getText().toString();
				// Only text starting with an http or https scheme is opened; anything else stays
				// displayed without action.
				if (result.startsWith("http://") || result.startsWith("https://")) {
					Intent intent = new Intent();
					intent.setClass(ScanChartActivity.this,WebBroswerActivity.class);
					intent.putExtra("url", tv_scanresult.getText().toString());
					intent.putExtra("isback", "1");
					intent.putExtra("pagetitle", "gettitle");
					startActivity(intent);
				}
			}
		});

		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击清除按钮提示信息对话框
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(ScanChartActivity.this);
				customBuilder.setTitle("请确认");
				customBuilder.setMessage("确定要清除历史记录么？");
				customBuilder.setPositiveButton(R.string.confirmtext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								//确定清除数据
								DbHelper.getInstance(getApplicationContext())
										.ScanLogDelete();
								// The stored log is deleted first, then the in-memory list is
								// emptied so the view matches without a reload.
								itemList.clear();
								userScanListAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
			
				});
				customBuilder.setNegativeButton(R.string.canceltext,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
				});
				customBuilder.create().show();
			}

		});
		
		/**
		 * 打开扫一扫
		 */
		ScanQR();
	}

	/**
	 * 打开扫一扫
	 */
	private void ScanQR() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	private void CheckChart(String resultString, boolean isReapter)throws IOException, JSONException {
		//扫描跳转链接判断插入记录
		if (!isReapter) {
			DbHelper.getInstance(getApplicationContext()).ScanLogInsert(resultString);
		}
	
		//判断是否商家链接
		if (resultString.indexOf("sellatec.com/biz/") > -1) {
			String tag = resultString.substring(
					resultString.lastIndexOf('/') + 1, resultString.length());
			Intent intent = new Intent();
			intent.setClass(this, Consume_Biz_DetailWebActivity.class);
			intent.putExtra("tag", tag);
			startActivity(intent);
		}

		//判断是否营销链接(网页应用或游戏)
		if (isSellatecUrl(resultString, "/app_service/webapp/") || isSellatecUrl(resultString, "/games/")) {
			// Token placeholders are filled only for URLs that pass the host check above, so
			// tokens are placed only into sellatec.com links.
			if (resultString.indexOf("{$token}") > -1) {
				resultString = resultString.replace("{$token}", Utils.getToken(getApplicationContext()));
			}

			if (resultString.indexOf("{$utoken}") > -1) {
				resultString = resultString.replace("{$utoken}",Utils.getUToken(getApplicationContext()));
			}

			Intent intent = new Intent();
			intent.setClass(this, WebBroswerActivity.class);
			intent.putExtra("isback", "1");
			intent.putExtra("pagetitle", "gettitle");
			intent.putExtra("url", resultString);
			startActivity(intent);
		}
		// The displayed text is the possibly token-filled URL, which is what the result click
		// handler later opens.
		tv_scanresult.setText(resultString);
	}

	private static boolean isSellatecUrl(String url, String pathPrefix) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String path = uri.getPath();
		if (scheme == null || host == null || path == null) {
			return false;
		}
		if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
			return false;
		}
		// Lower-cased with a fixed locale so host matching does not depend on the device language.
		host = host.toLowerCase(Locale.US);
		return (host.equals("sellatec.com") || host.endsWith(".sellatec.com"))
				&& path.startsWith(pathPrefix);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan or any other result code skips CheckChart, yet the history is still
		// reloaded below.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String RESULT = intent.getStringExtra("RESULT");
			try {
				CheckChart(RESULT, false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}      
		loadData();
	}

	/**
	 * 加载数据（扫描记录）
	 */
	public void loadData() {
		// Cleared before the task starts; onPostExecute clears again and refills from the cursor.
		itemList.clear();
		new InitTask().execute();	
	}
	
	@SuppressLint("SimpleDateFormat") 
	class InitTask extends AsyncTask<String, Void, Cursor> {

		protected Cursor doInBackground(String... arg0) {
			
			// Stays null if the lookup throws, and onPostExecute then skips refilling.
			Cursor cursor = null;
			try {
				cursor = DbHelper.getInstance(getApplicationContext())
						.ScanLogSelectAll();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			return cursor;
		}

		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			
			stopProgressDialog();

			if (result != null) {
				itemList.clear();
				// Each row becomes one entry in cursor order, reading the "content" and "addtime"
				// columns by name.
				while (result.moveToNext()) {
					UserScanDetail bd = new UserScanDetail();
					bd.content = result.getString(result.getColumnIndex("content"));
					/**
					 * 格式化时间
					 */
					long longTime = result.getLong(result.getColumnIndex("addtime"));
					// addtime is read as epoch milliseconds and shown in the device time zone,
					// e.g. 0 becomes 1970-01-01 00:00:00 in UTC.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					bd.addtime = sdf.format(new Date(longTime));
					itemList.add(bd);
				}
				userScanListAdapter.notifyDataSetChanged();
			}
		}
	}

}
