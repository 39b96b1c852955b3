/*
 * Shows a swipeable set of red-packet pages, each filled from one page of a remote red-packet
 * list, and lets a logged-in user grab the packet on screen. Each load runs the HTTP request and
 * JSON parsing on a worker thread, then hands the parsed model to a main-thread handler. That
 * handler stores it in the shared entiitys field, builds the pages on page one, and fills the
 * current page and the claim log list. Grabbing opens a full-screen dialog, loads its picture,
 * counts down through delayed messages, posts the claim, then shows the server's reply and reloads
 * the current page.
 */
package com.sellatec.usersapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.CommonPageAdapter;
import com.sellatec.usersapp.adapter.HongBaoUserAdapter;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.HongBaoModel;
import com.sellatec.usersapp.model.HongBaoUserModel;
import com.sellatec.usersapp.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包相关。
 *
 */
public class HongbaoActivity extends baseActivity implements ViewPager.OnPageChangeListener {
	protected static final String TAG = "HongbaoActivity";
	private TextView mTitleTv;
	private ViewPager viewpager;
	private RelativeLayout container;
	private CircleImageView feature_earn_sep;
	private TextView Txt_totle;
	private TextView Txt_remain;
	private ListView List_user;
	private RelativeLayout Rel_qiang;
	private AlertDialog myDialog = null;
	private ImageView Img_Guanggao;
	private TextView Txt_se;
	CommonPageAdapter adapter = null;
	LayoutInflater inflater = null;
	List<View> views;
	private HongBaoModel entiitys;
	private HongBao_Handler bao_Handler;
	private HttpHandler mHttpHandler;
	private hongbaoHandler hongbaohand;
	private HttpHandlerPic handlerPic;
	private HongBaoUserAdapter baoUserAdapter;
	/**
	 * 1-based server page number; the pager position is PageIndex - 1, and the request thread and
	 * the result handler both read it when they run, not when they were started.
	 */
	private int PageIndex = 1;
	/**
	 * Page count text from the latest response; initDate parses it to decide how many pager pages
	 * to inflate, so GetResult must have set it before initDate runs.
	 */
	private String datacount;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hongbao);
		super.onCreate(savedInstanceState);
		// These handlers are created on the main thread, so their handleMessage runs on the UI
		// thread even though worker threads send the messages.
		bao_Handler = new HongBao_Handler();
		mHttpHandler = new HttpHandler();
		hongbaohand = new hongbaoHandler();
		handlerPic = new HttpHandlerPic();
		entiitys = new HongBaoModel();
		initView();
		// This progress dialog is closed by initDate after a first successful load, or by UpDate
		// when nothing could be parsed.
		startProgressDialog(HongbaoActivity.this);
		GetJson();
	}

	private void GetJson() {
		new Thread(new Runnable() {
			public void run() {
				UpDate(ReturnURL(PageIndex));
			}
		}).start();
	}

	/**
     * 	拼凑URL。
     */
	private String ReturnURL(int pageindex) {
		return "http://www.shop.example/app_service/usersapp/redbag_list.ashx?pageindex=" + pageindex;
	}

	private void UpDate(String Url) {
		// Runs on a worker thread; connServerForResult returns an empty string on a non-200 status
		// or an I/O error, which makes the JSON parse fail and GetResult return null.
		String result = connServerForResult(Url);
		Log.d(TAG, result);
		HongBaoModel entiity = GetResult(result);
		// 没有取到红包（请求失败或列表为空）时只关掉加载框
		if (entiity == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					stopProgressDialog();
				}
			});
			return;
		}
		Log.d(TAG, entiity.toString());
		// The model crosses to the UI thread as a Serializable in the message bundle;
		// HongBao_Handler reads it back under the same "entity" key.
		Message message = new Message();
		Bundle b = new Bundle();
		b.putSerializable("entity", entiity);
		message.setData(b);
		bao_Handler.sendMessage(message);
	}

	/**
	 * Inflates one page per datacount, e.g. "5" gives five views; the offscreen limit keeps up to
	 * three pages on each side alive, and the margin is 100 pixels between pages.
	 */
	private void initDate() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		views = new ArrayList<View>();
		View v = null;
		for (int i = 0; i < Integer.parseInt(datacount); i++) {
			v = inflater.inflate(R.layout.hongbao_item, null);
			views.add(v);
		}
		
		adapter = new CommonPageAdapter(views);
		viewpager.setOffscreenPageLimit(3);
		viewpager.setPageMargin(100);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		List_user.setAdapter(baoUserAdapter);
		
		stopProgressDialog();
	}

	/**
	 * Every field is read with getString or getJSONArray, so one missing key throws and aborts
	 * parsing. Each list entry builds a new model over the previous one, so with three entries the
	 * third is returned. An empty list returns null.
	 */
	private HongBaoModel GetResult(String JsonResult) {
		HongBaoModel baoModel = null;
		try {
			JSONObject jsonObj = new JSONObject(JsonResult);
			// These values are dropped, but getString throws when the key is absent, so the reads
			// still require status and pagesize to be present.
			jsonObj.getString("status");
			jsonObj.getString("pagesize");
			datacount = jsonObj.getString("datacount");
			JSONArray List = jsonObj.getJSONArray("list");
			for (int i = 0; i < List.length(); i++) {
				JSONObject info = List.getJSONObject(i);
				baoModel = new HongBaoModel();
				baoModel.setBizid(info.getString("bizid"));
				baoModel.setBizlogo(info.getString("bizlogo"));
				baoModel.setBizname(info.getString("bizname"));
				baoModel.setBiztag(info.getString("biztag"));
				baoModel.setCountremain(info.getString("countremain"));
				baoModel.setCounttotal(info.getString("counttotal"));
				baoModel.setId(info.getString("id"));
				baoModel.setMsg(info.getString("msg"));
				baoModel.setPic(info.getString("pic"));
				baoModel.setPoint(info.getString("point"));
				baoModel.setTitle(info.getString("title"));
				baoModel.setTypeid(info.getString("typeid"));
				baoModel.setTypeidstr(info.getString("typeidstr"));
				JSONArray loglist = info.getJSONArray("loglist");
				ArrayList<HongBaoUserModel> baoUserModels = new ArrayList<HongBaoUserModel>();
				for (int j = 0; j < loglist.length(); j++) {
					JSONObject loginfo = loglist.getJSONObject(j);
					HongBaoUserModel baoUserModel = new HongBaoUserModel();
					baoUserModel.setAddtime(loginfo.getString("addtime"));
					baoUserModel.setPoint(loginfo.getString("point"));
					baoUserModel.setUavatar(loginfo.getString("uavatar"));
					baoUserModel.setUname(loginfo.getString("uname"));
					baoUserModels.add(baoUserModel);
				}
				baoModel.setBaoUserModels(baoUserModels);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baoModel;
	}

	/**
	 * Blocking call, so it must run off the main thread; it yields the body only for status 200
	 * and otherwise returns the empty string.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Receives the dialog picture, reveals the countdown text and sends the first countdown tick
	 * one second later; each later tick is sent by the countdown handler itself.
	 */
	class HttpHandlerPic extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			Img_Guanggao.setImageBitmap(bitmap);
			stopProgressDialog();
			Txt_se.setVisibility(View.VISIBLE);
			// 发送消息
			Message message = handler.obtainMessage(1);
			handler.sendMessageDelayed(message, 1000);
		}
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("抢红包");
		Txt_totle = (TextView) findViewById(R.id.Txt_totle);
		Txt_remain = (TextView) findViewById(R.id.Txt_remain);
		container = (RelativeLayout) findViewById(R.id.container);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		List_user = (ListView) findViewById(R.id.List_user);
		Rel_qiang = (RelativeLayout) findViewById(R.id.Rel_qiang);
		Rel_qiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing login ends the session through Utils.UserExit and closes this screen
				// instead of opening the dialog.
				if (Utils.IsLogin(getApplicationContext()) == false) {
					toast("找不到您的登录信息，请重新登录");
					try {
						Utils.UserExit(HongbaoActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					finish();
				} else if (Utils.isNull(entiitys.getCountremain()) || entiitys.getCountremain().equals("0")) {
					toast("红包已经被抢光了");
				} else {
					myDialog = new AlertDialog.Builder(HongbaoActivity.this)
							.create();
					myDialog.setCancelable(false);// 设置点击屏幕对话框不消失
					myDialog.show();
					// The content view is set after show(), because an AlertDialog builds its own
					// layout when first shown and would replace one set earlier.
					myDialog.getWindow().setContentView(R.layout.hongbao_pic);
					myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					
					// Each click replaces these fields, which HttpHandlerPic and the countdown
					// handler write to later.
					Img_Guanggao = (ImageView) myDialog.getWindow().findViewById(R.id.Img_Guanggao);
					Txt_se = (TextView) myDialog.getWindow().findViewById(R.id.Txt_se);
					startProgressDialog(HongbaoActivity.this);
					new Thread(new Runnable() {
						public void run() {
							try {
								Bitmap bitmap = loadImageFromUrl(entiitys.getPic());
								Message msg = new Message();
								msg.obj = bitmap;
								Log.d(TAG, bitmap + "");
								handlerPic.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								// If the picture fails to load, the progress and the dialog are
								// closed on the UI thread, so the countdown never starts.
								runOnUiThread(new Runnable() {
									public void run() {
										stopProgressDialog();
										myDialog.dismiss();
									}
								});
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Blocking download: a non-200 status or a null entity is only logged, and the body is read
	 * into memory in 1024-byte chunks and then decoded. decodeByteArray returns null for bytes it
	 * cannot decode, so callers may get a null bitmap.
	 */
	public Bitmap loadImageFromUrl(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		HttpResponse response = client.execute(getRequest);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			Log.e("PicShow", "Request URL failed, error code =" + statusCode);
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			Log.e("PicShow", "HttpEntity is null");
		}
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			is = entity.getContent();
			byte[] buf = new byte[1024];
			int readBytes = -1;
			while ((readBytes = is.read(buf)) != -1) {
				baos.write(buf, 0, readBytes);
			}
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		byte[] imageArray = baos.toByteArray();
		return BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
	}

	/**
	 * Seconds left in the grab countdown; it is reset to 3 after every claim attempt, so the next
	 * grab starts the full countdown again.
	 */
	private int recLen = 3;// 倒数秒数
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Starting at 3, the ticks show 2, 1 and then 0, and at 0 the claim is sent, about
				// three seconds after the picture appears.
				recLen--;
				Txt_se.setText("倒计时" + recLen + "秒");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					// 倒计时结束后提交抢红包请求
					new Thread(new Runnable() {
						public void run() {

							// The request carries the id of the currently loaded packet and the
							// user's token; only the response's msg is passed on, to
							// hongbaoHandler.
							String url = "http://www.shop.example/app_service/usersapp/redbag_post.ashx?pwd=YOUR_PASSWORD&bagid=" + entiitys.getId() +"&utoken=" + Utils.getToken(HongbaoActivity.this);
							String reuslt = connServerForResult(url);
							try {
								JSONObject jsonObj = new JSONObject(reuslt);
								String msg = jsonObj.getString("msg");
								jsonObj.getString("status");
								Message m = new Message();
								m.obj = msg;
								hongbaohand.sendMessage(m);
							} catch (JSONException e) {
								e.printStackTrace();
								// If the reply cannot be parsed, the dialog closes and the counter
								// resets without any toast.
								runOnUiThread(new Runnable() {
									public void run() {
										myDialog.dismiss();
										recLen = 3;
									}
								});
							}
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main-thread receiver for a parsed page: it updates entiitys and builds a fresh claim-log
	 * adapter from that page's log list.
	 */
	class HongBao_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			entiitys = (HongBaoModel) b.getSerializable("entity");
			baoUserAdapter = new HongBaoUserAdapter(HongbaoActivity.this, List_user);
			baoUserAdapter.setBaoUserModels(entiitys.getBaoUserModels());
			// Pages are rebuilt whenever PageIndex is 1, including reloads after a grab or a swipe
			// back to the first page, which replaces views and the pager adapter.
			if (PageIndex == 1) {
				initDate();
			}
			// 这里有赋值的操作
			Updatetitle(PageIndex - 1);
			List_user.setAdapter(baoUserAdapter);
			
		}
	}

	/**
	 * Fills the page's message and sender texts plus the shared total and remaining counters, then
	 * fetches the sender logo in the background.
	 */
	private void Updatetitle(int position) {
		View view = views.get(position);
		TextView Txt_msg = (TextView) view.findViewById(R.id.Txt_msg);
		Txt_msg.setText(entiitys.getMsg());
		TextView Txt_bizname = (TextView) view.findViewById(R.id.Txt_bizname);
		Txt_bizname.setText("来自" + entiitys.getBizname());
		Txt_totle.setText(entiitys.getCounttotal() + "个");
		Txt_remain.setText(entiitys.getCountremain() + "个");
		// feature_earn_sep is shared, so HttpHandler puts the logo into whichever page view this
		// field holds when the image arrives.
		feature_earn_sep = (CircleImageView) view.findViewById(R.id.feature_earn_sep);
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = loadImageFromUrl(entiitys.getBizlogo());
					Message msg = new Message();
					msg.obj = bitmap;
					Log.d(TAG, bitmap + "");
					mHttpHandler.sendMessage(msg);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		baoUserAdapter.notifyDataSetChanged();
	}

	class HttpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bitmap = (Bitmap) msg.obj;
			feature_earn_sep.setImageBitmap(bitmap);
		}
	}

	/**
	 * Handles the claim reply: it closes the dialog, shows the server message and reloads the
	 * current page so the remaining count and the log list refresh.
	 */
	class hongbaoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myDialog.dismiss();
			String s = (String) msg.obj;
			toast(s);
			new Thread(new Runnable() {
				public void run() {
					UpDate(ReturnURL(PageIndex));
				}
			}).start();
			recLen = 3;
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, position + "");
		// Maps the 0-based pager position to the 1-based server page; swiping to position 2
		// requests pageindex=3, and the result fills views.get(2).
		PageIndex = position + 1;
		Log.d(TAG, ReturnURL(PageIndex));
		new Thread(new Runnable() {
			public void run() {
				UpDate(ReturnURL(PageIndex));
			}
		}).start();
	}

}
