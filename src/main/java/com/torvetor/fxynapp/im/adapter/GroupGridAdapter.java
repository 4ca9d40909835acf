/*
 * Binds group entities to grid cells that show a logo and a name, reusing cells through a holder
 * built from the cell view. Logos load through Glide, with a group placeholder that also stands in
 * when a load fails. An entity flagged as more shows a fixed icon instead. The list is kept by
 * reference and may be null, which gives zero cells.
 */
package com.torvetor.fxynapp.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.GroupEntity;

import java.util.List;

/**
 * 专家的群组宫格：每格是群头像和群名；getMore()==1 的一格是"更多"
 */
public class GroupGridAdapter extends BaseAdapter {

	private Context context;
	private List<GroupEntity> list;

	public GroupGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GroupEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupEntity group = list.get(position);
		if (group.getMore() == 1) {
			// Clearing Glide's pending request first stops a load started for this recycled cell's
			// earlier group from later overwriting the more icon.
			Glide.clear(holder.iv_logo);
			holder.iv_logo.setImageResource(R.drawable.ico_more);
		} else {
			Glide.with(context).load(group.getgLogo()).placeholder(R.drawable.ico_group_avatar)
					.error(R.drawable.ico_group_avatar).into(holder.iv_logo);
		}
		holder.tv_name.setText(group.getgName());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; the view lookups run once per inflated
	 * cell.
	 */
	static class ViewHolder {
		ImageView iv_logo;
		TextView tv_name;

		ViewHolder(View view) {
			iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
		}
	}
}
