/*
 * Tests chat flows built on the chat SDK's local conversations. They open a chat from the follows
 * list and send messages, then list conversations newest first with the unread badge and delete
 * one. They also forward a message into a group chat. Users come from ChatUsers, and chatAs fills
 * a sender's conversation before a different user logs in to look at it. Each test switches the
 * logged-in user with login before opening the screens that read that user's data.
 */
package com.torvetor.fxynapp.im;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.ChatContactListActivity;
import com.torvetor.fxynapp.im.ui.ConversationListFragment;
import com.torvetor.fxynapp.im.ui.ForwardToActivity;
import com.torvetor.fxynapp.im.ui.MyGroupListActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static com.torvetor.fxynapp.im.ChatUsers.login;
import static com.torvetor.fxynapp.im.ChatUsers.longPressItem;
import static com.torvetor.fxynapp.im.ChatUsers.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

	/**
	 * Fills the input box and presses send, as a user would.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static String rowText(ListView list, int position, int id) {
		// The row is built fresh from the adapter instead of being read from laid-out children, so
		// it works even when the list has not been drawn.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The sender logs in and writes to the peer in the chat screen. */
	private void chatAs(String sender, String peer, String peerNick, String... texts) {
		// The sender stays logged in afterwards, so callers must log in again as whoever should
		// view the result.
		login(server, sender);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("userId", peer).putExtra("nickName", peerNick)).setup().get();
		for (String text : texts) {
			send(chat, text);
		}
	}

	@Test
	public void followsListOpensAChatThatSendsMessages() throws Exception {
		String me = newUser(server, "小赵");
		String peer = newUser(server, "王大哥");
		// Following the peer is what puts them in the chat contact list.
		server.follows.put(me, new HashSet<>(Arrays.asList(peer)));
		login(server, me);

		final ChatContactListActivity contacts = Robolectric.setupActivity(ChatContactListActivity.class);
		final ListView follows = contacts.findViewById(R.id.follow_list);
		// The follows list fills in from the server asynchronously.
		TestServer.waitFor(() -> follows.getCount() == 1);
		assertEquals("王大哥", rowText(follows, 0, R.id.tv_name));
		shadowOf(follows).performItemClick(0);
		ChatActivity chat = open(contacts, ChatActivity.class);
		assertEquals("王大哥", ((TextView) chat.findViewById(R.id.tv_main_title)).getText().toString());

		send(chat, "玉米叶子发黄");
		send(chat, "怎么办");
		ListView messages = chat.findViewById(R.id.message_list);
		// The two sends make two rows, with the newest at position 1.
		assertEquals(2, messages.getCount());
		assertEquals("怎么办", rowText(messages, 1, R.id.tv_chatcontent));
		EMMessage last = EMClient.getInstance().chatManager().getAllConversations().get(peer).getLastMessage();
		// Each sent message carries the peer's nickname under nickName and the sender's own under
		// attr_nickname.
		assertEquals("王大哥", last.getStringAttribute("nickName"));
		assertEquals("小赵", last.getStringAttribute("attr_nickname"));
	}

	@Test
	public void messagesTabListsChatsNewestFirstWithTheBadgeAndDeletes() throws Exception {
		String me = newUser(server, "钱大姐");
		String farmer = newUser(server, "老孙");
		String other = newUser(server, "老周");
		chatAs(other, me, "钱大姐", "你好");
		// The short sleep gives the second sender's messages later timestamps, so that
		// conversation reliably sorts first.
		Thread.sleep(5);
		chatAs(farmer, me, "钱大姐", "在吗", "明天赶集");
		login(server, me);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_container_conversation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = main.findViewById(R.id.btn_container_conversation).findViewById(R.id.unread_msg_number);
		// Three unread messages: one from the first sender and two from the second.
		assertEquals("3", badge.getText().toString());
		ConversationListFragment tab = (ConversationListFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
		ListView list = tab.getView().findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// The newest conversation is at row 0, and its preview is its last message.
		assertEquals("老孙", rowText(list, 0, R.id.name));
		assertEquals("明天赶集", rowText(list, 0, R.id.message));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(farmer, open.getStringExtra("userId"));
		assertEquals("老孙", open.getStringExtra("nickName"));

		tab.getView().findViewById(R.id.rl_title_bar_right).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.menuIm).performClick();
		assertEquals(ChatContactListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Deleting row 0 removes the second sender's conversation. That leaves one row, and the
		// badge falls from 3 to 1.
		tab.onContextItemSelected(longPressItem(list.getChildAt(0), 0));
		assertEquals(1, list.getCount());
		assertEquals("1", badge.getText().toString());
		assertEquals(null, EMClient.getInstance().chatManager().getAllConversations().get(farmer));
	}

	@Test
	public void aMessageIsForwardedToAGroup() throws Exception {
		String me = newUser(server, "小孔");
		JsonObject group = new JsonObject();
		// The server keys the group by id, while the chat SDK addresses it by groupId. Listing
		// this user as a member is what puts the group in their group list.
		group.addProperty("id", "g" + me);
		group.addProperty("groupId", "hx-g" + me);
		group.addProperty("gName", "大豆群");
		group.addProperty("gLogo", "");
		JsonArray members = new JsonArray();
		members.add(me);
		group.add("members", members);
		server.groups.put("g" + me, group);
		chatAs(me, newUser(server, "老魏"), "老魏", "今年豆价不错");

		// chatAs does not return the screen, so the chat screen created last is read from this
		// static field.
		ChatActivity chat = ChatActivity.activityInstance;
		ListView messages = chat.findViewById(R.id.message_list);
		// Long-pressing message 0, the one just sent, and choosing its menu item opens the forward
		// screen.
		chat.onContextItemSelected(longPressItem(messages, 0));
		ForwardToActivity forward = open(chat, ForwardToActivity.class);
		forward.findViewById(R.id.rl_group).performClick();
		final MyGroupListActivity groups = open(forward, MyGroupListActivity.class);
		final ListView list = groups.findViewById(R.id.group_list);
		TestServer.waitFor(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		ChatActivity groupChat = open(groups, ChatActivity.class);

		// The forwarded copy lands in the conversation keyed by the group's chat id, as a group
		// chat message with the same text.
		EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get("hx-g" + me);
		assertEquals(EMMessage.ChatType.GroupChat, conversation.getLastMessage().getChatType());
		assertEquals("今年豆价不错", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
		assertEquals(1, ((ListView) groupChat.findViewById(R.id.message_list)).getCount());
	}
}
