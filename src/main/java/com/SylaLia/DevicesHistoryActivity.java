/*
 * Plays back a device's recorded track on a map, one point per timer tick. A background task
 * fetches a page of up to SelectCount points between the start and end times shown on screen, and
 * on success stores the page in GetDeviceHistoryList. A Timer then posts message 100 to handler,
 * which forwards it to UIChangedHandler on the main thread. Each tick draws the next point and,
 * when the playing page runs out, swaps in the staged page; halfway through a full page it
 * prefetches the next one. The play checkbox drives start, pause and reload, and playback settings
 * live in SharedPreferences, which each tick reads again.
 */
package com.SylaLia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.EvvoNix.HistoryDAL;
import com.QuavaTia.HistoryListModel;
import com.QuavaTia.HistoryModel;
import com.QuavaTia.ReturnHistoryListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DatePicker_PopView;
import com.RalveTra.NewVerticalSeekBar;
import com.RalveTra.SwipeBackActivity;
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

public class DevicesHistoryActivity  extends SwipeBackActivity {
 	/**
 	 * The activity itself, used as the context for dialogs, toasts and resources.
 	 */
 	private final Context context = this;
 	/**
 	 * The "globalvariable" preferences hold the device id, access token, the date picker's result
 	 * and the three saved playback settings; ticks and the fetch task read settings from here
 	 * rather than from the fields.
 	 */
 	private SharedPreferences globalVariablesp;
	/**
	 * The current fetch task; a fresh instance is made before every execute because an AsyncTask
	 * can run only once.
	 */
	private AsyncHistoryDAL asyncHistoryDAL;
	private PopupWindow SettingPopupWindow;
	private InfoWindow infoWindow;
	private Dialog progressDialog;
	private DatePicker_PopView datePicker_Pop;
    /**
     * Playback clock; a cancelled Timer cannot schedule again, so every start or resume builds a
     * new timer and task pair.
     */
    private Timer timer;
    private TimerTask task;
	private ImageView BackImageView;
	private ImageView Setting_Btn;
	private MyTextViw TitleText;
	private CheckBox playCheckBox;
	private MyTextViw startTimeText, endTimeText;
	private MyTextViw popHistoryTime,popHistorySpeed;
	/**
	 * The most recently fetched page, staged here until the page being played is finished;
	 * onPostExecute replaces the list object with the response's list.
	 */
	private List<HistoryListModel> GetDeviceHistoryList;
	/**
	 * The page currently being played; timeCount indexes into it.
	 */
	private List<HistoryListModel> CurrentDrawabledeviceHistoryList;
	/**
	 * Every point played since the last reset, in order; pointCount indexes it and is also each
	 * marker's zIndex, so a tapped marker can find its record here.
	 */
	private List<HistoryListModel> AllDeviceHistoryList;
	/**
	 * Points gathered for the polyline in modes 0 and 2; the whole list is redrawn on each tick.
	 */
	private List<LatLng> latLngList;

	/**
	 * Icon of the latest marker; its intrinsic height lifts the info window above the marker.
	 */
	private Drawable  drawable;

    private BitmapDescriptor bitmapDescriptor ;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private View mPopupW;
	
