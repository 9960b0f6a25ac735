/*
 * Lists exception types with one checkbox each and keeps each box's state in the IsCheck field of
 * the model's Items. Because of this, choices survive row recycling and can be read back from the
 * model. getView binds the name and the checkbox from the item at its position, and the checkbox
 * listener writes changes straight into that item. updateListView swaps the model and refreshes
 * the list. The constructor also builds a Gson instance with a java.sql.Date serializer and the
 * long date style.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.QuavaTia.ReturnExceptionTypeModel;
import com.NorroRen.MyTextViw;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

public class ExceptionTypeListAdapter  extends BaseAdapter{
	private Context mContext;
	/**
	 * Its Items must be non-null, because getCount reads its size and getView indexes it.
	 */
	private ReturnExceptionTypeModel returnExceptionTypeModel;
	private Gson gson;
	
	public ExceptionTypeListAdapter(Context context, ReturnExceptionTypeModel returnExceptionTypeModel) {
		mContext = context;
		this.returnExceptionTypeModel = returnExceptionTypeModel;
		// java.sql.Date values go through SQLDateSerializer, while other Date values use the
		// DateFormat.LONG style.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
	}
	
	public void updateListView(ReturnExceptionTypeModel returnExceptionTypeModel) {
		this.returnExceptionTypeModel = returnExceptionTypeModel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return returnExceptionTypeModel.Items.size();
	}

	@Override
	public Object getItem(int position) {
		return returnExceptionTypeModel.Items.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.exceptiontypelist_item_view, null);	
			itemview.ExteptionTypeName = (MyTextViw) convertView.findViewById(R.id.ExteptionTypeName);
			itemview.ExteptionType_CheckBox = (CheckBox) convertView.findViewById(R.id.ExteptionType_CheckBox);
			convertView.setTag(itemview);
		} else {
			itemview = (ItemView) convertView.getTag();
		}
		
		// The listener is replaced before setChecked. On a recycled row, the change fired by
		// setChecked then reaches this position's listener and only writes back the value it just
		// read. With the old listener still attached, the new position's state would be written
		// into the previous item.
		itemview.ExteptionType_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				returnExceptionTypeModel.Items.get(position).IsCheck = isChecked;
			}
		});
		itemview.ExteptionTypeName.setText(returnExceptionTypeModel.Items.get(position).Name);
		itemview.ExteptionType_CheckBox.setChecked(returnExceptionTypeModel.Items.get(position).IsCheck);
		return convertView;
	}
	
	/**
	 * Writes a java.sql.Date as a JSON string holding its toString text, the yyyy-mm-dd form.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}
	
	/**
	 * Holder cached in the row's tag, so a recycled row skips findViewById.
	 */
	final static class ItemView {
		MyTextViw ExteptionTypeName;
		CheckBox ExteptionType_CheckBox;
	}
}
