/*
 * Shows one business on a Baidu map and offers a phone call and routes to it. onCreate reads the
 * name, address, phone and coordinate strings from the launching intent's extras. It fills the
 * title and address row, parses the coordinates into doubleLat and doubleLng, zooms the map, and
 * drops a draggable marker there through initOverlay. Those two doubles are the destination for
 * startNavi and startWebNavi, which pair it with a start point read from stored preferences. The
 * lifecycle callbacks pass pause, resume and destroy on to the MapView, and destroy also recycles
 * the marker icon.
 */
package com.sellatec.usersapp.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.CustomDialog;

public class Consume_Biz_MapActivity extends baseUserActivity {

	private LinearLayout layout_appnav;
	private LinearLayout layout_webnav;
	
	private BaiduMap mBaiduMap;
    private MapView mMapView;
    private TextView mTitleTv;
	private InfoWindow mInfoWindow;

	public static final String LOGTAG = "Consume_Biz_MapActivity";
	public static final String PARAMS_BIZNAME = "bizname";
	public static final String PARAMS_BIZADDRESS = "bizaddress";
	public static final String PARAMS_BIZTEL = "biztel";
	public static final String PARAMS_LAT = "lat";
	public static final String PARAMS_LNG = "lng";
	
	private String gobizname = "";
	private String gobizaddress="";
	private String gobiztel="";
	private  String golat="";
	private  String golng="";
	private ImageView right_img;
	/**
	 * Destination coordinates are parsed once in onCreate and read by the marker, startNavi and
	 * startWebNavi; dragging the marker does not change them.
	 */
	private double doubleLat;
	private double doubleLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_biz_map);
		

		// getExtras() must be non-null here, and each getString yields null for a key the intent
		// did not supply.
		gobizname = getIntent().getExtras().getString(PARAMS_BIZNAME);
		gobizaddress = getIntent().getExtras().getString(PARAMS_BIZADDRESS);
		gobiztel = getIntent().getExtras().getString(PARAMS_BIZTEL);
		golat =  getIntent().getExtras().getString(PARAMS_LAT);
		golng =  getIntent().getExtras().getString(PARAMS_LNG);
		
		mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(gobizname);
		
		right_img = (ImageView)findViewById(R.id.right_img);
		right_img.setBackgroundResource(R.drawable.ep_tab_call_normal);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(listener);
		
		layout_bizaddress = (RelativeLayout) findViewById(R.id.layout_bizaddress);
		tv_bizaddress = (TextView)findViewById(R.id.tv_bizaddress);
		layout_appnav = (LinearLayout)findViewById(R.id.layout_appnav);
		layout_webnav = (LinearLayout)findViewById(R.id.layout_webnav);
		
		// When Utils.isNull holds for the address, the whole address row is hidden instead of
		// being shown empty.
		if(!Utils.isNull(gobizaddress))
		{
			tv_bizaddress.setText(gobizaddress);
		}
		else
			layout_bizaddress.setVisibility(View.GONE);
		
		startGPS();
		// The coordinate extras must hold decimal text such as "31.23", since null or empty text
		// makes parseDouble throw and onCreate fail. Parsing must come before initOverlay, which
		// places the marker from these values.
		doubleLat = Double.parseDouble(golat);
		doubleLng= Double.parseDouble(golng);
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		// Zoom is set first, and initOverlay later moves only the centre with newLatLng, so zoom
		// level 16 is kept.
		mBaiduMap.setMapStatus(msu);
		
		initOverlay();
	}

	RelativeLayout layout_bizaddress;
	 TextView tv_bizaddress;
	
	
	private void startGPS()
	{
		initLocationData(null);
	}
	
	/**
	 * Built as a field initializer, so it already exists when onCreate registers it on right_img.
	 */
	View.OnClickListener listener = new View.OnClickListener() {  
        @Override
        public void onClick(View v) {  
            switch (v.getId()) {
			case R.id.right_img:
				Utils.tel(getApplicationContext(), gobiztel);
				break;

			default:
				break;
			}
        }
	};

	
	
	
	   
	/**
	 * Marker icon loaded when the activity object is constructed. Every initOverlay call reuses
	 * it, including the one from resetOverlay, and onDestroy recycles it.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory  
           .fromResource(R.drawable.icon_gcoding);
	
	private Marker mMarkerA;
	
	public void initOverlay() {

		// add marker overlay
		LatLng llA = new LatLng(doubleLat, doubleLng);

		// zIndex 9 stacks the marker above overlays with a lower z-index. Draggable lets the user
		// move it, and that move only triggers the drag-end toast below.
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
				.zIndex(9).draggable(true);
		// addOverlay returns a general Overlay, and the cast holds because the options are
		// MarkerOptions.
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
		mBaiduMap.setMapStatus(u);

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Reports the dropped position only. doubleLat and doubleLng keep the original
				// place, so navigation still targets it.
				toast("拖拽结束，新位置：" + marker.getPosition().latitude
						+ ", " + marker.getPosition().longitude);
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}
		});
	}
	
	
	/**
	 * The start point comes from the "location_lat" and "location_lng" preference values, which
	 * must parse as doubles. The end point is the marker's original coordinates.
	 */
	public void startNavi(View view) 
	{
		double cur_doubleLat = Double.parseDouble(SharePreferenceUtils.getInstance(getApplicationContext()).getValue("location_lat"));
		double cur_doubleLng = Double.parseDouble(SharePreferenceUtils.getInstance(getApplicationContext()).getValue("location_lng"));
		
		LatLng pt1 = new LatLng(cur_doubleLat, cur_doubleLng);
		LatLng pt2 = new LatLng(doubleLat, doubleLng);

		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束"; 
		
		try {

			// Hands the route to the Baidu Maps app. When the SDK throws
			// BaiduMapAppNotSupportNaviException, the catch below offers to fetch the latest app.
			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
					this);
			customBuilder1.setTitle("提示");
			customBuilder1.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			customBuilder1.setPositiveButton(R.string.confirmtext,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 打开百度地图app的下载页
							BaiduMapNavigation.getLatestBaiduMapApp(Consume_Biz_MapActivity.this);
							dialog.dismiss();
						}
					});

			customBuilder1.setNegativeButton(R.string.canceltext,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			customBuilder1.create().show();

		}
	}
	
	/**
	 * Uses the same start and end points as startNavi but without names, and opens the route
	 * through Baidu's web navigation instead of the app.
	 */
	public void startWebNavi(View view) {
		double cur_doubleLat = Double.parseDouble(SharePreferenceUtils.getInstance(getApplicationContext()).getValue("location_lat"));
		double cur_doubleLng = Double.parseDouble(SharePreferenceUtils.getInstance(getApplicationContext()).getValue("location_lng"));
		
		LatLng pt1 = new LatLng(cur_doubleLat, cur_doubleLng);
		LatLng pt2 = new LatLng(doubleLat, doubleLng);
		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}

	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 */
	public void resetOverlay(View view) {
		// Clears every overlay, then re-adds the marker at doubleLat/doubleLng, so a dragged
		// marker returns to its original place.
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map is torn down before its marker icon is recycled.
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}

	/**
	 * Measures with UNSPECIFIED specs so the view takes its own preferred size, lays it out at
	 * that size from the origin, and returns its drawing cache. The bitmap is the view's cache
	 * itself, not a separate copy.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

}
