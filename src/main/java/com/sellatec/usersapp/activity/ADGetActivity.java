/*
 * Shows an ad picture with its point value and optional web and phone links, and hands the ad's
 * collection data back to the activity that started it. onCreate copies the extras into fields,
 * loads the picture as the background of ll_adpic and hides each link whose target is empty. One
 * shared listener routes taps. The web link opens getAdUrl through Utils.DoUrl, the phone link
 * opens the dialer, and the point area returns the coordinates, points, index and log id as the
 * result before finishing.
 */
package com.sellatec.usersapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.Utils;

public class ADGetActivity extends baseUserActivity {
	/**
	 * Passed to setResult as the result code, so the caller sees it as resultCode rather than as a
	 * request code.
	 */
	public static final int RequestCode=1;
	public static final String AD_PIC = "adpic";
	public static final String AD_ID = "adid";
	public static final String AD_LOGID = "adlogid";
	public static final String AD_POINT = "adpoint";
	public static final String AD_URL = "adurl";
	public static final String AD_TEL = "adtel";
	public static final String AD_START_X="adstart_x";
	public static final String AD_START_Y="adstart_y";
	public static final String AD_END_X="adend_x";
	public static final String AD_END_Y="adend_y";
	public static final String AD_INDEX="adindex";
	public static final String AD_URLNAME = "adurlname";
	public static final String AD_TELNAME = "adtelname";


	private  Bitmap bitmapAD;
	RelativeLayout ll_adpic;
	LinearLayout ll_getadpoint;
	TextView txtPointCounter;
	TextView tv_weburl,tv_webtel;

	private String getAdPic="";
	private String getAdLogId="";
	private String getAdId = "";
	private String getAdPoint = "-";

	private String getAdUrl = "";
	private String getAdTel = "";
	/**
	 * onCreate overwrites these defaults with the extras, so a launcher that omits the name extras
	 * gets null labels instead of these texts.
	 */
	private String getAdUrlName = "进入官网";
	private String getAdTelName = "拨打电话";

	/**
	 * The coordinates and the index stay strings here and are passed back unchanged with the
	 * result.
	 */
	private String getAdStart_x="";
	private String getAdStart_y="";
	private String getAdEnd_x="";
	private String getAdEnd_y="";
	private String getAdIndex="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_get);

		ll_adpic=(RelativeLayout) findViewById(R.id.ll_adpic);
		txtPointCounter = (TextView) findViewById(R.id.txtPointCounter);
		ll_getadpoint = (LinearLayout) findViewById(R.id.ll_getadpoint);
		tv_weburl= (TextView) findViewById(R.id.tv_weburl);
		tv_webtel= (TextView) findViewById(R.id.tv_webtel);


		getAdPic=getIntentValue(AD_PIC);
		getAdId=getIntentValue(AD_ID);
		getAdLogId=getIntentValue(AD_LOGID);
		getAdPoint=getIntentValue(AD_POINT);
		getAdUrl=getIntentValue(AD_URL);
		getAdTel=getIntentValue(AD_TEL);
		getAdUrlName=getIntentValue(AD_URLNAME);
		getAdTelName=getIntentValue(AD_TELNAME);

		getAdStart_x=getIntentValue(AD_START_X);
		getAdStart_y=getIntentValue(AD_START_Y);
		getAdEnd_x=getIntentValue(AD_END_X);
		getAdEnd_y=getIntentValue(AD_END_Y);
		getAdIndex=getIntentValue(AD_INDEX);

		// The callback sets the background when it delivers the bitmap, and a non-null bitmap
		// returned directly is applied at once.
		if (!TextUtils.isEmpty(getAdPic)) {
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext());
			Bitmap bitmap = null;
			bitmap = asyncBitmapLoader.loadBitmap(ll_adpic, getAdPic, new AsyncBitmapLoader.ViewCallBack() {

				public void imageLoad(View view, Bitmap bitmap) {
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));

				}
			});
			if (bitmap != null) {
				ll_adpic.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
		txtPointCounter.setText(getAdPoint);
		tv_weburl.setText(getAdUrlName);
		tv_webtel.setText(getAdTelName);
		// A link is hidden when its target is empty, so the label set just above is never seen.
		if(Utils.isNull(getAdUrl))tv_weburl.setVisibility(View.GONE);
		if(Utils.isNull(getAdTel))tv_webtel.setVisibility(View.GONE);

		ll_getadpoint.setOnClickListener(listener);
		tv_weburl.setOnClickListener(listener);
		tv_webtel.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_weburl:
					Utils.DoUrl(getApplicationContext(), getAdUrl);
					break;
				case R.id.tv_webtel:
					// ACTION_DIAL opens the dialer with the number filled in. The user still
					// places the call, so no call permission is needed.
					Uri uri = Uri.parse("tel:"+getAdTel);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					break;
				case R.id.ll_getadpoint:
					// The result keys reuse this class's constants, so the receiver must read them
					// under the same names. The picture and link extras are not returned.
					Intent intentin=new Intent();
					intentin.setClass(getApplicationContext(),Collection_InActivity.class);
					intentin.putExtra(AD_START_X,getAdStart_x);
					intentin.putExtra(AD_START_Y,getAdStart_y);
					intentin.putExtra(AD_END_X,getAdEnd_x);
					intentin.putExtra(AD_END_Y,getAdEnd_y);
					intentin.putExtra(AD_POINT,getAdPoint);
					intentin.putExtra(AD_INDEX,getAdIndex);
					intentin.putExtra(AD_LOGID,getAdLogId);
					// setResult has to come before close, because finish delivers whatever result
					// is set at that moment.
					setResult(RequestCode,intentin);
					close();
					break;
				default:
					break;
			}

		}
	};

	private void close() {
		finish();
	}


	/**
	 * Returns "" only when there are no extras. A key that is missing yields null, which is why
	 * the url and tel fields are checked with isNull.
	 */
	private String getIntentValue(String ParamName)
	{		
		Bundle bundle = this.getIntent().getExtras();
 
		String strReturnValue = "";
		if (bundle != null)
		{
			strReturnValue = bundle.getString(ParamName);	
		}
		return strReturnValue;
	}
}
