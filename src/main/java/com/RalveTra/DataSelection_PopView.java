/*
 * A popup that lets the user pick one of three settings: the monitor refresh time, the tracking
 * refresh time or the fence radius. The type string passed to the constructor decides which one.
 * Each picker's listener writes the picked value to a staging key named with a "Current" prefix in
 * the "globalvariable" preferences. Confirm copies the staging value into the real key, and Cancel
 * rewrites the real keys with their own values. The content view is wrapped in a ViewFlipper,
 * which starts flipping when the popup is shown through showAtLocation.
 */
package com.RalveTra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 刷新时间与围栏半径选择PopView
 */
public class DataSelection_PopView extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	private PickerView TrackingRefreshTime_Pv;
	private PickerView MonitorRefreshTime_Pv;
	private PickerView FenceRadius_Pv;
	private LinearLayout TrackingRefreshTime_LinearLayout;
	private LinearLayout MonitorRefreshTime_LinearLayout;
	private LinearLayout FenceRadius_LinearLayout;
	private Button Confirm;
	private Button Cancel;
	private ViewFlipper viewfipper;
	private SharedPreferences globalVariablesp;

	/**
	 * Only "MonitorRefreshTime", "TrackingRefreshTime" and "FenceRadius" are handled. Any other
	 * value leaves every picker without data and seeds no staging key, and Confirm then saves
	 * nothing before it dismisses.
	 */
	private String type = "";

	public DataSelection_PopView(Activity context, String Type) {
		super();
		mContext = context;
		globalVariablesp = mContext.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		type = Type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dataselection_popview, null);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Confirm = (Button) mMenuView.findViewById(R.id.Ok_Btn);
		Cancel = (Button) mMenuView.findViewById(R.id.Cancel_Btn);

		MonitorRefreshTime_LinearLayout = (LinearLayout) mMenuView
				.findViewById(R.id.MonitorRefreshTime_LinearLayout);
		MonitorRefreshTime_Pv = (PickerView) mMenuView
				.findViewById(R.id.MonitorRefreshTime_Pv);
		MonitorRefreshTime_Pv
				.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(final String text) {
						// Integer.parseInt throws on non-numeric text, and the catch then leaves
						// the staging value as it was. Items from setData are always numeric.
						try {
							globalVariablesp
									.edit()
									.putInt("CurrentMonitorRefreshTime",
											Integer.parseInt(text)).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		TrackingRefreshTime_LinearLayout = (LinearLayout) mMenuView
				.findViewById(R.id.TrackingRefreshTime_LinearLayout);
		TrackingRefreshTime_Pv = (PickerView) mMenuView
				.findViewById(R.id.TrackingRefreshTime_Pv);
		TrackingRefreshTime_Pv
				.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(final String text) {
						try {
							globalVariablesp
									.edit()
									.putInt("CurrentTrackingRefreshTime",
											Integer.parseInt(text)).commit();

						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				});

		FenceRadius_LinearLayout = (LinearLayout) mMenuView
				.findViewById(R.id.FenceRadius_LinearLayout);
		FenceRadius_Pv = (PickerView) mMenuView
				.findViewById(R.id.FenceRadius_Pv);
		FenceRadius_Pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(final String text) {
				try {
					globalVariablesp
							.edit()
							.putInt("CurrentFenceRadius", Integer.parseInt(text))
							.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		// The fallbacks 10 and 500 apply only when the staging key is missing. For the three
		// handled types, showView has already seeded it during construction.
		Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the shown type's choice is saved.
				if ("MonitorRefreshTime".equals(type)) {
					// 保存当前选择的刷新频率
					globalVariablesp
							.edit()
							.putInt("MonitorRefreshTime",
									globalVariablesp.getInt(
											"CurrentMonitorRefreshTime", 10))
							.commit();
				} else if ("TrackingRefreshTime".equals(type)) {
					// 保存当前选择的刷新频率
					globalVariablesp
							.edit()
							.putInt("TrackingRefreshTime",
									globalVariablesp.getInt(
											"CurrentTrackingRefreshTime", 10))
							.commit();
				} else if ("FenceRadius".equals(type)) {
					// 保存当前选择的围栏半径
					globalVariablesp
							.edit()
							.putInt("FenceRadius",
									globalVariablesp.getInt("CurrentFenceRadius",
											500)).commit();
				}
				dismiss();

			}
		});

		// Each real key is written back with its own value, or with 10, 10 or 500 when it is
		// absent. After Cancel all three keys exist, and the staging keys are left untouched.
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 保持刷新频率不变
				globalVariablesp
						.edit()
						.putInt("MonitorRefreshTime",
								globalVariablesp.getInt(
										"MonitorRefreshTime", 10)).commit();
				// 保持刷新频率不变
				globalVariablesp
						.edit()
						.putInt("TrackingRefreshTime",
								globalVariablesp.getInt(
										"TrackingRefreshTime", 10)).commit();
				// 保持围栏半径不变
				globalVariablesp
						.edit()
						.putInt("FenceRadius",
								globalVariablesp.getInt("FenceRadius", 500))
						.commit();

				dismiss();
			}
		});

		// Both calls run before the content view is set, and both branch on the same type check.
		setData();
		showView();

		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(100 * 60 * 1000);// 设置自动阅读的时间间隔,100分钟
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// Alpha 0 gives a fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.update();
	}

	/**
	 * Flipping starts only through this override. Other show methods, such as showAsDropDown,
	 * never start it.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();// 开启翻页
	}

	/**
	 * Only the layout for the current type is set VISIBLE. The other two keep the visibility from
	 * the layout file.
	 */
	private void showView() {
		// Seeds the staging value with the item the picker shows first, so that pressing Confirm
		// without touching the picker saves 20 (or 1500 for the radius).
		if ("MonitorRefreshTime".equals(type)) {
			MonitorRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit().putInt("CurrentMonitorRefreshTime", 20)
					.commit();
		} else if ("TrackingRefreshTime".equals(type)) {
			TrackingRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit().putInt("CurrentTrackingRefreshTime", 20)
					.commit();
		} else if ("FenceRadius".equals(type)) {
			FenceRadius_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit().putInt("CurrentFenceRadius", 1500).commit();
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		if ("MonitorRefreshTime".equals(type)) {
			List<String> data = new ArrayList<String>();
			// The loop runs i = 10, 20, 30 and stops at 40, giving ["10", "20", "30"].
			for (int i = 10; i < 40; i += 10) {
				data.add(i + "");
			}
			MonitorRefreshTime_Pv.setData(data);
		} else if ("TrackingRefreshTime".equals(type)) {
			List<String> data = new ArrayList<String>();
			for (int i = 10; i < 40; i += 10) {
				data.add(i + "");
			}
			TrackingRefreshTime_Pv.setData(data);
		} else if ("FenceRadius".equals(type)) {
			List<String> data = new ArrayList<String>();
			// The loop gives "500", "1000", "1500" and "2000", four items; 2500 is excluded by the
			// < check.
			for (int i = 500; i < 2500; i += 500) {
				data.add(i + "");
			}
			FenceRadius_Pv.setData(data);
		}
	}
}
