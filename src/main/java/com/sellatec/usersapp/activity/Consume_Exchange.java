/*
 * Runs the points-exchange home screen. onCreate wires up a search bar and the category and
 * product views, then starts InitDataTask, which fetches the exchange index in the background. Its
 * onPostExecute fills the featured tiles (setClassData) and the product rows (setTopListData),
 * then starts InitcategoryTask, which builds ViewPager pages of eight cells from allClassList.
 * Search shares mOriginalValues, the list that autoadapter shows: it holds either the saved
 * history from the "search_history" preferences or the typed text followed by server suggestions.
 * The flag field records whether the search overlay is closed (true) or open (false), and onResume
 * resets it to closed and rebuilds the category pages.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.AutoAdapter;
import com.sellatec.usersapp.adapter.CommonPageAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.HomeViewFlowModel;
import com.sellatec.usersapp.model.allClassModel;
import com.sellatec.usersapp.model.searchModel;
import com.sellatec.usersapp.view.ImageCycleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * typeface, toast, startProgressDialog and stopProgressDialog are used below but not declared
 * here, so they come from baseActivity.
 */
public class Consume_Exchange extends baseActivity{
	/**
	 * Number of category pages, set by InitcategoryTask as ceil(categories / 8). initDots and the
	 * page-change listener both read it.
	 */
	private int pageCount = 0;//一共多少页
	/**
	 * Result of the last split of the saved history string. It has one placeholder element when
	 * nothing is saved.
	 */
	private String[] history_arr;//搜索记录
	private TextView mTitleTv;//标题
	private ViewPager viewpagerv;//分类页
	private ListView Se_list;//搜索列表
	private PopupWindow pop;
	private ImageView Img_sc_logo;//搜索图标
	private String[] history_arrid;//搜索记录id
	private AutoAdapter autoadapter;
	private View main_darkview;//遮罩层
	private EditText auto_Text;//搜索录入
	/**
	 * True while the search overlay is closed. The Img_sc_logo click toggles it; the mask click
	 * and onResume set it back to true.
	 */
	private boolean flag=true;//搜索icon点击控制
	/**
	 * Backing list of autoadapter. It is cleared and refilled in place, so the adapter only shows
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<searchModel> mOriginalValues=new ArrayList<searchModel>();
	/**
	 * Footer row of Se_list that holds the clear-history button. It is hidden with GONE plus a
	 * negative top padding equal to its own height.
	 */
	private View vd;//清楚搜索记录
	private long userValidPoint=0;
	LinearLayout LL_User_manager;
	LinearLayout layout_exchangeclass;//积分兑换分类布局
	RelativeLayout layout_exchangeclass_01;//积分兑换分类布局
	RelativeLayout layout_exchangeclass_02;//积分兑换分类布局
	RelativeLayout layout_exchangeclass_03;//积分兑换分类布局
	RelativeLayout layout_exchangeclass_04;//积分兑换分类布局
	
	TextView tv_exchange_more;//更多按钮
	TextView tv_exchangeclass_title_01;//积分兑换分类01标题
	TextView tv_exchangeclass_subtitle_01;//积分兑换分类01副标题
	TextView tv_exchangeclass_title_02;//积分兑换分类02标题
	TextView tv_exchangeclass_subtitle_02;//积分兑换分类02副标题
	TextView tv_exchangeclass_title_03;//积分兑换分类03标题
	TextView tv_exchangeclass_subtitle_03;//积分兑换分类03副标题
	TextView tv_exchangeclass_title_04;//积分兑换分类04标题
	TextView tv_exchangeclass_subtitle_04;//积分兑换分类04副标题
	
	ImageView iv_exchangeclass_01;//积分兑换分类图片01
	ImageView iv_exchangeclass_02;//积分兑换分类图片02
	ImageView iv_exchangeclass_03;//积分兑换分类图片03
	ImageView iv_exchangeclass_04;//积分兑换分类图片04
	
	
	
	LinearLayout layout_exchangecontent;//积分兑换内容栏
	
	ArrayList<HomeViewFlowModel> viewflowitemList;//滚动图内容
	ArrayList<allClassModel> allClassModels;
	List<View> views;
	
	
	/**
	 * Featured categories from the index response. setClassData reads at most entries 0 to 3.
	 */
	JSONArray fourList;//积分兑换4个分类
	JSONArray toplist;//积分兑换商品 
	/**
	 * Full category list from the index response. InitcategoryTask's doInBackground returns this
	 * field instead of fetching anything itself.
	 */
	JSONArray allClassList;
	
	CommonPageAdapter adapter = null;
	public static String LOGTAG=Consume_Exchange.class.getSimpleName();
	public Consume_Exchange() {
	}
	LayoutInflater inflater=null;
	/**
	 * One indicator image per page. The dot at currentIndex is the disabled one, which marks it as
	 * selected.
	 */
	private ImageView[] dots;
	/**
	 * Category click handlers on pages after the first also use currentIndex to turn a cell number
	 * into a list index.
	 */
	private int currentIndex;
	
