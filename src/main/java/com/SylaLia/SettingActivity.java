/*
 * Settings screen that reads and writes the "globalvariable" shared preferences: the home display
 * choice, the full-screen flag, two refresh times, the fence radius and the history playback
 * options. onCreate opens the preferences before getView wires every control, and setView then
 * fills the controls from stored values, so both steps depend on globalVariablesp being set first.
 * Numeric fields are picked in a DataSelection_PopView and re-read from preferences when it
 * closes. The save button validates and commits them together. Two centred popup windows edit the
 * home display and playback settings, and each commits its own keys.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NorroRen.MyButton;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DataSelection_PopView;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

public class SettingActivity extends SwipeBackActivity {
	private Context context;
	/**
	 * Opened in onCreate before any control is wired; every listener below reads or commits
	 * through it.
	 */
	private SharedPreferences globalVariablesp;
// TitleView
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
// Main
	private RelativeLayout HomeDisplays_RelativeLayout;
	private MyTextViw HomeDisplays_TextView;
	private CheckBox FullScreen_CheckBox;
	private MyTextViw MonitorRefreshTime_EditText, TrackingRefreshTime_EditText,
			FenceRadius_EditText;
	private RelativeLayout Notification_RelativeLayout,
			HistorySetting_RelativeLayout;
	private MyButton Setting_SaveBtn;
// Datas	
	private boolean isFullScreen = false;
	/**
	 * Filled only by the save button, from the field text, just before they are committed.
	 */
	private int MonitorRefreshTime, TrackingRefreshTime, FenceRadius;
	/**
	 * Playback mode chosen in the history popup: 0 is line, 1 is dot, 2 is dot and line, matching
	 * the radio buttons. It is held here until Confirm commits it as PlayModeInt.
	 */
	private int PlayMode = 0;
	/**
	 * LBS display choice, held between a checkbox change and Confirm; it is reloaded from
	 * preferences each time the popup opens.
	 */
	private Boolean ShowLBSCheck = true;
