/*
 * Shows a shop's location on a map and hands navigation off to an external map app. onCreate reads
 * the "shop" and "myPostion" extras, centres the map on the shop at zoom 18 and posts a delayed
 * SHOW_SHOP_ADDRESS message. mHandler turns that message into goShopAddress, which pins an info
 * window with a confirm button at the shop. The button hides the window and opens navChooseMap,
 * whose dialog checks both positions, launches the chosen app and finishes the activity. mMapView
 * follows the activity lifecycle through onResume, onPause and onDestroy, and onDestroy also drops
 * any pending message.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.Valvifen.Siren.Models.MyLatLng;
import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.OpenLocalMapUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

public class ChooseAddressActivity extends BaseActivity{
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private GeoCoder mGeoCoder;
	private Shop mShop;
	private MyLatLng myLatLngPosition;
	private InfoWindow infoWindow;
	/**
	 * What code of the delayed message that shows the shop's info window; mHandler reacts to no
	 * other code.
	 */
	private final int SHOW_SHOP_ADDRESS = 231;
	private ProgressLayoutView mProgressLayoutView = null;
	/**
	 * Created during construction on the UI thread, so goShopAddress also runs on that thread when
	 * the message arrives.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == SHOW_SHOP_ADDRESS)
			{
				goShopAddress();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		// Without extras both mShop and myLatLngPosition stay null; mShop is dereferenced below
		// with no check, so callers must pass "shop".
		if(getIntent().getExtras() != null)
		{
			mShop = (Shop) getIntent().getExtras().getSerializable("shop");
			myLatLngPosition = (MyLatLng) getIntent().
					getExtras().getSerializable("myPostion");
		}
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		/**
		 * 初始化进度条
		 */
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		
		mBaiduMap = mMapView.getMap();
		//普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		//隐藏logo
		mMapView.removeViewAt(1);
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		//开启室内图功能
		mBaiduMap.setIndoorEnable(true);
		//设置标识位置
		mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
		
		// Normal location mode with direction shown and no custom marker image (null).
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

		//地图点击监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() 
		{
			public boolean onMapPoiClick(MapPoi mapPoi)
			{
				new MyLatLng(mapPoi.getPosition(), mapPoi.getName());
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) 
			{
				new MyLatLng(latLng,null);
			}
		});
		mGeoCoder = GeoCoder.newInstance();
		//设置定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(mShop.getShop_lat())
				.longitude(mShop.getShop_lng()).build();
		mBaiduMap.setMyLocationData(locData);
		mBaiduMap.clear();
		mBaiduMap.setMyLocationEnabled(true);
		LatLng ll = new LatLng(mShop.getShop_lat(),mShop.getShop_lng());
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(18.0f);
		// The camera animates to the shop; the info window is added later through the handler,
		// after clear() has already run, so clear() cannot remove it.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		mBaiduMap.setMyLocationEnabled(false);
		// After 150 ms mHandler calls goShopAddress; onDestroy removes this message if the
		// activity ends first.
		mHandler.sendEmptyMessageDelayed(SHOW_SHOP_ADDRESS, 150);
	}
	
	/**
	 * 显示商家的定位在地图上
	 */
	private void goShopAddress()
	{
		LatLng ll = new LatLng(mShop.getShop_lat(),mShop.getShop_lng());
		View mLocation = LayoutInflater.from(this).inflate(
				R.layout.map_clike_nav, null);
		Button tvConfirm = (Button) mLocation.findViewById(R.id.tvConfirm);
		tvConfirm.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void OnSingleClick(View v) 
			{
				mBaiduMap.hideInfoWindow();
				navChooseMap();
			}
		});
		// Anchors the inflated view at the shop with a y offset of -47, and keeps it in infoWindow
		// so navChooseMap can show it again.
		infoWindow = new InfoWindow(mLocation, ll, -47);
		mBaiduMap.showInfoWindow(infoWindow);
	}
	/**
	 * 选择使用哪一种方式进行导航
	 */
	private void navChooseMap()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] cities = new String[] {"高德地图","百度地图"};  
		builder.setItems(cities, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// A coordinate of zero or below counts as missing, e.g. an unset 0,0 position
				// shows a toast and returns without launching or finishing; the user's position is
				// checked before the shop's.
				if(myLatLngPosition.getLatitude() <= 0 ||
					myLatLngPosition.getLongitude() <= 0){
					CommUtils.makeToast(ChooseAddressActivity.this, "未获取位置信息");
					return;
				}
				if(mShop.getShop_lat() <= 0 || mShop.getShop_lng() <= 0){
					CommUtils.makeToast(ChooseAddressActivity.this, "没有商家位置信息");
					return;
				}
				// Restores the window that was hidden when the confirm button was tapped.
				mBaiduMap.showInfoWindow(infoWindow);
				// which is the index into the item array: 0 calls openGaoDeMap and 1 calls
				// openBaiduMap, both with the user's position and name as origin and the shop as
				// destination.
				if(which == 0)
				{
					OpenLocalMapUtil.openGaoDeMap(ChooseAddressActivity.this,
							myLatLngPosition.getLatitude(),
							myLatLngPosition.getLongitude(), 
							myLatLngPosition.getName(), 
							mShop.getShop_lat(),
							mShop.getShop_lng(),
							mShop.getShop_name());
				}
				else if(which == 1)
				{
					OpenLocalMapUtil.openBaiduMap(ChooseAddressActivity.this,
							myLatLngPosition.getLatitude(),
							myLatLngPosition.getLongitude(), 
							myLatLngPosition.getName(), 
							mShop.getShop_lat(),
							mShop.getShop_lng(),
							mShop.getShop_name());
				}
				// Reached only after both checks pass, so the screen closes after either launch.
				finish();
			}
		});	
		builder.show();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Drops a still-pending SHOW_SHOP_ADDRESS so goShopAddress cannot run against the
		// destroyed map view.
		mHandler.removeMessages(SHOW_SHOP_ADDRESS);
		mMapView.onDestroy();
		mGeoCoder.destroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}
}
