/*
 * Lets the user add a device by serial number, or change or remove the selected device, depending
 * on the stored "AddDeviceMake" flag. onCreate fills three request models from the
 * "globalvariable" preferences, and getView wires the screen. Confirm runs the add or edit task,
 * Delete asks for confirmation before the remove task, and the scan icon opens ScanActivity, whose
 * result fills the serial field. Each task calls its DAL off the main thread, then reads the DAL's
 * state in onPostExecute: state 0 opens SimpleDevicesListActivity, a "NetworkError" result shows a
 * toast, and the spinner is dismissed after every finished run.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvvoNix.AddDeviceDAL;
import com.EvvoNix.EditDeviceInfoDAL;
import com.EvvoNix.RemoveDeviceDAL;
import com.QuavaTia.AddDeviceRequestModel;
import com.QuavaTia.EditDeviceModel;
import com.QuavaTia.RemoveDevcieModel;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class AddDeviceActivity extends Activity {
	
	private TextView titleText;
	private ImageView backBtn;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private EditText Serialnumber_EditText;
	private ImageView Serialnumber_ImageView;
	private RelativeLayout Confirm_RelativeLayout,Cancel_RelativeLayout,Delete_RelativeLayout;
	/**
	 * Request code for the scan screen; onActivityResult only handles results that come back under
	 * this value.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;	
	
	/**
	 * Preference store shared with the rest of the app; it supplies the token, user and device
	 * ids, the selected serial number and the add/edit flag.
	 */
	private SharedPreferences globalVariablesp;
	/**
	 * Add, edit and remove each keep a request model, a DAL that sends it and exposes
	 * returnState(), and the task that last ran it.
	 */
	private AddDeviceRequestModel addDeviceRequestModel;
	private AddDeviceDAL addDeviceDAL;
	private AsyncAddDevice asyncAddDevice;

	private EditDeviceModel editDeviceModel;
	private EditDeviceInfoDAL editDeviceInfoDAL;
	private AsyncEditDevice asyncEditDevice;
	
	private RemoveDevcieModel removeDevcieModel;
	private RemoveDeviceDAL removeDeviceDAL;
	private AsyncRemoveDevice asyncRemoveDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_view);
		globalVariablesp = getSharedPreferences("globalvariable", Activity.MODE_PRIVATE);
		mContext = this;
		addDeviceRequestModel = new AddDeviceRequestModel();
		editDeviceModel = new EditDeviceModel();
		removeDevcieModel = new RemoveDevcieModel();
		addDeviceDAL = new AddDeviceDAL();
		editDeviceInfoDAL = new EditDeviceInfoDAL();
		removeDeviceDAL = new RemoveDeviceDAL();
		// Missing keys give an empty token and -1 ids, and these are sent as they are. The removal
		// DeviceId is fixed here, when the screen opens.
		addDeviceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		addDeviceRequestModel.UserId = globalVariablesp.getInt("UserID", -1);
		editDeviceModel.Token = globalVariablesp.getString("Access_Token", "");
		editDeviceModel.UserId = globalVariablesp.getInt("UserID", -1);
		removeDevcieModel.UserId = globalVariablesp.getInt("UserID", -1);
		removeDevcieModel.DeviceId = globalVariablesp.getInt("SimpleDeviceID", -1);
		removeDevcieModel.Token = globalVariablesp.getString("Access_Token", "");
		asyncAddDevice = new AsyncAddDevice();
		getView();
	}
	
	private void getView() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.app_Loding));
		mProgressDialog.setCancelable(true); //物理按钮取消进度条
		// Back cancels the spinner, but this listener is empty, so the running task keeps going
		// and its onPostExecute can still navigate or show a toast afterwards.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		//title
		titleText = (TextView) findViewById(R.id.main_title_textview_center);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.AddDevice_EditTitleText);
		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.title_return);
		// Back and Cancel both close the screen without sending anything.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Serialnumber_EditText = (EditText)findViewById(R.id.Serialnumber_EditText);
		// When "AddDeviceMake" is "0" (add) the field starts empty; any other value, including a
		// missing key, prefills the stored serial number of the selected device.
		if(globalVariablesp.getString("AddDeviceMake", "").equals("0"))
			Serialnumber_EditText.setText("");
		else
			Serialnumber_EditText.setText(globalVariablesp.getString("SimpleDeviceSerialnumber", ""));
		Serialnumber_ImageView = (ImageView)findViewById(R.id.Serialnumber_ImageView);
		Serialnumber_ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanned text comes back through onActivityResult under
				// SCANNIN_GREQUEST_CODE.
				Intent intent = new Intent();
				intent.setClass(AddDeviceActivity.this,ScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		
		Confirm_RelativeLayout = (RelativeLayout)findViewById(R.id.Confirm_RelativeLayout);
		Confirm_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read again on each tap, so the add-or-edit choice follows the stored
				// value at that moment.
				if(globalVariablesp.getString("AddDeviceMake", "").equals("0"))
				{
					// A fresh task object is built for every run because an AsyncTask can be
					// executed only once.
					asyncAddDevice = new AsyncAddDevice();
					// Running on a new cached thread pool keeps this task from queuing behind
					// other AsyncTasks on the default serial executor.
					asyncAddDevice.executeOnExecutor(Executors.newCachedThreadPool(), "");	
					mProgressDialog.show();
				}
				else
				{
					asyncEditDevice = new AsyncEditDevice();
					asyncEditDevice.executeOnExecutor(Executors.newCachedThreadPool(), "");	
					mProgressDialog.show();
				}
			}
		});
		Cancel_RelativeLayout = (RelativeLayout)findViewById(R.id.Cancel_RelativeLayout);
		Cancel_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Delete_RelativeLayout = (RelativeLayout)findViewById(R.id.Delete_RelativeLayout);
		// Delete is offered only when an existing device is being edited, not when adding.
		if(globalVariablesp.getString("AddDeviceMake", "").equals("0"))
			Delete_RelativeLayout.setVisibility(View.GONE);
		else
			Delete_RelativeLayout.setVisibility(View.VISIBLE);
		Delete_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan or any other result code leaves the field unchanged, and the extras
			// are read only on RESULT_OK.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				Serialnumber_EditText.setText(bundle.getString("ScanResult"));
			}
			break;
		}
	
	}
	
	
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.AddDevice_DeleteTips));
		builder.setNegativeButton(mContext.getResources().getString(R.string.app_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(mContext.getResources().getString(R.string.app_Confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removal sends the DeviceId read in onCreate, not the serial number shown in the
				// field.
				asyncRemoveDevice = new AsyncRemoveDevice();
				asyncRemoveDevice.executeOnExecutor(Executors.newCachedThreadPool(), "");
				mProgressDialog.show();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	class AsyncAddDevice extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The field is read when the task runs and sent untrimmed, so an empty field goes out
			// as an empty serial number.
			addDeviceRequestModel.SerialNumber = Serialnumber_EditText.getText().toString();	
			// The returned string only separates "NetworkError" from a reply; the outcome comes
			// from the DAL's state, which onPostExecute reads through returnState().
			return addDeviceDAL.AddDevice(addDeviceRequestModel);
		}
		@Override
		protected void onPostExecute(String result) {
			// A non-NetworkError result with a nonzero state other than 1103 shows no message and
			// just closes the spinner, so the user stays on this screen.
			if(!result.equals("NetworkError"))
			{
				// Only State_0 leaves this screen; State_1103 gets its own message.
				if(addDeviceDAL.returnState() == Constant.State_0)
				{		
					ToolsClass.startNewAcyivity(mContext, SimpleDevicesListActivity.class);	
				}
				else if(addDeviceDAL.returnState() == Constant.State_1103)
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.app_State_1103), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}	
			mProgressDialog.dismiss();
		}
	}

	
	class AsyncEditDevice extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// UserId and the old serial are re-read at send time. The old serial comes from the
			// stored selection and the new one from the field, so saving unchanged text sends two
			// equal values.
			editDeviceModel.UserId = globalVariablesp.getInt("UserID", -1);
			editDeviceModel.OldSerialNumber = globalVariablesp.getString("SimpleDeviceSerialnumber", "");
			editDeviceModel.NewSerialNumber = Serialnumber_EditText.getText().toString();
			Log.i("EditDeviceImei", "UserID=" + globalVariablesp.getInt("UserID", -1) + ",OldSerialNumber=" + globalVariablesp.getString("SimpleDeviceSerialnumber", "") + ",NewSerialNumber=" + Serialnumber_EditText.getText().toString());
			return editDeviceInfoDAL.EditDeviceInfo(editDeviceModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("NetworkError"))
			{
				// Unlike add, no state other than 0 gets a message here; the spinner closes and
				// the screen stays.
				if (editDeviceInfoDAL.returnState() == Constant.State_0) {
					ToolsClass.startNewAcyivity(mContext, SimpleDevicesListActivity.class);		
				}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}	
			mProgressDialog.dismiss();
		}
	}
	
	class AsyncRemoveDevice extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return removeDeviceDAL.Remove(removeDevcieModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("NetworkError"))
			{
				// On success the device list opens; any other state leaves the user here with no
				// message.
				if (removeDeviceDAL.returnState() == Constant.State_0) {
					ToolsClass.startNewAcyivity(mContext, SimpleDevicesListActivity.class);	
				}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}	
			mProgressDialog.dismiss();
		}
	}
	
}
