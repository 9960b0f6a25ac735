/*
 * Screen where a user asks for a password reset by user name and e-mail. The submit click checks
 * the trimmed fields in order: name empty, e-mail empty, then e-mail format. The first failing
 * check shows a toast and stops. Only when all three pass does it start AsyncTaskFindPassword and
 * show the loading dialog. The task reads the fields again and sends them, with the current
 * language, through FindPasswordDAL. On the main thread it then closes the dialog and reports
 * success, refusal or network failure; success also closes the screen.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvvoNix.FindPasswordDAL;
import com.NorroRen.MyButton;
import com.NorroRen.MyTextViw;
import com.QuavaTia.FindPasswordRequestModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 */
public class FindPasswordActivity extends SwipeBackActivity {
	private Context context;
	private Dialog progressDialog;
	private AsyncTaskFindPassword asyncTaskFindPassword;
	private FindPasswordDAL findPasswordDAL;
	private FindPasswordRequestModel findPasswordRequestModel;

	private ImageView BackImageView;// 表头
	private MyTextViw TitleText;// 表头
	/* 输入用户名 */
	private EditText FindPassword_UserName;
	/* 输入邮箱 */
	private EditText FindPassword_EMail;
	/* 提交 */
	private MyButton FindPassword_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_view);
		context = this;
		getView();
	}

	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		// Cancelling the dialog with back also cancels the request, so onPostExecute is not called
		// for that task.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTaskFindPassword.cancel(true);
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
		TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(R.string.FindPassword_Title));

		FindPassword_UserName = (EditText) findViewById(R.id.FindPassword_UserName);
		FindPassword_EMail = (EditText) findViewById(R.id.FindPassword_EMail);
		FindPassword_Button = (MyButton) findViewById(R.id.FindPassword_Button);
		FindPassword_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim makes a field that holds only spaces count as empty.
				if ("".equals(FindPassword_UserName.getText().toString().trim())) {
					Toast.makeText(context,
							context.getString(R.string.Register_UserName_Empty),
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(FindPassword_EMail.getText().toString().trim())) {
					Toast.makeText(context,
							context.getString(R.string.Register_Email_Empty),
							Toast.LENGTH_SHORT).show();
				} else if (!isEmail(FindPassword_EMail.getText().toString().trim())) {
					Toast.makeText(context,
							context.getString(R.string.app_EmailError_Tips),
							Toast.LENGTH_SHORT).show();
				} else {
					// 找回密码异步请求,联网操作不能放在main线程中.
					asyncTaskFindPassword = new AsyncTaskFindPassword();
					// Each submit builds a new task, because an AsyncTask instance can be executed
					// only once.
					asyncTaskFindPassword.executeOnExecutor(
							Executors.newCachedThreadPool(), new Integer[0]);
					progressDialog.show();
				}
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
		return m.matches();
	}

	class AsyncTaskFindPassword extends AsyncTask<Integer, Integer, String> {
		/** 后台提交找回密码请求 **/
		@Override
		protected String doInBackground(Integer... params) {
			findPasswordDAL = new FindPasswordDAL();
			findPasswordRequestModel = new FindPasswordRequestModel();
			findPasswordRequestModel.userName = FindPassword_UserName.getText().toString().trim();
			findPasswordRequestModel.email = FindPassword_EMail.getText().toString().trim();
			findPasswordRequestModel.language = new ToolsClass().GetLanguage();
			// Runs off the main thread. The DAL is kept in a field so that onPostExecute can read
			// returnState from the same instance that made the call.
			return findPasswordDAL.FindPassword(findPasswordRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// The "NetworkError" string marks a failed connection. Any other reply is judged by
			// returnState: Constant.State_0 gives the success toast and finishes the screen, and
			// every other state gives the failure toast.
			if (!"NetworkError".equals(result)) {
				if (findPasswordDAL.returnState() == Constant.State_0) {
					Toast.makeText(context, R.string.FindPassword_Success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, R.string.FindPassword_Failure,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
