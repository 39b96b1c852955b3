/*
 * Shows one exchangeable product, lets the user choose a quantity and an optional attribute in a
 * popup, and passes the order details to the next screen. onCreate reads the product id from the
 * launching intent and starts InitTask, which fetches the detail JSON, builds model and seeds the
 * cur* fields and the views. onResume starts InitCountTask to refresh userValidPoint. Tapping the
 * exchange button runs duihuan, which opens the popup; the plus and minus buttons change num and
 * recheck it through checkSet. OK builds an 11-item list that InitExchangeCheckTask extends to 19
 * items after a server check. model stays null until a load succeeds, so most handlers test it
 * first.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.ExchangeDetailModel;
import com.sellatec.usersapp.model.HomeViewFlowModel;
import com.sellatec.usersapp.service.webViewClient;
import com.sellatec.usersapp.view.CustomDialog;
import com.sellatec.usersapp.view.ImageCycleView;
import com.sellatec.usersapp.view.MyScrollView;
import com.sellatec.usersapp.view.PagerScrollView;
import com.sellatec.usersapp.view.ProgressWebView;
import com.sellatec.usersapp.view.ScrollViewContainer;
import com.sellatec.usersapp.view.SingleSelectCheckBoxs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Consume_Exchange_DetailActivity extends baseActivity implements
		MyScrollView.OnScrollListener,OnClickListener {
	/**
	 * Extra key for a plain product id. PARAMS_PROINFO is a string-list extra whose index 0 is the
	 * id and index 1 the title; when present it takes priority over PARAMS_PROID.
	 */
	public static String PARAMS_PROID = "proid";
	public static String PARAMS_PROINFO = "proinfo";
	public static String LOGTAG = "Consume_Exchange_DetailActivity";
	private TextView mTitleTv;
	private View popView;
	private TextView tv_point;
	private TextView pop_exchange_title;
	private EditText pop_exchange_num;
	private TextView txt_Zfb;
	private ImageView Img_zhibubao_icon, Img_jia_icon;
	private PopupWindow popupWindow_exchange;
	private LinearLayout layout_float_info;
	private ScrollView layout_attribute;
	private ProgressWebView webview_magazine;
	WebSettings settings;
	private ImageView iv_exchange_img, Img_shenghe;
	private TextView right_title, tv_commenttitle, tv_commentsubtitle;
	private ImageView right_img;
	private RelativeLayout layout_comment;
	private PagerScrollView layout_details_scroll;

	// 自定义组件
	private Button Btn_toTop;
	private ScrollViewContainer Scroll_container;
	private ImageCycleView home_ad_view;

	RelativeLayout layout_exchange_bizinfo;
	RelativeLayout layout_exchange_recommend;
	RelativeLayout layout_exchange_content;
	RelativeLayout layout_phone;

	TextView tv_exchange_bizname;
	TextView tv_exchange_biztel;
	TextView tv_exchange_recommend_content;
	TextView tv_exchange_content;
	TextView tv_needpoint;
	TextView tv_needZFB;
	TextView tv_stock_changed;
	TextView tv_stock_remain;
	TextView tv_exchange;
	

	/**
	 * Product id sent to the detail request. It starts empty, may be replaced from the intent, and
	 * is overwritten by the "id" the server returns.
	 */
	private String getproid = "";
	private ArrayList<String> getproinfo = null;
	/**
	 * Null until InitTask receives a response with status "1". The popup buttons can only be
	 * reached after duihuan, which runs only once model is set.
	 */
	ExchangeDetailModel model = null;
	/**
	 * Carousel entries rebuilt on every successful load; the list is cleared first so repeated
	 * loads do not pile up entries.
	 */
	ArrayList<HomeViewFlowModel> viewflowitemList = new ArrayList<HomeViewFlowModel>();

	// ///////////////////////////////////////////
	private long userValidPoint = 0;
	/**
	 * 0 means no attribute is chosen. The OK button refuses to continue while the product has
	 * attributes and this is still 0.
	 */
	private int curAattributeId = 0;
	private String curAattributeName = "";

	private String pagesurl="";
	String[] arrPagesUrl;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_exchange_detail);
		
		initViews();

		// Either lookup can give null when the extra is missing. The list form overrides the id
		// below.
		getproid = getIntentValue(PARAMS_PROID);
		getproinfo = getIntentListValue(PARAMS_PROINFO);
		
		// The list needs at least two elements here: index 0 is the id and index 1 the title bar
		// text.
		if (getproinfo != null) {
			getproid = getproinfo.get(0);
			mTitleTv.setText(getproinfo.get(1));
		}

		// doInBackground reads getproid when it runs, so the id must be settled before this call.
		new InitTask().execute();
	}

	private SingleSelectCheckBoxs ssc_attribute;
	private Map<Integer, String> mColorData;

	void initViews() {
		Img_shenghe = (ImageView) findViewById(R.id.Img_shenghe);
		Img_shenghe.setOnClickListener(this);
		
		right_title = ((TextView) findViewById(R.id.right_title));
		right_title.setOnClickListener(this);
		right_img = ((ImageView) findViewById(R.id.right_img));
		right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);

		home_ad_view = (ImageCycleView) this.findViewById(R.id.home_ad_view);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		layout_float_info = (LinearLayout) findViewById(R.id.layout_float_info);
		iv_exchange_img = (ImageView) this.findViewById(R.id.iv_exchange_img);
		layout_details_scroll = (PagerScrollView) findViewById(R.id.layout_details_scroll);

		webview_magazine = (ProgressWebView)this.findViewById(R.id.webview_magazine);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);

		// 自定义组件
		Btn_toTop = (Button) this.findViewById(R.id.Btn_toTop);
		// Resets both the outer container and the inner scroll view, then hides the button until
		// the container shows it again.
		Btn_toTop.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Scroll_container.backToTop();
				layout_details_scroll.scrollTo(0, 0);
				Btn_toTop.setVisibility(View.GONE);
			}
		});
		layout_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model == null) return;
				Intent intent = new Intent(
						Consume_Exchange_DetailActivity.this,
						Consume_Exchange_Comment_ListActivity.class);
				intent
						.putExtra(
								Consume_Exchange_Comment_ListActivity.PARAMS_BIZID,
								model.id);
				intent
						.putExtra(
								Consume_Exchange_Comment_ListActivity.PARAMS_BIZNAME,
								model.title);
				startActivity(intent);
			}
		});

		Scroll_container = (ScrollViewContainer) this
				.findViewById(R.id.Scroll_container);

		// When the container reports state 0 and the detail is loaded, ablumslist is split on '|'
		// and each URL is loaded in turn into the web view, with its settings applied again each
		// time. The button is shown only in that state. Both branches return false, so the
		// container still gets the touch.
		Scroll_container.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (Scroll_container.getState() == 0 && model != null) {
					pagesurl=model.ablumslist;
					
					// split takes a regex, so the pipe must be escaped; an unescaped "|" matches
					// the empty string and would split between every character. Example: "u1|u2"
					// gives two URLs.
					arrPagesUrl=pagesurl.split("\\|");
					for(int i=0;i<arrPagesUrl.length;i++)
					{
					settings = webview_magazine.getSettings();
					settings.setDefaultTextEncodingName("utf-8");
					settings.setSupportZoom(false);
					settings.setJavaScriptEnabled(true); 
					settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
					webview_magazine.setWebViewClient(new webViewClient(getApplicationContext())); 
					webview_magazine.loadUrl(arrPagesUrl[i]);
					}
					
					Btn_toTop.setVisibility(View.VISIBLE);
					return false;
				} else {
					Btn_toTop.setVisibility(View.GONE);
					return false;
				}
			}

		});

		layout_exchange_bizinfo = (RelativeLayout) findViewById(R.id.layout_exchange_bizinfo);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		layout_exchange_recommend = (RelativeLayout) findViewById(R.id.layout_exchange_recommend);
		layout_exchange_content = (RelativeLayout) findViewById(R.id.layout_exchange_content);

		tv_needpoint = (TextView) this.findViewById(R.id.tv_needpoint);
		tv_needZFB = (TextView) this.findViewById(R.id.tv_needZFB);
		tv_commenttitle = (TextView) this.findViewById(R.id.tv_commenttitle);
		tv_commentsubtitle = (TextView) this
				.findViewById(R.id.tv_commentsubtitle);
		tv_stock_changed = (TextView) this.findViewById(R.id.tv_stock_changed);
		tv_stock_remain = (TextView) this.findViewById(R.id.tv_stock_remain);
		tv_exchange = (TextView) this.findViewById(R.id.tv_exchange);
		tv_exchange_bizname = (TextView) this
				.findViewById(R.id.tv_exchange_bizname);
		tv_exchange_biztel = (TextView) this
				.findViewById(R.id.tv_exchange_biztel);
		tv_exchange_recommend_content = (TextView) this
				.findViewById(R.id.tv_exchange_recommend_content);
		tv_exchange_content = (TextView) this
				.findViewById(R.id.tv_exchange_content);

		layout_exchange_bizinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model == null) return;
				Intent intent = new Intent(
						Consume_Exchange_DetailActivity.this,
						Consume_Biz_DetailActivity.class);
				// The business page receives only the biz tag, under the key "tag".
				intent.putExtra("tag", model.biztag);
				startActivity(intent);
			}
		});

		layout_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model == null) return;
				Utils.tel(getApplicationContext(), model.biztel);
			}
		});
		layout_exchange_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture page opens only when the album list is non-empty. It receives the
				// whole pipe-separated string, not the split array.
				if (model != null && model.ablumslist.length() > 0) {
					Intent intent = new Intent(
							Consume_Exchange_DetailActivity.this,
							Consume_Exchange_PicShowActivity.class);
					intent
							.putExtra(
									Consume_Exchange_PicShowActivity.PARAMS_PAGESURL,
									model.ablumslist);
					intent
							.putExtra(
									Consume_Exchange_PicShowActivity.PARAMS_PAGETITLE,
									model.title);
					startActivity(intent);
				}
			}
		});
		tv_exchange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked on every tap. Without a login the user is signed out and this
				// screen closes; otherwise the popup opens only once model is loaded.
				if (!Utils.IsLogin(getApplicationContext())) {
					toast("找不到您的登录信息，请重新登录");
					try {
						Utils.UserExit(Consume_Exchange_DetailActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					finish();
				} else if (model != null) {
					duihuan();
				}
			}
		});

		// The popup view is inflated once and reused for every exchange. Its fields are filled
		// again each time duihuan runs.
		popView = LayoutInflater.from(this).inflate(
				R.layout.pop_score_duihuan, null);
		popupWindow_exchange = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow_exchange.setBackgroundDrawable(dw);
		popupWindow_exchange.setAnimationStyle(0);
		popupWindow_exchange.setFocusable(true);
		// Lets the quantity EditText bring up the soft keyboard, and resizes the popup so the
		// keyboard does not cover it.
		popupWindow_exchange.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_exchange.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置监听
		popView.findViewById(R.id.pop_exchange_btn_ok)
				.setOnClickListener(this);
		popView.findViewById(R.id.pop_exchange_close).setOnClickListener(this);
		popView.findViewById(R.id.pop_exchange_left).setOnClickListener(this);
		popView.findViewById(R.id.pop_exchange_right).setOnClickListener(this);

		// 获取组件
		tv_point = (TextView) popView.findViewById(R.id.tv_point);
		pop_exchange_title = (TextView) popView
				.findViewById(R.id.pop_exchange_title);
		txt_Zfb = (TextView) popView.findViewById(R.id.txt_Zfb);
		Img_zhibubao_icon = (ImageView) popView
				.findViewById(R.id.Img_zhibubao_icon);
		Img_jia_icon = (ImageView) popView.findViewById(R.id.Img_jia_icon);
		layout_attribute = (ScrollView) popView
				.findViewById(R.id.layout_attribute);

		pop_exchange_num = (EditText) popView
				.findViewById(R.id.pop_exchange_num);
		ssc_attribute = (SingleSelectCheckBoxs) popView
				.findViewById(R.id.ssc_attribute);

		// Attribute choices update the cur* values through OnSSChkClickEvent.
		ssc_attribute.setOnSelectListener(new OnSSChkClickEvent());

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the order screen, so the available
		// points stay current.
		new InitCountTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_img:
			// Sharing is ignored until the detail has loaded.
			if (model == null) {
				break;
			}
			Utils.shareMsg(Consume_Exchange_DetailActivity.this, model.title,
					model.zhaiyao, model.linkurl, model.pic);
			break;
		case R.id.right_title:
			// The dialog text includes the current admin label, and confirming sends the toggle
			// request through AdminCheckTask.
			CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
					Consume_Exchange_DetailActivity.this);
			customBuilder1.setMessage("确认此物品" + right_title.getText().toString()
					+ "么");
			customBuilder1.setPositiveButton(R.string.confirmtext,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new AdminCheckTask().execute();
							dialog.dismiss();
						}
					});
			customBuilder1.setNegativeButton(R.string.canceltext,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			customBuilder1.create().show();
			break;
		case R.id.pop_exchange_close:
			// Closing only dismisses the popup. num and the attribute choice are kept until
			// duihuan resets num.
			enable(popupWindow_exchange, true);
			break;
		case R.id.pop_exchange_btn_ok:
			// Fixed positions that the order screen reads by index. Index 3 is the current stock
			// and index 4 the point total shown in the popup, not the unit price.
			// InitExchangeCheckTask appends indexes 11 to 18.
			ArrayList<String> proinfoArrayList = new ArrayList<String>();
			proinfoArrayList.add(0, model.id);// id---proid --------- 0
			proinfoArrayList.add(1, pop_exchange_num.getText().toString()); // pro_num-----------1
			proinfoArrayList.add(2, model.title); // pro_title ------------2
			proinfoArrayList.add(3, curStock + ""); // pro_stock ----------3
			proinfoArrayList.add(4, tv_point.getText().toString()); // pro_point------------------4
			proinfoArrayList.add(5, userValidPoint + "");// user_point----------5
			proinfoArrayList.add(6, model.method);// method---------------6
			proinfoArrayList.add(7, model.unite);// unite------------7
			proinfoArrayList.add(8, model.getaddress);// getaddress------------8
			proinfoArrayList.add(9, curAattributeId + "");// sizeid------------9
			proinfoArrayList.add(10, curAattributeName);// sizename----------10

			// A product with attributes needs one chosen. Otherwise the popup is dismissed and the
			// quantity is checked on the server.
			if (model.attributelist.length() > 0 && curAattributeId == 0) {
				toast("请选择商品属性");
			} else {
				enable(popupWindow_exchange, true);
				// 进行数量判断
				new InitExchangeCheckTask(proinfoArrayList).execute(model.id);
			}
			break;
		case R.id.pop_exchange_left:
			// Minus button: num never drops below 1. Example: curPoint 20, curPrice "5.5", num 3
			// gives num 2, points 40 and cash 11.0. At num 1 it stays 1 with single-unit totals.
			long _num = curPoint * num;
			double _num3 = Double.parseDouble(curPrice) * num;
			Log.d(LOGTAG, "" + _num3);
			if (num > 1) {
				pop_exchange_num.setText("" + (--num));
				_num = curPoint * num;
				_num3 = Double.parseDouble(curPrice) * num;
			} else {
				pop_exchange_num.setText("" + 1);
				_num = curPoint * 1;
				_num3 = Double.parseDouble(curPrice) * 1;
			}
			tv_point.setText("" + _num);
			txt_Zfb.setText("" + Double.parseDouble(curPrice) * num);
			pop_exchange_num.setCursorVisible(false);
			// Stock is read from the popup's valid-count text and the limit from its limit text.
			// Integer.parseInt throws if either holds non-digits.
			checkSet(
					pop_exchange_num,
					((TextView) popView.findViewById(R.id.tv_validcount))
							.getText().toString(),
					_num,
					_num3,
					Integer.parseInt(((TextView) popView
							.findViewById(R.id.tv_changelimit_count)).getText()
							.toString()));
			break;
		case R.id.pop_exchange_right:
			// Plus button: num is increased first and checkSet steps it back by one if a limit is
			// exceeded. Example: stock 5 and num 5 give 6, then checkSet restores 5 and disables
			// plus.
			pop_exchange_num.setText("" + (++num));
			pop_exchange_num.setCursorVisible(false);
			long _num1 = curPoint * num;
			double _num2 = Double.parseDouble(curPrice) * num;
			checkSet(
					pop_exchange_num,
					((TextView) popView.findViewById(R.id.tv_validcount))
							.getText().toString(),
					_num1,
					_num2,
					Integer.parseInt(((TextView) popView
							.findViewById(R.id.tv_changelimit_count)).getText()
							.toString()));
			break;
		default:
			break;
		}
	}

	// 校验兑换数量是否超出可用点数、库存和限兑数量
	protected void checkSet(TextView exchangeNum, String stock, long payPoint,
			double payZFB, int changelitmit) {
		// thisNum is the quantity as shown when the call starts. Every rollback below writes
		// thisNum - 1 to both the field and num, so one step undoes exactly one plus press.
		int thisNum = Integer.parseInt(exchangeNum.getText().toString());
		ImageButton btnRight = (ImageButton) popView
				.findViewById(R.id.pop_exchange_right);

		boolean payflag = true, stockflag = true, limitflag = true;

		// Points are checked only when updateinput is not "1". Example: 100 available, curPoint
		// 30, quantity 4 gives 120 > 100, so the quantity falls back to 3 and plus is disabled.
		if (!model.updateinput.equals("1")) {
			if (payPoint > userValidPoint) {
				toast(getString(R.string.unite_point) + "支出超出您的可用数量了");
				exchangeNum.setText("" + (thisNum - 1));
				num = thisNum - 1;
				btnRight.setEnabled(false);
				payflag = false;
			} else {
				btnRight.setEnabled(true);
			}
		}

		// Compares the quantity before any rollback with stock. The else branch re-enables plus,
		// which can undo the disabling done by the point check above.
		if (thisNum > Integer.parseInt(stock)) {
			toast("兑换数量超出可用库存量了");
			exchangeNum.setText("" + (thisNum - 1));
			num = thisNum - 1;
			btnRight.setEnabled(false);
		} else {
			btnRight.setEnabled(true);
			// A limit of 0 means unlimited. Going over the limit returns early, so the totals are
			// not updated.
			if (changelitmit > 0) {
				if (thisNum > changelitmit) {
					toast("兑换数量超出限兑数量了");
					exchangeNum.setText("" + (thisNum - 1));
					num = thisNum - 1;
					btnRight.setEnabled(false);
					return;
				} else {
					btnRight.setEnabled(true);
				}
			}

			// The totals are written only when the point check passed. Otherwise the totals keep
			// the text they had before this call.
			if (payflag && stockflag && limitflag) {
				tv_point.setText("" + payPoint);
				txt_Zfb.setText("" + payZFB);
			}
		}
	}

	/**
	 * Applies a chosen attribute: it replaces the id, name, unit points, stock and changed count
	 * with that entry's values and refreshes the popup texts. curPrice is not changed.
	 */
	private class OnSSChkClickEvent implements
			SingleSelectCheckBoxs.OnSelectListener {
		@Override
		public void onSelect(int position) {
			curAattributeId = 0; // 取消勾选（position为-1）时不再留着上次的属性
			try {
				// For position -1, getJSONObject throws JSONException. It is caught, so
				// curAattributeId stays 0 and the other cur values keep their previous values.
				JSONObject object = model.attributelist.getJSONObject(position);
				curAattributeId = object.getInt("id");
				curAattributeName = object.getString("title");
				curPoint = object.getInt("point");
				curStock = object.getInt("stock");
				Log.d(LOGTAG, "" + object.getInt("cashpay"));
				Log.d(LOGTAG, "" + object.getInt("point"));
				curChangedCount = object.getInt("changedcount"); // 已兑数量

				((TextView) popView.findViewById(R.id.tv_validcount))
						.setText("" + curStock);
				((TextView) popView.findViewById(R.id.tv_changedcount))
						.setText("" + curChangedCount);

				tv_point.setText("" + curPoint);
				txt_Zfb.setText("" + curPrice);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * num is the quantity in the popup. curPrice is the cash price text from the detail, parsed
	 * with Double.parseDouble by the plus and minus buttons. curPoint, curStock and
	 * curChangedCount come from the detail and are replaced by attribute choices.
	 */
	private long num;
	private String curPrice = "";
	private int curPoint = 0, curStock = 0, curChangedCount = 0;

	@SuppressLint("UseSparseArrays")
	public void duihuan() {
		if (curStock <= 0) {
			toast("库存不足，无法兑换");
			enable(popupWindow_exchange, true);
		} else {
			Log.d(LOGTAG, "havetao=" + model.havetao);
			if (!model.updateinput.equals("1") && curPoint > userValidPoint) {
				toast("您的铜板数不够哦，继续努力");
				enable(popupWindow_exchange, true);
			} else {
				// Each opening starts from quantity 1 with single-unit totals and re-enables the
				// plus button.
				num = 1;
				pop_exchange_num.setText(num + "");
				pop_exchange_num.setCursorVisible(false);
				tv_point.setText("" + curPoint);
				txt_Zfb.setText("" + curPrice);

				((TextView) popView.findViewById(R.id.tv_title))
						.setText(model.title);
				((TextView) popView.findViewById(R.id.tv_subtitle))
						.setText(model.subtitle);
				((TextView) popView.findViewById(R.id.tv_validcount))
						.setText("" + curStock);
				((TextView) popView.findViewById(R.id.tv_changedcount))
						.setText("" + curChangedCount);

				((ImageButton) popView.findViewById(R.id.pop_exchange_right))
						.setEnabled(true);
				((TextView) popView.findViewById(R.id.tv_changelimit_count))
						.setText(model.changelitmit);

				// changelitmit must be an integer string. The limit row is shown only for a
				// positive limit, since 0 means unlimited.
				if (Integer.parseInt(model.changelitmit) > 0) {
					((LinearLayout) popView.findViewById(R.id.layout_changelimit))
							.setVisibility(View.VISIBLE);
					((TextView) popView.findViewById(R.id.tv_prounite))
							.setText(model.unite);
				} else {
					((LinearLayout) popView.findViewById(R.id.layout_changelimit))
							.setVisibility(View.GONE);
				}

				// Flag fields compare with the string "1" (istag, method) or "0" (havetao), so any
				// other value takes the else branch.
				if (model.istag.equals("1")) {
					((TextView) popView.findViewById(R.id.tv_taguser))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) popView.findViewById(R.id.tv_taguser))
							.setVisibility(View.GONE);
				}

				if (model.method.equals("1")) {
					((TextView) popView.findViewById(R.id.tv_getmethod))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) popView.findViewById(R.id.tv_getmethod))
							.setVisibility(View.GONE);
				}

				Log.d(LOGTAG, model.havetao);

				if (model.havetao.equals("0")) {
					txt_Zfb.setVisibility(View.GONE);
					Img_zhibubao_icon.setVisibility(View.GONE);
					Img_jia_icon.setVisibility(View.GONE);
				} else {
					txt_Zfb.setVisibility(View.VISIBLE);
					Img_zhibubao_icon.setVisibility(View.VISIBLE);
					Img_zhibubao_icon.setVisibility(View.VISIBLE);
				}

				// The product picture is reloaded each time the popup opens.
				new ImageLoader(getApplicationContext()).loadImage(model.pic,
						(ImageView) popView.findViewById(R.id.img_titlepic));
				enable(popupWindow_exchange, false);

			}
		}
	}

	/**
	 * true dismisses the popup and false shows it anchored below the title bar.
	 */
	private void enable(PopupWindow popupWindow, boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(findViewById(R.id.title_bar));
		}
	}

	@Override
	public void onScroll(int scrollY) {
		if (scrollY >= iv_exchange_img.getHeight()) {
			layout_float_info.setVisibility(View.VISIBLE);
		} else {
			layout_float_info.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the admin toggle for model.id. IO and JSON errors are swallowed and give null, which
	 * onPostExecute ignores without any message.
	 */
	@SuppressLint("NewApi")
	class AdminCheckTask extends AsyncTask<Integer, Void, JSONObject> {
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject object = null;
			try {
				object = ApiHelper.ExchangeAdmincheck(
						getApplicationContext(), model.id);
			} catch (IOException | JSONException e) {

			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getString("status").equals("1")) {
						// The new state is read from the label's current text, so it must match
						// exactly the strings InitTask sets. On success the label flips and the
						// icon is shown or hidden to match.
						if (right_title.getText().toString().equals("审核")) {
							right_title.setText("撤审");
							Img_shenghe.setVisibility(View.GONE);
						} else {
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

	/**
	 * Fetches the user's point total. A null result or a status other than "1" leaves
	 * userValidPoint unchanged.
	 */
	@SuppressLint("NewApi")
	class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject object = null;
			try {
				object = ApiHelper
						.GetUserAmountCount(getApplicationContext());
			} catch (IOException | JSONException e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("status").equals("1")) {
						// Only JSONException is caught here, so a pointcount that is not a whole
						// number throws from Long.parseLong.
						userValidPoint = Long.parseLong(result
								.getString("pointcount"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The progress dialog starts in the constructor, on the UI thread. onPostExecute stops it
	 * first, so it closes on failure as well.
	 */
	class InitTask extends AsyncTask<String, Void, JSONObject> {
		public InitTask() {
			startProgressDialog(Consume_Exchange_DetailActivity.this);
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Any of the three exceptions gives null, and then nothing is displayed and model
			// stays null.
			try {
				JSONObject object = ApiHelper.ExchangeDetail(getApplicationContext(),
						getproid);
				return object;
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("UseSparseArrays")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			stopProgressDialog();

			try {
				if (result != null) {
					if (result.getString("status").equals("1")) {
						// The server's id replaces the requested one for later requests.
						getproid = result.getString("id");
						model = new ExchangeDetailModel();
						model.bizname = result.getString("bizname"); // 主体
						model.biztag = result.getString("biztag"); // 主体tag
						model.biztel = result.getString("biztel"); // 电话
						model.ablumslist = result.getString("ablumslist"); // 页面地址

						model.id = result.getString("id");
						model.title = result.getString("title");
						model.subtitle = result.getString("subtitle");
						model.zhaiyao = result.getString("zhaiyao");
						model.linkurl = result.getString("linkurl");
						model.pic = result.getString("pic");
						model.bannerpic = result.getString("bannerpic");
						model.point = result.getString("point");

						model.cashpay = result.getString("cashpay");
						model.addtime = result.getString("addtime");
						model.changedcount = result.getString("changedcount"); // 已兑数量
						model.validCount = result.getString("validCount"); // 可兑数量
						model.method = result.getString("method"); // 是否上门自提
						model.getaddress = result.getString("getaddress"); // 自提地址
						model.stock = result.getString("stock"); // 库存数量
						model.unite = result.getString("unite"); // 单位
						model.changelitmit = result.getString("changelitmit"); // 限兑数量
																				// 0为不限量
						model.istag = result.getString("istag"); // 仅仅限Tag包含的人领取
						model.updateinput = result.getString("updateinput");
						// getString and getJSONArray throw JSONException for a missing key. The
						// catch below then leaves the views partly filled, while model is already
						// non-null.
						model.attributelist = result.getJSONArray("attributelist");

						model.havetao = result.getString("havetao"); // 是否需要淘宝
						model.pageadmin = result.getString("pageadmin"); // 是否显示管理
																			// 1是
																			// 0否
						model.prostatus = result.getString("prostatus"); // 商品的状态

						model.commenttips = result.getString("commenttips");
						model.commentcount = result.getString("commentcount");
						model.commentlist = result.getString("commentlist");

						// 广告图
						JSONArray jarray = result.getJSONArray("bannerpiclist");
						// Each carousel entry takes only its "albums" picture. The link, title and
						// content are left empty.
						viewflowitemList.clear();

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ob = jarray.getJSONObject(i);
							HomeViewFlowModel bd = new HomeViewFlowModel();
							bd.adpic = ob.getString("albums");
							bd.adurl = "";
							bd.adtitle = "";
							bd.adcontent = "";
							viewflowitemList.add(bd);
						}

						if (!Utils.isNull(model.bannerpic)) {
							iv_exchange_img.setVisibility(View.VISIBLE);
							new ImageLoader(getApplicationContext())
									.loadImage(model.bannerpic,
											iv_exchange_img);
						} else {
							iv_exchange_img.setVisibility(View.GONE);
						}

						// This overrides the bannerpic decision above. A non-empty carousel hides
						// the single image, and an empty one shows the image even when bannerpic
						// was blank. Example: two entries show the carousel and hide the image.
						if (viewflowitemList.size() > 0) {
							home_ad_view.setVisibility(View.VISIBLE);
							iv_exchange_img.setVisibility(View.GONE);
							home_ad_view.setImageResources(viewflowitemList,
									null);
						} else {
							iv_exchange_img.setVisibility(View.VISIBLE);
							home_ad_view.setVisibility(View.GONE);
						}

						tv_commenttitle.setText(model.commenttips);
						// Compared as text, so only the exact string "0" shows the no-comments
						// message.
						if (!model.commentcount.equals("0")) {
							tv_commentsubtitle.setText(model.commentcount
									+ "评论");
						} else {
							tv_commentsubtitle.setText("还没有评论哦");
						}

						tv_needpoint.setText(model.point);
						if (model.havetao.equals("1")) {
							tv_needZFB.setVisibility(View.VISIBLE);
							tv_needZFB.setText(model.cashpay);
						} else {
							tv_needZFB.setVisibility(View.GONE);
						}
						// The cash price is kept as text and parsed only when the quantity
						// changes.
						curPrice = result.getString("cashpay");

						tv_stock_changed.setText(model.changedcount);
						tv_stock_remain.setText(model.validCount);
						// These values come back as strings and are parsed here. A non-integer
						// throws NumberFormatException, which the JSONException catch does not
						// handle.
						curPoint = Integer.parseInt(model.point);
						curStock = Integer.parseInt(model.stock);
						curChangedCount = Integer.parseInt(model.changedcount);
						// Each load clears any earlier attribute choice.
						curAattributeId = 0;

						if (model.attributelist != null
								&& model.attributelist.length() > 0) {

							// Keys are the array indexes, which lets onSelect read the same entry
							// back from attributelist by position.
							mColorData = new HashMap<Integer, String>();
							for (int i = 0; i < model.attributelist.length(); i++) {
								JSONObject ob = model.attributelist
										.getJSONObject(i);
								mColorData.put(i, ob.getString("title"));
							}

							ssc_attribute.setData(mColorData);

							layout_attribute.setVisibility(View.VISIBLE);
						} else {
							layout_attribute.setVisibility(View.GONE);
						}

						// 推荐语
						if (!Utils.isNull(model.subtitle)) {
							layout_exchange_recommend
									.setVisibility(View.VISIBLE);
							tv_exchange_recommend_content
									.setText(model.subtitle);
						} else {
							layout_exchange_recommend.setVisibility(View.GONE);
						}

						// The summary is shown as HTML markup, not plain text.
						tv_exchange_content.setText(Html.fromHtml(model.zhaiyao));

						// The business block needs a biz tag, and its phone row also needs a phone
						// number.
						if (!Utils.isNull(model.biztag)) {
							layout_exchange_bizinfo.setVisibility(View.VISIBLE);
							tv_exchange_bizname.setText(model.bizname);
							if (!Utils.isNull(model.biztel)) {
								layout_phone.setVisibility(View.VISIBLE);
								tv_exchange_biztel.setText(model.biztel);
							} else {
								layout_phone.setVisibility(View.GONE);
							}
						} else {
							layout_exchange_bizinfo.setVisibility(View.GONE);
							layout_phone.setVisibility(View.GONE);
						}

						// Admin controls appear only when pageadmin is "1". A positive prostatus
						// shows the icon with the first label, otherwise the other label.
						// AdminCheckTask relies on these two texts.
						if (model.pageadmin.equals("1")) {
							right_title.setVisibility(View.VISIBLE);
							if (Integer.parseInt(model.prostatus) > 0) {
								Img_shenghe.setVisibility(View.VISIBLE);
								right_title.setText("审核");
							} else {
								Img_shenghe.setVisibility(View.GONE);
								right_title.setText("撤审");
							}
						} else {
							Img_shenghe.setVisibility(View.GONE);
						}
					} else {
						toast(result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Confirms the quantity on the server, then opens the order screen with the full item list.
	 * The progress dialog starts in the constructor.
	 */
	@SuppressLint("NewApi")
	class InitExchangeCheckTask extends
			AsyncTask<String, Void, JSONObject> {
		ArrayList<String> proinfoArrayList = null;

		public InitExchangeCheckTask(ArrayList<String> _proinfoArrayList) {
			startProgressDialog(Consume_Exchange_DetailActivity.this);
			proinfoArrayList = _proinfoArrayList;
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject object = null;
			try {
				Log.d(LOGTAG, param[0]);
				// The quantity is read from the popup field when the request runs, so it sends the
				// number the user last saw.
				object = ApiHelper.ExchangeCheck(getApplicationContext(), param[0], pop_exchange_num.getText().toString().trim());
			} catch (IOException | JSONException e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();
			Log.d(LOGTAG, result + "");
			try {
				if (result != null) {
					String status = result.getString("status");
					Log.d(LOGTAG, result + "");
					if (status.equals("1")) {
						// add(11, ...) requires the list to hold exactly the 11 items built in
						// onClick; otherwise it throws IndexOutOfBoundsException. Indexes 11 to 18
						// hold the point and cash totals, the two payment flags, the password
						// flag, updateinput, the title bar text and backpoint.
						proinfoArrayList.add(11, result.getString("zongjiaPoint")); // 总计C点
						proinfoArrayList.add(12, result.getString("zongjia"));// 总计金额
						proinfoArrayList.add(13, result.getString("tb")); // 是否支持C点
						proinfoArrayList.add(14, result.getString("zfb")); // 是否支持支付宝
						proinfoArrayList.add(15, result.getString("isZfbPassword") ); // 是否支持输入支付宝密码
						proinfoArrayList.add(16, result.getString("updateinput")); // 是否可以输入
						proinfoArrayList.add(17,mTitleTv.getText().toString().trim());
						proinfoArrayList.add(18,result.getString("backpoint"));

						// The order screen gets the list under its PARAMS_PROINFO key, plus
						// ISWHATPAGE "1".
						Intent intent = new Intent(Consume_Exchange_DetailActivity.this, Consume_Biz_Comment_Post_activity.class);
						intent.putStringArrayListExtra(Consume_Biz_Comment_Post_activity.PARAMS_PROINFO, proinfoArrayList);
						intent.putExtra("ISWHATPAGE", "1");
						startActivity(intent);
					} else {
						toast(result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns null when the intent has no extras. Bundle.getString also gives null when the key is
	 * missing.
	 */
	private String getIntentValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getString(paramName) : null;
	}

	/**
	 * Same lookup for a string-list extra. Null makes onCreate keep the plain id.
	 */
	private ArrayList<String> getIntentListValue(String paramName) {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getStringArrayList(paramName) : null;
	}
}
