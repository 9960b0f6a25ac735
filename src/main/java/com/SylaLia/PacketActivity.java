/*
 * Lists user accounts and, on a tap, makes the tapped one the current account before opening
 * MainSlidingMenuActivity. When the intent's "PacketFrom" extra is "DeviceListHostFragment", the
 * list holds one entry built from the "First" preferences. Otherwise the sub users of the
 * "PacketID" user are fetched in the background behind a cancelable loading dialog. Both paths
 * fill subUsersModelList, the list the adapter was given, and each change to it is followed by
 * notifyDataSetChanged.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.SybeLia.PacketAdapter;
import com.EvvoNix.SubUsersDAL;
import com.QuavaTia.SetSubUsersModel;
import com.QuavaTia.SubUsersModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PacketActivity extends Activity{
	private Context context;
	private SharedPreferences globalVariablesp;
	private MyTextViw TitleText;
	private AsyncSubUsers asyncSubUsers;
	private SubUsersDAL subUsersDAL;
	private SetSubUsersModel setSubUsersModel;
	private ImageView BackImageView;
	private ListView Packet_ListView;
	private List<SubUsersModel> subUsersModelList;
	private PacketAdapter packetAdapter;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		subUsersDAL = new SubUsersDAL();
		setSubUsersModel = new SetSubUsersModel();
		asyncSubUsers = new AsyncSubUsers();
		subUsersModelList = new ArrayList<SubUsersModel>();
		// Missing values fall back to -1 for the user id and an empty token.
		setSubUsersModel.UserId = globalVariablesp.getInt("PacketID", -1);
		setSubUsersModel.Token = globalVariablesp.getString("Access_Token","");
		// Must run before the branch below, which uses packetAdapter, TitleText and progressDialog
		// created here.
		getView();
		// Requires the launching intent to carry extras.
		if ("DeviceListHostFragment".equals(getIntent().getExtras().getString("PacketFrom")))
		{
			SubUsersModel subUsersModel = new SubUsersModel();
			subUsersModel.UserId = globalVariablesp.getInt("FirstID", -1);
			subUsersModel.Name = globalVariablesp.getString("FirstName", "");
			subUsersModel.AccessToken = globalVariablesp.getString("FirstAccess_Token", "");
			// This entry is built locally with SubUsersCount fixed at 1, and no request is sent.
			subUsersModel.SubUsersCount = 1;
			subUsersModel.UserType = globalVariablesp.getInt("FirstUserType",-1);
			subUsersModelList.add(subUsersModel);
			packetAdapter.notifyDataSetChanged();
			TitleText.setText(context.getResources().getString(R.string.Packet_FirstTitle));
		}
		else
		{
			TitleText.setText(context.getResources().getString(R.string.Packet_Title));
			// Replaces the task created earlier; the dialog's cancel listener reads this field
			// when it fires, so it cancels this task.
			asyncSubUsers = new AsyncSubUsers();
			asyncSubUsers.executeOnExecutor(Executors.newCachedThreadPool());
			progressDialog.show();
		}
	}
	private void getView() 
	{
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		// Cancelling the dialog cancels the task, and a cancelled AsyncTask skips onPostExecute,
		// so the list stays empty.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				asyncSubUsers.cancel(true);
			}
		});
		BackImageView = (ImageView) this.findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		TitleText = (MyTextViw) this.findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		Packet_ListView = (ListView) this.findViewById(R.id.Packet_ListView);
		packetAdapter = new PacketAdapter(context, subUsersModelList);
		Packet_ListView.setAdapter(packetAdapter);
		Packet_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) 
			{
				Log.i("PacketActivity", "UserID="+subUsersModelList.get(position).UserId);
				// Push is stopped before the stored account changes and set up again afterwards;
				// commit writes synchronously, so the new values are stored before
				// MainSlidingMenuActivity starts.
				SysApplication.getInstance().stopJPush();
					globalVariablesp.edit().putInt("UserID", subUsersModelList.get(position).UserId)
							.putString("UserName", subUsersModelList.get(position).Name)
							.putInt("UserType", subUsersModelList.get(position).UserType)
							.putString("Access_Token", subUsersModelList.get(position).AccessToken)
							.putString("From", "Packet")
							.commit();
					Intent intent = new Intent(context, MainSlidingMenuActivity.class);
					startActivity(intent);
					SysApplication.getInstance().setPush();

			}
			
		});
	}
	class AsyncSubUsers extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			subUsersDAL = new SubUsersDAL();
			return subUsersDAL.SubUsers(setSubUsersModel);
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// On "NetworkError" a toast is shown; a state other than State_0 adds nothing and
			// shows nothing, and addAll appends to any entries already present.
			if(!"NetworkError".equals(result))
			{
				if(subUsersDAL.returnState()==Constant.State_0)
				{
					subUsersModelList.addAll(subUsersDAL.returnReturnSubUsersModel().Items);
					packetAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			// Runs on every outcome that reaches onPostExecute.
			progressDialog.dismiss();
		}
	}
}
