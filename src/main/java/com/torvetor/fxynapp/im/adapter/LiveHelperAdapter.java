/*
 * Lists helpers from the array given at construction and shows a letter header above the first row
 * of each run of equal initial letters. The array must already be sorted by initial letter, or a
 * letter's header will appear more than once.
 */
package com.torvetor.fxynapp.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.im.domain.LiveHelper;

import java.util.List;

/**
 * 生活助手列表：首字母变化处显示字母，名称、电话、地点
 */
public class LiveHelperAdapter extends ArrayAdapter<LiveHelper> {

	public LiveHelperAdapter(Context context, int resource, List<LiveHelper> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.live_helper_item, parent, false);
		}
		LiveHelper helper = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		header.setText(helper.getInitialLetter());
		// Example: letters A, A, B give headers at positions 0 and 2 only. Visibility is set on
		// every bind because rows are recycled, and initial letters must be non-null for equals.
		header.setVisibility(position == 0 || !helper.getInitialLetter().equals(getItem(position - 1).getInitialLetter())
				? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(helper.getName());
		((TextView) convertView.findViewById(R.id.phone)).setText(helper.getPhone());
		((TextView) convertView.findViewById(R.id.address)).setText(helper.getLocation());
		return convertView;
	}
}
