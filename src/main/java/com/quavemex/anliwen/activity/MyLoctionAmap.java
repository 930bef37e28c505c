/*
 * Lets the user pick a place by panning the map: when a camera move finishes, the map center is
 * stored in myLatlng and reverse-geocoded asynchronously, and the address returned in
 * onRegeocodeSearched is shown in text_tv. Confirming sends both values back to the caller. The
 * activity is also the map's LocationSource: activate and deactivate start and stop the
 * LocationManagerProxy, and each AMapLocation fix goes to the map's listener so the
 * current-position dot is drawn. The top bar takes its color from the "next_color" extra, so the
 * launching intent must supply it.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quavemex.anliwen.R;
import com.quavemex.anliwen.util.ComConstant;

/**
 * 在地图上选择位置的界面，以地图中心点逆地理编码得到地址.
 */
public class MyLoctionAmap extends Activity implements LocationSource, View.OnClickListener,
		AMapLocationListener, AMap.OnCameraChangeListener,GeocodeSearch.OnGeocodeSearchListener{
	private AMap aMap;
	private MapView mapView;
	Marker myMarker;
	MyLoctionAmap _this;
	/**
	 * Latitude at index 0 and longitude at index 1 of the last finished camera center; both stay 0
	 * until the first move completes, and the confirm check rejects zeros.
	 */
	private double[] myLatlng = new double[2];
	/**
	 * Theme color string from the launching intent, passed to Color.parseColor in findView, for
	 * example "#FD6089".
	 */
	String color;
	String address;
    private TextView tv_title, text_tv;
    private ImageView left_menu_iv;
    private LinearLayout ll_back_menu;
    private TextView right_menu_tv;
    private RelativeLayout rl_topbar;
    private View map_center_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;
		setContentView(R.layout.locationsource_activity);
		Intent intent = getIntent();
		// getExtras() is read directly, so the caller must put extras on the intent.
		color = intent.getExtras().getString("next_color");
		// findView must run before mapView.onCreate because it assigns mapView; init runs
		// afterwards because getMap needs the created view.
		findView();
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}
	
	private void findView(){
		mapView = (MapView) findViewById(R.id.map);
		ll_back_menu = (LinearLayout) findViewById(R.id.ll_back_menu);
    	ll_back_menu.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择位置");
        left_menu_iv = (ImageView) findViewById(R.id.left_menu_iv);
        left_menu_iv.setVisibility(View.VISIBLE);
        text_tv = (TextView) findViewById(R.id.text_tv);
        right_menu_tv = (TextView) findViewById(R.id.right_menu_tv);
        right_menu_tv.setText("确定");
        right_menu_tv.setVisibility(View.VISIBLE);
        right_menu_tv.setOnClickListener(this);
        map_center_view = findViewById(R.id.map_center_view);
        map_center_view.setVisibility(View.VISIBLE);

        rl_topbar = (RelativeLayout) findViewById(R.id.rl_add_title);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
        // next_color must be in a form such as "#RRGGBB".
        rl_topbar.setBackgroundColor(Color.parseColor(color));
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check makes setUpMap run once for an AMap instance even if init is called
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		    case R.id.ll_back_menu:
			    this.finish();
				this.setResult(RESULT_CANCELED);
			    break;
		    case R.id.right_menu_tv:
		    	// Confirmation needs nonzero coordinates and displayed text longer than five
		    	// characters, so short text left in the view is refused with a toast and the
		    	// activity stays open.
		    	if(myLatlng==null || myLatlng.length!=2 || myLatlng[0]==0 || myLatlng[1]==0 || text_tv.getText().length()<=5){
		    		Toast.makeText(_this, "请在地图选择位置", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	Intent intent = new Intent();
		    	// Coordinates are sent as "lat,lng", so {31.5, 120.25} becomes "31.5,120.25";
		    	// NoticeActivity later splits this string at the comma.
		    	intent.putExtra("mylatlng",myLatlng[0]+","+myLatlng[1]);
		    	intent.putExtra("myAddress",text_tv.getText());
		    	// The result code is ComConstant.requestAmapCode, not RESULT_OK; callers here
		    	// check the request code and that the data is non-null.
		    	setResult(ComConstant.requestAmapCode,intent);
		    	finish();
		    	break;
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.mipmap.location));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.DKGRAY);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(20, 0, 0, 50));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnCameraChangeListener(this);
        // Starting view at a fixed coordinate and zoom 14, shown until the user pans or presses
        // the locate button.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.313116, 120.619018), 14));
	}

	/**
	 * Parses a "lat,lng" string, places the pin there and returns the LatLng. It returns null for
	 * null input, input of three characters or fewer, or a split that does not give exactly two
	 * parts. A parse failure is caught and printed, also giving null. Example: "31.5,120.25" gives
	 * LatLng(31.5, 120.25).
	 */
	LatLng myLocation(String latlng){
		LatLng myLatlng = null;
		if (latlng != null){
			try {
				if (latlng.length() > 3) {
					String[] latlngs = latlng.split(",");
					if (latlngs != null && latlngs.length == 2) {
						myLatlng = new LatLng(Double.parseDouble(latlngs[0]), Double.parseDouble(latlngs[1]));
						addMyLocationMark(aMap, myLatlng);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myLatlng;
	}
	
	public void addMyLocationMark(AMap aMap ,LatLng latlng){
		// Removing the previous marker first keeps at most one pin on the map.
		if(myMarker != null) {
        	myMarker.remove();
        }
        MarkerOptions markerOption = new MarkerOptions();
        // Anchor (0.5, 1) puts the bottom-center of the icon on the position, so the pin's tip
        // marks the point.
        markerOption.anchor(0.5f, 1f);
        markerOption.position(latlng);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.weizhi);
        markerOption.icon(bitmapDescriptor);
        myMarker = aMap.addMarker(markerOption);
        myMarker.setRotateAngle(0);
        myMarker.setZIndex(110);
        // Moves the camera to the pin at zoom 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,15));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused; deactivate nulls the manager, so a later activate
		// builds a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Map-side listener given in activate and cleared in deactivate; fixes are forwarded only
	 * while it is set.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate; null means no location updates are requested.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * The four android.location callbacks are empty; only the AMapLocation overload below forwards
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null&&amapLocation!=null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
		}
	}

    /**
     * Empty, so the address lookup runs once per finished move rather than on every frame of a
     * drag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
		// The coordinates update at once, but text_tv changes only when the async lookup returns.
		// Until then, confirming pairs the new coordinates with the old text.
		myLatlng[0] = target.latitude;
		myLatlng[1] = target.longitude;
        // A fresh GeocodeSearch replaces the field on each move; getAddress uses that field, so it
        // must be assigned first.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        getAddress(latLonPoint);
        Log.e("========",target.toString());
    }

    private GeocodeSearch geocoderSearch;
    /**
     * Sends an asynchronous reverse-geocode request through geocoderSearch; the answer arrives in
     * onRegeocodeSearched, not as a return value.
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求;
    }
    private String addressName;
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On code 0 with a formatted address, text_tv shows it with "附近" appended, so "X路" becomes
        // "X路附近". In every other branch only a toast is shown and text_tv keeps its previous text.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                text_tv.setText(addressName);
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT)
                    .show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试!错误码为", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on every call, but a manager is created and updates requested
		// only when none exists.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears the listener first so no later fix is forwarded; a repeated call does nothing
		// more because the manager is already null.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

}
