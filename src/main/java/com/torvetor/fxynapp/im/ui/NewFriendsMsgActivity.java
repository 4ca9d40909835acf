package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.im.domain.InviteMessage;
import com.torvetor.fxynapp.main.db.InviteMessgeDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 新的朋友：收到的好友请求（InviteMessgeDao），打开后都算已读
 */
public class NewFriendsMsgActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		initTitleBar(getString(R.string.Application_and_notify), null, R.drawable.ico_commen_back, null, -1, this, this);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		final List<InviteMessage> msgs = dao.getMessagesList();
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<InviteMessage>(this, 0, msgs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_invite_msg, parent, false);
				}
				InviteMessage msg = getItem(position);
				((TextView) convertView.findViewById(R.id.name)).setText(msg.getFrom());
				((TextView) convertView.findViewById(R.id.message)).setText(msg.getReason());
				((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getTime())));
				return convertView;
			}
		});
		dao.markMessagesRead();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}
}
