/*
 * Lists the geofences of the device stored under DeviceID, and opens GeoFenceEditActivity to add
 * or edit one. onResume rebuilds the request from preferences and runs AsyncTaskGeofenceList every
 * time the screen comes to the front, so returning from the editor reloads the list. The task's
 * result refills the list object the adapter also holds. A network failure keeps the old rows and
 * shows a toast. Any other reply clears them and adds the returned items only when the state is
 * State_0.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.EvvoNix.GeofenceListDAL;
import com.NorroRen.MyTextViw;
import com.QuavaTia.GeoFenceModel;
import com.QuavaTia.GeofenceListRequestModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.SybeLia.GeoFenceListAdapter;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 电子围栏列表: 当前设备(DeviceID)的围栏, 点击编辑, "+"新增。
 */
public class GeoFenceListActivity extends SwipeBackActivity {

	private Context context;
	private SharedPreferences globalVariablesp;
	private ImageView BackImageView;// 表头
	private MyTextViw TitleText;// 表头
	private ImageView AddImageView;// 新增围栏
	private ListView GeoFence_ListView;
	private GeoFenceListAdapter geoFenceListAdapter;
	/**
	 * The same list object the adapter was built with and that item clicks index into. It is
	 * cleared and refilled in place rather than replaced, so the adapter and the click handler
	 * keep seeing the current rows.
	 */
	private List<GeoFenceModel> list;
	private Dialog progressDialog;
	private AsyncTaskGeofenceList asyncTaskGeofenceList;
	private GeofenceListDAL geofenceListDAL;
	private GeofenceListRequestModel geofenceListRequestModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofence_list_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		list = new ArrayList<GeoFenceModel>();
		getView();
	}

	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The task field is set in onResume before the dialog is shown, so back on the
				// dialog cancels the load in progress.
				asyncTaskGeofenceList.cancel(true);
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
		TitleText.setText(context.getResources().getString(R.string.Geofence_Title));

		// 新增围栏: the editor needs a model also for "Add"
		AddImageView = (ImageView) findViewById(R.id.main_title_button_right);
		AddImageView.setBackgroundResource(R.drawable.simpledevicelist_add);
		AddImageView.setVisibility(View.VISIBLE);
		AddImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGeoFenceEdit("Add", new GeoFenceModel());
			}
		});

		GeoFence_ListView = (ListView) findViewById(R.id.GeoFence_ListView);
		geoFenceListAdapter = new GeoFenceListAdapter(context, list);
		GeoFence_ListView.setAdapter(geoFenceListAdapter);
		GeoFence_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter was given.
				startGeoFenceEdit("Edit", list.get(position));
			}
		});
	}

	/**
	 * FromMark tells the editor which mode to use. The model travels as an Intent extra, so
	 * GeoFenceModel has to be a type putExtra accepts.
	 */
	private void startGeoFenceEdit(String FromMark, GeoFenceModel geoFenceModel) {
		Intent intent = new Intent(context, GeoFenceEditActivity.class);
		intent.putExtra("FromMark", FromMark);
		intent.putExtra("GeoFenceModel", geoFenceModel);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到页面重新加载(编辑页保存或删除后会自行关闭)
		geofenceListRequestModel = new GeofenceListRequestModel();
		geofenceListRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		geofenceListRequestModel.MapType = Constant.MapType;
		geofenceListRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		// Started on every resume, including the first one after onCreate, which is why onCreate
		// does not load anything itself.
		asyncTaskGeofenceList = new AsyncTaskGeofenceList();
		asyncTaskGeofenceList.executeOnExecutor(Executors.newCachedThreadPool(),
				new Integer[0]);
		progressDialog.show();
	}

	class AsyncTaskGeofenceList extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			geofenceListDAL = new GeofenceListDAL();
			return geofenceListDAL.GeofenceList(geofenceListRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (!"NetworkError".equals(result)) {
				// A reply with a state other than State_0 still empties the list, so a refused
				// request shows no rows instead of stale ones.
				list.clear();
				if (geofenceListDAL.returnState() == Constant.State_0) {
					list.addAll(geofenceListDAL.returnGeofenceListReturnModel().Items);
				}
				geoFenceListAdapter.updateListView(list);
			} else {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
