/*
 * Start screen that waits about a second, then either logs in again with the stored account and
 * password or sends the user to LoginActivity. AsyncShowImageView pauses and then checks the
 * LoginSuccess flag. When the flag is set, AsyncTaskLogin calls LoginDAL.Login off the UI thread;
 * on state 0 it stores user or device details and the access token in the "globalvariable"
 * preferences, then opens MainSlidingMenuActivity. A network error or any other state leads to
 * LoginActivity, and so does the back key.
 */
package com.SylaLia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.EvvoNix.LoginDAL;
import com.QuavaTia.LoginDeviceInfoModel;
import com.QuavaTia.LoginModel;
import com.QuavaTia.LoginUserInfoModel;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class ShowActivity extends Activity {
	private Context mContext;
	private SharedPreferences globalVariablesp;
	private LoginModel loginModel;
	private LoginDAL loginDAL;
	private AsyncTaskLogin asyncTaskLogin;
	private AsyncShowImageView asyncShowImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_view);
		mContext = this;
		globalVariablesp = mContext.getSharedPreferences("globalvariable",
				Activity.MODE_PRIVATE);
		// Created here so that onKeyDown always has a task to cancel, even before the pause ends
		// and a new one replaces it.
		this.asyncTaskLogin = new AsyncTaskLogin();
		this.loginModel = new LoginModel();
		// Credentials are read once here; empty strings are used when none are stored.
		loginModel.Name = globalVariablesp.getString("LoginAccount", "");
		loginModel.Pass = globalVariablesp.getString("LoginPassword", "");
		loginDAL = new LoginDAL();
		// Starts the Baidu auto-update check with its own UI. The completion callback does
		// nothing, so the start-up pause runs alongside the check.
		BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
			@Override
			public void onCheckComplete() {
			}
		});
		asyncShowImageView = new AsyncShowImageView();
		asyncShowImageView.execute("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the pause and the login stop here, so they open no second screen
			asyncShowImageView.cancel(true);
			asyncTaskLogin.cancel(true);
			ToolsClass.startNewAcyivity(mContext, LoginActivity.class);
			finish();
		}
		// Returns false for every key; keys other than back get no handling here.
		return false;
	}

	class AsyncShowImageView extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				// The task only sleeps, and its null result is ignored in onPostExecute.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (globalVariablesp.getBoolean("LoginSuccess", false)) {
				// A fresh AsyncTask is needed because each instance can run only once. This one
				// runs on a new cached thread pool rather than the default executor.
				asyncTaskLogin = new AsyncTaskLogin();
				asyncTaskLogin.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				ToolsClass.startNewAcyivity(mContext, LoginActivity.class);
				finish();
			}
		}
	}

	class AsyncTaskLogin extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 异步登录
			loginDAL = new LoginDAL();
			return loginDAL.Login(loginModel);
		}

		@Override
		protected void onPostExecute(String Data) {
			// The literal "NetworkError" returned by Login marks a failed request and leads
			// straight to the login screen.
			if (!Data.equals("NetworkError")) {
				if (loginDAL.returnState() == Constant.State_0) {
					if (loginDAL.returnloginType() == Constant.LoginType_User) {
						try {
							// If reading the model throws, the error is printed and the shared
							// login values below are still written, so start-up still moves on to
							// the main screen.
							LoginUserInfoModel loginUserInfoModel = loginDAL
									.returnLoginUserInfoModel();
							// FirstID, FirstName and FirstUserType get the same values as UserID,
							// UserName and UserType at this login.
							globalVariablesp
									.edit()
									.putInt("UserID",
											loginUserInfoModel.Item.UserId)
									.putString("UserName",
											loginUserInfoModel.Item.Username)
									.putString("LoginName",
											loginUserInfoModel.Item.LoginName)
									.putString("UserHeadImage",
											loginUserInfoModel.Item.Avatar)
									.putString("AppDownloadURL",
											loginUserInfoModel.Item.CodeUrl)
									.putString("UserEmail",
											loginUserInfoModel.Item.Email)
									.putString("TimeZone",
											loginUserInfoModel.Item.Timezone)
									.putInt("DeviceCount",
											loginUserInfoModel.Item.DeviceCount)
									.putInt("FirstID",
											loginUserInfoModel.Item.UserId)
									.putString("FirstName",
											loginUserInfoModel.Item.Username)
									.putInt("UserType",
											loginUserInfoModel.Item.UserType)
									.putInt("FirstUserType",
											loginUserInfoModel.Item.UserType)
									.commit();
						} catch (Exception error) {
							error.printStackTrace();
						}
					} else if (loginDAL.returnloginType() == Constant.LoginType_Device) {
						try {
							LoginDeviceInfoModel loginDeviceInfoModel = loginDAL
									.returnLoginDeviceInfoModel();
							// Device logins pin HomeDisplays to Map, and SettingActivity hides the
							// home display row for this login type.
							globalVariablesp
									.edit()
									.putInt("DeviceID",
											loginDeviceInfoModel.Item.DeviceId)
									.putString("DeviceName",
											loginDeviceInfoModel.Item.DeviceName)
									.putString("LoginName",
											loginDeviceInfoModel.Item.LoginName)
									.putString("TimeZone",
											loginDeviceInfoModel.Item.Timezone)
									.putString("HomeDisplays", "Map").commit();
						} catch (Exception error) {
							error.printStackTrace();
						}
					}
					try {
						// Written for both login types. SettingActivity reads LoginType from here,
						// and FirstAccess_Token gets the same token as Access_Token.
						globalVariablesp
								.edit()
								.putInt("LoginType",
										loginDAL.returnloginType())
								.putString("Access_Token",
										loginDAL.returnAccessToken())
								.putBoolean("LoginSuccess", true)
								.putInt("ThirdType", -1).putString("From", "")
								.putString("FirstAccess_Token",
										loginDAL.returnAccessToken()).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 更新推送状态
					SysApplication.getInstance().setPush();
					// 跳转到主页
					ToolsClass.startNewAcyivity(mContext,
							MainSlidingMenuActivity.class);
					finish();
				} else {
					// 跳转到登录
					ToolsClass.startNewAcyivity(mContext, LoginActivity.class);
					finish();
				}
			} else {
				// 网络错误跳转到登录
				ToolsClass.startNewAcyivity(mContext, LoginActivity.class);
				finish();
			}

		}
	}

}
