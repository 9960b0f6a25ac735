/*
 * Shows one tracked device on a Baidu map and keeps it current from broadcasts sent by
 * TrackingService. onResume registers TrackingReceiver and starts the service, and onPause undoes
 * both. Each reply whose state is Constant.State_0 is parsed into trackingReturnModel, starts an
 * address lookup and is drawn by DrawableCarInformation. That method places the marker, then
 * either draws the car-to-phone line or centres on the car, and fills the info window. The phone's
 * own position arrives separately through MyLocationListenner into myLocationLatLng, and four
 * check boxes share that position, carLatLng and the location client.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoNix.AddressDAL;
import com.QuavaTia.GetAddressByLatLngRequestModel;
import com.QuavaTia.TrackingReturnModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.ToolsClass;
import com.RalveTra.TrackingService;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingActivity extends Activity {
	private Context context;
	/**
	 * Preferences file "globalvariable" supplies DeviceName, DevicePower, IsFullScreen and
	 * Access_Token; each read falls back to an empty string or false when the key is absent.
	 */
	private SharedPreferences globalVariablesp;
	private ToolsClass toolClass;
	/**
	 * Holds the one action built from the package name plus "TrackingService_Action";
	 * TrackingReceiver compares against the same string, so both must be built the same way.
	 */
	private IntentFilter intentFilter;
	private Dialog progressDialog;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private TrackingReceiver trackingReceiver;
	/**
	 * Latest parsed State_0 reply; null until the first one arrives, and anything dereferencing it
	 * before then must check for null.
	 */
	private TrackingReturnModel trackingReturnModel;

	private Marker carMarker;

	private InfoWindow CarInfoWindow;

	private View CarInformationPopupWindow;
	private TextView Tracking_DeviceName;
	private TextView Tracking_Acc;
	private TextView Tracking_Status;
	private TextView Tracking_Speed;
	private TextView Tracking_LocationType;
	private TextView Tracking_CarRanging;
	private TextView Tracking_LocaiontTime;
	private TextView Tracking_CommunicationTime;
	private ImageView Tracking_DeviceDetails;

	private ImageView Tracking_Navigation_Bnt;
	private ImageView Tracking_StreetView_Bnt;
	private CheckBox Tracking_Traffic_CheckBox;
	private CheckBox Tracking_Ranging_CheckBox;
	private CheckBox Tracking_MapType_CheckBox;
	private CheckBox Tracking_LocationType_CheckBox;

	private MyTextViw Tracking_Address;
	private String LocationAddress = "";

	/**
	 * Set by DrawableCarInformation from the reply; it stays null until a reply is drawn.
	 */
	private LatLng carLatLng;
	/**
	 * Set by MyLocationListenner on each fix; DrawLine and getLineDate treat null as "no fix yet".
	 */
	private LatLng myLocationLatLng;

	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_center;

	private View Title_layout;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * True means the next fix also re-zooms the map to 16; checking the own-location box resets
	 * it.
	 */
	boolean isFirstLoc = true;
	/**
	 * Filled by DrawLine with exactly the two line ends and read by setMapZoom to centre and size
	 * the view.
	 */
	private List<Double> latList;
	private List<Double> lonList;
	private OverlayOptions carOverlay;
	/**
	 * True while the title bar is visible, so the next long press hides it; false means the next
	 * long press shows it.
	 */
	private boolean isFitstLognTouch = true;
	/**
	 * One Intent reused by startService and stopService, so both address the same service
	 * component.
	 */
	private Intent TrackingIntent;

	/**
	 * Builds the views through getView before the full-screen check, because that check hides
	 * Title_layout, which getView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_view);
		context = TrackingActivity.this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		toolClass = new ToolsClass();
		intentFilter = new IntentFilter();
		intentFilter.addAction(toolClass.GetPackageName(context)
				+ "TrackingService_Action");
		trackingReceiver = new TrackingReceiver();
		TrackingIntent = new Intent(context, TrackingService.class);
		latList = new ArrayList<Double>();
		lonList = new ArrayList<Double>();
		getView();
		// In full-screen mode the title bar starts hidden and the flag is set to false, so the
		// first long press on the map brings it back.
		if (globalVariablesp.getBoolean("IsFullScreen", false)) {
			isFitstLognTouch = false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context,
					context.getResources().getString(R.string.app_LongTouch),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getView() {
		// The dialog is cancelable with an empty cancel listener, so back only closes it;
		// TrackingReceiver dismisses it after any matching broadcast.
		progressDialog = new ToolsClass().createLoadingDialog(
				context,
				context.getResources().getString(R.string.Login_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		Title_layout = findViewById(R.id.Title_layout);
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_center = (MyTextViw) findViewById(R.id.main_title_textview_center);
		main_title_textview_center.setVisibility(View.VISIBLE);
		// Title shows the stored device name and power with a percent sign; missing keys leave
		// those parts empty.
		main_title_textview_center.setText("定位 "
				+ globalVariablesp.getString("DeviceName", "") + "电量:"
				+ globalVariablesp.getString("DevicePower", "") + "%");

		Tracking_Address = (MyTextViw) findViewById(R.id.Tracking_Address);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 关闭百度地图的缩放控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		// 设置地图默认比例尺
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		// Sets the starting scale to zoom 16 before any position is known; the first own-location
		// fix applies zoom 16 again.
		mBaiduMap.animateMapStatus(u);

		// 初始化定位
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// Requests GPS, bd09ll coordinates so fixes line up with the map and with carLatLng, a
		// 3000 ms scan span, the address and the device direction.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(3 * 1000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);

		// 地图类型
		Tracking_MapType_CheckBox = (CheckBox) findViewById(R.id.Tracking_MapType_CheckBox);
		// Checked shows satellite imagery, unchecked the normal map; no other map state changes.
		Tracking_MapType_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked)
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
						else
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					}
				});
		// 是否显示交通状况
		Tracking_Traffic_CheckBox = (CheckBox) findViewById(R.id.Tracking_Traffic_CheckBox);
		Tracking_Traffic_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						Log.i("TrackingActivity", "Tracking_Traffic_CheckBox="
								+ isChecked);
						if (isChecked)
							mBaiduMap.setTrafficEnabled(true);
						else
							mBaiduMap.setTrafficEnabled(false);
					}
				});

		// 到小车导航
		Tracking_Navigation_Bnt = (ImageView) findViewById(R.id.Tracking_Navigation_Bnt);
		// Starts navigation from the phone's fix to the car; any failure, including from a
		// position not yet known, is caught and only logged.
		Tracking_Navigation_Bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					NaviParaOption para = new NaviParaOption();
					para.startPoint(myLocationLatLng);
					para.startName(context.getString(R.string.Navigation_Start));
					para.endPoint(carLatLng);
					para.endName(context.getString(R.string.Navigation_End));
					// Opens the installed Baidu Map app when its data directory exists, otherwise
					// the web navigation page.
					if (new File("/data/data/com.baidu.BaiduMap").exists()) {
						BaiduMapNavigation.openBaiduMapNavi(para, context);
					} else {
						BaiduMapNavigation.openWebBaiduMapNavi(para, context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 是否画线
		Tracking_Ranging_CheckBox = (CheckBox) findViewById(R.id.Tracking_Ranging_CheckBox);
		// The distance line needs the phone's fix, so checking starts the location client; the
		// my-location layer is turned on here only if the own-location box has not already done
		// so.
		Tracking_Ranging_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							DrawLine();
							mLocClient.start();
							// FOLLOWING mode keeps the map centred on the phone while the line is
							// shown.
							if (!Tracking_LocationType_CheckBox.isChecked()) {
								mBaiduMap.setMyLocationEnabled(true);
								mBaiduMap
										.setMyLocationConfigeration(new MyLocationConfiguration(
												MyLocationConfiguration.LocationMode.FOLLOWING, true,
												null));
							}
						} else {
							// The client and layer are stopped only when the own-location box is
							// also off, because that box still needs them.
							if (!Tracking_LocationType_CheckBox.isChecked()) {
								mLocClient.stop();
								mBaiduMap.setMyLocationEnabled(false);
							}
							// Redrawing clears the line and returns to following the car, once a reply
							// has placed it.
							if (trackingReturnModel != null)
								DrawableCarInformation();
						}
					}
				});
		// 是否自动获取自己的位置
		Tracking_LocationType_CheckBox = (CheckBox) findViewById(R.id.Tracking_LocationType_CheckBox);
		Tracking_LocationType_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Turning on own-location restarts the client and forces one re-zoom on
						// the next fix via isFirstLoc.
						if (isChecked) {
							isFirstLoc = true;
							mLocClient.start();
							mBaiduMap.setMyLocationEnabled(true);
							mBaiduMap
									.setMyLocationConfigeration(new MyLocationConfiguration(
											MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
						} else {
							// Turning it off stops the client and moves the view back to the car's
							// last drawn position.
							mLocClient.stop();
							mBaiduMap.setMyLocationEnabled(false);
							moveToPoint(carLatLng);
						}
					}
				});

		// 查看小车的街道街拍视图
		Tracking_StreetView_Bnt = (ImageView) findViewById(R.id.Tracking_StreetView_Bnt);
		Tracking_StreetView_Bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the latest tracking reply, so the button does nothing until a first
				// successful State_0 result.
				if (trackingReturnModel == null)
					return;
				Intent intent = new Intent(context, StreetViewActivity.class);
				intent.putExtra("Latitude",
						Double.parseDouble(trackingReturnModel.Item.Latitude));
				intent.putExtra("Longitude",
						Double.parseDouble(trackingReturnModel.Item.Longitude));
				startActivity(intent);
			}
		});

		// Long press toggles the title bar, but only when IsFullScreen is true; otherwise it does
		// nothing.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng arg0) {
				if (globalVariablesp.getBoolean("IsFullScreen", false)) {
					if (isFitstLognTouch) {
						isFitstLognTouch = false;
						Title_layout.setVisibility(View.GONE);
					} else {
						isFitstLognTouch = true;
						Title_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The popup is inflated once and reused for every InfoWindow; setInfoWindow rewrites its
		// text views on each reply.
		CarInformationPopupWindow = LayoutInflater.from(context).inflate(
				R.layout.tracking_car_information_popuwindow_view, null);
		Tracking_DeviceName = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_DeviceName);
		Tracking_DeviceDetails = (ImageView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_DeviceDetails);
		Tracking_DeviceDetails.setVisibility(View.VISIBLE);
		Tracking_Acc = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Acc);
		Tracking_Status = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Status);
		Tracking_Speed = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Speed);
		Tracking_LocationType = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_LocationType);
		Tracking_CarRanging = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_CarRanging);
		Tracking_LocaiontTime = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_LocaiontTime);
		Tracking_CommunicationTime = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_CommunicationTime);
		// Opens DeviceDetailsActivity; nothing from the current reply is passed along.
		Tracking_DeviceDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
			}
		});
	}

	/**
	 * Redraws everything for the current trackingReturnModel, which must be non-null; called for
	 * each State_0 reply and when the line box is unchecked.
	 */
	public void DrawableCarInformation() {
		// Clearing first removes the previous marker and line, so each reply leaves a single
		// marker on the map.
		mBaiduMap.clear();
		// A coordinate that fails to parse stays 0, so the marker is placed at latitude or
		// longitude zero instead of aborting the redraw.
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.parseDouble(trackingReturnModel.Item.Latitude);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			longitude = Double.parseDouble(trackingReturnModel.Item.Longitude);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		carLatLng = new LatLng(latitude, longitude);
		// Status 1 or 2 picks a GPS or LBS icon by DataType (1 is GPS, anything else LBS); every
		// other status picks the offline icon.
		int IconId;
		// online
		if (trackingReturnModel.Item.Status == 1
				|| trackingReturnModel.Item.Status == 2) {
			if (trackingReturnModel.Item.DataType == 1) {
				IconId = R.drawable.location_gps;
			} else {
				IconId = R.drawable.location_lbs;
			}
		} else// offline
		{
			IconId = R.drawable.location_offline;
		}
		OverlayOptions ooView = new MarkerOptions().position(carLatLng).icon(
				BitmapDescriptorFactory.fromResource(IconId));
		mBaiduMap.addOverlay(ooView);
		// With the line on, DrawLine re-zooms to fit both ends; otherwise the view centres on the
		// car unless it is following the phone.
		if (Tracking_Ranging_CheckBox.isChecked()) {
			DrawLine();
		} else {
			if (!Tracking_LocationType_CheckBox.isChecked()) {
				moveToPoint(carLatLng);
			}
		}
		setInfoWindow();
	}

	/**
	 * Fills the reused popup from trackingReturnModel and shows it at carLatLng; any exception
	 * from a missing field or view is caught, leaving whatever text was already set.
	 */
	public void setInfoWindow() {
		try {
			Tracking_DeviceName.setText(globalVariablesp.getString(
					"DeviceName", ""));
			// ACC
			if (trackingReturnModel.Item.Acc == 2) {
				// Acc value 2 selects Tracking_Acc1; every other value, including unknown codes,
				// selects Tracking_Acc0.
				Tracking_Acc.setText(context.getResources().getString(
						R.string.Tracking_Acc)
						+ context.getResources().getString(
						R.string.Tracking_Acc1));
			} else {
				Tracking_Acc.setText(context.getResources().getString(
						R.string.Tracking_Acc)
						+ context.getResources().getString(
						R.string.Tracking_Acc0));
			}
			// 运行状态
			if (trackingReturnModel.Item.Status == 1) {
				// Status values 0 to 4 each map to their own string; any other value leaves the
				// previous status text unchanged.
				Tracking_Status
						.setText(context.getResources().getString(
								R.string.Tracking_Status)
								+ context.getResources().getString(
								R.string.Tracking_Status1));
			} else if (trackingReturnModel.Item.Status == 2) {
				Tracking_Status
						.setText(context.getResources().getString(
								R.string.Tracking_Status)
								+ context.getResources().getString(
								R.string.Tracking_Status2));
			} else if (trackingReturnModel.Item.Status == 3) {
				Tracking_Status
						.setText(context.getResources().getString(
								R.string.Tracking_Status)
								+ context.getResources().getString(
								R.string.Tracking_Status3));
			} else if (trackingReturnModel.Item.Status == 0) {
				Tracking_Status
						.setText(context.getResources().getString(
								R.string.Tracking_Status)
								+ context.getResources().getString(
								R.string.Tracking_Status0));
			} else if (trackingReturnModel.Item.Status == 4) {
				Tracking_Status
						.setText(context.getResources().getString(
								R.string.Tracking_Status)
								+ context.getResources().getString(
								R.string.Tracking_Status4));
			}
			// 速度
			Tracking_Speed.setText(context.getResources().getString(
					R.string.Tracking_Speed)
					+ trackingReturnModel.Item.Speed
					+ context.getResources().getString(R.string.app_Speed));
			// 定位方式
			if (trackingReturnModel.Item.DataType == 1) {
				// DataType 1, 2 and 3 map to GPS, LBS and Wifi; any other value shows the unknown
				// label.
				Tracking_LocationType.setText(context.getResources().getString(
						R.string.Tracking_LocationType)
						+ context.getResources().getString(
						R.string.Tracking_GPS));
			} else if (trackingReturnModel.Item.DataType == 2) {
				Tracking_LocationType.setText(context.getResources().getString(
						R.string.Tracking_LocationType)
						+ context.getResources().getString(
						R.string.Tracking_LBS));
			} else if (trackingReturnModel.Item.DataType == 3) {
				Tracking_LocationType.setText(context.getResources().getString(
						R.string.Tracking_LocationType)
						+ context.getResources().getString(
						R.string.Tracking_Wifi));
			} else {
				Tracking_LocationType.setText(context.getResources().getString(
						R.string.Tracking_LocationType)
						+ context.getResources().getString(
						R.string.Tracking_Nuknow));
			}
			// 定位时间
			Tracking_LocaiontTime
					.setText(context.getResources().getString(
							R.string.Tracking_LocaiontTime)
							+ new ToolsClass()
							.getStringToCal(trackingReturnModel.Item.DeviceUtcDate));
			// Both timestamps go through ToolsClass.getStringToCal before display.
			Tracking_CommunicationTime.setText(context.getResources()
					.getString(R.string.Tracking_CommunicationTime)
					+ new ToolsClass()
					.getStringToCal(trackingReturnModel.Item.LastCommunication));

			// getLineDate returns metres, divided here into kilometres with two decimals, e.g.
			// 1234.5 m becomes 1.2345, shown as "1.23"; without a phone fix it shows "0.00".
			try {
				DecimalFormat df = new DecimalFormat("#0.00");
				Tracking_CarRanging.setText(context.getResources().getString(
						R.string.Tracking_Ranging)
						+ df.format((getLineDate() / 1000))
						+ context.getResources().getString(R.string.app_KM));
			} catch (Exception e) {
				Tracking_CarRanging.setText("");
				e.printStackTrace();
			}

			// The GPS icon's height is used as a negative y offset so the popup sits above the
			// marker rather than covering it.
			Drawable drawable = null;
			try {
				drawable = getResources().getDrawable(R.drawable.location_gps);
			} catch (Exception e) {
			}

			// 创建InfoWindow , 显示在用户传入的位置的上方

			CarInfoWindow = new InfoWindow(CarInformationPopupWindow,
					carLatLng, -drawable.getIntrinsicHeight());
			mBaiduMap.showInfoWindow(CarInfoWindow);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Animates only the centre; the current zoom level is kept.
	 */
	private void moveToPoint(LatLng ll) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Draws the car-to-me line and records both ends for zooming. It draws nothing until carLatLng
	 * and myLocationLatLng are both set, by DrawableCarInformation and by the location listener.
	 */
	private void DrawLine() {
		// Both ends are needed to build the two-point polyline.
		if (carLatLng == null || myLocationLatLng == null)
			return;
		// 添加坐标点
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(carLatLng);
		points.add(myLocationLatLng);
		// 设置折线的属性
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(0xAAF24D49).points(points);
		// 在地图上绘制折线
		mBaiduMap.addOverlay(ooPolyline);

		// Clearing before adding keeps the lists at exactly two entries, so setMapZoom frames only
		// the current line.
		latList.clear();
		lonList.clear();
		latList.add(carLatLng.latitude);
		lonList.add(carLatLng.longitude);
		latList.add(myLocationLatLng.latitude);
		lonList.add(myLocationLatLng.longitude);
		setMapZoom();
	}

	/**
	 * Centres the map on the middle of the point box and picks a zoom from its diagonal span in
	 * metres; latList and lonList must be non-empty.
	 */
	public void setMapZoom() {
		int[] zoomLevel = new int[] { 2000000, 1000000, 500000, 200000, 100000,
				50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100,
				50, 20 };

		// Centre is the midpoint of the extremes, e.g. latitudes 32.0 and 32.2 give 32.1.
		double midlat = (getMax(latList) + getMin(latList)) / 2;
		double midlon = (getMax(lonList) + getMin(lonList)) / 2;
		LatLng ll = new LatLng(midlat, midlon);
		int i = 0;
		// Span is the distance in metres between the corners of the box around every point in
		// latList and lonList. DrawLine refills both lists with the two ends of the current line.
		int jl = (int) DistanceUtil.getDistance(new LatLng(getMax(latList),
				getMax(lonList)), new LatLng(getMin(latList), getMin(lonList)));

		// Finds the first scale entry smaller than the span, e.g. a 3000 m span passes 5000 and
		// stops at 2000, index 10; a span of 20 m or less runs the loop to the end with i equal to
		// 17.
		for (i = 0; i < 17; i++) {
			if (zoomLevel[i] < jl) {
				Log.i("zoomLevel", "zoomLevel=" + zoomLevel[i] + ",jl=" + jl
						+ ",i=" + i);
				break;
			}
		}

		// Index plus 4 is the zoom, so 3000 m gives 14, a span above 2000000 m gives 4 and a span
		// of 20 m or less gives 21.
		float zoom = i + 4;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, zoom);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * Collections.min throws NoSuchElementException on an empty list, so callers must fill the
	 * list first.
	 */
	public double getMin(List<Double> list) {
		double min = Collections.min(list);
		return min;

	}

	/**
	 * Like getMin, this throws on an empty list.
	 */
	public double getMax(List<Double> list) {
		double max = Collections.max(list);
		return max;

	}

	/**
	 * 距离
	 */
	private double getLineDate() {
		// Returns the geodesic distance in metres from car to phone, or 0 when there is no fix yet
		// or the distance call throws.
		double d = 0;
		try {
			if (myLocationLatLng != null) // 大地曲线距离
				d = DistanceUtil.getDistance(carLatLng, myLocationLatLng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs on each fix; it updates the blue position dot and myLocationLatLng but does not
		 * redraw the line, which is only refreshed on the next tracking reply or toggle.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Feeds accuracy radius and coordinates to the my-location layer; the direction is a
			// fixed value rather than the device heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Stored for DrawLine, getLineDate and the navigation start point.
			myLocationLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());

			Log.i("MyLocationListenner", "Lat=" + myLocationLatLng.latitude
					+ ",lon=" + myLocationLatLng.longitude);

			// Only the first fix after start, or after the own-location box is checked, re-zooms
			// to 16, so later fixes keep the user's zoom.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 首次定位时设置缩放级别
				MapStatus u = new MapStatus.Builder().zoom(16.0f).build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(u));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/*************************************************************************************************************************/
	/********************************** 启动 Tracking_Service **************************************/
	/*************************************************************************************************************************/
	// 启动跟综服务
	public void startTrackingService() {
		// The receiver is registered before the service starts so the service's first broadcast is
		// not missed.
		registerReceiver(trackingReceiver, intentFilter);
		startService(TrackingIntent);
	}

	// 停止跟综服务
	public void stopTrackingService() {
		// Unregistering throws IllegalArgumentException if the receiver is not registered; onPause
		// catches that.
		unregisterReceiver(trackingReceiver);
		stopService(TrackingIntent);
	}

	/*************************************************************************************************************************/
	/********************************** Tracking Received**************************************/
	/*************************************************************************************************************************/
	public class TrackingReceiver extends BroadcastReceiver {

		// 广播接收
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts with any other action; for a matching one, "NetworkError" shows a
			// toast and any other string is parsed.
			String action = intent.getAction();
			if (action.equals(toolClass.GetPackageName(context)
					+ "TrackingService_Action")) {
				String TrackingString = intent
						.getStringExtra("TrackingString");
				Log.i("TrackingString", "TrackingString=" + TrackingString);
				// 通信失败
				if (TrackingString.equals("NetworkError")) {
					// A network failure keeps the previous model and map as they were.
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_NetworkError),
							Toast.LENGTH_SHORT).show();
				}
				// 通信成功
				else {
					// Replies in any state other than Constant.State_0 are dropped without
					// changing the map.
					if (new ResolveData().returnState(TrackingString) == Constant.State_0) {
						trackingReturnModel = new ResolveData()
								.returnTrackingReturnModel(TrackingString);
						try {
							AddressDAL addressDAL = new AddressDAL(context);
							GetAddressByLatLngRequestModel getAddressByLatLngRequestModel = new GetAddressByLatLngRequestModel();
							getAddressByLatLngRequestModel.Lat = trackingReturnModel.Item.OLat;
							getAddressByLatLngRequestModel.Lng = trackingReturnModel.Item.OLng;
							getAddressByLatLngRequestModel.Token = globalVariablesp
									.getString("Access_Token", "");
							getAddressByLatLngRequestModel.Language = new ToolsClass()
									.GetLanguage();

							// The address request is asynchronous; its callback writes
							// Tracking_Address later, while the car is drawn immediately below.
							addressDAL
									.getAddress(
											getAddressByLatLngRequestModel,
											new AddressDAL.GetAddressListener() {
												@Override
												public void onGetAddressListener(
														String result) {
													LocationAddress = new ResolveData()
															.returnAddressString(result);
													try {
														Tracking_Address
																.setText(LocationAddress);
													} catch (Exception e) {
													}
												}
											});
							// Drawn after the lookup is queued; an exception anywhere in this
							// block is logged and the map keeps its previous content.
							DrawableCarInformation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Dismissed after every matching broadcast, whether it failed, succeeded or
				// carried another state.
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		// Starts the service, receiver and location client on each resume; onPause stops them, so
		// nothing runs while the screen is hidden.
		startTrackingService();
		mLocClient.start();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The catch covers the case where the receiver was never registered or the service fails
		// to stop.
		try {
			stopTrackingService();
		} catch (Exception e) {
		}
		mLocClient.stop();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is told of destruction before the activity is torn down, as the Baidu
		// MapView lifecycle requires.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
