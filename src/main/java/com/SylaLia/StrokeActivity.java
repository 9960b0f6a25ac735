/*
 * Lists one day's OBD trips for the device stored under DeviceID, lets the user pick another day,
 * and opens OBDActivity for a tapped trip. onCreate sets the query window to today from midnight
 * until now, wires the views in getView and starts AsyncObdTravelList. The time picker,
 * pull-to-refresh and onCreate all reuse the shared obdTravelListGetModel, so a new day changes
 * Start and End before the next load sends them. Each load replaces the contents of the list the
 * adapter shows, and a tapped row's trip fields and the current query window are passed on through
 * the "globalvariable" preferences.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.SybeLia.StrokeListAdapter;
import com.EvvoNix.ObdTravelListDAL;
import com.QuavaTia.ObdTravelListGetModel;
import com.QuavaTia.ObdTravelListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.TimePicker_PopView;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * <p>
 * Description:行程页面
 * </p>
 */
public class StrokeActivity extends SwipeBackActivity {

	// request
	private ObdTravelListDAL obdTravelListDAL;
	private ObdTravelListGetModel obdTravelListGetModel;
	/**
	 * Shared with StrokeListAdapter; loads clear and refill this instance and item clicks index
	 * into it.
	 */
	public List<ObdTravelListModel> list;
	// progressDialog
	private Dialog progressDialog;

	// adapter
	private StrokeListAdapter strokeListAdapter;

	// view
	private MyTextViw TitleText;
	private MyTextViw TimeText;
	private ImageView BackImageView;
	private ImageView RightImageView;
	private PullToRefreshListView strokeListView;

	// AsyncTask
	private AsyncObdTravelList asyncObdTravelList;

	// Time
	private TimePicker_PopView timePicker_PopView;
	// context
	private Context context;

