/*
 * Shows one collected magazine. The id passed in the launching intent is fetched from the server
 * on every resume by a background task, whose result fills a shared MagazineDetailModel and the
 * views. When the response carries a sub-list, one row per sub-magazine is inflated, with a badge
 * read from the local DbHelper store. Tapping a row or the view button removes that store entry
 * and opens CollectionMagazineDetailActivity with the id and pages URL. The share icon and both
 * click paths read the same model field, which stays null until the first successful load.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.MagazineDetailModel;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionMagazineViewActivity extends baseUserActivity{

	public static final String LOGTAG = CollectionMagazineViewActivity.class
			.getSimpleName();
	public static final String PARAMS_ID="id";
	private TextView mTitleTv;
	private ImageView right_img;
	/**
	 * Magazine id from the intent's PARAMS_ID extra; when Utils.isNull reports it empty, onResume
	 * starts no load.
	 */
	private String goid="";
	/**
	 * Set by InitMagazineDetailTask on a status "1" response and read by the click handlers; it is
	 * null before that.
	 */
	MagazineDetailModel model=null;
	Button btnView;
	ImageView img_titlepic;
	RelativeLayout layout_content;
	TextView tv_magazine_content;
	
	TextView tv_magazine_title; // 精选杂志标题文字
	TextView tv_magazine_subtitle; // 精选杂志副标题文字
	TextView tv_magazine_point; // 阅读赠送铜板个数
	LinearLayout layout_point;
	RelativeLayout layout_sub;
	LinearLayout layout_subcontainer;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_magazine_view);
		goid=getIntent().getExtras().getString(PARAMS_ID);
		
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		
		right_img=(ImageView)findViewById(R.id.right_img);
		// The icon is shown before any data arrives; onPostExecute hides it again when the
		// response has no share URL.
		right_img.setBackgroundResource(R.drawable.title_bar_share_selector);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(listener);
		
		btnView=(Button)findViewById(R.id.btnView);
		btnView.setOnClickListener(listener);
		
		img_titlepic=(ImageView)findViewById(R.id.img_titlepic);
		layout_point=(LinearLayout)findViewById(R.id.layout_point);
		layout_subcontainer=(LinearLayout)findViewById(R.id.layout_subcontainer);
		layout_content=(RelativeLayout)findViewById(R.id.layout_content);
		layout_sub=(RelativeLayout)findViewById(R.id.layout_sub);
		tv_magazine_content=(TextView)findViewById(R.id.tv_magazine_content);
		tv_magazine_title=(TextView)findViewById(R.id.tv_magazine_title);
		tv_magazine_subtitle=(TextView)findViewById(R.id.tv_magazine_subtitle);
		tv_magazine_point=(TextView)findViewById(R.id.tv_magazine_point);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on each resume, not only on create, so coming back from the detail screen
		// refetches the magazine and rebuilds the badges after a row's store entry was deleted.
		if(!Utils.isNull(goid)){
			new InitMagazineDetailTask().execute(goid);
		}
	}
	
	/**
	 * Callers must set model first. A JSONException from any row stops the loop and is caught in
	 * onPostExecute.
	 */
	private void setSubMagazineData() throws JSONException{
		if(model.sublist==null || model.sublist.length()<=0)
		{
			layout_sub.setVisibility(View.GONE);
			return ;
		}
		
		layout_sub.setVisibility(View.VISIBLE);
		// Clears the rows of an earlier load so that each resume does not append duplicates.
		layout_subcontainer.removeAllViews();
		
		for(int i=0;i<model.sublist.length();i++){
			JSONObject ob=model.sublist.getJSONObject(i);
			// 加载子杂志标题列表
			LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout newsubbizView = (LinearLayout) inflater.inflate(R.layout.item_magazine_sublist, null);
			
			 TextView tv_subbiztitle=(TextView)newsubbizView.findViewById(R.id.tv_subbiztitle);
			 ImageView img_badgeview=(ImageView)newsubbizView.findViewById(R.id.img_badgeview);
			 
			tv_subbiztitle.setText(ob.getString("title"));
			
			// The badge shows while the local store still holds a home/magazine entry for this sub
			// id, and the row's click deletes that entry. The id string must parse as an int, e.g.
			// "12" becomes 12.
			if(DbHelper.getInstance(getApplicationContext()).MessageSelectAll("home", "magazine", Integer.parseInt(ob.getString("id"))))
			{
				img_badgeview.setVisibility(View.VISIBLE);
			}else{
				img_badgeview.setVisibility(View.GONE);
			}
			
			// 用位置作为id，点击时据此取子杂志
			newsubbizView.setId(i);
			
			newsubbizView.setOnClickListener(new SubClickListenr());

			layout_subcontainer.addView(newsubbizView);
		}
	}
	
	/**
	 * Opens the sub-magazine whose index in model.sublist equals the clicked row's view id. A JSON
	 * error in either step is printed and the activity is still started, in the second case
	 * without the missing extras.
	 */
	class SubClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				DbHelper.getInstance(getApplicationContext()).MessageDelete("home", "magazine", model.sublist.getJSONObject(v.getId()).getInt("id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Intent intent=new Intent();
			intent.setClass(CollectionMagazineViewActivity.this, CollectionMagazineDetailActivity.class);
			
			try {
				intent.putExtra(CollectionMagazineDetailActivity.PARAMS_MAGAZINGID, model.sublist.getJSONObject(v.getId()).getString("id"));
				intent.putExtra(CollectionMagazineDetailActivity.PARAMS_PAGESURL, model.sublist.getJSONObject(v.getId()).getString("pagesurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			startActivity(intent);
		}
	}
	
	@SuppressLint("NewApi") class InitMagazineDetailTask extends AsyncTask<String,Void,JSONObject>
	{
		public InitMagazineDetailTask()
		{
			// This runs in the constructor, on the UI thread that onResume uses, so the dialog is
			// up before execute is called.
			startProgressDialog(CollectionMagazineViewActivity.this);
		}

		@SuppressLint("NewApi")
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject object=null;
			try {
				// I/O and JSON failures leave object null, which onPostExecute handles by only
				// closing the dialog.
				object = ApiHelper.MagazineView(getApplicationContext(),params[0]);
			} catch (IOException | JSONException e) {
			}
			
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgressDialog();

			try {
				if(result!=null)
				{
					// Any other status shows the server's msg as a toast and leaves the earlier
					// model and views as they were.
					if(result.getString("status").equals("1"))
					{
						model=new MagazineDetailModel();

						model.id =result.getString("id");
						model.subtitle=result.getString("subtitle");
						model.content = result.getString("content");
						model.pointcount = result.getString("pointcount");
						model.istag = result.getString("istag");
						model.linkurl = result.getString("linkurl");
						model.shareurl = result.getString("shareurl");
						model.bigpic = result.getString("bigpic");
						model.pic=result.getString("pic");
						model.pagesurl=result.getString("pagesurl");
						model.title=result.getString("title");
						model.zhaiyao=result.getString("zhaiyao");
						// A missing key throws here, so the outer catch skips every view update
						// below.
						model.sublist=result.getJSONArray("sublist");

						if(!Utils.isNull(model.content)){
							layout_content.setVisibility(View.VISIBLE);
							tv_magazine_content.setText(Html.fromHtml(model.content));
						}else{
							layout_content.setVisibility(View.GONE);
						}
						
						if(!Utils.isNull(model.shareurl)){
							right_img.setVisibility(View.VISIBLE);
						}else{
							right_img.setVisibility(View.GONE);
						}

						
						tv_magazine_title.setText(model.title);
						tv_magazine_subtitle.setText(model.subtitle);
						tv_magazine_point.setText(model.pointcount);
						
						(new ImageLoader(getApplicationContext())).loadImage(model.pic,img_titlepic);
						
						setSubMagazineData();
						
						mTitleTv.setText(model.title);
						
						
						// A magazine with sub-magazines is opened through its rows, so the single
						// view button and the points row are hidden; with an empty list they are
						// shown.
						if(model.sublist.length()>0)
						{
							btnView.setVisibility(View.GONE);
							layout_point.setVisibility(View.GONE);
						}else
						{
							btnView.setVisibility(View.VISIBLE);
							layout_point.setVisibility(View.VISIBLE);
							
						}
						
					}else{
						toast(result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	View.OnClickListener listener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.right_img:
					// The icon is visible from onCreate, so a tap can come before the first load.
					if(model!=null)
						Utils.shareMsg(CollectionMagazineViewActivity.this, model.title,model.zhaiyao, model.shareurl, model.pic);
					break;
				case R.id.btnView:
					// Removes the local entry that drives the badge before opening the detail
					// screen; model.id must parse as an int.
					DbHelper.getInstance(getApplicationContext()).MessageDelete("home", "magazine", Integer.parseInt(model.id));
					
					Intent intent=new Intent();
					intent.setClass(CollectionMagazineViewActivity.this, CollectionMagazineDetailActivity.class);
					intent.putExtra(CollectionMagazineDetailActivity.PARAMS_MAGAZINGID, model.id);
					intent.putExtra(CollectionMagazineDetailActivity.PARAMS_PAGESURL, model.pagesurl);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
}
