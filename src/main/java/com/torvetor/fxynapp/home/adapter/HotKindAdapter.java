/*
 * Binds hot-kind entities to grid cells with a name and a picture that Glide loads from the
 * entity's image URL. Cells are reused through a holder kept in the view tag. setData replaces the
 * list and refreshes, and taps are handled outside the adapter through getItem.
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.HotKindEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot kinds of goods: picture and name. Taps are the grid's own listener's.
 */
public class HotKindAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Empty until setData is called, so the grid shows no cells before then.
	 */
	private List<HotKindEntity> listData = new ArrayList<HotKindEntity>();

	public HotKindAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<HotKindEntity> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_kind, parent, false);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotKindEntity item = listData.get(position);
		holder.tv_name.setText(item.getName());
		// Glide ties the request to the image view, so a recycled cell drops its earlier load and
		// shows the placeholder until the new picture arrives.
		Glide.with(mContext).load(item.getImgUrl()).placeholder(R.drawable.default_img).into(holder.iv_img);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_img;
		TextView tv_name;
	}
}
