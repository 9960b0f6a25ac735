/*
 * Builds the left panel of the sliding menu from values in the "globalvariable" SharedPreferences,
 * which other screens also read and write. onCreate opens those preferences and creates the helper
 * objects, and onCreateView inflates the layout. GetView then wires every row, choosing its label,
 * visibility and target by the stored LoginType. For a user login, onResume fills setUserInfoModel
 * from the stored id and token and fetches user info on a background task. The history-setting row
 * opens a popup whose choices are held in the PlayMode and ShowLBSCheck fields until Confirm
 * writes them back to the preferences.
 */
package com.QualeRo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SylaLia.ChangePasswordActivity;
import com.SylaLia.CommonProblemHtmlActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.ExplanationActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.LoginActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.PersonalCenterActivity;
import com.SylaLia.ServiceProviderActivity;
import com.EvvoNix.UserInfoDAL;
import com.QuavaTia.SetUserInfoModel;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class LeftMenuFragment extends Fragment {

	/**
	 * Set to the hosting activity in onCreate and used to start activities and show toasts; it is
	 * the same object that the click handlers cast to MainSlidingMenuActivity through getActivity.
	 */
	private Context context;
	// 全局变量持久化类
	private SharedPreferences globalVariablesp;
	// 上传用户信息类
	private SetUserInfoModel setUserInfoModel;
	// 获取用户信息类
	private UserInfoDAL userInfoDAL;
	// 异步获取用户信息类
	private AsyncUserInfoDAL asyncUserInfoDAL;

	// 地图播放模式
	private int PlayMode = 0;// 0:仅显示线路,1:仅显示点,2:显示线和点
	// 是否显示手机基站校验开关
	private Boolean ShowLBSCheck = true;

	// 用户名
	private TextView UserName_TextView;
	// 个人中心
	private RelativeLayout ZhenjiangPersonalCenter_RelativeLayout;
	// 服务商
	private RelativeLayout ServiceProvider_RelativeLayout;
	// 围栏中心
	private RelativeLayout GeofenceCenter_RelativeLayout;
	// 消息通知
	private RelativeLayout MessageCenter_RelativeLayout;
	// 设置开关
	private RelativeLayout Setting_FullScreen_RelativeLayout;
	// 全屏模式开关
	private CheckBox FullScreen_CheckBox;
	// 设备列表
	private RelativeLayout DevicesList_RelativeLayout;
	// 历史轨迹设置
	private RelativeLayout HistorySetting_RelativeLayout;
	// 说明
	private RelativeLayout Explanation_RelativeLayout;
	// 常见问题
	private RelativeLayout CommonProblem_RelativeLayout;
	// 退出登录
	private RelativeLayout DropOut_RelativeLayout;

	/**
	 * Holds the most recently created history-settings popup; the Cancel and Confirm handlers read
	 * this field when clicked, so they act on whichever popup was built last.
	 */
	private PopupWindow SettingPopupWindow;

	/**
	 * The preferences must be opened here, before onCreateView, because GetView reads LoginType
	 * and other keys from globalVariablesp at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// 全局变量持久化类初始化
		globalVariablesp = getActivity().getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		// 上传用户信息类初始化
		setUserInfoModel = new SetUserInfoModel();
		// 获取用户信息类初始化
		userInfoDAL = new UserInfoDAL();
		// 异步获取用户信息类初始化
		asyncUserInfoDAL = new AsyncUserInfoDAL();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached here and the fragment manager
		// attaches the returned view itself.
		View view = inflater.inflate(R.layout.left_menu_view, null);
		GetView(view);
		return view;
	}

	/**
	 * Looks up each menu row and attaches its listener; LoginType is read only when this runs, so
	 * a different login type shows only after the view is rebuilt. Most rows that start an
	 * activity then call showContent on the host to close the menu; the geofence and message rows
	 * do not.
	 */
	public void GetView(View view) {
		ZhenjiangPersonalCenter_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.ZhenjiangPersonalCenter_RelativeLayout);
		UserName_TextView = (TextView) view.findViewById(R.id.UserName_TextView);
		UserName_TextView.setVisibility(View.VISIBLE);
		Log.i("Click", "Click=" + globalVariablesp.getInt("LoginType", -1));
		// With a user login the header shows the stored UserName and opens the personal center;
		// any other value, including the -1 default when nothing is stored, shows the Serialnumber
		// and opens the change-password screen.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			UserName_TextView.setText(globalVariablesp
					.getString("UserName", ""));
			ZhenjiangPersonalCenter_RelativeLayout.setClickable(true);
			ZhenjiangPersonalCenter_RelativeLayout
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToolsClass.startNewAcyivity(context,
							PersonalCenterActivity.class);
					// The host must be a MainSlidingMenuActivity; showContent runs after the new
					// screen is started so the menu slides away behind it.
					MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
					mainActivity.showContent();
				}
			});
		} else {
			UserName_TextView.setText(globalVariablesp.getString("Serialnumber",
					""));
			ZhenjiangPersonalCenter_RelativeLayout.setClickable(true);
			ZhenjiangPersonalCenter_RelativeLayout
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToolsClass.startNewAcyivity(context,
							ChangePasswordActivity.class);
					MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
					mainActivity.showContent();
				}
			});
		}

		ServiceProvider_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.ServiceProvider_RelativeLayout);
		// The service-provider row, like the device-list row below, is shown only for a user
		// login; other logins use GONE, so the row takes no space in the layout.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			ServiceProvider_RelativeLayout.setVisibility(View.VISIBLE);
		} else {
			ServiceProvider_RelativeLayout.setVisibility(View.GONE);
		}
		ServiceProvider_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context,
						ServiceProviderActivity.class);
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});

		GeofenceCenter_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.GeofenceCenter_RelativeLayout);
		GeofenceCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});

		MessageCenter_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.MessageCenter_RelativeLayout);
		MessageCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// no device's mark: the list asks for all the user's alarms
				globalVariablesp.edit().remove("AlarmListFromMark").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});

		Setting_FullScreen_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.Setting_FullScreen_RelativeLayout);
		FullScreen_CheckBox = (CheckBox) view
				.findViewById(R.id.FullScreen_CheckBox);
		// The box starts from the stored IsFullScreen flag, false when unset, and each toggle is
		// committed at once; this fragment only stores the flag and does not change the window
		// itself.
		FullScreen_CheckBox.setChecked(globalVariablesp.getBoolean("IsFullScreen", false));
		FullScreen_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				globalVariablesp.edit().putBoolean("IsFullScreen", isChecked).commit();
			}
		});

		DevicesList_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.DevicesList_RelativeLayout);
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			DevicesList_RelativeLayout.setVisibility(View.VISIBLE);
		} else {
			DevicesList_RelativeLayout.setVisibility(View.GONE);
		}
		DevicesList_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap creates a new DeviceListHostFragment and hands it to the host's
				// switchContent with an empty string as the second argument.
				Fragment DeviceLisHostFragment = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(
						DeviceLisHostFragment, "");
			}
		});

		HistorySetting_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.HistorySetting_RelativeLayout);
		HistorySetting_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingPopupWindow();
			}
		});

		Explanation_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.Explanation_RelativeLayout);
		Explanation_RelativeLayout.setVisibility(View.VISIBLE);
		Explanation_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, ExplanationActivity.class);
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});

		CommonProblem_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.CommonProblem_RelativeLayout);
		CommonProblem_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, CommonProblemHtmlActivity.class);
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});

		DropOut_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.DropOut_RelativeLayout);
		DropOut_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out blanks the stored password and clears LoginSuccess before
				// LoginActivity starts; other keys such as UserName and LoginType stay. Finishing
				// the host afterwards keeps Back from returning to the menu.
				SysApplication.getInstance().stopJPush();
				globalVariablesp.edit()
				.putString("LoginPassword", "")
				.putBoolean("LoginSuccess", false).commit();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.finish();
			}
		});

	}

	/**
	 * Runs on every resume, so user info is requested again each time the fragment returns. For a
	 * user login it sets UserId from FirstID and Token from Access_Token, or -1 and an empty
	 * string when missing. It then starts a new AsyncUserInfoDAL, because one AsyncTask instance
	 * can run only once, on a new cached thread pool. Other logins only set UserId from DeviceID
	 * and fetch nothing.
	 */
	@Override
	public void onResume() {
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			setUserInfoModel.UserId = globalVariablesp.getInt("FirstID", -1);
			setUserInfoModel.Token = globalVariablesp.getString("Access_Token",
					"");
			asyncUserInfoDAL = new AsyncUserInfoDAL();
			asyncUserInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			setUserInfoModel.UserId = globalVariablesp.getInt("DeviceID", -1);
		}
		super.onResume();
	}

	/**
	 * doInBackground replaces the userInfoDAL field and calls UserInfo with the shared
	 * setUserInfoModel. onPostExecute then reads returnState from that same field, so both steps
	 * depend on it not being replaced in between. A "NetworkError" result shows a short toast.
	 */
	class AsyncUserInfoDAL extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			userInfoDAL = new UserInfoDAL();
			return userInfoDAL.UserInfo(setUserInfoModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!("NetworkError".equals(result))) {
				if (userInfoDAL.returnState() == Constant.State_0) {
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a new popup from history_setting_view on each call and loads the stored PlayModeInt
	 * and ShowLBSCheck into the fields and controls. It then shows the popup centred in the
	 * window, using the personal-center row as the anchor view.
	 */
	public void SettingPopupWindow() {
		// 加载历史轨迹设置界面
		View menuView = getActivity().getLayoutInflater().inflate(
				R.layout.history_setting_view, null, true);
		RadioGroup PlayMode_RadioGroup = (RadioGroup) menuView
				.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_Line_RadioButton);
		RadioButton PlayMode_Dot_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_Dot_RadioButton);
		RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) menuView
				.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
		// The stored PlayModeInt overrides the field; when nothing is stored it starts at 0.
		PlayMode = globalVariablesp.getInt("PlayModeInt", 0);
		// PlayMode already holds the stored value, so this second read gives PlayModeInt or 0. For
		// example, a stored 1 checks the dot button. A stored value outside 0 to 2 checks no
		// button, while PlayMode keeps that value and Confirm would save it back.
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
		// Changes only update the field; Cancel leaves them unsaved, and the next opening starts
		// again from the stored values.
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

		// 初始化显示机站校验开关
		CheckBox ShowLBSCheckSwitchButton = (CheckBox) menuView
				.findViewById(R.id.ShowLBSCheckSwitchButton);
		// The stored flag is loaded, true when nothing has been saved.
		ShowLBSCheck = globalVariablesp.getBoolean("ShowLBSCheck", true);
		ShowLBSCheckSwitchButton.setChecked(ShowLBSCheck);
		// Like the play mode, the toggle only changes the field; only Confirm writes it to the
		// preferences.
		ShowLBSCheckSwitchButton
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 是否显示手机基站校验
				ShowLBSCheck = isChecked;
			}
		});
		TextView Cancel_Text = (TextView) menuView
				.findViewById(R.id.Cancel_Text);
		Cancel_Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingPopupWindow.dismiss();
			}
		});
		TextView Confirm_Text = (TextView) menuView
				.findViewById(R.id.Confirm_Text);
		Confirm_Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are committed in one edit, so they are stored together; the log
				// reads ShowLBSCheck back with default false to show what was saved.
				SettingPopupWindow.dismiss();
				globalVariablesp.edit().putInt("PlayModeInt", PlayMode).putBoolean("ShowLBSCheck", ShowLBSCheck).commit();
				Log.i("ShowLBS", "LeftMenu:isShowLBS="+globalVariablesp.getBoolean("ShowLBSCheck", false));
			}
		});
		// The focusable constructor flag, the background drawable and outside-touchable together
		// let a touch outside the popup or the Back key dismiss it without saving.
		SettingPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingPopupWindow.setFocusable(true);
		SettingPopupWindow.setTouchable(true);
		SettingPopupWindow.setOutsideTouchable(true);
		SettingPopupWindow.showAtLocation(
				ZhenjiangPersonalCenter_RelativeLayout, Gravity.CENTER, 0, 0);
		SettingPopupWindow.update();
	}
}
