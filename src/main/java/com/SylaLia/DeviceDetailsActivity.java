/*
 * Shows one tracked device's details and lets the user edit its contact fields and avatar.
 * onCreate reads the device id and access token from the "globalvariable" preferences, builds the
 * views in getView, then starts AsyncGetDeviceInfoDAL, whose result fills the screen through
 * setView. The right title button sends the edited name, contact, phone and avatar through
 * AsyncEditDeviceDAL. The avatar comes from the camera or the gallery, then a crop activity
 * returns a 100×100 bitmap in onActivityResult, and that bitmap is Base64-encoded into
 * ImageBase64String for the next save. The preferences are shared with other screens: "Status" and
 * "MessageCount" are read here, and "AlarmListFromMark" is written here.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.EvvoNix.EditDeviceDAL;
import com.EvvoNix.GetDeviceInfoDAL;
import com.QuavaTia.GetDeviceInfoReturnModel;
import com.QuavaTia.SetDeviceInfoModel;
import com.QuavaTia.SetEditDeviceModel;
import com.NorroRen.MyTextViw;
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

import net.tsz.afinal.FinalBitmap;

public class DeviceDetailsActivity extends SwipeBackActivity {

	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private ImageView main_title_button_Right;// 右边按钮
	private Dialog progressDialog;
	private Context context;
	private SharedPreferences globalVariablesp;
	private GetDeviceInfoDAL getDeviceInfoDAL;
	private AsyncGetDeviceInfoDAL asyncGetDeviceInfoDAL;
	private SetDeviceInfoModel setDeviceInfoModel;
	private GetDeviceInfoReturnModel getDeviceInfoReturnModel;
	// 获取控件
	private MyTextViw Devicedetails_CarNo, Devicedetails_Time,
			Devicedetails_Status, Imei_MyTextViw, Model_MyTextViw,
			StartData_MyTextViw, EndData_MyTextViw;
	private EditText Linkman_EditText, Phone_EditText;
	private LinearLayout Tracking_LinearLayout, History_LinearLayout,
			Fence_LinearLayout, Alarm_LinearLayout, Setting_LinearLayout;
	private ImageView AlarmLogo_ImageView;
	/**
	 * Set when the alarm row is tapped; setView then shows the plain alarm icon even if
	 * "MessageCount" is not "0".
	 */
	private Boolean isPressed = false;
	private EditDeviceDAL editDeviceDAL;
	private SetEditDeviceModel setEditDeviceModel;
	private FinalBitmap finalBitmap;
	private AsyncEditDeviceDAL asyncEditDeviceDAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.devicedetails_view); // 设置activity所要加载的布局
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		setDeviceInfoModel = new SetDeviceInfoModel();
		// A missing "DeviceID" key gives id 0 and a missing token gives an empty string; both are
		// sent to the fetch unchanged.
		setDeviceInfoModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
		setDeviceInfoModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		getDeviceInfoDAL = new GetDeviceInfoDAL();
		asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
		getDeviceInfoReturnModel = new GetDeviceInfoReturnModel();
		setEditDeviceModel = new SetEditDeviceModel();
		editDeviceDAL = new EditDeviceDAL();
		asyncEditDeviceDAL = new AsyncEditDeviceDAL();
		finalBitmap = FinalBitmap.create(context);
		// Any failure while setting the placeholder images is swallowed, so loading continues with
		// FinalBitmap's defaults.
		try {
			finalBitmap
					.configLoadingImage(R.drawable.app_defult_headimage);
			finalBitmap
					.configLoadfailImage(R.drawable.app_defult_headimage);
		} catch (Exception e) {
		}

		// Must run before the fetch and the show() below, because it creates progressDialog and
		// wires its cancel listener.
		getView();

		// 异步获取数据
		asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
		// Each run gets a new cached thread pool. The field was reassigned just above, so the
		// cancel listener cancels this task and not the one built earlier.
		asyncGetDeviceInfoDAL.executeOnExecutor(
				Executors.newCachedThreadPool(), new Integer[] {});
		progressDialog.show();
	}

	/**
	 * 获取View事件
	 * */
	private void getView() {

		ToolsClass toolsClass = new ToolsClass();
		progressDialog = toolsClass.createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		// Back or an outside tap cancels the dialog, which also cancels the fetch, so
		// onPostExecute never runs and setView never fills the fields.
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Reads the field at cancel time, so it targets whichever fetch task is
						// current then.
						asyncGetDeviceInfoDAL.cancel(true);
					}
				});

		// 标题栏
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceDetailsActivity.this.finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_button_Right = (ImageView) findViewById(R.id.main_title_button_Right);
		main_title_button_Right.setBackgroundResource(R.drawable.app_tick);
		main_title_button_Right.setVisibility(View.VISIBLE);
		// Each tap builds a fresh request from what is on screen now. The name is the title text
		// that setView filled from Item.Name.
		main_title_button_Right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditDeviceModel = new SetEditDeviceModel();
				setEditDeviceModel.DeviceId = globalVariablesp.getInt(
						"DeviceID", 0);
				setEditDeviceModel.DeviceName = main_title_textview_left
						.getText().toString();
				setEditDeviceModel.Contact = Linkman_EditText.getText()
						.toString();
				setEditDeviceModel.ContactPhone = Phone_EditText.getText()
						.toString();
				// Stays an empty string until a cropped picture has been returned in
				// onActivityResult.
				setEditDeviceModel.Avatar = ImageBase64String;
				setEditDeviceModel.Token = globalVariablesp.getString(
						"Access_Token", "");

				asyncEditDeviceDAL = new AsyncEditDeviceDAL();
				asyncEditDeviceDAL.executeOnExecutor(
						Executors.newCachedThreadPool(), new Integer[] {});
			}
		});

		Devicedetails_CarNo = (MyTextViw) findViewById(R.id.Devicedetails_CarNo);
		Devicedetails_Time = (MyTextViw) findViewById(R.id.Devicedetails_Time);
		Devicedetails_Status = (MyTextViw) findViewById(R.id.Devicedetails_Status);
		Linkman_EditText = (EditText) findViewById(R.id.Linkman_EditText);
		Phone_EditText = (EditText) findViewById(R.id.Phone_EditText);
		Imei_MyTextViw = (MyTextViw) findViewById(R.id.Imei_MyTextViw);
		Model_MyTextViw = (MyTextViw) findViewById(R.id.Model_MyTextViw);
		StartData_MyTextViw = (MyTextViw) findViewById(R.id.StartData_MyTextViw);
		EndData_MyTextViw = (MyTextViw) findViewById(R.id.EndData_MyTextViw);
		Tracking_LinearLayout = (LinearLayout) findViewById(R.id.Tracking_LinearLayout);
		Tracking_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});
		History_LinearLayout = (LinearLayout) findViewById(R.id.History_LinearLayout);
		History_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});
		Fence_LinearLayout = (LinearLayout) findViewById(R.id.Fence_LinearLayout);
		Fence_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context,
						GeoFenceListActivity.class);
			}
		});
		Alarm_LinearLayout = (LinearLayout) findViewById(R.id.Alarm_LinearLayout);
		AlarmLogo_ImageView = (ImageView) findViewById(R.id.AlarmLogo_ImageView);

		Alarm_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPressed = true;
				
				// Tells the exception list which screen opened it; commit() writes the value
				// before the next activity starts.
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				
				ToolsClass
						.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
		Setting_LinearLayout = (LinearLayout) findViewById(R.id.Setting_LinearLayout);
		Setting_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context,
						HtmlCommandListActivity.class);
			}
		});
	}

	/**
	 * 给View设置内容
	 * */
	private void setView() {
		// Only called after a successful fetch, so getDeviceInfoReturnModel.Item holds server data
		// here.
		main_title_textview_left.setText(getDeviceInfoReturnModel.Item.Name);
		finalBitmap.clearDiskCache();
		Devicedetails_CarNo.setText(getDeviceInfoReturnModel.Item.CarNum);
		Devicedetails_Time.setText(getDeviceInfoReturnModel.Item.CreateTime);

		// The status comes from shared preferences, not from the fetched item. Values 0–4 pick a
		// label; any other value, including the default -1, leaves the text as it was.
		if (globalVariablesp.getInt("Status", -1) == 0) {
			Devicedetails_Status.setText(context.getResources().getString(
					R.string.Home_Status0));
		} else if (globalVariablesp.getInt("Status", -1) == 1) {
			Devicedetails_Status.setText(context.getResources().getString(
					R.string.Home_Status1));
		} else if (globalVariablesp.getInt("Status", -1) == 2) {
			Devicedetails_Status.setText(context.getResources().getString(
					R.string.Home_Status2));
		} else if (globalVariablesp.getInt("Status", -1) == 3) {
			Devicedetails_Status.setText(context.getResources().getString(
					R.string.Home_Status3));
		} else if (globalVariablesp.getInt("Status", -1) == 4) {
			Devicedetails_Status.setText(context.getResources().getString(
					R.string.Home_Status4));
		}
		// A count of "0" always gives the quiet icon. Any other value, including a missing key
		// read as "", gives the active icon unless the alarm row was tapped first.
		if (globalVariablesp.getString("MessageCount", "").equals("0")) {
			AlarmLogo_ImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.home_alarm_0));
		} else {
			if (isPressed) {
				AlarmLogo_ImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_alarm_0));
			} else {
				AlarmLogo_ImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.home_alarm));
			}
		}
		Linkman_EditText.setText(getDeviceInfoReturnModel.Item.CarUsername);
		Phone_EditText.setText(getDeviceInfoReturnModel.Item.CellPhone);
		Imei_MyTextViw.setText(getDeviceInfoReturnModel.Item.Sn);
		Model_MyTextViw.setText(getDeviceInfoReturnModel.Item.ModelName);
		StartData_MyTextViw.setText(getDeviceInfoReturnModel.Item.CreateTime);
		EndData_MyTextViw.setText(getDeviceInfoReturnModel.Item.ExpireTime);
	}

	/**
	 * Runs GetDeviceInfo off the main thread using setDeviceInfoModel, then applies the result on
	 * the main thread.
	 */
	class AsyncGetDeviceInfoDAL extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... arg0) {
			getDeviceInfoDAL = new GetDeviceInfoDAL();
			return getDeviceInfoDAL.GetDeviceInfo(setDeviceInfoModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the literal "NetworkError" shows a toast. Any other result fills the view only
			// when returnState() equals Constant.State_0, and otherwise nothing is shown.
			if (!result.equals("NetworkError")) {
				if (getDeviceInfoDAL.returnState() == Constant.State_0) {
					getDeviceInfoReturnModel = getDeviceInfoDAL
							.returnGetDeviceInfoReturnModel();
					setView();
				}
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			// Dismissed on every outcome that reaches onPostExecute, so the loading dialog never
			// stays up after a finished fetch.
			progressDialog.dismiss();
		}
	}

	/**
	 * Request codes for startActivityForResult. NONE is also compared against resultCode, where 0
	 * is Android's cancelled result.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	public void SettingPopupWindow() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View pupview = layoutInflater.inflate(
				R.layout.select_picture_popview, null, true);

		Button Photograph_Button = (Button) pupview
				.findViewById(R.id.Photograph_Button);
		Button SelectImage_Button = (Button) pupview
				.findViewById(R.id.SelectImage_Button);
		Button Cancel_Button = (Button) pupview
				.findViewById(R.id.Cancel_Button);

		// 拍照
		Photograph_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a name such as "/" plus a 14-digit timestamp plus ".jpg".
				// onActivityResult appends it straight to the storage directory path, so the
				// leading slash is needed there.
				ImageName = "/" + getStringToday() + ".jpg";
				imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), ImageName));
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, PHOTOHRAPH);
				SelectPicturePopupWindow.dismiss();
			}
		});
		// 从图库中选择
		SelectImage_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery results come back as PHOTOZOOM and carry the picked image's content URI
				// in data.
				Intent intent = new Intent(Intent.ACTION_PICK,
						null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
				SelectPicturePopupWindow.dismiss();
			}
		});
		// 取消
		Cancel_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicturePopupWindow.dismiss();
			}
		});

		// 创建PopupWindow对象，指定宽度和高度
		SelectPicturePopupWindow = new PopupWindow(pupview,
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置背景
		SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以获取焦点
		SelectPicturePopupWindow.setFocusable(true);
		// 设置弹出框可触摸
		SelectPicturePopupWindow.setTouchable(true);
		// 能够点击popupwinfow外部隐藏自己
		SelectPicturePopupWindow.setOutsideTouchable(true);
		// 显示PopupWindow
		SelectPicturePopupWindow.showAtLocation(main_title_textview_left,
				Gravity.BOTTOM, 0, 0);
		// Shows the menu at the bottom of the screen, anchored to the title view. Any of the three
		// buttons dismisses it.
		SelectPicturePopupWindow.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop (result code 0) is ignored entirely.
		if (resultCode != NONE) {
			// Camera output goes to the file named by ImageName, so this branch needs no intent
			// data and runs before the null check below.
			if (requestCode == PHOTOHRAPH) {
				// 拍照得到的图片文件
				File picture = new File(Environment
						.getExternalStorageDirectory() + ImageName);
				startPhotoZoom(Uri.fromFile(picture));
			}

			// The camera step can return null data when EXTRA_OUTPUT is set, so this return ends
			// handling after the crop has been started.
			if (data == null)
				return;

			if (requestCode == PHOTOZOOM) {
				Uri originalUri = data.getData(); // 获得图片的uri

				// Asks the media provider for the picked image's file path, with managedQuery
				// tying the cursor to this activity.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// A provider without a file path for the picture leaves its content URI.
				imageUri = path != null ? Uri.parse(path) : originalUri;
				// Crop is started from the URI the gallery returned, not from imageUri.
				startPhotoZoom(data.getData());
			}

			// The crop returns its bitmap in the "data" extra because startPhotoZoom set
			// "return-data"; with no extras the avatar is left unchanged.
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// get bitmap
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream); // (0,
																			// 100)压缩文件
					new ByteArrayInputStream(stream.toByteArray());
					// Replaces the avatar string that the next tick tap will upload.
					ImageBase64String = bitmaptoString(photo, 80);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the image to a crop activity with a 1:1 aspect and a 100×100 output, and expects the
	 * bitmap back under request code PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// The small 100×100 size keeps the returned bitmap inside the result intent.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Compresses the bitmap and returns its bytes as Base64 text. With Base64.DEFAULT, line breaks
	 * appear every 76 output characters.
	 */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value here; the 80 passed by the caller
		// does not change the bytes.
		bitmap.compress(CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	private File picture;
	private Uri imageUri;
	/**
	 * Set only by the camera button. onActivityResult reads it later to find the photo file, so
	 * the picture step must run before the result returns.
	 */
	private String ImageName = "";

	/**
	 * Formats the current local time to the second as yyyyMMddHHmmss. Two calls in the same second
	 * give the same name, so a second photo in that second reuses the file.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Empty until a crop succeeds; whatever it holds is sent as Avatar.
	 */
	private String ImageBase64String = "";
	private PopupWindow SelectPicturePopupWindow;

	/**
	 * Saves the edited device fields off the main thread and reports the outcome with a toast. It
	 * shows no progress dialog.
	 */
	class AsyncEditDeviceDAL extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... arg0) {
			editDeviceDAL = new EditDeviceDAL();
			// Reads setEditDeviceModel when the task runs, which the tick handler replaced just
			// before starting it.
			return editDeviceDAL.EditDevice(setEditDeviceModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("NetworkError")) {
				// On State_0 the server's message is shown. A non-zero state with a non-network
				// result shows nothing.
				if (editDeviceDAL.returnState() == Constant.State_0) {
					Toast.makeText(context, editDeviceDAL.returnMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
