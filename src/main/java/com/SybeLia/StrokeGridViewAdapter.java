/*
 * Fills grid cells with trip summaries from StrokeModel objects: total distance, start time and
 * address, and end time and address. Each value is copied as it stands into the TextView of a
 * recycled or newly inflated cell, using the view-holder pattern.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuavaTia.StrokeModel;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

public class StrokeGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<StrokeModel> list;

	public StrokeGridViewAdapter(Context context, List<StrokeModel> list) {
		this.context = context;
		this.list = list;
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
		// The first use of a cell inflates the layout and caches its five TextViews in the tag;
		// later uses read them back.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.stroke_listview_item_view, null);
			itemView.TotalStroke = (TextView) convertView
					.findViewById(R.id.TotalStroke);
			itemView.StartTime = (TextView) convertView
					.findViewById(R.id.StartTime);
			itemView.StartAddress = (TextView) convertView
					.findViewById(R.id.StartAddress);
			itemView.EndTime = (TextView) convertView
					.findViewById(R.id.EndTime);
			itemView.EndAddress = (TextView) convertView
					.findViewById(R.id.EndAddress);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// An exception in any assignment skips the rest of the fields for this cell and is only
		// printed, so the cell is still returned.
		try {
			itemView.TotalStroke.setText(list.get(position).totalKm);
			itemView.StartTime.setText(list.get(position).strTime);
			itemView.StartAddress.setText(list.get(position).strAddress);
			itemView.EndTime.setText(list.get(position).endTime);
			itemView.EndAddress.setText(list.get(position).endAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static final class ItemView {
		TextView TotalStroke;
		TextView StartTime;
		TextView StartAddress;
		TextView EndTime;
		TextView EndAddress;
	}
}