// PopupWindows
	private PopupWindow ShowPopupWindow,SettingPopupWindow;
	/**
	 * Replaced on each tap of a numeric field, so it refers to the latest picker.
	 */
	private DataSelection_PopView dataSelection_PopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		// getView must run before setView, which writes into the controls that getView looks up.
		getView();
		setView();
	}

	/**
	 * 获取控件
	 */
	private void getView() {
// TitleView
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.Setting_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
// Main
		HomeDisplays_TextView = (MyTextViw) findViewById(R.id.HomeDisplays_TextView);
		HomeDisplays_RelativeLayout = (RelativeLayout) findViewById(R.id.HomeDisplays_RelativeLayout);
		// Only a stored LoginType equal to Constant.LoginType_Device hides the home display row;
		// the -1 default is used when nothing is stored.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			// 如果是设备登入则隐藏
			HomeDisplays_RelativeLayout.setVisibility(View.GONE);
		} else {
			HomeDisplays_RelativeLayout.setVisibility(View.VISIBLE);
		}
		HomeDisplays_RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPopupWindow();
			}
		});

		FullScreen_CheckBox = (CheckBox) findViewById(R.id.FullScreen_CheckBox);
		FullScreen_CheckBox.setChecked(globalVariablesp.getBoolean(
				"IsFullScreen", false));
		// Each toggle commits at once, so the flag persists even if the user leaves without
		// pressing save.
		FullScreen_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean ischeck) {
						globalVariablesp.edit()
								.putBoolean("IsFullScreen", ischeck).commit();
					}
				});
		MonitorRefreshTime_EditText = (MyTextViw) findViewById(R.id.MonitorRefreshTime_EditText);
		MonitorRefreshTime_EditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key passed in names the preference this picker is for. The dismiss listener
				// reads the same key back, so the field shows whatever is stored when the picker
				// closes, or 10 when nothing is.
				dataSelection_PopView = new DataSelection_PopView(
						SettingActivity.this, "MonitorRefreshTime");
				dataSelection_PopView.showAtLocation(
						SettingActivity.this.main_title_textview_left,
						Gravity.BOTTOM, 0, 0);
				dataSelection_PopView
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								MonitorRefreshTime_EditText.setText(globalVariablesp
										.getInt(
												"MonitorRefreshTime",
												globalVariablesp
														.getInt(
																"MonitorRefreshTime",
																10))
										+ "");
							}
						});
			}
		});
		TrackingRefreshTime_EditText = (MyTextViw) findViewById(R.id.TrackingRefreshTime_EditText);
		TrackingRefreshTime_EditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the monitor field, under the TrackingRefreshTime key.
				dataSelection_PopView = new DataSelection_PopView(
						SettingActivity.this, "TrackingRefreshTime");
				dataSelection_PopView.showAtLocation(
						SettingActivity.this.main_title_textview_left,
						Gravity.BOTTOM, 0, 0);
				dataSelection_PopView
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								TrackingRefreshTime_EditText.setText(globalVariablesp
										.getInt(
												"TrackingRefreshTime",
												globalVariablesp
														.getInt(
																"TrackingRefreshTime",
																10))
										+ "");
							}
						});
			}
		});
		FenceRadius_EditText = (MyTextViw) findViewById(R.id.FenceRadius_EditText);
		FenceRadius_EditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow again, but with 500 as the fallback shown when no radius is stored.
				dataSelection_PopView = new DataSelection_PopView(
						SettingActivity.this, "FenceRadius");
				dataSelection_PopView.showAtLocation(
						SettingActivity.this.main_title_textview_left,
						Gravity.BOTTOM, 0, 0);
				dataSelection_PopView
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								FenceRadius_EditText.setText(globalVariablesp
										.getInt(
												"FenceRadius",
												globalVariablesp.getInt(
														"FenceRadius", 500))
										+ "");
							}
						});
			}
		});
		Notification_RelativeLayout = (RelativeLayout) findViewById(R.id.Notification_RelativeLayout);
		Notification_RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the notification screen; nothing on this screen is saved by this tap.
				ToolsClass.startNewAcyivity(context,
						NotificationCenterActivity.class);
			}
		});
		HistorySetting_RelativeLayout = (RelativeLayout) findViewById(R.id.HistorySetting_RelativeLayout);
		HistorySetting_RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPopupWindow();
			}
		});
		Setting_SaveBtn = (MyButton) findViewById(R.id.Setting_SaveBtn);
		Setting_SaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in the order monitor, tracking, fence. The first empty one
				// shows its own toast and nothing is saved.
				if ("".equals(SettingActivity.this.MonitorRefreshTime_EditText
						.getText().toString())) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Setting_MonitorRefreshTime_Toast),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(SettingActivity.this.TrackingRefreshTime_EditText
						.getText().toString())) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Setting_TrackingRefreshTime_Toast),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(SettingActivity.this.FenceRadius_EditText
						.getText().toString())) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Setting_FenceRadius_Toast),
							Toast.LENGTH_SHORT).show();
				} else {
					// parseInt turns the shown text back into a number, for example "500" becomes
					// 500.
					MonitorRefreshTime = Integer
							.parseInt(MonitorRefreshTime_EditText.getText()
									.toString());
					TrackingRefreshTime = Integer
							.parseInt(TrackingRefreshTime_EditText.getText()
									.toString());
					FenceRadius = Integer.parseInt(FenceRadius_EditText
							.getText().toString());
					// Written again here with the numbers, although the checkbox listener has
					// already committed it on each change.
					isFullScreen = FullScreen_CheckBox.isChecked();
					// A single commit writes all four values together.
					globalVariablesp
							.edit()
							.putBoolean("IsFullScreen", isFullScreen)
							.putInt("MonitorRefreshTime", MonitorRefreshTime)
							.putInt("TrackingRefreshTime", TrackingRefreshTime)
							.putInt("FenceRadius", FenceRadius).commit();
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_SaveSuccess),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		// This repeats what getView already did for the checkbox; the box is already checked, so
		// the listener does not fire and nothing is committed again.
		if (globalVariablesp.getBoolean("IsFullScreen", false)) {
			FullScreen_CheckBox.setChecked(true);
		}
		// Any stored value other than "Map" is shown as the list option; unset means Map, as on
		// the home screen.
		if (globalVariablesp.getString("HomeDisplays", "Map").equals("Map")) {
			HomeDisplays_TextView.setText(context.getResources().getString(
					R.string.Select_Map));
		} else {
			HomeDisplays_TextView.setText(context.getResources().getString(
					R.string.Select_List));
		}
		// The nested read uses the same key, so the result is the stored int, or 10 when unset;
		// the fence radius below falls back to 500.
		MonitorRefreshTime_EditText.setText(globalVariablesp.getInt(
				"MonitorRefreshTime",
				globalVariablesp.getInt("MonitorRefreshTime", 10))
				+ "");
		TrackingRefreshTime_EditText.setText(globalVariablesp.getInt(
				"TrackingRefreshTime",
				globalVariablesp.getInt("TrackingRefreshTime", 10))
				+ "");
		FenceRadius_EditText.setText(globalVariablesp.getInt("FenceRadius",
				globalVariablesp.getInt("FenceRadius", 500)) + "");
	}

	/**
	 * Builds and shows a centred popup for choosing the home display; a new view and window are
	 * created on each call.
	 */
	public void ShowPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.homedisplays_setting_popupwindow, null, true);
		TextView Map_TextView = (TextView) view.findViewById(R.id.Map_TextView);
		TextView List_TextView = (TextView) view
				.findViewById(R.id.List_TextView);
		TextView Cancle_TextView = (TextView) view
				.findViewById(R.id.Cancle_TextView);
		Map_TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Map and List both store the choice and set IsHomeDisplays to true. Cancel below
				// sets it to false and leaves HomeDisplays as it was.
				globalVariablesp.edit().putString("HomeDisplays", "Map")
						.putBoolean("IsHomeDisplays", true).commit();
				HomeDisplays_TextView.setText(context.getResources().getString(
						R.string.Select_Map));
				ShowPopupWindow.dismiss();
			}
		});
		List_TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				globalVariablesp.edit().putString("HomeDisplays", "List")
						.putBoolean("IsHomeDisplays", true).commit();
				HomeDisplays_TextView.setText(context.getResources().getString(
						R.string.Select_List));
				ShowPopupWindow.dismiss();
			}
		});
		Cancle_TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				globalVariablesp.edit().putBoolean("IsHomeDisplays", false)
						.commit();
				ShowPopupWindow.dismiss();
			}
		});
		// Assigned before the window is shown, so the three listeners above find it when they
		// dismiss it.
		ShowPopupWindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// close it.
		ShowPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		ShowPopupWindow.setFocusable(true);
		ShowPopupWindow.setTouchable(true);
		ShowPopupWindow.setOutsideTouchable(true);
		ShowPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER,
				0, 0);
		ShowPopupWindow.update();
	}

	/**
	 * 回放弹出框
	 */
	public void SettingPopupWindow() {
		//  获取自定义布局文件.xml的视图  
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		View menuView = layoutInflater.inflate(
				R.layout.history_setting_view, null, true);
		RadioGroup PlayMode_RadioGroup = (RadioGroup) menuView
				.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_Line_RadioButton);
		RadioButton PlayMode_Dot_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_Dot_RadioButton);
		RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
		// 播放模式图标
		PlayMode = globalVariablesp.getInt("PlayModeInt", 0);
		// A stored value outside 0 to 2 checks no button. Buttons are checked before the group
		// listener is attached, so loading does not go through it.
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
		}
		// 播放模式选择
		PlayMode_RadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						if (checkId == R.id.PlayMode_Line_RadioButton) {
							PlayMode = 0;
						} else if (checkId == R.id.PlayMode_Dot_RadioButton) {
							PlayMode = 1;
						} else if (checkId == R.id.PlayMode_DotAndLine_RadioButton) {
							PlayMode = 2;
						}
					}
				});
	// 显示LBS选择框
		CheckBox ShowLBSCheckSwitchButton = (CheckBox) menuView
				.findViewById(R.id.ShowLBSCheckSwitchButton);
		// Defaults to true when never saved. The checkbox is set before its listener is attached,
		// so loading does not count as a change.
		ShowLBSCheck = globalVariablesp.getBoolean("ShowLBSCheck", true);
		ShowLBSCheckSwitchButton.setChecked(ShowLBSCheck);
		ShowLBSCheckSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean booleanValue) {
						ShowLBSCheck = booleanValue;
					}
				});
		TextView Cancel_Text = (TextView) menuView
				.findViewById(R.id.Cancel_Text);
		// Cancel only dismisses; the held values are replaced from preferences on the next open.
		Cancel_Text.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				SettingPopupWindow.dismiss();
			}
		});
		TextView Confirm_Text = (TextView) menuView
				.findViewById(R.id.Confirm_Text);
		Confirm_Text
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses the window, then commits both held values in one edit.
						SettingPopupWindow.dismiss(); // 隐藏弹出窗口
						globalVariablesp.edit()
								.putInt("PlayModeInt", PlayMode)
								.putBoolean("ShowLBSCheck", ShowLBSCheck)
								.commit();
					}
				});
		// 实例化一个PopuWindow对象
		SettingPopupWindow = new PopupWindow(menuView,  
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
        // Same outside-tap dismissal setup as the home display popup.
        SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SettingPopupWindow.setFocusable(true);
        SettingPopupWindow.setTouchable(true);// 设置按钮可点击
        SettingPopupWindow.setOutsideTouchable(true);
        SettingPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER,
				0, 0); 
        SettingPopupWindow.update();  
	}
}