	private SharedPreferences globalVariablesp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stroke_list_view);

		globalVariablesp = getSharedPreferences(
				"globalvariable", MODE_PRIVATE);
		context = this;

		obdTravelListGetModel = new ObdTravelListGetModel();
		obdTravelListGetModel.DeviceId = globalVariablesp.getInt(
				"DeviceID", 0);
		// Takes the text before the first space of the current time, the date portion, and appends
		// midnight, so the first load covers today from 00:00:00 up to the moment stored in End.
		obdTravelListGetModel.Start = new ToolsClass()
				.getStringToUTC(new ToolsClass()
						.getCurrentTime().split(" ")[0]
						+ " 00:00:00");
		obdTravelListGetModel.End = new ToolsClass()
				.getStringToUTC(new ToolsClass().getCurrentTime());
		obdTravelListGetModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		obdTravelListDAL = new ObdTravelListDAL();

		asyncObdTravelList = new AsyncObdTravelList();

		list = new ArrayList<ObdTravelListModel>();

		getView();

		asyncObdTravelList = new AsyncObdTravelList();
		asyncObdTravelList.executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] {});
		// The dialog is shown here after getView has created it; onPostExecute dismisses it when
		// the first load ends.
		progressDialog.show();

	}

	public void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels the task currently in the field; a cancelled AsyncTask skips
				// onPostExecute, so neither the list nor the refresh header is updated for it.
				asyncObdTravelList.cancel(true);
			}
		});

		BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StrokeActivity.this.finish();

			}
		});

		TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText
				.setText(context.getResources().getString(R.string.Stroke_Title));

		TimeText = (MyTextViw) findViewById(R.id.main_title_textview_center);
		TimeText.setVisibility(View.VISIBLE);
		// Starts by showing today's date, matching the initial query window; a picked day later
		// overwrites it.
		TimeText.setText(new ToolsClass().getCurrentTime().split(" ")[0]);

		RightImageView = (ImageView) findViewById(R.id.main_title_button_right);
		RightImageView.setImageResource(R.drawable.title_time);
		RightImageView.setVisibility(View.VISIBLE);
		RightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				// The picker opens on today's date formatted as yyyy-MM-dd.
				timePicker_PopView = new TimePicker_PopView(
						StrokeActivity.this, formatter.format(curDate));
				timePicker_PopView.showAtLocation(TitleText, Gravity.BOTTOM, 0,
						0);
				timePicker_PopView
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								// The chosen day is read back from the DatePickerTime preference;
								// an empty value means nothing to apply, so the query stays as it
								// was.
								if (!globalVariablesp.getString(
										"DatePickerTime", "").equals("")) {
									try {
										// When DateCompare returns true for the chosen day against
										// the current time, only a toast appears and no load
										// starts.
										if (new ToolsClass().DateCompare(
												globalVariablesp.getString(
														"DatePickerTime",
														""), new ToolsClass()
														.getCurrentTime())) {
											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.app_ExceedDay),
													Toast.LENGTH_SHORT).show();
										} else {
											// The chosen day becomes a full-day window, 00:00:00
											// to 23:59:59, both ends converted with getStringToUTC
											// before being sent.
											obdTravelListGetModel.Start = new ToolsClass()
													.getStringToUTC(globalVariablesp
															.getString(
																	"DatePickerTime",
																	"")
															+ " 00:00:00");
											obdTravelListGetModel.End = new ToolsClass()
													.getStringToUTC(globalVariablesp
															.getString(
																	"DatePickerTime",
																	"")
															+ " 23:59:59");
											TimeText.setText(globalVariablesp
													.getString(
															"DatePickerTime",
															""));
											// A load still running for the day shown before is
											// cancelled, so it cannot fill the list after this one.
											asyncObdTravelList.cancel(true);
											asyncObdTravelList = new AsyncObdTravelList();
											asyncObdTravelList
													.executeOnExecutor(
															Executors.newCachedThreadPool(),
															new String[] {});
											// Shows the dialog for this picker-started load;
											// onPostExecute dismisses it.
											progressDialog.show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		});

		strokeListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Inverts whatever scrolling-while-refreshing setting the view reports at this point.
		strokeListView
				.setScrollingWhileRefreshingEnabled(!strokeListView
						.isScrollingWhileRefreshingEnabled());
		strokeListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		strokeListAdapter = new StrokeListAdapter(context, list);
		strokeListView.setAdapter(strokeListAdapter);
		strokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position - 1 skips the header row the pull-to-refresh list counts at position 0,
				// so tapping the first trip (position 1) reads list index 0. The current query
				// window is stored along with the trip's own times and addresses.
				globalVariablesp
						.edit()
						.putInt("TravelId", list.get(position - 1).TravelId)
						.putString("StartTime", obdTravelListGetModel.Start)
						.putString("EndTime", obdTravelListGetModel.End)
						.putString("TravelStartTime",
								list.get(position - 1).StartTime)
						.putString("TravelEndTime",
								list.get(position - 1).EndTime)
						.putString("TravelStartAddress",
								list.get(position - 1).StartAddress)
						.putString("TravelEndAddress",
								list.get(position - 1).EndAddress).commit();
				ToolsClass.startNewAcyivity(context, OBDActivity.class);
			}
		});
		strokeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { // 重新刷新监听器

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form before reloading.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						try {
							// Cancels any load still running so an older result cannot land after
							// this one; a fresh task follows because an AsyncTask runs only once.
							asyncObdTravelList.cancel(true);
						} catch (Exception e) {
						}
						asyncObdTravelList = new AsyncObdTravelList();
						asyncObdTravelList.executeOnExecutor(Executors
								.newCachedThreadPool(), new String[] {});
					}
				});
	}

	class AsyncObdTravelList extends AsyncTask<String, String, String> { // 获取行程列表

		@Override
		protected String doInBackground(String... params) {
			// A new DAL per run; onPostExecute reads returnState and the result model back from
			// this same field.
			obdTravelListDAL = new ObdTravelListDAL();
			return obdTravelListDAL.ObdTravelList(obdTravelListGetModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// A "NetworkError" result keeps the rows already shown and only toasts; otherwise
			// State_0 or State_100 fills the list from Items and every other state empties it.
			if (!"NetworkError".equals(result)) {
				if (obdTravelListDAL.returnState() == Constant.State_0
						|| obdTravelListDAL.returnState() == Constant.State_100) {
					list.clear();
					list.addAll(obdTravelListDAL.returnObdTravelListResultModel().Items);
					strokeListAdapter.updateListView(list);
				} else {
					list.clear();
					strokeListAdapter.updateListView(list);
				}

			} else {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}

			// The refresh header is closed and the dialog dismissed on every outcome; errors from
			// onRefreshComplete are swallowed so the dismiss still runs.
			try {
				strokeListView.onRefreshComplete();
			} catch (Exception e) {

			}
			progressDialog.dismiss();
		}

	}
}
