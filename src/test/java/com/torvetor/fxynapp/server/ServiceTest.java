/*
 * Checks the service tab and the app store against TestServer: official and bound third-party apps
 * in two grids, item clicks that open a web page, a phone call or ServiceRunActivity, and binding
 * and unbinding from the store as seen by the server, the local database and the tab. The last
 * test also covers the switch of a reused list row. farmerWith prepares the server and logs in
 * before any screen is built, so the screens load that user's apps.
 */
package com.torvetor.fxynapp.server;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.server.domain.AppData;
import com.torvetor.fxynapp.server.ui.AppActivity;
import com.torvetor.fxynapp.server.ui.ServiceFragment;
import com.torvetor.fxynapp.server.ui.ServiceRunActivity;
import com.torvetor.fxynapp.zft.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

	/** A new farmer who has bound the given third-party apps, logged in; returns the user id. */
	private String farmerWith(String... appIds) throws Exception {
		// Creates a user on the server and gets back its phone number; the user id is then looked
		// up by that phone.
		String phone = TestServer.newUser("1", "孙农");
		String uid = server.userByMobile(phone).get("userId").getAsString();
		// The LinkedHashSet keeps ids in insertion order, and the synchronized wrapper puts the
		// server's updates and the test's reads behind one lock.
		server.boundApps.put(uid, Collections.synchronizedSet(new LinkedHashSet<>(Arrays.asList(appIds))));
		// Logging in before the activity is built keeps MainActivity from redirecting to login.
		TestServer.logIn(phone);
		return uid;
	}

	private static String title(GridView grid, int position) {
		// Builds the cell through the adapter with no view to reuse and reads its title, so it
		// does not depend on the grid having laid out its children.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_title)).getText().toString();
	}

	private static ServiceFragment serviceTab(MainActivity main) {
		main.findViewById(R.id.btn_container_service).performClick();
		// Idling the main looper commits the fragment transaction, so the lookup by tag "tab3"
		// finds the service fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return (ServiceFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
	}

	@Test
	public void serviceTabShowsOfficialAndMyAppsAndOpensThem() throws Exception {
		farmerWith("13");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View tab = serviceTab(main).getView();
		GridView official = tab.findViewById(R.id.official_app);
		GridView mine = tab.findViewById(R.id.third_app);
		// Each grid gets an adapter only after its reply arrives.
		TestServer.waitFor(() -> official.getAdapter() != null && mine.getAdapter() != null);
		assertEquals(3, official.getCount());
		assertEquals("农技课堂", title(official, 0));
		assertEquals(1, mine.getCount());
		assertEquals("农机租赁", title(mine, 0));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.third_hint_text).getVisibility());
		// The bound app is also saved in the local database under its id.
		assertEquals("13", MyDBManager.getInstance().getAppList().get(0).getId());

		shadowOf(official).performItemClick(0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(BlankActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("jeecms/njkt/index.jhtml", page.getStringExtra("url"));
		assertEquals("农技课堂", page.getStringExtra("defaultTitle"));
		// Position 2 of the official grid places a call to a fixed number instead of opening a
		// page.
		shadowOf(official).performItemClick(2);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12316", call.getDataString());

		shadowOf(mine).performItemClick(0);
		Intent run = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceRunActivity.class.getName(), run.getComponent().getClassName());
		// A third-party app's URL is the server address plus the app's path, and
		// ServiceRunActivity must load exactly that URL.
		String url = server.getAddress() + "/agro/index.php/AppStore/Njzl/index";
		assertEquals(url, run.getStringExtra("url"));
		assertEquals("农机租赁", run.getStringExtra("title"));
		ServiceRunActivity running = Robolectric.buildActivity(ServiceRunActivity.class, run).setup().get();
		assertEquals(url, shadowOf(running.getWebView()).getLastLoadedUrl());
	}

	/** The ids of the apps the app has saved as the user's. */
	private static List<String> savedApps() {
		// Reads the local database rather than the server, so waiting on it shows that the app has
		// finished handling the reply.
		List<String> ids = new ArrayList<String>();
		for (AppData app : MyDBManager.getInstance().getAppList()) {
			ids.add(app.getId());
		}
		return ids;
	}

	@Test
	public void appStoreBindsAndUnbindsAndTheTabFollows() throws Exception {
		String uid = farmerWith("11");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View tab = serviceTab(main).getView();
		GridView mine = tab.findViewById(R.id.third_app);
		TestServer.waitFor(() -> mine.getAdapter() != null);
		// The title bar's right button opens the store for result.
		tab.findViewById(R.id.rl_title_bar_right).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());

		AppActivity store = Robolectric.buildActivity(AppActivity.class, open).setup().get();
		assertEquals("应用商店", ((TextView) store.findViewById(R.id.tv_main_title)).getText().toString());
		ListView list = store.findViewById(R.id.appListView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		// The store lists three apps, and a row's switch is checked only for an app the user has
		// bound.
		assertEquals(3, list.getCount());
		View bound = list.getAdapter().getView(0, null, list);
		View shop = list.getAdapter().getView(1, null, list);
		assertEquals("测土配方", ((TextView) bound.findViewById(R.id.appName)).getText().toString());
		assertTrue(((CompoundButton) bound.findViewById(R.id.addButton)).isChecked());
		assertEquals("农资商城", ((TextView) shop.findViewById(R.id.appName)).getText().toString());
		assertFalse(((CompoundButton) shop.findViewById(R.id.addButton)).isChecked());

		// The set is taken before the clicks and checked after them, so the test relies on the
		// server changing this same set in place.
		Set<String> onServer = server.boundApps.get(uid);
		shop.findViewById(R.id.addButton).performClick();
		// Each click is awaited through the local list before the next one, so the bind and unbind
		// requests do not overlap.
		TestServer.waitFor(() -> savedApps().contains("12"));
		bound.findViewById(R.id.addButton).performClick();
		TestServer.waitFor(() -> !savedApps().contains("11"));
		assertEquals(Collections.singleton("12"), onServer);

		store.findViewById(R.id.rl_title_bar_left).performClick();
		assertTrue(store.isFinishing());
		// Leaving the store sets result code 101; handing it to the main screen makes the tab
		// reload, so it shows only the newly bound app.
		assertEquals(101, shadowOf(store).getResultCode());
		shadowOf(main).receiveResult(open, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		assertEquals(1, mine.getCount());
		assertEquals("农资商城", title(mine, 0));
	}

	@Test
	public void aRecycledRowSendsNothingAndKeepsItsSwitch() throws Exception {
		String uid = farmerWith("11");
		Intent open = new Intent(app, AppActivity.class);
		AppData bound = new AppData();
		bound.setId("11");
		bound.setName("测土配方");
		// The "appData" extra gives the store the already bound app 11 without going through the
		// tab.
		open.putExtra("appData", new java.util.ArrayList<>(Collections.singletonList(bound)));
		AppActivity store = Robolectric.buildActivity(AppActivity.class, open).setup().get();
		ListView list = store.findViewById(R.id.appListView);
		TestServer.waitFor(() -> list.getAdapter() != null);

		// The row of the bound app scrolls away and comes back as the row of an unbound one.
		View row = list.getAdapter().getView(0, null, list);
		// Passing row 0's view as the view to reuse for position 2 rebinds it; its switch must
		// show position 2's unbound state, and no request may be sent for app 11.
		list.getAdapter().getView(2, row, list);
		CompoundButton sw = row.findViewById(R.id.addButton);
		assertFalse(sw.isChecked());
		sw.performClick();
		// Waits for the bind of 13, then idles the looper so any pending request would have run
		// before the set is checked.
		TestServer.waitFor(() -> server.boundApps.get(uid).contains("13"));
		shadowOf(Looper.getMainLooper()).idle();
		// App 11 is still bound, so rebinding the row sent no unbind for it.
		assertEquals(new LinkedHashSet<>(Arrays.asList("11", "13")), server.boundApps.get(uid));

		// Back on row 2 after scrolling, its switch shows the app bound.
		list.getAdapter().getView(0, row, list);
		// Rebinding to 0 and back to 2 must show 13 as bound from the store's updated state, and
		// the later idle confirms this sent nothing either.
		assertTrue(((CompoundButton) list.getAdapter().getView(2, row, list).findViewById(R.id.addButton)).isChecked());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new LinkedHashSet<>(Arrays.asList("11", "13")), server.boundApps.get(uid));
	}
}
