/*
 * Shows a paged, pull-to-refresh list of alarm/exception records fetched from the server. onCreate
 * fills one shared request model from the "globalvariable" preferences. getView wires up the title
 * bar, the loading dialog and the list, and onResume starts a load of page 1 using the saved
 * "Exclude" filter. Each load runs in an AsyncExcdeptionListWhitoutCode task, whose onPostExecute
 * adds the results to the list the adapter holds and advances PageNo. The activity, its listeners
 * and the task all share the request model, the DAL and the task field, so only the latest task
 * should be live.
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

public class ExcdeptionListActivity extends SwipeBackActivity {

	private PullToRefreshListView mPullRefreshListView;
	private Context context;
	private SharedPreferences globalVariablesp;
	/**
	 * Backing list handed to the adapter. It is only cleared and appended in place, never
	 * replaced, so the adapter always sees the same instance.
	 */
	private List<ExcdeptionListModel> excdeptionListModelList;
	private Dialog progressDialog;
	private ExcdeptionListAdapter excdeptionListAdapter;
	private ExcdeptionListWhitoutCodeModel excdeptionListWhitoutCodeModel;
	private ExcdeptionListWhitoutCodeDAL excdeptionListWhitoutCodeDAL;
	/**
	 * The current background load. It is replaced on each refresh or resume, and the dialog
	 * cancels it, so only the newest instance delivers results.
	 */
	private AsyncExcdeptionListWhitoutCode asyncExcdeptionListWhitoutCode;
	private ImageView main_title_button_left, main_title_button_right;
	private TextView main_title_textview_left;

	private boolean IsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlist_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);

		// 数据集合
		excdeptionListModelList = new ArrayList<ExcdeptionListModel>();
	
		excdeptionListWhitoutCodeModel = new ExcdeptionListWhitoutCodeModel();// 获取异常信息列表(不包含照片编号)
		excdeptionListWhitoutCodeDAL = new ExcdeptionListWhitoutCodeDAL();
		 asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();

		// The query target depends on how the screen was opened. "UserMessage" queries by the
		// stored UserID and "DeviceMessage" by the stored DeviceID. Any other mark leaves Id and
		// TypeID at the model's defaults, and a missing id reads as -1.
		if (globalVariablesp.getString("AlarmListFromMark", "").equals(
				"UserMessage")) {
			excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt(
					"UserID", -1);
			excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_User;
		} else if (globalVariablesp.getString("AlarmListFromMark", "").equals(
				"DeviceMessage")) {
			excdeptionListWhitoutCodeModel.Id = globalVariablesp.getInt(
					"DeviceID", -1);
			excdeptionListWhitoutCodeModel.TypeID = Constant.LoginType_Device;
		}

		// The requester id follows the login type, independently of the target chosen above, so a
		// device login sends its DeviceID as UserID.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			excdeptionListWhitoutCodeModel.UserID = globalVariablesp.getInt(
					"UserID", -1);
		} else {
			excdeptionListWhitoutCodeModel.UserID = globalVariablesp.getInt(
					"DeviceID", -1);
		}

		excdeptionListWhitoutCodeModel.Token = globalVariablesp.getString(
				"Access_Token", "");

		getView();
	}

	private void getView() {
		// 初始化进度条
		 progressDialog = new ToolsClass().createLoadingDialog(context,
					context.getResources().getString(R.string.app_Loding));
		// Cancelling the dialog also cancels the running load. AsyncTask then skips onPostExecute,
		// so the list stays as it was.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 退出进度条，把后台数据请求方法关闭
				asyncExcdeptionListWhitoutCode.cancel(true);

			}
		});

		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExcdeptionListActivity.this.finish();

			}
		});

		main_title_textview_left = (TextView) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.AlarmList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_set);
		// The button stays hidden unless made visible elsewhere, so its click handler only matters
		// once it is shown.
		main_title_button_right.setVisibility(View.GONE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context,
						ExceptionTypeListActivity.class);
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.newpull_refresh_list);
		// Inverts whatever the library's current setting is rather than setting a fixed value.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		// BOTH lets the user pull down to reload from page 1 and pull up to fetch the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		excdeptionListAdapter = new ExcdeptionListAdapter(context,
				excdeptionListModelList);
		mPullRefreshListView.setAdapter(excdeptionListAdapter);

		// Add a pull-to-refresh listener
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down restarts at page 1. Pull-up keeps PageNo, which the last
						// successful non-empty load already advanced, so it asks for the next
						// page.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
							excdeptionListWhitoutCodeModel.PageNo = 1;
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
						}
						 // Cancels a load still in flight so its results cannot land after the new
						 // one. Cancelling a finished task has no effect.
						 try {
							 asyncExcdeptionListWhitoutCode.cancel(true);
			      		} catch (Exception e) { }
						asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
						// Each run gets a new cached thread pool. The empty Integer array is a
						// parameter list that doInBackground ignores.
						asyncExcdeptionListWhitoutCode
								.executeOnExecutor(Executors
										.newCachedThreadPool(), new Integer[0]);
					}

				});
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		try{
			// Drops stale rows before the reload. The PageNo reset also makes the task clear the
			// list again when page 1 arrives.
			excdeptionListModelList.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
		excdeptionListWhitoutCodeModel.PageNo = 1;
		// Rereads the type filter on every resume, so a filter saved on the type screen takes
		// effect when this screen comes back.
		excdeptionListWhitoutCodeModel.Exclude = globalVariablesp.getString(
				"Exclude", "");
		asyncExcdeptionListWhitoutCode = new AsyncExcdeptionListWhitoutCode();
		asyncExcdeptionListWhitoutCode
		.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
		progressDialog.show();
		super.onResume();
	}

	class AsyncExcdeptionListWhitoutCode extends
			AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Short delay before the request; an interrupt just ends the wait early.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			// Creates a fresh DAL per run and stores it in the field, so onPostExecute reads
			// returnState and the returned model from the instance that made this request.
			excdeptionListWhitoutCodeDAL = new ExcdeptionListWhitoutCodeDAL();
			return excdeptionListWhitoutCodeDAL
					.ExcdeptionListWhitoutCode(excdeptionListWhitoutCodeModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// The DAL reports a failed connection as the string "NetworkError"; any other result
			// is treated as a reply to inspect.
			if (!result.equals("NetworkError")) {
				// Only State_0 and State_100 update the rows. Other states leave the list
				// unchanged but still notify the adapter and close the dialog.
				if (excdeptionListWhitoutCodeDAL.returnState() == Constant.State_0
						|| excdeptionListWhitoutCodeDAL.returnState() == Constant.State_100) {
					IsFirst = false;
					// Page 1 replaces the rows and later pages append. Example: page 1 with 20
					// items gives 20 rows and sets PageNo to 2. A pull-up returning 5 items then
					// gives 25 rows and PageNo 3. An empty page leaves PageNo unchanged, so the
					// next pull-up asks for that page again.
					if(excdeptionListWhitoutCodeModel.PageNo==1){
						excdeptionListModelList.clear();	
					}	
					
					excdeptionListModelList.addAll(excdeptionListWhitoutCodeDAL
							.returnExcdeptionListWhitoutCodeReturnModel().Items);
					if(excdeptionListWhitoutCodeDAL
							.returnExcdeptionListWhitoutCodeReturnModel().Items.size()>0){
						excdeptionListWhitoutCodeModel.PageNo++;
					}
				}
				excdeptionListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			
			// Ends the pull animation. It is wrapped so that a failure there cannot stop the
			// dialog from being dismissed.
			try {
				 mPullRefreshListView.onRefreshComplete();  
      		} catch (Exception e) { }
			progressDialog.dismiss();
		}

	}

}
