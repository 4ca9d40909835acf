/*
 * Binds exhibition entities to rows that show only the title, inflating the row layout once and
 * reusing it for recycled views. setData keeps the given list and refreshes. Clicks are left to
 * the list view, which can fetch an entry through getItem.
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.ExhibitionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The exhibitions (or recruiting entries), one title a row. Taps are the list's own listener's.
 */
public class ExhibitionAdapter extends BaseAdapter {

	private Context mContext;
	private List<ExhibitionEntity> listData = new ArrayList<ExhibitionEntity>();

	public ExhibitionAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<ExhibitionEntity> listData) {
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
		if (convertView == null) {
			// Recycled rows skip inflation, but the title view is looked up again on each bind
			// because no holder caches it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exhibition, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(listData.get(position).getTitle());
		return convertView;
	}
}
