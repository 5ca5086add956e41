/*
 * Lets the user pick a place to attach to a post, or choose to attach none, and returns the choice
 * to the caller as a list of four strings. A location client gets one fix, centres the map there
 * with a marker, and asks the geocoder for nearby places. Panning the map by more than a pixel
 * repeats this at the new centre. Geocoder results refill the list shared with the adapter, and a
 * Handler message refreshes it. Tapping a row or the no-address option only sets selection state;
 * the send button reads that state when building the result.
 */
package com.talvinor.raychat.main.moments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.adapter.SocialPublishAddressAdaper;
import com.talvinor.raychat.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialPublishAddressActivity extends BaseActivity implements
		OnGetGeoCoderResultListener, AdapterView.OnItemClickListener,View.OnClickListener{

	private GeoCoder geoCoder;
	private ReverseGeoCodeOption reverseGeoCodeOption;

	/**
	 * Handed to the adapter at construction; onGetReverseGeoCodeResult clears and refills this
	 * same list, and each row map holds "title", "lr", "lat", "lng" and the "isShow" selection
	 * flag.
	 */
	private List<Map<Object, Object>> mList = new ArrayList<Map<Object, Object>>();
	/**
	 * Row last picked in the list, or null; sendLocation ignores it while the no-address mark is
	 * visible.
	 */
	private Map<Object,Object> map;
	/**
	 * Map centre when a status change starts; compared with finishLng when it ends.
	 */
	private LatLng startLng;
	private LatLng finishLng;
	private ListView publish_address_bmapListView;
	private MapView publish_address_bmapView;
	private SocialPublishAddressAdaper mAdapter;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private MyLocationListener mListener;
	private ImageView publish_address_back,publish_no_address_checked;
	private TextView publish_address_send;
	private LinearLayout publish_no_address_layout;
	private WeakReference<Context> weakContext;
	/**
	 * Result code passed to every setResult call in this activity.
	 */
	private static final int PUBLISH_ADDRESS = 4;
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_dynamic_address);
        // The order matters: initView sets weakContext, and initContent creates mBaiduMap and
        // geoCoder, all of which initBDLocation and the first fix need.
        mListener = new MyLocationListener();
	    initView();
		initContent();
		initBDLocation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		publish_no_address_checked.setVisibility(View.GONE);
		// Hiding the no-address mark above is what lets sendLocation use this row.
		map= (Map<Object, Object>) mAdapter.getItem(position);
		updateAdapter(position);
	}
	
	
	/**
	 * Sets "isShow" true for the row at position and false for every other row, then hands the
	 * same list back to the adapter; e.g. position 2 in a 4-row list gives false, false, true,
	 * false.
	 */
	private void updateAdapter(int position){
		List<Map<Object,Object>> mapList= mAdapter.getmList();
		if(mapList != null && mapList.size()>0){
			for(int i=0;i<mapList.size();i++){
				Map<Object, Object>  map= mapList.get(i);
				if(map != null){
					if(i==position){
						map.put("isShow", true);
					}else{
						map.put("isShow", false);
					}
				}
			}
		}
		mAdapter.updateAdapter(mapList);
	}
	
	/**
	 * Same walk with every flag set to false.
	 */
	private void updateAdapter(){
		List<Map<Object,Object>> mapList= mAdapter.getmList();
		if(mapList != null && mapList.size()>0){
			for(int i=0;i<mapList.size();i++){
				Map<Object, Object>  map= mapList.get(i);
				if(map != null){
					map.put("isShow", false);
				}
			}
		}
		mAdapter.updateAdapter(mapList);
	}

	
	protected void initView() {
		publish_address_back=(ImageView)findViewById(R.id.publish_address_back);
		publish_address_bmapView=(MapView)findViewById(R.id.publish_address_bmapView);
		publish_no_address_checked=(ImageView)findViewById(R.id.publish_no_address_checked);
		publish_address_send=(TextView) findViewById(R.id.publish_address_send);
		publish_address_bmapListView=(ListView)findViewById(R.id.publish_address_bmapListView);
		publish_no_address_layout=(LinearLayout)findViewById(R.id.publish_no_address_layout);
		
		publish_address_back.setOnClickListener(this);
		publish_no_address_layout.setOnClickListener(this);
		publish_address_send.setOnClickListener(this);
		
		publish_address_bmapListView.setOnItemClickListener(this);
		weakContext=new WeakReference<>(this);
	}
	
	private void initBDLocation(){
		mLocationClient=new LocationClient(weakContext.get());
		mLocationClient.registerLocationListener(mListener);
		initLocation();
		// Fixes arrive in MyLocationListener.onReceiveLocation.
		mLocationClient.start();
	}
	
	/**
	 * The first fix clears all overlays, puts one marker at the fix, zooms to level 17 and refreshes
	 * the nearby list. It then stops the client, so later fixes don't undo the user's pan.
	 */
	class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(final BDLocation bdLocation) {
			if (bdLocation != null) {
				mLocationClient.stop();
				mBaiduMap.clear();
				// 定义Maker坐标点纬度，经度
				LatLng llA = new LatLng(bdLocation.getLatitude(),
								bdLocation.getLongitude());
				// 构建Marker图标
				OverlayOptions ooA = new MarkerOptions()
									.position(llA)
									.icon(BitmapDescriptorFactory
											.fromResource(
													R.drawable.icon_arrow))
									.zIndex(4).draggable(true);
				// 在地图上添加Marker，并显示
					mBaiduMap.addOverlay(ooA);
					// Zooms to 17, closer than the level 15 set in initContent.
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLngZoom(llA, 17);
					mBaiduMap.animateMapStatus(u);
					// Nearby places come back through onGetReverseGeoCodeResult.
					searchNeayBy(bdLocation.getLatitude(),
							bdLocation.getLongitude());
			}
		}
		
	}
	
	protected void initContent() {
		//初始化地址adapter
		initAddressAdapter();

		// 地图相关
		mBaiduMap = publish_address_bmapView.getMap();

		// 地图状态监听器
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
						// Fires for the animations this class starts as well as for user gestures.
						startLng = arg0.target;

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {

						finishLng = arg0.target;
						if (finishLng != null) {
							// Equal targets mean the centre did not move, as in a pure zoom, so
							// nothing is redrawn. The re-centring animation below starts and ends
							// on the same target, so it does not trigger a second search.
							if (startLng.latitude == finishLng.latitude
									&& startLng.longitude == finishLng.longitude) {

							} else {

								Projection ject = mBaiduMap.getProjection();
								Point t1 = ject.toScreenLocation(startLng);
								Point t2 = ject.toScreenLocation(finishLng);
								// Compares in screen pixels so tiny coordinate drift is ignored: a
								// start at (100,200) and an end at (101,200) give x=1, y=0 and no
								// search, while an end at (103,200) gives x=3 and a new search.
								double x = Math.abs(t2.x - t1.x);
								double y = Math.abs(t2.y - t1.y);

								if (x > 1 || y > 1) {

									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											// Clearing first leaves one marker on the map.
											mBaiduMap.clear();

											// 定义Maker坐标点
											LatLng llA = new LatLng(
													finishLng.latitude,
													finishLng.longitude);
											// 构建Marker图标
											OverlayOptions ooA = new MarkerOptions()
													.position(llA)
													.icon(BitmapDescriptorFactory
															.fromResource(R.drawable.icon_arrow))
													.zIndex(4).draggable(true);
											// 在地图上添加Marker，并显示
											mBaiduMap.addOverlay(ooA);
											MapStatusUpdate u = MapStatusUpdateFactory
													.newLatLngZoom(llA, 17);
											mBaiduMap.animateMapStatus(u);
											searchNeayBy(finishLng.latitude,
													finishLng.longitude);
										}

									});

								}
							}
						}
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {

					}
				});
		// Starting zoom, used until the first fix animates to 17.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");

		// Results come to this activity's onGetReverseGeoCodeResult; onDestroy releases the
		// geocoder.
		geoCoder = GeoCoder.newInstance();
		reverseGeoCodeOption = new ReverseGeoCodeOption();

		geoCoder.setOnGetGeoCodeResultListener(this);
	}


	/**
	 * An existing adapter is reused; either way the list view gets mAdapter.
	 */
	private void initAddressAdapter(){
		if(mAdapter == null){
			mAdapter=new SocialPublishAddressAdaper(this,mList);
		}
		publish_address_bmapListView.setAdapter(mAdapter);
	}

	private void searchNeayBy(double Lantitude, double Longitude) {
		LatLng latLng = new LatLng(Lantitude, Longitude);
		// One shared option object; each call overwrites its location before the request.
		ReverseGeoCodeOption result = reverseGeoCodeOption.location(latLng);
		geoCoder.reverseGeoCode(result);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_address_back:
			startBack();
			break;
         case R.id.publish_address_send:
        	sendLocation();
			break;
         case R.id.publish_no_address_layout:
        	 // The visible mark is the flag sendLocation checks. Row flags are cleared, and a
        	 // refresh is posted, only when the list has rows.
        	 publish_no_address_checked.setVisibility(View.VISIBLE);
        	List<Map<Object,Object>>  mapList= mAdapter.getmList();
    		if(mapList.size() > 0){
    			for(int j=0;j<mapList.size();j++){
    				Map<Object,Object> map= mapList.get(j);
    				map.put("isShow", false);
    			}
    			 // Message 1 makes the handler call notifyDataSetChanged.
    			 handler.sendEmptyMessage(1);
    		}
        	 


		default:
			break;
		
		}
	}

	private void sendLocation(){
		ArrayList<String>addressMap= new ArrayList<String>();	
		// isShown also requires the view to be attached with visible ancestors; when it is true,
		// the picked row is dropped.
		if( publish_no_address_checked.isShown()){
			map=null;
		}
		// With no row, the result is two fixed strings plus the two coordinate fields as text.
		// Otherwise it is the row's name, address, latitude and longitude.
		if(map == null){
			addressMap.add("\u4e0d\u663e\u793a\u4f4d\u7f6e");
			addressMap.add("\u4e0d\u663e\u793a\u4f4d\u7f6e");
			addressMap.add(String.valueOf(mCurrentLantitude));
			addressMap.add(String.valueOf(mCurrentLongitude));
			setResult(PUBLISH_ADDRESS, new Intent().putStringArrayListExtra(
					"address", addressMap));
			
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			finish();
		}else{
					addressMap.add((String)map.get("title"));
					addressMap.add((String)map.get("lr"));
					// "%.6f" keeps six decimals, so 39.9042 becomes "39.904200"; the casts rely on
					// onGetReverseGeoCodeResult storing "lat" and "lng" as Double.
					addressMap.add(String.format("%.6f", (Double)map.get("lat")));
					addressMap.add(String.format("%.6f", (Double)map.get("lng")));
					setResult(PUBLISH_ADDRESS, new Intent().putStringArrayListExtra(
							"address", addressMap));
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
					finish();
				
		}
		
	}
	/**
	 * 返回发布页面，不带地址
	 */
	private void startBack() {
		// Returns a null "address" list, so the caller receives no place; unlike sendLocation, it
		// sets no slide animation.
		setResult(PUBLISH_ADDRESS, new Intent().putStringArrayListExtra(
				"address", null));
		finish();
	}




	@Override
	protected void onPause() {
		publish_address_bmapView.onPause();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// The client is stopped and its listener, which draws on the map, detached before the map
		// view is destroyed.
		mLocationClient.unRegisterLocationListener(mListener);
		mLocationClient.stop();
		geoCoder.destroy();
		// 在activity执行onDestroy时执行MapView.onDestroy()，实现地图生命周期管理
		publish_address_bmapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		publish_address_bmapView.onResume();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super.onKeyDown handles back and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(PUBLISH_ADDRESS, new Intent().putStringArrayListExtra(
					"", null));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult arg0) {
		if (arg0 != null
				&& arg0.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> poiList = arg0.getPoiList();
			// With an empty POI list the previous rows stay, but a refresh is still posted.
			if (poiList != null && poiList.size() > 0) {
				mList.clear();
				for (int i = 0; i < poiList.size(); i++) {
					Map<Object,Object> map = new HashMap<Object, Object>();
					map.put("title", poiList.get(i).name);
					map.put("lr", poiList.get(i).address);
					LatLng latLng = poiList.get(i).location;
					// Boxed as Double, matching the casts in sendLocation.
					map.put("lat", latLng.latitude);
					map.put("lng", latLng.longitude);
					// Rows from a new search all start unselected.
					map.put("isShow", false);
					mList.add(map);
				}
			}
            handler.sendEmptyMessage(1);
		} else {
			// Shown when the result is null or carries an error code.
			Toast.makeText(this,"\u6682\u65e0\u7ed3\u679c", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Built during field initialization on the main thread, so messages run there; what 1 redraws
	 * the list from mList.
	 */
	Handler handler = new Handler(){

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
		
	};
	
	//设置定位模式
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// Interval in milliseconds between continuous requests, although the listener stops the
		// client after its first fix.
		int span=1000;
		option.setScanSpan(span);//设置发起连续定位请求的间隔，单位ms
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setOpenGps(true);//设置使用gps
		option.setLocationNotify(true);//设置当gps有效时输出GPS结果
		option.setOpenAutoNotifyMode(1000,60000,1);
		option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);//设置需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		option.setAddrType("all");
		// Options are applied here before initBDLocation calls start().
		mLocationClient.setLocOption(option);
	}

}
