/*
 * Profile screen that shows the signed-in user's login name, user name, phone and email, lets them
 * be edited and saved, replaces the avatar through the camera or gallery and the system crop
 * screen, and can unbind a third-party account. onCreate fills the boxes from the "globalvariable"
 * preferences, then a background task fetches the profile and rewrites the boxes from the server
 * model. Each profile save sets EditMark and runs a fresh AsyncTaskEditUserInfo, which sends all
 * three boxes together with the shared userInfoModel. Its onPostExecute uses EditMark to choose
 * which preference keys to write or which field to roll back. Avatar changes run as a chain of
 * activity results: capture or pick, then crop, then Base64 encoding and upload. One shared
 * progress dialog is shown when a task starts and dismissed at the end of each onPostExecute.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoNix.EditUserInfoDAL;
import com.EvvoNix.UnBindThirdPartyDAL;
import com.EvvoNix.UserInfoDAL;
import com.QuavaTia.SetUserInfoModel;
import com.QuavaTia.UserInfoModel;
import com.QuavaTia.ValidateThirdModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：	个人中心界面
 * */
public class PersonalCenterActivity extends SwipeBackActivity
{
	/**
	 * Assigned in onCreate to the activity being created; nothing in this class resets it.
	 */
	public static PersonalCenterActivity instance = null;	//该界面实例
	
	private Context context;									//上下文
	private SharedPreferences globalVariablesp;					//全全变量文件

	private Dialog progressDialog;								//进度框
	
	private RelativeLayout LoginName_RelativeLayout;			//登录名存放区域
	private TextView LoginName_TextView;						//登录名
	
	private RelativeLayout UserName_RelativeLayout;				//用户名存放区域
	private EditText UserName_Edit;								//用户名
	
	private RelativeLayout Phone_RelativeLayout;				//电话存放区域
	private EditText PhoneNumder_Edit;							//电话
	
	private RelativeLayout Email_RelativeLayout;				//邮箱存放区域
	private EditText Email_Edit;								//邮箱
	
	private RelativeLayout ChangePassword_RelativeLayout;		//修改密码存放区域
	
	private ImageView BackImageView;	 						//返回按钮
	private TextView TitleText;									//标题
	
	private Button Confirm_Button;								//保存按钮
	
	private PopupWindow DialogPopupWindow;						//弹出框
	private PopupWindow SelectPicturePopupWindow;				//选择图片弹出框
	
	/**
	 * Task fields are replaced with new instances before each run, because an AsyncTask instance
	 * can execute only once. The DAL fields are recreated inside each doInBackground, and
	 * onPostExecute reads that same instance for the parsed state.
	 */
	private AsyncTaskUserInfo asyncTaskUserInfo;				//请求用户信息异步执行
	private UserInfoDAL userInfoDAL;							//请求用用户信息控制层
	
	private AsyncTaskEditUserInfo asyncTaskEditUserInfo;		//编辑用户信息异步执行
	private EditUserInfoDAL editUserInfoDAL;					//编辑用户信息控制层
	
	private AsyncTaskUnBindThirdParty asyncTaskUnBindThirdParty;//解绑第三方异步执行
	private UnBindThirdPartyDAL unBindThirdPartyDAL;			//解绑第三方控制层
	
	private SetUserInfoModel setUserInfoModel;					//请求用户信息Model
	private UserInfoModel userInfoModel;						//用户信息
	
	private ValidateThirdModel validateThirdModel;				//第三方账号信息Model
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. NONE (0) is
	 * compared with resultCode, where 0 is the platform's RESULT_CANCELED.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Set to the camera output file before a capture, or to the gallery file path after a pick. On
	 * a successful avatar save its string is written under "UserHeadImage".
	 */
	private Uri imageUri;						//图片Uri
	private Bitmap photo;						//图片位图
	private File  picture;
	
