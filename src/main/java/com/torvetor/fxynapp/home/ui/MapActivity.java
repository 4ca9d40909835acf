/*
 * Shows supply-and-demand entries as markers on a map around the user's own position, with a
 * detail popup for each marker. onCreate builds the map, starts periodic location updates and
 * requests the entry list. When the list arrives, initOverlay, continueGo and onGetGeoCodeResult
 * walk it one index at a time through the shared mLayNum cursor. Along the way they geocode any
 * entry that lacks coordinates and collect located entries in listDataYes. Only after the last
 * index is passed does overLay draw every collected entry. The location listener and the
 * orientation sensor both rebuild the my-location data from the shared latitude, longitude,
 * accuracy and direction fields.
 */
package com.torvetor.fxynapp.home.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.SupplyEntity;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.user.ui.MySupplyActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements SensorEventListener, OnGetGeoCoderResultListener, View.OnClickListener {
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private MyLocationData locData;
    // 定位相关
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared on the first location fix, so the camera is centred and zoomed only once; later
     * fixes move only the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private float mCurrentAccracy;

    private SensorManager mSensorManager;
    /**
     * Heading from the previous sensor event; onSensorChanged compares against it to ignore
     * changes of one degree or less.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    /**
     * Latest fix from MyLocationListenner, reused by onSensorChanged with each new heading; until
     * the first fix arrives it stays 0,0.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;

    private TextView tv_title_middle;
    private ImageView iv_title_back;
    private ImageView iv_title_add;
    private TextView tv_title_bar_right;

    /**
     * Entries from the server, indexed by mLayNum; entries geocoded in onGetGeoCodeResult get
     * their coordinates written back here.
     */
    List<SupplyEntity> listData = new ArrayList<SupplyEntity>();
    List<SupplyEntity> listDataNo = new ArrayList<SupplyEntity>();
    /**
     * Entries with coordinates, in list order, which continueGo draws once the walk ends; an entry
     * whose geocode fails is left out.
     */
    List<SupplyEntity> listDataYes = new ArrayList<SupplyEntity>();
    /**
     * Default marker icon, released in onDestroy.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    GeoCoder mSearch = null;

    /**
     * Index of the next entry to locate. It advances only after that entry is settled, either at
     * once or in the geocode callback, so at most one geocode request is pending at a time.
     */
    int mLayNum;//图层生成


    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
    }

    private void initView() {
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        iv_title_back.setOnClickListener(this);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        iv_title_add = (ImageView) findViewById(R.id.iv_title_add);
        iv_title_add.setOnClickListener(this);
        tv_title_bar_right = (TextView) findViewById(R.id.tv_title_bar_right);
        tv_title_bar_right.setOnClickListener(this);
        tv_title_middle.setText("滴滴供求");
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //定位初始化
        initLocation();
        getData();
        // A marker's extra bundle carries its SupplyEntity, set in overLay; returning true marks
        // the click as handled.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                new PopupWindows(MapActivity.this, iv_title_back, bundle);
                return true;
            }
        });

        // Geocode results come back to onGetGeoCodeResult on this activity, which moves the walk
        // over listData forward.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void getData() {
        MainManager.getInstance().getSupplyAndDataManager().getData(this, new ResultHandler<JsonObject>() {

            @Override
            public void handleResult(Result<JsonObject> result) {
                // The activity may already be closing when the response arrives; the map work is
                // skipped then.
                if (isFinishing()) {
                    return;
                }

                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData().toString())) {
                        JsonResultEntity e = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                        // Only status "200" counts; any other status, a failed request or an empty
                        // list leaves the map without entry markers.
                        if (e.getStatus().equals("200")) {
                            Type type = new TypeToken<List<SupplyEntity>>() {
                            }.getType();
                            // mLayNum is reset to 0 below, so the walk starts at the first entry
                            // of this list.
                            listData = JsonUtil.fromJsonType(JsonUtil.toJson(e.getData()), type);
                            if (listData != null && listData.size() > 0) {
                                mLayNum = 0;
                                initOverlay(mLayNum);
                            }
                        }

                    }
                }


            }
        });
    }

    private void initLocation() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 开启图层定位
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode leaves the camera where the user puts it; true turns on the direction arrow,
        // and null keeps the SDK's default location icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes come back in the bd09ll coordinate system, and they are passed to MyLocationData
        // and LatLng as they are.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a new fix every 120000 ms, which is 2 minutes.
        option.setScanSpan(1000 * 60 * 2);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    /**
     * 依次确定每条供求信息的坐标，缺少坐标时通过地理编码获取
     */
    public void initOverlay(int mLayNum) {

        // The parameter shadows the field and holds the same value, so reads use the parameter
        // while the advance must go through this.mLayNum. Example with three entries where only
        // the second lacks coordinates: entry 0 is collected and the cursor moves to 1; entry 1
        // starts a geocode and returns; the callback collects it and moves to 2; entry 2 is
        // collected, the cursor reaches 3 and continueGo draws all three.
        if (listData != null && listData.size() > 0) {
            if (!TextUtils.isEmpty(listData.get(mLayNum).getLatitude()) && !TextUtils.isEmpty(listData.get(mLayNum).getLongitude())) {
                listDataYes.add(listData.get(mLayNum));
                this.mLayNum++;
                continueGo();
            } else {
                // The address serves as both city and address; the walk pauses here until
                // onGetGeoCodeResult advances the cursor.
                mSearch.geocode(new GeoCodeOption()
                        .city(listData.get(mLayNum).getAddr().toString())
                        .address(listData.get(mLayNum).getAddr()));
            }

        }
    }

    /**
     * Called after each entry is settled. While an index remains it recurses into it, otherwise it
     * draws every collected entry. Entries that already have coordinates chain synchronously, so a
     * long run of them deepens the call stack.
     */
    private void continueGo() {
        if (mLayNum < listData.size()) {
            initOverlay(mLayNum);
        } else {
            for (int j = 0; j < listDataYes.size(); j++) {
                overLay(listDataYes.get(j));
            }
        }
    }


    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
        // onResume registers the compass again.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        // TYPE_ORIENTATION delivers the heading in values[0] as degrees; SENSOR_DELAY_UI gives a
        // rate suited to updating the UI.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // Stops the periodic fixes so the listener receives no more locations once the map view is
        // destroyed.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        super.onDestroy();
        bd.recycle();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // DATA_X is index 0, the azimuth in degrees, 0 to 360 clockwise.
        double x = sensorEvent.values[SensorManager.DATA_X];
        // Redraws only when the heading has moved by more than one degree since the previous
        // event. Because lastX is updated on every event, a slow drift of 0.7 degrees per event
        // never triggers a redraw. Example: with lastX at 10.0, x = 10.8 gives no redraw and lastX
        // becomes 10.8; then x = 12.0 redraws with direction 12.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)

                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // Stored so onSensorChanged can rebuild the location data with a new heading without
            // waiting for the next fix; getRadius is the accuracy radius in metres.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();

            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera, to the fix at zoom 18; later fixes leave the
            // user's pan and zoom alone.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                Log.d("TAG", "Lat" + location.getLatitude() + ",lng" + location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Renders a view that is attached to no window into a bitmap for use as a marker icon.
     * Measuring with UNSPECIFIED lets the view take its natural content size. Laying it out at 0,0
     * with that size is needed before the drawing cache can hold its pixels.
     */
    private Bitmap getViewBitmap(View addViewContent) {

        addViewContent.setDrawingCacheEnabled(true);

        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        // overLay recycles the returned bitmap once the marker has been added.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        return bitmap;
    }


    //地理编码
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error skips the entry: it is not collected and gets no marker, but
        // the cursor still advances so the walk goes on.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有错时，跳过该条信息
            mLayNum++;
            continueGo();
        } else {
            // Coordinates are stored as strings, like those of entries that arrived with
            // coordinates, so overLay parses both the same way.
            listData.get(mLayNum).setLatitude(result.getLocation().latitude + "");
            listData.get(mLayNum).setLongitude(result.getLocation().longitude + "");
            listDataYes.add(listData.get(mLayNum));
            mLayNum++;
            continueGo();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    private void overLay(SupplyEntity supplyEntity) {
        // Double.parseDouble throws on a non-numeric string, so each collected entry must hold
        // parseable coordinates.
        LatLng ll = new LatLng(Double.parseDouble(supplyEntity.getLatitude()),
                Double.parseDouble(supplyEntity.getLongitude()));
        View popMarker = View.inflate(this, R.layout.layout_map_pop, null);
        ImageView image = (ImageView) popMarker.findViewById(R.id.image);
        // Entries whose type is exactly "求购" get the blue icon; every other type, null included,
        // gets the default one.
        if ("求购".equals(supplyEntity.getType())) {
            image.setImageResource(R.drawable.icon_blue);
        } else {
            image.setImageResource(R.drawable.icon_gcoding);
        }
        Bitmap bitmap = getViewBitmap(popMarker);


        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(bitmap);

        //设置marker
        MarkerOptions oo = new MarkerOptions().position(ll).icon(bitmapDescriptor).zIndex(9).draggable(true);
        //掉下动画
        oo.animateType(MarkerOptions.MarkerAnimateType.drop);
        Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
        Bundle bundle = new Bundle();
        // The whole entity goes under the key "LatLng", not a position; PopupWindows reads it back
        // under the same key.
        bundle.putSerializable("LatLng", supplyEntity);
        marker.setExtraInfo(bundle);
        bitmap.recycle();
        bitmapDescriptor.recycle();
    }

    @Override
    public void onClick(View v) {
        // Back closes the map, add opens MySupplyActivity, and the right-hand title text opens
        // BlankActivity with a fixed page address and title.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_add:
                Intent i1 = new Intent(this, MySupplyActivity.class);
                startActivity(i1);
                break;
            case R.id.tv_title_bar_right:
                Intent i2 = new Intent();
                i2.setClass(this, BlankActivity.class);
                i2.putExtra("url", "http://www.supply-portal.example/jeecms/gqxx/index.jhtml");
                i2.putExtra("defaultTitle", "供求信息");
                startActivity(i2);
                break;
            default:
                break;
        }
    }


    public class PopupWindows extends PopupWindow {

        /**
         * Builds the panel and shows it right away, so constructing it is enough; the marker click
         * handler keeps no reference to it.
         */
        public PopupWindows(Context mContext, View parent, Bundle bundle) {
            View view = View.inflate(mContext, R.layout.layout_map_dia, null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            final SupplyEntity entity = (SupplyEntity) bundle.getSerializable("LatLng");
            TextView tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);
            TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_contact = (TextView) view.findViewById(R.id.tv_contact);
            TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
            Button btn_tel = (Button) view.findViewById(R.id.btn_tel);
            tv_product_name.setText("品名:" + entity.getProductName());
            tv_time.setText("更新时间:" + entity.getCreateDate());
            tv_addr.setText("发货地:" + entity.getAddr());
            tv_remark.setText("备注:" + entity.getRemark());
            tv_type.setText("类型:" + entity.getType());
            tv_contact.setText("联系人:" + entity.getContact());
            tv_tel.setText("联系电话:" + entity.getPhone());
            btn_tel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials the number directly instead of opening the dialer, which
                    // on Android requires the CALL_PHONE permission.
                    Intent i = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + entity.getPhone());
                    i.setData(data);
                    startActivity(i);
                }
            });
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            // Tapping anywhere on the root layout closes the panel.
            rl_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // 设置PopupWindow的View
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            this.setContentView(view);
            // With a background drawable set, outside touches can dismiss the window on older
            // Android versions.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            // The back view serves only to supply the window token; full-screen size with
            // Gravity.BOTTOM at 0,0 makes the panel cover the screen.
            showAtLocation(parent, Gravity.BOTTOM,
                    0, 0);
            // 刷新状态  
            this.update();

        }
    }
}
