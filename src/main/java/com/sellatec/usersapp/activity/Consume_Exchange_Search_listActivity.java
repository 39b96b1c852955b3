/*
 * Shows the results of a search for exchangeable items. The search term arrives as the first
 * string of a list extra, is shown in the title and is sent to the search API. Two background
 * tasks start together in onCreate. One fetches the user's point balance and shows or hides the
 * balance panel. The other parses the returned items into itemList, which the adapter shares, then
 * refreshes the list and toggles the empty-result view. Tapping a row opens the detail screen with
 * that item's id, title and picture.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.ExchangeListAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.model.ExchangeListDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consume_Exchange_Search_listActivity extends baseActivity {
	/**
	 * The extra key is the simple class name plus " info", so senders must use this constant
	 * rather than a literal key.
	 */
	public static String PARAMS_PROINFO = Consume_Exchange_Search_listActivity.class.getSimpleName() + " info";
	private ListView exchange_list;
	private ExchangeListAdapter exchangeAdapter;
	/**
	 * The adapter holds this same list instance, so rows appear only after items are added here
	 * and notifyDataSetChanged is called.
	 */
	ArrayList<ExchangeListDetail> itemList;
	private TextView mTitleTv;
	private ArrayList<String> getproinfo = null;
	private LinearLayout LL_user_manager;
	/**
	 * This stays at zero until the count task succeeds.
	 */
	private long userValidPoint = 0;
	private String title;
	TextView tv_home_point_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_exchange_search_list);
		getproinfo = getIntentListValue(PARAMS_PROINFO);
		// Only entry 0 is read. When the extra is absent, title stays null and null is what the
		// search task sends.
		if (getproinfo != null) {
			title = getproinfo.get(0);
		}
		tv_home_point_count = (TextView) findViewById(R.id.tv_home_point_count);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("搜索：" + title);

		itemList = new ArrayList<ExchangeListDetail>();
		exchange_list = (ListView) findViewById(R.id.exchange_list);

		LL_user_manager = (LinearLayout) findViewById(R.id.LL_user_manager);
		exchangeAdapter = new ExchangeListAdapter(Consume_Exchange_Search_listActivity.this,
				itemList);

		exchange_list.setAdapter(exchangeAdapter);

		exchange_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Intent intent = new Intent(Consume_Exchange_Search_listActivity.this,
						Consume_Exchange_DetailActivity.class);

				// The detail screen reads entries by position, so the explicit indexes fix the
				// order as id, title, picture.
				ArrayList<String> getproinfo = new ArrayList<String>();
				getproinfo.add(0, itemList.get(position).id);
				getproinfo.add(1, itemList.get(position).title);
				getproinfo.add(2, itemList.get(position).pic);
				intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO, getproinfo);
				startActivityForResult(intent, 100);
			}
		});
		// The two tasks run independently, and either may finish first; each touches only its own
		// views.
		new InitCountTask().execute();
		new InitClassTask().execute();

	}

	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject result = null;
			try {

				// An IO or JSON failure leaves result null, so onPostExecute changes nothing and
				// the panel keeps its layout default.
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

					// Status "1" shows the panel with pointcount parsed as a long (for example
					// "250" gives 250); any other status hides the panel.
					if (result.getString("status").equals("1")) {
						LL_user_manager.setVisibility(View.VISIBLE);
						userValidPoint = Long.parseLong(result.getString("pointcount"));
						tv_home_point_count.setText(userValidPoint + "");

					} else {
						LL_user_manager.setVisibility(View.GONE);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	class InitClassTask extends AsyncTask<String, Void, JSONObject> {

		public InitClassTask() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject result = null;
			try {
				result = ApiHelper.ExchangeSearchList(getApplicationContext(),
						title);

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Any other status leaves the list and the empty view untouched. Each listed
					// key must be present, because getString throws on a missing key and the catch
					// then skips the refresh below.
					if (result.getString("status").equals("1")) {
						JSONArray jarray = result.getJSONArray("list");
						for (int i = 0; i < jarray.length(); i++) {

							JSONObject ob = jarray.getJSONObject(i);
							ExchangeListDetail bd = new ExchangeListDetail();
							bd.point = ob.getString("point");
							bd.cashpay = ob.getString("cashpay");
							bd.id = ob.getString("id");
							bd.pic = ob.getString("pic");
							bd.title = ob.getString("title");
							bd.subtitle = ob.getString("subtitle");
							bd.stock = ob.getString("stock");
							bd.validCount = ob.getString("validCount");
							bd.method = ob.getString("method");
							bd.istag = ob.getString("istag");
							bd.changedcount = ob.getString("changedcount");
							bd.havetao = ob.getString("havetao");
							bd.prostatus = ob.getString("prostatus");
							itemList.add(bd);
						}

						exchangeAdapter.notifyDataSetChanged();
						// A status of "1" with an empty "list" array leaves size 0, so the
						// empty-result layout is shown.
						if (itemList.size() == 0) {
							findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.layout_none).setVisibility(View.GONE);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * This returns null when the intent has no extras or the key is absent.
	 */
	private ArrayList<String> getIntentListValue(String paramName) {
		Bundle data = getIntent().getExtras();
		ArrayList<String> value = null;
		if (data != null) {
			value = data.getStringArrayList(paramName);
		}
		return value;
	}

	/**
	 * This works like getIntentListValue, but for a single string.
	 */
	private String getIntentValue(String paramName) {
		Bundle data = getIntent().getExtras();
		String value = null;
		if (data != null) {
			// 返回一个和key值相匹配的参数值
			value = data.getString(paramName);
		}
		return value;
	}

}
