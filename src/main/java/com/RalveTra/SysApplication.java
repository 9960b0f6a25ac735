package com.RalveTra;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application (android:name in the manifest); getInstance is set in onCreate. Push is
 * addressed by alias: the UserID of a user login, or the DeviceID of a device login.
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	/** 开启推送，别名为当前登录的用户或设备 **/
	public void setPush() {
		SharedPreferences globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		int id;
		// Any other LoginType, including none stored (-1), uses UserID.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			id = globalVariablesp.getInt("DeviceID", -1);
		} else {
			id = globalVariablesp.getInt("UserID", -1);
		}
		// Resumed first, so push works again after stopJPush.
		JPushInterface.resumePush(this);
		// With no stored id the alias is "-1".
		JPushInterface.setAlias(this, String.valueOf(id));
	}

	/** 停止推送 **/
	public void stopJPush() {
		JPushInterface.stopPush(this);
	}
}
