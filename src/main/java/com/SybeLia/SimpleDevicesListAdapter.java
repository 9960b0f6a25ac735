/*
 * Binds a list of SimpleDeviceListModel entries to rows showing a name, a serial number and a
 * phone. getView inflates a row only when it is given no recycled view, and keeps the row's three
 * text views in an ItemView tag. It then fills them from the model at the position, putting string
 * resources before the serial and the phone. updateListView swaps in a new backing list and tells
 * the list view to redraw.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.QuavaTia.SimpleDeviceListModel;
import com.NorroRen.MyTextViw;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

/**
 * 添加/编辑设备列表中ItemView的适配器: device name, serial number and phone of each device.
 */
public class SimpleDevicesListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read directly by getCount, getItem and getView. It has to be non-null while the adapter is
	 * attached, because getCount calls size on it.
	 */
	private List<SimpleDeviceListModel> list = null;

	public SimpleDevicesListAdapter(Context context, List<SimpleDeviceListModel> list) {
		mContext = context;
		this.list = list;
	}

	// 更新List数据集合
	public void updateListView(List<SimpleDeviceListModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.simple_deviceslist_item_view, null);
			itemView.SimpleDevice_Name = (MyTextViw) convertView
					.findViewById(R.id.SimpleDevice_Name);
			itemView.SimpleDevice_SerialNumber = (MyTextViw) convertView
					.findViewById(R.id.SimpleDevice_SerialNumber);
			itemView.SimpleDevice_Phone = (MyTextViw) convertView
					.findViewById(R.id.SimpleDevice_Phone);
			convertView.setTag(itemView);
		} else {
			// A recycled row already carries its ItemView, so the three findViewById lookups are
			// not repeated on every bind.
			itemView = (ItemView) convertView.getTag();
		}
		SimpleDeviceListModel model = list.get(position);
		itemView.SimpleDevice_Name.setText(model.DeviceName);
		itemView.SimpleDevice_SerialNumber.setText(mContext.getResources().getString(
				R.string.SimpleDevicesList_SerialNumber) + model.SerialNumber);
		itemView.SimpleDevice_Phone.setText(mContext.getResources().getString(
				R.string.SimpleDevicesList_Phone) + model.Phone);
		return convertView;
	}

	static class ItemView {
		MyTextViw SimpleDevice_Name;
		MyTextViw SimpleDevice_SerialNumber;
		MyTextViw SimpleDevice_Phone;
	}
}