	/**
	 * One of "HeadImage", "UserName", "Email", "PhoneNumber" or "UserInfo". It must be set before
	 * executeOnExecutor, because onPostExecute reads it to pick which preferences to write or
	 * which field to roll back.
	 */
	private String EditMark = "";//区分修改的是哪一个（头像、用户名、邮箱等）
	/**
	 * Base64 text of the last cropped avatar, also copied into userInfoModel.Avatar for upload.
	 */
	private String ImageBase64String = "";//图片Base64String
	/**
	 * Starts with "/" so that appending it to the external storage directory path in
	 * onActivityResult yields the same file the camera was told to write.
	 */
	private String ImageName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_personal_center_view);
		
		instance = this;
		context = this;
		
		// Keys read from this file are FirstID, ThirdID, ThirdType, Access_Token and the cached
		// profile strings LoginName, UserName, UserCellPhone and UserEmail.
		globalVariablesp = this.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		asyncTaskUserInfo=new AsyncTaskUserInfo();
		userInfoDAL= new UserInfoDAL();
		asyncTaskUnBindThirdParty = new AsyncTaskUnBindThirdParty();
		unBindThirdPartyDAL = new UnBindThirdPartyDAL();
		validateThirdModel = new ValidateThirdModel();
		// A missing FirstID or ThirdType comes back as -1 and a missing ThirdID as empty text; the
		// unbind task sends these values as they are.
		validateThirdModel.UserID = globalVariablesp.getInt("FirstID", -1);
		validateThirdModel.ThirdID = globalVariablesp.getString("ThirdID", "");
		validateThirdModel.ThirdType = globalVariablesp.getInt("ThirdType", -1);
		asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
		editUserInfoDAL = new EditUserInfoDAL();
		userInfoModel = new UserInfoModel();
		setUserInfoModel = new SetUserInfoModel();
		// setUserInfoModel carries only the token and user id for the profile fetch; the edit task
		// sends userInfoModel instead.
		setUserInfoModel.Token = globalVariablesp.getString("Access_Token", "");
		setUserInfoModel.UserId = globalVariablesp.getInt("FirstID", -1);
		// getView must run before the fetch starts, because the task's onPostExecute calls setView
		// on the boxes and dismisses progressDialog, and both are created there.
		getView();
		asyncTaskUserInfo=new AsyncTaskUserInfo();
		// Each executeOnExecutor call builds a new cached thread pool, so each task runs on a
		// worker thread of its own.
		asyncTaskUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
		
	}
	
	/**
	 * 描述：导入控件
	 *
	 * */
	private void getView()
	{
		progressDialog= new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		// Cancelling the dialog with the back key or an outside tap cancels the current edit task.
		// AsyncTask then skips onPostExecute, so no toast, preference write or rollback follows.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()		//设置监听进度框隐藏触发事件
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				asyncTaskEditUserInfo.cancel(true);
				
			}
		});
		
		BackImageView = (ImageView)findViewById(R.id.main_title_button_left);			//返回按钮
		BackImageView.setImageResource(R.drawable.title_return);							//图标
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		TitleText = (TextView)findViewById(R.id.main_title_textview_left);				//标题
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(R.string.PersonalCenter_Title));
		
		LoginName_RelativeLayout = (RelativeLayout)findViewById(R.id.LoginName_RelativeLayout);	
		LoginName_TextView = (TextView)findViewById(R.id.LoginName_TextView);
		// The boxes first show the cached preference values, so the screen is filled while the
		// fetch is still running; setView later overwrites them with server data.
		try {
			LoginName_TextView.setText(globalVariablesp.getString("LoginName", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		UserName_RelativeLayout = (RelativeLayout)findViewById(R.id.UserName_RelativeLayout);	
		UserName_Edit= (EditText) findViewById(R.id.UserName_Edit);
		try {
			UserName_Edit.setText(globalVariablesp.getString("UserName", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Phone_RelativeLayout = (RelativeLayout)findViewById(R.id.Phone_RelativeLayout);	
		PhoneNumder_Edit= (EditText) findViewById(R.id.PhoneNumder_Edit);
		try {
			PhoneNumder_Edit.setText(globalVariablesp.getString("UserCellPhone", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Email_RelativeLayout = (RelativeLayout)findViewById(R.id.Email_RelativeLayout);	
		Email_Edit= (EditText) findViewById(R.id.Email_Edit);
		try {
			Email_Edit.setText(globalVariablesp.getString("UserEmail", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In this screen only the email row has a click listener. The user name and phone boxes
		// are edited in place and saved with the confirm button.
		Email_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showDialogPopupWindow("Email", context.getResources().getString(R.string.PersonalCenter_Email));
			}
		});
		
		ChangePassword_RelativeLayout = (RelativeLayout)findViewById(R.id.ChangePassword_RelativeLayout);
		ChangePassword_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ToolsClass.startNewAcyivity(context, ChangePasswordActivity.class);
			}
		});
		
		Confirm_Button = (Button)findViewById(R.id.Confirm_Button);
		Confirm_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Saves all three boxes at once; on success only the user name and email are
				// cached in preferences.
				EditMark = "UserInfo";
				asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
				asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
				progressDialog.show();
			}
		});
	}
	/**
	 * Copies the model's name, phone and email into the boxes. It runs after a fetch or a
	 * successful save, so the boxes then show whatever the model holds.
	 */
	public void setView(){
		UserName_Edit.setText(userInfoModel.Username);
		PhoneNumder_Edit.setText(userInfoModel.CellPhone);
		Email_Edit.setText(userInfoModel.Email);
	}
	/** 
	 * 描述：弹出框
	 * @参数 mark    "UserName"－－用户名,"Email"－－邮箱,"PhoneNumber"－－电话号码，"Binding"--解绑 
	 * @参数 titleText 标题  
	 * */
	public void showDialogPopupWindow(String mark, String titleText)
	{
		// A new popup is built on each call. mark selects which of the three edit boxes becomes
		// visible, prefilled from userInfoModel, while "Binding" shows none. Any other mark shows
		// only the title and buttons, and its confirm does nothing.
		View DialogView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_popuwindow_view,null,true);  				//加载弹出框布局
			
		TextView DialogTitle_TextView = (TextView)DialogView.findViewById(R.id.DialogTitle_TextView);									//弹出框标题
		DialogTitle_TextView.setVisibility(View.VISIBLE);
		DialogTitle_TextView.setText(titleText);
		
		final EditText Dialog_UserName_EditText = (EditText)DialogView.findViewById(R.id.Dialog_UserName_EditText);						//用户名
		final EditText Dialog_Email_EditText = (EditText)DialogView.findViewById(R.id.Dialog_Email_EditText);							//邮箱
		final EditText Dialog_PhoneNumber_EditText = (EditText)DialogView.findViewById(R.id.Dialog_PhoneNumber_EditText);					//电话
		
		if (mark.equals("UserName"))									//用户名
		{
			Dialog_UserName_EditText.setVisibility(View.VISIBLE);
			Dialog_UserName_EditText.setText(userInfoModel.Username);
		}
		else if (mark.equals("Email"))									//邮箱
		{
			Dialog_Email_EditText.setVisibility(View.VISIBLE);
			Dialog_Email_EditText.setText(userInfoModel.Email);
		}
		else if (mark.equals("PhoneNumber"))							//电话
		{
			Dialog_PhoneNumber_EditText.setVisibility(View.VISIBLE);
			Dialog_PhoneNumber_EditText.setText(userInfoModel.CellPhone);
		}
		else if (mark.equals("Binding"))								//第三方
		{
		}
		
		TextView Cancel_TextView = (TextView)DialogView.findViewById(R.id.Cancel_TextView);				//取消
		Cancel_TextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DialogPopupWindow.dismiss();
			}
		});
		
		TextView Confirm_TextView = (TextView)DialogView.findViewById(R.id.Confirm_TextView);			//确定
		Confirm_TextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The entered value is first copied into the matching screen box, because the edit
				// task reads the boxes and not the popup. The popup stays open until onPostExecute
				// dismisses it on success.
				if (mark.equals("UserName"))
				{
					// The user name is sent without any check, so empty text is uploaded as it is.
					EditMark = "UserName";
					UserName_Edit.setText(Dialog_UserName_EditText.getText().toString());
					asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
					asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				}
				else if (mark.equals("Email"))
				{
					// EditMark is set before validation. For an invalid address only a toast shows
					// and nothing is sent.
					EditMark = "Email";
					if (isEmail(Dialog_Email_EditText.getText().toString()))
					{
						Email_Edit.setText(Dialog_Email_EditText.getText().toString());
						asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
						asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
						progressDialog.show();
					}
					else
					{
						Toast.makeText(context, context.getString(R.string.app_EmailError_Tips), Toast.LENGTH_SHORT).show();
					}
				}
				else if (mark.equals("PhoneNumber"))
				{
					EditMark = "PhoneNumber";
					// Only emptiness is checked; any non-empty text, letters included, is sent as
					// the phone number.
					if (!Dialog_PhoneNumber_EditText.getText().toString().equals(""))
					{
						PhoneNumder_Edit.setText(Dialog_PhoneNumber_EditText.getText().toString());
						asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
						asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
						progressDialog.show();
					}
					else
					{
						Toast.makeText(context, context.getString(R.string.PersonalCenter_PhoneNumber_EnterTips), Toast.LENGTH_SHORT).show();
					}
				}
				else if (mark.equals("Binding"))
				{
					// The unbind sends validateThirdModel as built in onCreate and leaves EditMark
					// untouched.
					asyncTaskUnBindThirdParty = new AsyncTaskUnBindThirdParty();
					asyncTaskUnBindThirdParty.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				}
			}
		});
		
		// Focusable lets the popup's edit boxes take keyboard input, and the background drawable
		// lets outside touches dismiss it on older Android versions.
		DialogPopupWindow = new PopupWindow(DialogView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);		//创建弹出框对象
		DialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		DialogPopupWindow.setFocusable(true);
		DialogPopupWindow.setTouchable(true);
		DialogPopupWindow.setOutsideTouchable(true);
		DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Anchored to TitleText only to get a window token; Gravity.CENTER with zero offsets
		// centres the popup in the window.
		DialogPopupWindow.showAtLocation(TitleText, Gravity.CENTER, 0, 0);
		DialogPopupWindow.update();
	}
	
	/**
	 * 描述：邮箱验证
	 * @param email 邮箱字符串
	 * @return 有效：true 无效：false
	 */
	public boolean isEmail(String email)
	{
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";    
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		
		return m.matches();
	}

	/** 
	 * 描述：修改头像弹框
	 * 
	 * */
	public void SettingPopupWindow()
	{
		// Bottom sheet with camera, gallery and cancel buttons; each button dismisses it after
		// starting its intent. It starts the avatar chain that ends in onActivityResult under
		// PHOTORESOULT.
		View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_picture_popview, null, true);  				//加载弹出框布局
		Button Photograph_Button = (Button)view.findViewById(R.id.Photograph_Button);
		Button SelectImage_Button = (Button)view.findViewById(R.id.SelectImage_Button);
		Button Cancel_Button = (Button)view.findViewById(R.id.Cancel_Button);
		Photograph_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			
			{
				// The timestamp name has one-second resolution, so two captures within the same
				// second write the same file. EXTRA_OUTPUT makes the camera save the full image to
				// this file, which onActivityResult reopens for cropping.
				ImageName = "/"+getStringToday()+".jpg";
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),ImageName));    
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, PHOTOHRAPH);
				
				SelectPicturePopupWindow.dismiss();
			}
		});
		SelectImage_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The result comes back under PHOTOZOOM, with the chosen item's content Uri in
				// data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
		
				SelectPicturePopupWindow.dismiss();
			}
		});
		Cancel_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				SelectPicturePopupWindow.dismiss();
			}
		});
		
		SelectPicturePopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);		//创建弹出框对象
		SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SelectPicturePopupWindow.setFocusable(true);
		SelectPicturePopupWindow.setTouchable(true);
		SelectPicturePopupWindow.setOutsideTouchable(true);
		
		SelectPicturePopupWindow.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
		SelectPicturePopupWindow.update();

	}
	
	public static String getStringToday()
	{
		// Formats the current local time as 14 digits, year through seconds, with no separators,
		// for use as a file name.
		Date currentTime=new Date();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString=formatter.format(currentTime);
		return dateString;
	}
	
	/** 
	 * 描述：选择照片返回事件
	 * 
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result (0, equal to NONE) ignores all three request codes. The camera branch
		// runs even without a returned Intent, because its image is already in the EXTRA_OUTPUT
		// file; the gallery and crop branches need data.
		if (resultCode != NONE)
		{
			if (requestCode == PHOTOHRAPH)
			{// 拍照
				// Rebuilt from ImageName, which must still hold the name set when the camera
				// started.
				File picture = new File(Environment.getExternalStorageDirectory()+ ImageName);
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null)
			{
				if (requestCode == PHOTOZOOM)
				{// 读取相册缩放图片
					// managedQuery ties the cursor to the activity's lifecycle; the DATA column
					// gives the file path when the provider has one.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery( originalUri, proj, null, null,null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					// The file path from the media store is kept in imageUri so a successful
					// avatar save can store it in preferences; a provider without a file path
					// leaves the content Uri. The crop screen itself is fed the original content Uri.
					imageUri = path != null ? Uri.parse(path) : originalUri;
					
					startPhotoZoom(data.getData());
					
				}
				if (requestCode == PHOTORESOULT)
				{// 处理结果
					// With return-data set to true, the crop screen returns the cropped image as
					// the "data" extra, at the 100 by 100 size requested in startPhotoZoom.
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
						// The PNG Base64 string is what gets uploaded. EditMark "HeadImage" makes
						// a successful save cache imageUri, while a failed save clears Avatar
						// again.
						ImageBase64String = bitmaptoString(photo, 80);
						userInfoModel.Avatar = ImageBase64String;
						EditMark = "HeadImage";
						asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
						asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
						progressDialog.show();
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	/** 
	 * 描述：裁剪图片代码
	 * 
	 * */
	public void startPhotoZoom(Uri uri)
	{
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Extras for the system crop action: a 1:1 aspect ratio, 100 by 100 pixel output, and
		// return-data so the bitmap comes back inside the result Intent rather than in a file.
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);				// aspectX 宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);				// outputX outputY 裁剪图片宽高
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {  
		// 将Bitmap转换成字符串  
		String string = null;  
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
		// PNG is lossless, so Bitmap.compress ignores the quality value. Base64.DEFAULT then wraps
		// the encoded text with line breaks every 76 characters.
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);  
		byte[] bytes = bStream.toByteArray();  
		string = Base64.encodeToString(bytes, Base64.DEFAULT);  
		return string;  
	}  
	/** 
	 * 描述：用户名，电话  编辑
	 * 
	 * */
	class AsyncTaskEditUserInfo extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Reads the three edit boxes on the worker thread into the model fields (each popup
			// puts its value in its box first). The avatar field is left as set by the caller.
			userInfoModel.Username = UserName_Edit.getText().toString();
			userInfoModel.CellPhone = PhoneNumder_Edit.getText().toString();
			userInfoModel.Email = Email_Edit.getText().toString();
			editUserInfoDAL = new EditUserInfoDAL();

			// Returns the DAL's raw response text. onPostExecute compares it with "NetworkError"
			// and otherwise asks this DAL instance for the parsed state.
			return editUserInfoDAL.EditUserInfo(userInfoModel);
		}
		
		@Override
		protected void onPostExecute(String resultString)	//此方法在主ui线程，任务执行的结果作为此方法的参数返回
		{
			// On a network error only a toast shows; the boxes keep the edited text and the model
			// keeps the values read from them.
			if (resultString.equals("NetworkError"))	//服务器异常
			{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			else if (editUserInfoDAL.returnState() == Constant.State_0)	//交易成功
			{
				Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_SaveSucces), Toast.LENGTH_SHORT).show();
				// The success branch writes the preference key that matches EditMark, and a phone
				// change is not cached. Only the popup-driven marks dismiss DialogPopupWindow.
				// setView then shows the model again, which doInBackground filled from the boxes.
				if (EditMark.equals("HeadImage"))
				{
					globalVariablesp.edit().putString("UserHeadImage", imageUri.toString()).commit();
				}
				else if (EditMark.equals("UserName"))
				{
					globalVariablesp.edit().putString("UserName", userInfoModel.Username).commit();
					
					DialogPopupWindow.dismiss();
				}
				else if (EditMark.equals("Email"))
				{
					globalVariablesp.edit().putString("UserEmail", userInfoModel.Email).commit();
					
					DialogPopupWindow.dismiss();
				}
				else if (EditMark.equals("PhoneNumber"))
				{
					DialogPopupWindow.dismiss();
				}
				else if (EditMark.equals("UserInfo"))
				{
					globalVariablesp.edit().putString("UserName", userInfoModel.Username)
										  .putString("UserEmail", userInfoModel.Email).commit();
				}
				setView();
			}
			else if (editUserInfoDAL.returnState() == Constant.State_3800)
			{
				Toast.makeText(context, context.getResources().getString(R.string.app_State_3800), Toast.LENGTH_SHORT).show();
				// State 3800 and any other non-zero state run the same rollback. The avatar text
				// is cleared, and a changed user name or email is reloaded from the cached
				// preferences into both model and box. A "UserInfo" or "PhoneNumber" save rolls
				// nothing back.
				if (EditMark.equals("HeadImage"))
				{
					userInfoModel.Avatar = "";
				}
				if (EditMark.equals("UserName"))
				{
					userInfoModel.Username = globalVariablesp.getString("UserName", "");
					UserName_Edit.setText(userInfoModel.Username);
				}
				else if (EditMark.equals("Email"))
				{
					userInfoModel.Email = globalVariablesp.getString("UserEmail", "");
					Email_Edit.setText(userInfoModel.Email);
				}
			}
			else
			{
				Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_SaveFailure), Toast.LENGTH_SHORT).show();
				if (EditMark.equals("HeadImage"))
				{
					userInfoModel.Avatar = "";
				}
				if (EditMark.equals("UserName"))
				{
					userInfoModel.Username = globalVariablesp.getString("UserName", "");
					UserName_Edit.setText(userInfoModel.Username);
				}
				else if (EditMark.equals("Email"))
				{
					userInfoModel.Email = globalVariablesp.getString("UserEmail", "");
					Email_Edit.setText(userInfoModel.Email);
				}
			}
			// Runs on every path, so the dialog shown when the task started is closed even after
			// an error.
			progressDialog.dismiss();
		}
	}
	/** 
	 * 描述：用户信息
	 * 
	 * */
	class AsyncTaskUserInfo extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			userInfoDAL = new UserInfoDAL();

			// Sends only the token and user id held in setUserInfoModel.
			return userInfoDAL.UserInfo(setUserInfoModel);
		}
		
		@Override
		protected void onPostExecute(String resultString)	//此方法在主ui线程，任务执行的结果作为此方法的参数返回
		{
			if (resultString.equals("NetworkError"))	//服务器异常
			{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			else if (userInfoDAL.returnState() == Constant.State_0)	//交易成功
			{
				// The fetched model replaces userInfoModel entirely, so later edits start from the
				// server's values.
				userInfoModel = userInfoDAL.returnUserInfoReturnModel().UserInfo;
				globalVariablesp.edit().putString("UserHeadImage", userInfoModel.Avatar)
										  .putString("UserName", userInfoModel.Username)
										  .putString("LoginName", userInfoModel.LoginName).commit();
				// Cleared after caching so that a later save of name, phone or email sends an
				// empty avatar, unless a new crop sets one.
				userInfoModel.Avatar = "";
				setView();
			}
			else
			{
				Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_GetFailure), Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}
	/** 
	 * 描述：解除绑定第三方
	 * 
	 * */
	class AsyncTaskUnBindThirdParty extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			unBindThirdPartyDAL = new UnBindThirdPartyDAL();

			return unBindThirdPartyDAL.UnBindThirdParty(validateThirdModel);
		}
		
		@Override
		protected void onPostExecute(String resultString)	//此方法在主ui线程，任务执行的结果作为此方法的参数返回
		{
			if (resultString.equals("NetworkError"))	//服务器异常
			{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			else if (unBindThirdPartyDAL.returnState() == Constant.State_0)	//交易成功
			{
				// -1 matches the default that onCreate reads when no third-party type is stored.
				// The screen then closes and the login screen opens.
				globalVariablesp.edit().putInt("ThirdType", -1).commit();
				DialogPopupWindow.dismiss();
				finish();
				Intent intent=new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_Unbind_Failure), Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause()
	{
		// These lifecycle hooks only delegate to the superclass; nothing is saved or restored
		// here.
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
}
