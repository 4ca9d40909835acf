/*
 * Binds a list of SupportsEntity records to item_supports_all rows. Each row shows the liker's
 * avatar, name and time, a fixed caption, and a block for the liked post; when status is "-1" that
 * block becomes a deleted notice. getView reuses rows through a ViewHolder kept in the row tag. It
 * stores the row position on the avatar and the source block, and Listener reads it back on click
 * to pick the record and the screen to open.
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.home.model.SupportsEntity;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.im.ui.ExpertDetailActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.user.ui.ModiUserInfoActivity;

import java.util.List;

public class SupportsAllListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; it stays null until setData runs, and getCount reports that
	 * as zero rows.
	 */
	private List<SupportsEntity> list;

	public SupportsAllListAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<SupportsEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and have their views looked up; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_supports_all, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Glide.with(context).load(list.get(position).getAvatar()).asBitmap()
				.placeholder(R.drawable.ico_default_avatar)
				.into(holder.iv_head);
		// The position is tagged again on every bind, so after recycling a click resolves to the
		// row now shown.
		holder.iv_head.setTag(R.id.iv_head, position);
		holder.iv_head.setOnClickListener(new Listener());
		holder.tv_name.setText(list.get(position).getNickName());
		// Long.parseLong throws NumberFormatException when createTime is null or not a whole
		// number.
		holder.tv_time.setText(DateUtil.calendarToPostMMDDHHMM(Long
				.parseLong(list.get(position).getCreateTime())));
		holder.tv_content.setText("赞了这篇文章");

		if("-1".equals(list.get(position).getStatus())){
			// Clearing first cancels any Glide load still pending from this view's previous row,
			// which could otherwise overwrite the placeholder when it finishes.
			Glide.clear(holder.iv_source);
			holder.iv_source.setImageResource(R.drawable.default_link_img);
			holder.tv_source_author.setText("");
			holder.tv_source_txt.setText("该文章已被删除");
		}else{
			Glide.with(context)
					.load(list.get(position).getWeiboAvatar())
					.asBitmap()
					.placeholder(R.drawable.default_link_img)
					.into(holder.iv_source);
			holder.tv_source_author.setText("@"
					+ list.get(position).getWeiboNickName());
			holder.tv_source_txt
					.setText(list.get(position).getWeiboContent());
		}
		holder.rl_source.setTag(R.id.rl_source, position);
		holder.rl_source.setOnClickListener(new Listener());
		

		return convertView;
	}

	/**
	 * Shared by both click targets; the view id picks which tag key holds the position.
	 */
	public class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_head:
				// Tapping your own avatar opens ModiUserInfoActivity with no extras, and getUid()
				// must be non-null because equals is called on it. Otherwise userType "2" opens
				// ExpertDetailActivity with the uid as specId, and any other type opens
				// ModiUserInfoActivity with userId, nickName and avatar.
				if (list.get((int) v.getTag(R.id.iv_head)).getUid()
						.equals(MainManager.getInstance().getLoginManager()
								.getCurrentUser().getUserBean().getUserId())) {
					Intent i1 = new Intent(context,
							ModiUserInfoActivity.class);
					context.startActivity(i1);
				} else 
					if("2".equals(list.get((int) v.getTag(R.id.iv_head)).getUserType())) {
					Intent i1 = new Intent(context, ExpertDetailActivity.class);
					i1.putExtra("specId",
							list.get((int) v.getTag(R.id.iv_head)).getUid());
					context.startActivity(i1);
				} else {
					Intent i1 = new Intent(context,
							ModiUserInfoActivity.class);
					i1.putExtra("userId",
							list.get((int) v.getTag(R.id.iv_head)).getUid());
					i1.putExtra("nickName",
							list.get((int) v.getTag(R.id.iv_head))
									.getNickName());
					i1.putExtra("avatar",
							list.get((int) v.getTag(R.id.iv_head)).getAvatar());
					context.startActivity(i1);
				}
				break;
			case R.id.rl_source:
				// A deleted source only shows a toast; otherwise the detail screen gets
				// sourceComWeiboId, not weiboId, as its weiboId extra.
				if("-1".equals(list.get((int) v.getTag(R.id.rl_source)).getStatus())){
					Toast.makeText(context, "原文章已被删除", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,
							SayingNativeDetailActivity.class);
					intent.putExtra("weiboId", list.get((int) v.getTag(R.id.rl_source))
							.getSourceComWeiboId());
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches the view lookups for one inflated row so rebinding skips searching the view tree.
	 */
	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		TextView tv_source_author;
		TextView tv_source_txt;
		ImageView iv_source;
		RelativeLayout rl_source;

		public ViewHolder(View view) {
			iv_head = (ImageView) view.findViewById(R.id.iv_head);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_source_author = (TextView) view
					.findViewById(R.id.tv_source_author);
			tv_source_txt = (TextView) view.findViewById(R.id.tv_source_txt);
			iv_source = (ImageView) view.findViewById(R.id.iv_source);
			rl_source = (RelativeLayout) view
					.findViewById(R.id.rl_source);
		}
	}
}
