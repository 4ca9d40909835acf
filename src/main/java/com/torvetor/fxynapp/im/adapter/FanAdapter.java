/*
 * Shows a list of fans or followed users with avatar and nickname, plus a check mark per row in
 * the picking modes. Callers set the flag and members first, then call setData. A tap toggles the
 * row's fans id in a selection set that getSelData exposes live. The filter searches a copy taken
 * at setData and rewrites the caller's own list in place, so positions the caller resolves match
 * the rows shown.
 */
package com.torvetor.fxynapp.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.login.model.UserBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 粉丝/关注列表。flag 0：选人建群；1：选人加入群，已在群里的人（setMemberList）勾上且不能改；2：只列出。
 * 过滤直接改 setData 传进来的列表，调用方按位置取人。
 */
public class FanAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<UserBean> list;
	private List<UserBean> copylist = new ArrayList<UserBean>();
	/**
	 * Defaults to 2, the list-only mode, so an adapter used without setFlag shows no check marks.
	 */
	private int flag = 2;
	private Set<String> memberIds = new LinkedHashSet<String>();
	private Set<String> selIds = new LinkedHashSet<String>();
	private Filter filter;

	public FanAdapter(Context context) {
		this.context = context;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setMemberList(List<UserBean> memberList) {
		memberIds.clear();
		if (memberList != null) {
			for (UserBean member : memberList) {
				memberIds.add(member.getUid());
			}
		}
	}

	public void setData(List<UserBean> list) {
		this.list = list;
		// The copy is the filter's full source; the original list is kept by reference and is what
		// filtering overwrites.
		copylist = new ArrayList<UserBean>(list);
		notifyDataSetChanged();
	}

	/** 选中的粉丝 id */
	public Collection<String> getSelData() {
		// Returns the live set, not a snapshot, so later taps change what the caller already
		// holds.
		return selIds;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fan, parent, false);
		}
		final UserBean user = list.get(position);
		Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.ico_default_avatar)
				.into((ImageView) convertView.findViewById(R.id.iv_head));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNickName());
		ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
		if (flag == 2) {
			check.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			// setOnClickListener(null) still leaves the view clickable, so clickability is turned
			// off afterwards and taps reach the list's own item listener.
			convertView.setClickable(false);
			return convertView;
		}
		check.setVisibility(View.VISIBLE);
		// In join mode an existing member gets a grey tick and no listener, so tapping it changes
		// nothing.
		if (flag == 1 && memberIds.contains(user.getFansId())) {
			check.setImageResource(R.drawable.em_dx_checkbox_gray_on);
			convertView.setOnClickListener(null);
		} else {
			check.setImageResource(selIds.contains(user.getFansId()) ? R.drawable.em_dx_checkbox_on : R.drawable.em_dx_checkbox_off);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the id was absent, so this single step both
					// unticks a selected fan and ticks a new one; the refresh then redraws the
					// tick.
					if (!selIds.remove(user.getFansId())) {
						selIds.add(user.getFansId());
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<UserBean> values = new ArrayList<UserBean>();
					for (UserBean user : copylist) {
						// A null prefix keeps everyone. Otherwise it does a case-sensitive
						// substring match anywhere in the nickname, and a null nickname never
						// matches.
						if (prefix == null || (user.getNickName() != null && user.getNickName().contains(prefix))) {
							values.add(user);
						}
					}
					FilterResults results = new FilterResults();
					results.values = values;
					results.count = values.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Refills the caller's list in place rather than replacing it, so the caller
					// sees the filtered users at the row positions.
					if (list != null) {
						list.clear();
						list.addAll((List<UserBean>) results.values);
						notifyDataSetChanged();
					}
				}
			};
		}
		return filter;
	}
}
