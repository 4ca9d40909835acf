/*
 * Turns a list of home-page tile items into views for an adapter-backed list or grid. Each row's
 * views are reused through a holder kept in the row's tag. setData swaps in a new list and
 * refreshes. getView binds the icon resource and the name, then routes a tap on the row to the
 * click callback given at construction.
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.DiscoryItemData;
import com.torvetor.fxynapp.home.ui.DiscoverFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the home page: icon and name. A tap on a tile hands its item to the click.
 */
public class DiscoryItemAdapter extends BaseAdapter {

	private Context mContext;
	private DiscoverFragment.DiscoryItemClick click;
	/**
	 * Starts empty, so getCount is 0 until setData is called.
	 */
	private List<DiscoryItemData> listData = new ArrayList<DiscoryItemData>();

	public DiscoryItemAdapter(Context context, DiscoverFragment.DiscoryItemClick click) {
		this.mContext = context;
		this.click = click;
	}

	public void setData(List<DiscoryItemData> listData) {
		// The list is kept by reference, not copied, so the caller's later changes show after the
		// next refresh. It must not be null, since getCount calls size on it.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discory, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiscoryItemData item = listData.get(position);
		holder.iv_icon.setImageResource(item.imgRes);
		holder.tv_name.setText(item.name);
		// The listener is replaced on every bind, so a recycled row reports the item now at its
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.discoryItemClick(item);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
