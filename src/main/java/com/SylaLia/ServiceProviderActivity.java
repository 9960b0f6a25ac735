/*
 * Shows the service provider's details. onCreate reads the login type and access token from the
 * "globalvariable" preferences. It picks the request id from FirstID for user logins and from
 * DeviceID for any other type, then starts AsyncServiceProvider. The task calls
 * ServiceProviderDAL.ServiceProvider with that request model. On state 0, it fills the name,
 * contacts, phone and address views. The app's version name is shown locally, and tapping the
 * underlined contacts text opens a web page.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvvoNix.ServiceProviderDAL;
import com.QuavaTia.ServiceProviderModel;
import com.QuavaTia.SetServiceProviderModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

/**
 * 服务商界面
 */
public class ServiceProviderActivity extends SwipeBackActivity {
	private Context context; 
	private ServiceProviderDAL serviceProviderDAL; 
	/**
	 * Request model filled once in onCreate and read later by the background task.
	 */
	private SetServiceProviderModel setServiceProviderModel;
	private ServiceProviderModel serviceProviderModel;
	private SharedPreferences GlobalVariable;
	private AsyncServiceProvider asyncServiceProvider;
	
	/* 返回 */
	private ImageView main_title_button_left;
	/* 标题 */
	private MyTextViw main_title_textview_center; 
	private Dialog progressDialog;
	
	/* 服务商主要信息 */
	private MyTextViw ServiceProvider_Version;
	private MyTextViw ServiceProvider_Name;
	private MyTextViw ServiceProvider_Contacts;
	private MyTextViw ServiceProvider_Phone;
	private MyTextViw ServiceProvider_Address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceprovider_view);
		context = this;
		GlobalVariable = context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);  
		setServiceProviderModel = new SetServiceProviderModel();
  		serviceProviderDAL = new ServiceProviderDAL();
  		asyncServiceProvider = new AsyncServiceProvider();
  		serviceProviderModel = new ServiceProviderModel();
  		// A missing LoginType reads as -1, and a missing token reads as an empty string.
  		setServiceProviderModel.LoginType = GlobalVariable.getInt("LoginType", -1);
  		setServiceProviderModel.Token = GlobalVariable.getString("Access_Token", "");
  		// Any type other than a user login, including the missing value -1, takes the DeviceID
  		// branch; both ids default to 0.
  		if (GlobalVariable.getInt("LoginType", -1) == Constant.LoginType_User) {
  			setServiceProviderModel.Id = GlobalVariable.getInt("FirstID", 0);
  		}else {
  			setServiceProviderModel.Id = GlobalVariable.getInt("DeviceID", 0);
		}
		// Must come before the task starts, because onPostExecute writes into the views and
		// dismisses the dialog that getView creates.
		getView(); 
		asyncServiceProvider = new AsyncServiceProvider();
		// Runs on a newly created cached thread pool instead of AsyncTask's default executor.
		asyncServiceProvider.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
		progressDialog.show();
	}

	private void getView(){
		progressDialog =new ToolsClass().createLoadingDialog(context, 
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// Cancelling only closes the dialog; the task keeps running, and its onPostExecute still
		// fills the views.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		progressDialog.show();
		
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE); 
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_center = (MyTextViw) findViewById(R.id.main_title_textview_center);
		main_title_textview_center.setText(context.getResources().getString(R.string.LeftMenu_ServiceProvider));
		main_title_textview_center.setVisibility(View.VISIBLE); 
		
		ServiceProvider_Version = (MyTextViw) findViewById(R.id.ServiceProvider_Version);
		ServiceProvider_Name = (MyTextViw) findViewById(R.id.ServiceProvider_Name);
		ServiceProvider_Contacts = (MyTextViw) findViewById(R.id.ServiceProvider_Contacts);
		// Underlines the contacts text to mark it as tappable.
		ServiceProvider_Contacts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		ServiceProvider_Contacts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a fixed web address in whatever app handles ACTION_VIEW.
				Uri uri = Uri
						.parse("https://store.example/category.htm");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		ServiceProvider_Phone = (MyTextViw) findViewById(R.id.ServiceProvider_Phone);
		ServiceProvider_Address = (MyTextViw) findViewById(R.id.ServiceProvider_Address);
		
		// Version comes from the installed app, so it shows even when the request fails.
		ServiceProvider_Version.setText(new ToolsClass().getVersionName(context));
		
	}
	
	/**
	 * Fetches the provider details off the UI thread and applies them on the UI thread.
	 */
	class AsyncServiceProvider extends AsyncTask<Integer, String, String>{

		@Override
		protected String doInBackground(Integer... params) {
			// Replaces the instance made in onCreate; onPostExecute reads the state and model from
			// this one.
			serviceProviderDAL = new ServiceProviderDAL();
			return serviceProviderDAL.ServiceProvider(setServiceProviderModel);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A non-zero state leaves the detail fields unchanged with no message; only
			// "NetworkError" shows a toast.
			if (!result.equals("NetworkError")) {
				if (serviceProviderDAL.returnState() == Constant.State_0) {
					serviceProviderModel = serviceProviderDAL.returnServiceProviderModel();
					ServiceProvider_Name.setText(serviceProviderModel.FirstName);
					ServiceProvider_Contacts.setText(serviceProviderModel.Username);
					ServiceProvider_Phone.setText(serviceProviderModel.CellPhone);
					ServiceProvider_Address.setText(serviceProviderModel.Address);
				}
			}else {
				Toast.makeText(context, 
						context.getResources().getString(R.string.app_NetworkError), 
						Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so the loading dialog always closes once a result arrives.
			progressDialog.dismiss();
		}
		
	}
	
}
