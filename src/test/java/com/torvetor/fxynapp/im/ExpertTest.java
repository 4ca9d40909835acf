/*
 * Robolectric tests drive the app's expert screens against the shared in-process `server` fake,
 * checking what each screen shows and what each tap changes on that server. The screens covered
 * are the expert list, the expert detail page, the group grid and the followed and all-experts
 * address books. Each test logs in a fresh user. Tests that add users, groups or posts, or retype
 * experts, undo those changes in a finally block so later tests still see the seeded data. The
 * helpers below locate rows, read text and tally server state. The main looper is idled with
 * `settle` or `TestServer.waitFor` before asserting, because loads finish asynchronously.
 */
package com.torvetor.fxynapp.im;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.home.ui.AddFollowActivity;
import com.torvetor.fxynapp.home.ui.ExpertListFragment;
import com.torvetor.fxynapp.home.ui.GroupVerfyActivity;
import com.torvetor.fxynapp.im.ui.AddExpertActivity;
import com.torvetor.fxynapp.im.ui.ChatActivity;
import com.torvetor.fxynapp.im.ui.ExpertActivity;
import com.torvetor.fxynapp.im.ui.ExpertDetailActivity;
import com.torvetor.fxynapp.im.ui.GroupsGridActivity;
import com.torvetor.fxynapp.user.ui.ContactListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static com.torvetor.fxynapp.im.ChatUsers.login;
import static com.torvetor.fxynapp.im.ChatUsers.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpertTest extends AppTest {

	/**
	 * Counter shared by `group`, `post` and the address-book test. It is pre-incremented before
	 * each use, so ids such as "x1", "x2" never repeat within one run of this class.
	 */
	private static int made;

	@Before
	public void setUp() {
		// Clears the recorded toasts so `getTextOfLatestToast` can only match a toast raised in
		// the current test.
		ShadowToast.reset();
	}

	private static void settle() {
		// Advances the paused main looper by 100 ms of fake time, which runs posted work such as
		// the relayout after `setSelection`.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list's row showing the given text in the view id, scrolled to and laid out on screen. */
	private static View row(ListView list, int id, String shown) {
		// Walks every position, headers included. `setSelection` scrolls the list, `settle` lays
		// it out, and the row's child index is its position minus the first visible position. For
		// example, position 7 with first visible 5 is child 2.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			settle();
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			// Header and footer rows lack the id, so the null check skips them before the text is
			// read.
			if (row.findViewById(id) != null && text(row, id).equals(shown)) {
				return row;
			}
		}
		throw new AssertionError("no row " + shown);
	}

	private static int rows(ListView list) {
		// Counts only the data rows. The list wraps its adapter in a `HeaderViewListAdapter` once
		// header or footer views are added, and `getCount` on the list would include them. A list
		// without that wrapper makes the cast fail.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static boolean follows(String uid, String fuid) {
		// `computeIfAbsent` leaves an empty follow set behind for a user who follows no one, so
		// asking never throws.
		return server.follows.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).contains(fuid);
	}

	/** A group of the owner, stored as if just made; member says whether the user is in it. */
	private static JsonObject group(String owner, String name, String member) {
		String id = "x" + ++made;
		// Lenient Gson parsing accepts the single quotes. The group starts with only the owner as
		// member, and gLogo and gContent are empty.
		JsonObject group = JsonParser.parseString("{id:'" + id + "', groupId:'g" + id + "', gContent:'', gLogo:'',"
				+ " ownerId:'" + owner + "', members:['" + owner + "']}").getAsJsonObject();
		// The name is added through `addProperty` and not spliced into the JSON text, so any
		// characters in it are kept as given.
		group.addProperty("gName", name);
		if (member != null) {
			group.getAsJsonArray("members").add(member);
		}
		server.groups.put(id, group);
		return group;
	}

	/** A post of the user, older than the feed's others (so its first page stays as other tests find it). */
	private static JsonObject post(String uid, String content) {
		// With made at 4 before the call, the post's time is 1000000005, smaller than the seeded
		// posts' times. The post therefore sorts after them and is kept off the feed's first page.
		return TestServer.post(uid, content, 1000000000L + ++made);
	}

	@Test
	public void followsAndUnfollowsExpertsFromTheList() throws Exception {
		String me = newUser(server, "小周");
		login(server, me);
		// Opens a chat conversation with expert "2" in advance, so the assertion after unfollowing
		// can show that the conversation was removed.
		EMClient.getInstance().chatManager().getConversation("2", EMConversation.EMConversationType.Chat, true);
		AddFollowActivity follow = Robolectric.setupActivity(AddFollowActivity.class);
		assertEquals("专家", text(follow.getWindow().getDecorView(), R.id.tv_main_title));
		ListView list = follow.findViewById(R.id.expert_list);
		// Two rows are expected: the two seeded experts.
		TestServer.waitFor(() -> list.getCount() == 2);
		View zhang = row(list, R.id.tv_name, "张专家");
		assertEquals("种好粮，多打粮", text(zhang, R.id.tv_motto));
		LinearLayout tags = zhang.findViewById(R.id.ll_tag);
		assertEquals(2, tags.getChildCount());
		assertEquals("植保", text(tags.getChildAt(1), R.id.tv_tag));
		// The right-hand label reads "+关注" while the user does not follow the expert.
		assertEquals("+关注", text(zhang, R.id.tv_right));

		// The follow request completes asynchronously. The test waits for the success toast, then
		// checks the server's follow set.
		zhang.findViewById(R.id.tv_right).performClick();
		TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follows(me, "2"));
		// The row is looked up again because the adapter redraws it after the follow changes.
		assertEquals("取消关注", text(row(list, R.id.tv_name, "张专家"), R.id.tv_right));
		// Reads the action of the most recent broadcast the app sent.
		assertEquals("com.torvetor.superapp.refresh", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		row(list, R.id.tv_name, "张专家").findViewById(R.id.tv_right).performClick();
		TestServer.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(follows(me, "2"));
		assertEquals("+关注", text(row(list, R.id.tv_name, "张专家"), R.id.tv_right));
		// After the unfollow, the conversation opened earlier for "2" is no longer among the
		// client's conversations.
		assertNull(EMClient.getInstance().chatManager().getAllConversations().get("2"));

		((LinearLayout) row(list, R.id.tv_name, "张专家").findViewById(R.id.ll_tag)).getChildAt(0).findViewById(R.id.tv_tag).performClick();
		// Tapping the first tag of the row opens a chat with that expert, passing the expert's id
		// and nickname.
		Intent chat = next(follow, ChatActivity.class);
		assertEquals("2", chat.getStringExtra("userId"));
		assertEquals("张专家", chat.getStringExtra("nickName"));
	}

	@Test
	public void searchAfterAReloadShowsTheReloadedExperts() throws Exception {
		String me = newUser(server, "小郑");
		login(server, me);
		ActivityController<AddFollowActivity> screen = Robolectric.buildActivity(AddFollowActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.expert_list);
		TestServer.waitFor(() -> list.getCount() == 2);
		ExpertListFragment experts = (ExpertListFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
		// Narrows the list to names matching "张". An empty filter brings both experts back.
		experts.filter("张");
		TestServer.waitFor(() -> list.getCount() == 1);
		experts.filter("");
		TestServer.waitFor(() -> list.getCount() == 2);
		// Followed meanwhile on another screen; the list reloads on return.
		server.follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add("2");
		// Pausing and resuming the screen makes the list fetch again, picking up the follow made
		// directly on the server.
		screen.pause().resume();
		TestServer.waitFor(() -> text(row(list, R.id.tv_name, "张专家"), R.id.tv_right).equals("取消关注"));
		// Filtering after the reload must work on the reloaded rows, so the followed label
		// survives the search.
		experts.filter("张");
		TestServer.waitFor(() -> list.getCount() == 1);
		assertEquals("取消关注", text(row(list, R.id.tv_name, "张专家"), R.id.tv_right));
	}

	@Test
	public void aReloadWithNoExpertsEmptiesTheList() throws Exception {
		login(server, newUser(server, "小冯"));
		ActivityController<AddFollowActivity> follow = Robolectric.buildActivity(AddFollowActivity.class).setup();
		ListView list = follow.get().findViewById(R.id.expert_list);
		TestServer.waitFor(() -> list.getCount() == 2);
		List<JsonObject> experts = new ArrayList<JsonObject>();
		for (JsonObject user : server.users.values()) {
			// Users of type "2" are the experts listed here. They are retyped to "3" so the next
			// reload finds none.
			if ("2".equals(user.get("type").getAsString())) {
				experts.add(user);
				user.addProperty("type", "3");
			}
		}
		try {
			follow.pause().resume();
			TestServer.waitFor(() -> list.getCount() == 0);
		} finally {
			// Puts the original type back even if the wait fails, since other tests rely on the
			// seeded experts.
			for (JsonObject user : experts) {
				user.addProperty("type", "2");
			}
		}
	}

	/** The expert's page, opened as the app does, once its head and posts are shown. */
	private ExpertDetailActivity page(String specId) throws Exception {
		// Starts the detail page with the expert's id in the "specId" extra.
		ExpertDetailActivity page = Robolectric.buildActivity(ExpertDetailActivity.class,
				new Intent(app, ExpertDetailActivity.class).putExtra("specId", specId)).setup().get();
		ListView list = page.findViewById(R.id.list_view);
		// `text(list, ...)` finds the header's name view inside the list. The wait ends once the
		// header is filled and at least one post row has loaded.
		TestServer.waitFor(() -> !text(list, R.id.tv_name).isEmpty() && rows(list) > 0);
		return page;
	}

	@Test
	public void expertPageShowsHeadGroupsAndPostsAndFollows() throws Exception {
		String me = newUser(server, "小吴");
		login(server, me);
		ExpertDetailActivity page = page("2");
		ListView list = page.findViewById(R.id.list_view);
		List<JsonObject> posts = new ArrayList<JsonObject>();
		int likes = 0;
		// Tallies expert "2"'s posts and their likes from the server, as the header counts must
		// match them.
		for (JsonObject w : server.weibos.values()) {
			if (w.get("uid").getAsString().equals("2")) {
				posts.add(w);
				likes += w.getAsJsonArray("likes").size();
			}
		}
		assertEquals("张专家", text(list, R.id.tv_name));
		assertEquals("LV3", text(list, R.id.tv_user_leaval));
		assertEquals("首席专家", text(list, R.id.tv_special_leaval));
		assertEquals(String.valueOf(posts.size()), text(list, R.id.tv_text_count));
		assertEquals(String.valueOf(likes), text(list, R.id.tv_support_count));
		GridView groups = list.findViewById(R.id.grid_group);
		// The seeded expert has exactly one group tile.
		assertEquals(1, groups.getCount());
		assertEquals("玉米种植交流群", text(groups.getAdapter().getView(0, null, groups), R.id.tv_name));
		shadowOf(groups).performItemClick(0);
		// Tapping that group opens the join-verification screen for chat group "g1".
		assertEquals("g1", next(page, GroupVerfyActivity.class).getStringExtra("groupId"));
		assertEquals(posts.size(), rows(list));

		JsonObject post = posts.get(0);
		View row = row(list, R.id.tv_content, post.get("content").getAsString());
		int count = post.getAsJsonArray("likes").size();
		// The like is sent to the server; the row's count then shows one more than before.
		row.findViewById(R.id.rl_liked).performClick();
		TestServer.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's likes array, as JSON text, must contain the user's id in quotes.
		assertTrue(post.getAsJsonArray("likes").toString().contains("\"" + me + "\""));
		assertEquals(String.valueOf(count + 1), text(row(list, R.id.tv_content, post.get("content").getAsString()), R.id.tv_liked));

		// Before following, the chat button only raises a toast and opens nothing.
		page.findViewById(R.id.rl_chat).performClick();
		assertEquals("关注后才可以私聊", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.rl_follow).performClick();
		// The bottom bar's label flips to "取消关注" once the follow has reached the server.
		TestServer.waitFor(() -> "取消关注".equals(text(page.findViewById(R.id.ll_bottom), R.id.tv_follow)));
		assertTrue(follows(me, "2"));
		page.findViewById(R.id.rl_chat).performClick();
		assertEquals("2", next(page, ChatActivity.class).getStringExtra("userId"));
		// A second tap on the same button unfollows, and the label returns to "+关注".
		page.findViewById(R.id.rl_follow).performClick();
		TestServer.waitFor(() -> "+关注".equals(text(page.findViewById(R.id.ll_bottom), R.id.tv_follow)));
		assertFalse(follows(me, "2"));
	}

	@Test
	public void moreTileOpensAllTheExpertsGroups() throws Exception {
		String me = newUser(server, "小郑");
		login(server, me);
		List<JsonObject> made = new ArrayList<JsonObject>();
		try {
			// Five groups for expert "3". Only the fifth has the logged-in user as a member.
			for (int i = 1; i <= 5; i++) {
				made.add(group("3", "养殖群" + i, i == 5 ? me : null));
			}
			ExpertDetailActivity page = page("3");
			GridView tiles = page.findViewById(R.id.grid_group);
			// The page shows four tiles, not five: three groups and a "更多" tile at index 3.
			TestServer.waitFor(() -> tiles.getCount() == 4);
			assertEquals("更多", text(tiles.getAdapter().getView(3, null, tiles), R.id.tv_name));
			shadowOf(tiles).performItemClick(3);
			Intent all = next(page, GroupsGridActivity.class);
			assertEquals("3", all.getStringExtra("specId"));

			// Opens the full grid with the same intent that the "更多" tile started.
			GroupsGridActivity grid = Robolectric.buildActivity(GroupsGridActivity.class, all).setup().get();
			GridView groups = grid.findViewById(R.id.grid_group);
			TestServer.waitFor(() -> groups.getCount() == 5);
			assertEquals("养殖群5", text(groups.getAdapter().getView(4, null, groups), R.id.tv_name));
			// A group the user belongs to opens its group chat. `chatType` is 2 and the chat group
			// id is passed as "userId".
			shadowOf(groups).performItemClick(4);
			Intent chat = next(grid, ChatActivity.class);
			assertEquals(2, chat.getIntExtra("chatType", 1));
			assertEquals(made.get(4).get("groupId").getAsString(), chat.getStringExtra("userId"));
			// A group the user is not in opens the join-verification screen instead.
			shadowOf(groups).performItemClick(0);
			assertEquals(made.get(0).get("groupId").getAsString(), next(grid, GroupVerfyActivity.class).getStringExtra("groupId"));
		} finally {
			for (JsonObject g : made) {
				// Removes the groups made here by their stored ids, even when an assertion failed.
				server.groups.remove(g.get("id").getAsString());
			}
		}
	}

	/** The name shown in the address book's row i, under the letter shown above it (or none). */
	private static String entry(ListView list, int i) {
		// Draws the row fresh from the adapter with no recycled view. The letter header is visible
		// only on the first row of each letter, so a result reads like "L 李专家", or just "李专家"
		// further down that letter.
		View row = list.getAdapter().getView(i, null, list);
		View header = row.findViewById(R.id.header);
		return (header.getVisibility() == View.VISIBLE ? text(row, R.id.header) + " " : "") + text(row, R.id.name);
	}

	@Test
	public void addressBooksListTheExpertsSortedAndOpenTheirPages() throws Exception {
		String me = newUser(server, "小孙");
		// Adds a user of type "2" whose nickname starts with a digit. The mobile number is built
		// from the same counter so it stays unique.
		String digit = "x" + ++made;
		server.users.put(digit, JsonParser.parseString("{userId:'" + digit + "', mobile:'13977" + made + "', password:'1',"
				+ " type:'2', nickName:'9号专家', avatar:'', motto:'有问必答'}").getAsJsonObject());
		try {
			// The user follows expert "3" and the digit-named expert, but not "2".
			server.follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add("3");
			server.follows.get(me).add(digit);
			login(server, me);
			ContactListActivity book = Robolectric.setupActivity(ContactListActivity.class);
			book.findViewById(R.id.experts_room_item).performClick();
			ExpertActivity mine = Robolectric.buildActivity(ExpertActivity.class, next(book, ExpertActivity.class)).setup().get();
			assertEquals("专家", text(mine.getWindow().getDecorView(), R.id.tv_main_title));
			ListView list = mine.findViewById(R.id.list);
			TestServer.waitFor(() -> list.getCount() == 2);
			// Followed experts are sorted by letter, and the digit-led name comes last under "#".
			assertEquals("L 李专家", entry(list, 0));
			assertEquals("# 9号专家", entry(list, 1));
			((EditText) mine.findViewById(R.id.query)).setText("9号");
			// Typing in the query box filters synchronously, so no wait is needed before counting.
			assertEquals(1, list.getCount());
			shadowOf(list).performItemClick(0);
			assertEquals(digit, next(mine, ExpertDetailActivity.class).getStringExtra("specId"));

			// The title bar's right button opens the screen listing every expert.
			mine.findViewById(R.id.rl_title_bar_right).performClick();
			AddExpertActivity add = Robolectric.buildActivity(AddExpertActivity.class, next(mine, AddExpertActivity.class)).setup().get();
			ListView all = add.findViewById(R.id.list);
			TestServer.waitFor(() -> all.getCount() == 3);
			assertEquals("L 李专家", entry(all, 0));
			assertEquals("Z 张专家", entry(all, 1));
			assertEquals("# 9号专家", entry(all, 2));
			// The `tv_state` view is hidden on row 1 (张专家, not followed) and shown on row 2 (9号专家,
			// followed).
			assertEquals(View.GONE, all.getAdapter().getView(1, null, all).findViewById(R.id.tv_state).getVisibility());
			assertEquals(View.VISIBLE, all.getAdapter().getView(2, null, all).findViewById(R.id.tv_state).getVisibility());
			shadowOf(all).performItemClick(1);
			// Tapping 张专家 opens that expert's detail page, which loads the matching name.
			ExpertDetailActivity page = Robolectric.buildActivity(ExpertDetailActivity.class, next(add, ExpertDetailActivity.class)).setup().get();
			TestServer.waitFor(() -> "张专家".equals(text(page.findViewById(R.id.list_view), R.id.tv_name)));
		} finally {
			server.users.remove(digit);
		}
	}

	@Test
	public void ownPageHidesTheBarPagesOnAndDeletesAPost() throws Exception {
		String me = newUser(server, "小钱");
		login(server, me);
		JsonObject last = null;
		// Twelve posts, more than the first page holds.
		for (int i = 1; i <= 12; i++) {
			last = post(me, "我的第" + i + "篇");
		}
		ExpertDetailActivity page = page(me);
		ListView list = page.findViewById(R.id.list_view);
		// The bottom follow/chat bar is hidden when the page shows the logged-in user's own posts.
		assertEquals(View.GONE, page.findViewById(R.id.ll_bottom).getVisibility());
		// The first page holds 10 posts; tapping the footer loads the remaining 2.
		assertEquals(10, rows(list));
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		TestServer.waitFor(() -> rows(list) == 12);
		// The oldest post is reachable after paging, or `row` would throw.
		row(list, R.id.tv_content, "我的第1篇");

		// A long press on the newest post asks for confirmation. The dialog's positive button
		// deletes the post.
		row(list, R.id.tv_content, "我的第12篇").findViewById(R.id.ll_item).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));
		// The deleted post is gone from the server as well as from the list.
		assertFalse(server.weibos.containsKey(last.get("id").getAsString()));
		assertEquals(11, rows(list));
	}

	@Test
	public void addressBooksLoadWithExpertsWithoutANickname() throws Exception {
		String me = newUser(server, "小陈");
		List<String> nameless = new ArrayList<String>();
		try {
			// Two type-"2" users with no nickName field, both followed by the user.
			for (int i = 0; i < 2; i++) {
				nameless.add("x" + ++made);
				server.users.put("x" + made, JsonParser.parseString("{userId:'x" + made + "', mobile:'13988" + made + "',"
						+ " password:'1', type:'2', avatar:''}").getAsJsonObject());
				server.follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add("x" + made);
			}
			server.follows.get(me).add("3");
			login(server, me);
			ListView list = Robolectric.setupActivity(ExpertActivity.class).findViewById(R.id.list);
			// Only the one named followed expert is listed. The nameless experts do not appear,
			// and the screen still finishes loading.
			TestServer.waitFor(() -> list.getCount() == 1);
			assertEquals("L 李专家", entry(list, 0));
			ListView all = Robolectric.setupActivity(AddExpertActivity.class).findViewById(R.id.list);
			// The all-experts screen likewise lists only the two named experts.
			TestServer.waitFor(() -> all.getCount() == 2);
			assertEquals("Z 张专家", entry(all, 1));
		} finally {
			for (String id : nameless) {
				server.users.remove(id);
			}
		}
	}

	@Test
	public void aPageOpenedWithoutAnExpertStaysEmpty() throws Exception {
		login(server, newUser(server, "小冯"));
		// No "specId" extra is given, so the page loads no header and no posts.
		ListView list = Robolectric.setupActivity(ExpertDetailActivity.class).findViewById(R.id.list_view);
		assertEquals(0, rows(list));
		assertEquals("", text(list, R.id.tv_name));
	}

	/** A finger pulling the list down from its top, which starts its reload. */
	private static void pull(ListView list) {
		// The header hint must read "正在加载..." right after the pull.
		TestServer.pull(list);
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void aPullReloadsThePostsAndEndsOnAnEmptyPageOrAFailure() throws Exception {
		String me = newUser(server, "小褚");
		login(server, me);
		ExpertDetailActivity page = Robolectric.buildActivity(ExpertDetailActivity.class,
				new Intent(app, ExpertDetailActivity.class).putExtra("specId", me)).setup().get();
		ListView list = page.findViewById(R.id.list_view);
		// The user's own page starts with no posts.
		TestServer.waitFor(() -> "小褚".equals(text(list, R.id.tv_name)));
		assertEquals(0, rows(list));
		JsonObject first = post(me, "第一篇");
		pull(list);
		TestServer.waitFor(() -> rows(list) == 1);

		String addr = EnvConstants.DEFAULT_SERVER_ADDR;
		// Points requests at a path under "/gone/" so the reload fails. The header must still fall
		// back to its idle hint.
		EnvConstants.DEFAULT_SERVER_ADDR = server.getAddress() + "/gone/";
		try {
			pull(list);
			TestServer.waitFor(() -> "下拉刷新".equals(text(list, R.id.xlistview_header_hint_textview)));
		} finally {
			// The address is a static shared by every test, so it is restored even if the wait
			// fails.
			EnvConstants.DEFAULT_SERVER_ADDR = addr;
		}
		// With the only post removed, a reload returns an empty page. The earlier row must then be
		// cleared and the header reset.
		server.weibos.remove(first.get("id").getAsString());
		pull(list);
		TestServer.waitFor(() -> rows(list) == 0 && "下拉刷新".equals(text(list, R.id.xlistview_header_hint_textview)));
	}
}
