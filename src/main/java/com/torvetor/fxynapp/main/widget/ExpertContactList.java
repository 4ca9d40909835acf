/*
 * Shows a list of experts through an inner adapter that reads the caller's own list, so positions
 * from the ListView index straight into it. init keeps a private copy of the full list. filter
 * rebuilds the caller's list from that copy, keeping experts whose nick contains the text. The
 * last filter text is remembered and applied again on each init.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.im.domain.Expert;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家通讯录：按调用方排好的顺序显示专家（首字母、头像、昵称、签名）。
 * mode 0 是我的专家，mode 1 是添加专家（另显示是否已关注）。
 * filter 在调用方的列表上就地过滤，调用方用点击的位置直接取它的列表。
 */
public class ExpertContactList extends LinearLayout {

	private ListView listView;
	private ExpertAdapter adapter = new ExpertAdapter();
	/**
	 * After init this is the caller's list itself, cleared and refilled by filter.
	 */
	private List<Expert> contactList = new ArrayList<Expert>();
	private List<Expert> copyList = new ArrayList<Expert>();
	private CharSequence filterText = "";
	private int mode;

	public ExpertContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_contact_list, this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	public void init(List<Expert> list, int mode) {
		this.contactList = list;
		this.mode = mode;
		// Copied before filter clears contactList, which is the caller's list; without the copy
		// the data would be lost.
		copyList = new ArrayList<Expert>(list);
		filter(filterText);
	}

	public void filter(CharSequence str) {
		filterText = str == null ? "" : str;
		contactList.clear();
		for (Expert expert : copyList) {
			String nick = expert.getUserBean().getNickName();
			// Case-sensitive substring match: empty text keeps everyone with a nick, and a null
			// nick is always dropped.
			if (nick != null && nick.contains(filterText)) {
				contactList.add(expert);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public ListView getListView() {
		return listView;
	}

	private class ExpertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Expert getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row has the list's mode as its type; getViewTypeCount returns 2, so both 0 and
			// 1 are valid.
			return mode;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						mode == 1 ? R.layout.add_expert_item : R.layout.expert_item, parent, false);
			}
			Expert expert = getItem(position);
			String letter = expert.getInitialLetter();
			TextView header = (TextView) convertView.findViewById(R.id.header);
			header.setText(letter);
			// A header shows when the letter is not empty and differs from the previous row's:
			// letters A, A, B show it on rows 0 and 2.
			header.setVisibility(!TextUtils.isEmpty(letter)
					&& (position == 0 || !letter.equals(getItem(position - 1).getInitialLetter())) ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(expert.getUserBean().getNickName());
			((TextView) convertView.findViewById(R.id.signature)).setText(expert.getInfo());
			Glide.with(getContext()).load(expert.getUserBean().getAvatar()).placeholder(R.drawable.ico_default_avatar)
					.into((ImageView) convertView.findViewById(R.id.avatar));
			if (mode == 1) {
				((TextView) convertView.findViewById(R.id.tv_state)).setVisibility(
						"1".equals(expert.getUserBean().getIsFollow()) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
