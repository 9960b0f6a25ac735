/*
 * Plays back a device's recorded track on a map, one point per timer tick, with popups to choose
 * the date range, the playback speed and the drawing mode. AsyncHistoryDAL fetches track points in
 * pages of SelectCount and puts each result in GetDeviceHistoryList. When the playing batch is
 * used up, UIChangedHandler makes that page the playing batch and appends it to
 * AllDeviceHistoryList. A Timer fires every PlaySpeedGreed milliseconds and posts message 100 to
 * handler, which forwards it to UIChangedHandler, so every list and map change runs on the main
 * thread. Halfway through a full page the next page is requested from the last point's time, and
 * confirming a popup clears all lists and counters and starts again from StartDate.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoNix.HistoryDAL;
import com.QuavaTia.HistoryListModel;
import com.QuavaTia.HistoryModel;
import com.QuavaTia.ReturnHistoryListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DatePicker_PopView;
import com.RalveTra.ToolsClass;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * Keeps all playback state in fields shared by the listeners, the two Handlers and the AsyncTask
 * callbacks, so every reset has to clear the same group of counters, lists and map overlays
 * together.
 */
public class HistoryActivity extends Activity {

	private View Title_layout;

	private ImageView main_title_button_left, main_title_button_right, main_title_button_right2, HistorySetting_Btn;
	private MyTextViw main_title_textview_left;

	private HistoryDAL historyDAL;
	private HistoryModel historyModel;

	private Context context;

	private BaiduMap mBaiduMap;// 地图实例
	private MapView mMapView;// 地图View

	/**
	 * timeCount is the index of the next point within the playing batch and goes back to 0 at each
	 * batch swap. pointCount counts every point drawn since the last reset, so it is both a
	 * marker's zIndex and that point's index in AllDeviceHistoryList.
	 */
	private int timeCount = 0, pointCount = 0;

	private Dialog progressDialog;
	/**
	 * GetDeviceHistoryList holds the latest fetched page waiting to play.
	 * CurrentDrawabledeviceHistoryList holds the page being played. AllDeviceHistoryList holds
	 * every page swapped in so far, and both marker taps and the polyline read from it.
	 */
	private List<HistoryListModel> GetDeviceHistoryList, CurrentDrawabledeviceHistoryList, AllDeviceHistoryList;
	/**
	 * currentlatLngList is rebuilt from AllDeviceHistoryList each time the polyline is drawn
	 * again.
	 */
	private List<LatLng> latLngList, currentlatLngList;
	/**
	 * markerList gets one marker per tick in pointCount order, so index pointCount - 1 is the
	 * marker added on the tick before.
	 */
	private List<Marker> markerList;

	private SharedPreferences globalVariablesp;

	private Timer timer;

	private TimerTask task;

	/**
	 * isUserCheck is false while the code itself calls Play_CheckBox.setChecked, so the listener
	 * ignores those calls and only taps start or pause playback.
	 */
	private boolean isUserCheck = true;
	private CheckBox Play_CheckBox;
	/**
	 * SelectCount is the page size sent with each request and also the test for whether another
	 * page may follow. DateTypeInt 0 to 3 picks today, yesterday, the day before or a custom
	 * range. PlaySpeedGreed is the timer period in milliseconds. PlayMode 0, 1 and 2 match the
	 * line, dot and dot-and-line buttons.
	 */
	private int IsShowLBS = 0, SelectCount = 200, DateTypeInt = 0, PlaySpeedGreed = 600, PlayMode = 0;
	/**
	 * While FirstLinCount is true, the next tick draws the polyline again from all loaded points.
	 * It is set at each batch swap and on every reset.
	 */
	private Boolean InfoWindowCheck = true, FirstLinCount = false;
	/**
	 * StartDate and EndDate hold the range after getStringToUTC. StartDate starts the first page
	 * and EndDate bounds every page.
	 */
	private String StartDate = "", EndDate = "";

	/**
	 * isFitstLognTouch true means the title bar is showing, so the next long press hides it.
	 * isFirstDraw true gives the next point drawn at timeCount 0 the start icon.
	 */
	private boolean isCheckCustomize = false, isFitstLognTouch = true, isFirstDraw = true;

	private Handler UIChangedHandler;

	private AsyncHistoryDAL asyncHistoryDAL;
	private AsyncSelectDatePopupWindow asyncSelectDatePopupWindow;

	private MyTextViw History_DeviceName, History_Time, History_Soeed, History_Direction, popHistoryTime,
			popHistorySpeed;

	public PopupWindow SelectDatePopupWindow, SelectSpeedPopupWindow;
	private PopupWindow SettingPopupWindow;
	private DatePicker_PopView datePicker_Pop;

	private View mPopupW;
	private InfoWindow infoWindow;

