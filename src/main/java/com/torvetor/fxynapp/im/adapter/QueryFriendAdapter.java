/*
 * Binds search results to rows with an avatar, a nickname and an add button. Pressing the button
 * shows a progress dialog and asks the app's user manager to add the friend on a new thread. On
 * status "200" it sends a contact request through the chat client and records the user in the
 * local database and the in-memory contact map. It then returns to the UI thread to dismiss the
 * dialog, show a toast and disable the button.
 */
package com.torvetor.fxynapp.im.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.UserDao;
import com.torvetor.fxynapp.main.utils.MyHelper;

import java.util.List;

/**
 * 查找好友的结果：头像、昵称、“添加”。添加时服务器加好友，再通过聊天服务告诉对方，并记进本地好友。
 */
public class QueryFriendAdapter extends ArrayAdapter<UserBean> {

	private Context context;

	public QueryFriendAdapter(Context context, int count, List<UserBean> list) {
		// Passes resource 0 because getView always inflates its own layout.
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.em_query_friend_item, parent, false);
		}
		final UserBean user = getItem(position);
		Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.ico_default_avatar)
				.into((ImageView) convertView.findViewById(R.id.avatar));
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNickName());
		final Button addButton = (Button) convertView.findViewById(R.id.addButton);
		// The listener is reassigned on each bind, so a recycled row's button adds the user now at
		// its position.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(user, addButton);
			}
		});
		return convertView;
	}

	private void addContact(final UserBean user, final Button addButton) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(context.getString(R.string.being_added));
		// Outside taps cannot cancel the dialog, so it stays until the result callback dismisses
		// it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				MainManager.getInstance().getUserManager().addFriend(context, user.getUserId(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						// Starts as the transport message, is replaced by the server's message
						// when the call succeeds, and becomes the success text once the friend is
						// added.
						String msg = result.getInfo();
						boolean added = false;
						if (result.isSuccess()) {
							JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							msg = res.getMsg();
							if ("200".equals(res.getStatus())) {
								try {
									// A failure here is only logged; the local save and the
									// success message still follow.
									EMClient.getInstance().contactManager().addContact(user.getUserId(),
											context.getString(R.string.Add_a_friend));
								} catch (HyphenateException e) {
									e.printStackTrace();
								}
								EaseUser em = new EaseUser(user.getUserId());
								em.setNick(user.getNickName());
								em.setAvatar(user.getAvatar());
								// Saved both to the database and to the in-memory contact map
								// keyed by username, so the two agree.
								new UserDao(context).saveContact(em);
								MyHelper.getInstance().getContactList().put(em.getUsername(), em);
								msg = context.getString(R.string.send_successful);
								added = true;
							}
						}
						final String text = msg;
						final boolean done = added;
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
								if (done) {
									addButton.setText("已添加");
									addButton.setEnabled(false);
								}
							}
						});
					}
				});
			}
		}).start();
	}
}
