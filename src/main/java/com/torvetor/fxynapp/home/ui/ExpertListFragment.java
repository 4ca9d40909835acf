/*
 * Loads the list of experts each time the fragment resumes and shows them with follow, unfollow
 * and chat actions. Each user record in the reply is wrapped in an Expert that carries its motto
 * as info, and the new contactList is passed to ExpertListAdapter. The adapter reports taps
 * through the Follow, UnFollow and Detail callbacks by row position, and those positions index
 * contactList. Follow and unfollow call the user manager, flip the user's isFollow flag, redraw
 * the rows and send a refresh broadcast. Unfollowing also deletes the local chat with that expert
 * and sends them a command message.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.adapter.ExpertListAdapter;
import com.torvetor.fxynapp.im.domain.Expert;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpertListFragment extends BaseFragment {
	private ListView expert_list;
	private ExpertListAdapter adapter;
	/**
	 * Null until the first successful load, then replaced by a fresh list on each one; callbacks
	 * read rows by position, so it must match what the adapter last received.
	 */
	protected List<Expert> contactList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater
				.inflate(R.layout.fragment_expert_list, null);
		initView(mainView);
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back to this screen fetches the list again.
		initData();
	}

	/**
	 * 关注
	 */
	public interface Follow {

		void follow(int postion);
	}

	/**
	 * 不关注
	 */
	public interface UnFollow {

		void unFollow(int postion);
	}

	/**
	 * 查看
	 */
	public interface Detail {

		void detail(int postion);
	}

	private void initView(View mainView) {
		// Set up once here so that getSpeciaList can show and dismiss the dialog on each request.
		initProgressDialog("加载中，请稍后", true);
		expert_list = (ListView) mainView.findViewById(R.id.expert_list);
		adapter = new ExpertListAdapter(getActivity(), new Follow() {

			@Override
			public void follow(int postion) {
				followExpert(postion);
			}
		}, new Detail() {

			@Override
			public void detail(int postion) {
				// Opens the chat with the tapped expert, passing the nickname, avatar and user id
				// as extras.
				startActivity(new Intent(mActivity, ChatActivity.class)
						.putExtra("nickName",
								contactList.get(postion).getUserBean()
										.getNickName())
						.putExtra("avatar",
								contactList.get(postion).getUserBean()
										.getAvatar())
						.putExtra("userId",
								contactList.get(postion).getUserBean()
										.getUserId()));
			}
		},new UnFollow() {
			@Override
			public void unFollow(int postion) {
				unFollowExpert(postion);
			}
		});
		expert_list.setAdapter(adapter);
	}

	private void initData() {
		getSpeciaList();

	}

	/**
	 * 查看专家列表
	 */
	private void getSpeciaList() {
		showProgressDialog();
		MainManager.getInstance().getUserManager()
				.getSpeciaList(mActivity, new ResultHandler<JsonObject>() {

					@Override
					public void handleResult(Result<JsonObject> result) {
						// Replies that arrive once the host activity is finishing are dropped.
						if (mActivity.isFinishing()) {
							return;
						}
						dismissProgressDialog();
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData().toString())) {
								JsonResultEntity entity = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (entity.getStatus().equals("200")) {
									// A new list is built on each success and handed to the
									// adapter, so an empty result empties the rows on screen too.
									contactList = new ArrayList<Expert>();
									Type type = new TypeToken<List<UserBean>>() {
									}.getType();
									List<UserBean> userBeans = JsonUtil
											.fromJsonType(
													JsonUtil.toJson(entity
															.getData()), type);

									// Null or empty data leaves contactList empty, and that empty
									// list still reaches the adapter below.
									if (userBeans != null
											&& userBeans.size() > 0) {

										for (UserBean userBean : userBeans) {
											Expert expert = new Expert();
											expert.setUserBean(userBean);
											expert.setInfo(userBean.getMotto());
											contactList.add(expert);
										}
									}
									if (contactList != null) {
										adapter.setData(contactList);
									}

								} else {
									// Non-200 status: the rows already shown stay, and the
									// server's message is shown.
									Toast.makeText(mActivity, entity.getMsg(),
											Toast.LENGTH_SHORT).show();
								}

							} else {
								// An empty reply body shows the server's info text, or a fixed
								// message when that text is empty.
								Toast.makeText(mActivity,
										(result == null || TextUtils
												.isEmpty(result.getInfo())) ? "获取数据失败！"
												: result.getInfo(),
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}


	/**
	 * 
	 * 
	 * @Description 通讯录列表-过滤联系人
	 */
	public void filter(String str) {
		// Narrows the rows through the adapter's Filter; AddFollowActivity.filter calls this while
		// page 0 is current.
		adapter.getFilter().filter(str);

	}

	
	private void followExpert(final int postion) {
		// The user id is read from the tapped row at the moment the request is made.
		MainManager.getInstance().getUserManager()
				.follow(mActivity, contactList.get(postion).getUserBean().getUserId(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (mActivity.isFinishing()) {
							return;
						}
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData()
									.toString())) {
								JsonResultEntity entity = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (entity.getStatus().equals("200")) {
									Toast.makeText(mActivity, "关注成功",
											Toast.LENGTH_SHORT).show();
									// Updates the local record so the row redraws as followed
									// without a reload; unfollow sets "0" the same way.
									contactList.get(postion).getUserBean().setIsFollow("1");
									adapter.notifyDataSetChanged();
									// Sends the refresh broadcast so other receivers can update;
									// the same action is sent after an unfollow.
									mActivity.sendBroadcast(new Intent(
											"com.torvetor.superapp.refresh"));
								}else {
									Toast.makeText(mActivity,
											entity.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}

							}
						}else {
							Toast.makeText(mActivity,
									result.getInfo(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void unFollowExpert(final int postion) {
		MainManager.getInstance().getUserManager()
				.unFollow(mActivity, contactList.get(postion).getUserBean().getUserId(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (mActivity.isFinishing()) {
							return;
						}
						if (result.isSuccess()) {
							if (!TextUtils.isEmpty(result.getData()
									.toString())) {
								JsonResultEntity entity = JsonUtil.fromJson(
										result.getData().toString(),
										JsonResultEntity.class);
								if (entity.getStatus().equals("200")) {
									Toast.makeText(mActivity, "取消关注成功",
											Toast.LENGTH_SHORT).show();
									contactList.get(postion).getUserBean().setIsFollow("0");
									adapter.notifyDataSetChanged();
									// Deletes the local chat with this expert and notifies them
									// with a command message.
									clearConversion(contactList.get(postion).getUserBean().getUserId(),"unfollow");
									mActivity.sendBroadcast(new Intent(
											"com.torvetor.superapp.refresh"));
								}else {
									Toast.makeText(mActivity,
											entity.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}

							}
						}else {
							Toast.makeText(mActivity,
									result.getInfo(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	/**
		 * 清除当前会话的缓存
	 	* @param currentUserId
	 	*/
	private void clearConversion(String currentUserId,String unfollow){
		//清空当前会话
		EMClient.getInstance().chatManager().deleteConversation(currentUserId,true);
		//发送取消关注的CMD消息
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		// The command text is the second argument; the only caller passes "unfollow".
		String action=unfollow;//CMD命令

		//message.addBody里只是一个标志
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
		String toUsername = currentUserId;//发送给某个人
		cmdMsg.setTo(toUsername);
		// The sender is the logged-in user's id from the login manager, so a current user must
		// exist.
		cmdMsg.setFrom(MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
		// The message carries only the action string as its body.
		cmdMsg.addBody(cmdBody);
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}
}
