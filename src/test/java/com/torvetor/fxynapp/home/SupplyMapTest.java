/*
 * Robolectric tests for posting a supply entry and finding it on the map. They also cover the
 * map's compass listener across pause and resume, and the post screen's pictures surviving
 * recreation. setUp logs a user in, grants fine location and fixes the last GPS position, so a
 * posted entry's stored latitude is known in advance. KnownPlaces replaces the geocoder's name
 * lookup, which answers with whatever list a test puts in its static field. The map test sets that
 * list before opening the map, so an entry with only an address still gets a position. Stored
 * entries are read back through the inherited server.
 */
package com.torvetor.fxynapp.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.home.ui.MapActivity;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.user.ui.MySupplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupplyMapTest.KnownPlaces.class)
public class SupplyMapTest extends AppTest {

	/** The device's geocoder, which knows the places a test gives it. */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		/**
		 * Tests set this before the geocoder is used. While it is empty, every lookup reports that
		 * no place was found.
		 */
		static List<Address> found = Collections.emptyList();

		/**
		 * Only the listener form of the lookup is replaced here.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			// The shadow calls the listener at once on the caller's thread, so the result arrives
			// before this method returns.
			listener.onGeocode(found);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServer.logIn(TestServer.newUser("1", "钱农"));
		// The permission is granted so the screens may read the position set below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Latitude 42.05 is what the posted entry's stored latitude is later expected to equal, as
		// the string "42.05".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.05);
		here.setLongitude(121.70);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Fails with a ClassCastException if the view under that id is not an EditText.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void theCompassStopsWhileTheMapIsPaused() {
		// setup() runs create, start and resume, so the listener is expected to be registered as
		// soon as it returns.
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The activity itself is the sensor listener. Pausing must unregister it and resuming must
		// register it again.
		assertTrue(sensors.hasListener(map.get()));
		map.pause();
		assertFalse(sensors.hasListener(map.get()));
		map.resume();
		assertTrue(sensors.hasListener(map.get()));
	}

	@Test
	public void postedWantIsAMarkerWithItsDetails() throws Exception {
		final MySupplyActivity post = Robolectric.setupActivity(MySupplyActivity.class);
		type(post, R.id.et_product_name, "大豆种子");
		type(post, R.id.et_contact, "钱农");
		type(post, R.id.et_tel, "13911112222");
		type(post, R.id.et_addr, "阜新市海州区");
		// Choosing this radio button is what makes the server store the entry with the buy type,
		// which is checked further down.
		post.findViewById(R.id.radioBuy).performClick();
		// The first submit, with no remark, must be refused with the remark toast. The next
		// submit, with no picture, must be refused with the picture toast. So the remark is
		// checked before the pictures.
		post.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
		type(post, R.id.et_remark, "要五百斤");
		post.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());

		// A real three-byte file is written so the picked picture exists on disk when it is
		// uploaded.
		File picture = new File(app.getCacheDir(), "soy.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[]{1, 2, 3});
		out.close();
		ImageItem item = new ImageItem();
		item.sourcePath = picture.getPath();
		GridView grid = post.findViewById(R.id.gridview);
		// With no pictures yet, grid cell 0 opens the popup that offers the photo picker.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The picker's result is handed back with an image_list extra that holds the one item.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("image_list", new ArrayList<ImageItem>(Collections.singletonList(item))));
		post.findViewById(R.id.rl_title_bar_right).performClick();
		// Submission finishes asynchronously, and the screen finishing is the sign that it
		// succeeded.
		TestServer.waitFor(() -> post.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The entry just posted is the last one in the server's list.
		JsonObject stored = server.supplies.get(server.supplies.size() - 1);
		assertEquals("求购", stored.get("type").getAsString());
		assertEquals("42.05", stored.get("latitude").getAsString());
		assertEquals(1, stored.getAsJsonArray("pictures").size());

		Address address = new Address(Locale.CHINA);
		address.setLatitude(42.06);
		address.setLongitude(121.76);
		KnownPlaces.found = Collections.singletonList(address);
		final MapActivity map = Robolectric.setupActivity(MapActivity.class);
		// The map view is treated as a ViewGroup so its marker children can be counted and
		// clicked.
		final ViewGroup mapView = map.findViewById(R.id.bmapView);
		// every entry a marker, the one with only an address placed by the geocoder, and the dot
		TestServer.waitFor(() -> mapView.getChildCount() == server.supplies.size() + 1);
		// The loop keeps the last child that has a click listener, and the test expects that child
		// to be the newly posted entry. If no child has a listener, want stays null and the click
		// below throws.
		View want = null;
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).hasOnClickListeners()) {
				want = mapView.getChildAt(i);
			}
		}
		want.performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("品名:大豆种子", ((TextView) popup.findViewById(R.id.tv_product_name)).getText().toString());
		assertEquals("类型:求购", ((TextView) popup.findViewById(R.id.tv_type)).getText().toString());
		// The phone button must start an ACTION_CALL intent whose tel: URI holds the number typed
		// at posting time.
		popup.findViewById(R.id.btn_tel).performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());
	}

	@Test
	public void chosenPicturesAndTheCameraShotOutliveTheScreensRecreation() throws Exception {
		ActivityController<MySupplyActivity> first = Robolectric.buildActivity(MySupplyActivity.class).setup();
		ImageItem item = new ImageItem();
		item.sourcePath = new File(app.getCacheDir(), "corn.jpg").getPath();
		// Request code 100 with an image_list extra adds one chosen picture.
		shadowOf(first.get()).callOnActivityResult(100, Activity.RESULT_OK,
				new Intent().putExtra("image_list", new ArrayList<ImageItem>(Collections.singletonList(item))));
		GridView grid = first.get().findViewById(R.id.gridview);
		// With one picture in the grid, cell 1 is the slot after it, and that slot's popup offers
		// the camera.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Bundle saved = new Bundle();
		// The state is saved before the screen is destroyed, so the replacement screen can only
		// learn about the picture and the pending shot from this bundle.
		first.pause().saveInstanceState(saved).stop().destroy();
		MySupplyActivity again = Robolectric.buildActivity(MySupplyActivity.class).setup(saved).get();
		// The camera's result comes back with request code 0 and no data, so the recreated screen
		// must rely on what it restored.
		shadowOf(again).callOnActivityResult(0, Activity.RESULT_OK, null);
		// A count of 3 covers the chosen picture, the camera shot and one further cell. Losing
		// either picture in recreation would lower the count.
		assertEquals(3, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
