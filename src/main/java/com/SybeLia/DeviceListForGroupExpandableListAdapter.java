/*
 * Shows devices in an expandable list, with one group per model entry and one child row per device
 * in that entry's Items, and offers a per-device function menu. getGroupView and getChildView bind
 * the group name with its item count, and each device's name and status, into recycled rows
 * through holder objects kept in each view's tag. A row's menu click writes the device's id,
 * status and name into the "globalvariable" shared preferences. ShowPopupWindow then reads the
 * name back and shows a full-width popup at the bottom of the window that holds myTextViw, and
 * each popup entry starts another activity through ToolsClass.
 */
package com.SybeLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.TrackingActivity;
import com.QuavaTia.DeviceListForGroupReturnModelListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

public class DeviceListForGroupExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Anchor for the popup; it must be attached to a window when ShowPopupWindow runs, since
	 * showAtLocation takes its window from it.
	 */
	public MyTextViw myTextViw;
	/**
	 * Opened once on "globalvariable" in private mode; the row menu handler writes to it, and the
	 * popup and its alarm entry read from it or write to it.
	 */
	public SharedPreferences globalVariablesp;
	public Context context;
	/**
	 * Replaced on every ShowPopupWindow call, so the background tap can only dismiss the most
	 * recently created popup.
	 */
	public PopupWindow SelectPicturePopupWindow;
	/**
	 * Each entry's Items holds the devices of one group; the list and every Items must be
	 * non-null, because the counts read their sizes.
	 */
	public List<DeviceListForGroupReturnModelListModel> list;

	public DeviceListForGroupExpandableListAdapter(Context context, List<DeviceListForGroupReturnModelListModel> list,MyTextViw myTextViw) {
		this.context = context;
		this.list= list;
		this.myTextViw = myTextViw;
		globalVariablesp = this.context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).Items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).Items;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated and its holder cached once; a recycled row reuses the holder from
		// its tag, so every shown field is set again below.
		GroupView groupView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.devicelistforgroup_expandablelist_groupview, null);
			groupView = new GroupView();
			groupView.groupName = (MyTextViw) convertView.findViewById(R.id.groupName);
			convertView.setTag(groupView);
		} else {
			groupView = (GroupView) convertView.getTag();
		}
		try {
			// An empty GroupName gets the default-group label, and the item count always follows
			// in parentheses, so "Fleet" with 3 devices shows Fleet(3); a null name is not equal
			// to "" and takes the else branch.
			if ("".equals(list.get(groupPosition).GroupName)) {
				groupView.groupName.setText(context.getResources().getString(R.string.DeviceList_DefaultGroup)+"("+list.get(groupPosition).Items.size()+")");
			} else {
				groupView.groupName.setText(list.get(groupPosition).GroupName+"("+list.get(groupPosition).Items.size()+")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildView childView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.devicelistforgroup_expandablelist_childview, null);
			childView = new ChildView();
			childView.deviceLogo = (ImageView) convertView.findViewById(R.id.deviceLogo);
			childView.deviceMenu = (ImageView) convertView.findViewById(R.id.deviceMenu);
			// Runs only for newly inflated rows; recycled rows keep whatever visibility the icon
			// already has.
			childView.deviceMenu.setVisibility(View.GONE);
			childView.deviceName = (MyTextViw) convertView.findViewById(R.id.deviceName);
			childView.deviceStatus = (MyTextViw) convertView.findViewById(R.id.deviceStatus);
			convertView.setTag(childView);
		} else {
			childView = (ChildView) convertView.getTag();
		}
		try {
			childView.deviceName.setText(list.get(groupPosition).Items.get(childPosition).DeviceName);
			// Status 1 and 2 get the online icon and black text; 0, 3 and 4 get the offline icon
			// and gray text; any other value sets none of these.
			if (list.get(groupPosition).Items.get(childPosition).Status==1) {
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status1));
				childView.deviceLogo.setBackgroundResource(R.drawable.online);
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Black));
			}else if (list.get(groupPosition).Items.get(childPosition).Status==2) {
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status2));
				childView.deviceLogo.setBackgroundResource(R.drawable.online);
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Black));
			}else if (list.get(groupPosition).Items.get(childPosition).Status==0) {
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status0));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline);
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}else if (list.get(groupPosition).Items.get(childPosition).Status==3) {
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status3));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline);
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}else if (list.get(groupPosition).Items.get(childPosition).Status==4) {
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status4));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline);
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh listener is attached on every bind, so the captured positions match the data now
		// shown in this recycled row.
		childView.deviceMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so DeviceName is stored before ShowPopupWindow
				// reads it back for the title.
				globalVariablesp.edit()
				.putInt("DeviceID", list.get(groupPosition).Items.get(childPosition).Id)
				.putInt("Status", list.get(groupPosition).Items.get(childPosition).Status)
				.putString("DeviceName", list.get(groupPosition).Items.get(childPosition).DeviceName).commit();
				ShowPopupWindow();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupView {
		MyTextViw groupName;
	}

	static class ChildView {
		ImageView deviceLogo;
		MyTextViw deviceName;
		MyTextViw deviceStatus;
		ImageView deviceMenu;
	}
	
	/**
	 * Builds a new popup from select_function_popview on each call; the title comes from the
	 * stored DeviceName and is empty if none was saved.
	 */
	public void ShowPopupWindow(){
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.select_function_popview, null, true);
		RelativeLayout PopuWindow_RelativeLayout = (RelativeLayout) view.findViewById(R.id.PopuWindow_RelativeLayout);
		TextView Function_DeviceName= (TextView)view.findViewById(R.id.Function_DeviceName);
		LinearLayout Info_LinearLayout= (LinearLayout)view.findViewById(R.id.Info_LinearLayout);
		LinearLayout Tracking_LinearLayout= (LinearLayout)view.findViewById(R.id.Tracking_LinearLayout);
		LinearLayout History_LinearLayout= (LinearLayout)view.findViewById(R.id.History_LinearLayout);
		LinearLayout Fence_LinearLayout= (LinearLayout)view.findViewById(R.id.Fence_LinearLayout);
		LinearLayout Alarm_LinearLayout= (LinearLayout)view.findViewById(R.id.Alarm_LinearLayout);
		LinearLayout Setting_LinearLayout= (LinearLayout)view.findViewById(R.id.Setting_LinearLayout);
		
		Function_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));

		// The field is assigned before the popup is shown, so by the time this tap arrives it
		// refers to this popup.
		PopuWindow_RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicturePopupWindow.dismiss();
			}
		});
		
		// Each entry only starts its activity; the popup itself stays open.
		Info_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
			}
		});
		
		Tracking_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});
		
		History_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});
		
		Fence_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});
		
		Alarm_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The marker is committed before the activity starts, so it is already stored when
				// that activity is created.
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
		
		Setting_LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
			}
		});
		
		// Full width and content height; the final true makes it focusable, so it takes touch and
		// key input ahead of the list.
		SelectPicturePopupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		// On older platform releases a PopupWindow needs a non-null background before outside
		// touches or the back key dismiss it; an empty BitmapDrawable provides one.
		SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SelectPicturePopupWindow.setFocusable(true);
		SelectPicturePopupWindow.setTouchable(true);//可触摸
		SelectPicturePopupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸   
		// Placed at the bottom of the anchor's window with no offset.
		SelectPicturePopupWindow.showAtLocation(myTextViw,Gravity.BOTTOM, 0, 0);
		SelectPicturePopupWindow.update();
	}
}
