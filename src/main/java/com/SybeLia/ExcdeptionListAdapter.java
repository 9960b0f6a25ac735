/*
 * Shows a list of exception records, one row per model entry, with the type name, device name,
 * formatted creation date and user name. getView inflates excdeptionlist_item_view only for new
 * rows and caches its four text views in an ItemView stored in the tag. Recycled rows reuse that
 * holder and get all four texts set again. updateListView swaps the backing list and calls
 * notifyDataSetChanged, so the list view asks getCount and getView again.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.QuavaTia.ExcdeptionListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

public class ExcdeptionListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Must be non-null before the adapter is attached, since getCount reads its size.
	 */
	private List<ExcdeptionListModel> list = null;
	
	public ExcdeptionListAdapter(Context context, List<ExcdeptionListModel> list) {
		mContext = context;
		this.list = list;
	}
	
	/**
	 * Replaces the reference rather than copying, so later changes to the passed list show after
	 * the next refresh.
	 */
	public void updateListView(List<ExcdeptionListModel> list) {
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
		ItemView itemview;
		if (convertView == null) {
			itemview = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.excdeptionlist_item_view, null);	
			itemview.Excdeption_Type = (MyTextViw) convertView.findViewById(R.id.Excdeption_Type);
			itemview.Excdeption_DeviceName = (MyTextViw) convertView.findViewById(R.id.Excdeption_DeviceName);
			itemview.Excdeption_Date = (MyTextViw) convertView.findViewById(R.id.Excdeption_Date);
			itemview.Excdeption_UserName =(MyTextViw) convertView.findViewById(R.id.Excdeption_UserName);
			convertView.setTag(itemview);
		} else {
			itemview = (ItemView) convertView.getTag();
		}
		
		itemview.Excdeption_Type.setText(list.get(position).ExceptionName);
		itemview.Excdeption_DeviceName.setText(list.get(position).DeviceName);
		// CreateDate is passed through ToolsClass.getStringToCal before display, with a new
		// ToolsClass made on each bind.
		itemview.Excdeption_Date.setText(new ToolsClass().getStringToCal(list.get(position).CreateDate));
		itemview.Excdeption_UserName.setText(list.get(position).UserName);
		return convertView;
	}
	
	/**
	 * Holder cached in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	final static class ItemView {
		MyTextViw Excdeption_Type;
		MyTextViw Excdeption_DeviceName;
		MyTextViw Excdeption_Date;
		MyTextViw Excdeption_UserName;
	}
}
