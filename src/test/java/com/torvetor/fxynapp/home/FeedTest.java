/*
 * Robolectric tests of the feed and the screens it opens, run against the backend replacement.
 * Each test logs in a fresh farmer, builds MainActivity, drives clicks, long-clicks, pulls and
 * swipes, and then checks both the rows on screen and the JSON stored in weibos and follows.
 * Helpers find a feed page by its flag argument, wait for its adapter to fill, and scroll a row
 * into view before reading it. Screens started for a result are built by hand from the recorded
 * intent, and their results are handed back with receiveResult. The tests use posts the
 * replacement already holds, such as 101, 102, 103 and 105.
 */
package com.torvetor.fxynapp.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.common.utils.DateUtil;
import com.torvetor.fxynapp.home.model.SayingPicEntity;
import com.torvetor.fxynapp.home.ui.FavorSayingActivity;
import com.torvetor.fxynapp.home.ui.ImageShowerActivity;
import com.torvetor.fxynapp.home.ui.SayingNativeDetailActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.main.widget.NineGridChildLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

	/**
	 * Raised for every post, so posts written within the same second still get distinct,
	 * increasing createTime values. Two posts in a row get now plus 1 and now plus 2, which keeps
	 * newest-first order fixed.
	 */
	private static int made;

	/** A new farmer of the replacement, logged in through the login screen; returns the id. */
	private static String login() throws Exception {
		String phone = TestServer.newUser("1", "农友");
		TestServer.logIn(phone);
		// The id is looked up again because newUser returns only the phone.
		return server.userByMobile(phone).get("userId").getAsString();
	}

	/** A post of the user, stored as if just written. */
	private static JsonObject post(String uid, String content) {
		return TestServer.post(uid, content, System.currentTimeMillis() / 1000 + ++made);
	}

	/** The stored posts that pass, newest first. */
	private static List<JsonObject> stored(Predicate<JsonObject> filter) {
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject w : server.weibos.values()) {
			if (filter.test(w)) {
				posts.add(w);
			}
		}
		// Sorted by createTime in descending order. List.sort is stable, so posts with equal times
		// keep the map's iteration order.
		posts.sort(Comparator.comparing((JsonObject w) -> Long.parseLong(w.get("createTime").getAsString())).reversed());
		return posts;
	}

	private static int heat(JsonObject w) {
		// A post with 2 likes and 1 comment has a heat of 3.
		return w.getAsJsonArray("likes").size() + w.getAsJsonArray("comments").size();
	}

	private static boolean has(JsonObject w, String list, String uid) {
		// Searches the array's JSON text for the quoted id, so t1 does not match t12. An id that
		// appears anywhere in the array, even inside a nested object, counts as a match.
		return w.getAsJsonArray(list).toString().contains("\"" + uid + "\"");
	}

	private static void settle() {
		// Advances the looper clock by 100 ms and runs tasks posted with delays up to that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static MainActivity openFeed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tests reach the fragment tagged saying through jump2Conversition, and settle runs
		// what that call posts.
		main.jump2Conversition();
		settle();
		return main;
	}

	/** The list of the feed's page with the given flag. */
	private static ListView list(MainActivity main, int flag) {
		Fragment saying = main.getSupportFragmentManager().findFragmentByTag("saying");
		// Each feed page is a child fragment with an int flag: 0 for the rl_all tab, 1 for
		// rl_follow, 2 for rl_recommend and 3 for rl_hot, as the tab clicks in the tests show.
		for (Fragment f : saying.getChildFragmentManager().getFragments()) {
			if (f.getArguments().getInt("flag") == flag) {
				return (ListView) f.getView().findViewById(R.id.list_saying);
			}
		}
		throw new AssertionError("no page " + flag);
	}

	/** The same, once its reply is shown. */
	private static ListView page(MainActivity main, int flag) throws Exception {
		return shown(list(main, flag));
	}

	private static ListView shown(ListView list) throws Exception {
		// Waits for at least one row, so a page that stays empty times out here. Tests that expect
		// an empty page use list instead.
		TestServer.waitFor(() -> rows(list) > 0);
		settle();
		return list;
	}

	private static int rows(ListView list) {
		// The list wraps its adapter with a header and footer, and the wrapped count leaves those
		// out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view at the adapter position (after the list's own header), scrolled to. */
	private static View row(ListView list, int position) {
		// Adapter position p is list position p + 1 because of the header. The child index then
		// subtracts the first visible position, so with p 10 and first visible 11 the row is child
		// 0.
		list.setSelection(position + 1);
		settle();
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The position of the row showing this content. */
	private static int find(ListView list, String content) {
		// Each row is scrolled into view in turn, because only visible rows have child views.
		for (int i = 0; i < rows(list); i++) {
			if (text(row(list, i), R.id.tv_content).equals(content)) {
				return i;
			}
		}
		throw new AssertionError("no row " + content);
	}

	@Test
	public void feedShowsEachTabsListPagesAndRefreshes() throws Exception {
		String me = login();
		// follows maps a user id to the set of ids that user follows. Following 3 fills the follow
		// tab with that user's posts.
		server.follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add("3");
		MainActivity main = openFeed();
		View feed = main.getSupportFragmentManager().findFragmentByTag("saying").getView();
		assertEquals("农友圈", text(feed, R.id.tv_main_title));
		ListView all = page(main, 0);
		List<JsonObject> posts = stored(w -> true);
		assertEquals(10, rows(all));
		assertEquals(posts.get(0).get("content").getAsString(), text(row(all, 0), R.id.tv_content));
		((View) all.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// The footer click above loads the second page. The count stops at 20, or at the number of
		// stored posts when there are fewer.
		TestServer.waitFor(() -> rows(all) == Math.min(20, posts.size()));
		assertEquals(posts.get(10).get("content").getAsString(), text(row(all, 10), R.id.tv_content));

		int[] tabs = {R.id.rl_follow, R.id.rl_recommend, R.id.rl_hot};
		List<List<JsonObject>> expected = new ArrayList<List<JsonObject>>();
		expected.add(stored(w -> w.get("uid").getAsString().equals("3")));
		expected.add(stored(w -> w.get("recommend").getAsBoolean()));
		List<JsonObject> hot = stored(w -> heat(w) > 0);
		// The sort is stable, so posts of equal heat stay newest first. Heats 3, 1, 3 in
		// newest-first order come out as the first post, then the third, then the second.
		hot.sort(Comparator.comparing(FeedTest::heat).reversed());
		expected.add(hot);
		for (int i = 0; i < 3; i++) {
			feed.findViewById(tabs[i]).performClick();
			ListView list = page(main, i + 1);
			// Each tab's whole list is compared row by row with the stored posts that the same
			// rule selects.
			assertEquals(expected.get(i).size(), rows(list));
			for (int j = 0; j < rows(list); j++) {
				assertEquals(expected.get(i).get(j).get("content").getAsString(), text(row(list, j), R.id.tv_content));
			}
		}

		// Back on 全部: a post written meanwhile shows after returning from the add screen, and after a pull.
		feed.findViewById(R.id.rl_all).performClick();
		ListView top = page(main, 0);
		// This post is stored while the list is already shown, so only a reload can bring it up.
		post("2", "刚发的一篇");
		feed.findViewById(R.id.rl_title_bar_right).performClick();
		ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.torvetor.fxynapp.home.ui.SayingAddActivity", add.intent.getComponent().getClassName());
		// The add screen never runs. Handing back RESULT_OK directly is what must bring the new
		// post to the top.
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
		TestServer.waitFor(() -> text(row(top, 0), R.id.tv_content).equals("刚发的一篇"));
		post("3", "又一篇");
		TestServer.pull(top);
		// Right after the pull the header shows its loading text, and it returns to the pull hint
		// once the reply is shown.
		assertEquals("正在加载...", text(top, R.id.xlistview_header_hint_textview));
		TestServer.waitFor(() -> text(row(top, 0), R.id.tv_content).equals("又一篇"));
		assertEquals("下拉刷新", text(top, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void aPullAfterTheLastFollowWentEmptiesTheFollowTab() throws Exception {
		String me = login();
		server.follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add("3");
		MainActivity main = openFeed();
		page(main, 0);
		main.getSupportFragmentManager().findFragmentByTag("saying").getView().findViewById(R.id.rl_follow).performClick();
		ListView follow = page(main, 1);
		// The follow is dropped on the server after the tab already has rows, so the pull must
		// clear rows the list is showing. page cannot be used to wait here, since it needs at
		// least one row.
		server.follows.get(me).remove("3");
		TestServer.pull(follow);
		TestServer.waitFor(() -> rows(follow) == 0);
	}

	/** The detail screen's comment row i, below the post. */
	private static View comment(ListView list, int i) {
		// Comment i is one row below adapter position i, because the post itself is row 0.
		return row(list, i + 1);
	}

	@Test
	public void detailShowsThePostCommentsAndRepliesAndHandsTheCountsBack() throws Exception {
		String me = login();
		MainActivity main = openFeed();
		ListView all = page(main, 0);
		JsonObject weibo = server.weibos.get("101");
		int at = find(all, weibo.get("content").getAsString());
		row(all, at).findViewById(R.id.ll_item).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The detail screen opens for a result with request code 1004 and the post id in the
		// weiboId extra.
		assertEquals(1004, open.requestCode);
		assertEquals("101", open.intent.getStringExtra("weiboId"));
		// Built by hand from the recorded intent, since Robolectric records started activities
		// without launching them.
		SayingNativeDetailActivity detail = Robolectric.buildActivity(SayingNativeDetailActivity.class, open.intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list_comments);
		// The stored post starts with two comments and two likes, so waiting on both means the
		// detail and like replies have arrived.
		TestServer.waitFor(() -> rows(list) == 2 && text(detail, R.id.tv_liked).equals("2"));
		assertEquals("文章详情", text(detail, R.id.tv_main_title));
		assertEquals("阅读：" + weibo.get("readCount").getAsString(), text(detail, R.id.tv_read));
		assertEquals("回复评论@老王:可以放赤眼蜂，或者用白僵菌封垛。", text(comment(list, 0), R.id.tv_content));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layout_nine_grid)).getChildCount());

		((EditText) detail.findViewById(R.id.et_input)).setText("学习了");
		detail.findViewById(R.id.tv_send).performClick();
		TestServer.waitFor(() -> rows(list) == 3);
		// New comments appear at the top, so comment 0 is the one just sent.
		assertEquals("学习了", text(comment(list, 0), R.id.tv_content));
		// A reply to 老王's question names him.
		comment(list, 2).findViewById(R.id.iv_reply).performClick();
		// Once one comment has been added, the earlier question moves to index 2, and tapping its
		// reply icon names its author in the input hint.
		assertEquals("回复评论@老王", ((EditText) detail.findViewById(R.id.et_input)).getHint().toString());
		((EditText) detail.findViewById(R.id.et_input)).setText("我也想问");
		detail.findViewById(R.id.tv_send).performClick();
		TestServer.waitFor(() -> rows(list) == 4);
		assertEquals("回复评论@老王:我也想问", text(comment(list, 0), R.id.tv_content));
		JsonArray stored = weibo.getAsJsonArray("comments");
		JsonObject reply = stored.get(stored.size() - 1).getAsJsonObject();
		assertEquals(me, reply.get("uid").getAsString());
		// The stored reply targets member 1 and comment 501, which are the author and id of the
		// comment replied to.
		assertEquals("1", reply.get("toMemberId").getAsString());
		assertEquals("501", reply.get("toCommentId").getAsString());
		// The next comment goes to the post again.
		((EditText) detail.findViewById(R.id.et_input)).setText("谢谢");
		detail.findViewById(R.id.tv_send).performClick();
		TestServer.waitFor(() -> rows(list) == 5);
		// A toCommentId of 0 shows that the reply target was reset after sending, so this comment
		// goes to the post itself.
		assertEquals("0", stored.get(stored.size() - 1).getAsJsonObject().get("toCommentId").getAsString());

		detail.findViewById(R.id.rl_liked).performClick();
		TestServer.waitFor(() -> text(detail, R.id.tv_liked).equals("3"));
		assertTrue(has(weibo, "likes", me));

		detail.onBackPressed();
		// The back press sets the detail screen's result, and it is handed to the feed by hand.
		// The row should then show 5 comments (the 2 stored plus the 3 sent) and 3 likes.
		shadowOf(main).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestServer.waitFor(() -> text(row(all, at), R.id.tv_comment).equals("5"));
		assertEquals("3", text(row(all, at), R.id.tv_liked));

		// The comment icon opens the same screen on the comments.
		row(all, at).findViewById(R.id.rl_comment).performClick();
		Intent comment = shadowOf(main).getNextStartedActivityForResult().intent;
		// The comment icon passes 1 as the from extra, and the screen built from that intent takes
		// the title 评论.
		assertEquals(1, comment.getIntExtra("from", 0));
		assertEquals("评论", text(Robolectric.buildActivity(SayingNativeDetailActivity.class, comment).setup().get(), R.id.tv_main_title));
	}

	@Test
	public void likeFavouriteAndDeleteOwnPostFromTheList() throws Exception {
		String me = login();
		// Written after login, this is the newest post and so appears as row 0.
		JsonObject mine = post(me, "我的第一篇");
		ListView all = page(openFeed(), 0);
		assertEquals("我的第一篇", text(row(all, 0), R.id.tv_content));
		row(all, 0).findViewById(R.id.rl_liked).performClick();
		TestServer.waitFor(() -> text(row(all, 0), R.id.tv_liked).equals("1"));
		assertTrue(has(mine, "likes", me));
		row(all, 0).findViewById(R.id.rl_liked).performClick();
		assertEquals("亲，您已经支持过我了！", ShadowToast.getTextOfLatestToast());
		row(all, 0).findViewById(R.id.rl_collect).performClick();
		TestServer.waitFor(() -> text(row(all, 0), R.id.tv_collect).equals("1"));
		assertTrue(has(mine, "favorites", me));
		row(all, 0).findViewById(R.id.rl_collect).performClick();
		TestServer.waitFor(() -> text(row(all, 0), R.id.tv_collect).equals("0"));
		assertFalse(has(mine, "favorites", me));

		row(all, 1).findViewById(R.id.ll_item).performLongClick();
		// Long-clicking someone else's post must not raise an EaseAlertDialog. Only the user's own
		// post, below, gets a dialog whose positive button deletes it.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof EaseAlertDialog);
		row(all, 0).findViewById(R.id.ll_item).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> !text(row(all, 0), R.id.tv_content).equals("我的第一篇"));
		assertFalse(server.weibos.containsKey(mine.get("id").getAsString()));
	}

	@Test
	public void myFavouritesListThemAndUnfavouritingRemovesTheRow() throws Exception {
		String me = login();
		// The favourites are seeded straight into the stored posts, not through the app.
		server.weibos.get("103").getAsJsonArray("favorites").add(me);
		server.weibos.get("105").getAsJsonArray("favorites").add(me);
		FavorSayingActivity favor = Robolectric.buildActivity(FavorSayingActivity.class, new Intent(app, FavorSayingActivity.class)).setup().get();
		assertEquals("我的收藏", text(favor, R.id.tv_main_title));
		ListView list = shown((ListView) favor.findViewById(R.id.list_saying));
		assertEquals(2, rows(list));
		assertEquals(server.weibos.get("103").get("content").getAsString(), text(row(list, 0), R.id.tv_content));
		row(list, 0).findViewById(R.id.rl_collect).performClick();
		// Unfavouriting a post in this list removes its row, and post 105 moves up to row 0.
		TestServer.waitFor(() -> rows(list) == 1);
		assertFalse(has(server.weibos.get("103"), "favorites", me));
		assertEquals(server.weibos.get("105").get("content").getAsString(), text(row(list, 0), R.id.tv_content));
	}

	/** A finger swiping the pager from x0 to x1. */
	private static void swipe(View pager, int x0, int x1) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		// Ten moves at 10 ms steps interpolate linearly. From 40 to 300 each move adds 26 pixels
		// (66, 92 and so on), and the rising times give the pager a velocity.
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 200, 0));
		settle();
	}

	@Test
	public void aPictureOpensTheViewerThatSwipesSavesAndClosesOnTap() throws Exception {
		login();
		MainActivity main = openFeed();
		ListView all = page(main, 0);
		int at = find(all, server.weibos.get("102").get("content").getAsString());
		ViewGroup grid = (ViewGroup) row(all, at).findViewById(R.id.layout_nine_grid);
		// Post 102 carries two pictures, and clicking the second one passes position 1 to the
		// viewer.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals(1, show.getIntExtra("position", 0));
		ImageShowerActivity shower = Robolectric.buildActivity(ImageShowerActivity.class, show).setup().get();
		ViewPager pager = (ViewPager) shower.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A rightward swipe moves the pager back from page 1 to page 0.
		swipe(pager, 40, 300);
		assertEquals(0, pager.getCurrentItem());

		ImageView picture = (ImageView) pager.getChildAt(0).findViewById(R.id.item_img);
		// Waits until a loaded bitmap is in place before long-clicking for the save menu.
		TestServer.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		picture.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_save).performClick();
		TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
		// The toast text is a fixed prefix followed by the file path, so cutting off the prefix
		// leaves the path to check.
		File saved = new File(ShadowToast.getTextOfLatestToast().toString().substring("保存成功,图片路径为：".length()));
		assertTrue(saved.length() > 0);
		picture.performClick();
		assertTrue(shower.isFinishing());
	}

	@Test
	public void anEmptyPullEndsTheSpinnerAndARefusalShowsTheServersMessage() throws Exception {
		login();
		MainActivity main = openFeed();
		page(main, 0);
		View feed = main.getSupportFragmentManager().findFragmentByTag("saying").getView();
		// The new user follows nobody, so the follow tab stays empty. list is used here because
		// page would wait for rows.
		feed.findViewById(R.id.rl_follow).performClick();
		settle();
		ListView follow = list(main, 1);
		TestServer.pull(follow);
		assertEquals("正在加载...", text(follow, R.id.xlistview_header_hint_textview));
		TestServer.waitFor(() -> text(follow, R.id.xlistview_header_hint_textview).equals("下拉刷新"));
		assertEquals(0, rows(follow));

		feed.findViewById(R.id.rl_all).performClick();
		ListView top = page(main, 0);
		// The newest post is deleted on the server while its row is still shown, so the like
		// request gets the server's refusal.
		JsonObject gone = server.weibos.remove(stored(w -> true).get(0).get("id").getAsString());
		String likes = text(row(top, 0), R.id.tv_liked);
		row(top, 0).findViewById(R.id.rl_liked).performClick();
		TestServer.waitFor(() -> "该文章已删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(likes, text(row(top, 0), R.id.tv_liked));
		// Put back so that the replacement, which later tests share, holds the same posts again.
		server.weibos.put(gone.get("id").getAsString(), gone);
	}

	@Test
	public void aPictureGridBuiltInCodeShowsItsPicture() throws Exception {
		Activity screen = Robolectric.setupActivity(Activity.class);
		NineGridChildLayout grid = new NineGridChildLayout(screen);
		screen.setContentView(grid);
		// Gson reads the single-quoted, unquoted-key JSON here, and the picture is served by the
		// replacement under /files.
		grid.setUrlList(Collections.singletonList(new Gson().fromJson("{path:'" + server.getAddress() + "/files/cattle.png'}", SayingPicEntity.class)));
		TestServer.waitFor(() -> ((ImageView) grid.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void aPostOfLastEveningReadsYesterdayInTheMorning() {
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is now between six and seven in the morning.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Local hour is the UTC hour plus the offset, and hour + (42 - hour) % 24 - 12 is always 6
		// modulo 24. At UTC 10 the offset is -4, and at UTC 20 it is +10; both give 06:xx. Since
		// 42 - hour is never negative, % stays in 0..23 and the offset stays in -12..+11,
		// formatted as GMT-04:00 or GMT+10:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (42 - hour) % 24 - 12)));
		try {
			Calendar evening = Calendar.getInstance();
			evening.set(Calendar.HOUR_OF_DAY, 0);
			// Setting the hour to 0 keeps today's date and minutes, so six hours back is 18:mm
			// yesterday. That is about twelve hours ago: under a day old, yet on the previous
			// calendar day.
			evening.add(Calendar.HOUR_OF_DAY, -6);
			assertEquals("昨天  ", DateUtil.getUpDateTime(evening.getTimeInMillis() / 1000));
		} finally {
			// The default zone is restored even when the assertion fails, because it is global to
			// the JVM and other tests read it.
			TimeZone.setDefault(zone);
		}
	}
}
