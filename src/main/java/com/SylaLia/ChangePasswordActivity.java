/*
 * Lets a signed-in user or device change its password. onCreate fills a request model from the
 * "globalvariable" preferences: the login type, the matching user or device id, and the access
 * token. getView then wires the title bar, a cancellable loading dialog and the save button. The
 * save handler checks the three fields and, only if all pass, starts a fresh
 * AsyncTaskChangePassword whose background step copies the old and new passwords into the shared
 * model and calls the DAL. onPostExecute reads the DAL's state to choose between logging out, an
 * old-password message and a generic failure toast.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoNix.ChangePasswordDAL;
import com.QuavaTia.ChangePasswordRequestModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class ChangePasswordActivity extends SwipeBackActivity {

	private Context context;
	private ImageView BackImageView;// 表头
	private TextView TitleText;// 表头
	private EditText OldPassword_EditText;// 原密码
	private EditText NewPassword_EditText;// 新密码
	private EditText ConfirmPassword_EditText;// 确认密码
	private Button ChangePassword_Button;// 保存按钮
	
	private SharedPreferences globalVariablesp;
	private Dialog progressDialog;
	private AsyncTaskChangePassword asyncTaskChangePassword;
	private ChangePasswordDAL changePasswordDAL;
	private ChangePasswordRequestModel changePasswordRequestModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_view);
		context = this;
		// Keys read from this preferences file are LoginType, UserID, DeviceID and Access_Token,
		// falling back to -1 or "" when absent.
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		// 修改密码异步请求
		asyncTaskChangePassword = new AsyncTaskChangePassword();
		// 修改密码请求参数model
		changePasswordRequestModel = new ChangePasswordRequestModel();
		// The id follows the login type: a user login sends UserID, a device login sends DeviceID,
		// and for any other type Id is not assigned here.
		changePasswordRequestModel.LoginType = globalVariablesp.getInt("LoginType", -1);
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			changePasswordRequestModel.Id = globalVariablesp.getInt("UserID", -1);
		} else if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			changePasswordRequestModel.Id = globalVariablesp.getInt("DeviceID", -1);
		}
		changePasswordRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		// 修改密码
		changePasswordDAL = new ChangePasswordDAL();
		
		
		getView();

	}

	// 载入布署
	public void getView() {

		// 进度
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The listener reads the field only when the dialog is cancelled, so it cancels whichever
		// task the latest click created; a cancelled AsyncTask skips onPostExecute, so no result
		// toast appears.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 手动取消异步请求
				asyncTaskChangePassword.cancel(true);
			}
		});

		// 返回
				BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
				BackImageView.setImageResource(R.drawable.title_return);
				BackImageView.setVisibility(View.VISIBLE);
				BackImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				// 标题
				TitleText = (TextView) findViewById(R.id.main_title_textview_left);
				TitleText.setVisibility(View.VISIBLE);
				TitleText.setText(context.getResources().getString(R.string.ChangePassword_Title));

		// 保存
		ChangePassword_Button = (Button) findViewById(R.id.ChangePassword_Button);
		ChangePassword_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order and stop at the first failure: old empty, new empty, confirm
				// empty, then mismatch. Blank-only input counts as empty because of trim, and the
				// match compares trimmed text, so "abc " and "abc" are equal here.
				if("".equals(OldPassword_EditText.getText().toString().trim())){
		            Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_OldPasswordEmpty), Toast.LENGTH_SHORT).show();
				}else if("".equals(NewPassword_EditText.getText().toString().trim())){
		            Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_NewPasswordEmpty), Toast.LENGTH_SHORT).show();
				}else if("".equals(ConfirmPassword_EditText.getText().toString().trim())){
		            Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ConfirmPasswordEmpty), Toast.LENGTH_SHORT).show();
				}else if(!NewPassword_EditText.getText().toString().trim().equals(ConfirmPassword_EditText.getText().toString().trim())){
					Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ConfirmPasswordError), Toast.LENGTH_SHORT).show();	
				}else{
					// 修改密码异步请求,联网操作不能放在main线程中.
					asyncTaskChangePassword = new AsyncTaskChangePassword();
					// A new task is built per click because an AsyncTask instance can execute only
					// once, and each run gets its own cached thread pool; doInBackground ignores
					// the empty Integer array.
					asyncTaskChangePassword.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[] {});					
					progressDialog.show();
				}
			}
		});

		// 原密码
		OldPassword_EditText = (EditText) findViewById(R.id.OldPassword_EditText);	
		
		// 新密码
		NewPassword_EditText = (EditText) findViewById(R.id.NewPassword_EditText);
		
		// 确认密码
		ConfirmPassword_EditText = (EditText) findViewById(R.id.ConfirmPassword_EditText);
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	// 线程请求
	class AsyncTaskChangePassword extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Assigning the field matters because onPostExecute reads returnState from
			// changePasswordDAL, so it must be the instance that handled this request.
			changePasswordDAL = new ChangePasswordDAL();
			// OldPass and NewPass take the untrimmed field text, unlike the checks in the click
			// handler.
			changePasswordRequestModel.OldPass = OldPassword_EditText.getText().toString();
			changePasswordRequestModel.NewPass = NewPassword_EditText.getText().toString();
			return changePasswordDAL.ChangePassword(changePasswordRequestModel);
		}

		@Override
		protected void onPostExecute(String resultString) {
			progressDialog.dismiss();
			// Only the exact string "NetworkError" counts as a connection failure; any other
			// result means a reply arrived, and its state is read from the DAL.
			if (!resultString.equals("NetworkError")) {
				if (changePasswordDAL.returnState() == Constant.State_0) {					
					// Clearing the saved password and LoginSuccess forces a fresh login, and
					// commit writes synchronously before any screen closes.
					globalVariablesp.edit().putString("LoginPassword", "").putBoolean("LoginSuccess", false).commit();
					
					if(globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User){
						// For a user login, the personal centre screen is closed through its
						// static instance reference.
						PersonalCenterActivity.instance.finish();					
					}else{
						// For a device login, this screen closes itself and opens LoginActivity
						// before showing the success message.
						finish();
						Intent intent=new Intent(context,LoginActivity.class);
						startActivity(intent);
						Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ChangePasswordSuccess), Toast.LENGTH_SHORT).show();
					}
					
					
				}else if(changePasswordDAL.returnState() == Constant.State_1004){
					// State_1004 is the one state mapped to the wrong-old-password message; every
					// other state shows the generic failure text.
					Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_OldPasswordError), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.ChangePassword_Tips_ChangePasswordFail), Toast.LENGTH_SHORT).show();					
				}
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
		}
	}


}
