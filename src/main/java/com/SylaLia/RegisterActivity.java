/*
 * Runs the registration screen: the register button checks the form fields in a fixed order and
 * shows one toast for the first problem it finds. When every check passes, it starts
 * AsyncTaskRegister and shows the loading dialog; cancelling the dialog cancels that task. The
 * task builds a RegisterModel from the fields and calls RegisterDAL.Register. onPostExecute then
 * reads the returned string and the state code from the same registerDAL instance. On success it
 * saves the account and the server's user record into the "globalvariable" preferences and opens
 * LoginActivity.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.EvvoNix.RegisterDAL;
import com.QuavaTia.RegisterModel;
import com.NorroRen.MyButton;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisterActivity extends SwipeBackActivity {
	private Context context;
	private AsyncTaskRegister asyncTaskRegister;
	private RegisterDAL registerDAL;
	private RegisterModel registerModel;
	private Dialog progressDialog;
	/**
	 * Preferences file "globalvariable", which other screens also open; a successful registration
	 * writes the login and user keys here.
	 */
	private SharedPreferences GlobalVariable;

	/* 输入用户名 */
	private EditText Register_UserName;
	/* 输入密码 */
	private EditText Register_Password;
	/* 输入确定密码 */
	private EditText Register_ConfirmPassword;
	/* 输入设备号 */
	private EditText Register_IMEI;
	/* 输入邮箱 */
	private EditText Register_EMail;
	/* 注册 */
	private MyButton Register_RegisterBtn;
	/* 登录 */
	private RelativeLayout Register_LoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);
		context = this;
		GlobalVariable = context.getSharedPreferences(
				"globalvariable", Context.MODE_PRIVATE);
		getView();
	}

	/**
	 * Must run after setContentView, because every findViewById below searches the register_view
	 * layout.
	 */
	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The dialog is only shown after asyncTaskRegister has been assigned, so the task exists
		// whenever this listener can fire.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTaskRegister.cancel(true);
			}
		});
		Register_UserName = (EditText) findViewById(R.id.Register_UserName);
		Register_Password = (EditText) findViewById(R.id.Register_Password);
		Register_ConfirmPassword = (EditText) findViewById(R.id.Register_ConfirmPassword);
		Register_IMEI = (EditText) findViewById(R.id.Register_IMEI);
		Register_EMail = (EditText) findViewById(R.id.Register_EMail);
		Register_RegisterBtn = (MyButton) findViewById(R.id.Register_RegisterBtn);
		Register_RegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, so only one toast appears; for example, an
				// empty username and an empty password together report only the username. Only an
				// exactly empty string fails, so whitespace-only input passes.
				if ("".equals(Register_UserName.getText().toString())) {
					Toast.makeText(
							context,
							context.getString(R.string.Register_UserName_Empty),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(Register_Password.getText().toString())) {
					Toast.makeText(context,
							context.getString(R.string.Register_Password_Empty),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(Register_ConfirmPassword.getText()
						.toString())) {
					Toast.makeText(
							context,
							context.getString(R.string.Register_PasswordAgain_Empty),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(Register_IMEI.getText().toString())) {
					Toast.makeText(context,
							context.getString(R.string.Register_IMEI_Empty),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(Register_EMail.getText().toString())) {
					Toast.makeText(context,
							context.getString(R.string.Register_Email_Empty),
							Toast.LENGTH_SHORT).show();
				} else if (Register_Password.getText().toString()
						.equals(Register_ConfirmPassword.getText().toString())) {
					// Reached only when both password fields match exactly, so a password mismatch
					// is reported before a bad email format.
					if (isEmail(Register_EMail.getText().toString())) {
						asyncTaskRegister = new AsyncTaskRegister();
						// Each click creates a new cached thread pool instead of using AsyncTask's
						// default executor.
						asyncTaskRegister.executeOnExecutor(
								Executors.newCachedThreadPool(), new Integer[0]);
						progressDialog.show();
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.app_EmailError_Tips),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Both password fields are filled but their text differs.
					Toast.makeText(
							context,
							context.getString(R.string.Register_PasswordError_Tips),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		Register_LoginBtn = (RelativeLayout) findViewById(R.id.Register_LoginBtn);
		Register_LoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	  * 利用正则表达式判断字符串是否是一个邮箱格式
	  */ 
	 public boolean isEmail(String email) {
	  String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
	  Pattern p = Pattern.compile(strPattern);
	  Matcher m = p.matcher(email);
	  // matches() requires the whole string to fit the pattern, not just a substring.
	  return m.matches();
	 }
	/**
	 * Submits the form off the UI thread, then reports the outcome on the UI thread.
	 */
	class AsyncTaskRegister extends AsyncTask<Integer, Integer, String> {
		/** 后台提交注册信息 **/
		@Override
		protected String doInBackground(Integer... params) {
			// Kept in a field so that onPostExecute reads the state, user model and token from the
			// same instance that made the request.
			registerDAL = new RegisterDAL();
			registerModel = new RegisterModel();
			registerModel.Username = Register_UserName.getText().toString();
			// The entered username is used both as Username and as LoginName.
			registerModel.LoginName = Register_UserName.getText().toString();
			registerModel.Password = Register_Password.getText().toString();
			registerModel.Serialnumber = Register_IMEI.getText().toString();
			registerModel.Email = Register_EMail.getText().toString();
			return registerDAL.Register(registerModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact string "NetworkError" counts as a connection failure; any other
			// result goes on to the state code checks.
			if (!result.equals("NetworkError")) {
				// States 0, 1001, 3800 and 1102 each get their own message; any other state shows
				// the generic registration error.
				if (registerDAL.returnState() == Constant.State_0) {
					Toast.makeText(context, R.string.Register_Success,
							Toast.LENGTH_SHORT).show();
					// Saves the typed credentials, the user record returned by the server and
					// fixed starting values: DeviceCount 0, ThirdType -1 and both form marks set
					// to "Register". commit() writes synchronously, so the values are stored
					// before the next screen is launched.
					GlobalVariable
							.edit()
							.putString("LoginAccount",
									Register_UserName.getText().toString())
							.putString("LoginPassword",
									Register_Password.getText().toString())
							.putInt("UserID",
									registerDAL.returnRegisterUserModel().User.UserId)
							.putString(
									"UserName",
									registerDAL.returnRegisterUserModel().User.Username)
							.putString("LoginName",
									registerDAL.returnRegisterUserModel().User.LoginName)
							.putString(
									"UserHeadImage",
									registerDAL.returnRegisterUserModel().User.Avatar)
							.putString("UserEmail",
									registerDAL.returnRegisterUserModel().User.Email)
							.putString("TimeZone",
									registerDAL.returnRegisterUserModel().User.Timezone)
							.putString("RoleFormMark", "Register")
							.putString("DeviceInformationFormMark", "Register")
							.putInt("DeviceCount", 0)
							.putInt("LoginType", Constant.LoginType_User)
							.putString("Access_Token",
									registerDAL.returnAccessToken()).putInt("ThirdType", -1)
									.commit();
					ToolsClass.startNewAcyivity(context, LoginActivity.class);
				} else if (registerDAL.returnState() == Constant.State_1001) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Register_UserNameExist),
							Toast.LENGTH_SHORT).show();
				} else if(registerDAL.returnState() == Constant.State_3800){
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_State_3800),
							Toast.LENGTH_SHORT).show();
				}else if(registerDAL.returnState() == Constant.State_1102){
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_State_1102),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Register_Error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, context.getResources().getString(
								R.string.app_NetworkError),
								Toast.LENGTH_SHORT).show();
			}
			// Runs on every result path; a cancelled task skips onPostExecute, and the cancelled
			// dialog has already closed itself.
			progressDialog.dismiss();
		}
	}
}