	/**
	 * drawable holds the icon of the last drawn point and supplies the height used to lift the
	 * info window above a tapped marker.
	 */
	private Drawable drawable;
	private BitmapDescriptor bitmapDescriptor;
	private LatLng statrDrawLatLng, endDrawLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_view);

		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);

		historyDAL = new HistoryDAL();
		asyncHistoryDAL = new AsyncHistoryDAL();
		historyModel = new HistoryModel();
		GetDeviceHistoryList = new ArrayList<HistoryListModel>();
		CurrentDrawabledeviceHistoryList = new ArrayList<HistoryListModel>();
		AllDeviceHistoryList = new ArrayList<HistoryListModel>();
		latLngList = new ArrayList<LatLng>();
		currentlatLngList = new ArrayList<LatLng>();
		markerList = new ArrayList<Marker>();

		// The default range is today from 00:00 to 23:59, the same values getDate builds for
		// DateTypeInt 0. If this fails, both strings stay empty.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			// 获取日期, 转换成UTC时间
			StartDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 00:00");
			EndDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 23:59");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		UIChangedHandler = new UIChangedHandler();

		getView();

		// With the IsFullScreen preference on, the title bar starts hidden and isFitstLognTouch is
		// set false, so the first long press on the map shows it again.
		if (globalVariablesp.getBoolean("IsFullScreen", false)) {
			isFitstLognTouch = false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch), Toast.LENGTH_SHORT).show();
		}

		// The date popup is shown after a delay rather than directly, because a PopupWindow cannot
		// be shown from onCreate before the activity window is attached. A new cached pool is
		// created just for this one task.
		new AsyncSelectDatePopupWindow().executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
	}

	/**
	 * Finds the views, wires every listener and sets up the map. It must run before anything
	 * touches Play_CheckBox, mBaiduMap or the info window text views.
	 */
	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		// Cancelling the loading dialog also cancels the request in flight, so that request's
		// onPostExecute does not run and does not start playback.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncHistoryDAL.cancel(true);
			}
		});

		Title_layout = findViewById(R.id.Title_layout);

		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});

		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.DevicesHistory_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_time);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is paused before the date popup opens. The popup's Cancel resumes it
				// and its Confirm reloads the track.
				if (Play_CheckBox.isChecked()) {
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				ShowDatePopupWindow();
			}
		});

		main_title_button_right2 = (ImageView) findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_speed);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSpeedPopupWindow();
			}
		});

		Play_CheckBox = (CheckBox) findViewById(R.id.Play_CheckBox);
		// Acts only on taps. Unchecking pauses the timer, and if no point of the batch has played
		// yet it requests StartDate again. Checking either restarts from scratch once the batch is
		// used up or resumes the timer at the current point.
		Play_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("playCheckBox", isChecked + "=isChecked," + isUserCheck + "=isUserCheck");
				if (isUserCheck) {
					if (!isChecked) {// 不播放
						try {
							timer.cancel();
							task.cancel();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// timeCount 0 means nothing of the current batch has played, for example
						// after a failed load, so pausing here sends a fresh request instead.
						if (timeCount == 0) {
							asyncHistoryDAL = new AsyncHistoryDAL();// 因为AsyncTask在执行后，对象就不能再被使用了，所以需要重新new一个新的对象
							asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), StartDate);// 执行线程的方法，只能调用一次execute()。
							progressDialog.show();
						}
					} else {// 播放
						// timeCount at or past the batch size means playback has ended. For
						// example, with 37 points and timeCount 37, the map and all lists are
						// cleared and the range is requested again.
						if (timeCount >= CurrentDrawabledeviceHistoryList.size()) {
							// 清空所有相关数据
							timeCount = 0;
							pointCount = 0;
							mBaiduMap.clear();
							latLngList.clear();
                            currentlatLngList.clear();
							markerList.clear();
							GetDeviceHistoryList.clear();
							CurrentDrawabledeviceHistoryList.clear();
							AllDeviceHistoryList.clear();
							// 重新获取数据
							asyncHistoryDAL = new AsyncHistoryDAL();// 因为AsyncTask在执行后，对象就不能再被使用了，所以需要重新new一个新的对象
							asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), StartDate);// 执行线程的方法，只能调用一次execute()。
							progressDialog.show();
						} else {// 继续播放
							// A cancelled Timer cannot schedule again, so resuming cancels the old
							// pair and builds a new Timer and TimerTask. timer is null until the
							// first schedule, which is why the cancel sits in a try.
							try {
								// 如果Timer对象有任务在执行，我们要做的是立即停止它，可以使用cancel方法结束计时器的任务。
								timer.cancel();
								// 如果TimerTask的run方法中有循环，那么它只会终止本次循环，执行完本次循环体后就会停止
								task.cancel();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							timer = new Timer();
							// The task runs on the Timer thread, so it only posts message 100.
							// handler passes it on to UIChangedHandler, which draws on the main
							// thread.
							task = new TimerTask() {
								@Override
								public void run() {
									// 需要做的事:发送消息
									Message message = new Message();
									message.what = 100;
									handler.sendMessage(message);
								}
							};
							// A delay of 0 draws the next point at once, then one point every
							// PlaySpeedGreed milliseconds.
							timer.schedule(task, 0, PlaySpeedGreed);
						}
					}
				}
			}
		});

		HistorySetting_Btn = (ImageView) findViewById(R.id.HistorySetting_Btn);
		HistorySetting_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback pauses while the settings are open. The settings Cancel resumes it and
				// Confirm restarts from the beginning.
				if (Play_CheckBox.isChecked()) {
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				SettingPopupWindow();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		// The map starts at zoom level 16.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);

		// 实例化轨迹点信息自定义View
		mPopupW = LayoutInflater.from(context).inflate(R.layout.popwindowlayout_history, null);
		popHistoryTime = (MyTextViw) mPopupW.findViewById(R.id.history_time);
		popHistorySpeed = (MyTextViw) mPopupW.findViewById(R.id.history_speed);

		History_DeviceName = (MyTextViw) findViewById(R.id.History_DeviceName);
		History_Time = (MyTextViw) findViewById(R.id.History_Time);
		History_Soeed = (MyTextViw) findViewById(R.id.History_Soeed);
		History_Direction = (MyTextViw) findViewById(R.id.History_Direction);

		// 弹出轨迹点信息
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				try {
					setView(marker.getZIndex());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				LatLng markerLatLng = new LatLng(Double.parseDouble(AllDeviceHistoryList.get(marker.getZIndex()).Lat),
						Double.parseDouble(AllDeviceHistoryList.get(marker.getZIndex()).Lng));

				moveToPoint(markerLatLng);

				// InfoWindow初始化
				infoWindow = new InfoWindow(mPopupW, markerLatLng, -drawable.getIntrinsicHeight());
				mBaiduMap.showInfoWindow(infoWindow);

				return false;
			}
		});

		// A long press toggles the title bar only when the IsFullScreen preference is on.
		// isFitstLognTouch records which way the next press goes.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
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
	}

	/**
	 * 弹出日期选择视图
	 */
	public void ShowDatePopupWindow() {
		// A new popup is built each time it opens. The radio state is restored from DateTypeInt,
		// and the From and To fields take their look from it; only the custom choice, value 3,
		// gets the editable white fields.
		LayoutInflater mLayoutInflater = (LayoutInflater) HistoryActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.select_date_popview, null, true);

		RadioGroup Date_RadioGroup = (RadioGroup) view.findViewById(R.id.Date_RadioGroup);
		RadioButton Today_RadioButton = (RadioButton) view.findViewById(R.id.Today_RadioButton);
		RadioButton Yesterday_RadioButton = (RadioButton) view.findViewById(R.id.Yesterday_RadioButton);
		RadioButton BeforYesterday_RadioButton = (RadioButton) view.findViewById(R.id.BeforYesterday_RadioButton);
		RadioButton Customize_RadioButton = (RadioButton) view.findViewById(R.id.Customize_RadioButton);

		final TextView TimeFrom_TextView = (TextView) view.findViewById(R.id.TimeFrom_TextView);
		final TextView TimeTo_TextView = (TextView) view.findViewById(R.id.TimeTo_TextView);

		LinearLayout Confirm_LinearLayout = (LinearLayout) view.findViewById(R.id.Confirm_LinearLayout);
		LinearLayout Cancel_LinearLayout = (LinearLayout) view.findViewById(R.id.Cancel_LinearLayout);

		if (DateTypeInt == 0) {
			Today_RadioButton.setChecked(true);
			isCheckCustomize = false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		} else if (DateTypeInt == 1) {
			Yesterday_RadioButton.setChecked(true);
			isCheckCustomize = false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		} else if (DateTypeInt == 2) {
			BeforYesterday_RadioButton.setChecked(true);
			isCheckCustomize = false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		} else if (DateTypeInt == 3) {
			Customize_RadioButton.setChecked(true);
			isCheckCustomize = true;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
		}

		Date_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking a preset only records DateTypeInt and clears the fields; getDate
				// computes its dates when Confirm is pressed. Picking Customize fills From with
				// today's 00:00 and To with the current minute, and updates StartDate and EndDate
				// at once.
				if (checkedId == R.id.Today_RadioButton) {
					DateTypeInt = 0;
					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				} else if (checkedId == R.id.Yesterday_RadioButton) {
					DateTypeInt = 1;
					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				} else if (checkedId == R.id.BeforYesterday_RadioButton) {
					DateTypeInt = 2;
					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				} else if (checkedId == R.id.Customize_RadioButton) {
					DateTypeInt = 3;
					isCheckCustomize = true;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					TimeFrom_TextView.setText(formatter.format(curDate) + " 00:00");

					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					TimeTo_TextView.setText(formatter1.format(curDate));

					StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
					EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());// 结束时间：当前时间
				}
			}
		});

		TimeFrom_TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only for a custom range, and playback is stopped before it
				// appears.
				if (DateTypeInt == 3) {
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					datePicker_Pop = new DatePicker_PopView(HistoryActivity.this, TimeFrom_TextView.getText()
							.toString());
					datePicker_Pop.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
					datePicker_Pop.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							Log.i("HistoryActivity",
									"TimeFrom_TextView=" + globalVariablesp.getString("DatePickerTime", ""));
							try {
								// The picked time is read from the DatePickerTime preference when
								// the picker closes. An empty value leaves the field as it was.
								if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
									// 开始时间不能大于结束时间
									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									Calendar selectdate = Calendar.getInstance();// 选择时间
									Calendar enddate = Calendar.getInstance();// 结束时间
									try {
										selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
										enddate.setTime(df.parse(TimeTo_TextView.getText().toString()));
									} catch (ParseException e) {
									}
									// A From time equal to or before To is accepted. For example,
									// with To at 18:30 a pick of 19:00 gives a positive compare,
									// shows a tip and leaves StartDate unchanged. If a parse
									// fails, that Calendar keeps the current time and the compare
									// uses it.
									int result = selectdate.compareTo(enddate);
									if (result <= 0) {
										TimeFrom_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
										StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText()
												.toString());
										EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
									} else {
										TipsAlertDialog(getResources().getString(
												R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime));
									}
								}
							} catch (Exception ex) {
							}
						}
					});
				}
			}
		});

		TimeTo_TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DateTypeInt == 3) {
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception ex) {
					}

					datePicker_Pop = new DatePicker_PopView(HistoryActivity.this, TimeTo_TextView.getText()
							.toString());
					datePicker_Pop.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
					datePicker_Pop.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							Log.i("HistoryActivity",
									"TimeTo_TextView=" + globalVariablesp.getString("DatePickerTime", ""));
							try {
								if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
									Date curDate = new Date(System.currentTimeMillis());

									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									Calendar selectdate = Calendar.getInstance();// 选择时间
									Calendar startdate = Calendar.getInstance();// 开始时间
									Calendar currentdate = Calendar.getInstance();// 当前时间

									try {
										selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
										startdate.setTime(df.parse(TimeFrom_TextView.getText().toString()));
										// The current time is formatted and parsed again to drop
										// its seconds, so a pick of the present minute compares
										// equal and is allowed.
										currentdate.setTime(df.parse(df.format(curDate)));
									} catch (ParseException e) {
									}

									// The end must not be after the current minute, and then not
									// before From. For example, with From at 08:00 and now 17:45,
									// a pick of 07:30 passes the first check but fails the second.
									// Only a pick that passes both updates To, StartDate and
									// EndDate.
									int result2 = selectdate.compareTo(currentdate);
									if (result2 > 0) {// 结束时间不能大于当前时间
										TipsAlertDialog(getResources().getString(
												R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime));
									} else {
										int result1 = selectdate.compareTo(startdate);
										if (result1 < 0) {// 结束时间不能小于开始时间
											TipsAlertDialog(getResources().getString(
													R.string.DevicesHistory_Tips_EndTimeLessThanStartTime));
										} else {
											TimeTo_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
											StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText()
													.toString());
											EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText()
													.toString());// 结束时间：选择时间
										}
									}
								}
							} catch (Exception ex) {
							}
						}
					});
				}
			}
		});

		// Confirm recomputes the range for a preset, marks playback as on without firing the play
		// listener, and resets all counters, lists and overlays. It then requests StartDate again;
		// the timer starts in onPostExecute once points arrive.
		Confirm_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate();

				isUserCheck = false;
				Play_CheckBox.setChecked(true);
				isUserCheck = true;
				FirstLinCount = true;
				isFirstDraw = true;

				// 清空所有相关数据
				timeCount = 0;
				pointCount = 0;
				mBaiduMap.clear();
                latLngList.clear();
				currentlatLngList.clear();
				markerList.clear();
				GetDeviceHistoryList.clear();
				CurrentDrawabledeviceHistoryList.clear();
				AllDeviceHistoryList.clear();
				// 请求事件历史数据信息
				// a request still running must not deliver its points into the cleared track
				asyncHistoryDAL.cancel(true);
				asyncHistoryDAL = new AsyncHistoryDAL();// 因为AsyncTask在执行后，对象就不能再被使用了，所以需要重新new一个新的对象
				asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), StartDate);// 执行线程的方法，只能调用一次execute()。
				progressDialog.show();

				SelectDatePopupWindow.dismiss();
			}
		});

		Cancel_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDatePopupWindow.dismiss();

				// Cancel resumes playback only if it was on and had not finished. The timer was
				// cancelled when the popup opened, if playback was on.
				if (Play_CheckBox.isChecked() && timeCount < CurrentDrawabledeviceHistoryList.size()) {
					try {
						// 如果Timer对象有任务在执行，我们要做的是立即停止它，可以使用cancel方法结束计时器的任务。
						timer.cancel();
						// 如果TimerTask的run方法中有循环，那么它只会终止本次循环，执行完本次循环体后就会停止
						task.cancel();
					} catch (Exception ex) {
					}

					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							// 需要做的事:发送消息
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, 0, PlaySpeedGreed);
				}
			}
		});

		// 创建了一个PopupWindow对象
		SelectDatePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 设置弹框外部背景色，不设置好像点击外部不会回收popupWindow
		SelectDatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SelectDatePopupWindow.setFocusable(true);// 不设置响应不了点击事件
		SelectDatePopupWindow.setTouchable(true);
		SelectDatePopupWindow.setOutsideTouchable(true);

		// 控制弹框展示位置
		SelectDatePopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER, 0, 0);

		SelectDatePopupWindow.update();
	}

	/**
	 * 弹出倍速选择视图
	 */
	public void ShowSpeedPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) HistoryActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.select_speed_popview, null, true);

		RadioGroup Speed_RadioGroup = (RadioGroup) view.findViewById(R.id.Speed_RadioGroup);
		RadioButton VerySlow_RadioButton = (RadioButton) view.findViewById(R.id.VerySlow_RadioButton);
		RadioButton Slow_RadioButton = (RadioButton) view.findViewById(R.id.Slow_RadioButton);
		RadioButton Ordinary_RadioButton = (RadioButton) view.findViewById(R.id.Ordinary_RadioButton);
		RadioButton Fast_RadioButton = (RadioButton) view.findViewById(R.id.Fast_RadioButton);
		RadioButton VeryFast_RadioButton = (RadioButton) view.findViewById(R.id.VeryFast_RadioButton);

		// The popup opens with the button whose period matches PlaySpeedGreed checked. A value
		// outside these five leaves none checked.
		if (PlaySpeedGreed == 1000) {// 非常慢
			VerySlow_RadioButton.setChecked(true);
		} else if (PlaySpeedGreed == 800) {// 较慢
			Slow_RadioButton.setChecked(true);
		} else if (PlaySpeedGreed == 600) {// 一般
			Ordinary_RadioButton.setChecked(true);
		} else if (PlaySpeedGreed == 400) {// 较快
			Fast_RadioButton.setChecked(true);
		} else if (PlaySpeedGreed == 200) {// 非常快
			VeryFast_RadioButton.setChecked(true);
		}

		Speed_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice sets the period in milliseconds and closes the popup. 1000 ms plays
				// one point per second and 200 ms plays five.
				if (checkedId == R.id.VerySlow_RadioButton) {
					PlaySpeedGreed = 1000;
					SelectSpeedPopupWindow.dismiss();
				} else if (checkedId == R.id.Slow_RadioButton) {
					PlaySpeedGreed = 800;
					SelectSpeedPopupWindow.dismiss();
				} else if (checkedId == R.id.Ordinary_RadioButton) {
					PlaySpeedGreed = 600;
					SelectSpeedPopupWindow.dismiss();
				} else if (checkedId == R.id.Fast_RadioButton) {
					PlaySpeedGreed = 400;
					SelectSpeedPopupWindow.dismiss();
				} else if (checkedId == R.id.VeryFast_RadioButton) {
					PlaySpeedGreed = 200;
					SelectSpeedPopupWindow.dismiss();
				}

				// 如果当前是播放状态，切换后执行
				if (Play_CheckBox.isChecked() && AllDeviceHistoryList.size() > 0) {
					try {
						// 如果Timer对象有任务在执行，我们要做的是立即停止它，可以使用cancel方法结束计时器的任务。
						timer.cancel();
						// 如果TimerTask的run方法中有循环，那么它只会终止本次循环，执行完本次循环体后就会停止
						task.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							// 需要做的事:发送消息
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};

					Log.i("PlaySpeedGreed", "PlaySpeedGreed=" + PlaySpeedGreed);
					timer.schedule(task, 0, PlaySpeedGreed);
				}
			}
		});

		// 创建了一个PopupWindow对象
		SelectSpeedPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 设置弹框外部背景色，不设置好像点击外部不会回收popupWindow
		SelectSpeedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SelectSpeedPopupWindow.setFocusable(true);// 不设置响应不了点击事件
		SelectSpeedPopupWindow.setTouchable(true);
		SelectSpeedPopupWindow.setOutsideTouchable(true);

		// 控制弹框展示位置
		SelectSpeedPopupWindow.showAsDropDown(main_title_button_right2, 0, 20);

		SelectSpeedPopupWindow.update();
	}

	/**
	 * 弹出"设置"视图
	 */
	public void SettingPopupWindow() {
		// Edits the mode and info window switch in fields only. Nothing is written to preferences
		// until Confirm, and Cancel resumes playback without saving.
		LayoutInflater mLayoutInflater = (LayoutInflater) HistoryActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.history_setting_view, null, true);

		RadioGroup PlayMode_RadioGroup = (RadioGroup) menuView.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Line_RadioButton);
		RadioButton PlayMode_Dot_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Dot_RadioButton);
		RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
		// PlayMode is reloaded from the PlayModeInt preference with its current value as the
		// default. Once a mode has been saved, a choice dropped by Cancel is replaced by the saved
		// one the next time the popup opens.
		PlayMode = globalVariablesp.getInt("PlayModeInt", PlayMode);
		switch (globalVariablesp.getInt("PlayModeInt", PlayMode)) {
		case 0: {
			PlayMode_Line_RadioButton.setChecked(true);
			break;
		}
		case 1: {
			PlayMode_Dot_RadioButton.setChecked(true);
			break;
		}
		case 2: {
			PlayMode_DotAndLine_RadioButton.setChecked(true);
			break;
		}
		}
		PlayMode_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.PlayMode_Line_RadioButton) {
					PlayMode = 0;
				} else if (checkedId == R.id.PlayMode_Dot_RadioButton) {
					PlayMode = 1;
				} else if (checkedId == R.id.PlayMode_DotAndLine_RadioButton) {
					PlayMode = 2;
				}
			}
		});

		CheckBox InfoWindowCheckSwitchButton = (CheckBox) menuView.findViewById(R.id.InfoWindowCheckSwitchButton);
		// InfoWindowCheck is likewise read back from its preference, with true as the default.
		InfoWindowCheck = globalVariablesp.getBoolean("InfoWindowCheck", true);
		InfoWindowCheckSwitchButton.setChecked(InfoWindowCheck);
		InfoWindowCheckSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				InfoWindowCheck = isChecked;
			}
		});

		// The LBS switch shows the ShowLBSCheck preference that AsyncHistoryDAL reads for each
		// request.
		CheckBox ShowLBSCheckSwitchButton = (CheckBox) menuView.findViewById(R.id.ShowLBSCheckSwitchButton);
		ShowLBSCheckSwitchButton.setChecked(globalVariablesp.getBoolean("ShowLBSCheck", false));
		ShowLBSCheckSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		TextView Cancel_Text = (TextView) menuView.findViewById(R.id.Cancel_Text);
		Cancel_Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPopupWindow.dismiss();

				// Cancel resumes the timer only if playback was on and points of the batch remain,
				// the same rule as the date popup's Cancel.
				if (Play_CheckBox.isChecked() && timeCount < CurrentDrawabledeviceHistoryList.size()) {
					try {
						// 如果Timer对象有任务在执行，我们要做的是立即停止它，可以使用cancel方法结束计时器的任务。
						timer.cancel();
						// 如果TimerTask的run方法中有循环，那么它只会终止本次循环，执行完本次循环体后就会停止
						task.cancel();
					} catch (Exception ex) {
					}

					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							// 需要做的事:发送消息
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, 0, PlaySpeedGreed);
				}
			}
		});

		TextView Confirm_Text = (TextView) menuView.findViewById(R.id.Confirm_Text);
		Confirm_Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPopupWindow.dismiss();
				// commit writes synchronously, so the new PlayModeInt is stored before the reload
				// below and before UIChangedHandler reads it on the next tick.
				globalVariablesp.edit().putInt("PlayModeInt", PlayMode).putBoolean("InfoWindowCheck", InfoWindowCheck)
						.commit();

				// The same full reset as the date Confirm follows, so the track is drawn again
				// from StartDate in the newly saved mode.
				isUserCheck = false;
				Play_CheckBox.setChecked(true);
				isUserCheck = true;
				FirstLinCount = true;
				isFirstDraw = true;

				// 清空所有相关数据
				timeCount = 0;
				pointCount = 0;
				mBaiduMap.clear();
                latLngList.clear();
				currentlatLngList.clear();
				markerList.clear();
				GetDeviceHistoryList.clear();
				CurrentDrawabledeviceHistoryList.clear();
				AllDeviceHistoryList.clear();
				// 请求事件历史数据信息
				// a request still running must not deliver its points into the cleared track
				asyncHistoryDAL.cancel(true);
				asyncHistoryDAL = new AsyncHistoryDAL();// 因为AsyncTask在执行后，对象就不能再被使用了，所以需要重新new一个新的对象
				asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), StartDate);// 执行线程的方法，只能调用一次execute()。
				progressDialog.show();
			}
		});

		SettingPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 设置弹框外部背景色，不设置好像点击外部不会回收popupWindow
		SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingPopupWindow.setFocusable(true);// 不设置响应不了点击事件
		SettingPopupWindow.setTouchable(true);
		SettingPopupWindow.setOutsideTouchable(true);

		// 控制弹框展示位置
		SettingPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER, 0, 0);

		SettingPopupWindow.update();
	}

	/**
	 * 画线
	 * 
	 * @param mLatLngs
	 *            线路坐标点集合
	 */
	private void drawLine(List<LatLng> mLatLngs) {
		// 构建折线点坐标
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA00FF00).points(mLatLngs);
		// Each call adds another polyline overlay on top of earlier ones; only mBaiduMap.clear
		// during a reset removes them.
		mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * Fills the panel under the map and the shared info window for the point at the given index of
	 * AllDeviceHistoryList. Callers pass pointCount or a marker's zIndex. A bad index or value is
	 * caught, and the earlier text stays.
	 */
	private void setView(int indext) {
		try {
			History_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
			// the panel and the marker's info window show the same time and speed
			String time = new ToolsClass().getStringToCal(AllDeviceHistoryList.get(indext).Time);
			String speed = context.getResources().getString(R.string.DevicesHistory_PopuView_Speed)
					+ AllDeviceHistoryList.get(indext).Speed
					+ context.getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit);
			// The trailing commas separate time, speed and direction on the panel line.
			History_Time.setText(time + ",");
			History_Soeed.setText(speed + ",");
			History_Direction.setText(context.getResources().getString(R.string.DevicesHistory_PopuView_Direction)
					+ new ToolsClass().returnDirection(context, AllDeviceHistoryList.get(indext).Course));
			popHistoryTime.setText(time);
			popHistorySpeed.setText(speed);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 移动Map到指定点
	 */
	private void moveToPoint(LatLng ll) {
		// newLatLng changes only the centre, so the zoom the user has set is kept while the map
		// follows the track.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Recomputes StartDate and EndDate for the presets only: today, yesterday or two days back,
	 * each from 00:00 to 23:59 local time before getStringToUTC. For DateTypeInt 3 it does
	 * nothing, so the values set by the custom pickers stand.
	 */
	public void getDate() {
		if (DateTypeInt == 0) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				StartDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 23:59");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (DateTypeInt == 1) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar ca = Calendar.getInstance();
				// Calendar.add rolls the month and year as needed, so on the first of a month
				// yesterday is the last day of the month before.
				ca.add(Calendar.DATE, -1);
				StartDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 23:59");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (DateTypeInt == 2) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.DATE, -2);
				StartDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 23:59");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 从int中获取分秒
	public String getTimeFromInt(int time) {
		// The int is formatted as epoch milliseconds with the mm:ss pattern in the default time
		// zone. For example, 90000 gives 01:30 in a zone whose offset is a whole number of hours.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		String hms = formatter.format(time);
		Log.i("getTimeFromInt", "hms=" + hms);
		return hms;
	}

	/**
	 * 提示对话框
	 */
	public void TipsAlertDialog(String TipsString) {
		// Shows a message with a single confirm button that only closes it. setCancelable(false)
		// means the back key cannot dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(TipsString);
		builder.setTitle("");
		builder.setPositiveButton(context.getResources().getString(R.string.app_Confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();
		builder.create().dismiss();
	}

	/**
	 * Parses each point's Lat and Lng strings into currentlatLngList in list order. A value that
	 * does not parse throws NumberFormatException, which UIChangedHandler's catch absorbs,
	 * skipping the rest of that tick.
	 */
	private void getLatLngList(List<HistoryListModel> list) {
		for (int i = 0; i < list.size(); i++) {
			double latitude = Double.parseDouble(list.get(i).Lat);
			double longitude = Double.parseDouble(list.get(i).Lng);
			LatLng latLng = new LatLng(latitude, longitude);
			currentlatLngList.add(latLng);
		}
	}

	/**
	 * 异步加载数据
	 */
	class AsyncHistoryDAL extends AsyncTask<String, String, String> {
		/**
		 * Fetches one page of track points. The single parameter is the start time: StartDate for
		 * the first page, or the last played point's Time for later ones. The end is always
		 * EndDate.
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.i("ShowLBS", "History:isShoeLBS=" + globalVariablesp.getBoolean("ShowLBSCheck", false));

			// The ShowLBSCheck preference becomes the request's ShowLbs flag, 1 or 0.
			if (globalVariablesp.getBoolean("ShowLBSCheck", false)) {
				IsShowLBS = 1;
			} else {
				IsShowLBS = 0;
			}

			// A new HistoryDAL is made for each request, and onPostExecute reads the parsed reply
			// from this same object, so the field must not be replaced in between.
			historyDAL = new HistoryDAL();
			// DeviceId falls back to -1 when no device is stored, and SelectCount is sent as the
			// page size.
			historyModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
			historyModel.StartTime = params[0];
			historyModel.EndTime = EndDate;
			historyModel.MapType = Constant.MapType;
			historyModel.ShowLbs = IsShowLBS;
			historyModel.SelectCount = SelectCount;
			historyModel.Token = globalVariablesp.getString("Access_Token", "");

			Log.i("ShowLBS", "HistoryModel:isShoeLBS=" + IsShowLBS);

			// The returned string is only checked for the NetworkError marker; the parsed items
			// come from returnReturnHistoryListModel.
			return historyDAL.History(historyModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// On a network error, playback is paused and the pending page is dropped.
			// currentlatLngList and FirstLinCount are reset so that a later tick rebuilds the line
			// from AllDeviceHistoryList alone.
			if ("NetworkError".equals(result)) {
				isUserCheck = false;
				Play_CheckBox.setChecked(false);
				isUserCheck = true;
				FirstLinCount = true;
				isFirstDraw = true;
				// the track line is drawn again from all loaded points on the next tick
				currentlatLngList.clear();

				try {
					timer.cancel();
					task.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					GetDeviceHistoryList.clear();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else {
				ReturnHistoryListModel returnHistoryListModel = historyDAL.returnReturnHistoryListModel();

				try {
					// States State_0 and State_100 count as success; any other state is treated as
					// a failed reply.
					if (returnHistoryListModel.State == Constant.State_0
							|| returnHistoryListModel.State == Constant.State_100) {
						// The page replaces GetDeviceHistoryList rather than joining it, and
						// UIChangedHandler moves it into the playing lists at the next batch swap.
						GetDeviceHistoryList = returnHistoryListModel.Items;// 将获取到的数据赋值给GetDeviceHistoryList

						// timeCount 0 means this is the first page of a fresh start, so the timer
						// starts here. For a later page the timer is already running, and the page
						// just waits for the swap.
						if (timeCount == 0 && GetDeviceHistoryList.size() > 0) {
							// 设置播放状态
							isUserCheck = false;
							Play_CheckBox.setChecked(true);
							isUserCheck = true;
							FirstLinCount = true;
							isFirstDraw = true;

							// 开启Timer定时器
							try {
								timer.cancel();
								task.cancel();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							timer = new Timer();
							task = new TimerTask() {
								@Override
								public void run() {
									// 需要做的事:发送消息
									Message message = new Message();
									message.what = 100;
									handler.sendMessage(message);
								}
							};
							timer.schedule(task, 0, PlaySpeedGreed);
						} else {
							// An empty first page pauses playback and shows the no-data tip. An
							// empty later page is kept as is, so the next swap finds no points and
							// playback ends.
							if (timeCount == 0 && GetDeviceHistoryList.size() == 0) {
								// 没有返回数据，播放状态为暂停
								isUserCheck = false;
								Play_CheckBox.setChecked(false);
								isUserCheck = true;
								FirstLinCount = true;
								isFirstDraw = true;
								GetDeviceHistoryList.clear();
								TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
							}
						}
					} else {
						// A failed reply shows the tip only if nothing has loaded yet. During
						// playback, GetDeviceHistoryList stays empty from the last swap, so the
						// loaded points play on and playback ends when the current batch runs out.
						if (AllDeviceHistoryList.size() == 0) {
							// 返回数据有错误，播放状态为暂停
							isUserCheck = false;
							Play_CheckBox.setChecked(false);
							isUserCheck = true;
							FirstLinCount = true;
							isFirstDraw = true;
							GetDeviceHistoryList.clear();
							TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The loading dialog is dismissed on every outcome, including the background fetch of
			// later pages where it was never shown.
			progressDialog.dismiss();
		}
	}

	/**
	 * 延时后弹出日期选择视图
	 */
	class AsyncSelectDatePopupWindow extends AsyncTask<String, String, String> {
		/**
		 * The sleep runs off the main thread, so the screen and map keep drawing during the delay.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ShowDatePopupWindow();
		}
	}

	/**
	 * Draws one track point per message. A tick may first swap in the pending page, then adds a
	 * marker with the point's icon, hides the previous marker in line mode and marks start and end
	 * points. It also draws the polyline again when flagged, may request the next page, and
	 * advances both counters.
	 */
	class UIChangedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				Log.i("HistoryActivity", "UIChangedHandler---timeCount=" + timeCount + ",size="
						+ CurrentDrawabledeviceHistoryList.size());
				// A swap happens on the first tick after a reset, when the batch is empty, and
				// when timeCount reaches its size. For example, with 200 points, the tick where
				// timeCount is 200 appends the pending page to AllDeviceHistoryList, makes it the
				// playing batch and sets timeCount to 0, while pointCount keeps counting.
				if (CurrentDrawabledeviceHistoryList.size() == 0
						|| timeCount == CurrentDrawabledeviceHistoryList.size()) {
					FirstLinCount = true;
                    currentlatLngList.clear();
					// 所有点的集合，用于画线
					AllDeviceHistoryList.addAll(GetDeviceHistoryList);

					// 当前轨迹点
					CurrentDrawabledeviceHistoryList.clear();
					CurrentDrawabledeviceHistoryList.addAll(GetDeviceHistoryList);

					timeCount = 0;// 图标播放次数
					// Clearing the pending page after copying it means a swap with no new page
					// yields an empty batch.
					GetDeviceHistoryList.clear();
				}

				// If the swap left an empty batch, no point is drawn and the else branch ends
				// playback.
				if (timeCount < CurrentDrawabledeviceHistoryList.size()) {
					HistoryListModel deviceHistory = CurrentDrawabledeviceHistoryList.get(timeCount);

					// Any other DataType keeps drawable and bitmapDescriptor from the previous
					// point.
					if (deviceHistory.DataType.equals("1")) {// GPS定位
						drawable = getResources().getDrawable(R.drawable.device_location_gps);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_gps);
					} else if (deviceHistory.DataType.equals("2")) {// LBS定位
						drawable = getResources().getDrawable(R.drawable.device_location_lbs);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_lbs);
					} else if (deviceHistory.DataType.equals("3")) {// WIFI定位
						drawable = getResources().getDrawable(R.drawable.device_location_wifi);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_wifi);
					}

					double latitude = Double.parseDouble(deviceHistory.Lat);// 纬度
					double longitude = Double.parseDouble(deviceHistory.Lng);// 经度
					LatLng latLng = new LatLng(latitude, longitude);

					// 根据设置的播放模式，画轨迹点
					if (!(globalVariablesp.getInt("PlayModeInt", PlayMode) == 1 || globalVariablesp.getInt(
							"PlayModeInt", PlayMode) == 2)) {
						if (markerList.size() > 1) {
							Log.i("HistoryActivity", "pointCount=" + pointCount + ",markerList.size()="
									+ markerList.size());
							markerList.get(pointCount - 1).setVisible(false);
						}
					}

					// The start icon goes only on the first point of the first batch. The end icon
					// goes on the last point of a batch smaller than SelectCount, which is the batch that
					// ends playback.
					if (!isFirstDraw) {
						// 最后一批轨迹点的最后一个点显示为终点
						if (CurrentDrawabledeviceHistoryList.size() < SelectCount) {
							// For example, a last page of 37 points gives the end icon to
							// timeCount 36. A full page of 200 never gets one, since another page
							// is expected.
							if (timeCount == CurrentDrawabledeviceHistoryList.size() - 1) {
								bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
								endDrawLatLng = latLng;
							}
						}
					} else {
						if (timeCount == 0) {
							isFirstDraw = false;
							bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
							statrDrawLatLng = latLng;
						}
					}

					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions markerOverlay = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
							.zIndex(pointCount);
					// 在地图上添加Marker，并显示
					Marker marker = (Marker) mBaiduMap.addOverlay(markerOverlay);
					markerList.add(marker);

					// 更新Map以及轨迹点
					setView(pointCount);
					moveToPoint(latLng);
				} else {
					// Past the end of the batch, playback pauses without firing the play listener,
					// the timer stops and the end message shows. isFirstDraw is set so that a new
					// start gets the start icon again.
					isUserCheck = false;
					Play_CheckBox.setChecked(false);
					isUserCheck = true;
					FirstLinCount = true;
					isFirstDraw = true;

					try {
						// 如果Timer对象有任务在执行，我们要做的是立即停止它，可以使用cancel方法结束计时器的任务。
						timer.cancel();
						// 如果TimerTask的run方法中有循环，那么它只会终止本次循环，执行完本次循环体后就会停止
						task.cancel();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					TipsAlertDialog(getResources().getString(R.string.DevicesHistory_PlayEnd));
				}

				// Modes 0 and 2 draw the line once per swap or reset, since FirstLinCount is
				// cleared here. The line covers all loaded points, including the batch still to
				// play, rather than growing point by point.
				if ((globalVariablesp.getInt("PlayModeInt", PlayMode) == 2 || globalVariablesp.getInt("PlayModeInt",
						PlayMode) == 0)
						&& FirstLinCount == true) {
					Log.i("HistoryActivity", "FirstLinCount=" + FirstLinCount);
					FirstLinCount = false;

					// This relies on currentlatLngList having been cleared at the swap or on a
					// network error. Otherwise points from earlier batches would be added a second
					// time.
					getLatLngList(AllDeviceHistoryList);
                  // A polyline needs at least two points, so a single-point track draws only its
                  // marker.
                  if (currentlatLngList.size() >= 2) {
						// 画线
                      drawLine(currentlatLngList);
					}
				}

				// The next page is requested in the middle of a full page. For example, with
				// SelectCount 200 this fires on the tick where timeCount is 100 and asks for
				// points from the 200th point's Time. A page smaller than SelectCount is the last
				// one, so no request follows it.
				if (timeCount == (int) Math.ceil(CurrentDrawabledeviceHistoryList.size() / 2)) {
					if (CurrentDrawabledeviceHistoryList.size() > 0
							&& CurrentDrawabledeviceHistoryList.size() == SelectCount) {// 当前播放数量达到查询数量就继续查询更多轨迹数据
						asyncHistoryDAL = new AsyncHistoryDAL();// 因为AsyncTask在执行后，对象就不能再被使用了，所以需要重新new一个新的对象
						asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),
								CurrentDrawabledeviceHistoryList.get(CurrentDrawabledeviceHistoryList.size() - 1).Time);// 执行线程的方法，只能调用一次execute()。
					}
				}

				// Both counters advance only after the point is drawn. An exception earlier in the
				// tick skips this step, so the same point is tried again on the next tick.
				timeCount++;
				pointCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 发送消息来改变UI
				Message msgUI = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msgUI);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume and pause passed on to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped first so that no tick reaches the map after mMapView.onDestroy.
		// timer is null if playback never started, hence the try.
		try {
			timer.cancel();
			task.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
}
