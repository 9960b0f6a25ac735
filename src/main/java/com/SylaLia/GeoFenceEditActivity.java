/*
 * Lets the user place, size and save a circular geofence on a Baidu map, or delete an existing
 * one. onCreate reads the fence passed in the intent and fills in the device id and token from
 * shared preferences; in Add mode it also seeds the fence with the car's position and a default
 * radius. Dragging or tapping the map moves the fence center to the map target, and the seek bar
 * sets the radius; both resize a grey circle image through Circle and metersToRadius. A reverse
 * geocode turns the settled center into an address. The title-bar buttons open a popup from
 * DialogMenu whose confirm starts a create, edit or delete task on a background thread, and a
 * success finishes the activity.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.EvvoNix.CreateGeofenceDAL;
import com.EvvoNix.DeleteGeofenceDAL;
import com.EvvoNix.EditGeofenceDAL;
import com.QuavaTia.GeoFenceModel;
import com.QuavaTia.GeofenceRequestModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

/**
 * Implements the geocoder listener itself, so results requested through mSearch arrive in
 * onGetGeoCodeResult and onGetReverseGeoCodeResult below.
 */
public class GeoFenceEditActivity extends Activity implements
		OnGetGeoCoderResultListener {
	private ImageView BackImageView, SaveImageView, DeleteImageView;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private Context context;
	private OverlayOptions carOverlay;
	/**
	 * Car position, read once in onCreate from the stored Latitude and Longitude strings; it
	 * anchors the car marker, the Add-mode starting center and the fallback address lookup.
	 */
	private LatLng carLatLng;
	private SharedPreferences globalVariablesp;
	private MyTextViw TitleText, Address_TextView, CurrentRadiusText;
	private Dialog progressDialog;
	private CreateGeofenceDAL createGeofenceDAL;
	private DeleteGeofenceDAL deleteGeofenceDAL;
	private EditGeofenceDAL editGeofenceDAL;
	private AsyncTaskCreateGeofence asyncTaskCreateGeofence;
	private AsyncTaskDeleteGeofence asyncTaskDeleteGeofence;
	private AsyncTaskEditGeofence asyncTaskEditGeofence;
	private GeoCoder mSearch = null;
	/**
	 * Set from the intent extra; only "Add" and "Edit" select a branch in onCreate and in the
	 * confirm handler, and any other value takes neither.
	 */
	private String FromMark = "";
	/**
	 * Set by the title buttons just before DialogMenu runs: "Delete" shows the delete prompt and
	 * makes confirm delete, while the empty string shows the name and alarm settings.
	 */
	private String ClickMark = "";
	private GeofenceRequestModel geofenceRequestModel;
	/**
	 * The fence being edited. The map listeners, the seek bar and the radio group write into it
	 * directly, and the save and delete tasks send this same object, so whatever is on screen at
	 * confirm time is what goes out.
	 */
	private GeoFenceModel geoFenceModel;
	private PopupWindow DialogPopupWindow;
	private SeekBar Radius_SeekBar;
	private ImageView CircleGrey_ImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.geofence_edit_view);
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
		deleteGeofenceDAL = new DeleteGeofenceDAL();
		asyncTaskEditGeofence = new AsyncTaskEditGeofence();
		editGeofenceDAL = new EditGeofenceDAL();
		asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
		createGeofenceDAL = new CreateGeofenceDAL();
		geofenceRequestModel = new GeofenceRequestModel();
		context = GeoFenceEditActivity.this;
		FromMark = getIntent().getStringExtra("FromMark");// Add 或 Edit
		// Must run before the moveToPoint calls below, since it creates mBaiduMap and the geocoder
		// that the map callbacks use.
		getView();
		// Stored coordinates are strings; a missing key gives 0.0, 0.0.
		carLatLng = new LatLng(Double.parseDouble(globalVariablesp.getString(
				"Latitude", "0.0")), Double.parseDouble(globalVariablesp
				.getString("Longitude", "0.0")));
		// The intent must carry a GeoFenceModel extra in both modes; the device id and token
		// always come from preferences, falling back to -1 and an empty string.
		geoFenceModel = (GeoFenceModel) getIntent().getSerializableExtra(
				"GeoFenceModel");
		geoFenceModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		geoFenceModel.Token = globalVariablesp.getString("Access_Token", "");
		if (FromMark.equals("Add")) {
			// Add mode starts from the stored default radius, 500 m if none is stored, centered on
			// the car; delete is hidden because nothing has been saved yet to remove.
			geoFenceModel.Radius = globalVariablesp.getInt("FenceRadius", 500);
			geoFenceModel.Latitude = globalVariablesp.getString("Latitude",
					"0.0");
			geoFenceModel.Longitude = globalVariablesp.getString("Longitude",
					"0.0");
			DeleteImageView.setVisibility(View.GONE);
			moveToPoint(carLatLng);
		} else if (FromMark.equals("Edit")) {
			// Edit mode shows the fence name as the title and centers on the saved coordinates,
			// which must parse as doubles.
			TitleText.setText(geoFenceModel.FenceName);
			moveToPoint(new LatLng(Double.parseDouble(geoFenceModel.Latitude),
					Double.parseDouble(geoFenceModel.Longitude)));
		}

	}

	public void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// Cancelling the loading dialog cancels the create, edit and delete tasks, so their
		// onPostExecute does not fire.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTaskCreateGeofence.cancel(true);
				asyncTaskEditGeofence.cancel(true);
				asyncTaskDeleteGeofence.cancel(true);
			}
		});

		CurrentRadiusText = (MyTextViw) findViewById(R.id.CurrentRadiusText);
		Address_TextView = (MyTextViw) findViewById(R.id.Address_TextView);
		CircleGrey_ImageView = (ImageView) findViewById(R.id.CircleGrey_ImageView);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Zoom 18 is set once here; later moves through moveToPoint keep the zoom and change only
		// the center.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Only the settled center is geocoded, once per drag or animation rather than on
				// every intermediate frame.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(new LatLng(mapStatus.target.latitude,
								mapStatus.target.longitude)));
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				// The fence center follows the map center continuously, and the circle is redrawn
				// because its pixel size depends on the latitude.
				geoFenceModel.Latitude = mapStatus.target.latitude + "";
				geoFenceModel.Longitude = mapStatus.target.longitude + "";
				Circle();
			}

		});
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping stores the tapped point and pans there; the pan then raises the status
				// callbacks above, which store the same center and look up its address.
				geoFenceModel.Latitude = latLng.latitude + "";
				geoFenceModel.Longitude = latLng.longitude + "";
				moveToPoint(latLng);
			}
		});
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		Radius_SeekBar = (SeekBar) findViewById(R.id.Radius_SeekBar);
		Radius_SeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.i("metersToRadius", "onProgressChanged");
						// Progress counts tens of meters with a floor of 10: progress 35 gives 350
						// m, and progress 4 snaps the bar back to 10 and 100 m. The setProgress
						// call re-enters this listener with 10, which takes the else branch and
						// gives the same 100.
						if (progress < 10) {
							Radius_SeekBar.setProgress(10);
							geoFenceModel.Radius = 100;
						} else
							geoFenceModel.Radius = progress * 10;
						// The cast drops any fractional part, so the label shows whole meters.
						CurrentRadiusText.setText(((int) geoFenceModel.Radius) + getResources().getString(R.string.Geofence_Meter));
						Circle();
					}
				});

		BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(
				R.string.Geofence_Title));

		SaveImageView = (ImageView) findViewById(R.id.main_title_button_right);
		SaveImageView.setImageResource(R.drawable.app_tick);
		SaveImageView.setVisibility(View.VISIBLE);
		SaveImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the mark selects the settings form in DialogMenu, which serves both
				// saving a new fence and updating an existing one.
				ClickMark = "";
				DialogMenu();
			}
		});

		DeleteImageView = (ImageView) findViewById(R.id.main_title_button_right2);
		DeleteImageView.setImageResource(R.drawable.app_delete);
		DeleteImageView.setVisibility(View.VISIBLE);
		DeleteImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickMark = "Delete";
				DialogMenu();
			}
		});
	}

	/**
	 * Builds a fresh popup on each call from the current ClickMark and geoFenceModel. Alarm type
	 * choices are written to the model at once, so they stay in the model even if the user then
	 * cancels.
	 */
	public void DialogMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View DialogView = inflater.inflate(R.layout.dialog_popuwindow_view,
				null, true);
		MyTextViw DialogTitle_TextView = (MyTextViw) DialogView
				.findViewById(R.id.DialogTitle_TextView);
		LinearLayout GeofenceSetting_LinearLayout = (LinearLayout) DialogView
				.findViewById(R.id.GeofenceSetting_LinearLayout);
		final EditText GeofenceName_EditText = (EditText) DialogView
				.findViewById(R.id.GeofenceName_EditText);
		final RadioGroup AlarmType_RadioGroup = (RadioGroup) DialogView
				.findViewById(R.id.AlarmType_RadioGroup);
		final RadioButton AlarmTypeIn_RadioButton = (RadioButton) DialogView
				.findViewById(R.id.AlarmTypeIn_RadioButton);
		final RadioButton AlarmTypeOut_RadioButton = (RadioButton) DialogView
				.findViewById(R.id.AlarmTypeOut_RadioButton);
		final RadioButton AlarmTypeInOut_RadioButton = (RadioButton) DialogView
				.findViewById(R.id.AlarmTypeInOut_RadioButton);

		GeofenceName_EditText.setText(geoFenceModel.FenceName);
		// Only alarm types 1 (in), 2 (out) and 3 (both) check a button; any other value leaves all
		// three unchecked and the model unchanged.
		switch (geoFenceModel.AlarmType) {
		case 1:
			geoFenceModel.AlarmType = 1;
			AlarmTypeIn_RadioButton.setChecked(true);
			break;
		case 2:
			geoFenceModel.AlarmType = 2;
			AlarmTypeOut_RadioButton.setChecked(true);
			break;
		case 3:
			geoFenceModel.AlarmType = 3;
			AlarmTypeInOut_RadioButton.setChecked(true);
			break;
		default:
			break;
		}
		AlarmType_RadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.AlarmTypeIn_RadioButton:
							geoFenceModel.AlarmType = 1;
							break;
						case R.id.AlarmTypeOut_RadioButton:
							geoFenceModel.AlarmType = 2;
							break;
						case R.id.AlarmTypeInOut_RadioButton:
							geoFenceModel.AlarmType = 3;
							break;
						default:
							break;
						}
					}
				});
		if (ClickMark.equals("Delete")) {
			DialogTitle_TextView.setVisibility(View.VISIBLE);
			DialogTitle_TextView.setText(context
					.getString(R.string.Geofence_DeleteGeofence_Tips));
		} else {
			GeofenceSetting_LinearLayout.setVisibility(View.VISIBLE);
		}
		MyTextViw Cancel_TextView = (MyTextViw) DialogView
				.findViewById(R.id.Cancel_TextView);
		Cancel_TextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogPopupWindow.dismiss();
			}
		});

		MyTextViw Confirm_TextView = (MyTextViw) DialogView
				.findViewById(R.id.Confirm_TextView);
		Confirm_TextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ClickMark.equals("Delete")) {
					// A new task object is needed because an AsyncTask instance can execute only
					// once; storing it in the field lets the loading dialog's cancel listener
					// reach the task that is running.
					asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
					asyncTaskDeleteGeofence.executeOnExecutor(Executors
							.newCachedThreadPool());
					progressDialog.show();
				} else if (GeofenceName_EditText.getText().toString().equals("")) {
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_Name_NULL),
							Toast.LENGTH_SHORT).show();
				} else {
					// The name is copied into the model only here, just before the task reads it.
					geoFenceModel.FenceName = GeofenceName_EditText.getText()
							.toString();
					if (FromMark.equals("Add")) {
						asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
						asyncTaskCreateGeofence.executeOnExecutor(Executors
								.newCachedThreadPool());
						progressDialog.show();
					} else if (FromMark.equals("Edit")) {
						asyncTaskEditGeofence = new AsyncTaskEditGeofence();
						asyncTaskEditGeofence.executeOnExecutor(Executors
								.newCachedThreadPool());
						progressDialog.show();
					}
				}
			}
		});

		// The final true makes the popup focusable, so the name field can take keyboard input.
		DialogPopupWindow = new PopupWindow(DialogView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background drawable set and outside touches enabled, a touch outside the popup
		// dismisses it.
		DialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		DialogPopupWindow.setFocusable(true);
		DialogPopupWindow.setTouchable(true);
		DialogPopupWindow.setOutsideTouchable(true);
		DialogPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		DialogPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown centered in the window; the title text serves only as the anchor view that
		// supplies the window.
		DialogPopupWindow.showAtLocation(TitleText, Gravity.CENTER, 0, 0);
		DialogPopupWindow.update();
	}

	/**
	 * Reads the center from the model's string coordinates and sizes the grey circle image to the
	 * fence's diameter in pixels; a 500 m radius asks for 1000 m. Only the image's width and
	 * height change, not its position.
	 */
	public void Circle() {
		Log.i("metersToRadius", "Circle");
		LatLng GeoFenceLatLng = new LatLng(
				Double.parseDouble(geoFenceModel.Latitude),
				Double.parseDouble(geoFenceModel.Longitude));
		int size = metersToRadius(Float.valueOf(geoFenceModel.Radius * 2 + ""),
				mMapView, GeoFenceLatLng.latitude);
		Log.i("metersToRadius", "size=" + size);
		ViewGroup.LayoutParams para;
		para = CircleGrey_ImageView.getLayoutParams();
		para.height = size;
		para.width = size;
		CircleGrey_ImageView.setLayoutParams(para);
	}

	/**
	 * Returns the pixel length of a distance at a given latitude on this map; Circle passes the
	 * diameter, so the result is used directly as the image's width and height.
	 */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		Log.i("metersToRadius", "meters=" + meters + ",latitude=" + latitude);
		int pixels = 0;
		try {
			// The pixel length is measured on the map passed in. Dividing by cos(latitude) turns
			// the equator pixel length into the local one: at 60 degrees the width doubles. Any
			// failure leaves 0, which shrinks the circle image to nothing.
			pixels = (int) (map.getMap().getProjection()
					.metersToEquatorPixels(meters) / Math.cos(Math
					.toRadians(latitude)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pixels;
	}

	/**
	 * Pans without changing the zoom; the animation raises the map status callbacks, which update
	 * the fence center and address.
	 */
	private void moveToPoint(LatLng latLng) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context,
					context.getString(R.string.Geofence_AddressNull),
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context,
					context.getString(R.string.Geofence_AddressNull),
					Toast.LENGTH_LONG).show();
		} else {
			// The detail fields are joined with no separator (province, city, district, street,
			// number) into one string. It is stored in the model, so it is saved with the fence.
			geoFenceModel.Address = result.getAddressDetail().province
					+ result.getAddressDetail().city
					+ result.getAddressDetail().district
					+ result.getAddressDetail().street
					+ result.getAddressDetail().streetNumber;
			Address_TextView.setText(geoFenceModel.Address);
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The sleep runs on a fresh cached pool for each resume, so every return to this screen
		// sets the seek bar again, looks up the address again and redraws the car marker.
		new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool());
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder and the map view's resources when the activity ends.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	// 延遲後設定半徑、地址並標出車輛位置
	class AsyncTaskCircle extends AsyncTask<Integer, String, String> {
		protected String doInBackground(Integer... arg0) {
			try {
				// An interrupt only ends the wait early; either way onPostExecute then runs on the
				// UI thread.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return "";
		}

		protected void onPostExecute(String resultString) {
			// When the value differs from the bar's current one, this fires onProgressChanged,
			// which writes the radius back and redraws the circle: 500 m gives progress 50 and
			// then 500 m again, while a 50 m radius gives progress 5 and ends up as 100 m.
			Radius_SeekBar.setProgress((int) geoFenceModel.Radius / 10);
			// An empty address is looked up from the car's position, not the fence center; a
			// stored address is shown as is. The model's Address must not be null here.
			if (geoFenceModel.Address.equals("")) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(carLatLng.latitude, carLatLng.longitude)));
			} else {
				Address_TextView.setText(geoFenceModel.Address);
			}
			int IconId;
			// Status 1 or 2 picks a positioned icon, LBS for PositionType 2 and GPS otherwise; any
			// other status, including a missing one (-1), shows the offline icon.
			if (globalVariablesp.getInt("Status", -1) == 1
					|| globalVariablesp.getInt("Status", -1) == 2) {
				if (globalVariablesp.getInt("PositionType", -1) == 2)
					IconId = R.drawable.device_location_lbs;
				else
					IconId = R.drawable.device_location_gps;
			} else {
				IconId = R.drawable.device_location_offline;
			}
			BitmapDescriptor bitmapdescriptor = BitmapDescriptorFactory
					.fromResource(IconId);
			carOverlay = new MarkerOptions().position(carLatLng).icon(
					bitmapdescriptor);
			// The map holds only the car marker, so clearing it first keeps one marker.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(carOverlay);
		}
	}

	/********************************************************* 新增圍欄 *********************************************************/
	class AsyncTaskCreateGeofence extends AsyncTask<Integer, String, String> {
		protected String doInBackground(Integer... arg0) {
			// The token is read again on the worker thread, and the shared model goes out as the
			// request item; it already carries the DeviceId and Token set in onCreate.
			geofenceRequestModel.Token = globalVariablesp.getString(
					"Access_Token", "");
			geofenceRequestModel.Item = geoFenceModel;
			createGeofenceDAL = new CreateGeofenceDAL();
			// Returns "NetworkError" on a network failure. Otherwise onPostExecute reads the
			// outcome from returnState on this same DAL instance, which is why the field is
			// reassigned here.
			return createGeofenceDAL.CreateGeofence(geofenceRequestModel);
		}

		protected void onPostExecute(String resultString) {
			if (!resultString.equals("NetworkError")) {
				// State_0 counts as success, which closes the popup and finishes the activity; any
				// other state leaves both open for another try. The loading dialog is dismissed on
				// every path.
				if (createGeofenceDAL.returnState() == Constant.State_0) {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_AddGeofenceSuccess),
							Toast.LENGTH_SHORT).show();
					DialogPopupWindow.dismiss();
					finish();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_AddGeofenceFailure),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.app_NetworkError),
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}

	/********************************************************* 修改圍欄 *********************************************************/
	class AsyncTaskEditGeofence extends AsyncTask<Integer, String, String> {
		protected String doInBackground(Integer... arg0) {
			geofenceRequestModel.Token = globalVariablesp.getString(
					"Access_Token", "");
			geofenceRequestModel.Item = geoFenceModel;
			editGeofenceDAL = new EditGeofenceDAL();
			// Same request shape as create; only the DAL and the messages differ.
			return editGeofenceDAL.EditGeofence(geofenceRequestModel);
		}

		protected void onPostExecute(String resultString) {
			if (!resultString.equals("NetworkError")) {
				if (editGeofenceDAL.returnState() == Constant.State_0) {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_ModifyGeofenceSuccess),
							Toast.LENGTH_SHORT).show();
					DialogPopupWindow.dismiss();
					finish();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_ModifyGeofenceFailure),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.app_NetworkError),
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}

	/********************************************************* 刪除圍欄 *********************************************************/
	class AsyncTaskDeleteGeofence extends AsyncTask<Integer, String, String> {
		protected String doInBackground(Integer... arg0) {
			deleteGeofenceDAL = new DeleteGeofenceDAL();
			// Delete sends the model itself rather than a request wrapper, relying on the DeviceId
			// and Token set in onCreate.
			return deleteGeofenceDAL.DeleteGeofence(geoFenceModel);
		}

		protected void onPostExecute(String resultString) {
			if (!resultString.equals("NetworkError")) {
				if (deleteGeofenceDAL.returnState() == Constant.State_0) {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_DeleteGeofenceSuccess),
							Toast.LENGTH_SHORT).show();
					// Any exception from dismissing the popup is swallowed here, so finish still
					// runs.
					try {
						DialogPopupWindow.dismiss();
					} catch (Exception e) {
					}
					finish();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.Geofence_DeleteGeofenceFailure),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.app_NetworkError),
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}

}
