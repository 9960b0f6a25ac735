/*
 * Shows the signed-in user's devices in a pull-to-refresh list and hands a picked one, or none, to
 * AddDeviceActivity through the "globalvariable" preferences. onCreate builds the request from the
 * stored UserID and Access_Token, starts AsyncGetSimpleDevicesList, then lets getView wire the
 * title bar, progress dialog and list. Each load, first or pulled, runs the DAL call off the main
 * thread and in onPostExecute replaces the contents of the shared list the adapter displays.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SybeLia.SimpleDevicesListAdapter;
import com.EvvoNix.RequestSimpleDevicesListDAL;
import com.QuavaTia.RequestSimpleDevicesListModel;
import com.QuavaTia.SimpleDeviceListModel;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * <p>
 * Description:简便添加设备-设备列表
 * </p>
 */
public class SimpleDevicesListActivity extends Activity {

	private SimpleDevicesListAdapter simpleDevicesListAdapter;
	/**
	 * Holds the rows the adapter shows; onPostExecute clears and refills this same instance
	 * instead of replacing it, so the adapter built in getView keeps seeing current data.
	 */
	public List<SimpleDeviceListModel> list;
	// ListView item选中
	private int selectPosition = -1;

	private TextView titleText;
	private ImageView rightBtn, backBtn;
	private Context mContext;
	/**
	 * Stored as AddDeviceMake: "0" when the add button is pressed, "1" when a listed device is
	 * picked along with its four fields.
	 */
	private String ClickMark = "0";

	// 加载进度框
	private ProgressDialog mProgressDialog;

	// 列表刷新异步方法
	private AsyncGetSimpleDevicesList asyncGetSimpleDeviceList;

	// 获取简便设备列表
	private RequestSimpleDevicesListModel requestSimpleDevicesListModel;
	private PullToRefreshListView simpleDeviceList;
	private RequestSimpleDevicesListDAL requestSimpleDevicesListDAL;

	// Sharedpreferences
	private SharedPreferences globalVariablesp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_deviceslist_view);
		globalVariablesp = getSharedPreferences(
				"globalvariable", MODE_PRIVATE);

		mContext = this;
		// 获取简便设备列表
		requestSimpleDevicesListModel = new RequestSimpleDevicesListModel();
		// A missing UserID becomes -1 and a missing token an empty string, and the request is
		// still sent with them.
		requestSimpleDevicesListModel.UserId = globalVariablesp.getInt(
				"UserID", -1);
		requestSimpleDevicesListModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		requestSimpleDevicesListDAL = new RequestSimpleDevicesListDAL();
		asyncGetSimpleDeviceList = new AsyncGetSimpleDevicesList();
		// Starting the load before getView works because onPostExecute runs on the main thread
		// only after onCreate returns, by which point the list, adapter, list view and dialog all
		// exist.
		asyncGetSimpleDeviceList.executeOnExecutor(
				Executors.newCachedThreadPool(), new String[] {});
		list = new ArrayList<SimpleDeviceListModel>();
		getView();

		mProgressDialog.show();
	}

	private void getView() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mContext.getResources().getString(
				R.string.app_Loding));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels whichever task the field points at, the latest one since pulls reassign
				// it; a cancelled AsyncTask skips onPostExecute, so its result never reaches the
				// list.
				asyncGetSimpleDeviceList.cancel(true);
			}
		});

		titleText = (TextView) findViewById(R.id.main_title_textview_center);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.Home_TitleRight);
		rightBtn = (ImageView) findViewById(R.id.main_title_button_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.simpledevicelist_add);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickMark = "0";
				globalVariablesp
						.edit()
						.putString("AddDeviceMake", ClickMark).commit();
				ToolsClass.startNewAcyivity(mContext, AddDeviceActivity.class);
			}
		});

		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.title_return);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDevicesListActivity.this.finish();
			}
		});

		simpleDeviceList = (PullToRefreshListView) findViewById(R.id.SimpleDevicesList);

		// Inverts whatever scrolling-while-refreshing setting the view reports at this point.
		simpleDeviceList
				.setScrollingWhileRefreshingEnabled(!simpleDeviceList
						.isScrollingWhileRefreshingEnabled());
		simpleDeviceList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		simpleDeviceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull builds a fresh task, since an AsyncTask instance can run only once.
				asyncGetSimpleDeviceList = new AsyncGetSimpleDevicesList();
				asyncGetSimpleDeviceList.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
			}
		});
		simpleDevicesListAdapter = new SimpleDevicesListAdapter(mContext, list);
		simpleDeviceList.setAdapter(simpleDevicesListAdapter);

		simpleDeviceList.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts one because the list view counts a header row at position 0
						// before the data; tapping the first device gives position 1 and reads
						// list index 0.
						selectPosition = position - 1;
						ClickMark = "1";
						// 将选中设备的数据存入SharedPreferences，供添加设备页面使用
						globalVariablesp
								.edit()
								.putString("AddDeviceMake", ClickMark)
								.putInt(
										"SimpleDeviceID",
										list.get(selectPosition).DeviceId)
								.putString(
										"SimpleDeviceName",
										list.get(selectPosition).DeviceName)
								.putString(
										"SimpleDeviceCellPhone",
										list.get(selectPosition).Phone)
								.putString(
										"SimpleDeviceSerialnumber",
										list.get(selectPosition).SerialNumber)
								.commit();
						ToolsClass.startNewAcyivity(mContext,
								AddDeviceActivity.class);
					}
				});

	}

	class AsyncGetSimpleDevicesList extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// A new DAL per run; onPostExecute reads returnState and the result model back from
			// this same field.
			requestSimpleDevicesListDAL = new RequestSimpleDevicesListDAL();
			return requestSimpleDevicesListDAL
					.getSimpleDevicesList(requestSimpleDevicesListModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// A "NetworkError" result leaves the current rows untouched and shows a toast; any
			// other result is judged by the DAL state.
			if (!"NetworkError".equals(result)) {
				// Only State_0 or State_100 fills the list from the returned Items; every other
				// state empties it so old rows do not stay on screen.
				if (requestSimpleDevicesListDAL.returnState() == Constant.State_0
						|| requestSimpleDevicesListDAL.returnState() == Constant.State_100) {
					list.clear();
					list.addAll(requestSimpleDevicesListDAL
							.returnSimpleDeviceListModel().Items);
					simpleDevicesListAdapter.updateListView(list);

				} else {
					list.clear();
					simpleDevicesListAdapter.updateListView(list);
				}
			} else {
				// Toast
				Toast.makeText(mContext, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}
			// The refresh header is closed and the dialog dismissed on every outcome, and an error
			// from onRefreshComplete is caught so the dismiss still runs.
			try {
				simpleDeviceList.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog.dismiss();
		}
	}

}