	private Handler UIChangedHandler;
	/**
	 * timeCount is the position inside the current page and is reset when a page is swapped in;
	 * pointCount counts across all pages and is only reset by a reload.
	 */
	private int timeCount = 0,pointCount = 0;
	/**
	 * Cleared around programmatic setChecked calls so the checkbox listener ignores them and does
	 * not start a fetch or the timer by itself.
	 */
	private boolean isUserCheck = true;
	/**
	 * Tick period in milliseconds, set from the speed seek bar between 1000 and 550.
	 */
	private int PlaySpeedGreed = 1000;
	/**
	 * 0 draws only the current marker with a line, 1 keeps every marker without a line, 2 keeps
	 * every marker and draws the line.
	 */
	private int PlayMode = 0;
	private Boolean ShowLBSCheck = false,InfoWindowCheck = true;
	/**
	 * Page size sent with each request; only a page of exactly this size triggers a prefetch.
	 */
	private int SelectCount = 200;
	private NewVerticalSeekBar PlaySpeedVerticalSeekBar;
	/**
	 * Timer tasks run on the timer's own thread, so they post message 100 here and this handler,
	 * bound to the main looper, relays it to UIChangedHandler where the map is touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Message msg1 = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created before getView so listeners attached there never see them unset.
		setContentView(R.layout.devicehistory_view);
		globalVariablesp = getSharedPreferences("globalvariable", MODE_PRIVATE);

		UIChangedHandler = new UIChangedHandler();
		asyncHistoryDAL = new AsyncHistoryDAL();
	
		GetDeviceHistoryList = new ArrayList<HistoryListModel>();
		CurrentDrawabledeviceHistoryList = new ArrayList<HistoryListModel>();
		AllDeviceHistoryList = new ArrayList<HistoryListModel>();
		latLngList = new ArrayList<LatLng>();
		getView();
	}
	private void getView(){
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
    	progressDialog.setCancelable(true);
    	// Cancelling the loading dialog also cancels the running fetch.
    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	asyncHistoryDAL.cancel(true);
		        }
    	});
		BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setBackgroundResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
              finish();
			}
		});
		TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setText(context.getResources().getString(R.string.AlarmList_Title));
		TitleText.setVisibility(View.VISIBLE);

		playCheckBox = (CheckBox) findViewById(R.id.main_title_CheckBox);
		playCheckBox.setVisibility(View.VISIBLE);
		// Unchecked means pause: the clock stops, and if no point has been drawn yet a fetch from
		// the start time runs. Checked means play: a finished or empty page (timeCount >= size,
		// for example 0 >= 0) resets everything and refetches, otherwise the clock resumes from
		// the current point.
		playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("playCheckBox", isChecked + "=isChecked," + isUserCheck + "=isUserCheck");
				if(isUserCheck) {
					if(!isChecked){
						// The try block absorbs the exception raised when no timer has been
						// created yet.
						try {
				            timer.cancel();
				            task.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(timeCount == 0) {
							asyncHistoryDAL = new AsyncHistoryDAL();
							asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new ToolsClass().getStringToUTC(startTimeText.getText().toString().trim()));
							progressDialog.show();
						}
					} else {
						// All lists, counters and map overlays are cleared so the replay starts
						// again from the start time.
						if(timeCount >= CurrentDrawabledeviceHistoryList.size() ) {
							timeCount = 0;
							pointCount = 0;
							mBaiduMap.clear();
							latLngList.clear();
							GetDeviceHistoryList.clear();
							CurrentDrawabledeviceHistoryList.clear();
							AllDeviceHistoryList.clear();
							asyncHistoryDAL = new AsyncHistoryDAL();
							asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new ToolsClass().getStringToUTC(startTimeText.getText().toString().trim()));
							progressDialog.show();
						} else {
							try {
									timer.cancel();
					                task.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
				            timer = new Timer();
				            task = new TimerTask()
				            {
				                @Override
				                public void run() 
				                {
				                    Message message = new Message();
				                    message.what = 100;
				                    handler.sendMessage(message);
				                }
				            };
				            // Delay 0 draws the next point at once, then every PlaySpeedGreed ms.
				            timer.schedule(task, 0, PlaySpeedGreed);
						}
					}
				}
			};
		});
		Setting_Btn = (ImageView) findViewById(R.id.deviceHistorySetting_Btn);
		
		Setting_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clock is paused while settings are open; Cancel restarts it and Confirm
				// reloads the track.
				if(playCheckBox.isChecked()) {
					try {
			            timer.cancel();
			            task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					SettingPopupWindow();

			}
		});
		startTimeText = (MyTextViw) findViewById(R.id.startTimeText);
		endTimeText = (MyTextViw) findViewById(R.id.endTimeText);
		// The default range runs from today at 00:00 to the current minute, both shown as
		// yyyy-MM-dd HH:mm, the pattern the pickers' results are parsed with.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis()); 
		startTimeText.setText(formatter.format(curDate) + " 00:00");
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		endTimeText.setText(formatter.format(curDate));
		
		startTimeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Picking a time pauses playback; changing only the start time does not
					// reload.
					timer.cancel();
		            task.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				datePicker_Pop = new DatePicker_PopView(
						DevicesHistoryActivity.this,startTimeText.getText().toString());
				datePicker_Pop.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
                datePicker_Pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// The picker's choice is read back from the DatePickerTime preference
						// after it closes; when that preference is blank the start time stays as
						// it was.
						if(!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                  			try {
                  				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                      			Calendar selectdate = Calendar.getInstance();
                        		Calendar enddate = Calendar.getInstance();
                  		        // If parsing fails the calendars keep the current time from
                  		        // Calendar.getInstance, so the comparison runs against now.
                  		        try {
                  		        	selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
                  		        	enddate.setTime(df.parse(endTimeText.getText().toString()));
                  		        } catch (ParseException e) {

                  		        }
                  		        int result = selectdate.compareTo(enddate);
                  		        // A start equal to the end time is accepted; a later one is
                  		        // refused with a tip.
                  		        if (result <= 0){  
                  		        	startTimeText.setText(globalVariablesp.getString("DatePickerTime", ""));
                  		        } else {	
                  		        	TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime));
                  		        }
                  			} catch (Exception e) {
                  				e.printStackTrace();
    						}
                  		}
					}
				});
			}
		});
		endTimeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					timer.cancel();
		            task.cancel();
				} catch (Exception e) {
				}
				datePicker_Pop = new DatePicker_PopView(
						DevicesHistoryActivity.this,endTimeText.getText().toString());
				datePicker_Pop.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
                datePicker_Pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						if(!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                  			try {
                  				Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
                      			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                      			Calendar selectdate = Calendar.getInstance();
                        		Calendar startdate = Calendar.getInstance();
                        		Calendar currentdate = Calendar.getInstance();
                  		        try {
                  		        	selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
                  		        	startdate.setTime(df.parse(startTimeText.getText().toString()));
                  		        	// Formatting and parsing the current time truncates it to the
                  		        	// minute, so choosing the current minute still passes the
                  		        	// check below.
                  		        	currentdate.setTime(df.parse(df.format(curDate)));
                  		        } catch (ParseException e) {

                  		        }
                   		        int resultselect_current = selectdate.compareTo(currentdate);
                   		        // An end time after the current minute is refused.
                   		        if(resultselect_current > 0){
                   		        	TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime));
                   		        } else {
                   		        	int result = selectdate.compareTo(startdate);
                   		        	// An end time before the start is refused; an equal one is
                   		        	// accepted.
                   		        	if(result < 0) {
                   		        		TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime));
                   		        	} else {
                   		        		endTimeText.setText(globalVariablesp.getString("DatePickerTime", ""));
                     		        		
                     		        	// Accepted end time triggers a full reload: the checkbox
                     		        	// is set quietly, all state and overlays are cleared, the
                     		        	// old task is cancelled and a new fetch from the start
                     		        	// time begins.
                     		        	isUserCheck = false;
                 		    			playCheckBox.setChecked(true);
                 		    			isUserCheck = true;
                    		        	timeCount = 0;
                    		        	pointCount = 0;
                    		    		mBaiduMap.clear();
                    		    		latLngList.clear();
                    		    		GetDeviceHistoryList.clear();
                    		    		CurrentDrawabledeviceHistoryList.clear();
                    		    		AllDeviceHistoryList.clear();
                    		        	asyncHistoryDAL.cancel(true);
                    		        	asyncHistoryDAL = new AsyncHistoryDAL();
                    		        	asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new ToolsClass().getStringToUTC(startTimeText.getText().toString().trim()));
                    		        	progressDialog.show();
                   		        	}
                   		        }
                  			} catch(Exception e) {

                  			}                      		
                  		}
					}
				});
			}
		});
		PlaySpeedVerticalSeekBar = (NewVerticalSeekBar) findViewById(R.id.PlaySpeedVerticalSeekBar);
		PlaySpeedVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			        // Each step takes 50 ms off the period, 1000 - 50 * progress, so progress 4
			        // gives 800 ms; values outside 0 to 9 keep the previous period.
			        switch (progress){
			        case 0:
			        	PlaySpeedGreed = 1000; 
			          break;
			        case 1:
			        	PlaySpeedGreed = 950; 
				          break;   
			        case 2:
			        	PlaySpeedGreed = 900; 
				          break;  
			        case 3:
			        	PlaySpeedGreed = 850; 
				          break;    
			        case 4:
			        	PlaySpeedGreed = 800; 
				          break;    
			        case 5:
			        	PlaySpeedGreed = 750; 
				          break;    
			        case 6:
			        	PlaySpeedGreed = 700; 
				          break;    
			        case 7:
			        	PlaySpeedGreed = 650; 
				          break;    
			        case 8:
			        	PlaySpeedGreed = 600; 
				          break;    
			        case 9:
			        	PlaySpeedGreed = 550; 
				          break;    
			          default:        	
			        	  break;
			        }
			        // The clock is rebuilt with the new period only while playing and after some
			        // data has been played; the 300 ms delay holds the next tick briefly.
			        if(playCheckBox.isChecked()) {
			        	if(AllDeviceHistoryList.size() > 0) {
			        		try {
								timer.cancel();
					            task.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
				            timer = new Timer();
				            task = new TimerTask()
				            {
				                @Override
				                public void run() 
				                {
				                    Message message = new Message();
				                    message.what = 100;
				                    handler.sendMessage(message);
				                }
				            };
				            Log.i("PlaySpeedGreed", "PlaySpeedGreed=" + PlaySpeedGreed);
				            timer.schedule(task, 300, PlaySpeedGreed);
			        	}
			        }

			}
		});
		//初始化界面
        mMapView = (MapView) findViewById(R.id.deviceHistoryMapview_baidu);
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap();
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.animateMapStatus(u);
       
       // One popup view serves every info window; setView rewrites its time and speed text before
       // each showing.
       mPopupW = LayoutInflater.from(this).inflate(R.layout.popwindowlayout_history, null);  
       popHistoryTime = (MyTextViw) mPopupW.findViewById(R.id.history_time); 
       popHistorySpeed = (MyTextViw) mPopupW.findViewById(R.id.history_speed);   

        // A tapped marker's zIndex is its index in AllDeviceHistoryList, which fills the popup,
        // centres the map and opens the window above the marker; returning false leaves the event
        // to the map's own handling too.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				try {
					setView(marker.getZIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
				LatLng latLng = new LatLng(Double.parseDouble( AllDeviceHistoryList.get(marker.getZIndex()).Lat),Double.parseDouble( AllDeviceHistoryList.get(marker.getZIndex()).Lng) );
				moveToPoint(latLng);
				// The offset uses the icon of the last drawn point, not necessarily the tapped
				// marker's own icon.
				infoWindow = new InfoWindow(mPopupW, latLng, -drawable.getIntrinsicHeight());
		        mBaiduMap.showInfoWindow(infoWindow);
		        return false;
			}
		});
	}
    /**
     * Builds and shows the settings popup; choices are held in the fields and only written to
     * preferences on Confirm.
     */
    public void SettingPopupWindow() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.history_setting_view,null, true);
		RadioGroup PlayMode_RadioGroup = (RadioGroup) menuView.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Line_RadioButton);
		RadioButton PlayMode_Dot_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Dot_RadioButton);
		RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
		// PlayMode, InfoWindowCheck and ShowLBSCheck are reloaded from the saved values each time the
		// popup opens, so a selection made before a cancel is discarded on the next open.
		PlayMode = globalVariablesp.getInt("PlayModeInt", PlayMode);
		// Preselection happens before the group listener is attached, so it does not pass through
		// that listener.
		switch (globalVariablesp.getInt("PlayModeInt", PlayMode)) {
		case 0:
			PlayMode_Line_RadioButton.setChecked(true);
			break;
		case 1:
			PlayMode_Dot_RadioButton.setChecked(true);
			break;
		case 2:
			PlayMode_DotAndLine_RadioButton.setChecked(true);
			break;
		default:
			break;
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

		InfoWindowCheck = globalVariablesp.getBoolean("InfoWindowCheck", true);
		InfoWindowCheckSwitchButton.setChecked(InfoWindowCheck);
		InfoWindowCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				InfoWindowCheck = isChecked;
			}
		});
		CheckBox ShowLBSCheckSwitchButton = (CheckBox) menuView.findViewById(R.id.ShowLBSCheckSwitchButton);

		ShowLBSCheck = globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck);
		ShowLBSCheckSwitchButton.setChecked(ShowLBSCheck);
		ShowLBSCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ShowLBSCheck = isChecked;
			}
		});
		MyTextViw Cancel_Text = (MyTextViw) menuView.findViewById(R.id.Cancel_Text);
		Cancel_Text.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {
		        	SettingPopupWindow.dismiss();
			        // Cancel resumes the clock only when points have already been played.
			        if(AllDeviceHistoryList.size()>0) {
			        	try {
				            timer.cancel();
				            task.cancel();
						} catch (Exception e) {
						}
			            timer = new Timer();
		                task = new TimerTask()
			            {
			                @Override
			                public void run() 
			                {
			                    Message message = new Message();
			                    message.what = 100;
			                    handler.sendMessage(message);
			                }
			            };
			            timer.schedule(task, 0, PlaySpeedGreed);
			        }
		        }
		});
		 MyTextViw Confirm_Text = (MyTextViw) menuView.findViewById(R.id.Confirm_Text);
		 Confirm_Text.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {
		        	SettingPopupWindow.dismiss();

		        	// commit writes synchronously, so the fetch started below reads the new
		        	// ShowLBSCheck value in its background thread.
		        	globalVariablesp.edit()
					.putInt("PlayModeInt",PlayMode)
					.putBoolean("InfoWindowCheck",InfoWindowCheck)
					.putBoolean("ShowLBSCheck",ShowLBSCheck)
					.commit();
			        Log.i("ShowLBS","History:isShoeLBS=" + globalVariablesp.getBoolean("ShowLBSCheck",false));

			        // The track is reloaded from the start time so the new mode and LBS choice
			        // apply from the first point.
			        isUserCheck = false;
	    			playCheckBox.setChecked(true);
	    			isUserCheck = true;
	    			timeCount = 0;
		        	pointCount = 0;
		    		mBaiduMap.clear();
		    		latLngList.clear();
		    		GetDeviceHistoryList.clear();
		        	CurrentDrawabledeviceHistoryList.clear();
		    		AllDeviceHistoryList.clear();
		        	asyncHistoryDAL.cancel(true);
		        	asyncHistoryDAL = new AsyncHistoryDAL();
		        	asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new ToolsClass().getStringToUTC(startTimeText.getText().toString().trim()));
		        	progressDialog.show();
		        }
		});
		// 创建PopupWindow对象
		SettingPopupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingPopupWindow.setFocusable(true);
		SettingPopupWindow.setTouchable(true);
		SettingPopupWindow.setOutsideTouchable(true);
		SettingPopupWindow.showAtLocation(TitleText, Gravity.CENTER, 0, 0);
        SettingPopupWindow.update(); 
	}
    /**
     * Fills the shared popup with the time and speed of the record at that index in
     * AllDeviceHistoryList; a bad index is caught and the previous text stays.
     */
    private void setView(int indext) {
    	try {
    		popHistoryTime.setText(new ToolsClass().getStringToCal(AllDeviceHistoryList.get(indext).Time));
    		popHistorySpeed.setText(getResources().getString(R.string.DevicesHistory_PopuView_Speed) + AllDeviceHistoryList.get(indext).Speed + getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    private void moveToPoint(LatLng ll) {
   
         // Recentres the map on the point without changing the zoom level.
         MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
         mBaiduMap.animateMapStatus(u);
       
    }   
    private void drawLine(List<LatLng> points) {
       
        // Each call adds a new 5 px polyline through the whole point list; earlier polylines stay
        // unless the map is cleared.
        OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA00FF00).points(points);
      
        //在地图上绘制线
        mBaiduMap.addOverlay(ooPolyline);
      
    }
    /**
     * Shows a non-cancelable tip with a single confirm button that only closes it.
     */
    public void TipsAlertDialog(String TipsString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setCancelable(false);
		builder.setMessage(TipsString);
		builder.setTitle(context.getResources().getString(R.string.app_Tips));
		builder.setPositiveButton(context.getResources().getString(R.string.app_Confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	    builder.create().dismiss();
	}
    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Playback ends with the screen: no tick may reach the map once it is destroyed.
		try {
			// The try block absorbs the exception raised when playback never started.
			timer.cancel();
			task.cancel();
		} catch (Exception e) {
		}
		// Ticks already queued before the timer stopped are dropped from both handlers.
		handler.removeMessages(100);
		UIChangedHandler.removeCallbacksAndMessages(null);
		// Releases the map view's resources as its lifecycle requires.
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Loads one page of up to SelectCount points from StartTime (params[0]) to the end time on
	 * screen. The response is read afterwards via historyDAL.returnReturnHistoryListModel(); each
	 * task keeps its own historyDAL and historyModel, so a prefetch and a reload never share them.
	 */
	class AsyncHistoryDAL extends AsyncTask<String, String, String> {
		private HistoryDAL historyDAL;
		private HistoryModel historyModel = new HistoryModel();

		/**
		 * Builds the request from preferences and the end time on screen: ShowLbs becomes 1 when
		 * the saved LBS setting is on, DeviceId falls back to -1 when unset, and the raw response
		 * string is returned for onPostExecute.
		 */
		protected String doInBackground(String... params) {
			int IsShowLBS = 0;
			// A fresh HistoryDAL is created on each run.
			historyDAL = new HistoryDAL();
			Log.i("ShowLBS","History:isShoeLBS=" + globalVariablesp.getBoolean("ShowLBSCheck",false));
			// The field ShowLBSCheck is only the fallback when the preference has never been
			// saved.
			if(globalVariablesp.getBoolean("ShowLBSCheck",ShowLBSCheck)){
				IsShowLBS = 1;
			}
			historyModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
			historyModel.StartTime = params[0];
			historyModel.EndTime = new ToolsClass().getStringToUTC(endTimeText.getText().toString().trim());
			historyModel.MapType = Constant.MapType;
			historyModel.ShowLbs = IsShowLBS;
			historyModel.SelectCount = SelectCount;
			historyModel.Token = globalVariablesp.getString("Access_Token", "");
			return historyDAL.History(historyModel);
		}

		/**
		 * "NetworkError" stops playback quietly, drops the staged page and shows a toast; any
		 * other result is read from historyDAL's parsed model.
		 */
		protected void onPostExecute(String result) {
			if("NetworkError".equals(result)) {
				isUserCheck = false;
    			playCheckBox.setChecked(false);
    			isUserCheck = true;
    			try {
    				GetDeviceHistoryList.clear();	
    				timer.cancel();
    				task.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else {
				ReturnHistoryListModel returnHistoryListModel = historyDAL.returnReturnHistoryListModel();
				try
				{
					// States 0 and 100 are accepted; the items become the staged page whether this
					// was the first load or a prefetch.
					if(returnHistoryListModel.State == Constant.State_0 || returnHistoryListModel.State == Constant.State_100) {
						GetDeviceHistoryList = returnHistoryListModel.Items;
						// Only a first load (timeCount 0) starts the clock; a prefetched page
						// simply waits until the current page has been played out.
						if(timeCount == 0 && GetDeviceHistoryList.size() > 0) {
							isUserCheck = false;
				 			playCheckBox.setChecked(true);
				 			isUserCheck = true;
							
							timer = new Timer();
				            task = new TimerTask()
				            {
				                @Override
				                public void run() 
				                {
				                    Message message = new Message();
				                    message.what = 100;
				                    handler.sendMessage(message);
				                }
				            };
				            timer.schedule(task, 0, PlaySpeedGreed); 
				            
						} else if(timeCount == 0 && GetDeviceHistoryList.size() == 0) {

				 			isUserCheck = false;
				 			playCheckBox.setChecked(false);
				 			isUserCheck = true;
				 			GetDeviceHistoryList.clear();
				            TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
						}
					} else {
						// Any other state reports failure only when nothing has been played yet,
						// so a failed prefetch does not interrupt playback.
						if(AllDeviceHistoryList.size() == 0) {
				 			isUserCheck = false;
				 			playCheckBox.setChecked(false);
				 			isUserCheck = true;
				 			GetDeviceHistoryList.clear();
				            TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
				            
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The loading dialog closes on every outcome, including an exception inside the try
			// block.
			progressDialog.dismiss();
		}
	}
	/**
	 * Handles one playback tick on the main thread: it swaps in the staged page when needed, draws
	 * the point at timeCount, and advances both counters.
	 */
	class UIChangedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// When the current page is empty or fully played, the staged page is appended to
				// AllDeviceHistoryList, becomes the current page and timeCount restarts at 0; for
				// example after 200 points of a 200-point page the next tick swaps.
				if(CurrentDrawabledeviceHistoryList.size() == 0 || (timeCount == CurrentDrawabledeviceHistoryList.size())) {
					AllDeviceHistoryList.addAll(GetDeviceHistoryList);
					CurrentDrawabledeviceHistoryList.clear();
					CurrentDrawabledeviceHistoryList.addAll(GetDeviceHistoryList);
					timeCount = 0;
					GetDeviceHistoryList.clear();
				}
				// This check fails only when the staged page was empty too, which ends playback
				// with a tip.
				if(timeCount < CurrentDrawabledeviceHistoryList.size()) {
					HistoryListModel historyListModel = CurrentDrawabledeviceHistoryList.get(timeCount);
		 			// DataType "1" gets the GPS icon; any other value gets the LBS icon.
		 			if(historyListModel.DataType.equals("1")) {
		 	        	drawable = getResources().getDrawable(R.drawable.device_location_gps);
		 		        bitmapDescriptor = BitmapDescriptorFactory
		 			            .fromResource(R.drawable.device_location_gps);
		 			} else {
		 	        	drawable = getResources().getDrawable(R.drawable.device_location_lbs);
		 		        bitmapDescriptor = BitmapDescriptorFactory
		 			            .fromResource(R.drawable.device_location_lbs);
		 			}			            
					double latitude = Double.parseDouble(historyListModel.Lat);
					double longitude = Double.parseDouble(historyListModel.Lng);
					
				    LatLng latLng = new LatLng(latitude,longitude);
				    // Any mode other than 1 or 2, mode 0 included, clears the map each tick, so
				    // only the current marker and the redrawn line remain.
				    if(globalVariablesp.getInt("PlayModeInt", PlayMode) != 1 && globalVariablesp.getInt("PlayModeInt", PlayMode) != 2)
				    {
				    	 mBaiduMap.clear();
				    }
				    // zIndex set to pointCount links this marker to its record for the tap
				    // handler.
				    OverlayOptions markerOverlay = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(pointCount);
				    mBaiduMap.addOverlay(markerOverlay);
						
						setView(pointCount);  

					// The info window is built every tick but shown only when the saved setting is
					// on; the map recentres either way.
					infoWindow = new InfoWindow(mPopupW, latLng, -drawable.getIntrinsicHeight());
					if(globalVariablesp.getBoolean("InfoWindowCheck", true)) {
						mBaiduMap.showInfoWindow(infoWindow);
					} else {
						mBaiduMap.hideInfoWindow();
					}
					moveToPoint(latLng);	
					if(globalVariablesp.getInt("PlayModeInt", PlayMode) == 0 || globalVariablesp.getInt("PlayModeInt", PlayMode) == 2)
						{
						latLngList.add(latLng);   
					   // A polyline needs at least two points, so the first point of a reload
					   // draws none.
					   if(latLngList.size() >= 2) {         
					       drawLine(latLngList);
					      }
				    }
				} else {
					isUserCheck = false;
	    			playCheckBox.setChecked(false);
	    			isUserCheck = true;
					try
					{
						timer.cancel();
						task.cancel();
					} catch(Exception e) {
						e.printStackTrace();
					}
		            TipsAlertDialog(getResources().getString(R.string.DevicesHistory_PlayEnd));
				}
				// Prefetch fires once, halfway through a full page: size / 2 is integer division,
				// so a 200-point page triggers at timeCount 100 and requests from the last point's
				// Time. A shorter page never prefetches, so playback stops after it.
				if(timeCount == ((int)Math.ceil(CurrentDrawabledeviceHistoryList.size() / 2)) && CurrentDrawabledeviceHistoryList.size() > 0 && CurrentDrawabledeviceHistoryList.size() == SelectCount) {
					asyncHistoryDAL = new AsyncHistoryDAL();
		        	asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), CurrentDrawabledeviceHistoryList.get(CurrentDrawabledeviceHistoryList.size()-1).Time);
				}
				// Both counters advance after every tick, including the tick that ends playback.
				timeCount++;
				pointCount++;
			} catch (Exception e) {
				e.printStackTrace();
				// A point that cannot be shown is skipped, so the next tick moves on.
				timeCount++;
				pointCount++;
			}
		}
	};
}
