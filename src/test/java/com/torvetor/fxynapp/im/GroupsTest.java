/*
 * Robolectric tests walk the app's group screens against the shared `server` fake. Groups are
 * seeded straight into `server.groups`. The tests then browse and join public groups, search the
 * user's own groups and create a group from chosen fans. They also cover owner actions on the
 * members page (adding and removing members, editing the intro, dissolving) and a non-owner
 * leaving. A member page is always reached by first opening the group chat and tapping its title
 * bar, as `details` does. Assertions read server state, toasts, dialogs and adapter-drawn rows
 * after `TestServer.waitFor` lets the asynchronous loads finish.
 */
package com.torvetor.fxynapp.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.home.ui.GroupSummaryActivity;
import com.torvetor.fxynapp.home.ui.GroupVerfyActivity;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.FansListActivity;
import com.torvetor.fxynapp.im.ui.GroupMemberActivity;
import com.torvetor.fxynapp.im.ui.GroupSearchMessageActivity;
import com.torvetor.fxynapp.im.ui.GuoupModifyActivity;
import com.torvetor.fxynapp.im.ui.MyGroupListActivity;
import com.torvetor.fxynapp.im.ui.NewGroupActivity;
import com.torvetor.fxynapp.im.ui.PublicGroupsActivity;
import com.torvetor.fxynapp.im.ui.StartGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {

	/**
	 * Numbers seeded groups. A group's stored id is "tg"+n and its chat id is "hx-tg"+n.
	 */
	private static int lastGroup;

	/** A fresh user; returns its id. */
	private static String user(String nick) {
		return ChatUsers.newUser(server, nick);
	}

	private static void logIn(String id) throws Exception {
		// Logs in through the stored user's mobile number.
		TestServer.logIn(server.users.get(id).get("mobile").getAsString());
	}

	/** A group in the replacement, owned by the first member; returns its chat id. */
	private static String group(String name, String... members) {
		// Takes the owner from members[0], so at least one member is required. The description is
		// the name followed by "的简介", as the summary screen later shows.
		String id = "tg" + ++lastGroup;
		JsonObject group = new JsonObject();
		group.addProperty("id", id);
		group.addProperty("groupId", "hx-" + id);
		group.addProperty("gName", name);
		group.addProperty("gContent", name + "的简介");
		group.addProperty("gLogo", "");
		group.addProperty("ownerId", members[0]);
		JsonArray list = new JsonArray();
		for (String member : members) {
			list.add(member);
		}
		group.add("members", list);
		server.groups.put(id, group);
		return "hx-" + id;
	}

	private static JsonObject stored(String groupId) {
		// Strips the "hx-" prefix to get the stored id. This returns null once the group has been
		// removed from the server.
		return server.groups.get(groupId.substring("hx-".length()));
	}

	private static boolean isMember(String groupId, String user) {
		// Matches by `JsonPrimitive` equality, so the id must be stored as a JSON string.
		return stored(groupId).getAsJsonArray("members").contains(new JsonPrimitive(user));
	}

	private static void follow(String fan, String whom) {
		server.follows.computeIfAbsent(fan, k -> ConcurrentHashMap.newKeySet()).add(whom);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The row of a list (or cell of a grid) as its adapter draws it. */
	private static View row(AbsListView list, int position) {
		// Returns a new view from the adapter, not the row on screen. Clicks on it still reach the
		// listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(AbsListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static int rowOf(ListView list, String name) {
		// Linear scan over every position. It throws if no row's `tv_name` equals the name.
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(rowText(list, i, R.id.tv_name))) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The owner's group chat, and its details page opened from the title bar. */
	private static GroupMemberActivity details(String groupId) throws Exception {
		// Opens the group chat (`chatType` 2 with the group's chat id). Its title bar button leads
		// to the members page.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("chatType", 2).putExtra("userId", groupId)).setup().get();
		chat.findViewById(R.id.rl_title_bar_right).performClick();
		GroupMemberActivity members = open(chat, GroupMemberActivity.class);
		// The members page fills its title only after its data loads, so an empty title means it
		// is not ready.
		TestServer.waitFor(() -> text(members, R.id.tv_main_title).length() > 0);
		return members;
	}

	private static void chatLogin(String id) {
		// Signs the chat client in under the given id. The empty callbacks mean the test does not
		// wait for the result.
		EMClient.getInstance().login(id, "hx", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	@Test
	public void aUserFindsAPublicGroupAndAppliesToJoin() throws Exception {
		String owner = user("群主老钱");
		String me = user("小吴");
		group("谷子种植群", owner);
		logIn(me);

		StartGroupActivity start = Robolectric.setupActivity(StartGroupActivity.class);
		start.findViewById(R.id.ll_join_group).performClick();
		PublicGroupsActivity groups = open(start, PublicGroupsActivity.class);
		ListView list = groups.findViewById(R.id.group_list);
		// Waits for any rows, since groups seeded by earlier tests may also be listed.
		TestServer.waitFor(() -> list.getCount() > 0);
		int row = rowOf(list, "谷子种植群");
		assertEquals("申请加入", rowText(list, row, R.id.tv_right));

		shadowOf(list).performItemClick(row);
		GroupSummaryActivity summary = open(groups, GroupSummaryActivity.class);
		// The summary page loads asynchronously. Its apply label marks the end of the load before
		// the other fields are read.
		TestServer.waitFor(() -> "申请加入".equals(text(summary, R.id.tv_apply)));
		assertEquals("谷子种植群", text(summary, R.id.tv_group_name));
		assertEquals("谷子种植群的简介", text(summary, R.id.tv_group_motto));
		assertEquals("群主老钱", text(summary, R.id.tv_name));

		summary.findViewById(R.id.rl_apply).performClick();
		GroupVerfyActivity verfy = open(summary, GroupVerfyActivity.class);
		type(verfy, R.id.et_verfy, "我也种谷子");
		verfy.findViewById(R.id.rl_title_bar_right).performClick();
		// Sending the application closes the verification screen. The toast is checked only after
		// that.
		TestServer.waitFor(verfy::isFinishing);
		assertEquals("申请已发送，等待群主同意", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicGroupsEmptyWhenAReloadFindsNone() throws Exception {
		logIn(user("小冯"));
		ActivityController<PublicGroupsActivity> shown = Robolectric.buildActivity(PublicGroupsActivity.class).setup();
		ListView list = shown.get().findViewById(R.id.group_list);
		TestServer.waitFor(() -> list.getCount() > 0);
		// Copies every group out before clearing, so the finally block can restore the server for
		// later tests.
		Map<String, JsonObject> all = new HashMap<String, JsonObject>(server.groups);
		server.groups.clear();
		try {
			// Pausing and resuming triggers the reload that now finds no groups.
			shown.pause().resume();
			TestServer.waitFor(() -> list.getCount() == 0);
		} finally {
			server.groups.putAll(all);
		}
	}

	@Test
	public void myGroupsAreSearchedAndOpenTheGroupChat() throws Exception {
		String me = user("小郑");
		group("高粱群", me);
		String soy = group("大豆群", user("老冯"), me);
		logIn(me);

		StartGroupActivity start = Robolectric.setupActivity(StartGroupActivity.class);
		start.findViewById(R.id.ll_have_group).performClick();
		MyGroupListActivity mine = open(start, MyGroupListActivity.class);
		ListView list = mine.findViewById(R.id.group_list);
		// Both groups count: the one the user owns and the one the user belongs to.
		TestServer.waitFor(() -> list.getCount() == 2);
		type(mine, R.id.query, "大豆");
		TestServer.waitFor(() -> list.getCount() == 1);
		assertEquals("大豆群", rowText(list, 0, R.id.tv_name));

		shadowOf(list).performItemClick(0);
		// The tap opens the group chat directly, with no join step.
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(soy, chat.getStringExtra("userId"));
		// The default of 1 makes the assertion fail if the extra is missing.
		assertEquals(2, chat.getIntExtra("chatType", 1));
	}

	@Test
	public void aGroupIsCreatedWithTwoFansAndListedInMyGroups() throws Exception {
		String me = user("刘专家");
		String fan1 = user("粉丝甲");
		String fan2 = user("粉丝乙");
		follow(fan1, me);
		follow(fan2, me);
		// A third fan, so the picker lists three while only two are chosen.
		follow(user("粉丝丙"), me);
		logIn(me);

		StartGroupActivity start = Robolectric.setupActivity(StartGroupActivity.class);
		start.findViewById(R.id.ll_new_group).performClick();
		NewGroupActivity form = open(start, NewGroupActivity.class);
		// Tapping the head image starts a picker for a result. An 8×8 PNG written to the cache dir
		// is returned to it as the chosen file.
		form.findViewById(R.id.iv_group_head).performClick();
		File logo = new File(app.getCacheDir(), "logo.png");
		FileOutputStream out = new FileOutputStream(logo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(logo)));
		type(form, R.id.edit_group_name, "花生群");
		type(form, R.id.edit_group_introduction, "花生种植交流");
		// Saving the form starts the fan picker for a result instead of creating the group
		// immediately.
		form.findViewById(R.id.rl_title_bar_right).performClick();

		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		FansListActivity fans = Robolectric.buildActivity(FansListActivity.class, pick).setup().get();
		ListView list = fans.findViewById(R.id.fan_list);
		TestServer.waitFor(() -> list.getCount() == 3);
		row(list, rowOf(list, "粉丝甲")).performClick();
		row(list, rowOf(list, "粉丝乙")).performClick();
		fans.findViewById(R.id.rl_title_bar_right).performClick();
		TestServer.waitFor(fans::isFinishing);
		// Passing the picker's result code back to the form completes the creation, and the form
		// then finishes.
		shadowOf(form).receiveResult(pick, shadowOf(fans).getResultCode(), null);
		assertTrue(form.isFinishing());

		JsonObject created = null;
		for (JsonObject group : server.groups.values()) {
			if ("花生群".equals(group.get("gName").getAsString())) {
				created = group;
			}
		}
		assertEquals("花生种植交流", created.get("gContent").getAsString());
		assertEquals(me, created.get("ownerId").getAsString());
		// Three members: the owner plus the two chosen fans.
		assertEquals(3, created.getAsJsonArray("members").size());
		assertTrue(created.getAsJsonArray("members").contains(new JsonPrimitive(fan2)));
		// The logo URL's last path segment must name a file uploaded to the server.
		assertNotNull(server.files.get(created.get("gLogo").getAsString().replaceAll(".*/", "")));

		MyGroupListActivity mine = Robolectric.setupActivity(MyGroupListActivity.class);
		ListView groups = mine.findViewById(R.id.group_list);
		TestServer.waitFor(() -> groups.getCount() == 1);
		assertEquals("花生群", rowText(groups, 0, R.id.tv_name));
	}

	@Test
	public void theOwnerAddsAndRemovesMembers() throws Exception {
		String me = user("群主老陈");
		String fan = user("老韩");
		String other = user("老杨");
		follow(fan, me);
		follow(other, me);
		String groupId = group("水稻群", me, other);
		// Opens a group conversation while signed in as `other`. After the removal, signing in
		// again must find that conversation gone.
		chatLogin(other);
		EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat, true);
		logIn(me);

		GroupMemberActivity members = details(groupId);
		assertEquals("水稻群(2)", text(members, R.id.tv_main_title));
		assertEquals("群主：群主老陈", text(members, R.id.tv_leader_name));
		GridView grid = members.findViewById(R.id.gridview);
		// The second-to-last tile starts the fan picker. Only fans not yet in the group are
		// offered, so two fans are listed.
		row(grid, grid.getCount() - 2).performClick();
		Intent add = shadowOf(members).getNextStartedActivityForResult().intent;
		FansListActivity fans = Robolectric.buildActivity(FansListActivity.class, add).setup().get();
		ListView list = fans.findViewById(R.id.fan_list);
		TestServer.waitFor(() -> list.getCount() == 2);
		row(list, rowOf(list, "老韩")).performClick();
		fans.findViewById(R.id.rl_title_bar_right).performClick();
		TestServer.waitFor(fans::isFinishing);
		assertTrue(isMember(groupId, fan));
		// Passing the picker's result back makes the page reload, and the member count rises to 3.
		shadowOf(members).receiveResult(add, shadowOf(fans).getResultCode(), null);
		TestServer.waitFor(() -> "水稻群(3)".equals(text(members, R.id.tv_main_title)));

		// The last tile switches the grid into removal mode. Tapping index 1 then removes `other`,
		// the second member.
		row(grid, grid.getCount() - 1).performClick();
		row(grid, 1).performClick();
		TestServer.waitFor(() -> "水稻群(2)".equals(text(members, R.id.tv_main_title)));
		assertFalse(isMember(groupId, other));
		chatLogin(other);
		TestServer.waitFor(() -> EMClient.getInstance().chatManager().getAllConversations().get(groupId) == null);
	}

	@Test
	public void theOwnerEditsTheIntroAndDissolvesTheGroupAndAMemberLeaves() throws Exception {
		String me = user("群主老许");
		String member = user("老曹");
		String groupId = group("苹果群", me, member);
		String pearId = group("梨树群", user("老彭"), me);
		logIn(me);

		GroupMemberActivity members = details(groupId);
		// The intro's arrow starts the edit screen for a result. Saving updates the server before
		// the result is passed back.
		members.findViewById(R.id.iv_content_arrow).performClick();
		Intent edit = shadowOf(members).getNextStartedActivityForResult().intent;
		GuoupModifyActivity modify = Robolectric.buildActivity(GuoupModifyActivity.class, edit).setup().get();
		type(modify, R.id.et_motto, "苹果修剪和病虫害");
		modify.findViewById(R.id.rl_title_bar_right).performClick();
		TestServer.waitFor(modify::isFinishing);
		assertEquals("苹果修剪和病虫害", stored(groupId).get("gContent").getAsString());
		shadowOf(members).receiveResult(edit, shadowOf(modify).getResultCode(), null);
		TestServer.waitFor(() -> "苹果修剪和病虫害".equals(text(members, R.id.tv_content)));

		assertEquals("解散群聊", text(members, R.id.tv_bottom));
		members.findViewById(R.id.rl_bottom).performClick();
		// Dissolving asks for confirmation. The group is then deleted on the server and its chat
		// conversation is removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(members::isFinishing);
		assertNull(stored(groupId));
		assertNull(EMClient.getInstance().chatManager().getAllConversations().get(groupId));

		// In a group owned by someone else, the bottom button reads "退出群聊" and the intro arrow is
		// hidden.
		GroupMemberActivity pear = details(pearId);
		assertEquals("退出群聊", text(pear, R.id.tv_bottom));
		assertEquals(View.GONE, pear.findViewById(R.id.iv_content_arrow).getVisibility());
		// Leaving happens without a confirmation dialog. It also finishes the chat screen
		// `details` opened.
		pear.findViewById(R.id.rl_bottom).performClick();
		TestServer.waitFor(pear::isFinishing);
		assertFalse(isMember(pearId, me));
		assertTrue(ChatActivity.activityInstance.isFinishing());
	}

	@Test
	public void aGroupMessageIsFoundByAWord() throws Exception {
		String me = user("小蒋");
		String groupId = group("葡萄群", me);
		logIn(me);

		GroupMemberActivity members = details(groupId);
		// `details` left the group chat open, and its static instance is used to send messages.
		ChatActivity chat = ChatActivity.activityInstance;
		for (String message : new String[] {"葡萄霜霉病怎么治", "明天下雨"}) {
			type(chat, R.id.et_sendmessage, message);
			chat.findViewById(R.id.btn_send).performClick();
		}
		members.findViewById(R.id.rl_search).performClick();
		GroupSearchMessageActivity search = open(members, GroupSearchMessageActivity.class);
		// The search filters synchronously, so counts are read without waiting.
		type(search, R.id.query, "霜霉");
		ListView list = search.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		assertEquals("葡萄霜霉病怎么治", rowText(list, 0, R.id.message));
		assertEquals("小蒋", rowText(list, 0, R.id.name));
		type(search, R.id.query, "冰雹");
		assertEquals(0, list.getCount());
		// A query with no match shows the no-result view.
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_result).getVisibility());
	}

	@Test
	public void theOwnerCannotRemoveThemselves() throws Exception {
		String me = user("群主老段");
		String groupId = group("桃树群", me, user("老邓"));
		logIn(me);

		GroupMemberActivity members = details(groupId);
		GridView grid = members.findViewById(R.id.gridview);
		// Enters removal mode, then taps the owner's own tile at index 0. A dialog refuses the
		// removal, and the owner stays a member.
		row(grid, grid.getCount() - 1).performClick();
		row(grid, 0).performClick();
		assertEquals("不能删除自己", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(isMember(groupId, me));
	}

	@Test
	public void myGroupsSearchFindsOnlyTheGroupsLoadedLast() throws Exception {
		String me = user("小魏");
		group("玉米一群", me);
		String second = group("玉米二群", me);
		logIn(me);

		ActivityController<MyGroupListActivity> controller = Robolectric.buildActivity(MyGroupListActivity.class).setup();
		MyGroupListActivity mine = controller.get();
		ListView list = mine.findViewById(R.id.group_list);
		TestServer.waitFor(() -> list.getCount() == 2);
		// A search that is typed and then cleared before the reload.
		type(mine, R.id.query, "玉米");
		type(mine, R.id.query, "");
		// Removes the user from the second group on the server, so the reload returns only the
		// first group.
		stored(second).getAsJsonArray("members").remove(new JsonPrimitive(me));
		controller.pause().resume();
		TestServer.waitFor(() -> list.getCount() == 1);
		// The search must run over the reloaded groups, so "二群" finds nothing.
		type(mine, R.id.query, "二群");
		TestServer.waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void myGroupsEmptyOnceTheLastOneIsLeft() throws Exception {
		String me = user("小沈");
		String wheat = group("小麦群", me);
		logIn(me);

		ActivityController<MyGroupListActivity> controller = Robolectric.buildActivity(MyGroupListActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.group_list);
		TestServer.waitFor(() -> list.getCount() == 1);
		stored(wheat).getAsJsonArray("members").remove(new JsonPrimitive(me));
		controller.pause().resume();
		// The end of the reload is detected by its dialog closing. The list must be empty by then.
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());
	}
}