	String id;
	private int isl;

	//焦点图点击
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// position indexes viewflowitemList. The URL is passed both as the link and as the
			// last argument, together with the picture and the content.
			String urlString = viewflowitemList.get(position).adurl;
			Utils.DoUrl(getApplicationContext(), urlString, "焦点图详情", viewflowitemList.get(position).adpic, viewflowitemList.get(position).adcontent, urlString);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_exchange);
		// Kept so InitcategoryTask can inflate its ViewPager pages.
		inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.function_exchange);
		
		auto_Text= (EditText) findViewById(R.id.auto_Text);
		auto_Text.addTextChangedListener(new EditChangedListener());
		
		main_darkview=findViewById(R.id.main_darkview);
		main_darkview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Img_sc_logo.setImageResource(R.drawable.search_icon);
				mTitleTv.setVisibility(View.VISIBLE);
				main_darkview.setVisibility(View.GONE);
				auto_Text.setVisibility(View.GONE);
				// Setting empty text fires afterTextChanged, which reloads the history into the
				// list while the list is hidden.
				auto_Text.setText("");
				Se_list.setVisibility(View.GONE);
				flag=true;
			}
		});
		
		// Inflated once and added as the list footer before the adapter is set. Both click paths
		// that clear history act on this same view.
		vd = ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.auto_text_layout_del, null);
		vd.findViewById(R.id.Txt_del).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Wipes the saved history and empties the list, then reloads the history.
						// After the wipe the reload yields only the placeholder row.
						cleanHistory();
						mOriginalValues.clear();
						autoadapter.notifyDataSetChanged();
						vd.setVisibility(View.GONE);
						// Collapses the footer: a footer 48 px high gets a top padding of -48.
						vd.setPadding(0, -(vd.getHeight()), 0, 0);
						//搜索记录
						SharedPreferences sp = getSharedPreferences(
								"search_history", Activity.MODE_PRIVATE);
						// The placeholder default means an empty history splits into one element.
						// A saved value "tea,shoes," splits into ["tea","shoes"] because
						// String.split drops trailing empty strings.
						String history = sp.getString("history", "暂时没有搜索记录");
						history_arr = history.split(",");
						
						mTitleTv.setVisibility(View.GONE);
						auto_Text.setVisibility(View.VISIBLE);
						auto_Text.requestFocus();
						
						mOriginalValues.clear();
						for (int i = 0; i < history_arr.length; i++) {
							mOriginalValues.add(new searchModel("t",history_arr[i].toString()));
						}
						autoadapter.notifyDataSetChanged();
					}
				});
		
		
		LL_User_manager=(LinearLayout) findViewById(R.id.LL_User_manager);
		
		Se_list=(ListView) findViewById(R.id.Se_list);
		autoadapter = new AutoAdapter(this, mOriginalValues, 10);
		Se_list.addFooterView(vd);
		Se_list.setAdapter(autoadapter);
		Se_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the footer too. With history rows a and b the list count is
				// 3, and position 2 is the footer.
				Log.d(LOGTAG, "position=" + position);
				// Empty text means history mode, where every row is a history title with id "t".
				if (auto_Text.getText().toString().equals("")) {
					// When there is more than one row, the last position is the footer, so this
					// clears history just like the Txt_del button.
					if (Se_list.getCount() > 1 && (Se_list.getCount() - 1) == position) {
						cleanHistory();
						mOriginalValues.clear();
						autoadapter.notifyDataSetChanged();
						vd.setVisibility(View.GONE);
						vd.setPadding(0, -(vd.getHeight()), 0, 0);

						// 搜索记录
						SharedPreferences sp = getSharedPreferences(
								"search_history", Activity.MODE_PRIVATE);
						String history = sp.getString("history", "暂时没有搜索记录");

						history_arr = history.split(",");
						
						mTitleTv.setVisibility(View.GONE);
						auto_Text.setVisibility(View.VISIBLE);
						auto_Text.requestFocus();
						
						mOriginalValues.clear();
						for (int i = 0; i < history_arr.length; i++) {
							mOriginalValues.add(new searchModel("t",history_arr[i].toString()));
						}
						autoadapter.notifyDataSetChanged();
					} else if (position==0&&Se_list.getCount() == 2) {
					} else {
						// Reached for a history row other than the footer. Position 0 with a count
						// of 2 (one row plus the footer) is ignored just above. The title is
						// passed as a single-element PARAMS_PROINFO list.
						Intent intent=new Intent(Consume_Exchange.this,Consume_Exchange_Search_listActivity.class);
						ArrayList<String> getproinfo=new ArrayList<String>();
				    	getproinfo.add(0, mOriginalValues.get(position).title);
				    	intent.putExtra(Consume_Exchange_Search_listActivity.PARAMS_PROINFO, getproinfo);
						startActivityForResult(intent, 100);
					}
				} else {
					// While typing, row 0 is the typed text that InitSearchSuggest inserts. It is
					// saved to history before the search list opens.
					if (position == 0) {
						save(mOriginalValues.get(position));
						Intent intent=new Intent(Consume_Exchange.this,Consume_Exchange_Search_listActivity.class);
						ArrayList<String> getproinfo=new ArrayList<String>();
				    	getproinfo.add(0, mOriginalValues.get(position).title);
				    	intent.putExtra(Consume_Exchange_Search_listActivity.PARAMS_PROINFO, getproinfo);
						startActivityForResult(intent, 100);
					} else {
						// Rows after 0 are server suggestions with their own id, so the detail
						// screen gets [id, title].
						Intent intent=new Intent(Consume_Exchange.this,Consume_Exchange_DetailActivity.class);
						ArrayList<String> getproinfo=new ArrayList<String>();
				    	getproinfo.add(0, mOriginalValues.get(position).id);
				    	getproinfo.add(1, mOriginalValues.get(position).title);
				    	intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO, getproinfo);
						startActivityForResult(intent, 100);
					}
				}
			}
		});
		
		Img_sc_logo=(ImageView) findViewById(R.id.Img_sc_logo);
		Img_sc_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the search: shows the cancel icon and the mask, loads history into the
				// list, and shows the footer only when there are real entries.
				if (flag == true) {
					Img_sc_logo.setImageResource(R.drawable.cancel_icon);
					main_darkview.setVisibility(View.VISIBLE);
					//搜索记录
					SharedPreferences sp = getSharedPreferences("search_history", Activity.MODE_PRIVATE);
					String history = sp.getString("history", "暂时没有搜索记录");
					history_arr = history.split(",");
					
					mTitleTv.setVisibility(View.GONE);
					auto_Text.setVisibility(View.VISIBLE);
					auto_Text.requestFocus();
					
					mOriginalValues.clear();
					for (int i = 0; i < history_arr.length; i++) {
						mOriginalValues.add(new searchModel("t",history_arr[i].toString()));
					}
					autoadapter.notifyDataSetChanged();
					Se_list.setVisibility(View.VISIBLE);
					if (history_arr.length == 1 && history_arr[0].toString().equals("暂时没有搜索记录")) {
						vd.setVisibility(View.GONE);
						vd.setPadding(0, -(v.getHeight()), 0, 0);
					} else {
						vd.setVisibility(View.VISIBLE);
						vd.setPadding(0, 0, 0, 0);
					}
					flag = false;
				} else {
					// Closing the search: the empty text fires afterTextChanged, which refills the
					// history while the list is hidden.
					auto_Text.setText("");
					main_darkview.setVisibility(View.GONE);
					Img_sc_logo.setImageResource(R.drawable.search_icon);
					mTitleTv.setVisibility(View.VISIBLE);
					auto_Text.setVisibility(View.GONE);
					Se_list.setVisibility(View.GONE);
					flag = true;
				}
			}
		});
		viewpagerv = (ViewPager) findViewById(R.id.viewpagerv);
		viewflowitemList = new ArrayList<HomeViewFlowModel>();
		allClassModels = new ArrayList<allClassModel>();
		
		
		
		layout_exchangeclass_01 = (RelativeLayout) findViewById(R.id.layout_exchangeclass_01);
		layout_exchangeclass_02 = (RelativeLayout) findViewById(R.id.layout_exchangeclass_02);
		layout_exchangeclass_03 = (RelativeLayout) findViewById(R.id.layout_exchangeclass_03);
		layout_exchangeclass_04 = (RelativeLayout) findViewById(R.id.layout_exchangeclass_04);
		// All four tiles share listener, which reads the tag that setClassData puts on each tile.
		layout_exchangeclass_01.setOnClickListener(listener);
		layout_exchangeclass_02.setOnClickListener(listener);
		layout_exchangeclass_03.setOnClickListener(listener);
		layout_exchangeclass_04.setOnClickListener(listener);
		
		layout_exchangeclass=(LinearLayout) findViewById(R.id.layout_exchangeclass);
		layout_exchangecontent=(LinearLayout) findViewById(R.id.layout_exchangecontent);
		
		tv_exchangeclass_title_01=(TextView) findViewById(R.id.tv_exchangeclass_title_01);
		tv_exchangeclass_subtitle_01=(TextView) findViewById(R.id.tv_exchangeclass_subtitle_01);
		
		tv_exchangeclass_title_02=(TextView) findViewById(R.id.tv_exchangeclass_title_02);
		tv_exchangeclass_subtitle_02=(TextView) findViewById(R.id.tv_exchangeclass_subtitle_02);
		
		tv_exchangeclass_title_03=(TextView) findViewById(R.id.tv_exchangeclass_title_03);
		tv_exchangeclass_subtitle_03=(TextView) findViewById(R.id.tv_exchangeclass_subtitle_03);
		
		tv_exchangeclass_title_04=(TextView) findViewById(R.id.tv_exchangeclass_title_04);
		tv_exchangeclass_subtitle_04=(TextView) findViewById(R.id.tv_exchangeclass_subtitle_04);
						
		iv_exchangeclass_01=(ImageView) findViewById(R.id.iv_exchangeclass_01);
		iv_exchangeclass_02=(ImageView) findViewById(R.id.iv_exchangeclass_02);
		iv_exchangeclass_03=(ImageView) findViewById(R.id.iv_exchangeclass_03);
		iv_exchangeclass_04=(ImageView) findViewById(R.id.iv_exchangeclass_04);
		
		tv_exchange_more = (TextView) findViewById(R.id.tv_exchange_more);
		// The listener tells this view apart by its id and always opens the full list for it.
		tv_exchange_more.setOnClickListener(listener);
		
		// InitDataTask's onPostExecute stops this dialog even when the fetch fails;
		// InitcategoryTask's onPostExecute also stops it.
		startProgressDialog(this);
		new InitDataTask().execute();
	}
	
	/**
	 * Expects fourList to be set, which happens only after a status "1" response. Fewer than 3
	 * entries hides the section. Exactly 3 fills three tiles and turns the fourth into a "more"
	 * tile with an empty tag. 4 or more fills four tiles and ignores the rest. A missing key
	 * throws JSONException to the caller's catch, which then skips the product rows and the
	 * category task.
	 */
	void setClassData() throws JSONException{
		if(fourList.length()<3){
			layout_exchangeclass.setVisibility(View.GONE);
		}
		if(fourList.length()>=3){
			// The tag has the form "id|title|pic", which listener splits back into detail-screen
			// parameters.
			layout_exchangeclass_01.setTag(fourList.getJSONObject(0).getString("id")+"|"+fourList.getJSONObject(0).getString("title")+"|"+fourList.getJSONObject(0).getString("pic"));
			tv_exchangeclass_title_01.setText(fourList.getJSONObject(0).getString("title"));
			tv_exchangeclass_subtitle_01.setText(fourList.getJSONObject(0).getString("subtitle"));
			tv_exchangeclass_title_01.setTypeface(typeface);
			tv_exchangeclass_subtitle_01.setTypeface(typeface);
			if(!Utils.isNull(fourList.getJSONObject(0).getString("pic"))){
				ImageLoader loader=new ImageLoader(getApplicationContext());
				loader.loadImage(fourList.getJSONObject(0).getString("pic"), iv_exchangeclass_01);
			}
			layout_exchangeclass_02.setTag(fourList.getJSONObject(1).getString("id")+"|"+fourList.getJSONObject(1).getString("title")+"|"+fourList.getJSONObject(1).getString("pic"));
			tv_exchangeclass_title_02.setText(fourList.getJSONObject(1).getString("title"));
			tv_exchangeclass_subtitle_02.setText(fourList.getJSONObject(1).getString("subtitle"));
			tv_exchangeclass_title_02.setTypeface(typeface);
			tv_exchangeclass_subtitle_02.setTypeface(typeface);
			if(!Utils.isNull(fourList.getJSONObject(1).getString("pic"))){
				ImageLoader loader=new ImageLoader(getApplicationContext());
				loader.loadImage(fourList.getJSONObject(1).getString("pic"), iv_exchangeclass_02);
			}
			
			layout_exchangeclass_03.setTag(fourList.getJSONObject(2).getString("id")+"|"+fourList.getJSONObject(2).getString("title")+"|"+fourList.getJSONObject(2).getString("pic"));
			tv_exchangeclass_title_03.setText(fourList.getJSONObject(2).getString("title"));
			tv_exchangeclass_subtitle_03.setText(fourList.getJSONObject(2).getString("subtitle"));
			tv_exchangeclass_title_03.setTypeface(typeface);
			tv_exchangeclass_subtitle_03.setTypeface(typeface);
			if(!Utils.isNull(fourList.getJSONObject(2).getString("pic"))){
				ImageLoader loader=new ImageLoader(getApplicationContext());
				loader.loadImage(fourList.getJSONObject(2).getString("pic"), iv_exchangeclass_03);
			}
			
			if(fourList.length()>3){
				layout_exchangeclass_04.setTag(fourList.getJSONObject(3).getString("id")+"|"+fourList.getJSONObject(3).getString("title")+"|"+fourList.getJSONObject(3).getString("pic"));
				tv_exchangeclass_title_04.setText(fourList.getJSONObject(3).getString("title"));
				tv_exchangeclass_subtitle_04.setText(fourList.getJSONObject(3).getString("subtitle"));
				tv_exchangeclass_title_04.setTypeface(typeface);
				tv_exchangeclass_subtitle_04.setTypeface(typeface);
				if(!Utils.isNull(fourList.getJSONObject(3).getString("pic"))){
					ImageLoader loader=new ImageLoader(getApplicationContext());
					loader.loadImage(fourList.getJSONObject(3).getString("pic"), iv_exchangeclass_04);
				}
			}else{
				// The empty tag makes listener open the full exchange list instead of a detail
				// screen.
				layout_exchangeclass_04.setTag("");
				tv_exchangeclass_title_04.setText("更多");
				tv_exchangeclass_subtitle_04.setText("更多礼品等你来兑换");
				tv_exchangeclass_title_04.setTypeface(typeface);
				tv_exchangeclass_subtitle_04.setTypeface(typeface);
				// LayoutParams here is LinearLayout.LayoutParams. It replaces the image's params
				// with wrap-content size and a bottom margin of 20 pixels.
				LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 20);
				iv_exchangeclass_04.setLayoutParams(lp);
			}
		}
	}
	/**
	 * Rebuilds the product list by clearing the container and inflating one row per toplist entry.
	 * A null or empty toplist leaves the existing rows in place.
	 */
	void setTopListData() throws JSONException{
		if(toplist!=null&&toplist.length()>0){
			layout_exchangecontent.removeAllViews();
			for(int i=0;i<toplist.length();i++){
				final JSONObject ob= toplist.getJSONObject(i);
				LinearLayout layout=(LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_exchange_toplist, null);
				TextView tv_point=(TextView) layout.findViewById(R.id.tv_point);
				TextView tv_title=(TextView) layout.findViewById(R.id.tv_title);
				TextView tv_subtitle=(TextView) layout.findViewById(R.id.tv_subtitle);
				TextView tv_validcount=(TextView) layout.findViewById(R.id.tv_validcount);
				ImageView img_titlepic=(ImageView) layout.findViewById(R.id.img_titlepic);
				TextView tv_taguser=(TextView) layout.findViewById(R.id.tv_taguser);
				TextView tv_getmethod=(TextView) layout.findViewById(R.id.tv_getmethod);
				TextView tv_changedcount=(TextView) layout.findViewById(R.id.tv_changedcount);
				ImageView Img_sheng=(ImageView) layout.findViewById(R.id.Img_shengs);
				TextView txt_Zfb=(TextView) layout.findViewById(R.id.txt_Zfb);
				ImageView Img_zhibubao_icon=(ImageView) layout.findViewById(R.id.Img_zhibubao_icon);
				ImageView Img_jia_icon=(ImageView) layout.findViewById(R.id.Img_jia_icon);
				
				View line_exchange = layout.findViewById(R.id.line_exchange);
				// The divider is hidden on the first row, so lines appear only between rows.
				if(i==0){
					line_exchange.setVisibility(View.GONE);
				}else{
					line_exchange.setVisibility(View.VISIBLE);
				}
				if(ob.getString("istag").equals("1")){//推荐商品标签判断
					tv_taguser.setVisibility(View.VISIBLE);
				}else{
					tv_taguser.setVisibility(View.GONE);
				}
				
				// Method "0" is labelled as mailed and hidden; any other value is labelled on-site
				// and shown.
				if(ob.getString("method").equals("0")){
					tv_getmethod.setText("邮寄");
					tv_getmethod.setVisibility(View.GONE);
				}else{
					tv_getmethod.setText("现场");
					tv_getmethod.setVisibility(View.VISIBLE);
				}
				
				// prostatus must be an integer string. A non-numeric value throws
				// NumberFormatException, which is not a JSONException.
				if(Integer.parseInt(ob.getString("prostatus"))>0){
					Img_sheng.setVisibility(View.VISIBLE);
				}else{
					Img_sheng.setVisibility(View.GONE);
				}
				
				// get returns the raw JSON value and compares it with the String "0". Only a
				// string "0" hides the cash-pay views; a numeric 0 does not equal it, so the views
				// show.
				if(ob.get("havetao").equals("0")){
					txt_Zfb.setVisibility(View.GONE);
					Img_zhibubao_icon.setVisibility(View.GONE);
					Img_jia_icon.setVisibility(View.GONE);
				}else{
					txt_Zfb.setVisibility(View.VISIBLE);
					Img_zhibubao_icon.setVisibility(View.VISIBLE);
					Img_jia_icon.setVisibility(View.VISIBLE);
				}
				
				tv_title.setText(ob.getString("title"));
				tv_subtitle.setText(ob.getString("subtitle"));
				tv_point.setText(ob.getString("point"));
				tv_validcount.setText(ob.getString("validCount"));
				tv_changedcount.setText(ob.getString("changedcount"));
				txt_Zfb.setText(ob.getString("cashpay"));
				ImageLoader imageLoader = new ImageLoader(getApplicationContext());
				imageLoader.loadImage(ob.getString("pic"), img_titlepic);
				// ob is final per row, so each row's click reads its own id, title and pic for the
				// detail screen.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent=new Intent(Consume_Exchange.this,Consume_Exchange_DetailActivity.class);
							ArrayList<String> getproinfo=new ArrayList<String>();
					    	getproinfo.add(0, ob.getString("id"));
					    	getproinfo.add(1, ob.getString("title"));
					    	getproinfo.add(2, ob.getString("pic"));
					    	intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO, getproinfo);
							startActivityForResult(intent, 100);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				layout_exchangecontent.addView(layout);
			}
		}
			
	}
	
	/**
	 * The More text, or a tile with an empty tag, opens the full list. Any other tile's tag is
	 * split on "|" (escaped, because split takes a regex): "12|Tea|a.png" gives "12", "Tea" and
	 * "a.png" for the detail screen.
	 */
	OnClickListener listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			//id|title|pic
			if(v.getId()==R.id.tv_exchange_more){
				Utils.launchActivity(getApplicationContext(), Consume_Exchange_ListActivity.class);
			}else{
				if(v.getTag().toString().equals("")){
					Utils.launchActivity(getApplicationContext(), Consume_Exchange_ListActivity.class);
				}else{
					Intent intent=new Intent(Consume_Exchange.this,Consume_Exchange_DetailActivity.class);
					ArrayList<String> getproinfo=new ArrayList<String>();
			    	getproinfo.add(0, v.getTag().toString().split("\\|")[0]);
			    	getproinfo.add(1, v.getTag().toString().split("\\|")[1]);
			    	getproinfo.add(2, v.getTag().toString().split("\\|")[2]);
			    	intent.putExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO, getproinfo);
					startActivityForResult(intent, 100);
				}
			}
			
		}
	};

	/**
	 * IOException and JSONException are swallowed, so any failure yields null and only the dialog
	 * is stopped. A response whose status is not "1" shows the server's msg.
	 */
	@SuppressLint("NewApi")
	class InitDataTask extends AsyncTask<Integer, Void, JSONObject> {

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject jsonObject = null;
			try {
				jsonObject = ApiHelper.ExchangeIndex(
						getApplicationContext());
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("status").equals("1")) {
						fourList=result.getJSONArray("fourList");
						toplist=result.getJSONArray("toplist");
						allClassList=result.getJSONArray("allClassList");
						setClassData();
						setTopListData();
						// Started only after allClassList is assigned, so this run of the category
						// task has data to build pages from.
						new InitcategoryTask().execute();
					}else{
						toast(result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// Runs whatever the result, so the dialog from onCreate never stays up.
			stopProgressDialog();

		}

	}


	/**
	 * Appends the title plus a comma, so the newest entry is last. It writes only when the old
	 * text does not already contain "title,", which keeps repeated searches from being stored
	 * twice. commit writes synchronously.
	 */
	public void save(searchModel model) {
		SharedPreferences mysp = getSharedPreferences("search_history",
				Activity.MODE_PRIVATE);
		String old_text = mysp.getString("history", "");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(model.title + ",");
		if (!old_text.contains(model.title + ",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}

	/**
	 * Removes every key in the search_history file, so later reads fall back to the placeholder
	 * default. The toast shows every time.
	 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				Activity.MODE_PRIVATE);
		Editor clear_editor = sp.edit();
		clear_editor.clear();
		clear_editor.commit();
		Toast.makeText(Consume_Exchange.this, "清除成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only logs whether the touch lies inside Se_list; the event is passed on unchanged.
		Log.d(LOGTAG, "onTouchEvent=" + inRangeOfView(Se_list, event));
		inRangeOfView(Se_list, event);
		return super.onTouchEvent(event);
	}

	/**
	 * Checks the event point against the rectangle at the view's screen position, with edges
	 * counted as inside. A view at (0,200) that is 400 wide and 300 high contains y=500 but not
	 * y=501.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth())
				|| ev.getY() < y || ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Takes the first pageCount children of ll as dots, so ll needs at least that many ImageView
	 * children. It is called only when there is more than one page. Enabled means unselected, and
	 * dot 0 starts out selected.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[pageCount];
		// 循环取得小点图片
		for (int i = 0; i < pageCount; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中状态
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			dots[i].setVisibility(View.VISIBLE);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * 设置当前的小点
	 */
	private void setCurDot(int positon) {
		// Positions outside the dots, or equal to the current one, leave the dots unchanged.
		if (positon < 0 || positon >= dots.length || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	/**
	 * Resets the search to closed and reruns the category task on every resume. Clicking a
	 * category deletes its stored messages, so the markers are read again from DbHelper after
	 * returning.
	 */
	@Override
	protected void onResume() {
		Img_sc_logo.setImageResource(R.drawable.search_icon);
		mTitleTv.setVisibility(View.VISIBLE);
		auto_Text.setText("");
		main_darkview.setVisibility(View.GONE);
		auto_Text.setVisibility(View.GONE);
		Se_list.setVisibility(View.GONE);
		flag=true;
		new InitcategoryTask().execute();
		super.onResume();
	}
	/**
	 * Does no network work: doInBackground returns allClassList. Until InitDataTask's
	 * onPostExecute has stored that field it is null, so such a run builds nothing but still stops
	 * the progress dialog.
	 */
	class InitcategoryTask extends AsyncTask<Integer, Void, JSONArray> {

		public InitcategoryTask(){}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			return allClassList;
		}
		
		@Override
		protected void onPostExecute(final JSONArray result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					allClassModels.clear();
					for (int i = 0; i < result.length(); i++) {
						JSONObject ob = result.getJSONObject(i);
						allClassModel bd=new allClassModel();
						bd.setId(ob.getString("id"));
						bd.setIconimg_url(ob.getString("iconimg_url"));
						bd.setTitle(ob.getString("title"));
						allClassModels.add(bd);
					}
					
					int count1 = allClassModels.size();
					double count2 = 8;
					// For 17 categories, 17 / 8.0 = 2.125, which rounds up to 3 pages. 16 gives 2
					// pages, and 0 gives no pages and an empty adapter.
					int count3 = (int) Math.ceil(count1 / count2);

					pageCount = count3;

					views = new ArrayList<View>();
					for (int i = 0; i < count3; i++) {
						View v = inflater.inflate(
								R.layout.viewpager_layout_a, null);
						// Each cell's views are found by tags Txt_n, Img_n and Ims_n, for n from 1
						// to 8.
						for (int j = 0; j < 8; j++) {
							String is = String.valueOf((j + 1));
							String txts = "Txt_" + is;
							String Imgs = "Img_" + is;
							String Imss = "Ims_" + is;
							TextView txt = (TextView) v
									.findViewWithTag(txts);
							ImageView img = (ImageView) v
									.findViewWithTag(Imgs);
							ImageView ims = (ImageView) v
									.findViewWithTag(Imss);
							// Later pages use the list index i*8+j and stop at the first index
							// equal to the size, so cells past the last category keep their layout
							// defaults. With 17 categories, page 2 fills only j=0 (index 16).
							if (i != 0) {
								if (i * 8 + j == allClassModels.size()) {
									break;
								}else{
									isl=i;
									id=allClassModels.get(i * 8 + j).getId();
									txt.setText(allClassModels.get(i * 8 + j)
										.getTitle());
									
									// The marker image shows when DbHelper reports stored messages
									// for "home", "exchange" and this category id. The id must be
									// an integer string.
									if(DbHelper.getInstance(getApplicationContext()).MessageSelectAll("home", "exchange", Integer.parseInt(allClassModels.get(i * 8 + j).id))){
										ims.setVisibility(View.VISIBLE);
									}else{
										ims.setVisibility(View.GONE);
									}
									
									new ImageLoader(Consume_Exchange.this).loadImage(allClassModels.get(
													i * 8 + j).getIconimg_url(), img);
									
									img.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											// substring(4,5) takes the single digit after "Img_":
											// "Img_3" gives 3. With currentIndex 1 that is index
											// 1*8+3-1 = 10. This relies on setCurDot keeping
											// currentIndex on the visible page.
											String conId=allClassModels.get((currentIndex) * 8
													+ Integer.parseInt(v.getTag().toString().substring(4, 5)) - 1).getId();
											// Deletes the category's stored messages before
											// opening its list, so the marker is gone on the next
											// rebuild in onResume.
											DbHelper.getInstance(getApplicationContext()).MessageDelete("home", "exchange", Integer.parseInt(conId));
											Intent intent = new Intent(Consume_Exchange.this,Consume_Exchange_ListActivity.class);
											intent.putExtra("type", conId);
											intent.putExtra("typename", allClassModels.get((currentIndex) * 8
															+ Integer.parseInt(v.getTag().toString().substring(4, 5)) - 1).getTitle());
											startActivity(intent);
										}

									});
								}
								
							} else {
								// On the first page only the first result.length() cells are
								// filled and given a click listener.
								if (j < result.length()) {
									id=allClassModels.get(j).getId();
									txt.setText(allClassModels.get(j)
											.getTitle());
									new ImageLoader(Consume_Exchange.this).loadImage(allClassModels.get(j)
											.getIconimg_url(), img);
									if(DbHelper.getInstance(getApplicationContext()).MessageSelectAll("home", "exchange", Integer.parseInt(allClassModels.get(j).id))){
										ims.setVisibility(View.VISIBLE);
									}else{
										ims.setVisibility(View.GONE);
									}
								}
								if (j < result.length())
								img.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// On the first page the index is just the digit minus one:
										// "Img_1" gives 0.
										String conId=allClassModels.get(Integer.parseInt(v.getTag()
												.toString().substring(4, 5)) - 1).getId();
										DbHelper.getInstance(getApplicationContext()).MessageDelete("home", "exchange", Integer.parseInt(conId));
										Intent intent = new Intent(Consume_Exchange.this,Consume_Exchange_ListActivity.class);
										intent.putExtra("type",conId);
										intent.putExtra("typename", allClassModels.get(Integer.parseInt(v.getTag()
																										.toString().substring(4, 5)) - 1).getTitle());
										startActivity(intent);
									}

								});
							}
						}
						views.add(v);
					}
					// A new adapter is built on every run, replacing the previous pages.
					adapter = new CommonPageAdapter(views);
					viewpagerv.setAdapter(adapter);
					// Dots are set up only when there is more than one page. The listener below
					// likewise skips setCurDot when pageCount is 1.
					if (pageCount > 1) {
						initDots();
					}
					viewpagerv.setOnPageChangeListener(new OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
						public void onPageScrolled(int i, float v, int v1) {
						}
						@Override
						public void onPageSelected(int i) {
							if (pageCount != 1) {
								setCurDot(i);//设置小点位置
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			stopProgressDialog();

		}

	}
	
	//搜索建议
	class InitSearchSuggest extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Fetches suggestions for keywords[0]. Failures are swallowed into null, which leaves the
		 * current list unchanged.
		 */
		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... keywords) {
			JSONObject jsonObject = null;
			try {
				jsonObject = ApiHelper.SearchSuggest(
						getApplicationContext(),
						keywords[0]);
			} catch (IOException e) {
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result!=null) {
					// Row 0 becomes the typed text with id "t", followed by one row per server
					// entry with its id and title. This matches the position 0 check in the item
					// click handler.
					mOriginalValues.clear();
					mOriginalValues.add(new searchModel("t",auto_Text
							.getText().toString()));
					JSONArray array=result.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject jsonObject=array.getJSONObject(i);
						searchModel model=new searchModel(jsonObject.getString("id"), jsonObject.getString("title"));
						mOriginalValues.add(model);
					}
					autoadapter.notifyDataSetChanged();
					return;
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Only afterTextChanged does any work; the other two callbacks are empty.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text, including the empty text set when the search closes, reloads the
			// history. The footer shows only when there are real entries.
			if(s.toString().equals("")){
				mOriginalValues.clear();
				SharedPreferences sp = getSharedPreferences("search_history", Activity.MODE_PRIVATE);
				String history = sp.getString("history", "暂时没有搜索记录");
				history_arr = history.split(",");
				if (history_arr.length == 1 && history_arr[0].toString().equals("暂时没有搜索记录")) {
					vd.setVisibility(View.GONE);
					vd.setPadding(0, -(vd.getHeight()), 0, 0);
					for (int i = 0; i < history_arr.length; i++) {
						mOriginalValues.add(new searchModel("t",history_arr[i].toString()));
					}
					autoadapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < history_arr.length; i++) {
						mOriginalValues.add(new searchModel("t",history_arr[i].toString()));
					}
					autoadapter.notifyDataSetChanged();
					vd.setVisibility(View.VISIBLE);
					vd.setPadding(0, 0, 0, 0);
				}
			}else{
				// Non-empty text hides the footer and starts a new suggestion request for every
				// change.
				vd.setVisibility(View.GONE);
				vd.setPadding(0, -(vd.getHeight()), 0, 0);
				new InitSearchSuggest().execute(s.toString());
			}
		}

	}
	
	/**
	 * Returns "" when the intent has no extras. Bundle.getString returns null when extras exist
	 * but the key is missing.
	 */
	private String getIntentValue(String paramName) {
		String value = "";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			value = b.getString(paramName);
		}
		return value;
	}
	
	/**
	 * Calls MessageSelectAll for each loaded category with the current user id from
	 * Utils.get_userid. Each category id must parse as an int.
	 */
	protected void tipsUpdate(){
		for(int i=0;i<allClassModels.size();i++){
			DbHelper.getInstance(getApplicationContext()).MessageSelectAll("home", "exchange", Integer.parseInt(allClassModels.get(i).id), Utils.get_userid(getApplicationContext()));
		}
	}
}
