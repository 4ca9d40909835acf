/*
 * Tests of the screens that list comments and likes on the signed-in user's posts, plus the reply,
 * favourites and older comment screens. setUp creates two users, the signed-in one and a
 * neighbour, and keeps their server ids. Posts, comments and likes are written straight into the
 * test server's JSON, so a screen sees them on its next load. The comment and like lists carry
 * header and footer views, so row() and rows() work in data-row positions. A sent reply is checked
 * by reading the comment the server appended to the post.
 */
package com.torvetor.fxynapp.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.home.ui.CommentListActivity;
import com.torvetor.fxynapp.home.ui.FavoriteSayingActivity;
import com.torvetor.fxynapp.home.ui.ReplyCommentActivity;
import com.torvetor.fxynapp.home.ui.SayingCommentActivity;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.home.ui.SupportsListActivity;
import com.torvetor.fxynapp.main.MainManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest extends AppTest {

	private String me;

	private String other;

	@Before
	public void setUp() throws Exception {
		String phone = TestServer.newUser("1", "我自己");
		// The neighbour is created first, but only its user id is kept. userByMobile maps the
		// phone that newUser returns to the server record.
		other = server.userByMobile(TestServer.newUser("1", "邻居")).get("userId").getAsString();
		me = server.userByMobile(phone).get("userId").getAsString();
		// Only the first user logs in, so me is the viewer and other is the one who comments and
		// likes.
		TestServer.logIn(phone);
	}

	/** A post of mine, already in the replacement. */
	private JsonObject post(String content) {
		// The timestamp is in seconds since the epoch, one hour before now.
		return TestServer.post(me, content, System.currentTimeMillis() / 1000 - 3600);
	}

	private static JsonObject comment(JsonObject weibo, String id, String uid, String content, String to) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("uid", uid);
		c.addProperty("content", content);
		// createTime is in seconds: 100 s before now, plus the number of comments already on the
		// post. Comments added in order therefore get rising times, the first 100 s ago and the
		// second 99 s ago.
		c.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000 - 100 + weibo.getAsJsonArray("comments").size()));
		// toMemberId is always "0" here. The to argument is "0" for a comment on the post itself,
		// or another comment's id for a reply.
		c.addProperty("toMemberId", "0");
		c.addProperty("toCommentId", to);
		weibo.getAsJsonArray("comments").add(c);
		return c;
	}

	/** The rows of an XListView, without its header and footer. */
	private static View row(ListView list, int position) {
		// The adapter holds the header views first, so the data position is shifted past them.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(ListView list) {
		// Zero means no data rows, even though the adapter still holds the header and footer.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String hint(ListView list) {
		// The header hint shows the refresh state: a loading text while refreshing, and the
		// pull-down text once it is done.
		return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}

	@Test
	public void aPullAfterTheLastCommentAndLikeWentEmptiesBothListsAndEndsTheSpinner() throws Exception {
		JsonObject weibo = post("刚种的花生");
		comment(weibo, "c-5-" + me, other, "长势不错", "0");
		weibo.getAsJsonArray("likes").add(other);
		ListView comments = Robolectric.setupActivity(CommentListActivity.class).findViewById(R.id.list_comments);
		ListView likes = Robolectric.setupActivity(SupportsListActivity.class).findViewById(R.id.list_comments);
		TestServer.waitFor(() -> rows(comments) == 1 && rows(likes) == 1);
		// Both entries are removed from the server after the first load. The lists only learn of
		// it on a pull.
		weibo.getAsJsonArray("comments").remove(0);
		weibo.getAsJsonArray("likes").remove(0);
		for (ListView list : new ListView[]{comments, likes}) {
			TestServer.pull(list);
			// Right after the pull the header shows loading. The wait then needs both the idle
			// hint and zero rows, so an empty reply must still end the spinner.
			assertEquals("正在加载...", hint(list));
			TestServer.waitFor(() -> hint(list).equals("下拉刷新") && rows(list) == 0);
		}
	}

	@Test
	public void commentsOnMyPostsAndAReplyFromTheList() throws Exception {
		JsonObject weibo = post("今年的谷子");
		comment(weibo, "c-1-" + me, me, "我先说两句", "0");
		comment(weibo, "c-2-" + me, other, "长得真好", "0");
		// c-3 replies to c-1, my own comment. Only the neighbour's comments, c-3 and c-2, become
		// rows.
		comment(weibo, "c-3-" + me, other, "同意", "c-1-" + me);

		CommentListActivity list = Robolectric.setupActivity(CommentListActivity.class);
		final ListView rows = list.findViewById(R.id.list_comments);
		TestServer.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		// Row 0 is the reply. It names the neighbour, prefixes the target user, quotes the parent
		// comment and shows the post text.
		View reply = row(rows, 0);
		assertEquals("邻居", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("回复@我自己:同意", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("@我自己:我先说两句", ((TextView) reply.findViewById(R.id.tv_reply_content)).getText().toString());
		assertEquals("今年的谷子", ((TextView) reply.findViewById(R.id.tv_source_txt)).getText().toString());
		// The reply again, in the row view that showed the comment on the post: it still quotes.
		View reused = rows.getAdapter().getView(rows.getHeaderViewsCount(), row(rows, 1), rows);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_reply_content).getVisibility());

		// The reply button on row 1, the neighbour's comment c-2, starts the reply screen. That
		// intent is used to build the screen, so it gets the same extras.
		row(rows, 1).findViewById(R.id.tv_right).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		final ReplyCommentActivity answer = Robolectric.buildActivity(ReplyCommentActivity.class, started).setup().get();
		((EditText) answer.findViewById(R.id.et_content)).setText("谢谢");
		// The title bar's right button sends. The screen finishes once the server has accepted the
		// reply.
		answer.findViewById(R.id.rl_title_bar_right).performClick();
		TestServer.waitFor(() -> answer.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JsonArray comments = weibo.getAsJsonArray("comments");
		// The new comment is the last in the post's array. It is mine and targets both c-2 and its
		// author.
		JsonObject sent = comments.get(comments.size() - 1).getAsJsonObject();
		assertEquals(me, sent.get("uid").getAsString());
		assertEquals("c-2-" + me, sent.get("toCommentId").getAsString());
		assertEquals(other, sent.get("toMemberId").getAsString());
	}

	@Test
	public void likesOnMyPostsOpenThePost() throws Exception {
		JsonObject weibo = post("新买的拖拉机");
		weibo.getAsJsonArray("likes").add(other);

		SupportsListActivity list = Robolectric.setupActivity(SupportsListActivity.class);
		final ListView rows = list.findViewById(R.id.list_comments);
		TestServer.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		View like = row(rows, 0);
		assertEquals("邻居", ((TextView) like.findViewById(R.id.tv_name)).getText().toString());
		// Tapping the source area opens the native detail screen, with the post id passed as
		// weiboId.
		like.findViewById(R.id.rl_source).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(SayingNativeDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(weibo.get("id").getAsString(), started.getStringExtra("weiboId"));
	}

	@Test
	public void aLikeOnADeletedPostNamesNoAuthor() throws Exception {
		JsonObject gone = post("去年的旧照片");
		gone.getAsJsonArray("likes").add(other);
		post("今年的新照片").getAsJsonArray("likes").add(other);
		// A one-element array lets the callback lambda set a flag that a local variable could not
		// hold.
		final boolean[] deleted = {false};
		MainManager.getInstance().getSayingManager().deleteWeibo(app, gone.get("id").getAsString(), result -> deleted[0] = result.isSuccess());
		TestServer.waitFor(() -> deleted[0]);

		SupportsListActivity list = Robolectric.setupActivity(SupportsListActivity.class);
		final ListView rows = list.findViewById(R.id.list_comments);
		// Both likes are still listed, including the one on the deleted post.
		TestServer.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		// Row order is not fixed, so the row that already shows the deleted text is found first.
		// For example, if row 0 shows it, at is 0 and the live row is at 1.
		int at = "该文章已被删除".equals(((TextView) row(rows, 0).findViewById(R.id.tv_source_txt)).getText().toString()) ? 0 : 1;
		// The deleted post's row, in the row view that showed the live one.
		View reused = rows.getAdapter().getView(at + rows.getHeaderViewsCount(), row(rows, 1 - at), rows);
		assertEquals("该文章已被删除", ((TextView) reused.findViewById(R.id.tv_source_txt)).getText().toString());
		// The author field is blanked on the deleted row, even in a view that had shown an author.
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_source_author)).getText().toString());
	}

	@Test
	public void olderCommentScreenShowsThePostAndSendsAReply() throws Exception {
		JsonObject weibo = post("玉米地里的杂草");
		comment(weibo, "c-4-" + me, other, "用什么除草剂？", "0");
		Intent open = new Intent(app, SayingCommentActivity.class).putExtra("weiboId", weibo.get("id").getAsString());
		final SayingCommentActivity screen = Robolectric.buildActivity(SayingCommentActivity.class, open).setup().get();
		final ListView comments = screen.findViewById(R.id.list_comments);
		// An adapter count of 1 is the single comment on its own, so this list carries no header
		// or footer.
		TestServer.waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("玉米地里的杂草", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

		// The reply icon opens a popup. Text confirmed there is sent as a reply to c-4 and then
		// shows as a second row.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_reply).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_comment)).setText("用莠去津");
		popup.findViewById(R.id.rl_sure).performClick();
		TestServer.waitFor(() -> comments.getAdapter().getCount() == 2);
		JsonObject sent = weibo.getAsJsonArray("comments").get(1).getAsJsonObject();
		assertEquals("用莠去津", sent.get("content").getAsString());
		assertEquals("c-4-" + me, sent.get("toCommentId").getAsString());
	}

	@Test
	public void olderCommentScreenOpensNoCardWhenThePostDidNotLoad() throws Exception {
		// "gone" matches no post on the server, so loading fails and the screen toasts the
		// deleted-post message.
		Intent open = new Intent(app, SayingCommentActivity.class).putExtra("weiboId", "gone");
		final SayingCommentActivity screen = Robolectric.buildActivity(SayingCommentActivity.class, open).setup().get();
		TestServer.waitFor(() -> "该文章已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Clears anything started so far. A tap on the avatar must then start nothing while no
		// post has loaded.
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.iv_head).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void webFavouritesOpenTheNativeDetail() throws Exception {
		Intent open = new Intent(app, FavoriteSayingActivity.class).putExtra("url", server.getAddress() + "/favor").putExtra("title", "我的收藏");
		Activity favourites = Robolectric.buildActivity(FavoriteSayingActivity.class, open).setup().get();
		// The favourites WebView exposes this bridge. Sending a "detail" event with an id should
		// open the native detail screen for that id.
		Object page = shadowOf((WebView) favourites.findViewById(R.id.webview)).getJavascriptInterface("_any_api");
		Method send = page.getClass().getMethod("sendEvent", String.class, String.class);
		send.invoke(page, "detail", "101");
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// reads it.
		TestServer.waitFor(() -> shadowOf(favourites).peekNextStartedActivity().getComponent().getClassName()
				.equals(SayingNativeDetailActivity.class.getName()));
		Intent started = shadowOf(favourites).getNextStartedActivity();
		assertEquals("101", started.getStringExtra("weiboId"));
	}
}
