/*
 * Stand-in for the EaseUI library's (app fork) contact list, which is not served: the contacts it
 * is given, sorted by initial letter ("#" last), each with avatar and nick under its letter,
 * narrowed to the nicks that start with the filter text.
 */
package com.hyphenate.easeui.fxynapp.widget;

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
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.torvetor.fxynapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseContactList extends LinearLayout {

	private final ListView listView;

	private final ContactAdapter adapter = new ContactAdapter();

	private List<EaseUser> contacts = new ArrayList<EaseUser>();

	private final List<EaseUser> shown = new ArrayList<EaseUser>();

	private CharSequence filterText = "";

	public EaseContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_contact_list, this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	/** Shows these contacts; the list stays the caller's, refresh() shows its changes. */
	public void init(List<EaseUser> contactList) {
		contacts = contactList;
		refresh();
	}

	public void refresh() {
		shown.clear();
		for (EaseUser user : contacts) {
			if (name(user).startsWith(filterText.toString())) {
				shown.add(user);
			}
		}
		Collections.sort(shown, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser a, EaseUser b) {
				String la = String.valueOf(a.getInitialLetter()).replace("#", "~");
				String lb = String.valueOf(b.getInitialLetter()).replace("#", "~");
				return la.equals(lb) ? name(a).compareTo(name(b)) : la.compareTo(lb);
			}
		});
		adapter.notifyDataSetChanged();
	}

	private static String name(EaseUser user) {
		return TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
	}

	public void filter(CharSequence str) {
		filterText = str;
		refresh();
	}

	public ListView getListView() {
		return listView;
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public EaseUser getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_contact, parent, false);
			}
			EaseUser user = getItem(position);
			String letter = user.getInitialLetter();
			TextView header = (TextView) convertView.findViewById(R.id.header);
			header.setText(letter);
			header.setVisibility(letter != null && (position == 0 || !letter.equals(getItem(position - 1).getInitialLetter()))
					? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(name(user));
			Glide.with(getContext()).load(user.getAvatar()).placeholder(R.drawable.ease_default_avatar)
					.into((ImageView) convertView.findViewById(R.id.avatar));
			return convertView;
		}
	}
}
