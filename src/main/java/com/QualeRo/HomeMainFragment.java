/*
 * Shows the user's tracked devices as clustered markers on a Baidu map and lets the user pick one,
 * page through them, zoom, and open related screens. A fetch task loads the device list, and a
 * repeating broadcast from a timer service starts it again. On success it replaces deviceList and
 * rebuilds the markers and cluster items in DrawableCarInformation. selectCar then fills the
 * bottom panel, asks for an address and builds the info window above the chosen car. The selection
 * lives in selectorPosition, an index into deviceList, and is copied into the shared preferences
 * so the title and other screens can read it. Those preferences also decide the login type, the
 * refresh period and one-shot flags that steer onResume and the fetch result.
 */
package com.QualeRo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.SimpleDevicesListActivity;
import com.SylaLia.StrokeActivity;
import com.SylaLia.TrackingActivity;
import com.EvvoNix.AddressDAL;
import com.EvvoNix.AddressDAL.GetAddressListener;
import com.EvvoNix.DeviceListForMapDAL;
import com.QuavaTia.DeviceListForMapModel;
import com.QuavaTia.DeviceListModel;
import com.QuavaTia.GetAddressByLatLngRequestModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.TimeIntervalService;
import com.RalveTra.ToolsClass;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager.OnClusterClickListener;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager.OnClusterItemClickListener;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class HomeMainFragment extends Fragment {

	private Context context;
	private SharedPreferences globalVariablesp;

	private MapView mMapView;
	/**
	 * Static, so it outlives this instance and is also read by the static
	 * setonGetHearthDateListener; onDestroy releases it only when it still belongs to this
	 * fragment's map view.
	 */
	private static BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Lets the location listener apply its zoom-14 move only on the first fix it receives.
	 */
	boolean isFirstLoc = true;
	private View Title_layout;
	private ImageView main_title_button_left;
	private TextView main_title_textview_center;
	private TextView main_title_textview_right;
	private ImageView main_title_button_right;
	private ImageView main_title_button_right2;
	private ImageView main_title_button_right3;
	private View CarInformationPopupWindow;
	private MyTextViw CarNo_TextView;
	private MyTextViw LocationTime_TextView;

	private MyTextViw Home_DeviceName;
	private MyTextViw Home_Address;
	private CheckBox Home_Down;
	private LinearLayout Bottom_LinearLayout;
	private LinearLayout Home_LinearLayout;
	private LinearLayout Tracking_LinearLayout;
	private LinearLayout History_LinearLayout;
	private MyTextViw Acc;
	private MyTextViw Acc_TextView;
	private MyTextViw Acc_DouHao;
	private MyTextViw Status;
	private MyTextViw Status_TextView;
	private MyTextViw OilAndElectricity_TextView;
	private LinearLayout Stroke_LinearLayout;

	private LinearLayout Fence_LinearLayout;
	private LinearLayout Alarm_LinearLayout;
	private ImageView AlarmLogo_ImageView;
	private LinearLayout Setting_LinearLayout;
	private AsyncDeviceListForMap asyncDeviceListForMap;
	private DeviceListForMapModel deviceListForMapModel;
	private List<DeviceListModel> deviceList;

	private Marker myMarker;
	private LatLng myLocationLatLng;
	private Marker carMarker;
	private String LocationAddress = "";

	private ImageView Track_ImageView;

	/**
	 * Mirrors the map zoom so the +/- buttons can step from it; it starts at 20 to match the
	 * status set in getView, is clamped to 3..21, and setMapZoom reads it back from the map.
	 */
	private float zoomlevel = 20;
	/**
	 * Index into deviceList, markList and the cluster items, which DrawableCarInformation builds
	 * in the same order; -1 means nothing picked yet, and the fetch result then falls back to
	 * device 0.
	 */
	private Integer selectorPosition = -1;

	private boolean isFirst = true;
	/**
	 * Tracks whether the car info window is meant to be on screen; map taps clear it, cluster-item
	 * taps and selectCar set it.
	 */
	static boolean showPopupWindow = false;
	private static InfoWindow CarInfoWindow;

	/**
	 * Alternates on each full-screen long press so the title and panel are hidden, then shown,
	 * then hidden again.
	 */
	private boolean isFitstLognTouch = true;
	private boolean isOnResume = false;
	private Dialog progressDialog;
	/**
	 * Set once the alarm entry is opened, after which selectCar shows the quiet alarm icon
	 * whatever the stored message count.
	 */
	private Boolean isPressed = false;
	
	/**
	 * Cluster items rebuilt with markList and latLngList; each item's index points back into
	 * deviceList.
	 */
	private List<MyItem> items;
	private ClusterManager<MyItem> mClusterManager;
	private String powerStr;

	private ImageView NextCar;
	private ImageView OnCar;
	private OverlayOptions carOverlay;
	private List<Marker> markList;
	/**
	 * Parsed positions of every device in list order; setMapZoom fits the camera to all of them.
	 */
	private List<LatLng> latLngList;
	/**
	 * Position the info window, setZoom and moveToPoint centre on; DrawableCarInformation
	 * refreshes it from the parsed coordinates of the selected device.
	 */
	private LatLng selectorCarLatLng;
	
	/**
	 * The receiver's filter appends the package name to this base, so the service's broadcast must
	 * carry the same combined action to be received.
	 */
	private static final String TimeIntervalService_Action = "TimeIntervalService_Action";
	private TimeIntervalReceiver timeIntervalReceiver;
	private IntentFilter intentFilter;
	private Intent TimeIntervalIntent;

	// 地图控件
	private ImageView fangda;
	private ImageView suoxiao;
	private Projection projection;

	/**
	 * Prepares everything that does not need a view: the request model for the device fetch, the
	 * broadcast filter and service intent for periodic refresh, and a cancellable loading dialog.
	 * A task is created here only so the dialog's cancel handler has one to cancel before
	 * onCreateView starts the real fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		globalVariablesp = getActivity().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		deviceListForMapModel = new DeviceListForMapModel();
		asyncDeviceListForMap = new AsyncDeviceListForMap();

		deviceList = new ArrayList<DeviceListModel>();
		items = new ArrayList<MyItem>();

		// A user login asks for the user's devices by UserID; any other login type sends the
		// DeviceID in the same UserId field.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			deviceListForMapModel.UserId = globalVariablesp.getInt("UserID", -1);
		} else {
			deviceListForMapModel.UserId = globalVariablesp.getInt("DeviceID", -1);
		}

		deviceListForMapModel.Keyword = "";
		deviceListForMapModel.Token = globalVariablesp.getString("Access_Token", "");
		deviceListForMapModel.MapType = Constant.MapType;
		deviceListForMapModel.Language = new ToolsClass().GetLanguage();
		deviceListForMapModel.LoginType = globalVariablesp.getInt("LoginType", -1);

		markList = new ArrayList<Marker>();
		latLngList = new ArrayList<LatLng>();

		intentFilter = new IntentFilter();
		intentFilter.addAction(TimeIntervalService_Action + new ToolsClass().GetPackageName(context)); // 只有持有相同的action的接受者才能接收此广播
		timeIntervalReceiver = new TimeIntervalReceiver();
		TimeIntervalIntent = new Intent(context, TimeIntervalService.class);
		// The service gets the period in milliseconds; with MonitorRefreshTime unset, 10 seconds
		// becomes 1000 * 10 = 10000.
		TimeIntervalIntent.putExtra("TimeInterval", 1000 * globalVariablesp.getInt("MonitorRefreshTime", globalVariablesp.getInt("MonitorRefreshTime", 10)));

		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The listener reads the field when the user cancels, so it stops whichever fetch was
		// started most recently, not the one created above.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				asyncDeviceListForMap.cancel(true);
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the views, then starts the first fetch and shows the loading dialog, which the task
	 * closes when it finishes or is cancelled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_main_fragment_view, container, false);
		getView(view);
		asyncDeviceListForMap = new AsyncDeviceListForMap();
		// Each fetch runs on a fresh cached pool rather than the default serial AsyncTask
		// executor, so it does not queue behind other tasks in the app.
		asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
		Log.i("HomeMainFragment", "onCreateView");
		return view;
	}

	/**
	 * Takes the newly inflated root, not the fragment's own view, and binds every control and
	 * listener; it must run before any fetch result arrives, because the task and selectCar write
	 * to these fields.
	 */
	public void getView(View view) {

		Title_layout = view.findViewById(R.id.Title_layout);
		main_title_button_left = (ImageView) view.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.toggle();
			}
		});
		main_title_textview_center = (TextView) view.findViewById(R.id.main_title_textview_center);
		main_title_textview_center.setVisibility(View.VISIBLE);

		main_title_textview_right = (TextView) view.findViewById(R.id.main_title_textview_right);
		// Device logins hide the link to the device list, since they see only their own device.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			main_title_textview_right.setVisibility(View.INVISIBLE);
		} else {
			main_title_textview_right.setVisibility(View.VISIBLE);

		}
		main_title_textview_right.setText(context.getResources().getString(R.string.Home_TitleRight));
		main_title_textview_right.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		main_title_textview_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToolsClass.startNewAcyivity(context, SimpleDevicesListActivity.class);
			}
		});

		main_title_button_right = (ImageView) view.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_list);
		main_title_button_right.setVisibility(View.GONE);
		main_title_button_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		main_title_button_right2 = (ImageView) view.findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_alarm);
		main_title_button_right2.setVisibility(View.GONE);
		main_title_button_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
		main_title_button_right3 = (ImageView) view.findViewById(R.id.main_title_button_right3);
		main_title_button_right3.setBackgroundResource(R.drawable.title_all);
		main_title_button_right3.setVisibility(View.GONE);
		main_title_button_right3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
			}
		});

		// Starts at zoom 20, the same value zoomlevel holds, so the first +/- press steps from the
		// right level.
		MapStatus mapStatus = new MapStatus.Builder().zoom(20).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		mClusterManager = new ClusterManager<MyItem>(getActivity(), mBaiduMap);
		// The cluster manager hears camera changes so it can regroup markers when the zoom
		// changes.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a location fix every 15000 ms in bd09ll coordinates, the system Baidu map
		// coordinates use.
		option.setScanSpan(15000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);

		// The client is configured and then left stopped here, so the location listener runs only
		// if something starts the client.
		mLocClient.stop();

		// Inflated with no parent because it has two uses: setInfoWindow turns it into the info
		// window bitmap, and showCarInfoView adds it to the map view as a live child.
		CarInformationPopupWindow = (LayoutInflater.from(getActivity())).inflate(R.layout.car_information_popuwindow_view, null);
		CarNo_TextView = (MyTextViw) CarInformationPopupWindow.findViewById(R.id.CarNo_TextView);
		LocationTime_TextView = (MyTextViw) CarInformationPopupWindow.findViewById(R.id.LocationTime_TextView);
		Track_ImageView = (ImageView) CarInformationPopupWindow.findViewById(R.id.Track_ImageView);
		Track_ImageView.setVisibility(View.VISIBLE);

		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {

				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// The map tap hides the popup and clears showPopupWindow. This is the flip that
				// onClusterItemClick checks before it shows the window again.
				if (showPopupWindow) {
					mBaiduMap.hideInfoWindow();
					CarInformationPopupWindow.setVisibility(View.GONE);
					showPopupWindow = showPopupWindow ? false : true;
				}
				Log.i("mBaiduMap", "onMapClick");
			}
		});
		mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latlng) {
				// Long press toggles the title bar and bottom panel only when the IsFullScreen
				// preference is on; otherwise it does nothing.
				if (globalVariablesp.getBoolean("IsFullScreen", false)) {
					if (isFitstLognTouch) {
						isFitstLognTouch = false;
						Title_layout.setVisibility(View.GONE);
						Home_LinearLayout.setVisibility(View.GONE);
					} else {
						isFitstLognTouch = true;
						Title_layout.setVisibility(View.VISIBLE);
						Home_LinearLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mClusterManager.setOnClusterClickListener(new OnClusterClickListener<MyItem>() {

			@Override
			public boolean onClusterClick(Cluster<MyItem> cluster) {
				// A cluster tap only pans to the cluster centre at the current zoom; it does not
				// expand the cluster.
				moveToPoint(cluster.getPosition());
				Log.i("HomeMainFragment", "setOnClusterClickListener,cluster=" + cluster.getSize());
				return false;
			}
		});

		mClusterManager.setOnClusterItemClickListener(new OnClusterItemClickListener<MyItem>() {

			@Override
			public boolean onClusterItemClick(MyItem item) {

				// Shows the last built info window right away if it is hidden; selectCar then
				// rebuilds it for the tapped car.
				if (!showPopupWindow) {
					mBaiduMap.showInfoWindow(CarInfoWindow);
					CarInformationPopupWindow.setVisibility(View.VISIBLE);
					showPopupWindow = showPopupWindow ? false : true;
				}

				// The item index maps straight into deviceList because DrawableCarInformation
				// created the items from the current list in order.
				selectorPosition = item.getIndex();
				selectorCarLatLng = item.getPosition();
				// Writes the same nine keys as the other selection paths; selectCar reads
				// DeviceName and DevicePower back for the title, so this must happen before it
				// runs.
				globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id)
						.putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name).putString("Latitude", deviceList.get(selectorPosition).Latitude)
						.putString("Longitude", deviceList.get(selectorPosition).Longitude).putInt("DeviceModel", deviceList.get(selectorPosition).Model).putInt("SelectId", deviceList.get(selectorPosition).Id)
						.putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();
				selectCar();
				Log.i("HomeMainFragment", "selectorPosition" + deviceList.get(selectorPosition).Battery);

				return false;
			}
		});
		// Routes marker clicks to the cluster manager so cluster and item taps reach the listeners
		// above.
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		mClusterManager.setOnClusterItemInfoWindowClickListener(new OnClusterItemInfoWindowClickListener<MyItem>() {

			@Override
			public void onClusterItemInfoWindowClick(MyItem item) {
				Log.i("HomeMainFragment", "setOnClusterItemInfoWindowClickListener");
			}
		});
		OnCar = (ImageView) view.findViewById(R.id.OnCar);
		// Paging between cars only makes sense for a user login with several devices, so device
		// logins hide both arrows.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			OnCar.setVisibility(View.GONE);
		} else {
			OnCar.setVisibility(View.VISIBLE);
		}
		OnCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Steps forward and wraps: with 3 devices, position 2 goes to 0, and 0 goes to
					// 1; with one device or an empty list it is set to 0, and an empty list then
					// throws into the catch below.
					if (deviceList.size() > 1) {
						if (selectorPosition == deviceList.size() - 1) {
							selectorPosition = 0;
						} else {
							selectorPosition++;
						}
					} else {
						selectorPosition = 0;
					}

					globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id).putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name)
							.putString("Latitude", deviceList.get(selectorPosition).Latitude).putString("Longitude", deviceList.get(selectorPosition).Longitude).putInt("DeviceModel", deviceList.get(selectorPosition).Model)
							.putInt("SelectId", deviceList.get(selectorPosition).Id).putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();

					// Reads the position from the marker at the same index; setZoom below centres
					// on this value, so it has to be set first.
					selectorCarLatLng = markList.get(selectorPosition).getPosition();
					Log.i("HomeMainFragment", "OnCar=" + String.valueOf(selectorPosition) + ",Latitude=" + deviceList.get(selectorPosition).Latitude + ",Longitude=" + deviceList.get(selectorPosition).Longitude
							+ ",selectorCarLatLng=" + String.valueOf(selectorCarLatLng));
					// Redraws every marker, which ends in selectCar, and then selects again with
					// the new preferences before zooming to the maximum level of 21.
					DrawableCarInformation();
					selectCar();
					setZoom(21);
					zoomlevel = 21;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		NextCar = (ImageView) view.findViewById(R.id.NextCar);
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			NextCar.setVisibility(View.GONE);
		} else {
			NextCar.setVisibility(View.VISIBLE);
		}
		NextCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Steps backward and wraps: with 3 devices, position 0 goes to 2 and 2 goes to
					// 1; with one device it stays 0.
					if (selectorPosition == 0) {
						if (deviceList.size() > 1) {
							selectorPosition = deviceList.size() - 1;
						} else {
							selectorPosition = 0;
						}
					} else {
						selectorPosition--;
					}

					globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id).putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name)
							.putString("Latitude", deviceList.get(selectorPosition).Latitude).putString("Longitude", deviceList.get(selectorPosition).Longitude).putInt("DeviceModel", deviceList.get(selectorPosition).Model)
							.putInt("SelectId", deviceList.get(selectorPosition).Id).putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();

					selectorCarLatLng = markList.get(selectorPosition).getPosition();

					Log.i("HomeMainFragment", "NextCar=" + String.valueOf(selectorPosition) + ",Latitude=" + deviceList.get(selectorPosition).Latitude + ",Longitude=" + deviceList.get(selectorPosition).Longitude + ",selectorCarLatLng=" + String.valueOf(selectorCarLatLng));
					DrawableCarInformation();
					selectCar();
					setZoom(21);
					zoomlevel = 21;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		fangda = (ImageView) view.findViewById(R.id.fangda);
		fangda.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps the zoom up by one around the selected car; from 20 it reaches 21, which
				// meets the limit, so the zoom is pinned at 21 and a toast says it is at its
				// largest.
				zoomlevel = zoomlevel + 1;
				if (zoomlevel >= 21) {
					setZoom(21);
					zoomlevel = 21;
					Toast.makeText(context, context.getResources().getString(R.string.Home_Biggest), Toast.LENGTH_SHORT).show();
				} else {
					setZoom(zoomlevel);
				}
			}
		});
		suoxiao = (ImageView) view.findViewById(R.id.suoxiao);
		suoxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps the zoom down by one; from 4 it reaches 3, which meets the lower limit, so
				// the zoom is pinned at 3 and a toast says it is at its smallest.
				zoomlevel = zoomlevel - 1;
				if (zoomlevel <= 3) {
					setZoom(3);
					zoomlevel = 3;
					Toast.makeText(context, context.getResources().getString(R.string.Home_Least), Toast.LENGTH_SHORT).show();
				} else {
					setZoom(zoomlevel);
				}
			}
		});
		Home_DeviceName = (MyTextViw) view.findViewById(R.id.Home_DeviceName);
		Home_Address = (MyTextViw) view.findViewById(R.id.Home_Address);

		Acc = (MyTextViw) view.findViewById(R.id.Acc);
		Acc_TextView = (MyTextViw) view.findViewById(R.id.Acc_TextView);
		Acc_DouHao = (MyTextViw) view.findViewById(R.id.Acc_DouHao);
		Status = (MyTextViw) view.findViewById(R.id.Status);
		Status_TextView = (MyTextViw) view.findViewById(R.id.Status_TextView);
		OilAndElectricity_TextView = (MyTextViw) view.findViewById(R.id.OilAndElectricity_TextView);

		Home_Down = (CheckBox) view.findViewById(R.id.Home_Down);
		Bottom_LinearLayout = (LinearLayout) view.findViewById(R.id.Bottom_LinearLayout);
		// Checking the box collapses the address line and the function bar; unchecking restores
		// them.
		Home_Down.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					Home_Address.setVisibility(View.GONE);
					Bottom_LinearLayout.setVisibility(View.GONE);
				} else {

					Home_Address.setVisibility(View.VISIBLE);
					Bottom_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		Home_LinearLayout = (LinearLayout) view.findViewById(R.id.Home_LinearLayout);

		Tracking_LinearLayout = (LinearLayout) view.findViewById(R.id.Tracking_LinearLayout);
		Tracking_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});

		History_LinearLayout = (LinearLayout) view.findViewById(R.id.History_LinearLayout);
		History_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});

		Stroke_LinearLayout = (LinearLayout) view.findViewById(R.id.Stroke_LinearLayout);
		Stroke_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToolsClass.startNewAcyivity(context, StrokeActivity.class);
			}
		});

		Fence_LinearLayout = (LinearLayout) view.findViewById(R.id.Fence_LinearLayout);
		// Only user logins get the entry to the device list screen.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			Fence_LinearLayout.setVisibility(View.VISIBLE);
		} else {
			Fence_LinearLayout.setVisibility(View.GONE);
		}
		Fence_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replaces this screen inside the sliding-menu activity; getActivity must be that
				// activity type, or the cast throws.
				DeviceListHostFragment deviceListHostFragment = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(deviceListHostFragment, "");
			}
		});

		Alarm_LinearLayout = (LinearLayout) view.findViewById(R.id.Alarm_LinearLayout);
		AlarmLogo_ImageView = (ImageView) view.findViewById(R.id.AlarmLogo_ImageView);

		Alarm_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks the alarm as seen so later selectCar calls show the quiet icon.
				isPressed = true;
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});

		Setting_LinearLayout = (LinearLayout) view.findViewById(R.id.Setting_LinearLayout);
		Setting_LinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
			}
		});

		showFunctionMenu();
	}

	/**
	 * Shows the fixed menu entries; OBD builds show the trip entry and all others the history
	 * entry, and this method makes only one of the two visible.
	 */
	public void showFunctionMenu() {
		Tracking_LinearLayout.setVisibility(View.VISIBLE);
		if ("OBD".equals(Constant.DeviceType)) {
			Stroke_LinearLayout.setVisibility(View.VISIBLE);
		} else {
			History_LinearLayout.setVisibility(View.VISIBLE);
		}
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			Fence_LinearLayout.setVisibility(View.VISIBLE);
		} else {
			Fence_LinearLayout.setVisibility(View.GONE);
		}
		Alarm_LinearLayout.setVisibility(View.VISIBLE);
		Setting_LinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds all map overlays from deviceList: it clears markers, positions and cluster items,
	 * then adds one marker and one cluster item per device in list order, so index i means the
	 * same device everywhere. It ends by calling selectCar for the current selection.
	 */
	public void DrawableCarInformation() {
		try {
			markList.clear();
			// Clearing the map also removes the info window and other overlays, which is why
			// selectCar runs again at the end to restore them.
			mBaiduMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			latLngList.clear();
			items.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LatLng carLatLng;
		OverlayOptions ooView;
		BitmapDescriptor bdView = null;
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			double latitude = 0;
			double longitude = 0;

			// A missing or non-numeric coordinate stays 0, so that device is drawn at latitude 0,
			// longitude 0 rather than skipped, which keeps the indexes aligned.
			try {
				latitude = Double.parseDouble(deviceList.get(i).Latitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				longitude = Double.parseDouble(deviceList.get(i).Longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}

			carLatLng = new LatLng(latitude, longitude);

			latLngList.add(carLatLng);

			// Status 1 or 2 gets a live icon, GPS-style when DataType is 1 and LBS-style
			// otherwise; every other status gets the offline icon. MyItem uses the same rule.
			if (deviceList.get(i).Status == 1 || deviceList.get(i).Status == 2) {
				if (deviceList.get(i).DataType == 1) {
					bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_gps);
				} else {
					bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_lbs);
				}

			} else {
				bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_offline);
			}

			ooView = new MarkerOptions().position(carLatLng).icon(bdView);
			carMarker = (Marker) mBaiduMap.addOverlay(ooView);
			// The z-index is the list position, so later devices draw above earlier ones where
			// markers overlap.
			carMarker.setZIndex(i);
			markList.add(carMarker);
			items.add(new MyItem(carLatLng, i, deviceList.get(i).Status, deviceList.get(i).DataType));
			// Refreshes the selected car's position from the new data; with selectorPosition -1 no
			// device matches and the old value stays.
			if (selectorPosition == i) {
				selectorCarLatLng = carLatLng;
			}
		}

		// Items are swapped as a whole; setInfoWindow later calls cluster() to redraw the groups.
		mClusterManager.clearItems();
		mClusterManager.addItems(items);

		selectCar();
	}

	/**
	 * Fills the title, bottom panel and info window for deviceList[selectorPosition]. It reads the
	 * title text from the preferences, so callers write the selection there first. Any exception,
	 * such as an index of -1 on an empty list, is caught and leaves the rest of the views
	 * unchanged.
	 */
	private void selectCar() {
		try {

			// The title combines the stored device name with the stored power value and a percent
			// sign, not the live list entry.
			main_title_textview_center.setText(globalVariablesp.getString("DeviceName", "") + "电量:" + globalVariablesp.getString("DevicePower", "") + "%");
			Home_DeviceName.setText(deviceList.get(selectorPosition).Name);

			// Live devices (status 1 or 2) get black text and all others grey, matching the marker
			// icon rule.
			if (deviceList.get(selectorPosition).Status == 1 || deviceList.get(selectorPosition).Status == 2) {
				Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Acc.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Acc_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Acc_DouHao.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Status.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Black));
			} else {
				Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Acc.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Acc_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Acc_DouHao.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Status.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}

			// Only Acc values 0 and 1 have labels; any other value keeps whatever text the view
			// already had.
			if (deviceList.get(selectorPosition).Acc == 0) {
				Acc_TextView.setText(context.getResources().getString(R.string.Home_Acc0));
			} else if (deviceList.get(selectorPosition).Acc == 1) {
				Acc_TextView.setText(context.getResources().getString(R.string.Home_Acc1));
			}
			// Status codes 0 to 4 each map to their own label; other codes leave the previous
			// text.
			if (deviceList.get(selectorPosition).Status == 1) {
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status1));
			} else if (deviceList.get(selectorPosition).Status == 2) {
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status2));
			} else if (deviceList.get(selectorPosition).Status == 3) {
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status3));
			} else if (deviceList.get(selectorPosition).Status == 0) {
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status0));
			} else if (deviceList.get(selectorPosition).Status == 4) {
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status4));
			}

			// With no stored count, the default "" is not "0", so the alert icon shows until the
			// alarm entry is pressed.
			if (!globalVariablesp.getString("MessageCount", "").equals("0") && !isPressed) {
				AlarmLogo_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_alarm));
			} else {
				AlarmLogo_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_alarm_0));
			}

			AddressDAL addressDAL = new AddressDAL(context);
			GetAddressByLatLngRequestModel getAddressByLatLngRequestModel = new GetAddressByLatLngRequestModel();
			// The address lookup sends OLat/OLng, not the Latitude/Longitude used to place the
			// marker.
			getAddressByLatLngRequestModel.Lat = deviceList.get(selectorPosition).OLat;
			getAddressByLatLngRequestModel.Lng = deviceList.get(selectorPosition).OLng;
			getAddressByLatLngRequestModel.Token = globalVariablesp.getString("Access_Token", "");
			getAddressByLatLngRequestModel.Language = new ToolsClass().GetLanguage();

			addressDAL.getAddress(getAddressByLatLngRequestModel, new GetAddressListener() {

				@Override
				public void onGetAddressListener(String result) {
					// Runs when the address reply arrives; the catch ignores a failed text update,
					// for example after the views are gone.
					LocationAddress = new ResolveData().returnAddressString(result);
					try {
						Home_Address.setText(LocationAddress);
					} catch (Exception e) {

					}
				}
			});
			Log.i("HomeMainFragment", "selectCar,selectorCarLatLng=" + selectorCarLatLng + ",isFirst=" + isFirst);

			// Forces the flag on so setInfoWindow shows the window, whatever a map tap set before.
			showPopupWindow = true;
			setInfoWindow();
			mBaiduMap.showInfoWindow(CarInfoWindow);
			CarInformationPopupWindow.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pans to the point and keeps the current zoom.
	 */
	private void moveToPoint(LatLng ll) {
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(statusUpdate);
	}

	/**
	 * Centres on selectorCarLatLng and zooms in one animated step, so that field must already hold
	 * the target car.
	 */
	private void setZoom(float zoom) {
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(selectorCarLatLng, zoom);
		mBaiduMap.animateMapStatus(statusUpdate);
	}

	/**
	 * Fits the camera to every parsed device position, then copies the resulting zoom into
	 * zoomlevel so the +/- buttons continue from it.
	 */
	public void setMapZoom() {// 设置地图自适应

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < latLngList.size(); i++) {
			builder.include(new LatLng(latLngList.get(i).latitude, latLngList.get(i).longitude));
		}
		LatLngBounds bounds = builder.build();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
		mBaiduMap.setMapStatus(statusUpdate);
		zoomlevel = mBaiduMap.getMapStatus().zoom;
	}

	/**
	 * Shows the phone's own position with a fixed direction of 100 and zooms to 14 on the first
	 * fix only.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive with no location, or before the map view exists, are dropped.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatus mapStatus = new MapStatus.Builder().zoom(14).build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Builds the info window for the selected car from the popup view, with the car name and last
	 * contact time, placed above the marker icon. It also pins the live popup view to the map,
	 * shows the window if the flag is on, centres on the car and regroups the clusters.
	 */
	public void setInfoWindow() {
		try {
			CarNo_TextView.setText(deviceList.get(selectorPosition).Name);
			LocationTime_TextView.setText(context.getResources().getString(R.string.Tracking_CommunicationTime) + new ToolsClass().getStringToCal(deviceList.get(selectorPosition).LastCommunication));
			Drawable drawable = null;
			try {
				// The GPS icon's height sets the upward offset; if the lookup fails, drawable
				// stays null and the next line throws into the outer catch, so no window is built.
				drawable = this.getResources().getDrawable(R.drawable.location_gps);
			} catch (Exception e) {

			}
			OnInfoWindowClickListener onInfoWindowClickListener = new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
				}
			};
			BitmapDescriptor bdView = BitmapDescriptorFactory.fromView(CarInformationPopupWindow);
			// A negative y offset the height of the marker icon lifts the window above the marker
			// instead of over it.
			CarInfoWindow = new InfoWindow(bdView, selectorCarLatLng, -drawable.getIntrinsicHeight(), onInfoWindowClickListener);
			showCarInfoView(CarInformationPopupWindow, selectorCarLatLng, -drawable.getIntrinsicHeight());
			if (showPopupWindow) {
				mBaiduMap.showInfoWindow(CarInfoWindow);
				CarInformationPopupWindow.setVisibility(View.VISIBLE);
			}

			// Centres on the car and then regroups the clusters, because the cluster items may
			// have just been replaced.
			moveToPoint(selectorCarLatLng);
			mClusterManager.cluster();
			Log.i("HomeMainFragment", "setInfoWindow,selectorPosition=" + selectorPosition + ",selectorCarLatLng=" + selectorCarLatLng);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示车辆资料在地图上
	private void showCarInfoView(View view, LatLng ll, int yOffset) {

		// mapMode ties the view to a map coordinate, so it moves with the map rather than staying
		// fixed on the screen.
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		MapViewLayoutParams params = builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(ll).width(LayoutParams.WRAP_CONTENT).height(LayoutParams.WRAP_CONTENT).yOffset(yOffset).build();
		// The view is removed first because it may already be a child of the map view, and a view
		// with a parent cannot be added again.
		mMapView.removeView(view);
		mMapView.addView(view, params);
	}

	// 读取地图车辆列表
	class AsyncDeviceListForMap extends AsyncTask<String, String, String> {
		// Each fetch keeps its own DAL, so a fetch that overlaps another reads only its own reply.
		private DeviceListForMapDAL deviceListForMapDAL = new DeviceListForMapDAL();

		/**
		 * Makes the blocking network call off the main thread; the DAL keeps the parsed reply that
		 * onPostExecute reads back.
		 */
		@Override
		protected String doInBackground(String... params) {
			return deviceListForMapDAL.DeviceListForMap(deviceListForMapModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// A network error hides the Acc and status labels and shows a toast; the device list
			// and markers stay as they were.
			if ("NetworkError".equals(result)) {
				Acc.setVisibility(View.GONE);
				Acc_DouHao.setVisibility(View.GONE);
				Status.setVisibility(View.GONE);
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else if (deviceListForMapDAL.returnState() == Constant.State_0) {
				try {
					globalVariablesp.edit().putString("MessageCount", deviceListForMapDAL.returnMessageCount()).commit();
					Log.i("MessageCount", globalVariablesp.getString("MessageCount", ""));
					// The list is replaced in place, so selectorPosition may now point at a
					// different device until it is matched again by SelectId below.
					deviceList.clear();
					deviceList.addAll(deviceListForMapDAL.returnDeviceListReturnModel().DeviceList);
					// An empty reply leaves deviceList empty and hides the labels, but the markers
					// from the previous fetch stay on the map.
					if (deviceListForMapDAL.returnDeviceListReturnModel().DeviceList.size() == 0) {
						Acc.setVisibility(View.GONE);
						Acc_DouHao.setVisibility(View.GONE);
						Status.setVisibility(View.GONE);

					} else {
						try {
							Acc.setVisibility(View.VISIBLE);
							Acc_DouHao.setVisibility(View.VISIBLE);
							Status.setVisibility(View.VISIBLE);
							// This one-shot flag asks the fragment to select the device stored as
							// SelectId; it is cleared before the search so it applies to one fetch
							// only.
							if (globalVariablesp.getBoolean("ExpandableListView", false)) {
								globalVariablesp.edit().putBoolean("ExpandableListView", false).commit();
								for (int i = 0; i < deviceList.size(); i++) {
									if (globalVariablesp.getInt("SelectId", 0) == deviceList.get(i).Id) {
										Log.i("ExpandableListView", "SelectId=" + globalVariablesp.getInt("SelectId", 0) + ",i=" + i);
										selectorPosition = i;

										globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id)
												.putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name)
												.putString("Latitude", deviceList.get(selectorPosition).Latitude).putString("Longitude", deviceList.get(selectorPosition).Longitude)
												.putInt("DeviceModel", deviceList.get(selectorPosition).Model).putInt("SelectId", deviceList.get(selectorPosition).Id)
												.putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();
									}
								}
							} else if (selectorPosition != -1) {
								// With a selection already made, the device is found again by id,
								// so the panel follows the same device even if the list order
								// changed; if the id is gone, the old index stays.
								for (int i = 0; i < deviceList.size(); i++) {
									if (globalVariablesp.getInt("SelectId", 0) == deviceList.get(i).Id) {
										Log.i("SelectId", "SelectId=" + globalVariablesp.getInt("SelectId", 0) + ",i=" + i);
										selectorPosition = i;
										globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id)
												.putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name)
												.putString("Latitude", deviceList.get(selectorPosition).Latitude).putString("Longitude", deviceList.get(selectorPosition).Longitude)
												.putInt("DeviceModel", deviceList.get(selectorPosition).Model).putInt("SelectId", deviceList.get(selectorPosition).Id)
												.putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();
									}
								}

							} else {
								// First load with no stored choice selects the first device.
								selectorPosition = 0;
								globalVariablesp.edit().putInt("DeviceID", deviceList.get(selectorPosition).Id).putInt("Status", deviceList.get(selectorPosition).Status).putString("DeviceName", deviceList.get(selectorPosition).Name)
										.putString("Latitude", deviceList.get(selectorPosition).Latitude).putString("Longitude", deviceList.get(selectorPosition).Longitude).putInt("DeviceModel", deviceList.get(selectorPosition).Model)
										.putInt("SelectId", deviceList.get(selectorPosition).Id).putString("DevicePower", deviceList.get(selectorPosition).Battery).putString("SerialNumber", deviceList.get(selectorPosition).SerialNumber).commit();
								Log.i("SelectId0000", "SelectId=" + globalVariablesp.getInt("SelectId", 0));
							}
							Log.i("AsyncDeviceListForMap", "SelectId=" + globalVariablesp.getInt("SelectId", 0));
							// Redraws markers for the new list, which also refreshes the panel and
							// info window.
							DrawableCarInformation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on every result path, so the dialog from onCreateView or the receiver is always
			// closed.
			progressDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			// A fetch cancelled on pause or from the dialog runs no onPostExecute, so the dialog is
			// closed here.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// The cluster-mode preference is read again on each resume, and isOnResume lets the
		// receiver refresh silently.
		isFirst = globalVariablesp.getBoolean("IsPolymerization", true);
		isOnResume = true;
		// Registration here pairs with unregistration in onPause; a pause without a matching
		// resume would make unregisterReceiver throw.
		startTimeIntervalService();

		// A one-shot request: it is cleared, and unless the chosen home display is the map, this
		// screen is replaced by the device list.
		if (globalVariablesp.getBoolean("IsHomeDisplays", false)) {

			if (globalVariablesp.getString("HomeDisplays", "Map").equals("Map")) {
				globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
			} else {
				globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
				DeviceListHostFragment deviceListHostFragment = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(deviceListHostFragment, "");
			}
		}
		Log.i("HomeMainFragment", "onResume,ExpandableListView=" + globalVariablesp.getBoolean("ExpandableListView", false) + ",isFirst=" + isFirst);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops the periodic refresh and cancels any fetch in flight, which closes its dialog
		// through onCancelled.
		stopTimeIntervalService();
		Log.i("HomeMainFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i("HomeMainFragment", "onDestroy");
		// The map view is destroyed here; the static map field is handled next.
		mMapView.onDestroy();
		// The map field is shared by every map screen; it is let go only while it is still this one's.
		if (mBaiduMap == mMapView.getMap()) {
			mBaiduMap = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets the popup flag and shows the last info window built by setInfoWindow on the static map,
	 * so it depends on a window already having been built.
	 */
	public static void setonGetHearthDateListener(GetHearthDateListener mGetHearthDateListener) {
		showPopupWindow = true;
		mBaiduMap.showInfoWindow(CarInfoWindow);
	}

	public interface GetHearthDateListener {
		public void onGetHearthDateListener(String CarState, int Acc);
	}

	
	/**
	 * Cluster entry for one device: its position, its index in deviceList, and the status and data
	 * type that choose its icon.
	 */
	public class MyItem implements ClusterItem {
		private final LatLng mPosition;
		private final int index;
		private final int status;
		private final int dataType;

		public MyItem(LatLng latLng, int i, int Status,int DataType) {
			mPosition = latLng;
			index = i;
			status = Status;
			dataType =DataType;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public int getIndex() {
			return index;
		}

		/**
		 * Returns the same icon as the per-device markers: live GPS or LBS for status 1 or 2,
		 * offline for the rest.
		 */
		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			BitmapDescriptor bdView;
			if (status == 1 || status == 2) {
				if (dataType == 1) {
					bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_gps);
				} else {
					bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_lbs);
				}

			} else {
				bdView = BitmapDescriptorFactory.fromResource(R.drawable.location_offline);
			}
			return bdView;
		}
	}

	/**
	 * Called from onResume: registers for the service's broadcast and then starts the service with
	 * the refresh period set in onCreate.
	 */
	public void startTimeIntervalService() {
		getActivity().registerReceiver(timeIntervalReceiver, intentFilter); // 动态注册广播接收者
		getActivity().startService(TimeIntervalIntent);
	}

	public void stopTimeIntervalService() {
		getActivity().unregisterReceiver(timeIntervalReceiver); // 注销广播接收者
		getActivity().stopService(TimeIntervalIntent);
		try {
			// The cancel is wrapped so a failure there does not prevent the rest of onPause from
			// running.
			asyncDeviceListForMap.cancel(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a new fetch on each broadcast from the timer service.
	 */
	public class TimeIntervalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Compares against the same package-specific action the filter was built with.
			if (action.equals(TimeIntervalService_Action + new ToolsClass().GetPackageName(context))) {
				// While no devices are loaded, each tick fetches with the loading dialog shown;
				// once the list has devices, ticks fetch silently, but only after onResume has set
				// isOnResume.
				if (deviceList.size() == 0) {
					asyncDeviceListForMap = new AsyncDeviceListForMap();
					asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				} else if (isOnResume) {
					asyncDeviceListForMap = new AsyncDeviceListForMap();
					asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		}
	}
}
