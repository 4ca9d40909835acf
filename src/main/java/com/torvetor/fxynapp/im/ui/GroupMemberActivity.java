/*
 * Shows a group's profile and its member grid, and lets the user leave the group or, as owner,
 * dissolve it and add or remove members. getGroupInfo asks the server for the group, unwraps a
 * status-"200" JSON envelope into a GroupEntity, and setUIWithData then fills the header and
 * builds a fresh GridAdapter. The entity field stays null until the first load succeeds, so click
 * handlers check it first. Member removal, the add-member screen and the group edit screen all end
 * by loading the group info again, which redraws everything. Owner-only controls are chosen by
 * comparing the group's owner id with the logged-in user's id.
 */
package com.torvetor.fxynapp.im.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.hyphenate.easeui.fxynapp.widget.EaseExpandGridView;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.NetUtils;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.GroupEntity;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.user.ui.UpdateNickActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群成员页面
 */
public class GroupMemberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Grid of member tiles plus two trailing action tiles; its adapter is replaced on every
	 * successful load.
	 */
	private EaseExpandGridView userGridview;
	private GridAdapter adapter;
	/**
	 * Bottom bar whose text and action depend on whether the current user owns the group: dissolve
	 * or leave.
	 */
	private RelativeLayout rl_bottom;
	private TextView tv_bottom;

	private ImageView iv_leader_head;
	private TextView tv_leader_name;
	private RelativeLayout rl_content;
	private TextView tv_content;
	/**
	 * Shown only to the owner; tapping it opens the screen for editing the group's name and
	 * content.
	 */
	private ImageView iv_content_arrow;
	private RelativeLayout rl_search;
	/**
	 * Taken from the launching intent's "groupId" extra; every server and SDK call here uses it.
	 */
	private String groupId;
	private RelativeLayout rl_nick;
	private TextView tv_nick;
	/**
	 * Last group data loaded from the server; null before the first successful load.
	 */
	private GroupEntity entity;
	private TextView tv_main_title;
    /**
     * Shared by exitGrop and deleteGrop; each call creates a new dialog and dismisses it in its
     * callback.
     */
    private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		// Views must be bound before initData, because the load callback writes into them.
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("", null, 1, null, -1, this, this);

		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		userGridview=(EaseExpandGridView) findViewById(R.id.gridview);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setOnClickListener(this);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);

        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_nick.setOnClickListener(this);

        tv_nick = (TextView) findViewById(R.id.tv_nick);
        // Shows the logged-in user's own nickname; onActivityResult sets it again after the
        // nickname screen returns.
        tv_nick.setText(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());

        iv_leader_head = (ImageView) findViewById(R.id.iv_leader_head);
        iv_leader_head.setOnClickListener(this);
        
        tv_leader_name = (TextView) findViewById(R.id.tv_leader_name);
        tv_leader_name.setOnClickListener(this);

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_content_arrow = (ImageView) findViewById(R.id.iv_content_arrow);
        iv_content_arrow.setOnClickListener(this);

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
		// A touch that starts anywhere on the grid while in delete mode leaves delete mode instead
		// of reaching a tile.
		userGridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (adapter != null) {
						if (adapter.isInDeleteMode) {
							adapter.isInDeleteMode = false;
							adapter.notifyDataSetChanged();
							// Returning true consumes the touch, so the grid does not handle it
							// further; returning false leaves normal handling alone.
							return true;
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 初始化群组信息数据
	 */
	private void initData() {
		groupId=getIntent().getStringExtra("groupId");
		getGroupInfo();
	}
	private void getGroupInfo() {
		// Called on create, after a member is removed, and after the add-member or edit screen
		// returns RESULT_OK.
		MainManager.getInstance().getUserManager().getGroupInfo(this, groupId, false, new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						// The callback may arrive after the activity is closing; its views should
						// not be touched then.
						if (GroupMemberActivity.this.isFinishing()) {
							return;
						}
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								// The payload is converted to a JSON string and parsed again as
								// the envelope; its data part goes through the same round trip to
								// become a GroupEntity.
								String str = JsonUtil.toJson(result.getData());
								JsonResultEntity entity = JsonUtil.fromJsonType(str, JsonResultEntity.class);
								// The status is compared as the string "200", not as a number.
								if (entity.getStatus().equals("200")) {
									String data=JsonUtil.toJson(entity.getData());
									GroupMemberActivity.this.entity = JsonUtil.fromJsonType(data, GroupEntity.class);
									if(GroupMemberActivity.this.entity!=null){
										// The UI is only rebuilt when the data part parses;
										// otherwise the screen keeps its previous state.
										setUIWithData();
									}
								} else {
									Toast.makeText(GroupMemberActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(GroupMemberActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	protected void setUIWithData() {
		List<UserBean> users = new ArrayList<UserBean>();
		// The members are copied into a new list, and the adapter is built on that copy.
		users.addAll(entity.getMemberList());
		// Title is the group name followed by the member count, e.g. a group "Team" with 4 members
		// shows "Team(4)".
		tv_main_title.setText(users==null?(entity.getgName()+"(0)"):(entity.getgName()+"("+users.size()+")"));
		tv_content.setText(entity.getgContent());
		tv_leader_name.setText("群主："+entity.getNickName());
		Glide.with(this).load(entity.getAvatar()).asBitmap().placeholder(R.drawable.ico_default_avatar).into(iv_leader_head);
		// Only the owner gets the edit arrow; other members see the content without a way to
		// change it.
		if(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId().equals(entity.getOwnerId())){
			iv_content_arrow.setVisibility(View.VISIBLE);
		}else {
			iv_content_arrow.setVisibility(View.GONE);
		}
		if(entity.getOwnerId().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())){
			  tv_bottom.setText("解散群聊");
		}else {
			  tv_bottom.setText("退出群聊");
		}
   	   // A new adapter starts with isInDeleteMode false, so any reload also leaves delete mode.
   	   adapter = new GridAdapter(this, R.layout.em_grid, users);
		userGridview.setAdapter(adapter);
	}
	/**
	 * 退出群组
	 */
	private void exitGrop() {
		// Removes the current user from the group through the same server call the owner uses to
		// remove a member.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在退出群聊");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		MainManager.getInstance().getUserManager().groupDelMembers(this, groupId, MainManager.getInstance().getLoginManager().getCurrentUser().getUserId(), new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				progressDialog.dismiss();
				 if (result.isSuccess()) {
		                if (!TextUtils.isEmpty(result.getData().toString())) {
		                    JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
		                    if (entity.getStatus().equals("200")) {
		                        Toast.makeText(GroupMemberActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
		    					// RESULT_OK tells the caller the user left; an open chat screen is
		    					// closed too and the local conversation for the group is deleted.
		    					setResult(RESULT_OK);
		    					finish();
		    					if(ChatActivity.activityInstance != null) {
		    					    ChatActivity.activityInstance.finish();
		    					}
		    					EMClient.getInstance().chatManager().deleteConversation(groupId, true);
		                    } else {
		                        Toast.makeText(GroupMemberActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
		                    }
		                }
		            } else {
		                Toast.makeText(GroupMemberActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
		            }
			}
		});
	}
	/**
	 * 解散群组
	 */
	private void deleteGrop() {
		// Owner path: asks the server to delete the whole group, then closes the same screens as
		// leaving does.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在解散群聊");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		MainManager.getInstance().getUserManager().deleteGroup(this, groupId, new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				progressDialog.dismiss();
				 if (result.isSuccess()) {
		                if (!TextUtils.isEmpty(result.getData().toString())) {
		                    JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
		                    if (entity.getStatus().equals("200")) {
		                        Toast.makeText(GroupMemberActivity.this, "解散群聊成功", Toast.LENGTH_SHORT).show();
		    					setResult(RESULT_OK);
		    					finish();
		    					if(ChatActivity.activityInstance != null) {
		    					    ChatActivity.activityInstance.finish();
		    					}
		    					EMClient.getInstance().chatManager().deleteConversation(groupId, true);
		                    } else {
		                        Toast.makeText(GroupMemberActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
		                    }
		                }
		            } else {
		                Toast.makeText(GroupMemberActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
		            }
			}
		});
	}
	/**
	 * 设置群成员头像昵称
	 */
	private class GridAdapter extends ArrayAdapter<UserBean> {

		/**
		 * Layout inflated for each tile.
		 */
		private int res;
		private List<UserBean> objects;
		/**
		 * True while the owner is picking members to remove; set by the minus tile and cleared by
		 * a grid touch or a new adapter.
		 */
		public boolean isInDeleteMode;

		/**
		 * The list passed here is what ArrayAdapter's getCount and getItem read.
		 */
		public GridAdapter(Context context, int textViewResourceId, List<UserBean> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			res = textViewResourceId;
			
			isInDeleteMode = false;
		}
		
		/**
		 * Stores a new list in the field and redraws the grid.
		 */
		public void setData(List<UserBean> objects){
            this.objects = objects;
		    notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled across positions, so each branch below sets the tile's visibility
			// again rather than relying on the view's previous state.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.badgeDeleteView = (ImageView) convertView.findViewById(R.id.badge_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			// 最后一个item，减人按钮
			if (position == getCount() - 1) {
				holder.textView.setText("");
				holder.imageView.setBackgroundResource(R.drawable.em_smiley_minus_btn);
				//假如群主等于当前用户显示减人按钮，反之隐藏
				if(!entity.getOwnerId().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())){
					// INVISIBLE rather than GONE keeps the tile's grid cell, so non-owners see an
					// empty slot.
					convertView.setVisibility(View.INVISIBLE);
				}else {
					// 设置成删除按钮
					
					if (isInDeleteMode) {
						// 正处于删除模式下，隐藏删除按钮
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// 正常模式
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					getResources().getString(R.string.The_delete_button_is_clicked);
					// Entering delete mode redraws all tiles so members show their delete badge
					// and both action tiles hide.
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
				}
			} else if (position == getCount() - 2) { // 添加群组成员按钮

				// Add tile; like the remove tile it is only usable by the owner and hides while in
				// delete mode.
				holder.textView.setText("");
				holder.imageView.setBackgroundResource(R.drawable.em_smiley_add_btn);
				//假如群主等于当前用户显示邀请按钮，反之隐藏
				if(!entity.getOwnerId().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())){
					convertView.setVisibility(View.INVISIBLE);
				}else {
					// 正处于删除模式下,隐藏添加按钮
					if (isInDeleteMode) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					getResources().getString(R.string.Add_a_button_was_clicked);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the picker with the group id, from=1 and the current members;
							// request code 0 makes onActivityResult reload the group on RESULT_OK.
							Intent intent=new Intent(GroupMemberActivity.this, FansListActivity.class);
							intent.putExtra("groupId", groupId);
							intent.putExtra("from", 1);
							Bundle bundle = new Bundle();
							bundle.putSerializable("memberList", (Serializable)entity.getMemberList());
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
					});
				}

			} else { // 普通item，显示群成员
				// Only positions below the real member count reach here, so getItem stays inside
				// the list.
				final String username = getItem(position).getNickName();
				// A recycled view may have been hidden as an action tile, so it is made visible
				// again.
				convertView.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				holder.textView.setText(username);
				
				Glide.with(GroupMemberActivity.this).load(getItem(position).getAvatar()).asBitmap().placeholder(R.drawable.ico_default_avatar).into(holder.imageView);
				
				if (isInDeleteMode) {
					// 如果是删除模式下，显示减人图标
					convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
				final String cannotDeleteSelfMsg = getResources().getString(R.string.not_delete_myself);
				final String removingMsg = getResources().getString(R.string.Are_removed);
				getResources().getString(R.string.Delete_failed);
				getResources().getString(R.string.confirm_the_members);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same tap either removes the member (delete mode) or opens a chat
						// with them (normal mode).
						if (isInDeleteMode) {
							// 如果是删除自己，return
							if (EMClient.getInstance().getCurrentUser().equals(getItem(position).getUid())) {
			                    new EaseAlertDialog(GroupMemberActivity.this, cannotDeleteSelfMsg).show();
								return;
							}
							if (!NetUtils.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
								return;
							}
							EMLog.d("group", "remove user from group:" + username);
							deleteMembersFromGroup(position);
						} else { 
							// Indexes the entity's member list by the tile position; it has the
							// same order as the adapter's copy built from it.
							goChat(entity.getMemberList().get(position).getNickName(),entity.getMemberList().get(position).getAvatar(),entity.getMemberList().get(position).getUid());
						}
					}

					// Removes the member on the server first; only a status-"200" reply leads to
					// the SDK removal and a reload.
					protected void deleteMembersFromGroup(final int position) {
						final ProgressDialog deleteDialog = new ProgressDialog(GroupMemberActivity.this);
						deleteDialog.setMessage(removingMsg);
						deleteDialog.setCanceledOnTouchOutside(false);
						deleteDialog.show();
						// The server call and the SDK removal below both use the member's uid.
						String memberid=entity.getMemberList().get(position).getUid();
						MainManager.getInstance().getUserManager().groupDelMembers(GroupMemberActivity.this, groupId, memberid, new ResultHandler<JsonObject>() {
							@Override
							public void handleResult(Result<JsonObject> result) {
								deleteDialog.dismiss();
								 if (result.isSuccess()) {
										if (!TextUtils.isEmpty(result.getData().toString())) {
											JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
											if (entity.getStatus().equals("200")) {
												// The SDK removal runs on its own thread; a
												// HyphenateException there is only printed, and the
												// server change stands.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															EMClient.getInstance().groupManager().removeUserFromGroup(groupId, memberid);
														} catch (HyphenateException e) {
															e.printStackTrace();
														}
													}
												}).start();
												Toast.makeText(GroupMemberActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
												// Reloading rebuilds the adapter, which drops the
												// removed member and ends delete mode.
												getGroupInfo();
											} else {
												Toast.makeText(GroupMemberActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
											}
										}
									} else {
										Toast.makeText(GroupMemberActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
									}
							}
						});
					}
				});
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// Two extra positions for the add and remove tiles after the members.
			return super.getCount() + 2;
		}

	}
	/**
	 * Caches a tile's child views in its tag so recycled tiles skip the lookups.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.rl_bottom:
			// Ignores taps before the group has loaded, since the owner check needs the entity.
			if(entity!=null){
				if(entity.getOwnerId().equals(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getUserId())){
					 // The owner must confirm before dissolving; a plain member leaves without a
					 // confirmation dialog.
					 new EaseAlertDialog(this, "提示", "确定要解散群聊？",new Bundle(),
		                        new EaseAlertDialog.AlertDialogUser() {
		                            @Override
		                            public void onResult(boolean confirmed, Bundle bundle) {
		                                if (confirmed) {
		                                     deleteGrop();
		                                }
		                            }
		                        }, true).show();
				}else {
					exitGrop();
				}
			}
			break;
		case R.id.iv_leader_head:
		case R.id.tv_leader_name:
			if(entity!=null){
				// Opens a chat with the owner; goChat does nothing if the owner is the current
				// user.
				goChat(entity.getNickName(), entity.getAvatar(), entity.getOwnerId());
			}
			break;
		case R.id.rl_nick:
			if(entity!=null){
				// Request code 1: on RESULT_OK the nickname label is refreshed.
				startActivityForResult(new Intent(this, UpdateNickActivity.class), 1);
			}

            break;
		case R.id.iv_content_arrow:
			if(entity!=null){
				// Passes both getGroupId and getId, under "groupId" and "gid"; request code 2
				// reloads the group on RESULT_OK.
				Intent intent=new Intent(GroupMemberActivity.this, GuoupModifyActivity.class);
				intent.putExtra("groupContent", entity.getgContent());
				intent.putExtra("groupName", entity.getgName());
				intent.putExtra("groupId", entity.getGroupId());
				intent.putExtra("gid", entity.getId());
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.rl_search:
			if(entity!=null){
				startActivity(new Intent(this, GroupSearchMessageActivity.class).putExtra("groupId", groupId));
			}
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;

		default:
			break;
		}

	}
	private void goChat(String nickName, String avatar, String userId) {
        // A tap on one's own avatar or name opens nothing, since chatting with oneself is skipped.
        if(!MainManager.getInstance().getLoginManager().getCurrentUser().getUserId().equals(userId)) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("nickName", nickName)
                    .putExtra("avatar", avatar).putExtra("userId", userId));
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are ignored; the screen keeps its current data.
        if(resultCode == RESULT_OK){
            switch (requestCode){
				case 0:
				case 2:
					getGroupInfo();
					break;
                case 1:
                    // Reads the nickname from the current user bean again rather than from the
                    // returned intent.
                    tv_nick.setText(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
                    break;
                default:
                    break;
            }
        }
	}
}
