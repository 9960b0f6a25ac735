/*
 * Binds ObdTravelListModel trips to list rows, turning the metre distance into kilometres and
 * cutting the start and end times down through ToolsClass before showing them beside the
 * addresses. updateListView swaps in a new list and refreshes, and rows are recycled through a
 * tag-stored holder.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.QuavaTia.ObdTravelListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

/**
 * 行程信息列表中ItemView的适配器
 * 
 */
public class StrokeListAdapter extends BaseAdapter {

	private Context context;
	private List<ObdTravelListModel> list = null;

	public StrokeListAdapter(Context context, List<ObdTravelListModel> list) {
		this.context = context;
		this.list = list;
	}

	// 更新List数据集合
	public void updateListView(List<ObdTravelListModel> list) {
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
		ItemView itemView = null;
		if (convertView == null) {
			// Takes the inflater from the context's system service; it inflates the same layout
			// that LayoutInflater.from would.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.stroke_expandablelist_childview, null);
			itemView = new ItemView();
			itemView.TotalStroke = (MyTextViw) convertView
					.findViewById(R.id.TotalStroke);
			itemView.StartTime = (MyTextViw) convertView
					.findViewById(R.id.StartTime);
			itemView.StartAddress = (MyTextViw) convertView
					.findViewById(R.id.StartAddress);
			itemView.EndTime = (MyTextViw) convertView
					.findViewById(R.id.EndTime);
			itemView.EndAddress = (MyTextViw) convertView
					.findViewById(R.id.EndAddress);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// A bad distance or time string throws here; the exception is printed and the rest of that
		// row's fields are left unset, but the row is still returned.
		try {
			// Distance is a string in metres: "12345" parses to 12345.0 and shows as "12.345".
			itemView.TotalStroke.setText(String.valueOf(
					Double.parseDouble(list.get(position).Distance) / 1000.0));

			// The time string goes through ToolsClass to a calendar and back to text, and only the
			// first five characters are kept; a result shorter than five characters throws and is
			// caught below.
			itemView.StartTime.setText(new ToolsClass().SplitGetTime(
					new ToolsClass().getStringToCal(list.get(position).StartTime)).substring(0, 5));
			itemView.StartAddress.setText(list.get(position).StartAddress);

			itemView.EndTime.setText(new ToolsClass().SplitGetTime(
					new ToolsClass().getStringToCal(list.get(position).EndTime)).substring(0, 5));
			itemView.EndAddress.setText(list.get(position).EndAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ItemView {
		MyTextViw TotalStroke;
		MyTextViw StartTime;
		MyTextViw StartAddress;
		MyTextViw EndTime;
		MyTextViw EndAddress;
	}
}
