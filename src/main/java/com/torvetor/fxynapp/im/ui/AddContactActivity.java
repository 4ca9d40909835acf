/*
 * Searches for one user by the text typed in the note field and shows at most that one user in a
 * list. The right title-bar button calls searchContact, which sends the text to the user manager's
 * mobile lookup. The asynchronous handler unwraps the JSON envelope and, only on status "200",
 * builds a UserBean. The user is listed only when they are neither the logged-in chat account nor
 * a key in the local contact database. Every other outcome installs an adapter over an empty list
 * and shows a toast.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.adapter.QueryFriendAdapter;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {

	private ListView friendListView;
	private QueryFriendAdapter queryFriendAdapter;
	/**
	 * Replaced with a new list on every search and handed to the adapter, so each search starts
	 * from an empty result.
	 */
	private List<UserBean> list;
	/**
	 * Keeps the text exactly as typed, untrimmed; this is what the lookup receives.
	 */
	private String toAddUsername;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		initTitleBar(R.string.add_friend, R.drawable.em_mm_title_back, "查找", this, this);
		editText = (EditText) findViewById(R.id.edit_note);
		friendListView = (ListView) findViewById(R.id.friend_list);

	}

	/**
	 * 查找contact
	 * 
	 */
	public void searchContact() {
		final String name = editText.getText().toString();
		toAddUsername = name;
		list = new ArrayList<UserBean>();
		// The emptiness test uses the trimmed text, so input of only spaces shows the dialog and
		// sends no request.
		if (TextUtils.isEmpty(name.trim())) {
			new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
			return;
		} else {

			MainManager.getInstance().getUserManager().findUserByMobile(this, toAddUsername, new ResultHandler<JsonObject>() {
				@Override
				public void handleResult(Result<JsonObject> result) {
					// The callback can arrive after the screen has closed; the isFinishing check
					// then skips all view updates.
					if (!isFinishing()){
						if (result.isSuccess()) {
							// An empty payload is treated like an unknown user: empty list plus
							// toast.
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity res = JsonUtil
										.fromJson(result.getData().toString(),
												JsonResultEntity.class);
								// Status is compared as the string "200"; any other status,
								// including a missing one, counts as not found.
								if (res.getStatus().equals("200")) {

									UserBean userBean = JsonUtil
											.fromJsonType(
													JsonUtil.toJson(res.getData()),
													UserBean.class);
									list.clear();
									list.add(userBean);
									// Existing friends are the keys of the locally stored contact
									// map, matched against the found user's id.
									final Map<String, EaseUser> contacts = MyDBManager.getInstance().getContactList();
									Set<String> contactIds = contacts.keySet();
									if (list.size() > 0 ){
										// The found user is the logged-in account itself, so the
										// list is emptied rather than offering self as a contact.
										if (userBean.getUserId().equals(EMClient.getInstance().getCurrentUser())){
											list.clear();
											// Every branch builds a fresh adapter with the list
											// size taken after the list change, so the count
											// handed over matches the list contents.
											queryFriendAdapter = new QueryFriendAdapter(
													AddContactActivity.this, list.size(), list);
											friendListView.setAdapter(queryFriendAdapter);
											Toast.makeText(AddContactActivity.this,"无法添加自己",Toast.LENGTH_SHORT).show();
										}else if ((notInSet(contactIds, userBean.getUserId()))){
											// New contact: the single found user is shown.
											queryFriendAdapter = new QueryFriendAdapter(
													AddContactActivity.this, list.size(), list);
											friendListView.setAdapter(queryFriendAdapter);
										}else {
											list.clear();
											queryFriendAdapter = new QueryFriendAdapter(
													AddContactActivity.this, list.size(), list);
											friendListView.setAdapter(queryFriendAdapter);
											Toast.makeText(AddContactActivity.this,"已经是你的好友了",Toast.LENGTH_SHORT).show();
										}


									}else {
										list.clear();
										queryFriendAdapter = new QueryFriendAdapter(
												AddContactActivity.this, list.size(), list);
										friendListView.setAdapter(queryFriendAdapter);
										Toast.makeText(AddContactActivity.this, "查无此人", Toast.LENGTH_SHORT).show();;
									}


								} else {
									list.clear();
									queryFriendAdapter = new QueryFriendAdapter(
											AddContactActivity.this, list.size(), list);
									friendListView.setAdapter(queryFriendAdapter);
									Toast.makeText(AddContactActivity.this, "查无此人", Toast.LENGTH_SHORT).show();
								}
							} else {
								list.clear();
								queryFriendAdapter = new QueryFriendAdapter(
										AddContactActivity.this, list.size(), list);
								friendListView.setAdapter(queryFriendAdapter);
								Toast.makeText(AddContactActivity.this, "查无此人", Toast.LENGTH_SHORT).show();
							}
						}else {
							list.clear();
							queryFriendAdapter = new QueryFriendAdapter(
									AddContactActivity.this, list.size(), list);
							friendListView.setAdapter(queryFriendAdapter);
							Toast.makeText(AddContactActivity.this, "查无此人", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Linear scan that returns false on the first element equal to key and true otherwise; an
	 * empty set gives true. For a set without null elements it matches !set.contains(key).
	 */
	public Boolean notInSet(Set<String> set, String key) {

		for (String userKey : set) {
			if (userKey.equals(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both title-bar buttons hide the keyboard first; the left one closes the screen, the right
	 * one runs the search. Other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_left:
				hideSoftKeyboard();
				finish();
				break;
			case R.id.rl_title_bar_right:
				hideSoftKeyboard();
				searchContact();
				break;
		}
	}

}
