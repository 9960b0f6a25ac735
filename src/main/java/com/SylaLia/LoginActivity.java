/*
 * Shows a login screen that validates the account and password fields, saves them in the
 * "globalvariable" preferences and runs the login through LoginDAL on a background AsyncLogin
 * task. onCreate sets up the preferences, model and DAL. It then calls getView to wire the buttons
 * and LoadLoginInformation to refill the fields with the last saved values. The click handlers
 * write credentials into the shared loginModel before starting the task, which reads that model on
 * a worker thread. On success, onPostExecute writes user or device details and the access token to
 * the same preferences, enables push and opens MainSlidingMenuActivity; other outcomes show an
 * error toast.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.EvvoNix.LoginDAL;
import com.QuavaTia.LoginDeviceInfoModel;
import com.QuavaTia.LoginModel;
import com.QuavaTia.LoginUserInfoModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class LoginActivity  extends Activity{
	
	private Context context;
	
	private LoginModel loginModel;
	
	private LoginDAL loginDAL;
	
	private SharedPreferences globalVariablesp;
	
	private AsyncLogin asyncLogin;	

	private EditText Login_EMail;
	private EditText Login_Password;
	private Button Login_LoginBtn;
	private MyTextViw ForgetPassword;
	private RelativeLayout Login_Experience;
	private RelativeLayout Login_Register;
	
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_view);
		
		// Starts the Baidu update check with its own UI; the completion callback does nothing, so
		// login setup continues regardless of the result.
		BDAutoUpdateSDK.uiUpdateAction(LoginActivity.this, new UICheckUpdateCallback() {

			@Override
			public void onCheckComplete() {
			}

		});
		
		context = this;
		globalVariablesp=getSharedPreferences("globalvariable",
        		Activity.MODE_PRIVATE);
		// Set to true each time this screen is created; commit writes to storage synchronously
		// before continuing.
		globalVariablesp.edit().putBoolean("IsPolymerization",true).commit();
		
		loginModel = new LoginModel();
		loginDAL = new LoginDAL();
		// Created up front so the dialog's cancel listener has a non-null task to cancel even
		// before any login click.
		asyncLogin = new AsyncLogin();
		
		getView();
		LoadLoginInformation();
	}
	
	private void getView()
	{
		// Cancelling this dialog cancels whichever task the asyncLogin field holds at that moment,
		// not necessarily the one that was running when the dialog was made.
		progressDialog = new ToolsClass().createLoadingDialog(context,context.getResources().getString(R.string.Login_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncLogin.cancel(true);
			}
		});
	
		Login_EMail = (EditText)findViewById(R.id.Login_EMail);
		Login_Password = (EditText)findViewById(R.id.Login_Password);
		
		Login_LoginBtn = (Button)findViewById(R.id.Login_LoginBtn);
		Login_LoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Values are trimmed before the check, so whitespace-only input counts as empty;
				// the account is checked first, so only one toast appears.
				if("".equals(Login_EMail.getText().toString().trim())){
					Toast.makeText(context,R.string.Login_Account_Empty, Toast.LENGTH_SHORT).show();
				}else if("".equals(Login_Password.getText().toString().trim())){
					Toast.makeText(context,R.string.Login_Password_Empty, Toast.LENGTH_SHORT).show();
				}else{
					loginModel.Name=Login_EMail.getText().toString().trim();
					loginModel.Pass=Login_Password.getText().toString().trim();
					// The untrimmed text is saved while the model gets trimmed text;
					// LoadLoginInformation later restores these saved raw values.
					globalVariablesp.edit().putString("LoginAccount",Login_EMail.getText().toString()).
					putString("LoginPassword",Login_Password.getText().toString()).commit();
					// An AsyncTask instance can execute only once, so each click builds a new one.
					asyncLogin=new AsyncLogin();
					// Runs on a newly created cached thread pool rather than the default serial
					// executor; doInBackground ignores the empty argument array.
					asyncLogin.executeOnExecutor(Executors.newCachedThreadPool(),new String[] {});
					progressDialog = new ToolsClass().createLoadingDialog(context,context.getResources().getString(R.string.Login_Loding));	
					progressDialog.show();
				}
			}
		});
		
		
		ForgetPassword = (MyTextViw)findViewById(R.id.ForgetPassword);
		ForgetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ToolsClass.startNewAcyivity(context, FindPasswordActivity.class);
			}
		});
		
		Login_Experience = (RelativeLayout)findViewById(R.id.Login_Experience);
		Login_Experience.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Skips field validation and saving, putting the fixed demo account straight into
				// the shared model.
				loginModel.Name="demo";
				loginModel.Pass="666666";
				asyncLogin=new AsyncLogin();
				asyncLogin.executeOnExecutor(Executors.newCachedThreadPool(),new String[] {});
				progressDialog = new ToolsClass().createLoadingDialog(context,context.getResources().getString(R.string.Login_Loding));
				progressDialog.show();
			}
		});
		
		Login_Register = (RelativeLayout)findViewById(R.id.Login_Register);
		Login_Register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ToolsClass.startNewAcyivity(context, RegisterActivity.class);
			}
		});
	}
	
	/**
	 * 加载上次登录的信息
	 */
	public void LoadLoginInformation()
	{
		// Defaults to an empty string, so both fields stay blank until a login has been attempted
		// once.
		Login_EMail.setText(globalVariablesp.getString("LoginAccount",""));
		Login_Password.setText(globalVariablesp.getString("LoginPassword",""));
	}
	/**
	 * 登录
	 */
	 class AsyncLogin extends AsyncTask<String,String,String>
	 {
		@Override
		protected String doInBackground(String... params) 
		{
			// Stores a new DAL in the field on each run; onPostExecute reads state, login type,
			// models and token from this same instance, so the field must not be replaced in
			// between.
			loginDAL = new LoginDAL();
			return loginDAL.Login(loginModel);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The "NetworkError" result is checked before any state code; every other result is
			// judged by returnState alone.
			if("NetworkError".equals(result))
			{
				Toast.makeText(context,R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			else if(loginDAL.returnState()==Constant.State_0)
			{
				if(loginDAL.returnloginType()==Constant.LoginType_User)
				{ 
					try
					{
						LoginUserInfoModel loginUserInfoModel=loginDAL.returnLoginUserInfoModel();
						// The same user ID, name and type are stored twice, as
						// UserID/UserName/UserType and as FirstID/FirstName/FirstUserType; any
						// exception, such as a null Item, is only printed and login still
						// proceeds.
						globalVariablesp.edit().putInt("UserID",loginUserInfoModel.Item.UserId)
						                                .putString("UserName", loginUserInfoModel.Item.Username)
						                                .putString("LoginName", loginUserInfoModel.Item.LoginName)
						                                .putString("UserHeadImage",loginUserInfoModel.Item.Avatar)
						                                .putString("AppDownloadURL", loginUserInfoModel.Item.CodeUrl)
						                                .putString("UserEmail",loginUserInfoModel.Item.Email)
						                                .putString("TimeZone",loginUserInfoModel .Item.Timezone)
						                                .putInt("DeviceCount",loginUserInfoModel.Item.DeviceCount)
						                                .putInt("FirstID",loginUserInfoModel.Item.UserId)
						                                .putString("FirstName",loginUserInfoModel.Item.Username)
						                                .putInt("UserType",loginUserInfoModel.Item.UserType)
						                                .putInt("FirstUserType",loginUserInfoModel.Item.UserType)
						                                .putString("UserCellPhone",loginUserInfoModel.Item.CellPhone).commit();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(loginDAL.returnloginType()==Constant.LoginType_Device)
				{
					try
					{
						LoginDeviceInfoModel loginDeviceInfoModel=loginDAL.returnLoginDeviceInfoModel();
						// Serialnumber comes from the current account field text rather than from
						// the model, and HomeDisplays is set to "Map" for device logins.
						globalVariablesp.edit().putInt("DeviceID",loginDeviceInfoModel.Item.DeviceId)
						                                .putString("Serialnumber", Login_EMail.getText().toString())
						                                .putString("DeviceName", loginDeviceInfoModel.Item.DeviceName)
						                                .putString("LoginName",loginDeviceInfoModel.Item.LoginName)
						                                .putString("TimeZone",loginDeviceInfoModel .Item.Timezone)
						                                .putString("HomeDisplays","Map").commit();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
				}
				 
				try
				{
					// Written for both login types, even when the details above failed; the token
					// goes into both Access_Token and FirstAccess_Token, with ThirdType -1 and an
					// empty From.
					globalVariablesp.edit().putInt("LoginType", loginDAL.returnloginType())
                                    .putString("Access_Token", loginDAL.returnAccessToken())
                                    .putBoolean("LoginSuccess",true).putInt("ThirdType",-1).putString("From","").
                                    putString("FirstAccess_Token",loginDAL.returnAccessToken()).commit();
				    // 储存在SharedPreferences 里面
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				SysApplication.getInstance().setPush();
				Intent intent=new Intent(context,MainSlidingMenuActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from the main screen does not return
				// here.
				finish();
			}
			else if(loginDAL.returnState()==Constant.State_1000)
			{
				// State 1000 maps to "account does not exist", 1004 to "password error", and any
				// other non-zero state to a generic failure.
				Toast.makeText(context,context.getResources()
						                 .getString(R.string.Login_AccountDoesNotExist),
						                  Toast.LENGTH_SHORT).show();
			}
			else if(loginDAL.returnState()==Constant.State_1004)
			{
				Toast.makeText(context,context.getResources()
		                 .getString(R.string.Login_PasswordError),
		                  Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(context,context.getResources()
		                 .getString(R.string.Login_Failure),
		                  Toast.LENGTH_SHORT).show();
			}
			// Reached on every branch, including the success path after finish, so the loading
			// dialog held in the field is always dismissed.
			progressDialog.dismiss();
		}
	  }
}
