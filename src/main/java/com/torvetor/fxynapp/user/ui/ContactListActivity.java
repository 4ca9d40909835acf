/*
 * Shows the user's contacts with a search box and a header row of shortcuts, and lets the user
 * open a chat or delete a contact. On every onResume the list is fetched from the server, turned
 * into EaseUser entries, copied into MyHelper's contact cache and shown in the EaseContactList,
 * while the header's unread mark is refreshed from InviteMessgeDao. A long press stores the
 * pressed row's user in toBeProcessUser, which the context menu's delete item passes to
 * deleteContact. Deletion runs on a worker thread that deletes the friend on the server, then in
 * the chat SDK, the local database and the cache, and reports back on the UI thread.
 */
package com.torvetor.fxynapp.user.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.hyphenate.easeui.fxynapp.utils.EaseCommonUtils;
import com.hyphenate.easeui.fxynapp.widget.EaseContactList;
import com.hyphenate.exceptions.HyphenateException;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.ExpertActivity;
import com.torvetor.fxynapp.im.ui.LiveHelperActivity;
import com.torvetor.fxynapp.im.ui.MyGroupListActivity;
import com.torvetor.fxynapp.im.ui.NewFriendsMsgActivity;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.InviteMessgeDao;
import com.torvetor.fxynapp.main.db.UserDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.main.widget.ContactItemView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ContactListActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "ContactListActivity";
	protected EaseContactList contactListLayout;
	private ContactItemView applicationItem;
	private InviteMessgeDao inviteMessgeDao;
	
	/**
	 * Entries built from the latest server response; deleteContact removes an entry from it after
	 * a confirmed delete.
	 */
	List<EaseUser> mList;
	protected ListView listView;
	protected EditText query;
	protected ImageButton clearSearch;
	/**
	 * Set in onCreateContextMenu and read when a menu item is chosen, so both refer to the last
	 * long-pressed row.
	 */
	protected String toBeProcessUsername;
	protected EaseUser toBeProcessUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ease_fragment_contact_list);
		initView();
	}
	
	
	private void initView(){
		initTitleBar(R.string.address_book,R.drawable.em_mm_title_back,R.drawable.ico_saying_xin,this,null);
		contactListLayout = (EaseContactList)findViewById(R.id.contact_list);
		listView = contactListLayout.getListView();
		query = (EditText)findViewById(R.id.query);
		clearSearch = (ImageButton)findViewById(R.id.search_clear);
		// Inflated without a parent; addHeaderView attaches it as position 0 of listView, and
		// getItemAtPosition accounts for that offset below.
		View headerView = LayoutInflater.from(this).inflate(R.layout.em_contacts_header, null);
		applicationItem = (ContactItemView) headerView.findViewById(R.id.application_item);
		applicationItem.setOnClickListener(this);
		
		headerView.findViewById(R.id.group_item).setOnClickListener(this);
		headerView.findViewById(R.id.experts_room_item).setOnClickListener(this);
		headerView.findViewById(R.id.robot_item).setOnClickListener(this);
		listView.addHeaderView(headerView);
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		query.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every keystroke; the clear button is visible only while the
                // box holds text.
                contactListLayout.filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
		
		clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides the
                // clear button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
		
		listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EaseUser user = (EaseUser)listView.getItemAtPosition(position);
                String username = user.getUsername();
                Intent intent = new Intent(ContactListActivity.this,ChatActivity.class);
                intent.putExtra("userId", username);
                startActivity(intent);
            }
        });	
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is fetched again on every resume, so changes made on other screens show up when
		// returning here.
		toLoadData();
		
		refresh();
	}
	
	private void refresh() {
		if(inviteMessgeDao == null){
			inviteMessgeDao = new InviteMessgeDao(this);
		}
		// Any unread invitation message turns on the mark on the new-friends header row.
		if(inviteMessgeDao.getUnreadMessagesCount() > 0){
			applicationItem.showUnreadMsgView();
		}else{
			applicationItem.hideUnreadMsgView();
		}
	}
	
	private void toLoadData(){
		MainManager.getInstance().getUserManager().getContactList(this, 1,new ResultHandler<JsonObject>() {

			@Override
			public void handleResult(Result<JsonObject> result)
			{
				if(isFinishing())
					return;

				if(result.isSuccess()){

					if(!TextUtils.isEmpty(result.getData().toString())) {
						final JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
						
						if(res.getStatus().equals("200")) {
							
							// A new list replaces the previous one on each successful load; a null
							// dataList leaves it empty.
							mList = new ArrayList<EaseUser>();
							
							Type type = new TypeToken<List<UserBean>>(){}.getType();
							List<UserBean> dataList = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), type);
							if(dataList !=null){
							    for(UserBean bean:dataList){
							    	EaseUser em = new EaseUser(bean.getUserId());
									em.setAvatar(bean.getAvatar());
									em.setNick(bean.getNickName());
									EaseCommonUtils.setUserInitialLetter(em);
									mList.add(em);
							    }		
							}
							// The shared cache is cleared before refilling so it matches the
							// server list instead of merging with stale entries.
							MyHelper.getInstance().getContactList().clear();
							MyHelper.getInstance().updateContactList(mList);
							// A successful answer with empty data shows nothing and leaves the
							// list as it was.
							contactListLayout.init(mList);
						}else {
							Toast.makeText(ContactListActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

				}else {
					// Falls back to a fixed failure text when the result carries no info message.
					Toast.makeText(ContactListActivity.this, result!=null && !TextUtils.isEmpty(result.getInfo())?result.getInfo():"获取数据失败！", Toast.LENGTH_SHORT).show();
				}

			}
		},false);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu position counts the header row; getItemAtPosition maps it to the pressed
		// contact.
		toBeProcessUser = (EaseUser) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		toBeProcessUsername = toBeProcessUser.getUsername();
		getMenuInflater().inflate(R.menu.em_context_contact_list, menu);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			try {
				// 删除此联系人
				deleteContact(toBeProcessUser);
				// 删除相关的邀请消息
				InviteMessgeDao dao = new InviteMessgeDao(this);
				// deleteContact only starts a thread, so this runs right away without waiting for
				// the server; any exception from either step is printed and the item still counts
				// as handled.
				dao.deleteMessage(toBeProcessUser.getUsername());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final EaseUser tobeDeleteUser) {
		final String deletingMessage = getResources().getString(R.string.deleting);
		final String deleteFailedMessage = getResources().getString(R.string.Delete_failed);
		// The dialog cannot be closed by touching outside, so it stays until the worker posts back
		// to the UI thread.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(deletingMessage);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Set once the server has deleted the friend; deleteFriend is synchronous, so its handler
		// has run before the list is updated below.
		final boolean[] deleted = new boolean[1];
		new Thread(new Runnable() {
			public void run() {
				try {
					// 删除服务器的好友
					MainManager.getInstance().getUserManager().deleteFriend(ContactListActivity.this, tobeDeleteUser.getUsername(), new ResultHandler<JsonObject>() {
						
						@Override
						public void handleResult(Result<JsonObject> result) {
							// Local deletion happens only after the server confirms with "200"; if
							// the chat SDK then throws, deleted[0] is already true, so the row is
							// still removed from the screen.
							if(result.isSuccess()){
								JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(),JsonResultEntity.class);
								if(res.getStatus().equals("200")){
									deleted[0] = true;
									try {
										// 删除环信的好友
										EMClient.getInstance().contactManager().deleteContact(tobeDeleteUser.getUsername());
										// 删除数据库的好友
										UserDao dao = new UserDao(ContactListActivity.this);
										dao.deleteContact(tobeDeleteUser.getUsername());
										// 删除内存中此好友
										MyHelper.getInstance().getContactList().remove(tobeDeleteUser.getUsername());
									} catch (HyphenateException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
					

					// This code runs on the worker thread, so the dialog and list changes are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							if (!deleted[0]) {
								Toast.makeText(ContactListActivity.this, deleteFailedMessage, Toast.LENGTH_SHORT).show();
								return;
							}
							// Removes the entry from the list given to contactListLayout.init,
							// then redraws the list.
							mList.remove(tobeDeleteUser);
							contactListLayout.refresh();
						}
					});
				} catch (final Exception e) {
					// An exception thrown by the server call lands here; its message is appended
					// to the failure text.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(ContactListActivity.this, deleteFailedMessage + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();

	}
    
	@Override
	public void onClick(View v) {
		// Handles the four header rows and the back button; the right title button has no listener
		// set here.
		switch (v.getId()) {
		case  R.id.application_item:
			startActivity(new Intent(this, NewFriendsMsgActivity.class));
			break;
		case R.id.group_item:
			startActivity(new Intent(this, MyGroupListActivity.class));
			break;
		case R.id.experts_room_item:
			startActivity(new Intent(this, ExpertActivity.class));
			break;
		case R.id.robot_item:
			startActivity(new Intent(this, LiveHelperActivity.class));
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;
		}
		
	}
}
