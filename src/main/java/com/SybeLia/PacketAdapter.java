/*
 * Binds sub-user entries to rows showing a type icon, a name and a forward arrow that appears only
 * when the entry has sub-users. Tapping the arrow saves that entry's UserId as "PacketID" in the
 * "globalvariable" preferences and then starts PacketActivity with a "PacketFrom" extra. The list
 * is kept as given, and every getView call re-attaches the arrow's click listener for the row's
 * current position.
 */
package com.SybeLia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SylaLia.PacketActivity;
import com.QuavaTia.SubUsersModel;
import com.NorroRen.MyTextViw;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.List;

public class PacketAdapter extends BaseAdapter {
	private Context mContext;
	private List<SubUsersModel> list;
	private SharedPreferences globalVariablesp;

	public PacketAdapter(Context context, List<SubUsersModel> list) {
		mContext = context;
		this.list = list;
		this.globalVariablesp = mContext.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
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

		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.packet_item_view, null);
			itemView.Packet_Img = (ImageView) convertView
					.findViewById(R.id.Packet_Img);
			itemView.Packet_Name = (MyTextViw) convertView
					.findViewById(R.id.Packet_Name);
			itemView.Packet_ImageView = (ImageView) convertView
					.findViewById(R.id.Packet_ImageView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		/** 图片 */
		if (list.get(position).UserType == 1) {
			itemView.Packet_Img.setImageResource(R.drawable.user);
		} else {
			itemView.Packet_Img.setImageResource(R.drawable.agents);
		}
		/** 名称 */
		itemView.Packet_Name.setText(list.get(position).Name);
		/** 右侧下一步图标 */
		if (list.get(position).SubUsersCount > 0) {
			itemView.Packet_ImageView.setVisibility(View.VISIBLE);
		} else {
			itemView.Packet_ImageView.setVisibility(View.GONE);
		}
		// Re-attached on every bind so a recycled row opens the entry now at this position rather
		// than the one it showed before.
		itemView.Packet_ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(PacketAdapter.class.getSimpleName(),
						"UserId=" + list.get(position).UserId);
				// commit writes the preference synchronously, so "PacketID" is saved before the
				// new activity is started.
				globalVariablesp.edit()
						.putInt("PacketID", list.get(position).UserId).commit();
				Intent intent = new Intent(mContext,PacketActivity.class);
				intent.putExtra("PacketFrom", "PacketActivity");
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static final class ItemView {
		ImageView Packet_Img;
		MyTextViw Packet_Name;
		ImageView Packet_ImageView;
	}
}
