/*
 * Shows and edits the push-notification settings of the logged-in user or device. On start it
 * reads the login type, id and token from the "globalvariable" preferences and loads the current
 * settings in a background task. The result is mirrored into three checkboxes and two time rows.
 * Each checkbox toggle, time pick or button press writes into the shared savePushSettingModel and
 * starts a save task, which the load task can replace with the server's copy. The progress dialog
 * is shown before most tasks start and dismissed in their onPostExecute; IsCheck stops settings
 * applied by the load task from saving again.
 */
package com.SylaLia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.EvvoNix.GetPushSettingDAL;
import com.EvvoNix.SavePushSettingDAL;
import com.QuavaTia.GetPushSettingModel;
import com.QuavaTia.ReturnSavePushSettingModel;
import com.QuavaTia.SavePushSettingModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class NotificationCenterActivity extends SwipeBackActivity {
	private StartTimePickerFragment startTimePickerFragment;/** 对话框 */
	private EndTimePickerFragment endTimePickerFragment;/** 对话框 */
	/**
	 * These map, in order, to the IsPush, Sound and AllDayPush fields of savePushSettingModel.
	 */
	private CheckBox NewsCheckSwitchButton, SoundCheckSwitchButton,
			NoDisturbCheckSwitchButton;/** CheckBox */
	private ScrollView mScrollView;/** 滚动条 */
	private PullToRefreshScrollView mPullRefreshScrollView;/** 下拉刷新控件组 */
	private MyTextViw main_title_textview_left;/** 标题文本 */
	private ImageView main_title_button_left, main_title_button_right;/** 按钮 */
	private RelativeLayout StarTime_RelativeLayout, EndTime_RelativeLayout;/** 时间选择 */
	private TextView StarTime_TextView, EndTime_TextView;/** 时间显示 */
	private Button Notificationcenter_Confirm;/** 完成 */
	/**
	 * Both stay 0 when the stored LoginType matches neither constant, since the branches in
	 * onCreate then assign nothing.
	 */
	private int LoginType, Id;// 登录类型 Id
	private String Token;// 令牌
	private Context context;// 当前上下文
	/**
	 * The defaults 22:00 and 08:00 seed the time pickers; the load task restores them whenever the
	 * server reports AllDayPush as false.
	 */
	private int startHour = 22, startMinute = 00, endHour = 8, endMinute = 00;// 初始值
	private Dialog progressDialog;/** 进度条 */
	/**
	 * Written by every listener and read by every save task; after a successful load it is the
	 * Item object returned by the server, so later edits change that object.
	 */
	private SavePushSettingModel savePushSettingModel;
	private AsyncSavePushSettingDAL asyncSavePushSettingDAL;
	private SharedPreferences globalVariablesp;
	/**
	 * Listeners only save while this is true; the load task sets it false around its own
	 * setChecked calls.
	 */
	private Boolean IsCheck = true;/** 判断CheckBox */
	private GetPushSettingModel getPushSettingModel;
	private AsyncGetPushSettingDAL asyncGetPushSettingDAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationcenter_view);
		globalVariablesp = getSharedPreferences("globalvariable",
				MODE_PRIVATE);
		context = this;
		savePushSettingModel = new SavePushSettingModel();
		asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
		asyncGetPushSettingDAL = new AsyncGetPushSettingDAL();
		getPushSettingModel = new GetPushSettingModel();
		
		// Both checks read LoginType with default -1, so a missing key takes neither branch.
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) {
			LoginType = Constant.LoginType_User;
			Id = globalVariablesp.getInt("UserID", -1);
		} else if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_Device) {
			LoginType = Constant.LoginType_Device;
			Id = globalVariablesp.getInt("DeviceID", -1);
		}
		savePushSettingModel.Id = Id;
		Token = globalVariablesp
				.getString("Access_Token", "");
		getPushSettingModel.Id = Id;
		getPushSettingModel.LoginType = LoginType;
		getPushSettingModel.Token = Token;

		// This must run before the task starts and before show(), because it creates
		// progressDialog and the views that onPostExecute writes to.
		getView();
		// An AsyncTask can run only once, so a fresh instance is needed; a new cached pool per
		// call gives each task its own thread instead of a shared serial queue.
		asyncGetPushSettingDAL = new AsyncGetPushSettingDAL();
		asyncGetPushSettingDAL.executeOnExecutor(
				Executors.newCachedThreadPool(), new Integer[0]);
		progressDialog.show();
	}

	private void getView() {
		// Not cancelable, so the back key or an outside touch cannot close it; it stays up until a
		// task's onPostExecute dismisses it.
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				asyncGetPushSettingDAL.cancel(true);
				asyncSavePushSettingDAL.cancel(true);
			}
		});
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left
				.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(ImageView.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.NotificationCenter_Title));
		main_title_textview_left.setVisibility(MyTextViw.VISIBLE);

		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setImageResource(R.drawable.app_tick);
		main_title_button_right.setVisibility(ImageView.VISIBLE);
		// Saves the model exactly as it stands, without reading the views again.
		main_title_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so
				// only the newest save shows a toast and dismisses the dialog.
				try {
					asyncSavePushSettingDAL.cancel(true);
				} catch (Exception e) {
				}
				asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
				asyncSavePushSettingDAL.executeOnExecutor(
						Executors.newCachedThreadPool(), new Integer[0]);
				progressDialog.show();
			}
		});

		// Initialization
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// A pull reloads without showing the progress dialog; the pull animation is stopped in the
		// load task's onPostExecute.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

						try {
							asyncGetPushSettingDAL.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						asyncGetPushSettingDAL = new AsyncGetPushSettingDAL();
						asyncGetPushSettingDAL
								.executeOnExecutor(Executors
										.newCachedThreadPool(),
										new Integer[0]);
					}
				});

		NewsCheckSwitchButton = (CheckBox) findViewById(R.id.NewsCheckSwitchButton);
		NewsCheckSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// False here means the change came from the load task setting the box, so
						// no save is sent back.
						if (IsCheck) {
							if (isChecked) {
								savePushSettingModel.IsPush = true; // 消息推送 
							} else {
								savePushSettingModel.IsPush = false;
							}

							try {
								asyncSavePushSettingDAL.cancel(true);
							} catch (Exception e) {
							}
							asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
							asyncSavePushSettingDAL
									.executeOnExecutor(Executors
											.newCachedThreadPool(),
											new Integer[0]);
							progressDialog.show();
						}
					}
				});

		SoundCheckSwitchButton = (CheckBox) findViewById(R.id.SoundCheckSwitchButton);
		SoundCheckSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (IsCheck) {
							if (isChecked) {
								savePushSettingModel.Sound = true;
							} else {
								savePushSettingModel.Sound = false;
							}
							try {
								asyncSavePushSettingDAL.cancel(true);
							} catch (Exception e) {
							}
							asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
							asyncSavePushSettingDAL
									.executeOnExecutor(Executors
											.newCachedThreadPool(), new Integer[0]);
							progressDialog.show();
						}
					}
				});

		NoDisturbCheckSwitchButton = (CheckBox) findViewById(R.id.NoDisturbCheckSwitchButton);
		NoDisturbCheckSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (IsCheck) {
							if (isChecked) {
								savePushSettingModel.AllDayPush = true;
								
									// Turning the switch on copies the times currently shown into
									// the model, so the save carries a start and end time even if
									// none was picked.
									savePushSettingModel.StartTime = StarTime_TextView.getText().toString().trim();
									savePushSettingModel.EndTime = EndTime_TextView.getText().toString().trim();
								
									StarTime_RelativeLayout
									.setVisibility(RelativeLayout.VISIBLE);
							EndTime_RelativeLayout
									.setVisibility(RelativeLayout.VISIBLE);
							} else {
								savePushSettingModel.AllDayPush = false;
								// Turning it off only hides the rows; StartTime and EndTime stay
								// in the model and are sent with the save.
								StarTime_RelativeLayout
										.setVisibility(RelativeLayout.GONE);
								EndTime_RelativeLayout
										.setVisibility(RelativeLayout.GONE);
							}
							try {
								asyncSavePushSettingDAL.cancel(true);
							} catch (Exception e) {
							}
							asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
							asyncSavePushSettingDAL
									.executeOnExecutor(Executors
											.newCachedThreadPool(), new Integer[0]);
							progressDialog.show();
						}
					}
				});

		// These views are assigned after the checkbox listeners are registered; that works because
		// the listeners only touch them on later user clicks.
		StarTime_RelativeLayout = (RelativeLayout) findViewById(R.id.StarTime_RelativeLayout);
		StarTime_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new fragment is built on each click, seeded with the current startHour and
				// startMinute, so the picker opens at the last picked or loaded time.
				startTimePickerFragment = new StartTimePickerFragment(
						startHour, startMinute);
				// The dialog is shown directly: the fragment manager refuses a non-static inner fragment.
				startTimePickerFragment.onCreateDialog(null).show();
			}
		});
		

		EndTime_RelativeLayout = (RelativeLayout) findViewById(R.id.EndTime_RelativeLayout);
		EndTime_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endTimePickerFragment = new EndTimePickerFragment(endHour,
						endMinute);
				// The dialog is shown directly: the fragment manager refuses a non-static inner fragment.
				endTimePickerFragment.onCreateDialog(null).show();
			}
		});

		StarTime_TextView = (TextView) findViewById(R.id.StarTime_TextView);
		EndTime_TextView = (TextView) findViewById(R.id.EndTime_TextView);

		Notificationcenter_Confirm = (Button) findViewById(R.id.Notificationcenter_Confirm);
		Notificationcenter_Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other triggers, this neither cancels the previous task nor shows the
				// dialog; a still-running earlier task keeps running and reports its own toast.
				asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
				asyncSavePushSettingDAL.executeOnExecutor(Executors
						.newCachedThreadPool(), new Integer[0]);
			}
		});
	}

	/**
	 * Sends savePushSettingModel in the background and reports the outcome in a toast on the UI
	 * thread.
	 */
	class AsyncSavePushSettingDAL extends AsyncTask<Integer, String, String> {
		// Each save keeps its own DAL, so an overlapping save cannot replace the state read here.
		private SavePushSettingDAL savePushSettingDAL;
		@Override
		protected String doInBackground(Integer... params) {
			savePushSettingDAL = new SavePushSettingDAL();
			return savePushSettingDAL
					.SavePushSetting(savePushSettingModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// The exact string "NetworkError" is handled first; any other result is judged by the
			// state the DAL recorded.
			if (result.equals("NetworkError")) {
				// 网络捕获 异常！
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The state is read from the DAL this task created, never from another save's DAL.
				if (savePushSettingDAL.returnState() == Constant.State_0) {
					//设置成功！
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Notificationcenter_Success), Toast.LENGTH_SHORT)
							.show();
				}else{//设置失败。
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Notificationcenter_Failure), Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Dismissed on every outcome, including the network error branch.
			progressDialog.dismiss();
		}
	}

	/** 开始时间 Fragment */
	@SuppressLint("ValidFragment")
	public class StartTimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		/**
		 * Hour and minute given at construction; onCreateDialog copies them back into the activity
		 * fields before building the picker.
		 */
		int thisHour, thisMinute;

		public StartTimePickerFragment(int hour, int minute) {
			this.thisHour = hour;
			this.thisMinute = minute;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// These equal the values the click handler passed in, so the assignment leaves
			// startHour and startMinute unchanged.
			startHour = thisHour;
			startMinute = thisMinute;
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(context, this, startHour, startMinute,
					true);
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			startHour = hourOfDay;
			startMinute = minute;
			String strHour, strMinute;
			// Zero-padding keeps the text in fixed "HH:mm" form: 7 and 5 give "07:05", 22 and 30
			// give "22:30".
			if (startHour < 10) {
				strHour = "0" + startHour;
			} else {
				strHour = "" + startHour;
			}
			if (startMinute < 10) {
				strMinute = "0" + startMinute;
			} else {
				strMinute = "" + startMinute;
			}
			StarTime_TextView.setText(strHour + ":" + strMinute);
			// The view and the model get the same string, so a later tick or switch change resends
			// this time.
			savePushSettingModel.StartTime = strHour + ":" + strMinute;
			// Picking a time saves at once, cancelling any save still running.
			try {
				asyncSavePushSettingDAL.cancel(true);
			} catch (Exception e) {
			}
			asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
			asyncSavePushSettingDAL.executeOnExecutor(Executors
					.newCachedThreadPool(), new Integer[0]);
			progressDialog.show();
		}
	}

	/** 结束时间 Fragment */
	@SuppressLint("ValidFragment")
	public class EndTimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		/**
		 * Same role as in StartTimePickerFragment, for the end time.
		 */
		int thisHour, thisMinute;

		public EndTimePickerFragment(int hour, int minute) {
			this.thisHour = hour;
			this.thisMinute = minute;
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// These equal the values passed by the click handler, so endHour and endMinute are
			// unchanged.
			endHour = thisHour;
			endMinute = thisMinute;
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(context, this, endHour, endMinute,
					true);
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endHour = hourOfDay;
			endMinute = minute;
			String strHour, strMinute;
			// Same padding as the start time: 8 and 0 give "08:00".
			if (endHour < 10) {
				strHour = "0" + endHour;
			} else {
				strHour = "" + endHour;
			}
			if (endMinute < 10) {
				strMinute = "0" + endMinute;
			} else {
				strMinute = "" + endMinute;
			}
			EndTime_TextView.setText(strHour + ":" + strMinute);
			// Stored in the same "HH:mm" form the load task parses by position.
			savePushSettingModel.EndTime = strHour + ":" + strMinute;
			try {
				asyncSavePushSettingDAL.cancel(true);
			} catch (Exception e) {
			}
			asyncSavePushSettingDAL = new AsyncSavePushSettingDAL();
			asyncSavePushSettingDAL.executeOnExecutor(Executors
					.newCachedThreadPool(), new Integer[0]);
			progressDialog.show();
		}
	}

	/** 获取选项配置 */
	class AsyncGetPushSettingDAL extends AsyncTask<Integer, String, String> {
		// Each load keeps its own DAL, as the save task does.
		private GetPushSettingDAL getPushSettingDAL;
		@Override
		protected String doInBackground(Integer... params) {
			getPushSettingDAL = new GetPushSettingDAL();
			return getPushSettingDAL
					.GetPushSetting(getPushSettingModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("NetworkError")) {
				// 网络捕获 异常！
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The UI is updated only when the state is State_0; in any other case the
				// checkboxes keep their layout defaults.
				if (getPushSettingDAL.returnState() == Constant.State_0) {
					ReturnSavePushSettingModel returnSavePushSettingModel = getPushSettingDAL.returnSavePushSettingModel();
					
					// The whole shared model is replaced, so the Id set in onCreate is no longer
					// on this object unless the server's Item carries it.
					savePushSettingModel = returnSavePushSettingModel.Item;
					
					//判断是否开启消息推送
					try {
						// setChecked fires the change listener when the state changes, so IsCheck
						// is cleared first and restored after, which keeps the load from starting
						// a save.
						if(savePushSettingModel.IsPush){//开启消息推送
							IsCheck = false;
							NewsCheckSwitchButton.setChecked(true);
							IsCheck = true;
						}else{//关闭消息推送
							IsCheck = false;
							NewsCheckSwitchButton.setChecked(false);
							IsCheck = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//判断是否开启声音提示
					try {
						if(savePushSettingModel.Sound){//开启声音提示
							IsCheck = false;
							SoundCheckSwitchButton.setChecked(true);
							IsCheck = true;
						}else{//关闭声音提示
							IsCheck = false;
							SoundCheckSwitchButton.setChecked(false);
							IsCheck = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//判断是否开启免打扰
					try {
						// Logs the loaded flag under the tag "AllDayPush".
						Log.i("AllDayPush", "AllDayPush="+savePushSettingModel.AllDayPush);
						if(savePushSettingModel.AllDayPush){//开启免打扰
							StarTime_TextView.setText(savePushSettingModel.StartTime);
							EndTime_TextView.setText(savePushSettingModel.EndTime);
							
							try {
								// Parsing is by position in "HH:mm": characters 0–2 give the hour
								// and 3–5 the minute, so "07:30" gives 7 and 30; a shorter or
								// non-numeric string is skipped and the previous values stay.
								startHour = Integer.valueOf(savePushSettingModel.StartTime.subSequence(0, 2).toString());
								startMinute = Integer.valueOf(savePushSettingModel.StartTime.subSequence(3, 5).toString());
							} catch (Exception e) {
							}
							
							try {
								// The end time is parsed the same way; a failure leaves endHour
								// and endMinute as they were.
								endHour = Integer.valueOf(savePushSettingModel.EndTime.subSequence(0, 2).toString());
								endMinute = Integer.valueOf(savePushSettingModel.EndTime.subSequence(3, 5).toString());
							} catch (Exception e) {
							}
							
							// The rows are shown before the box is set because the listener,
							// skipped here by IsCheck, would otherwise be what shows them.
							StarTime_RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
							EndTime_RelativeLayout.setVisibility(RelativeLayout.VISIBLE);
							IsCheck = false;
							NoDisturbCheckSwitchButton.setChecked(true);
							IsCheck = true;
						}else{//关闭免打扰
							// With AllDayPush false, the pickers, fields and texts all return to
							// the 22:00 to 08:00 defaults.
							IsCheck = false;
							NoDisturbCheckSwitchButton.setChecked(false);
							IsCheck = true;
							StarTime_RelativeLayout.setVisibility(RelativeLayout.GONE);
							EndTime_RelativeLayout.setVisibility(RelativeLayout.GONE);
							startHour = 22;
							startMinute = 00;
							endHour = 8;
							endMinute = 00;
							StarTime_TextView.setText("22:00");
							EndTime_TextView.setText("08:00");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// This ends the pull-to-refresh animation after a reload, whether the reload came
				// from onCreate or from a pull, and whether it succeeded or not.
				mPullRefreshScrollView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed after every load, including the network error branch.
			progressDialog.dismiss();
		}
	}
}
