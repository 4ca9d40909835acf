/*
 * Robolectric tests of the home area: the home tab of MainActivity and the weather, ticket,
 * hotline, exhibition and recruiting screens. Each test starts with a freshly signed-in user,
 * builds a screen and waits for the server-fed content to appear. It then taps views and reads the
 * intent the app started next, to see which screen, url and title was asked for. Both opened() and
 * the direct getNextStartedActivity calls take intents off one shared queue, so every tap is
 * followed by exactly one read, in the same order. One test takes the weather entry out of the
 * server's home data and puts it back in a finally block, because that data outlives the test.
 */
package com.torvetor.fxynapp.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.home.ui.AddFollowActivity;
import com.torvetor.fxynapp.home.ui.ExhibitionActivity;
import com.torvetor.fxynapp.home.ui.RecruitActivity;
import com.torvetor.fxynapp.home.ui.TelDiaFragment;
import com.torvetor.fxynapp.home.ui.TrafficTicketActivity;
import com.torvetor.fxynapp.home.ui.WeatherActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.zft.BlankScrollActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// A new user is created and logged in before any screen exists, so every screen built
		// later runs for a signed-in user.
		TestServer.logIn(TestServer.newUser("1", "孙农"));
		// Empties the started-activity queue, so an intent started during login is never mistaken
		// for the result of the test's first tap.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Casts the view to TextView and returns its text. If the id is missing from the screen, the
	 * cast passes on null and getText throws NullPointerException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen the app opened last: its class, url and title. */
	private String opened() {
		// getNextStartedActivity removes the intent it returns, so two calls read two different
		// starts. If nothing was started it returns null, and the next line throws.
		Intent i = shadowOf(app).getNextStartedActivity();
		// The short class name is relative to the app package, so the blank page screen reads
		// ".zft.BlankActivity". A missing extra shows up as "null" in the joined string.
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("url") + " " + i.getStringExtra("defaultTitle");
	}

	private static void tap(GridView grid, int position) {
		// Builds a fresh cell view from the adapter, with no recycled view, and clicks it
		// directly. So only a listener set on the cell view itself reacts, not the grid's item
		// listener.
		grid.getAdapter().getView(position, null, grid).performClick();
	}

	@Test
	public void homeTabShowsTheServersContentAndEachTileOpensItsPage() throws Exception {
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final GridView hot = main.findViewById(R.id.gridview3);
		final ViewPager banners = main.findViewById(R.id.game_banner_pager);
		final ImageView recruit = main.findViewById(R.id.iv_recruit);
		// The condition covers every piece the asserts below read: the weather title, three hot
		// items, a banner adapter and a loaded recruit bitmap. No assert then runs against a
		// half-filled screen.
		TestServer.waitFor(() -> text(main, R.id.tv_title_bar_left).equals("阜新 5℃") && hot.getAdapter().getCount() == 3
				&& banners.getAdapter() != null && recruit.getDrawable() instanceof BitmapDrawable);
		assertEquals("阜新农友", text(main, R.id.tv_main_title));
		assertEquals(3, banners.getAdapter().getCount());
		// The preview is the first child of the container. It points at the default server base,
		// not at the test server's address used by the banner and hot links below.
		WebView preview = (WebView) ((ViewGroup) main.findViewById(R.id.fl_container)).getChildAt(0);
		assertEquals(EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/qnzc/index.jhtml", shadowOf(preview).getLastLoadedUrl());
		View banner = null;
		// The banner is found by its title, not by its index. If no page matches, banner stays
		// null and the click below throws NullPointerException.
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (((TextView) banners.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("设施农业助农增收")) {
				banner = banners.getChildAt(i);
			}
		}
		banner.findViewById(R.id.iv_banner).performClick();
		assertEquals(".zft.BlankActivity " + server.getAddress() + "/jeecms/xdny/1002.jhtml 现代农业", opened());
		// performItemClick with a null view calls the grid's item listener directly. Position 2 is
		// the last of the three hot items.
		hot.performItemClick(null, 2, 2);
		assertEquals(".zft.BlankActivity " + server.getAddress() + "/numall/index.php?app=goods&id=13 商城", opened());
		main.findViewById(R.id.tv_title_bar_left).performClick();
		assertEquals(WeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The first grid holds four fixed tiles. Index 2 opens the follow screen, and index 1
		// opens the market price page on the default server base.
		GridView tiles = main.findViewById(R.id.gridview1);
		assertEquals(4, tiles.getAdapter().getCount());
		tap(tiles, 2);
		assertEquals(AddFollowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(tiles, 1);
		assertEquals(".zft.BlankActivity " + EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/jghq/index.jhtml 市场价格", opened());

		GridView pub = main.findViewById(R.id.gridview2);
		assertEquals(4, pub.getAdapter().getCount());
		// The expand toggle grows the second grid from 4 to 17 cells, and a second tap shrinks it
		// back to 4. Positions above 3 can only be tapped while the grid is expanded.
		main.findViewById(R.id.rl_updown).performClick();
		assertEquals(17, pub.getAdapter().getCount());
		tap(pub, 16);
		assertEquals(TrafficTicketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(pub, 1);
		assertEquals(".zft.BlankActivity " + EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/jeecms/hyzx/index.jhtml 想赚钱", opened());
		main.findViewById(R.id.rl_updown).performClick();
		assertEquals(4, pub.getAdapter().getCount());
		tap(pub, 3);
		// Collapsed position 3 shows the fragment tagged "saying". The transaction is posted, so
		// the main looper is drained before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("saying").isVisible());
	}

	@Test
	public void bannersStopTurningWhenTheHomeScreenCloses() throws Exception {
		// Keeping the controller lets the test later pause, stop and destroy this same activity.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ViewPager banners = main.get().findViewById(R.id.game_banner_pager);
		TestServer.waitFor(() -> banners.getAdapter() != null);
		// After 5000 ms of simulated time the pager has turned to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, banners.getCurrentItem());
		// After destroy, another 5000 ms leaves the pager on item 1. The assert would fail if the
		// timed turning were still scheduled.
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, banners.getCurrentItem());
	}

	private static String week(LocalDate day) {
		// Full weekday name in the Chinese locale, the form the weather screen shows.
		return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA);
	}

	@Test
	public void weatherShowsTodayAndTheFiveDaysToCome() throws Exception {
		final WeatherActivity weather = Robolectric.setupActivity(WeatherActivity.class);
		// Waiting on the current temperature means the weather reply has been shown before the
		// other fields are read.
		TestServer.waitFor(() -> text(weather, R.id.tv_current_temp).equals("5℃"));
		LocalDate today = LocalDate.now();
		// The expected date is built from the device clock. Month and day come from getMonthValue
		// and getDayOfMonth, so they carry no leading zero, and the weekday follows after a
		// newline.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日\n" + week(today),
				text(weather, R.id.tv_date));
		assertEquals("西北风3-4级", text(weather, R.id.tv_wind));
		assertEquals("晴", text(weather, R.id.tv_today_weather));
		assertEquals("-6℃~7℃", text(weather, R.id.tv_temp));
		// The icon is checked by the drawable resource it was created from, as the shadow records
		// it.
		assertEquals(R.drawable.a_32, shadowOf(((ImageView) weather.findViewById(R.id.iv_today_weather)).getDrawable())
				.getCreatedFromResId());
		// Rows 1 and 5, the first and last of the coming days, are each compared as one string of
		// weather, range and weekday. Their weekdays are today plus 1 and today plus 5.
		assertEquals("多云 -4℃~6℃ " + week(today.plusDays(1)),
				text(weather, R.id.tv_weather1) + " " + text(weather, R.id.tv_temp1) + " " + text(weather, R.id.tv_week1));
		assertEquals("晴 -7℃~3℃ " + week(today.plusDays(5)),
				text(weather, R.id.tv_weather5) + " " + text(weather, R.id.tv_temp5) + " " + text(weather, R.id.tv_week5));
	}

	@Test
	public void weatherWithoutDataToastsTheReasonAndHomeSaysPlainWeather() throws Exception {
		// Removes the weather entry and keeps it, so the finally block below can put it back for
		// the tests that follow.
		JsonElement kept = server.home.remove("weather");
		try {
			final WeatherActivity weather = Robolectric.setupActivity(WeatherActivity.class);
			// Without weather data the weather screen toasts that the city's information cannot be
			// found, and it leaves the current temperature empty.
			TestServer.waitFor(() -> "查询不到该城市的信息".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", text(weather, R.id.tv_current_temp));
			final MainActivity main = Robolectric.setupActivity(MainActivity.class);
			// The home tab falls back to a plain weather caption and hides the weather icon.
			TestServer.waitFor(() -> text(main, R.id.tv_title_bar_left).equals("阜新天气"));
			assertEquals(View.GONE, main.findViewById(R.id.iv_title_bar_left).getVisibility());
		} finally {
			server.home.add("weather", kept);
		}
	}

	@Test
	public void trainOpensThe12306AppWhenInstalledElseItsPageAndBusItsPage() {
		// With no ticket app installed, the train and bus taps each open the blank page screen
		// with a web page and title.
		TrafficTicketActivity tickets = Robolectric.setupActivity(TrafficTicketActivity.class);
		tickets.findViewById(R.id.train_ticket_txt).performClick();
		assertEquals(".zft.BlankActivity https://kyfw.12306.cn/otn/appDownload/init 火车票", opened());
		tickets.findViewById(R.id.car_ticket_img).performClick();
		assertEquals(".zft.BlankActivity http://bus.ctrip.com/ 汽车票", opened());

		// The package, its activity and a MAIN/LAUNCHER filter are all registered in the shadow
		// package manager, the shape of an installed app with a launcher entry.
		PackageInfo ticketApp = new PackageInfo();
		ticketApp.packageName = "com.MobileTicket";
		ComponentName launcher = new ComponentName("com.MobileTicket", "com.MobileTicket.MainActivity");
		shadowOf(app.getPackageManager()).installPackage(ticketApp);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		tickets.findViewById(R.id.train_ticket_img).performClick();
		// With that package present, the train image starts the registered launcher component
		// instead of a web page.
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void hotlinesListThreeNumbersAndATapDials() {
		TrafficTicketActivity host = Robolectric.setupActivity(TrafficTicketActivity.class);
		// The dialog is shown on the host's framework fragment manager. executePendingTransactions
		// makes it create its dialog now, so getDialog is not null.
		TelDiaFragment dialog = new TelDiaFragment();
		dialog.show(host.getFragmentManager(), "");
		host.getFragmentManager().executePendingTransactions();
		ListView list = dialog.getDialog().findViewById(R.id.list_tel);
		assertEquals(3, list.getAdapter().getCount());
		// Items read "label:number". Tapping item 1 starts ACTION_CALL with the part after the
		// colon as a tel: uri.
		assertEquals("农业银行:95599", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95599", call.getDataString());
	}

	@Test
	public void exhibitionsOpenTheirPageAndRecruitingItsPageWithThePhone() throws Exception {
		final ExhibitionActivity exhibitions = Robolectric.setupActivity(ExhibitionActivity.class);
		final ListView list = exhibitions.findViewById(R.id.list_exhibition);
		// The server's two exhibitions must arrive before a row view is built with getView and
		// checked.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("展会信息", text(exhibitions, R.id.tv_main_title));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("辽西设施农业博览会", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// Row 1 opens its page on the test server's address, titled with the exhibition name.
		list.performItemClick(row, 1, 1);
		assertEquals(".zft.BlankActivity " + server.getAddress() + "/jeecms/zhxx/2002.jhtml 辽西设施农业博览会", opened());

		final RecruitActivity recruits = Robolectric.setupActivity(RecruitActivity.class);
		// The recruit screen uses the same list id as the exhibition screen.
		final ListView jobs = recruits.findViewById(R.id.list_exhibition);
		TestServer.waitFor(() -> jobs.getAdapter().getCount() == 2);
		// The first job opens the scrolling page screen. It passes the page url, a from_flag of 1
		// and the contact phone as extras.
		jobs.performItemClick(null, 0, 0);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(BlankScrollActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.getAddress() + "/jeecms/rczp/3001.jhtml", page.getStringExtra("url"));
		assertEquals(1, page.getIntExtra("from_flag", 0));
		assertEquals("13800000011", page.getStringExtra("recruit_phone"));
	}
}
