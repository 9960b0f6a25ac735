/*
 * Shows a paged list of alarm records for either the logged-in user or a device, chosen by the
 * stored "AlarmListFromMark" value, in a pull-to-refresh list. onCreate builds the request model
 * from preferences, getView sets up the title bar and the list, and onResume clears the list and
 * loads page 1 each time the screen comes to the front. Every load runs
 * AsyncExcdeptionListWhitoutCode, which calls the DAL off the main thread and then replaces or
 * extends the list and advances PageNo. Starting a load first cancels the previous task, and
 * PageNo on the shared request model links pull-up paging to earlier loads.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SybeLia.ExcdeptionListAdapter;
import com.EvvoNix.ExcdeptionListWhitoutCodeDAL;
import com.QuavaTia.ExcdeptionListModel;
import com.QuavaTia.ExcdeptionListWhitoutCodeModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AlarmListActivity extends SwipeBackActivity {

	private SharedPreferences globalVariablesp;
	private Context context;
	private TextView main_title_textview_left;
	private ImageView main_title_button_left, main_title_button_right;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Backing list handed to the adapter. It is changed in place and followed by
	 * notifyDataSetChanged, so the adapter always holds this same instance.
	 */
	private List<ExcdeptionListModel> excdeptionListModelList;

	private ExcdeptionListAdapter alarmListAdapter;
	private Dialog progressDialog;

	 /**
	  * The single request model shared by every load; PageNo and Exclude on it carry over from one
	  * run to the next.
	  */
	 private ExcdeptionListWhitoutCodeModel excdeptionListWhitoutCodeModel;
	 private AsyncExcdeptionListWhitoutCode asyncExcdeptionListWhitoutCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlist_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);

		excdeptionListModelList = new ArrayList<ExcdeptionListModel>();
		
	    excdeptionListWhitoutCodeModel = new ExcdeptionListWhitoutCodeModel();
	    asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();

		// Any other mark leaves Id and TypeID at the model's defaults; UserID and Token are set in
		// every case.
		if (globalVariablesp.getString("AlarmListFromMark", "").equals("UserMessage")) {
			excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt("UserID", -1);
			excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_User;
		} else if (globalVariablesp.getString("AlarmListFromMark", "").equals("DeviceMessage")) {
			excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt("DeviceID", -1);
			excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_Device;
		}
		excdeptionListWhitoutCodeModel.UserID = globalVariablesp.getInt("UserID", -1);
		excdeptionListWhitoutCodeModel.Token = globalVariablesp.getString("Access_Token", "");
		 
		getView();
	}

	private boolean IsFirst = true;

	private void getView() {
		// Cancelling the loading dialog cancels the current load. A cancelled AsyncTask skips
		// onPostExecute, so the list stays as it was.
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncExcdeptionListWhitoutCode.cancel(true);
			}
		});

		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.AlarmList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_set);
		main_title_button_right.setVisibility(View.VISIBLE);
		// When this screen returns from the type list, onResume reads Exclude again, so a value
		// changed there takes effect in the reload.
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, ExceptionTypeListActivity.class);
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.newpull_refresh_list);
		// This inverts whatever the list's current setting is.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		// BOTH lets the list be pulled down and up; onRefresh tells the two apart with
		// getCurrentMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		alarmListAdapter = new ExcdeptionListAdapter(context, excdeptionListModelList);
		mPullRefreshListView.setAdapter(alarmListAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
					// A pull-down restarts from the first page; a pull-up keeps the PageNo that
					// the last page advanced.
					excdeptionListWhitoutCodeModel.PageNo = 1;
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {

				}
				// Any exception from cancelling is swallowed, so the new load still starts.
				try {
					asyncExcdeptionListWhitoutCode.cancel(true);
				} catch (Exception e) {
				}
				
				asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
				// A pull-refresh load shows no loading dialog; only onResume shows it.
				asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool(), 0);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Clearing first leaves the screen empty until the new first page arrives.
			excdeptionListModelList.clear();
			alarmListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resetting to page 1 makes onPostExecute replace the list rather than append to it.
		excdeptionListWhitoutCodeModel.PageNo = 1;
		excdeptionListWhitoutCodeModel.Exclude = globalVariablesp.getString("Exclude", "");
		// A load still running from before would add its page to the one loaded now.
		asyncExcdeptionListWhitoutCode.cancel(true);
		asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
		asyncExcdeptionListWhitoutCode.executeOnExecutor(Executors.newCachedThreadPool(), 0);
		progressDialog.show();
		super.onResume();
	}

	class AsyncExcdeptionListWhitoutCode extends AsyncTask<Integer, String, String> {
		// Each run keeps its own DAL, so a cancelled run that is still finishing cannot replace
		// the one a newer run reads.
		private ExcdeptionListWhitoutCodeDAL excdeptionListWhitoutCodeDAL;

		@Override
		protected String doInBackground(Integer... params) {
			/* 线程的延时 */
			try {
				// cancel(true) interrupts this sleep. The interruption is swallowed and the DAL
				// call still runs, but a cancelled task gets no onPostExecute.
				Thread.sleep(300L);
			} catch (InterruptedException e) {
			}
			excdeptionListWhitoutCodeDAL = new ExcdeptionListWhitoutCodeDAL();

			return excdeptionListWhitoutCodeDAL.ExcdeptionListWhitoutCode(excdeptionListWhitoutCodeModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("NetworkError")) {

				if (excdeptionListWhitoutCodeDAL.returnState() == Constant.State_0) {
					IsFirst = false;
					// Example: onResume sets PageNo to 1, and a reply of 5 items replaces the list
					// and moves PageNo to 2. A pull-up then fetches page 2 and appends it.
					if (excdeptionListWhitoutCodeModel.PageNo == 1) {
						excdeptionListModelList.clear();
					}
					excdeptionListModelList.addAll(excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items);

					// a page with items moves on, so a pull-up asks for the next page
					if (excdeptionListWhitoutCodeDAL.returnExcdeptionListWhitoutCodeReturnModel().Items.size() > 0) {
						excdeptionListWhitoutCodeModel.PageNo++;
					}

				} else if (excdeptionListWhitoutCodeDAL.returnState()== Constant.State_100) {
					// No data on a later page leaves the alarms already shown and the page to ask for; only a
					// first page without data empties the list.
					if (excdeptionListWhitoutCodeModel.PageNo == 1) {
						excdeptionListModelList.clear();
					}
					Toast.makeText(context, context.getResources().getString(R.string.app_Data_Empty), Toast.LENGTH_SHORT).show();
				}
				alarmListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			try {
				// This runs after every load, including onResume loads that began without a pull;
				// exceptions from it are ignored.
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
			}
			// Dismiss also runs after pull loads, where the dialog was never shown.
			progressDialog.dismiss();
		}
	}
}
