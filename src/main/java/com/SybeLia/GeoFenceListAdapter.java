/*
 * Binds geofence models to list rows, showing a marker and label chosen by AlarmType, the name,
 * the whole-metre radius, the address and an on/off switch. Flipping a switch writes the new InUse
 * and an access token into the model, then starts AsyncTaskChangeFenceStatus, which calls
 * ChangeFenceStatusDAL off the main thread while a cancellable progress dialog is shown. When the
 * call finishes, onPostExecute shows a toast, undoes the flag on failure, refreshes the rows and
 * closes the dialog. The click and the result handler share the selectPosition and
 * changeFenceStatusDAL fields.
 */
package com.SybeLia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.EvvoNix.ChangeFenceStatusDAL;
import com.QuavaTia.GeoFenceModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 电子围栏页面ListView中ListItem对应的Adapter
 * 
 */
public class GeoFenceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GeoFenceModel> list = null;
	private ProgressDialog progressDialog;
	// 切换围栏开关任务
	private AsyncTaskChangeFenceStatus asyncTaskChangeFenceStatus;
	private ChangeFenceStatusDAL changeFenceStatusDAL;

	/**
	 * Gate for the switch listener: getView clears it while it sets the checkbox from the model,
	 * because the listener still attached to a recycled row would otherwise treat that change as a
	 * user toggle and send a request.
	 */
	private Boolean isChange = false;
	/**
	 * Row index of the most recently flipped switch, written by the listener and read in
	 * onPostExecute to find the model to report on or revert; stays -1 until the first flip.
	 */
	private int selectPosition = -1;
	private SharedPreferences globalVariablesp;

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            ListView中显示的条目
	 */
	public GeoFenceListAdapter(Context context, List<GeoFenceModel> list) {
		mContext = context;
		this.list = list;
		this.globalVariablesp = mContext.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		// Created up front so the dialog's cancel listener has a task to cancel even before any
		// switch is flipped; each flip replaces it.
		asyncTaskChangeFenceStatus = new AsyncTaskChangeFenceStatus();
		changeFenceStatusDAL = new ChangeFenceStatusDAL();
		// 初始化弹出提醒框
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(mContext.getResources().getString(
				R.string.app_Loding));
		// 点击对话框意外的区域，取消对话框提示
		progressDialog.setCancelable(true);
		// 释放对话框后取消请求
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels whichever task the field holds now; an AsyncTask cancelled this way gets
				// onCancelled instead of onPostExecute, so no toast or revert follows.
				asyncTaskChangeFenceStatus.cancel(true);
			}
		});
	}

	// 更新List数据集合
	public void updateListView(List<GeoFenceModel> list) {
		// Keeps the given list itself as the backing data, and notifyDataSetChanged makes the
		// ListView rebind its visible rows from it.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;

		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.geofence_list_item_view, null);
			itemView.GeoFenceMark = (ImageView) convertView
					.findViewById(R.id.GeoFenceMark);
			itemView.GeoFenceName = (MyTextViw) convertView
					.findViewById(R.id.GeoFenceName);
			itemView.GeoFenceRadius = (MyTextViw) convertView
					.findViewById(R.id.GeoFenceRadius);
			itemView.GeoFenceAddress = (MyTextViw) convertView
					.findViewById(R.id.GeoFenceAddress);
			itemView.GeoFenceType = (MyTextViw) convertView
					.findViewById(R.id.GeoFenceType);
			itemView.Switch_CheckBox = (CheckBox) convertView
					.findViewById(R.id.Switch_CheckBox);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		/** 默认围栏类型的自定义标记 **/
		switch (list.get(position).AlarmType) {
		case 1:
			itemView.GeoFenceMark.setImageResource(R.drawable.geofence_mark_in);
			break;
		case 2:
			itemView.GeoFenceMark
					.setImageResource(R.drawable.geofence_mark_out);
			break;
		case 3:
			itemView.GeoFenceMark
					.setImageResource(R.drawable.geofence_mark_in_out);
			break;
		default:
			itemView.GeoFenceMark
					.setImageResource(R.drawable.geofence_mark_default);
			break;
		}

		/** 围栏名称 **/
		itemView.GeoFenceName.setText(list.get(position).FenceName);

		/** 围栏半径 **/
		itemView.GeoFenceRadius.setText(mContext.getResources().getString(R.string.Geofence_Radius)
				+ (int) list.get(position).Radius
				+ mContext.getResources().getString(R.string.Geofence_Meter));

		/** 围栏地址 **/
		itemView.GeoFenceAddress.setText(list.get(position).Address);

		/** 围栏类型 **/
		if (list.get(position).AlarmType == 1) {
			itemView.GeoFenceType.setText(mContext.getResources().getString(
					R.string.Geofence_AlarmType_In));

		} else if (list.get(position).AlarmType == 2) {
			itemView.GeoFenceType.setText(mContext.getResources().getString(
					R.string.Geofence_AlarmType_Out));
		} else {
			itemView.GeoFenceType.setText(mContext.getResources().getString(
					R.string.Geofence_AlarmType_InOut));
		}

		isChange = false;
		// 围栏开关
		if (list.get(position).InUse) {
			itemView.Switch_CheckBox.setChecked(true);
		} else {
			itemView.Switch_CheckBox.setChecked(false);
		}
		isChange = true;
		// Set after setChecked and re-set on every bind, so the listener always captures this
		// row's current position.
		itemView.Switch_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectPosition = position;
						if (isChange) {
							// The model is updated before the request so the task sends the new
							// state and onPostExecute can read it for the toast; the token comes
							// from the "Access_Token" preference, or "" if it is absent.
							list.get(selectPosition).InUse = isChecked;
							list.get(selectPosition).Token = globalVariablesp
									.getString("Access_Token", "");
							asyncTaskChangeFenceStatus = new AsyncTaskChangeFenceStatus();
							// Each flip runs on its own new cached thread pool instead of the
							// default serial executor, so requests from quick successive flips are
							// not queued behind one another.
							asyncTaskChangeFenceStatus
									.executeOnExecutor(
											Executors.newCachedThreadPool(),
											list.get(selectPosition));
							progressDialog.show();
						}
					}
				});
		return convertView;
	}

	// 切换围栏开关状态的异步线程
	class AsyncTaskChangeFenceStatus extends
			AsyncTask<GeoFenceModel, String, String> {

		@Override
		protected String doInBackground(GeoFenceModel... params) {
			// The new DAL goes into the outer field so onPostExecute reads returnState from the
			// same instance that made this call.
			changeFenceStatusDAL = new ChangeFenceStatusDAL();
			return changeFenceStatusDAL.ChangeFenceStatus(params[0]);
		}

		protected void onPostExecute(String resultString) {
			// "NetworkError" marks a failed call; otherwise the DAL state decides, with State_0
			// meaning success. Both failure paths flip InUse back to its previous value.
			if (!resultString.equals("NetworkError")) {
				if (changeFenceStatusDAL.returnState() == Constant.State_0) {
					if (list.get(selectPosition).InUse) {
						Toast.makeText(
								mContext,
								list.get(selectPosition).FenceName
										+ mContext.getResources().getString(R.string.Geofence_Open),
								Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(
								mContext,
								list.get(selectPosition).FenceName
										+ mContext.getResources().getString(R.string.Geofence_Close),
								Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Reverting the model is enough to reset the switch: the notifyDataSetChanged
					// below rebinds the row with the gate closed, so the checkbox returns to its
					// old state without sending another request.
					list.get(selectPosition).InUse = !list.get(selectPosition).InUse;
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.app_OperationFailed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				list.get(selectPosition).InUse = !list.get(selectPosition).InUse;
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			notifyDataSetChanged();
			progressDialog.dismiss();
		}
	}

	/**
	 * Holder cached in each row's tag so getView skips the findViewById lookups on reuse.
	 */
	static final class ItemView {
		ImageView GeoFenceMark;
		// 地理围栏名称
		MyTextViw GeoFenceName;
		// 地理围栏半径
		MyTextViw GeoFenceRadius;
		// 地理围栏地址
		MyTextViw GeoFenceAddress;
		// 地理围栏类型
		MyTextViw GeoFenceType;
		// 地理围栏开关
		CheckBox Switch_CheckBox;
	}
}
